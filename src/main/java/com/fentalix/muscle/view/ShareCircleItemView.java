/*
 * Presents a bottom-anchored share panel that sends a web link with title, description and
 * optional thumbnail to WeChat chat, WeChat Moments, QQ or Weibo. onCreate reads the share data
 * from the launching intent and, when a thumbnail URL is present, downloads it on a background
 * thread into bmp. The share methods then scale bmp to 100x100 if it has arrived, and send without
 * a thumbnail otherwise. Every share button sends through the matching SDK and finishes the
 * activity at once. A share record is inserted into the circle share table right after sending for
 * WeChat, in the QQ listener's onComplete, and on response code 0 for Weibo.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareCircleItemView extends AbstractView implements
		View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Holds this same instance so the inner listener can use it as the context for toasts, the QQ
	 * share call and the service start.
	 */
	private ShareCircleItemView mContext;
	private Tencent mTencent;
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Volatile because the download thread writes it while the UI thread reads it in the share
	 * methods; it stays null until the download finishes, and also when the download or decode
	 * fails.
	 */
	private volatile Bitmap bmp;
	private Bitmap thumbBmp;

	private ImageView iv_circle, iv_qq, iv_weixin, iv_sina;
	private RelativeLayout rl_cancel;
	private TextView tv_cancel;
	private String url = "";
	private String title = "";
	private String description = "";
	/**
	 * Remote thumbnail URL: it is downloaded, passed to QQ as imageUrl and stored as share_thumb,
	 * whereas mThumb is only stored in the thumb column.
	 */
	private String thumb = "";
	private String mThumb = "";

	private static final String TAG = "ShareCircleItemView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_share);

		getWindow().setGravity(Gravity.BOTTOM);
		if (getIntent() != null) {
			// These fields are replaced by whatever the extras hold, so any of them can become
			// null when an extra is missing.
			url = getIntent().getStringExtra("video_share_url");
			title = getIntent().getStringExtra("video_title");
			thumb = getIntent().getStringExtra("thumb_data");
			mThumb = getIntent().getStringExtra("thumb");
			MyLog.e(TAG, "thumb_data=" + thumb);
			description = getIntent().getStringExtra("description");

			if (StringUtil.isNotBlank(thumb)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						InputStream is = null;
						try {
							// The URL is built from StringUtil.encode(thumb) rather than the raw
							// string, so the encoding must produce a parseable URL.
							URL mImageUrl = new URL(StringUtil.encode(thumb));
							conn = (HttpURLConnection) mImageUrl
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							is = conn.getInputStream();
							// decodeStream returns null for undecodable data, leaving bmp null.
							bmp = BitmapFactory.decodeStream(is);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (conn != null) {
								conn.disconnect();
							}
						}
					}
				}).start();
			}
		}

		autoLoad_layout_share();
		// 微信
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", false);
		// qq
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		// When the activity is recreated from saved state, the Weibo API is rebuilt so the intent
		// carrying the Weibo result can be routed to onResponse.
		if (savedInstanceState != null) {
			if (mWeiboShareAPI == null) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			}
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);// 当前应用唤起微博分享后，返回当前应用

		}
	}

	public void autoLoad_layout_share() {
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(this);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_circle.setOnClickListener(this);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);
		rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(this);

		// ColorStateList takes the first matching state set, so pressed or selected text is gray,
		// and the empty set at the end matches everything else and gives white.
		int[][] states = new int[][] {// 色彩选择器
		new int[] { android.R.attr.state_pressed }, // 按下效果
				new int[] { android.R.attr.state_selected }, new int[] {} };
		int[] colors = new int[] {
				getResources().getColor(R.color.gray),
				getResources().getColor(R.color.gray),
				getResources().getColor(R.color.white) };
		ColorStateList colorStateList = new ColorStateList(states, colors);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setTextColor(colorStateList);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// A down press outside the window is consumed by returning true without reaching super;
		// all other events go to super.
		if (action == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Coordinates are relative to the window, and the touch slop adds tolerance, e.g. with slop 16
	 * and a 720-wide decor view, x = -10 counts as inside while x = -20 or x = 737 counts as
	 * outside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Each share button finishes right after sending, so results come back only through the
		// SDK callbacks and onActivityResult.
		switch (v.getId()) {
		case R.id.iv_weixin:
			// Scene 0 posts to a WeChat chat and scene 1 to Moments, the SDK's session and
			// timeline values.
			registerToWx(0);
			finish();
			break;
		case R.id.iv_circle:
			registerToWx(1);
			finish();
			break;
		case R.id.iv_qq:
			onClickShare();
			finish();
			break;
		case R.id.iv_sina:
			sharetoWeibo();
			finish();
			break;
		case R.id.rl_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Recreates and registers the WeChat API on each call, then records the share immediately
	 * after sendReq without waiting for any result.
	 */
	private void registerToWx(int scene) {
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", false);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bmp != null) {
			// The scaling ignores aspect ratio, so a non-square image is stretched to 100x100.
			thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces a transaction id of "webpage" followed by the current millisecond count.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);

		long ct = System.currentTimeMillis();
		ContentValues cvs = new ContentValues();
		cvs.put("thumb", mThumb);
		cvs.put("share_thumb", thumb);
		cvs.put("title", title);
		cvs.put("url", url);
		cvs.put("unixtime", ct);
		// The service is started before the static table holder is checked; if mTabCollection is
		// still null, the insert is skipped with nothing logged.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			long insertResult = MobiService.mTabCollection.mCircleShareTable
					.insert(cvs);
			MyLog.e(TAG, "weixin onComplete:insert share item" + insertResult);
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void onClickShare() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// imageUrl is added only for a non-blank thumbnail, while the other keys are always put,
		// even when their values are null.
		if (StringUtil.isNotBlank(thumb)) {
			params.putString("imageUrl", thumb);
		}
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName",
				getString(R.string.app_name));
		// The outcome reaches BaseUiListener once onActivityResult forwards the result to
		// mTencent.
		mTencent.shareToQQ(mContext, params, new BaseUiListener());
	}

	/**
	 * Rebuilds and registers the Weibo API, then sends only if the environment check and the
	 * API-support check both pass; otherwise it shows a toast and sends nothing.
	 */
	private void sharetoWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		if (mWeiboShareAPI.checkEnvironment(true)) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				WebpageObject mediaObject = new WebpageObject();
				// Each webpage object gets a fresh GUID as its identify value.
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = title;
				mediaObject.description = description;
				if (bmp != null) {
					thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					mediaObject.setThumbImage(thumbBmp);
				}
				mediaObject.actionUrl = url;
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = mediaObject;

				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				mWeiboShareAPI.sendRequest(request);
			} else {
				BitmapUtil.showToast(mContext, "版本不支持");
			}
		} else {
			BitmapUtil.showToast(mContext, "环境不支持");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The share image directory under external storage is removed if present.
		String imagePath = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(imagePath);
		if (sddir.exists()) {
			sddir.delete();
		}

		// Once recycled, bmp must not be scaled or shared again.
		if (bmp != null) {
			bmp.recycle();
		}
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unlike onDestroy, this keeps bmp, so it is still usable if the activity comes back.
		String imagePath = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(imagePath);
		if (sddir.exists()) {
			sddir.delete();
		}
		System.gc();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding is needed for the QQ SDK to deliver the share result to its listener.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only a completed QQ share is recorded; cancel and error are just logged.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			MyLog.e(TAG, "qq onCancel:");
		}

		@Override
		public void onComplete(Object arg0) {
			// arg0 is dereferenced with toString, so a null response would throw before anything
			// is recorded.
			MyLog.e(TAG, "onComplete:" + arg0.toString());

			long ct = System.currentTimeMillis();
			ContentValues cvs = new ContentValues();
			cvs.put("thumb", mThumb);
			cvs.put("share_thumb", thumb);
			cvs.put("title", title);
			cvs.put("url", url);
			cvs.put("unixtime", ct);
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				long insertResult = MobiService.mTabCollection.mCircleShareTable
						.insert(cvs);
				MyLog.e(TAG, "qq onComplete:insert share item" + insertResult);
			}
		}

		@Override
		public void onError(UiError arg0) {
			MyLog.e(TAG, "qq onError:" + arg0.toString());
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 shows the success toast and records the share, 1 shows the cancel toast, 2 shows
		// the unknown toast, and any other code shows no toast.
		switch (baseResp.errCode) {
		case 0:
			BitmapUtil.showToast(mContext, R.string.errcode_success);

			long ct = System.currentTimeMillis();
			ContentValues cvs = new ContentValues();
			cvs.put("thumb", mThumb);
			cvs.put("share_thumb", thumb);
			cvs.put("title", title);
			cvs.put("url", url);
			cvs.put("unixtime", ct);
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				long insertResult = MobiService.mTabCollection.mCircleShareTable
						.insert(cvs);
				MyLog.e(TAG, "weibo onComplete:insert share item" + insertResult);
			}
			break;
		case 1:
			BitmapUtil.showToast(mContext, R.string.errcode_cancel);
			break;
		case 2:
			BitmapUtil.showToast(mContext, R.string.errcode_unknown);
			break;
		}
		// The response message is logged for every code.
		MyLog.e(TAG, baseResp.errMsg);
	}
}
