/*
 * Turns UI requests broadcast with the "mobicustomUIAction" action into network jobs for the
 * MobiService that registered this receiver. The integer extra under ActionType picks a case. Each
 * case copies that case's intent extras into a fresh ContentValues, sometimes under new key names,
 * and stores the type itself under the same ActionType key. It then starts a new UploadConn with
 * the service, those values and the context. Nothing is sent back to the broadcaster here. Unknown
 * types and any error thrown while handling are only logged.
 */
package com.fentalix.muscle.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.UploadConn;
import com.fentalix.muscle.service.MobiService;

public class UIActionReceiver extends ActionReceiver {
	private static final String TAG = "UIActionReceiver";

	/**
	 * Serves two roles: it is the intent extra that selects the case, and the key under which
	 * every case stores the type in the values passed to UploadConn. Cases that write the literal
	 * "ActionType" use the same string, so the key stays the same.
	 */
	public static final String ACTION_TYPE = "ActionType";
	public static final int TYPE_DOWNLOAD_AVATAR = 0;
	public static final int TYPE_CIRCLE_LIST = 3;
	public static final int TYPE_CIRCLE_ITEM_SHARE = 4;
	public static final int TYPE_VIDEO_LOG = 5;
	public static final int TYPE_CIRCLE_ITEM_COMMENT = 6;
	public static final int TYPE_CIRCLE_ITEM_INFO_COUNTS = 7;
	public static final int TYPE_NOTIFACATION_ITEM_SHARE = 8;
	public static final int TYPE_GET_WEATHER = 9;
	public static final int TYPE_GET_IDENTIFY_CODE = 10;
	public static final int TYPE_GET_USER_REGISTER = 11;
	public static final int TYPE_GET_CLUB_USERS = 12;
	public static final int TYPE_GET_USER_RUNLOGIN = 13;
	public static final int TYPE_GET_USER_RUNNINGLOG = 14;
	public static final int TYPE_POST_UPDATE_USER_INFO = 15;
	public static final int TYPE_GET_CIRCLE_ITEM_COMMENT = 16;
	public static final int TYPE_POST_CIRCLE_COMMENT_ZAN = 17;
	public static final int TYPE_GET_USER_LOGIN = 18;
	public static final int TYPE_GET_USER_INFO = 19;
	public static final int TYPE_UPLOAD_USER_PORTRAIT = 20;
	public static final int TYPE_GET_CIRCLE_FIRST = 21;
	public static final int TYPE_GET_CIRCLE_TOP_ARTICLE = 22;
	public static final int TYPE_POST_CIRCLE_ITEM_ZAN = 23;
	public static final int TYPE_GET_CIRCLE_ITEM_USER_PRAISE_STATUS = 24;
	public static final int TYPE_MOBI_CIRCLE_SEARCH = 25;
	public static final int TYPE_GET_RALATE_ARTICLE = 26;
	public static final int TYPE_GET_SHOW_GET_TOKEN = 27;
	public static final int TYPE_GET_SHOW_SUBMIT = 28;
	public static final int TYPE_GET_SHOW_TOP_SHOW = 29;
	public static final int TYPE_GET_SHOW_HOT_SHOW = 30;
	public static final int TYPE_GET_SHOW_ITEM_COMMENT = 31;
	public static final int TYPE_SHOW_ITEM_COMMENT = 32;
	public static final int TYPE_GET_SHOW_ITEM_USER_PRAISE_STATUS = 33;
	public static final int TYPE_POST_SHOW_COMMENT_ZAN = 34;
	public static final int TYPE_POST_SHOW_ITEM_ZAN = 35;
	public static final int TYPE_GET_SHOW_TAG_DETAIL = 36;
	public static final int TYPE_GET_MOBITEST_COMPLETE_NUMBER = 37;
	public static final int TYPE_POST_MOBITEST_COMPLETE_RESULT = 38;
	public static final int TYPE_POST_MOBITEST_USER_TIZHILV_SERVER = 39;
	public static final int TYPE_GET_WEIGHT_MACHINE_USER_STATUS = 40;
	public static final int TEST_YOUKU = 100;

