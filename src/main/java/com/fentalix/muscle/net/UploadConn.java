/*
 * Sends one network request per instance, chosen by the "ActionType" entry of the ContentValues
 * given to the constructor. run() reads that code and calls a private handler, which builds a
 * JSON, form or GET request to an HttpUrls endpoint, sends it on a new DefaultHttpClient and
 * parses the reply. Results go back by several routes: ContentValues passed with the same action
 * type to ActionFactory.handleAction, SharedPreferences and Utils setters, rows in
 * MobiService.mTabCollection tables, or static flags on view classes; a few requests only log the
 * reply. run() must assign mPrefs before any handler runs, and it catches every Throwable a
 * handler lets escape. Two handlers first fetch an upload key and token, then upload a file
 * through UploadManager and report from the upload's completion callback.
 */
package com.fentalix.muscle.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;

import com.loopj.android.http.HttpGet;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.push.NotificationItemView;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.service.action.ActionFactory;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.CircleItemDetailView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpConn; of the inherited members, only the proxy overrides at the end touch mProxy and
 * mHttpclient.
 */
public class UploadConn extends HttpConn {

	/**
	 * Request parameters as given by the caller; this is a reference to the caller's object, so
	 * entries added before run() are seen. getAsInteger returns null for a missing key, and
	 * unboxing that null into an int throws NullPointerException, which run() catches.
	 */
	private ContentValues mPostValue;
	private Context mContext;
	/**
	 * Null until run() assigns it, so every handler that reads or writes preferences depends on
	 * being called from run().
	 */
	private SharedPreferences mPrefs;
	/**
	 * Copied once in run(); each handler that reports passes it to ActionFactory.handleAction so
	 * the receiver can tell which request answered, and getCircleItemShare also switches on it.
	 */
	private int actiontype;
	/**
	 * Written only by getUserRunLog, getWeather and getCircleItemShare; the other handlers keep
	 * their response in a local variable.
	 */
	private HttpResponse mHttpResponse = null;
	/**
	 * Built from mContext in the constructor; reads stored user data (id, phone, password,
	 * profile) and stores what login, registration and profile requests return.
	 */
	private Utils mUtils = null;
	private static final String TAG = "UploadConn";
	/**
	 * Kept both as the SharedPreferences source and as the service passed to every handleAction
	 * call.
	 */
	private MobiService mService;

	/**
	 * Only stores references; no request is made until run() executes.
	 */
	public UploadConn(MobiService service, ContentValues cv, Context context) {
		super(service);
		mService = service;
		mPostValue = cv;
		mContext = context;
		mUtils = new Utils(mContext);
	}

	/**
	 * Runs the whole request on the calling thread: sets up preferences, picks a handler by action
	 * code and returns when it finishes, except that the two upload handlers may report later from
	 * their upload callback.
	 */
	@Override
	public void run() {
		try {

			MyLog.d(TAG, "UploadConn - run()!");
			// Assigned on each run, before the switch, because handlers read tokens, phone numbers
			// and ids from this private preferences file.
			mPrefs = mService.getSharedPreferences("PrefName",
					Context.MODE_PRIVATE);
			// If "ActionType" is missing, unboxing the null Integer throws here and control goes
			// straight to the Throwable catch, so no handler runs and nothing is reported.
			actiontype = mPostValue.getAsInteger("ActionType");
			// Case labels are the private static final codes declared beside each handler below;
			// they must stay distinct compile-time constants, and a code with no case only reaches
			// the default log line.
			switch (actiontype) {

			case TYPE_CIRCLE_LIST:
				String start_position = null;
				int type = mPostValue.getAsInteger("type");
				// The Integer is turned into text and parsed back at the call, so circleListPost
				// gets the same int; a missing key gives the text "null", which parseInt rejects
				// with NumberFormatException, caught below.
				start_position = mPostValue.getAsInteger("start_position") + "";
				int circle_level = mPostValue.getAsInteger("circle_level");
				MyLog.e(TAG, "TYPE_CIRCLE_LIST conn");
				circleListPost(type, Integer.parseInt(start_position),
						circle_level);
				break;
			// Both share codes run the same request; getCircleItemShare then uses actiontype to
			// decide which view's static flag to set.
			case TYPE_CIRCLE_ITEM_SHARE:
			case TYPE_NOTIFICATION_ITEM_SHARE:
				String postid = mPostValue.getAsString("postid");
				getCircleItemShare(postid);
				break;

			case TYPE_VIDEO_LOG:
				int log_type = mPostValue.getAsInteger("log_type");
				int video_id = mPostValue.getAsInteger("video_id");
				String video_url = mPostValue.getAsString("video_url");
				String video_category = mPostValue
						.getAsString("video_category");
				// log_type only picks the endpoint; the body is the same for view, favor and
				// share, and a log_type matching none of the three sends nothing.
				switch (log_type) {
				case Key.VIEW_VIDEO_LOG:
					postVideoLog(HttpUrls.VIDEO_VIEW_LOG, video_id,
							video_url, video_category);
					break;
				case Key.FAVOR_VIDEO_LOG:
					postVideoLog(HttpUrls.VIDEO_FAVOR_LOG, video_id,
							video_url, video_category);
					break;
				case Key.SHARE_VIDEO_LOG:
					postVideoLog(HttpUrls.VIDEO_SHARE_LOG, video_id,
							video_url, video_category);
					break;
				}
				break;
			case TYPE_CIRCLE_ITEM_UPLOAD_COMMENT:
				String puid = mPostValue.getAsString("postid");
				String comment = mPostValue.getAsString("comment");
				// The commenter id comes from the stored user through Utils, not from the request
				// values.
				int mobi_id = mUtils.getUserId();
				postCircleItemComment(puid, comment, mobi_id);
				break;
			case TYPE_CIRCLE_ITEM_INFOCOUNTS:
				String post_url = mPostValue.getAsString("post_url");
				postCircleItemInfoCounts(post_url);
				break;
			case TYPE_WEATHER:
				String city_code = mPostValue.getAsString("city_code");
				getWeather(city_code);
				break;
			case TYPE_GET_IDENTIFY_CODE:
				String identify_code = mPostValue.getAsString("identify_number");
				getIdentifyCode(identify_code);
				break;
			case TYPE_REGISTER_USER:
				String number = mPostValue.getAsString("phone_number");
				String pwd = mPostValue.getAsString("user_password");
				String code = mPostValue.getAsString("code");
				// pagetype is echoed back in the result so the page that asked can be identified;
				// login below reads the same four keys.
				int page_type = mPostValue.getAsInteger("pagetype");
				toRegisterUser(page_type,number, code, pwd);
				break;
			case TYPE_CHECK_CLUB_USERS:
				getClubUsers();
				break;
			case TYPE_GET_RUNNING_LOG:
				String scan_link = mPostValue.getAsString("scan_over_link");
				getUserRunLog(scan_link);
				break;
				case TYPE_GET_USER_RUNNING_LOG:
				getUserRunningLog();
				break;
			case TYPE_UPDATE_USER_INFO:
				updateUserInfo();
				break;
			case TYPE_GET_COMMENT:
				String postid_comment = mPostValue.getAsString("postid");
				String deviceid = mPostValue.getAsString("deviceid");
				int comment_type = mPostValue.getAsInteger("comment_type");
				getComment(postid_comment,deviceid,comment_type);
				break;
			case TYPE_POST_COMMENTZAN:
				String postid_commentzan = mPostValue.getAsString("postid");
				String commentid = mPostValue.getAsString("commentid");
				postCommentZan(postid_commentzan,commentid);
				break;
			case TYPE_LOGIN_USER:
				// Reuses the locals declared in the register case, since all cases share one
				// switch scope; each is assigned here before use.
				number = mPostValue.getAsString("phone_number");
				pwd = mPostValue.getAsString("user_password");
				code = mPostValue.getAsString("code");
				page_type = mPostValue.getAsInteger("pagetype");
				toLoginUser(page_type,number,code,pwd);
				break;
			case TYPE_GET_USER_INFO:
				getUserInfo();
				break;
			case TYPE_UPLOAD_USER_PORTRAIT:
				String file = mPostValue.getAsString("file_path");
				uploadUserPortrait(file);
				break;
			case TYPE_GET_CIRCLE_LIST_FIRST_WITH_LEVEL:
				// Same int-to-text-and-back step as TYPE_CIRCLE_LIST, with the same
				// NumberFormatException on a missing key.
				start_position = mPostValue.getAsInteger("start_position")+"";
				circle_level = mPostValue.getAsInteger("circle_level");
				getCircleListFirstWithLevel(circle_level,Integer.parseInt(start_position));
				break;
			case TYPE_GET_CIRCLE_ITEM_TOP_ARTICLE:
				int top = mPostValue.getAsInteger("top_article");
				getCitcleTopArticle(top);
				break;
			case TYPE_CIRCLE_ITEM_THUMBUP:
				String puidthumbUp = mPostValue.getAsString("postid");
				int commenttype = mPostValue.getAsInteger("commenttype");
				postCircleItemZan(puidthumbUp, commenttype);
				break;
			case TYPE_CIRCLE_ITEM_USER_PRAISE_STATUS:
				String postid_status = mPostValue.getAsString("postid");
				getCircleItemUserPraiseStatus(postid_status);
				break;
			case TYPE_POST_SEARCH_RESULT:
				int search_type = mPostValue.getAsInteger("search_type");
				int search_page = mPostValue.getAsInteger("search_page");
				String key_words = mPostValue.getAsString("key_words");
				String tags = mPostValue.getAsString("tags");
				String levels = mPostValue.getAsString("levels");
				getSearchResult(search_type,search_page,key_words,tags,levels);
				break;
			case TYPE_GET_RALATED_ARTICLE:
				String ralated_postid = mPostValue.getAsString("postid");
				getRalatedArticle(ralated_postid);
				break;
			case to_post_show_get_upload_token:
				String show_file = mPostValue.getAsString("file_path");
				int file_type = mPostValue.getAsInteger("file_type");
				MyLog.e(TAG, "int file_type,"+ file_type);
				getShowUploadToken(show_file,file_type);
				break;
			case to_post_show_submit:
				String image_url = mPostValue.getAsString("image_url");
				String thumb = mPostValue.getAsString("thumb");
				String label = mPostValue.getAsString("label");
				String describe = mPostValue.getAsString("describe");
				getShowSubmit(image_url,thumb,label,describe);
				break;
			case to_get_show_top:
				// Reuses the local declared in the TYPE_GET_CIRCLE_ITEM_TOP_ARTICLE case.
				top = mPostValue.getAsInteger("top_article");
				getShowTopShow(top);
				break;
			case to_get_show_hot:
				int show_page = mPostValue.getAsInteger("show_page");
				getShowHotShow(show_page);
				break;
			case to_get_show_item_comment:
				int show_id = mPostValue.getAsInteger("show_id");
				int remark_type = mPostValue.getAsInteger("remark_type");
				getShowItemComment(remark_type,show_id);
				break;
			case to_post_show_item_comment:
				show_id = mPostValue.getAsInteger("show_id");
				comment = mPostValue.getAsString("comment");
				// As for circle comments, the commenter id is read from the stored user at send
				// time.
				mobi_id = mUtils.getUserId();
				postShowItemComment(show_id,comment,mobi_id);
				break;
			case to_get_show_item_praise_status:
				show_id = mPostValue.getAsInteger("show_id");
				getShowItemUserPraiseStatus(show_id);
				break;
			case to_post_show_comment_zan:
				String remarkid = mPostValue.getAsString("remarkid");
				postShowCommentZan(remarkid);
				break;
			case to_post_show_item_thumb_up:
				show_id = mPostValue.getAsInteger("show_id");
				int commentType = mPostValue.getAsInteger("commenttype");
				postShowItemZan(show_id, commentType);
				break;
			case to_get_show_tag_show_list:
				int tag_type = mPostValue.getAsInteger("tag_type");
				int tag_page = mPostValue.getAsInteger("tag_page");
				// Reuses the label local from the show submit case.
				label = mPostValue.getAsString("label");
				getShowTagDetail(tag_type, tag_page,label);
				break;
			case to_get_mobi_test_complete_number:
				getMobiTestCompleteNumber();
				break;
			case to_post_mobi_test_result:
				postMobiTestResult();
				break;
			case to_post_mobi_test_tizhi_to_server:
				postMobiTestTizhiFromServer();
				break;
			case to_get_weight_machine_status:
				getWeightMachineStatus();
				break;
			default:
				// Unknown codes do nothing beyond this log, so a caller waiting on handleAction
				// gets no answer.
				MyLog.e(TAG, "UploadConn- run() unsolved type " + actiontype);
				break;
			}

		} catch (Throwable t) {
			MyLog.e(TAG, "run(): ", t);
		}
		// Logged on every exit; for the two upload handlers the upload's own callback may still
		// arrive after this line.
		MyLog.d(TAG , "UploadConn is closed");
	}
	
