/*
 * Shows the page named by the "page_url" extra, under the "page_title" extra, in a WebView. The
 * view sends a fixed user agent, runs JavaScript, skips the cache and accepts cookies. WebClient
 * keeps every link inside the same view, cancels HTTP auth and SSL errors, and shows the LOADING
 * dialog from page start to page finish through showDialog, onCreateDialog and
 * createLoadingDialog. Downloads go out as ACTION_VIEW intents, and back closes the screen rather
 * than going back through the page history.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;

/**
 * 
 * @Description Web View 实现类
 */
public class WebsiteView extends AbstractView {
	/**
	 * Shows the page passed as the "page_url" extra in a WebView, with a loading dialog while
	 * each page loads.
	 */
	private static final String TAG = "WebsiteView";
	public static CookieManager cookieManager;
	private String catid;
	private String targetPage;
	/*
	 * Http头部UA +App
	 */
	private static final String ua = "MoFangAPP_RADISH";

	/**
	 * removeDialog drops the dialog instance, so each page start builds a fresh one through
	 * onCreateDialog.
	 */
	public final static int LOADING = 1001;
	private WebView mWebView;
	/**
	 * Static, and createLoadingDialog reads it, so a loading dialog built before any WebsiteView's
	 * onCreate has no message.
	 */
	public static String tip;
	private Activity activity;
	private String targetUrl;	
	private Toast mToast;	
	private WebsiteView mContext;
	private int mFlag;

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		mContext = this;
			
		setContentView(R.layout.web_page);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("page_title"));
		tip = getString(R.string.load);
		// One Toast is reused by showToast, so new text replaces what is shown instead of queuing
		// another toast.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		activity = this;
		mContext = this;
		mWebView = (WebView) findViewById(R.id.webview_page);

		ChromeClient chromeClient = new ChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		WebClient webClient = new WebClient();
		mWebView.setWebViewClient(webClient);

		WebSettings webSettings = mWebView.getSettings();
		// Replaces the whole user agent, so the WebView's default string is not sent.
		webSettings.setUserAgentString(ua);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Every load goes to the network instead of using cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		targetUrl = getIntent().getStringExtra("page_url");
		// Without a page_url nothing is loaded and no download listener is set.
		if(null!=targetUrl){
				mWebView.loadUrl(targetUrl);
				mWebView.invalidate();
	            // Any download the page starts is handed to whatever app views the URL;
	            // startActivity throws ActivityNotFoundException if no app takes it.
	            mWebView.setDownloadListener(new DownloadListener() {
	                 public void onDownloadStart(String url, String userAgent,
	                    String contentDisposition, String mimetype,
	                    long contentLength) {

	                    Uri uri = Uri.parse(url);
	                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                    startActivity(intent);
	                   }
	            });	
			
		} 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLog.d(TAG, "onConfigrationChanged");
		super.onConfigurationChanged(newConfig);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics(); 
		mDisplay.getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels / mDisplayMetrics.densityDpi;
		int height = mDisplayMetrics.heightPixels / mDisplayMetrics.densityDpi;
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without stepping back through the WebView's history.
		mWebView.removeAllViews();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is consumed; other keys report unhandled without reaching super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
			handled = true;
		}
		return handled;
	}

	final class ChromeClient extends WebChromeClient {
		// 关闭Activity
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// A page script that closes its window, which the JavaScript settings allow, finishes
			// the whole activity.
			activity.finish();
		}
	}

	final class WebClient extends WebViewClient {
		long endTime = 0, startTime;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Every credential request is declined, so pages behind HTTP authentication do not
			// load.
			handler.cancel();
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// A page with a certificate error stops loading instead of going on.
			handler.cancel();
			return;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Page callbacks can come after finish(), so dialogs are neither shown nor removed on
			// a finishing activity.
			if (activity != null && !activity.isFinishing()) {
	     		removeDialog(LOADING);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (activity != null && !activity.isFinishing()) {
				showDialog(LOADING);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING:
			dialog = createLoadingDialog(this);
			// The user can dismiss the dialog with back while the page keeps loading.
			dialog.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public static Dialog createLoadingDialog(Context context) {
		// Returning false keeps the search key from opening search while the dialog shows.
		ProgressDialog dialog = new ProgressDialog(context) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};
		dialog.setMessage(tip);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}
	
	private boolean isTablet(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		// Integer division truncates to whole inches: 1080x1920 px at 480 dpi gives 2 and 4, a
		// diagonal of about 4.47, so phone; 1600x2560 at 320 gives 5 and 8, about 9.43, so tablet.
		int width = mDisplayMetrics.widthPixels / mDisplayMetrics.densityDpi;
		int height = mDisplayMetrics.heightPixels / mDisplayMetrics.densityDpi;
		//对角线的长
		double diagonal=Math.sqrt(width*width+height*height);
		if(diagonal>=9.0){
			//Tablet
			return true;
		}else{
			//Phone
			return false;
		}
	}	
	
	public boolean isTablet(Context context){
		// 4 is the value of SCREENLAYOUT_SIZE_XLARGE, so large and xlarge screens both count as
		// tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_LARGE);
		return xlarge || large;
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	/**
	 * Takes a string resource id.
	 */
	public void showToast(int res){
		mToast.setText(res);
		mToast.show();
	}
}
