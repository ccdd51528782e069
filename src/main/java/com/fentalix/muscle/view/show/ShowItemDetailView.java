/*
 * Displays a single show item as a web page together with its hot and newest comments, and offers
 * like, share and comment actions. onCreate reads the item's URL, id and like count from the
 * launching intent, binds the views, broadcasts a request for hot comments and shows a loading
 * dialog. Comment JSON is handled by refreshComment: the hot pass switches mCommentType to 1 and
 * requests the newest comments, and the newest pass starts the WebView load and asks for the
 * user's like status. The WebClient removes the loading dialog when the page finishes, and
 * setArticleZanStatus and refreshZanStatus update the like state afterwards.
 */
package com.fentalix.muscle.view.show;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.ShowCommentListAdapter;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.user.RunLoginView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowItemDetailView extends AbstractView implements
		View.OnClickListener {
	private static final String TAG = "ShowItemDetailView";
	/**
	 * Set to this in onCreate; unregisterReceiver relies on it, so it must not be called before
	 * onCreate.
	 */
	private ShowItemDetailView mContext;
	/**
	 * Static and shared by every instance; reassigned on each call to load().
	 */
	public static CookieManager cookieManager;
	public static Boolean isGetShare = false;
	/**
	 * Dialog id shared by showDialog in onCreate, onCreateDialog and removeDialog in
	 * onPageFinished.
	 */
	private static final int LOADING = 1000;
	private ActionReceiver mReceiver = null;
	private String mUrl = "";
	private String mThumbUrl = "";
	private String mDescribe = "";
	/**
	 * Stays -1 when the intent has no show_id, and that -1 is then sent in every request and table
	 * update.
	 */
	private int mShowId = -1;
	private int mShowLike = -1;

	private ListView list_hot_comment, list_new_comment;
	private ShowCommentListAdapter mHotAdapter = null;
	private ShowCommentListAdapter mNewAdapter = null;
	/**
	 * Replaced wholesale by refreshComment with jsonToList's result, so it can become null when
	 * the server sends a blank string.
	 */
	List<Map<String, String>> mHotList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> mNewList = new ArrayList<Map<String, String>>();
	/**
	 * Selects which list refreshComment fills: 2 for the hot list, 1 for the newest list; it
	 * starts at 2 so the hot comments are requested first.
	 */
	private int mCommentType = 2;

	private Utils mUtils = new Utils(this);

	/**
	 * The receiver is created only once and reused on later calls; it is registered for the
	 * network-failure action and the refresh actions this screen reacts to.
	 */
	public void registerReceiver() {
		if (null == mReceiver) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_SHOW_ITEM_DETAIL);
		}
		IntentFilter mIntentFilter = new IntentFilter("mobicustomActionNetworkFail");
		mIntentFilter.addAction("mobicustomactionrefreshshowitemdetail");
		mIntentFilter.addAction("mobicustomactionrefreshgettedshowcomment");
		mIntentFilter.addAction("mobicustomactionrefreshcommentzaned");
		mIntentFilter.addAction("mobicustomactionrefreshcircleitemzan");
		mIntentFilter.addAction("mobicustomactionrefreshcircleitemuserzan");
		mIntentFilter
				.addAction("mobicustomactionrefreshmobicircleralatedarticle");
		this.registerReceiver(mReceiver, mIntentFilter);
	}

	/**
	 * Clearing mReceiver makes a second call a no-op; any exception from unregistering is printed
	 * and swallowed.
	 */
	public void unregisterReceiver() {
		try {
			if (null != mReceiver) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		registerReceiver();
		// The layout must be set before autoLoad_circle_item_detail and getCommentViewID, which
		// look up its views.
		setContentView(R.layout.show_item_detail);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(mContext));
		// Missing string extras leave the fields null rather than empty; load() skips loading the
		// page when mUrl is null.
		if (getIntent() != null) {
			mUrl = getIntent().getStringExtra("show_url");
			mDescribe = getIntent().getStringExtra("describe");
			mShowId = getIntent().getIntExtra("show_id", -1);
			mThumbUrl = getIntent().getStringExtra("thumb_url");
			mShowLike = getIntent().getIntExtra("show_like", -1);
			MyLog.e(TAG, "mUrl=" + mUrl);
		}

		// Views are bound before the comment request goes out, since refreshComment writes to them
		// when the reply arrives.
		autoLoad_circle_item_detail();
		getCommentViewID();

		getComment(mCommentType);

		// The dialog stays up until onPageFinished removes it, which can only happen after the
		// newest-comment pass in refreshComment has called load().
		showDialog(LOADING);
	}

	/**
	 * Writes the incremented count into both show tables for rows whose show_id matches; with
	 * show_like missing (-1) the stored value becomes 0. Nothing is written when the service's
	 * table collection is still null.
	 */
	public void changeLikeNumber() {
		TabCollectionUtil.startService(mContext);
		if (null != MobiService.mTabCollection) {
			ContentValues cvs = new ContentValues();
			cvs.put("show_like", mShowLike + 1);
			MobiService.mTabCollection.mShowHotShowTable.update(cvs,
					"show_id=?", new String[] { String.valueOf(mShowId) });
			MobiService.mTabCollection.mShowTagDetailTable.update(cvs,
					"show_id=?", new String[] { String.valueOf(mShowId) });
		}
	}

	/**
	 * Only broadcasts the request; the comments come back asynchronously as JSON passed to
	 * refreshComment.
	 */
	public void getComment(int remark_type) {
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_ITEM_COMMENT);
		it.putExtra("show_id", mShowId);
		it.putExtra("remark_type", remark_type);
		sendBroadcast(it);
	}

	public void postCommentZan(String remarkid) {
		MyLog.e(TAG, "postCommentZan");
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_POST_SHOW_COMMENT_ZAN);
		it.putExtra("remarkid", remarkid);
		sendBroadcast(it);
	}

	/**
	 * Skipped entirely for logged-out users, so the like icon keeps its default state for them.
	 */
	private void getUserZanStatus() {
		if (mUtils.getUserLoginStatus()) {
			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_ITEM_USER_PRAISE_STATUS);
			it.putExtra("show_id", mShowId);
			sendBroadcast(it);
		}
	}

	private TextView tv_page_title;

	private ImageView iv_back;
	private ImageView iv_like;
	private ImageView iv_share;
	private RelativeLayout rl_hot_comment_head;
	private RelativeLayout rl_new_comment_head;
	private TextView tv_more_hot_comment;
	private TextView detail_comment;
	private LinearLayout rl_share;
	private LinearLayout rl_like;
	private ScrollView content_scroll;
	private WebView item_detail_ww;

	public void autoLoad_circle_item_detail() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setVisibility(View.GONE);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		iv_like.setOnClickListener(this);
		item_detail_ww = (WebView) findViewById(R.id.item_detail_ww);
		detail_comment = (TextView) findViewById(R.id.detail_comment);
		detail_comment.setOnClickListener(this);
		rl_share = (LinearLayout) findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		rl_like = (LinearLayout) findViewById(R.id.rl_like);
		rl_like.setOnClickListener(this);
	}

	/**
	 * Finishing the activity when the page closes its window takes the user back out of this
	 * screen.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			finish();
		}
	}

	/**
	 * Keeps all navigation inside this WebView; returning true after loadUrl stops the system from
	 * opening an external browser.
	 */
	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url); // 用当前要访问的URl来加载网页。
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Cancelling means pages that ask for HTTP authentication do not load.
			handler.cancel();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops loading any page whose certificate has an error instead of
			// proceeding.
			handler.cancel();
		}

		/**
		 * content_scroll is bound in getCommentViewID, so this callback depends on that having run
		 * before load().
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			removeDialog(LOADING);
			content_scroll.scrollTo(0, 0);
			item_detail_ww.scrollTo(0, 0);
			// Turns image loading back on if onPageStarted deferred it on older platforms, so
			// images appear once the text has loaded.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			MyLog.e("circle item", "load finished");
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// From KitKat on, images load along with the page; on earlier versions they are held
			// back until onPageFinished.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				view.getSettings().setLoadsImagesAutomatically(true);
			} else {
				view.getSettings().setLoadsImagesAutomatically(false);
			}
			MyLog.e("circle item", "load started");
		}
	}

	/**
	 * Called from refreshComment on each newest-comment pass, so the WebView clients and settings
	 * are applied again before each load.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void load() {
		ChromeClient chromeClient = new ChromeClient();
		item_detail_ww.setWebChromeClient(chromeClient);
		WebViewClient webViewClient = new WebClient();
		item_detail_ww.setWebViewClient(webViewClient);
		WebSettings webSettings = item_detail_ww.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Bypasses the cache, so every load fetches the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// With a null URL nothing loads, and the loading dialog can then only be dismissed by the
		// user, since it is cancelable.
		if (null != mUrl) {
			item_detail_ww.loadUrl(mUrl);
			item_detail_ww.invalidate();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING:
			dialog = createLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context,
				R.style.webview_loading_dialog);
		View v = LayoutInflater.from(context).inflate(
				R.layout.webview_loading_dialog_content, null);
		loadingDialog.setContentView(v);
		loadingDialog.setCancelable(true);
		return loadingDialog;
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history and leaves the screen only when there is no
		// earlier page.
		if (item_detail_ww.canGoBack()) {
			item_detail_ww.goBack();
		} else {
			super.onBackPressed();
			item_detail_ww.removeAllViews();
			item_detail_ww.destroy();
			this.finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The image caches are cleared every time the screen comes to the foreground.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		item_detail_ww.removeAllViews();
		item_detail_ww.destroy();
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		unregisterReceiver();
		System.gc();
	}

	/**
	 * Both comment headers start hidden and are shown only when refreshComment receives a
	 * non-empty list.
	 */
	private void getCommentViewID() {
		content_scroll = (ScrollView) findViewById(R.id.content_scroll);
		list_hot_comment = (ListView) findViewById(R.id.list_hot_comment);
		tv_more_hot_comment = (TextView) findViewById(R.id.tv_more_hot_comment);
		list_new_comment = (ListView) findViewById(R.id.list_new_comment);
		rl_hot_comment_head = (RelativeLayout) findViewById(R.id.rl_hot_comment_head);
		rl_hot_comment_head.setVisibility(View.GONE);
		rl_new_comment_head = (RelativeLayout) findViewById(R.id.rl_new_comment_head);
		rl_new_comment_head.setVisibility(View.GONE);

		changeMoreComment(0);
	}

	/**
	 * The "more" link appears only above 10 hot comments: a count of 11 shows it and wires the
	 * click, while 10 hides it and removes the listener.
	 */
	private void changeMoreComment(int hot_comment_num) {
		if (hot_comment_num > 10) {
			tv_more_hot_comment.setVisibility(View.VISIBLE);
			tv_more_hot_comment.setOnClickListener(this);
		} else {
			tv_more_hot_comment.setVisibility(View.GONE);
			tv_more_hot_comment.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_like:
		case R.id.iv_like:
			// A selected like icon means the user already liked the item, so the click does
			// nothing; iv_like loses its listener in setArticleZanStatus, but rl_like still routes
			// here and this check blocks it.
			if (!iv_like.isSelected()) {
				if (mUtils.getUserLoginStatus()) {
					Intent like = new Intent("mobicustomUIAction");
					like.putExtra("ActionType", UIActionReceiver.TYPE_POST_SHOW_ITEM_ZAN);
					like.putExtra("show_id", mShowId);
					like.putExtra("commenttype", 1);
					sendBroadcast(like);
				} else {
					BitmapUtil.showToast(mContext, R.string.login_first);
					Intent myIntent = new Intent(mContext, RunLoginView.class);
					// Logged-out users are sent to the login screen after a toast; the page_type
					// value is passed on unchanged.
					myIntent.putExtra("page_type", 3);
					startActivity(myIntent);
				}
			}
			break;
		case R.id.rl_share:
		case R.id.iv_share:
			Intent intent = new Intent(mContext, ShowShareView.class);
			intent.putExtra("show_url", mUrl);
			intent.putExtra("describe", mDescribe);
			intent.putExtra("thumb_url", mThumbUrl);
			startActivity(intent);
			break;
		case R.id.detail_comment:
			if (mUtils.getUserLoginStatus()) {
				// A logged-in user whose id equals Key.TRAVELER_MOBI_ID gets a tip dialog instead
				// of the comment screen.
				if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID){
					new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				}else{
					Intent it = new Intent(mContext,
							ShowDetailCommentView.class);
					it.putExtra("show_id", mShowId);
					it.putExtra("reply_content", "");
					startActivity(it);
				}
			} else {
				BitmapUtil.showToast(mContext, R.string.login_first);
				Intent myIntent = new Intent(mContext,
						RunLoginView.class);
				myIntent.putExtra("page_type", 3);
				startActivity(myIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for a blank string, so callers must tell null apart from an empty list. On a
	 * JSONException the entries parsed before the error are kept and returned.
	 */
	private List<Map<String, String>> jsonToList(String jsonString) {
		JSONArray mJsonArray = null;
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		if (StringUtil.isNotBlank(jsonString)) {

			try {
				mJsonArray = new JSONArray(jsonString);
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject json = StringUtil.getJsonObject(mJsonArray, i);
					Map<String, String> m = new HashMap<String, String>();
					for (@SuppressWarnings("unchecked")
					Iterator<String> it = (Iterator<String>) json.keys(); it
							.hasNext();) {
						String key = it.next();
						String value = StringUtil.getJsonString(json, key);
						m.put(key, value);
					}
					// Every comment starts with zan "0", overwriting any zan field from the
					// server; refreshZanStatus later sets it to "1".
					m.put("zan", "0");
					myList.add(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myList = null;
		}
		return myList;
	}

	/**
	 * The hot pass (type 2) ends by switching to type 1 and requesting the newest comments; the
	 * newest pass (type 1) then calls load() and getUserZanStatus, so the page only starts loading
	 * after both requests have returned.
	 */
	public void refreshComment(String jsonString) {
		if (mCommentType == 1) {
			mNewList = jsonToList(jsonString);
			// A blank reply still starts the page load and the like-status request, so the screen
			// does not wait on comments that are not there.
			if (null == mNewList) {
				rl_new_comment_head.setVisibility(View.GONE);
				load();
				getUserZanStatus();
				return;
			}
			if (mNewList.size() > 0) {
				rl_new_comment_head.setVisibility(View.VISIBLE);
				mNewAdapter = new ShowCommentListAdapter(mContext, mNewList);
				list_new_comment.setAdapter(mNewAdapter);
				list_new_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mUtils.getUserLoginStatus()) {
							if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID){
								new TravelTipDialog(mContext, R.style.mobi_dialog).show();
							}else{
								// remark_body and nickname must be present in the map; toString()
								// on a missing key throws.
								Map<String, String> m = mNewList.get(position);
								Intent myIntent = new Intent(mContext,
										ShowDetailCommentView.class);
								myIntent.putExtra("reply_content", m.get(
										"remark_body").toString());
								myIntent.putExtra("nickname", m.get("nickname")
										.toString());
								myIntent.putExtra("show_id", mShowId);
								startActivity(myIntent);
							}
						} else {
							BitmapUtil.showToast(mContext,
									R.string.login_first);
							Intent myIntent = new Intent(mContext,
									RunLoginView.class);
							myIntent.putExtra("page_type", 3);
							startActivity(myIntent);
						}

					}
				});
				// Size the list to its full content height so it doesn't scroll inside the ScrollView
				int totalHeight = 0;
				for (int i = 0; i < mNewAdapter.getCount(); i++) {
					View listItem = mNewAdapter.getView(i, null, list_new_comment);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list_new_comment.getLayoutParams();
				// Heights are summed and dividers added between rows: three rows of 100, 120 and
				// 80 pixels with a 2-pixel divider give 300 + 2 × 2 = 304.
				params.height = totalHeight + (list_new_comment.getDividerHeight() * (mNewAdapter.getCount() - 1));
				list_new_comment.setLayoutParams(params);
				// Resizing the list can move the enclosing scroll view, so it is put back at the
				// top.
				content_scroll.scrollTo(0, 0);
			} else {
				rl_new_comment_head.setVisibility(View.GONE);
			}
			load();
			getUserZanStatus();
		} else {
			mHotList = jsonToList(jsonString);
			// With a blank hot reply the code jumps straight to requesting the newest comments and
			// returns before the switch at the end of this method.
			if (null == mHotList) {
				rl_hot_comment_head.setVisibility(View.GONE);
				mCommentType = 1;
				getComment(mCommentType);
				return;
			}
			if (mHotList.size() > 0) {
				rl_hot_comment_head.setVisibility(View.VISIBLE);
				mHotAdapter = new ShowCommentListAdapter(mContext, mHotList);
				list_hot_comment.setAdapter(mHotAdapter);
				list_hot_comment
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (mUtils.getUserLoginStatus()) {
									if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID){
										new TravelTipDialog(mContext, R.style.mobi_dialog).show();
									}else{
										Map<String, String> m = mHotList
												.get(position);
										Intent myIntent = new Intent(mContext,
												ShowDetailCommentView.class);
										myIntent.putExtra("reply_content", m
												.get("remark_body").toString());
										myIntent.putExtra("nickname",
												m.get("nickname").toString());
										myIntent.putExtra("show_id", mShowId);
										startActivity(myIntent);
									}
								} else {
									BitmapUtil.showToast(mContext,
											R.string.login_first);
									Intent myIntent = new Intent(mContext,
											RunLoginView.class);
									myIntent.putExtra("page_type", 3);
									startActivity(myIntent);
								}
							}
						});

				int totalHeight = 0;
				for (int i = 0; i < mHotAdapter.getCount(); i++) {
					View listItem = mHotAdapter.getView(i, null, list_hot_comment);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list_hot_comment.getLayoutParams();
				params.height = totalHeight + (list_hot_comment.getDividerHeight() * (mHotAdapter.getCount() - 1));
				list_hot_comment.setLayoutParams(params);
				// Uses the adapter's count, so this passes the number of hot comments shown.
				changeMoreComment(mHotAdapter.getCount());
			} else {
				rl_hot_comment_head.setVisibility(View.GONE);
			}
		}
		// Only the hot pass gets here with type 2; an empty hot list still leads on to the newest
		// request, while the newest pass leaves the type at 1 and sends nothing more.
		if (mCommentType == 2) {
			mCommentType = 1;
			getComment(mCommentType);
		}
	}

	/**
	 * Marks every comment in both lists whose remarkid matches and adds one to its remark_like,
	 * e.g. "4" becomes "5". Each map needs a remarkid and a numeric remark_like; a non-empty list
	 * implies its adapter was created by refreshComment.
	 */
	public void refreshZanStatus(String commentid) {
		if (null != mNewList && mNewList.size() > 0) {
			for (int i = 0; i < mNewList.size(); i++) {
				if (mNewList.get(i).get("remarkid").equals(commentid)) {
					mNewList.get(i).put("zan", "1");
					int comment_like = Integer.parseInt(mNewList.get(i).get(
							"remark_like"));
					mNewList.get(i).put("remark_like",
							String.valueOf(comment_like + 1));
				}
			}
			mNewAdapter.refreshData(mNewList);
			mNewAdapter.notifyDataSetChanged();
		}

		if (null != mHotList && mHotList.size() > 0) {
			for (int j = 0; j < mHotList.size(); j++) {
				if (mHotList.get(j).get("remarkid").equals(commentid)) {
					mHotList.get(j).put("zan", "1");
					int comment_like = Integer.parseInt(mHotList.get(j).get(
							"remark_like"));
					mHotList.get(j).put("remark_like",
							String.valueOf(comment_like + 1));
				}
			}
			mHotAdapter.refreshData(mHotList);
			mHotAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A true status selects the icon and removes its listener so the item cannot be liked twice;
	 * false restores the listener.
	 */
	public void setArticleZanStatus(boolean status) {
		if (status) {
			iv_like.setSelected(true);
			iv_like.setOnClickListener(null);
		} else {
			iv_like.setSelected(false);
			iv_like.setOnClickListener(this);
		}
	}
}
