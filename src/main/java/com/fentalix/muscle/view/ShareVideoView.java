/*
 * Lets the user share a teaching video link to WeChat chat, WeChat Moments, QQ or Weibo from a
 * sheet aligned to the bottom of the screen. onCreate reads two URLs and a drawable name from the
 * intent, builds the title and description from string resources, and scales that drawable into a
 * 100x100 thumbnail; the four icons and the cancel row then go to onClick. Each share method
 * recycles the shared thumbnail and the activity finishes after it, so one instance shares at most
 * once. Weibo gets its own URL, and QQ gets the thumbnail as a PNG written under external storage,
 * whose folder onStop and onDestroy try to remove.
 */
package com.fentalix.muscle.view;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareVideoView extends AbstractView implements
		View.OnClickListener , IWeiboHandler.Response{

	/**
	 * Both share activities log under this same tag.
	 */
	private static final String TAG = "ShareAppView";
	private RelativeLayout rl_cancel ;
	private TextView tv_cancel ; 
	private ImageView iv_weixin,iv_circle , iv_qq , iv_sina ; 
	private ShareVideoView mContext; 
	private IWXAPI api ;
	private Tencent mTencent; 
	/**
	 * thumbBmp is the 100x100 copy used by every share path; bmp only holds the full decoded
	 * drawable and is recycled right after scaling.
	 */
	private Bitmap thumbBmp,bmp;
	private String url = "" ; 
	private String title = "";
	private String description = "";
	/**
	 * Drawable name from the "thumb_data" extra; it also names the PNG file written for QQ.
	 */
	private String thumb = "";
	/**
	 * Link used only for Weibo, from "video_share_vurl"; the other three targets use url from
	 * "video_share_url".
	 */
	private String url_weibo = "" ;
	private IWeiboShareAPI  mWeiboShareAPI ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this ;  
		setContentView(R.layout.layout_share);
		getWindow().setGravity(Gravity.BOTTOM);
		if(getIntent() != null){
			url =getIntent().getStringExtra("video_share_url"); 
			url_weibo =getIntent().getStringExtra("video_share_vurl"); 
			MyLog.e(TAG, "share_video_url="+url);
			title =getString(R.string.default_sharevideo_words); 
			// Java string concatenation turns a missing "video_description" extra into the text
			// "null" between the two resource strings.
			description =getString(R.string.teach_video)+
					getIntent().getStringExtra("video_description")
					+getString(R.string.teach_video2); 
			thumb = getIntent().getStringExtra("thumb_data") ;
			// The intent must name an existing drawable, since getIdentifier returns 0 for an
			// unknown name; for example thumb "abc" looks up the drawable abc.
			int id_head = mContext.getResources().getIdentifier(thumb,
					"drawable", mContext.getPackageName());
			bmp = BitmapFactory.decodeResource(getResources(), id_head); 
			// Scaled to 100x100 with filtering, and the original is recycled at once since only
			// the copy is kept.
			thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);  
			bmp.recycle() ;
		}
		autoLoad_layout_share(); 
		// This WeChat client is replaced in registerToWx, which creates and registers a new one
		// before each send.
		api  = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);  
		mTencent =  Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());   
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Weibo results reach this class's onResponse from here only when the activity is
		// recreated from saved state.
		if (savedInstanceState != null && mWeiboShareAPI != null)  
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this); 
	}

	public void autoLoad_layout_share(){ 
		iv_weixin = (ImageView)findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(this);
		
		iv_circle = (ImageView)findViewById(R.id.iv_circle);
		iv_circle.setOnClickListener(this);
		
		iv_qq = (ImageView)findViewById(R.id.iv_qq);
		iv_qq.setOnClickListener(this);
		
		iv_sina = (ImageView)findViewById(R.id.iv_sina);
		iv_sina.setOnClickListener(this);
		
		rl_cancel     = (RelativeLayout)findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(this);
		
		// Order matters: ColorStateList uses the first entry whose states match, so pressed or
		// selected text is gray, and the empty set, which matches anything, must stay last as the
		// white default.
		int[][] states = new int[][] {
		            new int[] { android.R.attr.state_pressed}, // pressed
		            new int[] {android.R.attr.state_selected}, // selected
		            new int[] {}
		    };
		int[] colors = new int[] {
				getResources().getColor(R.color.gray),
				getResources().getColor(R.color.gray),
				getResources().getColor(R.color.white)
		    };
		ColorStateList csl = new ColorStateList(states, colors);
		tv_cancel= (TextView)findViewById(R.id.tv_cancel);
		tv_cancel.setTextColor(csl); 
	}
	/**
	 * 触摸模态对话框外部取消
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an ACTION_DOWN outside the window is consumed here, so Activity's own onTouchEvent
		// never sees it; every other touch falls through to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The window touch slop widens the edges: with slop 16 and a decor height of 400, y = -20
		// counts as outside because -20 < -16, while y = -10 does not.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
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
		switch (v.getId()) { 
		  
		// Each share case finishes right after its share method returns; that method has already
		// recycled thumbBmp, so the sheet is not used twice.
		case R.id.iv_weixin: 
			registerToWx(SendMessageToWX.Req.WXSceneSession);
			finish() ;
			break;
		case R.id.iv_circle: 
			registerToWx(SendMessageToWX.Req.WXSceneTimeline);
			finish() ;
			break;
			
		case R.id.iv_qq:
			onClickShare();
			finish() ;
			break;
			
		case R.id.iv_sina:
			sharetoWeibo();
			finish() ;
			break;
		// Cancel finishes and then clears the icon images; onDestroy calls recycle again later.
		case R.id.rl_cancel:   
			finish() ;
			recycle() ; 
			break; 
		default:
			break;
		}
	} 

	/**
	 * ctype is the WeChat scene constant, session for a chat or timeline for Moments. The
	 * thumbnail is encoded into thumbData before thumbBmp is recycled, and sending is the last
	 * step.
	 */
	private void registerToWx(int ctype){ 
		api  = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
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
		// Transaction ids look like "webpage" followed by the current millisecond count.
		localReq.transaction = buildTransaction("webpage");
		localReq.message = localWXMediaMessage; 
		localReq.scene = ctype;
		  
	    thumbBmp.recycle(); 
		api.sendReq(localReq);

	}

	/**
	 * With a null type the id is just the millisecond count; otherwise type is put in front of it.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type+ System.currentTimeMillis();
	}

	/**
	 * QQ takes the thumbnail as a local file path, so the bitmap is written out as PNG before the
	 * request bundle is finished.
	 */
	private void onClickShare() {

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String imageLocalUrl ="";
		// The folder lies under external storage at DBConst.PATH_IMAGE/share and is created with
		// its parents when missing.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE+ "/share";
		File sddir = new File( path);
		if (!sddir.exists()) {
			sddir.mkdirs();
		}

		// With thumb "abc" the file is abc.png in that folder; a file of the same name is
		// overwritten.
		File imgFile = new File(path, thumb+".png");

	  
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imgFile);

			 
			// The path is set only when compress reports success; PNG is lossless, so the quality
			// value 100 has no effect.
			if (thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				imageLocalUrl = imgFile.getAbsolutePath().toString();

				out.flush();

				out.close();

			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			// Runs whether compress succeeded, returned false or threw, so the stream is closed on
			// every path.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If writing fails, the path stays empty and the exception is only printed.
		params.putString("imageLocalUrl", imageLocalUrl);
		// thumbBmp is no longer needed once the file is written, so it is recycled before the QQ
		// call.
		thumbBmp.recycle() ;
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("appName", getString(R.string.app_name)); 
		// The outcome comes back through onActivityResult, which forwards it to mTencent so that
		// BaseUiListener is called.
		mTencent.shareToQQ(mContext, params, new BaseUiListener());
	}
	  
 
	private void sharetoWeibo() {

		// Like registerToWx, this creates and registers a new Weibo client for each share instead
		// of using the one from onCreate.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();   
		
		// checkEnvironment(true) is checked first, then isWeiboAppSupportAPI; each failure shows
		// its own toast and sends nothing.
		if (mWeiboShareAPI.checkEnvironment(true)) { 
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) { 
				WebpageObject mediaObject = new WebpageObject();
				mediaObject.identify = Utility.generateGUID(); 
				mediaObject.title = title;
				mediaObject.description = description;   
				mediaObject.setThumbImage(thumbBmp);
				// Weibo is the one target that gets url_weibo instead of url.
				mediaObject.actionUrl = url_weibo ; 

				// 初始化从第三方到微博的消息请求
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.mediaObject = mediaObject;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// 发送请求消息到微博，唤起微博分享界面 
			    thumbBmp.recycle() ; 
				mWeiboShareAPI.sendRequest(request); 
 
			} else {
				BitmapUtil.showToast(mContext, "版本不支持");
			}
		} else {
			BitmapUtil.showToast(mContext, "环境不支持");
		}
	} 
 

	public void onResume() {
		super.onResume(); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same share folder path as in onClickShare, rebuilt here rather than stored in a field.
		String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE+ "/share";
		File sddir = new File( path);
		if (sddir.exists()) {
			sddir.delete();
		}
		recycle() ; 
	}
	
	/**
	 * For each icon it turns on the drawing cache, recycles any cached bitmap, then clears the
	 * image with resource id 0. It dereferences all four icon fields, so autoLoad_layout_share
	 * must have run first.
	 */
	public void recycle(){ 
		iv_sina.setDrawingCacheEnabled(true);
        Bitmap bitmap_0=iv_sina.getDrawingCache();
        if(bitmap_0 != null)
            bitmap_0.recycle();
        iv_sina.setImageResource(0);
        
        iv_weixin.setDrawingCacheEnabled(true);
        Bitmap bitmap_1=iv_weixin.getDrawingCache();
        if(bitmap_1 != null)
            bitmap_1.recycle();
        iv_weixin.setImageResource(0);
        
		iv_circle.setDrawingCacheEnabled(true);
        Bitmap bitmap_2=iv_circle.getDrawingCache();
        if(bitmap_2 != null)
            bitmap_2.recycle();
        iv_circle.setImageResource(0);
        
		iv_qq.setDrawingCacheEnabled(true);
        Bitmap bitmap_3=iv_qq.getDrawingCache();
        if(bitmap_3 != null)
            bitmap_3.recycle();
        iv_qq.setImageResource(0);
        
		System.gc();
	}
	@Override
    public void onStop() {
        super.onStop(); 
        // onStop also tries to remove the folder, so this happens each time the activity leaves
        // the screen, not only on destroy.
        String path = Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE+ "/share";
		File sddir = new File( path);
		if (sddir.exists()) {
			sddir.delete();
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding lets the QQ SDK deliver the shareToQQ result to the BaseUiListener.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: success, 1: cancel, 2: failure
		switch (baseResp.errCode) {
        	// Codes other than 0, 1 and 2 show no toast, while errMsg is logged for every code.
        	case 0:
        			BitmapUtil.showToast(mContext, R.string.errcode_success) ;
        		break;
        	case 1:
        		BitmapUtil.showToast(mContext, R.string.errcode_cancel) ;
        		break;
        	case 2:
        		BitmapUtil.showToast(mContext, R.string.errcode_unknown) ;
        		break;
       }
		
		MyLog.e(TAG, baseResp.errMsg);
	}
	
	/**
	 * Receives QQ share callbacks: completion and errors are only logged under TAG, and cancel
	 * does nothing.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object o) {
			MyLog.e(TAG, "onComplete:" + o.toString());
		}

		@Override
		public void onError(UiError e) {
			MyLog.e(TAG, "onError:" + e.toString());

		}

	}
}