	/**
	 * Set on every broadcast to the same object as mService, and passed to each UploadConn as its
	 * context.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Catching Throwable means a bad cast, a null action or any failure inside a case is
		// logged and swallowed, so the broadcast never crashes the service.
		try{
			// The service field assigned here is inherited, since this class does not declare it;
			// the receiver must be registered by a MobiService or the cast throws.
			mService = (MobiService) context;
			mContext = context;
			String action = intent.getAction();
			MyLog.d(TAG, "UIAction=" + action);
			if (action.equals("mobicustomUIAction")) {
				
				// A missing ActionType reads as -1, which matches no case and is logged by the
				// default branch.
				int actionType = intent.getIntExtra(ACTION_TYPE, -1);
				MyLog.d(TAG, "type=" + actionType);
				ContentValues res;
				switch (actionType) {
				// Avatar downloads are accepted but start no job.
				case TYPE_DOWNLOAD_AVATAR:
					break;
				case TYPE_CIRCLE_ITEM_COMMENT:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					String postid = intent.getStringExtra("postid");
					String comment = intent.getStringExtra("comment");
					res.put("postid", postid);
					res.put("comment", comment);
					// start() is called at once, and the receiver keeps no reference to the
					// connection, so any result has to reach the UI by some other route.
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_CIRCLE_ITEM_SHARE:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					String postid1 = intent.getStringExtra("postid");
					res.put("postid", postid1);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_VIDEO_LOG:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					// Missing numeric extras default to 0 here, while missing string extras are
					// stored as null values.
					int log_type = intent.getIntExtra("log_type",0);
					int video_id  = intent.getIntExtra("video_id", 0);
					String video_url = intent.getStringExtra("video_url");
					String video_category = intent.getStringExtra("video_category");

					res.put("log_type", log_type);
					res.put("video_id", video_id);
					res.put("video_url", video_url);
					res.put("video_category", video_category);

					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_CIRCLE_ITEM_INFO_COUNTS:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					String post_url = intent.getStringExtra("post_url");
					res.put("post_url", post_url);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_NOTIFACATION_ITEM_SHARE:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					String postid2 = intent.getStringExtra("postid");
					res.put("postid", postid2);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_WEATHER:
					MyLog.e(TAG, "TYPE_GET_WEATHER");
					String city_code = intent.getStringExtra("city_code");
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("city_code", city_code);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_IDENTIFY_CODE:
					// The intent extra and the stored key are both "identify_number"; only the
					// local variable has a different name.
					String identify_code = intent
							.getStringExtra("identify_number");
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("identify_number", identify_code);
					new UploadConn(mService, res, mContext).start();
					break;
				// Register and login share one body, so both send the same four fields; only the
				// stored ActionType tells them apart.
				case TYPE_GET_USER_REGISTER:
				case TYPE_GET_USER_LOGIN:
					String mobile = intent.getStringExtra("phone_number");
					String pwd = intent.getStringExtra("user_password");
					String code = intent.getStringExtra("code");
					int pagetype = intent.getIntExtra("page_type", 0);

					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("phone_number", mobile);
					res.put("user_password", pwd);
					res.put("code", code);
					// The intent extra "page_type" is stored as "pagetype", defaulting to 0 when
					// absent.
					res.put("pagetype", pagetype);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_CLUB_USERS:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_USER_RUNLOGIN:
					res = new ContentValues();
					// The scan link is stored under the same key it arrived with.
					String log_url = intent.getStringExtra("scan_over_link");
					res.put(ACTION_TYPE, actionType);
					res.put("scan_over_link", log_url);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_USER_RUNNINGLOG:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				// No user fields are copied from the intent, so only the type reaches UploadConn
				// for this update.
				case TYPE_POST_UPDATE_USER_INFO:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_CIRCLE_ITEM_COMMENT:
					res = new ContentValues();
					String postid3 = intent.getStringExtra("postid");
					String deviceid = intent.getStringExtra("deviceid");
					// A missing "comment_type" reads as 1, unlike most numeric extras here, which
					// default to 0.
					int comment_type = intent.getIntExtra("comment_type",1);
					res.put(ACTION_TYPE, actionType);
					res.put("postid", postid3);
					res.put("deviceid", deviceid);
					res.put("comment_type", comment_type);
					new UploadConn(mService, res, mContext).start();
					break;
				// 评论赞
				case TYPE_POST_CIRCLE_COMMENT_ZAN:
					res = new ContentValues();
					String postid4 = intent.getStringExtra("postid");
					String commentid = intent.getStringExtra("commentid");
					res.put(ACTION_TYPE, actionType);
					res.put("postid", postid4);
					res.put("commentid", commentid);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_USER_INFO:
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_UPLOAD_USER_PORTRAIT:
					String file_path = intent.getStringExtra("file_path");
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("file_path", file_path);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_CIRCLE_FIRST:
					int start_position = intent
							.getIntExtra("start_position", 0);
					int circle_level = intent.getIntExtra("circle_level", 0);

					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("start_position", start_position);
					res.put("circle_level", circle_level);
					new UploadConn(mService, res, mContext).start();

					break;
				case TYPE_GET_CIRCLE_TOP_ARTICLE:
					int top_article = intent.getIntExtra("top_article", 0);
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("top_article", top_article);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_POST_CIRCLE_ITEM_ZAN:
					String postid5 = intent.getStringExtra("postid");
					// The key here is "commenttype" with no underscore, unlike "comment_type" in
					// the comment-list case above.
					int commenttype = intent.getIntExtra("commenttype",1);
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("postid", postid5);
					res.put("commenttype", commenttype);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_CIRCLE_ITEM_USER_PRAISE_STATUS:
					String postid6 = intent.getStringExtra("postid");
					res = new ContentValues();
					res.put(ACTION_TYPE, actionType);
					res.put("postid", postid6);
					new UploadConn(mService, res, mContext).start();
					break;
				// Sends the same paging keys as TYPE_GET_CIRCLE_FIRST plus a "type" that defaults
				// to 1. For example, an intent with only start_position 20 yields type 1,
				// start_position 20 and circle_level 0.
				case TYPE_CIRCLE_LIST:
					ContentValues res18 = new ContentValues();
					res18.put(ACTION_TYPE, actionType);
					int type = intent.getIntExtra("type", 1);
					int s_p = intent.getIntExtra("start_position", 0);
					int c_l = intent.getIntExtra("circle_level", 0);
					res18.put("type", type);
					res18.put("start_position", s_p);
					res18.put("circle_level", c_l);
					new UploadConn(mService, res18, mContext).start();
					MyLog.e("UIActionReceiver", "TYPE_CIRCLE_LIST receiver");
					break;
				case TYPE_GET_RALATE_ARTICLE:
					String postid7 = intent.getStringExtra("postid");
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("postid", postid7);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_MOBI_CIRCLE_SEARCH:
					// Several extras are renamed on the way: "type" becomes "search_type", "tag"
					// becomes "tags", "level" becomes "levels" and "page" becomes "search_page".
					int search_type = intent.getIntExtra("type", 0);
					String key_words = intent.getStringExtra("key_words");
					String tags = intent.getStringExtra("tag");
					String levels = intent.getStringExtra("level");
					int search_page = intent.getIntExtra("page", 0);
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("search_type", search_type);
					res.put("key_words", key_words);
					res.put("tags", tags);
					res.put("levels", levels);
					res.put("search_page", search_page);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_GET_TOKEN:
					// The file type defaults to 0 when the sender omits it.
					String file_path1 = intent.getStringExtra("file_path");
					int file_type = intent.getIntExtra("file_type", 0);
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("file_path", file_path1);
					res.put("file_type", file_type);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_SUBMIT:
					String image_url = intent.getStringExtra("image_url");
					String thumb = intent.getStringExtra("thumb");
					String label = intent.getStringExtra("label");
					String describe = intent.getStringExtra("describe");
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("image_url", image_url);
					res.put("thumb", thumb);
					res.put("label", label);
					res.put("describe", describe);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_TOP_SHOW:
					// A missing "top_article" reads as 1 here, but as 0 in
					// TYPE_GET_CIRCLE_TOP_ARTICLE, so the two cases behave differently when the
					// extra is absent.
					int top_article1 = intent.getIntExtra("top_article", 1);
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("top_article", top_article1);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_HOT_SHOW:
					int show_page = intent.getIntExtra("show_page", 0);
					res = new ContentValues();
					res.put("ActionType", actionType);
					res.put("show_page", show_page);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_ITEM_COMMENT:
					res = new ContentValues();
					// A missing "show_id" is sent as -1 instead of being left out; the same holds
					// for the other show cases below.
					int show_id = intent.getIntExtra("show_id", -1);
					int remark_type = intent.getIntExtra("remark_type", 1);
					res.put("ActionType", actionType);
					res.put("show_id", show_id);
					res.put("remark_type", remark_type);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_SHOW_ITEM_COMMENT:
					res = new ContentValues();
					res.put("ActionType", actionType);
					int show_id1 = intent.getIntExtra("show_id", -1);
					String comment1 = intent.getStringExtra("comment");
					res.put("show_id", show_id1);
					res.put("comment", comment1);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_ITEM_USER_PRAISE_STATUS:
					res = new ContentValues();
					res.put("ActionType", actionType);
					// The show id is read and stored in one step, with no local copy.
					res.put("show_id", intent.getIntExtra("show_id", -1));
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_POST_SHOW_COMMENT_ZAN:
					res = new ContentValues();
					res.put("ActionType", actionType);
					// The remark id is passed as a string, while show ids travel as ints.
					String remarkid = intent.getStringExtra("remarkid");
					res.put("remarkid", remarkid);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_POST_SHOW_ITEM_ZAN:
					res = new ContentValues();
					res.put("ActionType", actionType);
					int show_id2 = intent.getIntExtra("show_id", -1);
					int commenttype2 = intent.getIntExtra("commenttype", 1);
					res.put("show_id", show_id2);
					res.put("commenttype", commenttype2);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_SHOW_TAG_DETAIL:
					res = new ContentValues();
					res.put("ActionType", actionType);
					// The extra "type" is stored as "tag_type", so it does not clash with the
					// search case's "search_type".
					int tag_type = intent.getIntExtra("type", 0);
					String label1 = intent.getStringExtra("label");
					int tag_page = intent.getIntExtra("tag_page", 0);
					res.put("tag_type", tag_type);
					res.put("label", label1);
					res.put("tag_page", tag_page);
					new UploadConn(mService, res, mContext).start();
					break;
				case TYPE_GET_MOBITEST_COMPLETE_NUMBER:
					res = new ContentValues();
					res.put("ActionType", actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				// Only the type is sent; no result values are read from the intent.
				case TYPE_POST_MOBITEST_COMPLETE_RESULT:
					res = new ContentValues();
					res.put("ActionType", actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				// This case has no body and falls through, so it sends exactly what the
				// weight-machine case sends: the ActionType alone.
				case TYPE_POST_MOBITEST_USER_TIZHILV_SERVER:
					// 到服务器获取用户当天的体质率
				case TYPE_GET_WEIGHT_MACHINE_USER_STATUS:
					// 获取测量体重权限
					res = new ContentValues();
					res.put("ActionType", actionType);
					new UploadConn(mService, res, mContext).start();
					break;
				default:
					// This branch logs every type without a case, including the -1 default and
					// TEST_YOUKU's value of 100.
					MyLog.e(TAG,
							"UIActionReceiver - unsolved UIAction Type "
									+ actionType);
					break;
				}
			}
		}catch(Throwable t){
			// The Throwable is passed to the logger, so the failing step is recorded while the
			// broadcast still returns normally.
			MyLog.e(TAG,"onReceive",t);
		}
	}
}
