/*
 * Lets the user share the app's download page to WeChat chat or moments, QQ or Weibo. `onCreate`
 * fills fixed share fields: the URL, title and description strings, plus a 100x100 thumbnail
 * scaled from the launcher icon. Each share button builds the request for its SDK from those
 * fields and then finishes the activity. Weibo replies arrive through `onResponse`, via
 * `handleWeiboResponse` on recreation. QQ results come through `onActivityResult`, forwarded to
 * `Tencent`, which reports to `BaseUiListener`. `onStop` and `onDestroy` call delete on the
 * external-storage share directory that the QQ path writes into.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAppView extends AbstractView implements
		View.OnClickListener, IWeiboHandler.Response {

	private static final String TAG = "ShareAppView";

	/**
	 * The activity itself, used as the context for toasts, the QQ share call and the intents it
	 * builds.
	 */
	private ShareAppView mContext;

	private ImageView iv_content_bg;
	private ImageView iv_back;
	private Tencent mTencent;
	private ImageView iv_sina, iv_weixin, iv_circle, iv_qq;

	private String url = "";
	private String title = "";
	private String description = "";
	private String thumb = "";
	private String url_weibo = "";
	/**
	 * `thumbBmp` is the only bitmap kept. Each of the three share methods recycles it after
	 * building its request, and the click handler then finishes the activity.
	 */
	private Bitmap bmp, thumbBmp;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_share_app);
		// When no intent is present, the share fields keep their empty defaults and `thumbBmp`
		// stays null.
		if (getIntent() != null) {
			url = "http://www.app-share.example:9999/client/share_download";
			url_weibo = "http://www.app-share.example:9999/client/share_download";
			title = getString(R.string.default_shareapp_words);
			description = getString(R.string.share_app);
			thumb = "thumb";
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			// The full icon is recycled right after scaling because only the 100x100 copy is used.
			thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			bmp.recycle();
		}
		autoLoad_layout_share();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		// SDK内部，核心类是WeiboShareSDK,接口是IWeiboShareAPI
		if (savedInstanceState != null) {
			// On recreation the Weibo API is rebuilt if needed, so the reply carried by the intent
			// can be delivered to `onResponse`.
			if (mWeiboShareAPI == null) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			}
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	public void autoLoad_layout_share() {
		iv_content_bg = (ImageView) findViewById(R.id.iv_content_bg);
		iv_content_bg.setOnClickListener(this);

		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(this);

		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_circle.setOnClickListener(this);

		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);

		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	/**
	 * A down event beyond the window edge plus slop is consumed here, so it never reaches the
	 * default `Activity` handling that can close the window on outside touches.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * With a slop of 16 and a decor width of 720, x = 730 still counts as inside, while x = 737 is
	 * outside because it exceeds 736.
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
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_weixin:
			// Scene 0 sends to a WeChat chat and scene 1 to the moments timeline.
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
		}
	}

	private void registerToWx(int scene) {
		// The API is created and registered with the app id again before every send.
		api = WXAPIFactory.createWXAPI(ShareAppView.this,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = url;
		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = title;
		localWXMediaMessage.description = description;
		localWXMediaMessage.thumbData = BitmapUtil
				.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// "webpage" followed by the current milliseconds, so each request gets a distinct
		// transaction.
		localReq.transaction = buildTransaction("webpage");
		localReq.message = localWXMediaMessage;
		localReq.scene = scene;

		// Recycled only after its bytes have been put into `thumbData`.
		thumbBmp.recycle();
		api.sendReq(localReq);
	}

	private String buildTransaction(String type) {
		// With a null type the transaction is the bare timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder(String.valueOf(type)).append(
						System.currentTimeMillis()).toString();
	}

	private void onClickShare() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);

		// QQ takes the image as a local file path, so the thumbnail is first written as a PNG
		// under the external-storage share directory.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (!sddir.exists()) {
			sddir.mkdirs();
		}
		// Named from `thumb`, giving `thumb.png`.
		File file1 = new File(path, thumb + ".png");
		String path0 = "";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file1);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			if (thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
				path0 = file1.getAbsolutePath().toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is set only when the write above succeeded.
		params.putString("imageLocalUrl", path0);
		thumbBmp.recycle();
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName", getString(R.string.app_name));

		// The outcome reaches `BaseUiListener` once `onActivityResult` forwards the returned
		// result to `mTencent`.
		mTencent.shareToQQ(mContext, params, new BaseUiListener());
	}

	/**
	 * Logs completion and error results; a cancel does nothing.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object arg0) {
			MyLog.e(TAG, "onComplete:" + arg0.toString());
		}

		@Override
		public void onError(UiError arg0) {
			MyLog.e(TAG, "onError:" + arg0.toString());

		}

	}

	/**
	 * Created in `sharetoWeibo`, or in `onCreate` when the activity is recreated with saved state.
	 */
	private IWeiboShareAPI mWeiboShareAPI;

	private void sharetoWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// 检查微博客户端环境是否正常
		if (mWeiboShareAPI.checkEnvironment(true)) {
			// 判断微博客户端是否支持该 API
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				// 第三方应用发送请求消息到微博，唤起微博分享界面。
				WebpageObject mediaObject = new WebpageObject();
				// A fresh GUID per share gives each media object its own identifier.
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = title;
				mediaObject.description = description;
				mediaObject.setThumbImage(thumbBmp);
				mediaObject.actionUrl = url_weibo;
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = mediaObject;

				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current milliseconds serve as the transaction id.
				request.transaction = String.valueOf(System
						.currentTimeMillis());
				request.multiMessage = weiboMessage;
				thumbBmp.recycle();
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

	/**
	 * Deletes the share directory, then drops the image views' cached bitmaps and images.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (sddir.exists()) {
			sddir.delete();
		}
		recycle();
	}

	@Override
	public void onStop() {
		super.onStop();
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (sddir.exists()) {
			sddir.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Without this forwarding, the Tencent SDK would not report the QQ share result to its
			// listener.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {

		// Other codes show no toast, but `errMsg` is logged for every reply.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			BitmapUtil.showToast(mContext, R.string.errcode_success);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			BitmapUtil.showToast(mContext, R.string.errcode_cancel);
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			BitmapUtil.showToast(mContext, R.string.errcode_unknown);
			break;
		}
		MyLog.e(TAG, baseResp.errMsg);
	}

	/**
	 * For each of the five image views, it turns on the drawing cache, recycles the cached bitmap
	 * if one exists and clears the view's image with resource 0.
	 */
	public void recycle() {

		iv_content_bg.setDrawingCacheEnabled(true);
		Bitmap bp0 = iv_content_bg.getDrawingCache();
		if (bp0 != null) {
			bp0.recycle();
		}
		iv_content_bg.setImageResource(0);

		iv_sina.setDrawingCacheEnabled(true);
		Bitmap bp4 = iv_sina.getDrawingCache();
		if (bp4 != null) {
			bp4.recycle();
		}
		iv_sina.setImageResource(0);

		iv_weixin.setDrawingCacheEnabled(true);
		Bitmap bp = iv_weixin.getDrawingCache();
		if (bp != null) {
			bp.recycle();
		}
		iv_weixin.setImageResource(0);

		iv_circle.setDrawingCacheEnabled(true);
		Bitmap bp1 = iv_circle.getDrawingCache();
		if (bp1 != null) {
			bp1.recycle();
		}
		iv_circle.setImageResource(0);

		iv_qq.setDrawingCacheEnabled(true);
		Bitmap bp2 = iv_qq.getDrawingCache();
		if (bp2 != null) {
			bp2.recycle();
		}
		iv_qq.setImageResource(0);

		System.gc();
	}
}
