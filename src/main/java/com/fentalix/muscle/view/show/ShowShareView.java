/*
 * Shows a share panel anchored to the bottom of the screen that sends a link with a title and an
 * optional thumbnail to WeChat friends, WeChat moments, QQ or Weibo. onCreate reads the link,
 * description and thumbnail URL from the launching intent. It also starts a background download of
 * the thumbnail into the shared bmp field, which the WeChat and Weibo paths later scale to
 * 100x100, while the QQ path passes the thumbnail URL instead. Each share button sends its request
 * and then finishes the activity. QQ results return through onActivityResult to BaseUiListener,
 * and Weibo results arrive through onResponse.
 */
package com.fentalix.muscle.view.show;

import android.app.Activity;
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
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;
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

/**
 * Serves as the click listener for every share button and as the Weibo response handler passed to
 * handleWeiboResponse.
 */
public class ShowShareView extends AbstractView implements View.OnClickListener,
		IWeiboHandler.Response {

	/**
	 * These id and key values are passed to the WeChat, QQ and Weibo SDK factories, and the WeChat
	 * id is also used for registerApp.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	/**
	 * 微信分享
	 */
	private IWXAPI api;
	/** 分享的链接 */
	private String url = "";
	/**
	 * If a share finds the title blank, it overwrites this field with a fixed default text.
	 */
	private String title = "";
	/**
	 * QQ receives this URL directly, while WeChat and Weibo use the downloaded bmp instead.
	 */
	private String thumb = "";
	private ShowShareView mContext;
	/**
	 * The download thread writes this field and the UI thread reads it at click time, and volatile
	 * makes the finished bitmap visible. It stays null if the download fails or the user taps
	 * before it completes, and the share then goes out without a thumbnail.
	 */
	private volatile Bitmap bmp;
	/**
	 * A scaled copy of bmp that is rebuilt for each share and recycled as soon as the request is
	 * built.
	 */
	private Bitmap thumbBmp;
	// 腾讯qq
	private Tencent mTencent;
	// 微博
	private IWeiboShareAPI mWeiboShareAPI;
	private ImageView iv_weixin;
	private ImageView iv_circle;
	private ImageView iv_qq;
	private ImageView iv_sina;
	private RelativeLayout rl_cancel;
	private TextView tv_cancel;

	private static final String TAG = "ShowShareView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_share);
		// 底部位置显示
		getWindow().setGravity(Gravity.BOTTOM);
		if (getIntent() != null) {
			// A missing extra leaves url, title or thumb null rather than empty.
			url = getIntent().getStringExtra("show_url");
			MyLog.e(TAG, "share_video_url=" + url);
			title = getIntent().getStringExtra("describe");
			thumb = getIntent().getStringExtra("thumb_url");
			// The download runs off the UI thread because network I/O is not allowed on the main
			// thread; failures are only printed and leave bmp null.
			if (StringUtil.isNotBlank(thumb)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpURLConnection conn = null;
						InputStream inputStream = null;
						try {
							// 从一个URL加载一个Bitmap图像
							URL url = new URL(StringUtil.encode(thumb));
							conn = (HttpURLConnection) url
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							inputStream = conn.getInputStream();
							bmp = BitmapFactory.decodeStream(inputStream);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The stream is closed and the connection dropped whether or not
							// decoding succeeded.
							if (inputStream != null) {
								try {
									inputStream.close();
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
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		// qq
		mTencent = Tencent.createInstance(QQ_APP_ID,
				getApplicationContext());
		// 微博
		if (savedInstanceState != null) {
			// The Weibo API is created here only when restoring from saved state, so that a
			// response carried in the intent reaches onResponse; otherwise sharetoWeibo creates it
			// on demand.
			if (mWeiboShareAPI == null) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
						WEIBO_APP_KEY);
			}
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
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

		// The cancel text is gray while pressed or selected and white otherwise; the empty state
		// set must come last because the first matching entry wins.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { getResources().getColor(R.color.gray),
						getResources().getColor(R.color.gray),
						getResources().getColor(R.color.white) });

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setTextColor(colors);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An ACTION_DOWN outside the window is consumed here before it reaches the default
		// handling, so a tap beside the panel is swallowed; all other events go to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event))
			return true;
		return super.onTouchEvent(event);
	}

	/**
	 * 是否超出边界了
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		// Coordinates are relative to the window, so outside points are negative or beyond the
		// decor size. With a slop of 8 and a width of 720, x = -9 or x = 729 counts as outside,
		// while x = -8 or x = 728 still counts as inside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// A share button sends first and finishes afterwards. Cancel finishes and recycles at
		// once, and onDestroy then calls recycle again.
		switch (v.getId()) {
		case R.id.iv_weixin:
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
			recycle();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享到微信
	 * 
	 * @param aScene
	 *            0 分享给朋友, 1 分享到朋友圈
	 */
	private void registerToWx(int aScene) {
		// 将应用的appId注册到微信
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		// The API is recreated just above on every share, replacing the instance built in
		// onCreate, and it is registered before sending.
		api.registerApp(WX_APP_ID);

		// 初始化一个WXWebpageObject对象
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		localWXWebpageObject.webpageUrl = url;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象

		WXMediaMessage msg = new WXMediaMessage(localWXWebpageObject);
		if (StringUtil.isBlank(title)) {
			title = "好看的要分享";
		}
		msg.title = title;// 显示的标题
		if (bmp != null) {
			// Scaling to a fixed 100x100 ignores the aspect ratio, so a 400x200 bitmap is
			// stretched into a square; the bytes are taken before the scaled copy is recycled
			// below.
			thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = aScene;
		// 调用api接口发送数据到微信
		if (thumbBmp != null) {
			// thumbData already holds the encoded byte array, so the scaled bitmap is released
			// before sendReq.
			thumbBmp.recycle();
		}
		api.sendReq(req);

	}

	private String buildTransaction(final String type) {

		// The tag is the type followed by the current millis, for example "webpage1234567"; a null
		// type yields only the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}

	/**
	 * QQ分享
	 */
	private void onClickShare() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// The image URL is set only when thumb is non-blank and is passed as is; this path does
		// not use the downloaded bmp.
		if (StringUtil.isNotBlank(thumb)) {
			params.putString("imageUrl", thumb);
		}
		if (StringUtil.isBlank(title)) {
			title = "好看的要分享";
		}
		params.putString("title", title);
		params.putString("targetUrl", url);
		params.putString("appName",
				getString(R.string.app_name));
		// BaseUiListener receives the outcome only after onActivityResult forwards it to mTencent.
		mTencent.shareToQQ(mContext, params, new BaseUiListener());
	}

	/** 微博 */
	private void sharetoWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();
		// checkEnvironment(true) gates on the Weibo client environment and isWeiboAppSupportAPI on
		// its API support. Each failure shows its own toast and sends nothing.
		if (mWeiboShareAPI.checkEnvironment(true)) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				WebpageObject mediaObject = new WebpageObject();
				// A fresh GUID for each share identifies the media object.
				mediaObject.identify = Utility.generateGUID();
				if (StringUtil.isBlank(title)) {
					title = "好看的要分享";
				}
				mediaObject.title = title;
				mediaObject.actionUrl = url;
				// Like the WeChat path, the thumbnail is forced to 100x100 and attached only if
				// the download has finished.
				if (bmp != null) {
					thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					mediaObject.setThumbImage(thumbBmp);
				}
				// 3. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = mediaObject;

				// 4. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 5. 发送请求消息到微博，唤起微博分享界面
				if (thumbBmp != null) {
					thumbBmp.recycle();
				}
				mWeiboShareAPI.sendRequest(request);
			} else {
				BitmapUtil.showToast(mContext, R.string.version_not_support);
			}
		} else {
			BitmapUtil.showToast(mContext, R.string.environment_not_support);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onStop deletes the same directory; File.delete removes a directory only when it is
		// empty.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (sddir.exists()) {
			sddir.delete();
		}
		recycle();
	}

	public void recycle() {
		// For each icon, enabling the drawing cache lets getDrawingCache return a bitmap to
		// recycle, and the image is then cleared with resource id 0. This depends on the views
		// already bound by autoLoad_layout_share.
		iv_sina.setDrawingCacheEnabled(true);
		Bitmap bp4 = iv_sina.getDrawingCache();
		if (bp4 != null) {
			bp4.recycle(); // 回收图片所占的内存
		}
		iv_sina.setImageResource(0);
		iv_weixin.setDrawingCacheEnabled(true);
		Bitmap bp = iv_weixin.getDrawingCache();
		if (bp != null) {
			bp.recycle(); // 回收图片所占的内存
		}
		iv_weixin.setImageResource(0);
		iv_circle.setDrawingCacheEnabled(true);
		Bitmap bp1 = iv_circle.getDrawingCache();
		if (bp1 != null) {
			bp1.recycle(); // 回收图片所占的内存
		}
		iv_circle.setImageResource(0);
		iv_qq.setDrawingCacheEnabled(true);
		Bitmap bp2 = iv_qq.getDrawingCache();
		if (bp2 != null) {
			bp2.recycle(); // 回收图片所占的内存
		}
		iv_qq.setImageResource(0);
		System.gc();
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

	/** 监听qq分享的回调 */
	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			MyLog.e(TAG, "onComplete:" + response.toString());
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
			// The error code, detail and message are logged as separate lines.
			MyLog.e(TAG, "onError:" + e.errorCode);
			MyLog.e(TAG, "onError:" + e.errorDetail);
			MyLog.e(TAG, "onError:" + e.errorMessage);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// The QQ SDK needs this result forwarded to deliver the share outcome to the listener
			// given in onClickShare.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse arg0) {
		// Codes 0, 1 and 2 map to the success, cancel and unknown toasts, and any other code shows
		// no toast; errMsg is logged in every case.
		switch (arg0.errCode) {
		case 0:
			BitmapUtil.showToast(mContext, R.string.errcode_success);
			break;
		case 1:
			BitmapUtil.showToast(mContext, R.string.errcode_cancel);
			break;
		case 2:
			BitmapUtil.showToast(mContext, R.string.errcode_unknown);
			break;
		default:
			break;
		}
		MyLog.e(TAG, arg0.errMsg);
	}
}
