/*
 * Shows one circle post in a WebView when the app is opened from a push notification, with buttons
 * for sharing, favouring and commenting. onCreate registers a broadcast receiver and picks the
 * page title from the stored circle_level. onStart reads the notification's JSON payload into mUrl
 * and the title and thumbnail fields, binds the views and broadcasts a request for share content.
 * onResume then loads mUrl and sets the favour icon from the collection table, so the views bound
 * in onStart must already exist. Sharing depends on the static isGetShare flag and on share text
 * kept in the "PrefName" preferences.
 */
package com.fentalix.muscle.push;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.CircleDetailCommentView;
import com.fentalix.muscle.view.ShareCircleItemView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class NotificationItemView extends AbstractView implements View.OnClickListener {
	/**
	 * Static and shared by every instance. The share button works only while it is true, and
	 * nothing in this class sets it.
	 */
	public static Boolean isGetShare = false; 
	private static final String 	TAG 					= "NotificationItemView";
	private static final int LOADING = 1000;
	/**
	 * Holds this screen itself, set in onCreate, and serves as the Context for intents, toasts and
	 * unregistering.
	 */
	private NotificationItemView mContext;
	private WebView item_detail_ww;
	private ImageView iv_back;
	private RelativeLayout page_head;
	private RelativeLayout page_bottom;
	private TextView tv_page_title;
	private ImageView iv_share;
	private ImageView iv_favor;
	private TextView detail_comment;
	private String mPageTitle = "";
	private ActionReceiver                          	mReceiver 				= null;
	public static CookieManager cookieManager;
	private SharedPreferences mPrefs;
	private int mLevel;
	private String mUrl = HttpUrls.CIRCLE_ITEM_PAGE + "1";
	private String mTitle = "";
	private String mDescription = "";
	private String mThumbUrl = "";
	private String mShareThumbUrl = "";

	/**
	 * Creates the receiver only once and reuses it on later calls. It listens for the
	 * network-failure and refresh-detail actions.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_NOTIFACATION_ITEM_DETAIL);
		}

		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshcircleitemdetail");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Clearing mReceiver makes a second call a no-op. Any exception from unregistering, such as
	 * for a receiver that was not registered, is printed instead of thrown.
	 */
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		registerReceiver();
		mPrefs = this.getSharedPreferences("PrefName", 0);
		// Defaults to 1, so with nothing stored the title is level_2. 0 maps to level_1, 2 to
		// level_3, and any other value falls back to level_1.
		mLevel = mPrefs.getInt("circle_level", 1);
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
		default:
			mPageTitle = getString(R.string.level_1);
			break;
		}
		setContentView(R.layout.push_item_detail);
	}

	public void getShareContent() {
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_NOTIFACATION_ITEM_SHARE);
		// the post id is the value after '=' in the item url
		String[] parts = mUrl == null ? new String[0] : mUrl.split("=");
		// With mUrl ending in post_two?postid=42, the id sent is "42"; a null url or one with no
		// '=' sends nothing.
		if (parts.length < 2) {
			return;
		}
		it.putExtra("postid", parts[1]);
		sendBroadcast(it);
	}

	public void getItemInfoCounts() {
		Intent it = new Intent("mobicustomUIAction");
		it.putExtra("ActionType", UIActionReceiver.TYPE_CIRCLE_ITEM_INFO_COUNTS);
		it.putExtra("post_url", mUrl);
		sendBroadcast(it);
	}

	/**
	 * Looks up the views and sets this screen as their click listener. It runs in onStart, so
	 * item_detail_ww and iv_favor are set before onResume uses them.
	 */
	public void autoLoad_circle_item_detail() {
		page_head = (RelativeLayout) findViewById(R.id.page_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(mPageTitle);
		page_bottom = (RelativeLayout) findViewById(R.id.page_bottom);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		iv_favor.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		item_detail_ww = (WebView) findViewById(R.id.item_detail_ww);
		detail_comment = (TextView) findViewById(R.id.detail_comment);
		detail_comment.setOnClickListener(this);
	}

	public void load() {
		ChromeClient chromeClient = new ChromeClient();
		item_detail_ww.setWebChromeClient(chromeClient);
		WebClient webClient = new WebClient();
		item_detail_ww.setWebViewClient(webClient);
		// 1 is View.LAYER_TYPE_SOFTWARE, so the WebView draws without hardware acceleration.
		item_detail_ww.setLayerType(1, null);
		WebSettings webSettings = item_detail_ww.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With no cache, every load fetches the post from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// load() runs on every onResume, so the page is fetched again each time the screen returns
		// to the foreground.
		if (mUrl != null) {
			item_detail_ww.loadUrl(mUrl);
			item_detail_ww.invalidate();
		}
	}

	/**
	 * showDialog keeps the created dialog until removeDialog is called. Since onPageFinished
	 * removes it, the next page start builds a fresh one through createLoadingDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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
	
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.webview_loading_dialog);
		loadingDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.webview_loading_dialog_content, null));
		loadingDialog.setCancelable(true);
		return loadingDialog;
	}
	
	/**
	 * A window.close() from the page finishes this screen.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			NotificationItemView.this.finish();
		}
	}

	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this WebView; returning true tells the WebView the url has
			// been handled here.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Cancels HTTP auth requests, so pages that need credentials do not load.
			handler.cancel();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancels the load on any certificate error instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			removeDialog(LOADING);
			MyLog.e("circle item", "load finished");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showDialog(LOADING);
			MyLog.e("circle item", "load started");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first. Only on the first page does it broadcast
		// the request for the post's counts and close the screen.
		if (item_detail_ww.canGoBack()) {
			item_detail_ww.goBack();
		} else {
			getItemInfoCounts();
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When a click result with custom content is returned, its JSON replaces mUrl, the title
		// and both thumbnails. A payload that is not valid JSON is printed and leaves those fields
		// unchanged.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject json = new JSONObject(customContent);
					mUrl = StringUtil.getJsonString(json, "circle_item_url");
					mTitle = StringUtil.getJsonString(json, "circle_item_title");
					mThumbUrl = StringUtil.getJsonString(json, "circle_item_thumb_url");
					mShareThumbUrl = StringUtil.getJsonString(json, "circle_item_share_thumb_url");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Runs after the payload is read, so the share request carries the notification's post id.
		autoLoad_circle_item_detail();
		getShareContent();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
		// Starts the collection service so that MobiService.mTabCollection can be used. While it
		// is still null, the favour icon keeps its current state; otherwise the state is looked up
		// by page url.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {			
			boolean isFavored = MobiService.mTabCollection.getCircleFavorItem(mUrl);
			if (isFavored) {				    					
					iv_favor.setSelected(true);
			} else {					
					iv_favor.setSelected(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_share:
			// The share description always comes from preferences, while the thumbnail falls back
			// to the stored one only when mThumbUrl is blank.
			if (isGetShare) {
				mDescription = mPrefs.getString("circle_item_share_body", "");
				if (StringUtil.isBlank(mThumbUrl)) {
					mThumbUrl = mPrefs.getString("circle_item_share_thumb", "");
				}
				// The post url and title travel under the video_share_url and video_title keys,
				// and the share thumbnail under thumb_data.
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
		case R.id.iv_favor:
			// The icon's selected state stands for whether the post is favoured.
			if (iv_favor.isSelected()) {
				// unfavor it
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {			
					// Deletes every favour row with this url. The icon is cleared only when at
					// least one row was removed.
					int deleteResult = MobiService.mTabCollection.mCircleFavorTable.delete("url=?", new String[]{mUrl});
					if (deleteResult > 0) {				    					
							iv_favor.setSelected(false);
							BitmapUtil.showToast(mContext, R.string.unfavored);
					}
				}
			} else {
				// favor it
			long ct = System.currentTimeMillis();
			ContentValues cvs = new ContentValues();
			cvs.put("thumb", mThumbUrl);
			cvs.put("share_thumb", mShareThumbUrl);
			cvs.put("title", mTitle);
			cvs.put("url", mUrl);
			cvs.put("unixtime", ct);
			
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				long retVal = MobiService.mTabCollection.mCircleFavorTable.insert(cvs);
				// The icon turns selected only when insert returns a positive value; otherwise
				// nothing visible changes.
				if (retVal > 0) {
					BitmapUtil.showToast(mContext, R.string.favored);
					iv_favor.setSelected(true);
				}
			}
			}
			break;
		case R.id.detail_comment:
			Intent it = new Intent(mContext, CircleDetailCommentView.class);
			it.putExtra("url", mUrl);
			startActivity(it);
			break;
		}
	}
}