	/**
	 * Action code checked in run(); values across this class must not repeat.
	 */
	private static final int to_get_weight_machine_status = 40;
	/**
	 * GETs the scale binding status for the stored phone number and reports the server's
	 * resultCode under the same key.
	 */
	private void getWeightMachineStatus() {
		// 获取体脂秤的绑定状态
		if (mUtils.getUserId() != Key.TRAVELER_MOBI_ID) {
			ContentValues cvs = new ContentValues();
			// Preset -2 is what the handler reports when the reply is not HTTP 200, cannot be read
			// or is not JSON.
			cvs.put("resultCode", -2);
			// The phone number is appended as a path segment, followed by a trailing slash.
			HttpGet ht = new HttpGet(
					HttpUrls.MOBI_WEIGHT_MACHINE_USER
							+ mUtils.getUserPhoneNumber()+"/");
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client.execute(ht);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream itstream = httpResponse.getEntity()
							.getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(itstream));
					StringBuilder builder = new StringBuilder();
					String line = "";
					// readLine drops the line breaks; the joined text is still the same JSON to
					// the parser.
					while ((line = bufferedReader.readLine()) != null) {
						builder.append(line);
					}
					MyLog.e(TAG, builder.toString());
					JSONObject jsb = new JSONObject(builder.toString());
					cvs.put("resultCode",StringUtil.getJsonInt(jsb, "resultCode"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}finally{
				// The finally block sits inside the non-guest branch, so each non-guest run
				// reports exactly once, even after an exception.
				ActionFactory.handleAction(cvs, actiontype, mService);
			}
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_mobi_test_tizhi_to_server = 39;
	/**
	 * Posts the phone number as a form and stores the returned body-fat value through Utils;
	 * nothing is passed to handleAction, so the result is only visible through Utils.
	 */
	private void postMobiTestTizhiFromServer() {
		// 获取测评中的体脂测试结果
		HttpPost request = new HttpPost(HttpUrls.MOBITEST_USER_TIZHILV);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", mUtils
					.getUserPhoneNumber()));
			// Unlike most handlers here, the body is form-encoded as mobile=<phone> rather than
			// JSON.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					// Only success == 1 stores anything; any other value leaves the stored value
					// unchanged.
					if (StringUtil.getJsonInt(jObj, "success") == 1) {
						if(StringUtil.getJsonInt(jObj, "newuser")==0){
							Double pdf = StringUtil.getJsonDouble(jObj, "pbf");
							// Locale.US forces '.' as the separator so Float.valueOf can parse the
							// text, and FLOOR with one fraction digit truncates: 23.87 becomes
							// "23.8". With the "#.0" pattern, 0.57 formats as ".5", which
							// Float.valueOf still reads as 0.5.
							DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
							df.setMaximumFractionDigits(1);
							df.setRoundingMode(RoundingMode.FLOOR);
							// The Double is turned into text and then into a float before
							// formatting, so formatting works on the float value.
							float f_pbf = Float.valueOf(df.format(Float
									.valueOf(pdf + "")));
							MyLog.e(TAG, "f_pbf=" + f_pbf);
							mUtils.setUserTizhiStatusF(f_pbf);
						}else{
							// A non-zero newuser flag stores 0.0f.
							mUtils.setUserTizhiStatusF(0.0f);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_mobi_test_result = 38;
	/**
	 * Sends the stored test answers for the current user; the reply is only logged and no
	 * handleAction call is made.
	 */
	private void postMobiTestResult() {
		// 将测试结果发送到服务器
		HttpPost request = new HttpPost(HttpUrls.POST_MOBITEST_COMPLETE_RESULT);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("mobi_id", mUtils.getUserId());
			jb.put("movement_str", mUtils.getActionCompleteCase());
			// Joins four stored values with ';' and appends the injuries part, with its own ';',
			// only when it is not blank: four values give "a;b;c;d", five give "a;b;c;d;e".
			jb.put("life_str",mUtils.getMobiTestExerciseStyle()+";"
								+mUtils.getUserSportFrequence()+";"
								+mUtils.getMobiTestTranslation()
								+";"+mUtils.getMobiTestOccupation()
								+(StringUtil.isBlank(mUtils.getMobiTestInjuries())?"":(";"+mUtils.getMobiTestInjuries())));
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_mobi_test_complete_number = 37;
	/**
	 * POSTs with no body and saves total_num in preferences; the callback carries only a status
	 * flag, so receivers read the number from preferences.
	 */
	private void getMobiTestCompleteNumber() {
		// 获取所有测评用户的总数
		ContentValues cvs = new ContentValues();
		HttpPost request = new HttpPost(HttpUrls.GET_MOBITEST_COMPLETE_NUMBER);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			MyLog.e(TAG, "code=" + code);
			// When the reply is not HTTP 200, or the JSON does not parse, the reported values hold
			// no "status" key at all.
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("status", true);
						int total_num = StringUtil.getJsonInt(jObj, "total_num");
						// commit() writes synchronously, so the value is saved before the finally
						// block reports; this needs mPrefs, set in run().
						mPrefs.edit().putInt("mobitest_complete_number", total_num).commit();
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_show_tag_show_list = 36;
	/**
	 * Fetches one page of shows for a label, stores them in the tag detail table and reports
	 * status plus the is_all flag set by analyseTagShowList.
	 */
	private void getShowTagDetail(int tag_type, int tag_page, String label) {
		// 获取相关标签的内容 
		ContentValues cvs = new ContentValues();
		HttpPost request = new HttpPost(HttpUrls.GET_SHOW_TAG_DETAIL_LIST);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			// Pages hold 10 shows: page 2 asks for start_show 20 with count 10.
			jb.put("start_show", tag_page * 10);
			jb.put("count", 10);
			jb.put("device_type", 1);
			jb.put("type", tag_type);
			// URL encoding turns non-ASCII text into ASCII escapes, so it survives
			// StringEntity(String), which encodes as ISO-8859-1 by default. A null label makes
			// URLEncoder throw NullPointerException; the finally block still reports before run()
			// logs it.
			jb.put("label", URLEncoder.encode(label, "utf-8"));
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			MyLog.e(TAG, "code=" + code);
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("status", true);
						// Page 0 empties the table before inserting, so the first page replaces
						// the stored list and later pages append to it.
						if (tag_page == 0) {
							MobiService.mTabCollection.mShowTagDetailTable
									.delete(null, null);
						}
						String show_list = StringUtil.getJsonString(jObj,"show_list");
						// Passes the same cvs so the is_all flag travels in the callback below.
						analyseTagShowList(show_list,cvs);
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Parses a JSON array of shows, inserts one tag detail row per element and sets is_all on res.
	 */
	private void analyseTagShowList(String lists,ContentValues res) {
		// A blank string inserts nothing and leaves res without an is_all key.
		if (!StringUtil.isBlank(lists)) {
			try {
				JSONArray js = new JSONArray(lists);
				if (js.length() == 0) {
					res.put("is_all", true);
				} else {
					// 10 is the page size asked for in getShowTagDetail, so a full page may have
					// more after it; 7 items gives is_all true, 10 gives false.
					if (js.length() == 10) {
						res.put("is_all", false);
					}else{
						res.put("is_all", true);
					}
					for (int i = 0; i < js.length(); i++) {
						ContentValues cvs = new ContentValues();
						JSONObject job = StringUtil.getJsonObject(js, i);
						String describe = StringUtil.getJsonString(job,"describe");
						cvs.put("describe", describe);

						String image_url = StringUtil.getJsonString(job,"image_url");
						cvs.put("image_url", image_url);

						String label = StringUtil.getJsonString(job, "label");
						cvs.put("label", label);


						cvs.put("show_id", StringUtil.getJsonInt(job, "show_id"));
						cvs.put("show_like",StringUtil.getJsonInt(job, "show_like"));

						String thumb_url = StringUtil.getJsonString(job,"thumb_url");
						cvs.put("thumb_url", thumb_url);

						String show_url = StringUtil.getJsonString(job, "show_url");
						cvs.put("show_url", show_url);
						
						String nickname = StringUtil.getJsonString(job, "nickname");
						cvs.put("nickname", nickname);
						
						String gap_time = StringUtil.getJsonString(job, "gap_time");
						cvs.put("gap_time", gap_time);

						MyLog.e(TAG, "describe=" + describe + ",image_url="
								+ image_url);
						MyLog.e(TAG, "show_url=" + show_url);
						// Rows are only added here; the only removal is the page 0 delete in
						// getShowTagDetail.
						MobiService.mTabCollection.mShowTagDetailTable.insert(cvs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_show_comment_zan = 34;
	/**
	 * Likes one show comment; success is read from the body's "status" field, not "status_code",
	 * and remarkid is echoed back as commentid so the receiver knows which comment changed.
	 */
	private void postShowCommentZan(String remarkid) {
		ContentValues cvs = new ContentValues();
		HttpPost request = new HttpPost(HttpUrls.POST_SHOW_ITEM_COMMENT_ZAN);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("remarkid", remarkid);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			MyLog.e(TAG, "code=" + code);
			// A non-200 reply leaves cvs without a "status" key; only an IOException sets it to
			// false explicitly.
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsobject = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsobject, "status") == 200) {
						cvs.put("status", true);
						cvs.put("commentid", remarkid);
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("status", false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_show_item_thumb_up = 35;
	/**
	 * Likes a show as the stored user; status is preset false so failures report false, and the
	 * body's "status" field decides success.
	 */
	private void postShowItemZan(int show_id, int type) {
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.POST_SHOW_ITEM_ZAN);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("show_id", show_id);
			// The caller's type is sent under the name remark_type.
			jb.put("remark_type", type);
			jb.put("mobi_id", mUtils.getUserId());
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsobject = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsobject, "status") == 200) {
					cvs.put("status", true);
				} else {
					cvs.put("status", false);
				}
			} else {
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_show_item_praise_status = 33;
	/**
	 * Asks whether the stored user has liked a show; on status_code 200 the server's like value is
	 * passed on unchanged.
	 */
	private void getShowItemUserPraiseStatus(int show_id) {
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.POST_SHOW_ITEM_ZAN_STATUS);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("show_id", show_id);
			jb.put("mobi_id", mUtils.getUserId());
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
					cvs.put("status", true);
					int like = StringUtil.getJsonInt(jsonObj, "like");
					cvs.put("like", like);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_show_item_comment = 32;
	/**
	 * Posts a comment on a show with no finally block: each path calls handleAction itself with
	 * the server's status_code, or 400 for a non-200 reply or an IOException. A reply that is not
	 * JSON produces no callback.
	 */
	private void postShowItemComment(int show_id, String comment, int mobi_id) {
		try {
			HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_SUBMIT_SHOW_COMMENT);
			request.addHeader("content-type", "application/json");
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				// The comment text is URL-encoded before it goes into the JSON, which keeps the
				// body ASCII.
				jb.put("remark", URLEncoder.encode(comment, "utf-8"));
				jb.put("show_id", show_id);
				jb.put("mobi_id", mobi_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				try {
					JSONObject jsonObject = new JSONObject(builder.toString());
					int status_code = StringUtil.getJsonInt(jsonObject,
							"status_code");
					ContentValues res = new ContentValues();
					res.put("status_code", status_code);
					ActionFactory.handleAction(res, actiontype, mService);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyLog.e(TAG, "code=" + code);
				ContentValues res = new ContentValues();
				res.put("status_code", 400);
				ActionFactory.handleAction(res, actiontype, mService);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ContentValues res = new ContentValues();
			res.put("status_code", 400);
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_show_item_comment = 31;
	/**
	 * Fetches the comments of a show and forwards the "remarks" text unparsed under the key
	 * "comments".
	 */
	private void getShowItemComment(int remark_type, int show_id) {
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		try {
			HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_GET_SHOW_ITEM_COMMENT);
			request.addHeader("content-type", "application/json");
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("remark_type", remark_type);
				jb.put("show_id", show_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("status", true);
						String comments = StringUtil.getJsonString(jObj,"remarks");
						cvs.put("comments", comments);
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_show_hot = 30;
	/**
	 * Fetches one page of hot shows into the hot show table and reports only a status flag;
	 * receivers read the rows from the table.
	 */
	private void getShowHotShow(int page) {
		// 获取秀主页的图片信息
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_GET_HOT_SHOW);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			// Pages hold 9 shows: page 3 asks for start_show 27.
			jb.put("start_show", page * 9);
			jb.put("count", 9);
			jb.put("device_type", 1);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
					cvs.put("status", true);
					String show_lists = StringUtil.getJsonString(jsonObj,
							"show_list");
					// Page 0 clears the table first, so a fresh first page replaces old rows;
					// status is true even when the list is blank and nothing is inserted.
					if (page == 0) {
						MobiService.mTabCollection.mShowHotShowTable.delete(
								null, null);
					}
					analyseShowList(show_lists);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Same parsing as analyseTagShowList without the nickname and gap_time columns and without
	 * setting is_all; a blank or empty list inserts nothing.
	 */
	private void analyseShowList(String lists) {
		if (!StringUtil.isBlank(lists)) {
			try {
				JSONArray js = new JSONArray(lists);
				if (js.length() != 0) {
					for (int i = 0; i < js.length(); i++) {
						ContentValues cvs = new ContentValues();
						JSONObject job = StringUtil.getJsonObject(js, i);
						String describe = StringUtil.getJsonString(job,
								"describe");
						cvs.put("describe", describe);

						String image_url = StringUtil.getJsonString(job,
								"image_url");
						cvs.put("image_url", image_url);

						String label = StringUtil.getJsonString(job, "label");
						cvs.put("label", label);

						cvs.put("show_id",
								StringUtil.getJsonInt(job, "show_id"));
						cvs.put("show_like",
								StringUtil.getJsonInt(job, "show_like"));

						String thumb_url = StringUtil.getJsonString(job,
								"thumb_url");
						cvs.put("thumb_url", thumb_url);

						String show_url = StringUtil.getJsonString(job,
								"show_url");
						cvs.put("show_url", show_url);

						MyLog.e(TAG, "describe=" + describe + ",image_url="
								+ image_url);
						MyLog.e(TAG, "show_url=" + show_url);
						MobiService.mTabCollection.mShowHotShowTable
								.insert(cvs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Action code checked in run().
	 */
	private static final int to_get_show_top = 29;
	/**
	 * Fetches the pinned shows for the given top value and forwards the "posts" text unparsed.
	 */
	private void getShowTopShow(int top_article) {
		// 获取秀置顶
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_GET_TOP_SHOW);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("top_article", top_article);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
					cvs.put("status", true);
					String posts = StringUtil.getJsonString(jsonObj, "posts");
					cvs.put("posts", posts);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_show_submit = 28;
	/**
	 * Submits a new show for the stored user; image_url and thumb are sent as given, while label
	 * and describe are URL-encoded. A null label or describe makes URLEncoder throw, and the
	 * finally block still reports false.
	 */
	private void getShowSubmit(String image_url, String thumb, String label,
			String describe) {
		// 提交秀
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_UPLOAD_SOMETHING);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("mobi_id", mUtils.getUserId());
			jb.put("image_url", image_url);
			jb.put("thumb_url", thumb);
			jb.put("label", URLEncoder.encode(label, "utf-8"));
			jb.put("describe", URLEncoder.encode(describe, "utf-8"));
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
					cvs.put("status", true);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int to_post_show_get_upload_token = 27;
	/**
	 * Works in two steps: POSTs the stored credentials and file type to get an upload key and
	 * token, then uploads the file with UploadManager. Every path calls handleAction once; on the
	 * upload path that happens in the completion callback, not before this method returns.
	 */
	private void getShowUploadToken(final String file_path, final int type) {
		// 上传秀图片
		final ContentValues cvs = new ContentValues();
		// file_type is put in first so every report, success or failure, carries it; cvs is final
		// because the upload callback captures it.
		cvs.put("file_type", type);
		MyLog.e(TAG, "file_type=" + type);
		try {
			HttpPost request = new HttpPost(HttpUrls.MOBI_SHOW_UPLOAD_GET_TOKEN);
			request.addHeader("content-type", "application/json");
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("password", mUtils.getUserPassword());
				jb.put("mobi_id", mUtils.getUserId());
				jb.put("type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("code", 200);
						String key = StringUtil.getJsonString(jObj, "key");
						String token = StringUtil.getJsonString(jObj, "token");
						// Chunk size is 256 * 1024 = 262144 bytes and the whole-file threshold is
						// 512 * 1024 = 524288 bytes; timeouts are 10 and 60, and the zone and port
						// come from HttpUrls.
						Configuration.Builder config = new Configuration.Builder()
								.chunkSize(256 * 1024)
								.putThreshhold(512 * 1024).connectTimeout(10)
								.responseTimeout(60).recorder(null)
								.recorder(null, null).zone(HttpUrls.UPLOAD_ZONE).upPort(HttpUrls.UPLOAD_PORT);
						UploadManager uploadManager = new UploadManager(config
								.build());
						// put() returns before the upload ends; the callback may run after run()
						// has already logged that the connection is closed.
						uploadManager.put(file_path, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {

										if (info.isOK()) {
											cvs.put("upload_file", true);
											// The public address is built by appending the
											// server-issued key to SHOW_FILE_URL.
											cvs.put("file_url",
													HttpUrls.SHOW_FILE_URL
															+ key);
											MyLog.e(TAG, "upload show file ok");
										} else {
											cvs.put("upload_file", false);
											MyLog.e(TAG,
													"upload show file not ok");
										}
										ActionFactory.handleAction(cvs,
												actiontype, mService);
									}
								}, null);
					} else {
						// Token refusal, unparseable JSON, non-200 replies and IOExceptions all
						// report upload_file false with code 400; only a refusal carries the
						// server's reason in msg, the others send "".
						cvs.put("upload_file", false);
						cvs.put("code", 400);
						cvs.put("msg",
								StringUtil.getJsonString(jObj, "reason"));
						ActionFactory.handleAction(cvs, actiontype, mService);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cvs.put("upload_file", false);
					cvs.put("code", 400);
					cvs.put("msg", "");
					ActionFactory.handleAction(cvs, actiontype, mService);
				}
			} else {
				MyLog.e(TAG, "code=" + code);
				cvs.put("upload_file", false);
				cvs.put("code", 400);
				cvs.put("msg", "");
				ActionFactory.handleAction(cvs, actiontype, mService);
			}
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("upload_file", false);
			cvs.put("code", 400);
			cvs.put("msg", "");
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_RALATED_ARTICLE = 26;
	/**
	 * Fetches articles related to a post and forwards the "tag_posts" text under "ralated", or ""
	 * when status_code is not 200.
	 */
	private void getRalatedArticle(String postid) {
		// 获取相关文章
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);

		HttpPost request = new HttpPost(HttpUrls.MOBI_CIRCLE_ITEM_GENERATED);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("postid", postid);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				int status_code = StringUtil.getJsonInt(jsonObj, "status_code");
				if (status_code == 200) {
					cvs.put("status", true);
					String ralated = StringUtil.getJsonString(jsonObj,
							"tag_posts");
					cvs.put("ralated", ralated);
				} else {
					cvs.put("status", false);
					cvs.put("ralated", "");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_POST_SEARCH_RESULT = 25;
	/**
	 * Searches posts by key words, tags and levels, 10 per page, and on success forwards the whole
	 * reply body as "result".
	 */
	private void getSearchResult(int search_type, int search_page,
			String key_words, String tags, String levels) {
		// 获取针对关键字。标签。难度过滤的搜索结果
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);

		HttpPost request = new HttpPost(HttpUrls.MOBI_CIRCLE_SEARCH);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			// search_type 0 puts the words in title, 1 puts them in keywords; any other value
			// sends neither field.
			switch (search_type) {
			case 0:
				jb.put("title", URLEncoder.encode(key_words, "utf-8"));
				jb.put("keywords", "");
				break;
			case 1:
				jb.put("title", "");
				jb.put("keywords", URLEncoder.encode(key_words, "utf-8"));
				break;
			}
			// Tags are URL-encoded, levels go as given; null tags make URLEncoder throw, and the
			// finally block still reports false.
			jb.put("tag", URLEncoder.encode(tags, "utf-8"));
			jb.put("level", levels);
			jb.put("count", 10);
			// s_p is the offset of the page: page 1 gives 10.
			jb.put("s_p", search_page * 10);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				int status_code = StringUtil.getJsonInt(jsonObj, "status_code");
				if (status_code == 200) {
					cvs.put("status", true);
					// The full body text is passed, not a sub-field, so the receiver parses it
					// again.
					cvs.put("result", builder.toString());
				} else {
					cvs.put("status", false);
					cvs.put("result", "");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CIRCLE_ITEM_USER_PRAISE_STATUS = 24;
	/**
	 * Asks whether the stored user has liked a post; on status_code 200 the server's like value is
	 * passed on.
	 */
	private void getCircleItemUserPraiseStatus(String postid) {
		// 返回CircleItem的点赞状态
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);

		HttpPost request = new HttpPost(HttpUrls.POST_CIRCLE_ITEM_ZAN_STATUS);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("postid", postid);
			jb.put("mobi_id", mUtils.getUserId());
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
					cvs.put("status", true);
					int like = StringUtil.getJsonInt(jsonObj, "like");
					cvs.put("like", like);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}

	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CIRCLE_ITEM_THUMBUP = 23;
	/**
	 * Likes a post as the stored user; as with shows, the body's "status" field decides success
	 * and status is preset false.
	 */
	private void postCircleItemZan(String postid, int type) {
		// 对某一文章点赞
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);
		HttpPost request = new HttpPost(HttpUrls.POST_CIRCLE_ITEM_ZAN);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("postid", postid);
			jb.put("commenttype", type);
			jb.put("mobi_id", mUtils.getUserId());
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				JSONObject jsonObj = new JSONObject(builder.toString());
				if (StringUtil.getJsonInt(jsonObj, "status") == 200) {
					cvs.put("status", true);
				} else {
					cvs.put("status", false);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_CIRCLE_ITEM_TOP_ARTICLE = 22;
	/**
	 * Fetches the pinned articles; an HTTP 200 alone sets request true and forwards the raw body
	 * as "result", without checking the body's status_code here.
	 */
	private void getCitcleTopArticle(int top) {
		// 获取置顶文章
		ContentValues res = new ContentValues();
		try {
			HttpPost request = new HttpPost(HttpUrls.CIRCLE_TOP_ARTICLE);
			request.addHeader("content-type", "application/json");
			JSONObject jb = new JSONObject();
			try {
				jb.put("top_article", top);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			HttpClient httpClient = new DefaultHttpClient();
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				res.put("result", builder.toString());
				res.put("request", true);
			} else {
				res.put("request", false);
			}

		} catch (IOException e) {
			e.printStackTrace();
			res.put("request", false);
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_CIRCLE_LIST_FIRST_WITH_LEVEL = 21;
	/**
	 * Fetches the first circle posts for one level, with type fixed at 1 and count 3; the reply is
	 * forwarded raw and, unlike circleListPost, nothing is written to the tables.
	 */
	private void getCircleListFirstWithLevel(int level, int position) {
		// 获取首页初始化文章列表
		ContentValues res = new ContentValues();
		// The level is echoed back so the receiver knows which list the result belongs to.
		res.put("level", level);
		try {
			HttpPost request = new HttpPost(HttpUrls.CIRCLR_LIST);
			request.addHeader("content-type", "application/json");
			JSONObject jb = new JSONObject();
			try {
				jb.put("type", 1);
				jb.put("s_p", position);
				jb.put("count", 3);
				jb.put("level", level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			HttpClient httpClient = new DefaultHttpClient();
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				res.put("result", builder.toString());
				res.put("request", true);
			} else {
				res.put("request", false);
			}

		} catch (IOException e) {
			e.printStackTrace();
			res.put("request", false);
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_UPLOAD_USER_PORTRAIT = 20;
	/**
	 * Uploads a portrait in the same two steps as getShowUploadToken: token request, then
	 * UploadManager upload with the same settings. Every path reports once, the upload path from
	 * its completion callback.
	 */
	private void uploadUserPortrait(final String file) {
		// 上传用户头像
		final ContentValues cvs = new ContentValues();
		try {
			HttpPost request = new HttpPost(
					HttpUrls.GET_UPLOAD_TOKEN);
			request.addHeader("content-type", "application/json");
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("password", mUtils.getUserPassword());
				jb.put("mobi_id", mUtils.getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("code", 200);
						String key = StringUtil.getJsonString(jObj, "key");
						String token = StringUtil.getJsonString(jObj, "token");
						Configuration.Builder config = new Configuration.Builder()
								.chunkSize(256 * 1024)
								.putThreshhold(512 * 1024).connectTimeout(10)
								.responseTimeout(60).recorder(null)
								.recorder(null, null).zone(HttpUrls.UPLOAD_ZONE).upPort(HttpUrls.UPLOAD_PORT);
						UploadManager uploadManager = new UploadManager(config
								.build());
						uploadManager.put(file, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {

										if (info.isOK()) {
											// The new address is stored before the callback, so a
											// later updateUserInfo sends it as head_image_url.
											mUtils.setUserHeadPortraitUrl(HttpUrls.PORTRAIT_FILE_URL
													+ key);
											// Every path reports the outcome under the key
											// porteait_uploaded, so receivers must read that exact
											// key.
											cvs.put("porteait_uploaded", true);
											MyLog.e(TAG, "info.isOK()=1");	
										} else {
											cvs.put("porteait_uploaded", false);
											MyLog.e(TAG, "info.isOK()=0");
										} 
										ActionFactory.handleAction(cvs, actiontype, mService);
									}
								}, null);
					} else {
						// A refused token request carries the server's reason in msg; the other
						// failure paths send "".
						cvs.put("code", 400);
						cvs.put("msg",StringUtil.getJsonString(jObj, "reason"));
						cvs.put("porteait_uploaded", false);
						ActionFactory.handleAction(cvs, actiontype, mService);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cvs.put("code", 400);
					cvs.put("msg", "");
					cvs.put("porteait_uploaded", false);
					ActionFactory.handleAction(cvs, actiontype, mService);
				}
			} else {
				MyLog.e(TAG, "code=" + code);
				cvs.put("code", 400);
				cvs.put("msg", "");
				cvs.put("porteait_uploaded", false);
				ActionFactory.handleAction(cvs, actiontype, mService);
			}
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("code", 400);
			cvs.put("msg", "");
			cvs.put("porteait_uploaded", false);
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_USER_INFO = 19;
	/**
	 * Fetches the stored user's profile with phone and password, writes each field through Utils
	 * and reports only status, plus reason and code on a 400.
	 */
	private void getUserInfo() {
		// 获取当前用户的基本信息
		ContentValues cvs = new ContentValues();
		cvs.put("status", false);

		HttpPost request = new HttpPost(HttpUrls.GET_USER_INFO);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("phone", mUtils.getUserPhoneNumber());
			jb.put("password", mUtils.getUserPassword());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			MyLog.e(TAG, "code=" + code);
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						// info_list arrives as text and is parsed again as its own JSON object.
						JSONObject user_info = new JSONObject(StringUtil
								.getJsonString(jObj, "info_list"));
						int age = StringUtil.getJsonInt(user_info, "age");
						// Stores the server value minus 1926, and updateUserInfo adds 1926 back,
						// so values round-trip: 2000 is stored as 74 and sent back as 2000.
						mUtils.setUserBirthday(age - 1926);
						String head_image_url = StringUtil.getJsonString(
								user_info, "head_image_url");
						mUtils.setUserHeadPortraitUrl(head_image_url);
						int sex = StringUtil.getJsonInt(user_info, "sex");
						// Only 1 maps to woman and every other value to man; updateUserInfo maps
						// man to 0 and anything else to 1.
						if (sex == 1) {
							mUtils.setUserSex(Constants.SEX_WOMAN);
						} else {
							mUtils.setUserSex(Constants.SEX_MAN);
						}
						String nickname = StringUtil.getJsonString(user_info,
								"nickname");
						mUtils.setUserNickname(nickname);
						Double height = StringUtil.getJsonDouble(user_info,
								"height");
						// Height is stored minus 110 and weight minus 25, with the int cast
						// dropping the fraction: 175.0 becomes 65, and 60.7 becomes 35, which
						// updateUserInfo sends back as 60.
						mUtils.setUserHeight((int) (height - 110));
						Double weight = StringUtil.getJsonDouble(user_info,
								"weight");
						mUtils.setUserWeight((int) (weight - 25));

						String address = StringUtil.getJsonString(user_info,
								"address");
						if (StringUtil.isNotBlank(address)) {
							// updateUserInfo sends "province city" through URLEncoder, which
							// writes the space as '+'; replacing '+' with a space and splitting
							// reverses that, so "A+B" gives province A and city B.
							address = address.replace("+", " ");
							mUtils.setUserProvince(address.split(" ")[0]);
							mUtils.setUserCity(address.split(" ")[1]);
						}
						cvs.put("status", true);

					} else if (StringUtil.getJsonInt(jObj, "status_code") == 400) {
						cvs.put("reason",
								StringUtil.getJsonString(jObj, "reason"));
						cvs.put("code", 400);
						cvs.put("status", false);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("status", false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_POST_COMMENTZAN = 17;
	/**
	 * Likes a comment on a post; the request uses post_id rather than postid, success is read from
	 * "status", and commentid is echoed back.
	 */
	private void postCommentZan(String postid, String commentid) {
		// 对评论点赞
		ContentValues cvs = new ContentValues();

		HttpPost request = new HttpPost(HttpUrls.CIRCLE_ITEM_COMMENT_ZAN);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("post_id", postid);
			jb.put("commentid", commentid);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			MyLog.e(TAG, "code=" + code);
			// As in postShowCommentZan, a non-200 reply leaves cvs without a "status" key.
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsobject = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsobject, "status") == 200) {
						cvs.put("status", true);
						cvs.put("commentid", commentid);
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("status", false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_COMMENT = 16;
	/**
	 * Fetches a post's comments for the given type and device and forwards the "comments" text
	 * unparsed; non-200 replies and IOExceptions report false.
	 */
	private void getComment(String postid, String deviceid, int comment_type) {
		// 获取评论
		ContentValues cvs = new ContentValues();

		HttpPost request = new HttpPost(HttpUrls.CIRCLE_ITEM_COMMENT_LIST);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			jb.put("comment_type",comment_type);
			jb.put("post_id", postid);
			jb.put("deviceid", deviceid);
			StringEntity entity = new StringEntity(jb.toString());
			MyLog.e(TAG, jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						cvs.put("status", true);
						String comments = StringUtil.getJsonString(jObj,
								"comments");
						cvs.put("comments", comments);
					} else {
						cvs.put("status", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				cvs.put("status", false);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			cvs.put("status", false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_USER_RUNNING_LOG = 14;
	/**
	 * Fetches the exercise log for the stored user_token, saves it in preferences and reports only
	 * whether it was found.
	 */
	private void getUserRunningLog() {
		// 获取用户的运动记录
		HttpPost request = new HttpPost(HttpUrls.GET_RUNNING_LOG);
		HttpClient httpClient = new DefaultHttpClient();
		ContentValues cvs = new ContentValues();
		cvs.put("has_running_log", false);
		try {
			JSONObject jb = new JSONObject();
			try {
				// An empty string is sent when no token was ever stored.
				jb.put("user_token", mPrefs.getString("user_token", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jObj, "status_code") == 200) {
						// The log text is saved under running_logs with a synchronous commit, so
						// it is in preferences before the finally block reports.
						mPrefs.edit().putString("running_logs",
								StringUtil.getJsonString(jObj, "check_execrise_res")).commit();
						cvs.put("has_running_log", true);
					} else {
						cvs.put("has_running_log", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(cvs, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_RUNNING_LOG = 13;
	/**
	 * GETs the given link with the phone number from preferences as mobile_num; the reply is only
	 * logged and nothing is reported.
	 */
	private void getUserRunLog(String url) {
		// 按手机号请求扫码链接对应的运动记录
		String number = mPrefs.getString("phone_number", "");
		// The number is appended without encoding, and an empty string is used when no
		// phone_number is stored.
		HttpGet ht = new HttpGet(url + "?mobile_num=" + number);
		HttpClient client = new DefaultHttpClient();
		try {
			mHttpResponse = client.execute(ht);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream itstream = mHttpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CHECK_CLUB_USERS = 12;
	/**
	 * Fetches a club's current user counts with the stored club_token; nothing is reported unless
	 * the reply is HTTP 200 and valid JSON.
	 */
	private void getClubUsers() {
		// 获取俱乐部当前的用户人数
		HttpPost request = new HttpPost(HttpUrls.CLUB_CURRENT_USERS);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			try {
				jb.put("club_token", mPrefs.getString("club_token", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				ContentValues res = new ContentValues();
				try {
					JSONObject jsonObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
						String current_female_count = StringUtil.getJsonString(jsonObj, "current_female_count");
						String current_male_count = StringUtil.getJsonString(jsonObj, "current_male_count");
						String current_user_count = StringUtil.getJsonString(jsonObj, "current_user_count");
						String club_name = StringUtil.getJsonString(jsonObj, "club_name");
						res.put("current_female_count", current_female_count);
						res.put("current_male_count", current_male_count);
						res.put("current_user_count", current_user_count);
						res.put("club_name", club_name);
					}
					// status_code is copied on every parsed reply, while the counts and club name,
					// kept as strings, are added only when it is 200.
					res.put("status_code", StringUtil.getJsonInt(jsonObj, "status_code"));
					ActionFactory.handleAction(res, actiontype, mService);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_UPDATE_USER_INFO = 15;
	/**
	 * Sends the stored profile for the current user and records whether the server accepted it;
	 * the reported status_code is preset to 400 and becomes 200 only on a 200 reply.
	 */
	private void updateUserInfo() {
		// 上传用户信息到服务器
		ContentValues res = new ContentValues();
		res.put("status_code", 400);
		HttpPost request = new HttpPost(HttpUrls.UPDATE_USER_INFO);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			try {
				// This local Utils, built from mService, serves the reads in this block; the
				// setUploadedUserInfoStatus calls further down are outside the block and use the
				// field built from mContext.
				Utils mUtils = new Utils(mService);
				jb.put("mobi_id", mUtils.getUserId());
				jb.put("password", mUtils.getUserPassword());
				jb.put("head_image_url", mUtils.getUserHeadPortraitUrl());
				int sex = 0;
				if (mUtils.getUserSex() == Constants.SEX_MAN) {
					sex = 0;
				} else {
					sex = 1;
				}
				jb.put("nickname",
						URLEncoder.encode(mUtils.getUserNickName(), "utf-8"));
				jb.put("sex", sex);
				// These offsets undo those subtracted in getUserInfo: a stored height of 65 is
				// sent as 175.
				jb.put("age", mUtils.getUserBirthday() + 1926);
				jb.put("height", mUtils.getUserHeight() + 110);
				jb.put("weight", mUtils.getUserWeight() + 25);
				// URLEncoder writes the space between province and city as '+', which getUserInfo
				// later splits on.
				jb.put("address", URLEncoder.encode(mUtils.getUserProvince()
						+ " " + mUtils.getUserCity(), "utf-8"));
				jb.put("sport_freq", mUtils.getUserSportFrequence());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsonObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
						res.put("status_code", 200);
						// Only 200 and 400 replies change the stored flag; other codes leave it
						// and report the preset 400.
						mUtils.setUploadedUserInfoStatus(true);
					} else if (StringUtil.getJsonInt(jsonObj, "status_code") == 400) {
						res.put("status_code", 400);
						res.put("reason",StringUtil.getJsonString(jsonObj, "reason"));
						mUtils.setUploadedUserInfoStatus(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_LOGIN_USER = 18;
	/**
	 * Logs in with phone, code and password; on success stores the session through Utils, and on
	 * 400 or 402 clears the stored password.
	 */
	private void toLoginUser(int page_type,String number,String identify_code,String pwd) {
		// 用户登陆
		ContentValues res = new ContentValues();
		HttpPost request = new HttpPost(HttpUrls.USER_LOGIN);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			try {
				jb.put("phone", number);
				jb.put("code",identify_code);
				jb.put("password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsonObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
						res.put("status_code",200);
						res.put("page_type", page_type);
						// The server's user_info flag is passed as is_upload and also stored, with
						// 1 meaning the profile was uploaded.
						res.put("is_upload", StringUtil.getJsonInt(jsonObj, "user_info"));
						mUtils.setUserId(StringUtil.getJsonInt(jsonObj, "mobi_id"));
						if (StringUtil.getJsonInt(jsonObj, "user_info") == 1) {
							mUtils.setUploadedUserInfoStatus(true);
						} else {
							mUtils.setUploadedUserInfoStatus(false);
						}
						// Id, login flag, phone and password are saved because later requests such
						// as getUserInfo, updateUserInfo and the upload token calls read them from
						// Utils.
						mUtils.setUserLoginStatus(true);
						mUtils.setUserPhoneNumber(number);
						mUtils.setUserPassword(pwd);
					}else if (StringUtil.getJsonInt(jsonObj, "status_code") == 400) {
						res.put("status_code", 400);
						res.put("page_type", page_type);
						res.put("reason",StringUtil.getJsonString(jsonObj, "reason"));
						mUtils.setUserPassword("");
					}else if (StringUtil.getJsonInt(jsonObj, "status_code") == 402) {
						res.put("status_code",402);
						res.put("page_type", page_type);
						mUtils.setUserPassword("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// A non-200 reply reports 400 without page_type; an IOException or an unlisted
				// body status_code reports empty values.
				res.put("status_code", 400);
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_REGISTER_USER = 11;
	/**
	 * Registers with phone, code and password; on 200 it stores the session like toLoginUser but
	 * marks the profile as not uploaded, and on 400 or 401 it clears the stored password.
	 */
	private void toRegisterUser(int page,String number,String identify_code,String pwd) {
		// 用户注册
		ContentValues res = new ContentValues();
		HttpPost request = new HttpPost(HttpUrls.REGISTER_USER);
		request.addHeader("content-type", "application/json");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			JSONObject jb = new JSONObject();
			try {
				jb.put("phone", number);
				jb.put("code",identify_code);
				jb.put("password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsonObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
						res.put("status_code", 200);
						mUtils.setUserId(StringUtil.getJsonInt(jsonObj, "mobi_id"));
						mUtils.setUploadedUserInfoStatus(false);
						mUtils.setUserLoginStatus(true);
						mUtils.setUserPhoneNumber(number);
						mUtils.setUserPassword(pwd);
						res.put("page_type", page);
					} else if (StringUtil.getJsonInt(jsonObj, "status_code") == 400) {
						res.put("status_code", 400);
						mUtils.setUserPassword("");
						res.put("page_type", page);
					}else if(StringUtil.getJsonInt(jsonObj, "status_code") == 401){
						res.put("status_code", 401);
						mUtils.setUserPassword("");
						res.put("page_type", page);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// As in login, a non-200 reply reports 400 without page_type, and an IOException
				// reports empty values.
				res.put("status_code", 400);
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_GET_IDENTIFY_CODE = 10;
	/**
	 * Asks the server to send a code to the number; the reply is only logged, so nothing is
	 * reported back through handleAction.
	 */
	private void getIdentifyCode(String number) {
		// 获取验证码
		try {
			HttpPost request = new HttpPost(HttpUrls.GET_IDENTIFING_CODE);
			request.addHeader("content-type", "application/json");
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("phone", number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				MyLog.e(TAG, "code=200");
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
			} else {
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_WEATHER = 9;
	/**
	 * GETs the weather for a city code and reports a display string and air quality; a callback is
	 * made only when the reply is HTTP 200 and valid JSON.
	 */
	private void getWeather(String city_code) {
		// 获取天气
		String url = HttpUrls.WEATHER + city_code;
		HttpGet ht = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			mHttpResponse = client.execute(ht);
			int code = mHttpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = mHttpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder jsonResult = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					jsonResult.append(line);
				}
				try {
					JSONObject jsb = new JSONObject(jsonResult.toString());
					ContentValues cvs = new ContentValues();
					if (jsb.has("realtime")) {

						String today = StringUtil.getJsonString(jsb,
								"realtime");
						JSONObject jsonToday = new JSONObject(today);
						String weather = StringUtil.getJsonString(jsonToday,
								"weather");
						String tempMin = StringUtil.getJsonString(jsonToday,
								"temp");
						// Joins weather and temperature with two tabs and a degree sign: "X" and
						// "20" give "X\t\t20℃".
						cvs.put("weather_temp", weather + "\t\t"
								+ tempMin + "℃");
					}

					if (jsb.has("aqi")) {
						String aqi = StringUtil.getJsonString(jsb, "aqi");
						JSONObject jsonAqi = new JSONObject(aqi);
						String aqiT = StringUtil
								.getJsonString(jsonAqi, "aqi");
						cvs.put("aqi", aqiT);
						// data_true is set only when aqi is present, so a reply with realtime
						// alone reports without it.
						cvs.put("data_true", true);
					}

					ActionFactory.handleAction(cvs, actiontype, mService);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MyLog.e(TAG, "jsonResult=" + jsonResult.toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CIRCLE_ITEM_INFOCOUNTS = 7;
	/**
	 * Reads a post's like and view counts, writes them into the local tables and then reports with
	 * empty values, so receivers reload from the tables.
	 */
	private void postCircleItemInfoCounts(String post_url) {
		// 获取文章的赞和浏览数
		// 解析post_url
		String temp = post_url;
		// Takes the text after the last "postid=": "a?postid=123" gives "123". Non-numeric text
		// makes parseInt throw NumberFormatException, which run() catches.
		String postid = temp.substring(temp.lastIndexOf("postid=") + 7,
				temp.length());
		try {
			HttpPost request = new HttpPost(HttpUrls.CIRCLE_ITEM_INFO_COUNTS);
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("postid", Integer.parseInt(postid));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				try {
					JSONObject jsonObj = new JSONObject(builder.toString());
					if (StringUtil.getJsonInt(jsonObj, "status_code") == 200) {
						// Tables are updated before the empty callback, so listeners see the new
						// counts; replies other than status_code 200 report nothing.
						updateCIrcleItem(jsonObj, post_url);
						ActionFactory.handleAction(new ContentValues(),actiontype, mService);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyLog.e(TAG, "code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新文章的赞和浏览量
	 * @param jsonObj
	 * @param posturl
	 */
	private void updateCIrcleItem(JSONObject jsonObj,String posturl) {
		try {
			// The server's post_goods goes into the post_like column, matched by post_url.
			int post_goods = StringUtil.getJsonInt(jsonObj, "post_goods");
			int view_counts = StringUtil.getJsonInt(jsonObj, "view_counts");
			ContentValues cvs = new ContentValues();
			cvs.put("post_like", post_goods);
			cvs.put("post_view_counts", view_counts);
			long result = 0;
			// Skipped entirely when the table collection is not set up; only the first table's
			// update count is logged.
			if (MobiService.mTabCollection != null) {
				result = MobiService.mTabCollection.mCircleNewTable.update(cvs,
						"post_url=?", new String[] { posturl });
				MobiService.mTabCollection.mCircleHotTable.update(cvs,
						"post_url=?", new String[] { posturl });

				MobiService.mTabCollection.mCircleCommentTable.update(cvs,
						"post_url=?", new String[] { posturl });
			}
			MyLog.e(TAG, "update result=" + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CIRCLE_ITEM_UPLOAD_COMMENT = 6;
	/**
	 * Posts a comment on a circle item and reports like postShowItemComment: the server
	 * status_code, or 400 for a non-200 reply or an IOException.
	 */
	private void postCircleItemComment(String postid,String comment,int mobi_id) {
		// 上传圈子用户评论
		try {
			HttpPost request = new HttpPost(HttpUrls.CIRCLE_ITEM_COMMENT);
			HttpClient httpClient = new DefaultHttpClient();
			JSONObject jb = new JSONObject();
			try {
				jb.put("comment", URLEncoder.encode(comment, "utf-8"));
				jb.put("postid", postid);
				jb.put("mobi_id", mobi_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				try {
					JSONObject jsonObject = new JSONObject(builder.toString());
					int status_code = StringUtil.getJsonInt(jsonObject, "status_code");
					ContentValues res = new ContentValues();
					res.put("status_code", status_code);
					ActionFactory.handleAction(res, actiontype, mService);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				MyLog.e(TAG,"code=" + code);	
				ContentValues res = new ContentValues();
				res.put("status_code", 400);
				ActionFactory.handleAction(res, actiontype, mService);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ContentValues res = new ContentValues();
			res.put("status_code", 400);
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}

	/**
	 * Posts a view, favor or share record for a video to the URL chosen in run(); the reply is
	 * only logged.
	 */
	private void postVideoLog(String url, int video_id,String video_url,String video_cate) {
		// 上传用户Video浏览/收藏/分享记录
		
		try {
			HttpPost request = new HttpPost(url);
			JSONObject jb = new JSONObject();
			try {
				// Device identifiers are sent blank except androidId, read from preferences with
				// "" as fallback.
				jb.put("duid", "");
				jb.put("device_type", 0);
				jb.put("mac_wifi","");
				jb.put("androidId", mPrefs.getString("android_id", ""));
				jb.put("uuid", "");
				jb.put("video_id", video_id);
				jb.put("video_url",video_url);
				// The category arrives as text and must parse as an int; otherwise
				// NumberFormatException escapes to run().
				jb.put("video_category", Integer.parseInt(video_cate));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			HttpClient httpClient = new DefaultHttpClient();
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
			}else{
				MyLog.e(TAG,"code=" + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action codes checked in run(); both share codes use getCircleItemShare.
	 */
	private static final int TYPE_CIRCLE_ITEM_SHARE = 4;
	private static final int TYPE_NOTIFICATION_ITEM_SHARE = 8;
	private static final int TYPE_VIDEO_LOG = 5;
	/**
	 * Fetches a post's share body and thumb; results go only to preferences and to the static
	 * isGetShare flag of the view matching actiontype, with no handleAction call.
	 */
	private void getCircleItemShare(String postid) {
		HttpGet ht = new HttpGet(HttpUrls.CIRCLR_ITEM_SHARE + postid );
		HttpClient client = new DefaultHttpClient();
		try {
			mHttpResponse = client.execute(ht);
			int code = mHttpResponse.getStatusLine().getStatusCode();
			if(code == 200){
				InputStream itstream = mHttpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder jsonResult = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					jsonResult.append(line);
				}
				MyLog.e(TAG, "jsonResult=" + jsonResult.toString());
				try {
					JSONObject jsobject = new JSONObject(jsonResult.toString());
					int status_code = StringUtil.getJsonInt(jsobject, "status_code");
					if(status_code == 200){
						String post_body = StringUtil.getJsonString(jsobject, "post_body");
						String thumb = StringUtil.getJsonString(jsobject, "thumb");
						switch(actiontype){
						case TYPE_CIRCLE_ITEM_SHARE:
							CircleItemDetailView.isGetShare = true;
							break;
						case TYPE_NOTIFICATION_ITEM_SHARE:
							NotificationItemView.isGetShare = true;
							break;
						}
						// The body is stripped by removeUnusechar before saving; body and thumb
						// are saved with two separate commits.
						mPrefs.edit().putString("circle_item_share_body", removeUnusechar(post_body)).commit();
						mPrefs.edit().putString("circle_item_share_thumb", thumb).commit();
					}else if(status_code == 400){
						switch(actiontype){
						case TYPE_CIRCLE_ITEM_SHARE:
							CircleItemDetailView.isGetShare = false;
							break;
						case TYPE_NOTIFICATION_ITEM_SHARE:
							NotificationItemView.isGetShare = false;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// A non-200 reply clears the flag, while an IOException leaves it as it was.
				switch(actiontype){
				case TYPE_CIRCLE_ITEM_SHARE:
					CircleItemDetailView.isGetShare = false;
					break;
				case TYPE_NOTIFICATION_ITEM_SHARE:
					NotificationItemView.isGetShare = false;
					break;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Action code checked in run().
	 */
	private static final int TYPE_CIRCLE_LIST = 3;
	/**
	 * Fetches one page of 10 circle posts of the given type and level, stores them through
	 * storeData and reports request, is_all and type.
	 */
	private void circleListPost(int type, int start_position,int circle_level) {
		// 发送getCircleList的请求
		MyLog.e("UploadConn", "type=" + type + ";start_position="+ start_position);
		ContentValues res = new ContentValues();
		try {
			HttpPost request = new HttpPost(HttpUrls.CIRCLR_LIST);
			request.addHeader("content-type", "application/json");
			JSONObject jb = new JSONObject();
			try {
				jb.put("type", type);
				jb.put("s_p", start_position);
				jb.put("count", 10);
				jb.put("level", circle_level);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.e(TAG, jb.toString());
			HttpClient httpClient = new DefaultHttpClient();
			StringEntity entity = new StringEntity(jb.toString());
			request.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(request);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {
				InputStream itstream = httpResponse.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(itstream));
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					builder.append(line);
				}
				MyLog.e(TAG, builder.toString());
				// On the first page the matching table is emptied before storeData runs, even when
				// the body's status_code turns out not to be 200; type 1 is the new table, type 2
				// the hot table, and other types clear nothing.
				if (start_position == 0) {
					switch (type) {
					case 1:
						MobiService.mTabCollection.mCircleNewTable.delete(null,
								null);
						break;
					case 2:
						MobiService.mTabCollection.mCircleHotTable.delete(null,
								null);
						break;
					}
				}
				storeData(type,res, builder.toString());
				res.put("request", true);
			} else {
				res.put("request", false);
			}

		} catch (IOException e) {
			e.printStackTrace();
			res.put("request", false);
		} finally {
			// type is added in the finally block, so every report carries it, including failures.
			res.put("type", type);
			ActionFactory.handleAction(res, actiontype, mService);
		}
	}

	/**
	 * Parses a post list reply, sets is_all on res and inserts each post into the table for the
	 * type.
	 */
	public void storeData(int type, ContentValues res, String jsonString) {
		try {
			JSONObject jb = new JSONObject(jsonString);
			if (StringUtil.getJsonInt(jb, "status_code") == 200) {
				JSONArray jba = StringUtil.getJsonArray(jb, "posts");
				// is_all is true when fewer than 10 posts come back: 4 gives true, 10 gives false.
				// A status_code other than 200 also gives true.
				res.put("is_all", false);
				if (jba.length() < 10) {
					res.put("is_all", true);
				}
				if (jba.length() > 0) {
					for (int i = 0; i < jba.length(); i++) {
						JSONObject mJSONObject = StringUtil.getJsonObject(jba, i);
						String post_image_url=StringUtil.getJsonString(mJSONObject,"post_image_url");			
						int post_like=StringUtil.getJsonInt(mJSONObject,"post_like");					
						String post_thumb=StringUtil.getJsonString(mJSONObject,"post_thumb");	
						String post_timestamp=StringUtil.getJsonString(mJSONObject,"post_timestamp");			
						String post_title=StringUtil.getJsonString(mJSONObject,"post_title");						
						int post_unlike=StringUtil.getJsonInt(mJSONObject,"post_unlike");						
						String post_url=StringUtil.getJsonString(mJSONObject,"post_url");				
						int post_view_counts=StringUtil.getJsonInt(mJSONObject,"post_view_counts");
						String post_forward_url = StringUtil.getJsonString(mJSONObject,"post_forward_url");
						String post_background_url = StringUtil.getJsonString(mJSONObject,"post_background_url");						
						String tags = StringUtil.getJsonString(mJSONObject, "tag");
						
						ContentValues cvs = new ContentValues();
						cvs.put("post_image_url", post_image_url);
						cvs.put("post_like", post_like);
						cvs.put("post_thumb", post_thumb);
						cvs.put("post_timestamp", post_timestamp);
						cvs.put("post_title", post_title);
						cvs.put("post_unlike", post_unlike);
						cvs.put("post_url", post_url);
						cvs.put("post_view_counts", post_view_counts);
						// post_forward_url is stored in the share_thumb column.
						cvs.put("share_thumb", post_forward_url);
						cvs.put("post_background_url", post_background_url);
						cvs.put("tag", tags);
						MyLog.e(TAG, "post_forward_url=" + post_forward_url+",post_url="+post_url);
						long result = 0;
						// Types other than 1 and 2 parse each post but insert nothing.
						switch (type) {
						case 1:
							result = MobiService.mTabCollection.mCircleNewTable
									.insert(cvs);
							break;
						case 2:
							result = MobiService.mTabCollection.mCircleHotTable
									.insert(cvs);
							break;
						}
						MyLog.e(TAG, "insert result=" + result);
					}
				}
			} else {
				res.put("is_all", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setProxy() {
		mProxy = null;
		mHttpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	@Override
	public void removeProxy() {
		// Clears the same settings as setProxy, but only when the system reports a default proxy
		// host.
		if (Proxy.getDefaultHost() != null) {// 如果默认的代理不为null
			mProxy = null;
			mHttpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/**
	 * Splits a JSON-style array of quoted strings by commas: the outer brackets are cut, then each
	 * item loses its first and last character.
	 */
	public String[] StrList(String ValStr) {

		ValStr = ValStr.substring(1, ValStr.length() - 1);// 去除Json整体的"["
															// "]"
		int i = 0;
		// Array size is the comma count plus one: "\"a\",\"b\"" has one comma, giving two slots.
		String[] returnStr = new String[ValStr.length() + 1
				- ValStr.replace(",", "").length()];// 字符数组

		// The trailing comma lets the loop treat the last item like the others.
		ValStr = ValStr + ",";// 方便循环操作

		// For ["a","b"] the loop yields "a" then "b" and stops when no comma is left; for "[]" it
		// never runs and returns a one-element array holding null.
		while (ValStr.indexOf(',') > 0) {// 开始返回数据处理json
			// 去除引号后单独取出每一项
			returnStr[i] = ValStr.substring(1, ValStr.indexOf(',') - 1);
			ValStr = ValStr.substring(ValStr.indexOf(',') + 1, ValStr.length());// 截取
																				// 最后的
																				// ,
			i = i + 1;
		}
		return returnStr;
	}
	
	/**
	 * Removes "<p", then ">", then "</p" in that order: "<p>Hi</p>" becomes ">Hi</p>", then
	 * "Hi</p", then "Hi".
	 */
	public String removeUnusechar(String s){
		if(s.contains("<p")){
			s = s.replace("<p", "");
		}
		if(s.contains(">")){
			s = s.replace(">", "");
		}
		if(s.contains("</p")){
			s = s.replace("</p", "");
		}
		return s;
	}

}
