/*
 * Shows one circle post in a WebView and, around it, its hot comments, newest comments, up to two
 * related articles, and like, share and favourite controls. Every request to the background
 * service is a "mobicustomUIAction" broadcast whose ActionType extra selects the task, and the
 * replies arrive through the registered ActionReceiver. Loading runs as a chain: hot comments,
 * then newest comments, then the web page, then related articles once the page finishes, then
 * share content. mCommentType tells refreshComment which list a reply fills. isRefreshComment
 * stops the page from reloading when comments are fetched again after returning from a related
 * article.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.fentalix.muscle.adapter.CommentListAdapter;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.utils.Utils;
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

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public class CircleItemDetailView extends AbstractView implements View.OnClickListener {
	
	private static final String TAG = "CircleItemDetailView";
	// Dialog id passed to showDialog in onCreate, built in onCreateDialog and dropped by
	// removeDialog in onPageFinished.
	private static final int LOADING = 1000;
	// Holds this activity itself and is used wherever a Context is needed, including in anonymous
	// listeners.
	private CircleItemDetailView mContext;
	// Created once on first registration and set back to null on unregistration, so a second
	// unregisterReceiver call does nothing.
	private ActionReceiver mReceiver = null;
	
	/* ui control */
	private ImageView iv_favor;
	private ImageView iv_share;
	private ImageView iv_back;
	private ImageView iv_like;
	private TextView tv_page_title;
	private TextView detail_comment;
	private TextView tv_ralate_01;
	private TextView tv_ralate_02;
	private WebView item_detail_ww;
	private LinearLayout rl_favor;
	private LinearLayout rl_share;
	private LinearLayout rl_like;
	private LinearLayout ll_ralate;
	private ScrollView content_scroll;
	private RelativeLayout rl_hot_comment_head;		//热门评论头部布局
	private RelativeLayout rl_new_comment_head;		//最新评论头部布局
	private SharedPreferences mPrefs;
	private String mPageTitle = "";
	// Replaced in onCreate by the "circle_item_url" extra; every post id sent to the service is
	// the text after the last "postid=" in this value.
	private String mUrl = "http://203.0.113.10:9999/client/post_two?postid=1";
	private String mTitle = "";
	private String mDescription = "";
	private String mThumbUrl = "";
	private String mShareThumbUrl = "";
	// Intent extra "level" from 0 to 3, used only to pick the page title.
	private int mLevel;
	
	/* 精彩评论 */
	private CommentListAdapter mHotAdapter = null;
	// Filled by jsonToList, so it can become null when a reply is blank; readers check for null
	// first.
	List<Map<String, String>> mHotList = new ArrayList<Map<String, String>>();
	
	/* 最新评论 */
	private CommentListAdapter mNewAdapter = null;
	List<Map<String, String>> mNewList = new ArrayList<Map<String, String>>();
	private ListView list_hot_comment = null;
	private ListView list_new_comment = null;
	private TextView tv_more_hot_comment;	//查看全部评论
	// Parsed related articles; only the first two are shown and opened.
	private List<Map<String, String>> ralatedArticle = new ArrayList<Map<String, String>>();
	// Static, so it is shared by every instance of this screen; assigned in load.
	public static CookieManager cookieManager;
	
	// Set when a related article is opened; onResume then re-fetches comments, and refreshComment
	// skips reloading the page.
	private boolean isRefreshComment = false;
	// Which comment list the next refreshComment reply fills; getComment callers set it before
	// sending.
	private int mCommentType = 2;		//评论类型 2热门评论 1最新评论

	private Utils mUtils = new Utils(this);
	// Static gate for the share action; while false, tapping share only shows a toast.
	public static Boolean isGetShare = false;
	
	// Registers the one receiver for seven actions: network failure, detail refresh, fetched
	// comments, comment like, article like, user like status and related articles.
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_CIRCLR_ITEM_DETAIL);
		}
		IntentFilter localIntentFilter = new IntentFilter("mobicustomActionNetworkFail");
		localIntentFilter.addAction("mobicustomactionrefreshcircleitemdetail");
		localIntentFilter.addAction("mobicustomactionrefreshgettedcomment");
		localIntentFilter.addAction("mobicustomactionrefreshcommentzaned");
		localIntentFilter.addAction("mobicustomactionrefreshcircleitemzan");
		localIntentFilter.addAction("mobicustomactionrefreshcircleitemuserzan");
		localIntentFilter.addAction("mobicustomactionrefreshmobicircleralatedarticle");
		registerReceiver(mReceiver, localIntentFilter);
	}
	
	// Exceptions are printed and swallowed, so calling this twice or after a failed registration
	// cannot crash onDestroy.
	public void unregisterReceiver() {
		try {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Registers the receiver before any request is sent so replies to the broadcasts below can be
	// received.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		registerReceiver();
		
		/* Setup shared preferences */
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		
		// The layout must be set before autoLoad_circle_item_detail, which looks up every view by
		// id.
		this.setContentView(R.layout.circle_item_detail);
		
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
		ImageLoader.getInstance().init(config);
		
		// A missing extra leaves the matching field null; load skips the WebView when mUrl is
		// null.
		if (this.getIntent() != null) {
			/* 圈子 */
			mUrl = this.getIntent().getStringExtra("circle_item_url");
			mTitle = this.getIntent().getStringExtra("circle_item_title");
			mThumbUrl = this.getIntent().getStringExtra("circle_item_thumb_url");
			mShareThumbUrl = this.getIntent().getStringExtra("circle_item_share_thumb_url");
			mLevel = getIntent().getIntExtra("level", 0);
			// Maps level 0 to level_1 up to level 3 to level_4, so level 2 shows level_3; any
			// other value falls back to level_1.
			switch(mLevel) {
			case 0:
				mPageTitle = getString(R.string.level_1);
				break;
			case 1:
				mPageTitle = getString(R.string.level_2);
				break;
			case 2:
				mPageTitle = getString(R.string.level_3);
				break;
			case 3:
				mPageTitle = getString(R.string.level_4);
				break;
			default:
				mPageTitle = getString(R.string.level_1);
				break;
			}
			MyLog.e(TAG, "mUrl=" + mUrl);
		}
		
		// Starts the chain with hot comments (type 2); the loading dialog stays up until the page
		// finishes loading.
		autoLoad_circle_item_detail();
		getComment(mCommentType);
		this.showDialog(LOADING);
	}
	
	// Requests share data for the post id; e.g. a URL ending "?postid=42" gives lastIndexOf plus 7
	// as the start of "42". Called after related articles are handled.
	public void getShareContent() {
		/* 发送一个广播给后台service处理 */
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_CIRCLE_ITEM_SHARE);
		it.putExtra("postid", mUrl.substring(
				mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
		sendBroadcast(it);
	}
	
	// comment_type 2 asks for hot comments and 1 for the newest; the device id goes with the
	// request.
	public void getComment(int comment_type) {
		/* 发送一个广播给后台service处理 */
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_GET_CIRCLE_ITEM_COMMENT);
		it.putExtra("postid", mUrl.substring(
				mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
		it.putExtra("deviceid", DeviceUtil.getAndroidDeviceId(mContext));
		it.putExtra("comment_type", comment_type);
		sendBroadcast(it);
	}

	// Asks the service to record a like on one comment of this post.
	public void postCommentZan(String commentid) {
		/* 发送一个广播给后台service处理 */
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_POST_CIRCLE_COMMENT_ZAN);
		it.putExtra("postid", mUrl.substring(
				mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
		it.putExtra("commentid", commentid);
		sendBroadcast(it);
	}
	
	/**
	 * 用户是否点赞
	 */
	private void getUserZanStatus() {
		// Sent only for a logged-in user; otherwise no like status is requested and iv_like keeps
		// its current state.
		if (mUtils.getUserLoginStatus()) {
			/* 发送一个广播给后台service处理 */
			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_GET_CIRCLE_ITEM_USER_PRAISE_STATUS);
			it.putExtra("postid", mUrl.substring(mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
			sendBroadcast(it);
		}
	}
	
	/*-- 关联文章 --*/
	private void getRalatedArticle() {
		/* 发送一个广播给后台service处理 */
		Intent it = new Intent("mobicustomUIAction");
		// Sent from onPageFinished, so related articles are requested only after the page has
		// loaded.
		it.putExtra("ActionType", UIActionReceiver.TYPE_GET_RALATE_ARTICLE);
		it.putExtra("postid", mUrl.substring(
				mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
		sendBroadcast(it);
	}
	
	// Parses a JSON array of article objects into string maps, each with an added "zan" of "0". A
	// parse error keeps the entries read so far. With one entry only the first title shows; with
	// two or more, the first two show and the rest are ignored.
	public void refreshRalatedArticle(String jsonString) {
		ralatedArticle.clear();
		try {
			JSONArray mJsonArray = new JSONArray(jsonString);
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject json = StringUtil.getJsonObject(mJsonArray, i);
				@SuppressWarnings("rawtypes")
				Iterator it = json.keys();
				Map<String, String> m = new HashMap<String, String>();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = json.getString(key);
					m.put(key, value);
				}
				/* 加一个赞属性 */
				m.put("zan", "0");
				ralatedArticle.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty list leaves the related block hidden, as set in autoLoad_circle_item_detail.
		if (ralatedArticle.size() > 0) {
			ll_ralate.setVisibility(View.VISIBLE);
			if (ralatedArticle.size() == 1) {
				tv_ralate_01.setVisibility(View.VISIBLE);
				tv_ralate_02.setVisibility(View.GONE);
				tv_ralate_01.setText(ralatedArticle.get(0).get("post_title").toString());
			} else {
				tv_ralate_01.setVisibility(View.VISIBLE);
				tv_ralate_02.setVisibility(View.VISIBLE);
				tv_ralate_01.setText(ralatedArticle.get(0).get("post_title").toString());
				tv_ralate_02.setText(ralatedArticle.get(1).get("post_title").toString());
			}
		}
		// Runs whether or not parsing succeeded, continuing the chain to share content.
		getShareContent();
	}
	
	// Hides the related block and still moves the chain on to share content.
	public void noRalatedArticle() {
		ll_ralate.setVisibility(View.GONE);
		tv_ralate_01.setVisibility(View.GONE);
		tv_ralate_02.setVisibility(View.GONE);
		getShareContent();
	}

	// Binds views and click listeners and hides the related block and both comment headers until
	// data arrives; changeMoreComment(0) hides the "more" link.
	public void autoLoad_circle_item_detail() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(mPageTitle);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		iv_favor.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		iv_like.setOnClickListener(this);
		item_detail_ww = (WebView) findViewById(R.id.item_detail_ww);
		detail_comment = (TextView) findViewById(R.id.detail_comment);
		detail_comment.setOnClickListener(this);
		tv_ralate_01 = (TextView) findViewById(R.id.tv_ralate_01);
		tv_ralate_01.setOnClickListener(this);
		tv_ralate_02 = (TextView) findViewById(R.id.tv_ralate_02);
		tv_ralate_02.setOnClickListener(this);
		ll_ralate = (LinearLayout) findViewById(R.id.ll_ralate);
		ll_ralate.setVisibility(View.GONE);
		tv_ralate_01.setVisibility(View.GONE);
		tv_ralate_02.setVisibility(View.GONE);
		
		rl_favor = (LinearLayout) findViewById(R.id.rl_favor);
		rl_favor.setOnClickListener(this);
		rl_share = (LinearLayout) findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		rl_like = (LinearLayout) findViewById(R.id.rl_like);
		rl_like.setOnClickListener(this);
		
		/* comment */
		content_scroll = (ScrollView) findViewById(R.id.content_scroll);
		// The comment lists sit inside content_scroll, which is why refreshComment sizes them to
		// their full height.
		list_hot_comment = (ListView) findViewById(R.id.list_hot_comment);
		tv_more_hot_comment = (TextView) findViewById(R.id.tv_more_hot_comment);
		list_new_comment = (ListView) findViewById(R.id.list_new_comment);
		rl_hot_comment_head = (RelativeLayout) findViewById(R.id.rl_hot_comment_head);
		rl_hot_comment_head.setVisibility(View.GONE);
		rl_new_comment_head = (RelativeLayout) findViewById(R.id.rl_new_comment_head);
		rl_new_comment_head.setVisibility(View.GONE);
		
		changeMoreComment(0);
	}
	
	// Sets up the WebView clients and settings, turns on cookies and loads mUrl. It is called from
	// refreshComment after the newest comments arrive, not from onCreate.
	public void load() {
		ChromeClient chromeClient = new ChromeClient();
		item_detail_ww.setWebChromeClient(chromeClient);
		WebClient webClient = new WebClient();
		item_detail_ww.setWebViewClient(webClient);
		WebSettings webSettings = item_detail_ww.getSettings();
		webSettings.setSavePassword(false);				//不要保存密码 
		webSettings.setDomStorageEnabled(true);			
		webSettings.setSaveFormData(false);				//排除安全隐患 
		webSettings.setJavaScriptEnabled(true);			//可用JS 
		webSettings.setSupportZoom(false);				//设置出现缩放工具是否可以缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);		//设置js可以直接打开窗口，如window.open()，默认为false
		// Every load fetches the page fresh, never from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);	//不使用缓存
		webSettings.setLoadWithOverviewMode(true);				//按概览模式加载页面
		webSettings.setUseWideViewPort(true);					//设置webview推荐使用的窗口，使html界面自适应屏幕
		webSettings.setBuiltInZoomControls(true);				//是否可以缩放
		// createInstance must run before cookie syncing is used on older platform levels.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);					// 开启
		if (mUrl != null) {
			item_detail_ww.loadUrl(mUrl);
			item_detail_ww.invalidate();
		}
	}
	
	// Only LOADING is built here; other ids go to the default implementation.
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
	
	// Cancelable, so the back key can close the loading dialog before the page finishes.
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.webview_loading_dialog);
	    loadingDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.webview_loading_dialog_content, null));
	    loadingDialog.setCancelable(true);
	    return loadingDialog;
	}
	
	// Steps back through WebView history first; only when none is left is the WebView destroyed,
	// the post's counts requested, and the activity closed.
	@Override
	public void onBackPressed() {
		if (item_detail_ww.canGoBack()) {
			item_detail_ww.goBack();
		} else {
			super.onBackPressed();
			item_detail_ww.removeAllViews();
			item_detail_ww.destroy();
			getItemInfoCounts();
			this.finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// Image caches are cleared on each resume. The favourite icon follows the local collection
	// table, but only if the service has created it; otherwise the icon is left as it was.
	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		TabCollectionUtil.startService(mContext);
		/* 判断是否收藏 */
		if (MobiService.mTabCollection != null) {
			boolean isFavored = MobiService.mTabCollection.getCircleFavorItem(mUrl);
			if (isFavored) {
				iv_favor.setSelected(true);
			} else {
				iv_favor.setSelected(false);
			}
		}
		
		/* 打开过关联文章后返回时重新获取评论 */
		if (isRefreshComment) {
			// Restarts the comment chain at hot comments; isRefreshComment keeps refreshComment
			// from reloading the page.
			mCommentType = 2;
			getComment(mCommentType);
		}
	}
	
	// Destroys the WebView, clears image caches and unregisters the receiver.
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
	
	// Unlike the other requests, sends the whole URL rather than the parsed post id.
	public void getItemInfoCounts() {
		/* 发送一个广播给后台service处理 */
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_CIRCLE_ITEM_INFO_COUNTS);
		it.putExtra("post_url", mUrl);
		sendBroadcast(it);
	}
	
	
	// The "more" link shows only above ten hot comments: 11 shows it, 10 hides it. Its listener is
	// removed while hidden.
	private void changeMoreComment(int hot_comment_num){
		if(hot_comment_num > 10){
			tv_more_hot_comment.setVisibility(View.VISIBLE);
			tv_more_hot_comment.setOnClickListener(this);
		}else{
			tv_more_hot_comment.setVisibility(View.GONE);
			tv_more_hot_comment.setOnClickListener(null);
		}
	}

	// Both the icon and its surrounding layout of each action map to the same case.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_like:
		case R.id.iv_like:
			// setArticleZanStatus removes only iv_like's listener once liked, so this selected
			// check is what stops rl_like from sending a second like.
			if (!iv_like.isSelected()) {
				// A user who is not logged in gets a toast and the login screen with page_type 3
				// instead of a like request.
				if (mUtils.getUserLoginStatus()) {
					/* 发送一个广播给后台service处理 */
					Intent like = new Intent("mobicustomUIAction");
					like.putExtra("ActionType", UIActionReceiver.TYPE_POST_CIRCLE_ITEM_ZAN);
					like.putExtra("postid", mUrl.substring(mUrl.lastIndexOf("postid=") + 7, mUrl.length()));
					like.putExtra("commenttype", 1);
					sendBroadcast(like);	
				} else {
					BitmapUtil.showToast(mContext, R.string.login_first);
					Intent myIntent = new Intent(mContext, RunLoginView.class);
					myIntent.putExtra("page_type", 3);
					startActivity(myIntent);
				}

			}
			break;
		case R.id.rl_share:
		case R.id.iv_share:
			// The description comes from preferences, and the thumbnail falls back to the stored
			// share thumbnail when the extra was blank.
			if (isGetShare) {
				mDescription = mPrefs.getString("circle_item_share_body", "");
				if (StringUtil.isBlank(mThumbUrl)) {
					mThumbUrl = mPrefs.getString("circle_item_share_thumb", "");
				}
				Intent shareIntent = new Intent(mContext, ShareCircleItemView.class);
				shareIntent.putExtra("video_share_url", mUrl);
				shareIntent.putExtra("video_title", mTitle);
				shareIntent.putExtra("thumb_data", mShareThumbUrl);
				shareIntent.putExtra("description", mDescription);
				shareIntent.putExtra("thumb", mThumbUrl);
				startActivity(shareIntent);
			} else {
				BitmapUtil.showToast(mContext, R.string.no_share);
			}
			break;
		case R.id.rl_favor:
		case R.id.iv_favor:
			// A selected icon means the post is favoured, so this tap deletes the row by URL; the
			// icon is cleared only if a row was really deleted.
			if (iv_favor.isSelected()) {
				// startService returns before the service runs, so the null check is repeated and
				// nothing is deleted on this tap if the collection is still null.
				if (MobiService.mTabCollection == null) {
					startService(new Intent(mContext, MobiService.class));
				}
				if (MobiService.mTabCollection != null) {
					int deleteResult = MobiService.mTabCollection.mCircleFavorTable.delete("url=?", new String[]{ mUrl });
					if (deleteResult > 0) {
						iv_favor.setSelected(false);
						BitmapUtil.showToast(mContext, R.string.unfavored);
					}
				}
			} else {
				// The icon is selected before the insert; the toast shows only when the insert
				// returns a positive row id.
				iv_favor.setSelected(true);
				// Milliseconds since the epoch, stored as the row's unixtime.
				long ct = System.currentTimeMillis();
				ContentValues cvs = new ContentValues();
				cvs.put("thumb", mThumbUrl);
				cvs.put("share_thumb", mShareThumbUrl);
				cvs.put("title", mTitle);
				cvs.put("url", mUrl);
				cvs.put("unixtime", ct);
				// As with deletion, the insert is skipped if the service has not yet created its
				// collection.
				if (MobiService.mTabCollection == null) {
					startService(new Intent(mContext, MobiService.class));
				}
				/* add favor item into local data base */
				if ((MobiService.mTabCollection != null)
						&& (MobiService.mTabCollection.mCircleFavorTable.insert(cvs) > 0)) {
					BitmapUtil.showToast(mContext, R.string.favored);
				}
			}
			break;
		case R.id.detail_comment:
			// A logged-in user with the traveler id gets only a tip dialog; others open the
			// comment editor with empty reply content.
			if (mUtils.getUserLoginStatus()) {
				if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID) {
	        		/* 该用户id只弹出提示框 */
	        		new TravelTipDialog(mContext, R.style.mobi_dialog).show();
	        	} else {
	        		Intent it = new Intent(mContext, CircleDetailCommentView.class);
					it.putExtra("url", mUrl);
					it.putExtra("reply_content", "");
					startActivity(it);
	        	}
			} else {
				BitmapUtil.showToast(mContext, R.string.login_first);
				Intent myIntent = new Intent(mContext, RunLoginView.class);
				myIntent.putExtra("page_type", 3);
				startActivity(myIntent);
			}
			break;
		// Opens a new instance of this screen for the first related article, using the same extra
		// keys onCreate reads; level is parsed to an int.
		case R.id.tv_ralate_01:
			if (ralatedArticle != null && ralatedArticle.size() != 0) {
				// Marks that a related article was opened so onResume fetches this post's comments
				// again.
				isRefreshComment = true;
				Map<String, String> m = ralatedArticle.get(0);
				Intent ralateIntent01 = new Intent(mContext, CircleItemDetailView.class);
				ralateIntent01.putExtra("circle_item_url", m.get("post_url").toString());
				ralateIntent01.putExtra("circle_item_title", m.get("post_title").toString());
				ralateIntent01.putExtra("circle_item_thumb_url", m.get("post_thumb").toString());
				ralateIntent01.putExtra("circle_item_share_thumb_url", m.get("post_forwad_url").toString());
				ralateIntent01.putExtra("level", Integer.parseInt(m.get("level")));
				startActivity(ralateIntent01);
			}
			break;
		case R.id.tv_ralate_02:
			// Needs at least two entries, because the second title opens index 1.
			if (ralatedArticle != null && ralatedArticle.size() > 1) {
				isRefreshComment = true;
				Map<String, String> map02 = ralatedArticle.get(1);
				Intent ralateIntent02 = new Intent(mContext, CircleItemDetailView.class);
				ralateIntent02.putExtra("circle_item_url", map02.get("post_url").toString());
				ralateIntent02.putExtra("circle_item_title", map02.get("post_title").toString());
				ralateIntent02.putExtra("circle_item_thumb_url", map02.get("post_thumb").toString());
				ralateIntent02.putExtra("circle_item_share_thumb_url", map02.get("post_forwad_url").toString());
				ralateIntent02.putExtra("level", Integer.parseInt(map02.get("level")));
				startActivity(ralateIntent02);
			}
			break;
		}
	}
	
	// Turns a JSON array of objects into string maps with "zan" set to "0". A blank string returns
	// null rather than an empty list, and refreshComment treats null as no reply. A parse error
	// returns the maps read so far.
	private List<Map<String, String>> jsonToList(String jsonString) {
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		if (StringUtil.isNotBlank(jsonString)) {
			try {
				JSONArray mJsonArray = new JSONArray(jsonString);
				for (int i = 0; i < mJsonArray.length(); i++) {
					JSONObject json = StringUtil.getJsonObject(mJsonArray, i);
					Map<String, String> m = new HashMap<String, String>();
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = StringUtil.getJsonString(json, key);
						m.put(key, value);
					}
					/* 加一个赞属性 */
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

	// Handles a comment reply for the list named by mCommentType. A hot reply, empty or not,
	// switches to type 1 and requests the newest comments. A newest reply then loads the page
	// unless isRefreshComment is set, and asks for the user's like status.
	public void refreshComment(String jsonString) {
		if (mCommentType == 1) {
			mNewList = jsonToList(jsonString);
			// No newest comments: the header hides, but the page load and like-status steps still
			// run before returning.
			if (mNewList == null) {
				rl_new_comment_head.setVisibility(View.GONE);
				if (!isRefreshComment) {
					load();
				}
				getUserZanStatus();
				return;
			} else if (mNewList.size() > 0) {
				rl_new_comment_head.setVisibility(View.VISIBLE);
				mNewAdapter = new CommentListAdapter(mContext, mNewList);
				list_new_comment.setAdapter(mNewAdapter);
				list_new_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mUtils.getUserLoginStatus()) {
							if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID) {
				        		/* 该用户id只弹出提示框 */
				        		new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				        	} else {
				        		Map<String, String> m = mNewList.get(position);
								Intent myIntent = new Intent(mContext, CircleDetailCommentView.class);
								myIntent.putExtra("reply_content", m.get("comment_body").toString());
								myIntent.putExtra("nickname", m.get("nickname").toString());
								myIntent.putExtra("url", mUrl);
								startActivity(myIntent);
				        	}
						} else {
							BitmapUtil.showToast(mContext, R.string.login_first);
							Intent myIntent = new Intent(mContext, RunLoginView.class);
							myIntent.putExtra("page_type", 3);
							startActivity(myIntent);
						}
					}
				});
				// A ListView inside a ScrollView shows only part of its rows, so each row is
				// measured and the sum plus dividers becomes the list height; e.g. 3 rows of 100px
				// with a 2px divider give 300 + 2*2 = 304.
				int totalHeight1 = 0;
				for (int j = 0; j< mNewAdapter.getCount(); j++) {
					View listItem = mNewAdapter.getView(j, null, list_new_comment);
					listItem.measure(0, 0);
					totalHeight1 += listItem.getMeasuredHeight();
				}
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) list_new_comment.getLayoutParams();
				params1.height = totalHeight1 + (list_new_comment.getDividerHeight() * (mNewAdapter.getCount() - 1));
				list_new_comment.setLayoutParams(params1);
				// Puts the view back at the top after the list grows.
				content_scroll.scrollTo(0, 0);
			} else {
				rl_new_comment_head.setVisibility(View.GONE);
			}
			// On a refresh after a related article the page is already loaded, so only comments
			// are updated.
			if (!isRefreshComment) {
				load();
			}
			getUserZanStatus();
		} else {
			mHotList = jsonToList(jsonString);
			// No hot comments: the chain moves straight to the newest comments and returns early.
			if (mHotList == null) {
				rl_hot_comment_head.setVisibility(View.GONE);
				mCommentType = 1;
				getComment(mCommentType);
				return;
			} else if (mHotList.size() > 0) {
				// The click listener reads mHotList at click time, so it follows whatever list the
				// latest reply stored.
				rl_hot_comment_head.setVisibility(View.VISIBLE);
				mHotAdapter = new CommentListAdapter(mContext, mHotList);
				list_hot_comment.setAdapter(mHotAdapter);
				list_hot_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mUtils.getUserLoginStatus()) {
							if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID) {
				        		/* 该用户id只弹出提示框 */
				        		new TravelTipDialog(mContext, R.style.mobi_dialog).show();
				        	} else {
				        		Map<String, String> m = mHotList.get(position);
								Intent myIntent = new Intent(mContext, CircleDetailCommentView.class);
								myIntent.putExtra("reply_content", m.get("comment_body").toString());
								myIntent.putExtra("nickname", m.get("nickname").toString());
								myIntent.putExtra("url", mUrl);
								startActivity(myIntent);
				        	}
						} else {
							BitmapUtil.showToast(mContext, R.string.login_first);
							Intent myIntent = new Intent(mContext, RunLoginView.class);
							myIntent.putExtra("page_type", 3);
							startActivity(myIntent);
						}
					}
				});
				int totalHeight = 0;
				for (int j = 0; j < mHotAdapter.getCount(); j++) {
					View listItem = mHotAdapter.getView(j, null, list_hot_comment);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list_hot_comment.getLayoutParams();
				// Same full-height sizing as the newest list, using the hot list's own divider
				// height.
				params.height = totalHeight + (list_hot_comment.getDividerHeight() * (mHotAdapter.getCount() - 1));
				list_hot_comment.setLayoutParams(params);
				// Passes the row count so the "more" link appears only above ten hot comments.
				changeMoreComment(mHotAdapter.getCount());
			} else {
				rl_hot_comment_head.setVisibility(View.GONE);
			}
		}
		// Reached after a non-null hot reply; switching to type 1 first means the next reply fills
		// the newest list.
		if (mCommentType == 2) {
			mCommentType = 1;
			getComment(mCommentType);
		}
	}
	
	// Marks the comment with this id as liked and adds one to its like count, e.g. "4" becomes
	// "5". Both lists are scanned, so a comment in both is updated in each, and each adapter then
	// redraws.
	public void refreshZanStatus(String commentid) {
		if (mNewList != null && mNewList.size() > 0) {
			for (int i = 0; i < mNewList.size(); i++) {
				if (mNewList.get(i).get("commentid").equals(commentid)) {
					mNewList.get(i).put("zan", "1");
					int comment_like = Integer.parseInt(mNewList.get(i).get("comment_like"));
					mNewList.get(i).put("comment_like", String.valueOf(comment_like + 1));
				}
			}
			mNewAdapter.refreshData(mNewList);
			mNewAdapter.notifyDataSetChanged();
		}
		// Each list is checked for null separately, since jsonToList may have returned null for
		// either.
		if (mHotList != null && mHotList.size() > 0) {
			for (int j = 0; j < mHotList.size(); j++) {
				if (mHotList.get(j).get("commentid").equals(commentid)) {
					mHotList.get(j).put("zan", "1");
					int comment_like = Integer.parseInt(mHotList.get(j).get("comment_like"));
					mHotList.get(j).put("comment_like", String.valueOf(comment_like + 1));
				}
			}
			mHotAdapter.refreshData(mHotList);
			mHotAdapter.notifyDataSetChanged();
		}
	}
	
	// Liked: the icon is selected and its own listener removed; not liked: the listener is
	// restored.
	public void setArticleZanStatus(boolean status) {
		if (status) {
			iv_like.setSelected(true);
			iv_like.setOnClickListener(null);
		} else {
			iv_like.setSelected(false);
			iv_like.setOnClickListener(this);
		}
	}
	
	// Closes this screen when the page asks the WebView to close its window.
	final class ChromeClient extends WebChromeClient {
		//网页管理生命周期																				
		@Override
		public void onCloseWindow(WebView window) {		//关闭
			// The default handling runs before the activity finishes.
			super.onCloseWindow(window);
			CircleItemDetailView.this.finish();
		}
	}
	
	// Keeps navigation inside this WebView and refuses HTTP auth and TLS-error pages.
	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading here stops any other app from taking the link.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// HTTP authentication requests are cancelled, never answered.
			handler.cancel();
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any TLS error cancels the load, so such a page never shows.
			handler.cancel();
		}
		/**
		 * Runs on every finished load, including links followed inside the WebView, so related
		 * articles can be requested more than once.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Removing rather than dismissing means showDialog(LOADING) would build a new dialog.
			CircleItemDetailView.this.removeDialog(LOADING);

			CircleItemDetailView.this.content_scroll.scrollTo(0, 0);
			CircleItemDetailView.this.item_detail_ww.scrollTo(0, 0);
			getRalatedArticle();
			// Turns image loading back on where onPageStarted deferred it on older platform
			// levels.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			MyLog.e("circle item", "load finished");
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Platform level 19 and above load images with the page; older levels load text first
			// and images after onPageFinished.
			if (Build.VERSION.SDK_INT >= 19) {
				view.getSettings().setLoadsImagesAutomatically(true);
			} else {
				view.getSettings().setLoadsImagesAutomatically(false);
			}
			MyLog.e("circle item", "load started");
		}
	}

}
