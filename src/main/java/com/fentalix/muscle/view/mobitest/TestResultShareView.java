/*
 * Shows the user's mobile test result (portrait, nickname, BMI, an endurance estimate, a count of
 * completed actions and a combined body type) and shares a link to it through WeChat chat, WeChat
 * timeline, QQ or Weibo. onCreate binds the views, then initView computes each score, picks the
 * triangle images and appends query pairs to paramters; onCreate then adds mobi_id last. Each
 * share click URL-encodes paramters onto share_url and sends it with the shared title, description
 * and the thumbBmp thumbnail. For QQ the thumbnail is first written as a PNG into a share folder
 * on external storage, which onStop and onDestroy try to remove.
 */
package com.fentalix.muscle.view.mobitest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
import java.net.URLEncoder;

/**
 * Implements View.OnClickListener for the four share rows and IWeiboHandler.Response so Weibo can
 * report the share outcome through onResponse.
 */
public class TestResultShareView extends AbstractView implements View.OnClickListener,IWeiboHandler.Response{

	private static final String TAG = "TestResultShareView";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Points at this activity itself; it serves as the Context for the image loader, resources and
	 * toasts, and as the Weibo response handler.
	 */
	private TestResultShareView mContext = null;
	private Utils mUtils = new Utils(this);
	DisplayImageOptions ops = null;
	/**
	 * Built in initView as "actionLevel,bmiLevel,enduranceValue" and matched against
	 * R.array.body_type_parameter; e.g. 4 completed actions, bmiLevel 1, enduranceValue 2 give
	 * "1,1,2".
	 */
	private String body_type_string="";
	/**
	 * Digits of enduranceValue, bmiLevel and fmsNum joined in that order, e.g. 2, 1, 4 give "214";
	 * sent as the num parameter.
	 */
	private String triangle_type_string="";
	/**
	 * Base of every shared link; the URL-encoded paramters string is appended to it.
	 */
	private String share_url = "http://203.0.113.10:9999/client/share_url?share_dict=";
	
	private ImageView iv_portrait;
	private TextView tv_nickname;
	private TextView tv_total_result;
	private RelativeLayout share_to_weixin;
	private RelativeLayout share_to_circle;
	private RelativeLayout share_to_qzone;
	private RelativeLayout share_to_weibo;
	private String title ="";
	private String description = "";
	private IWXAPI api;
	private Tencent mTencent;
	private IWeiboShareAPI mWeiboShareAPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = TestResultShareView.this;
		
		setContentView(R.layout.share_mobitest_result);
		
        // Must run before initView, which writes into the views bound here.
        autoLoad_share_mobitest_result();
        
        initView();
		
        title = getString(R.string.mobitest_result_share_title);
        description = getString(R.string.mobitest_result_share_description);
		
		// The loader is initialised with its default configuration before displayImage is called
		// below.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
	    // The head portrait icon stands in while loading, for an empty URL and on failure. RGB_565
	    // drops alpha, and CircleBitmapDisplayer draws the result.
	    ops = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_portrait_icon)  
				 .showImageForEmptyUri(R.drawable.head_portrait_icon)  
				 .showImageOnFail(R.drawable.head_portrait_icon)  
				 .cacheInMemory(false)  
				 .cacheOnDisc() 
				 .bitmapConfig(Bitmap.Config.RGB_565)
				 .displayer(new CircleBitmapDisplayer())
				.build();
		String portraitUrl = mUtils.getUserHeadPortraitUrl();
		if (mUtils.getUserLoginStatus() && StringUtil.isNotBlank(portraitUrl)) {
			// Appending the current time in seconds changes the URL from one second to the next,
			// so an entry cached under an earlier URL is not reused.
			ImageLoader.getInstance().displayImage(portraitUrl+"?v="+System.currentTimeMillis()/1000, iv_portrait,ops);
			
		}
        tv_nickname.setText(mUtils.getUserNickName());
        
        // Scaled once from the app's share icon and reused as the thumbnail by the WeChat, QQ and
        // Weibo paths.
        thumbBmp = BitmapUtil.scaleImage(getResources(),R.drawable.chufang_shareicon, 100.0F, 100.0F);
        // Appended after initView has filled paramters, so mobi_id always comes last in the query.
        paramters = paramters + "&mobi_id=" + mUtils.getUserId();
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		
		// Only when the activity is recreated from saved state: the Weibo API is created if needed
		// and handed the launching intent, with this activity as the handler that receives
		// onResponse.
		if (savedInstanceState != null) {
			if (mWeiboShareAPI == null) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
			}
		     mWeiboShareAPI.handleWeiboResponse(getIntent(), mContext);
		}
	}
	 /**
     * 加载布局中的控件，并为分享按钮设置点击监听
     */

    public void autoLoad_share_mobitest_result() {
        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_total_result = (TextView) findViewById(R.id.tv_total_result);
        // Three triangle images: red reflects the BMI level, yellow the endurance level and green
        // the number of completed actions.
        strangle_green = (ImageView) findViewById(R.id.strangle_green);
        strangle_red = (ImageView) findViewById(R.id.strangle_red);
        strangle_yellow = (ImageView) findViewById(R.id.strangle_yellow);
        // value01 shows the action grade text, value02 the BMI and value03 the endurance estimate.
        value01 = (TextView) findViewById(R.id.value01);
        value02 = (TextView) findViewById(R.id.value02);
        value03 = (TextView) findViewById(R.id.value03);
        
        share_to_weixin = (RelativeLayout) findViewById(R.id.share_to_weixin);
        share_to_weixin.setOnClickListener(this);
        share_to_circle = (RelativeLayout) findViewById(R.id.share_to_circle);
        share_to_circle.setOnClickListener(this);
        share_to_weibo = (RelativeLayout) findViewById(R.id.share_to_weibo);
        share_to_weibo.setOnClickListener(this);
        share_to_qzone = (RelativeLayout) findViewById(R.id.share_to_qzone);
        share_to_qzone.setOnClickListener(this);
    }
	private ImageView strangle_green;
	private ImageView strangle_red;
	private ImageView strangle_yellow;
	private TextView value01;
	private TextView value02;
	private TextView value03;
	
	/**
	 * Computes the three scores, shows them, and appends bmi, get_os, action, type and num to
	 * paramters in that order.
	 */
	private void initView(){
		 int bmi = mUtils.getMobiTestBMI();
		 paramters = paramters +"&bmi="+bmi;
		 value02.setText(String.valueOf(bmi));
	    // Only levels 0, 1 and 2 change the red image; any other level leaves the layout's default
	    // image.
	    int bmiLevel = StringUtil.getFinger(bmi);
	    switch (bmiLevel) {
		case 0:
			strangle_red.setImageResource(R.drawable.red0);
			break;
		case 1:
			strangle_red.setImageResource(R.drawable.red);
			break;
		case 2:
			strangle_red.setImageResource(R.drawable.red2);
			
			break;
		default:
			break;
		}
		// The endurance estimate comes from sport frequency, age, BMI and gender (1 for male, 0
		// otherwise) and is truncated to an int for both display and get_os.
		int physic = mUtils.getUserSportFrequence();
		int age = mUtils.getUserAge();
		int gender;
		if( mUtils.getUserSex()==Constants.SEX_MAN ){
			gender=1;
		}else{
			gender=0;
		}
		float endurance_value = StringUtil.getvo2max(physic,age,bmi,gender);
		// The stored endurance level, not the estimate, chooses the yellow image: level 0 shows
		// yellow3 and level 2 shows yellow.
		int enduranceValue = mUtils.getMobiTestEndurance();
		value03.setText(String.valueOf((int)endurance_value));
		paramters = paramters + "&get_os="+String.valueOf((int)endurance_value);
		switch (enduranceValue) {
		case 0:
			strangle_yellow.setImageResource(R.drawable.yellow3);
			break;
		case 1:
			strangle_yellow.setImageResource(R.drawable.yellow2);
			break;
		case 2:
			strangle_yellow.setImageResource(R.drawable.yellow);
			break;
		default:
			break;
		}
		// Comma-separated completion states; only the first six entries are checked, so at least
		// six are expected. Each entry equal to "2" counts: "2,1,2,2,0,2" gives 4.
		String fms = mUtils.getActionCompleteCase();
		int fmsNum =0;
		String[] actionAray = fms.split(",");
		for (int i = 0; i < 6; i++) {
			if(actionAray[i].equals("2")){
				fmsNum ++;
			}
		} 
		triangle_type_string = "" + enduranceValue+bmiLevel+fmsNum;
		// Counts 0 to 3 map to action level 0 (even_bad), 4 and 5 to level 1 (even_middle), and 6
		// to level 2 (perfect). The green image's number falls as the count rises.
		switch (fmsNum) {
		case 0:
			strangle_green.setImageResource(R.drawable.triangle_green6);
			body_type_string = "0"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_bad);
			paramters =paramters +"&action=0";
			break;
		case 1:
			strangle_green.setImageResource(R.drawable.triangle_green5);
			body_type_string = "0"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_bad);
			paramters =paramters +"&action=0";
			break;
		case 2:
			strangle_green.setImageResource(R.drawable.triangle_green4);
			body_type_string = "0"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_bad);
			paramters =paramters +"&action=0";
			break;
		case 3:
			strangle_green.setImageResource(R.drawable.triangle_green3);
			body_type_string = "0"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_bad);
			paramters =paramters +"&action=0";
			break;
		case 4:
			strangle_green.setImageResource(R.drawable.triangle_green2);
			body_type_string = "1"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_middle);
			paramters =paramters +"&action=1";
			break;
		case 5:
			strangle_green.setImageResource(R.drawable.triangle_green1);
			body_type_string = "1"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.even_middle);
			paramters =paramters +"&action=1";
			break;
		case 6:
			strangle_green.setImageResource(R.drawable.green);
			body_type_string = "2"+ ","+bmiLevel+","+enduranceValue;
			value01.setText(R.string.perfect);
			paramters =paramters +"&action=2";
			break;
		default:
			break;
		}
		// Parallel arrays: the index of the entry matching body_type_string selects the result
		// text at the same index.
		String[] body_type_parameter = mContext.getResources().getStringArray(R.array.body_type_parameter);
		String[] body_type_result = mContext.getResources().getStringArray(R.array.body_type_result);
		// Stays 0 when nothing matches, so the first result text is shown and shared.
		int body_type = 0;
		for (int i = 0; i < body_type_parameter.length; i++) {
			if(body_type_parameter[i].equalsIgnoreCase(body_type_string)){
				body_type = i  ;
				break;
			}
		}
		tv_total_result.setText(body_type_result[body_type]);
		// type carries the result text itself, not its index; the whole query is URL-encoded later
		// when a link is built.
		paramters = paramters +"&type="+body_type_result[body_type]+"&num="+triangle_type_string;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Tries to remove the share folder that onClickShare creates; onDestroy repeats the same
	 * attempt.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		String path = Environment.getExternalStorageDirectory()+ "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (sddir.exists()) {
			sddir.delete();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String path = Environment.getExternalStorageDirectory()+ "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (sddir.exists()) {
			sddir.delete();
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Each branch finishes the activity right after handing the message to the sharing SDK.
		switch (v.getId()) {
		case R.id.share_to_weixin:
			// Logs the complete share link before sending to a WeChat chat.
			MyLog.e(TAG,share_url+URLEncoder.encode(paramters));
			registerToWx(SendMessageToWX.Req.WXSceneSession);
			finish();
			break;
		case R.id.share_to_circle:
			// Same message as the chat share; only the scene differs.
			registerToWx(SendMessageToWX.Req.WXSceneTimeline);
			finish();
			break;
		case R.id.share_to_weibo:
			sharetoWeibo();//to weibo
			finish();
			break;
		case R.id.share_to_qzone:
			onClickShare();
			finish();
			break;
		default:
			break;
		}
	}

	
	private Bitmap thumbBmp = null;
	private String paramters = "";
	/**
	 * flag is the WeChat scene constant. The API is created and registered again on every share,
	 * then a webpage message with title, description and thumbnail bytes is sent.
	 */
	private void registerToWx(int flag){
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = share_url+URLEncoder.encode(paramters);
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" plus the current milliseconds, which tags this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;
        api.sendReq(req);
        
		
	}
	/**
	 * A null type gives just the milliseconds; otherwise the type is prefixed, e.g.
	 * "webpage1700000000000".
	 */
	private String buildTransaction(final String type) {  
	     return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	   }
	
	 /**
     * QQ 分享
     */
    private void onClickShare() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		String path = Environment.getExternalStorageDirectory()+ "/"
				+ DBConst.PATH_IMAGE + "/share";
		File sddir = new File(path);
		if (!sddir.exists()) {
			sddir.mkdirs();
		}
		// The same file name is used on every share, so an earlier image is overwritten.
		File file = new File(path, "chufang_share.png");
		String filePath = "";
		try {
			FileOutputStream out = new FileOutputStream(file);
			// filePath is set only after compress reports success and the stream is flushed and
			// closed.
			if (thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
				filePath = file.getAbsolutePath().toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// QQ receives a path to the file on external storage instead of the bitmap itself, or
		// an empty path when the file could not be written.
		params.putString("imageLocalUrl",filePath);
		params.putString("title",title);
		params.putString("summary",description);
		params.putString("targetUrl",share_url+URLEncoder.encode(paramters));
		params.putString("appName",getString(R.string.app_name));
		// The outcome is delivered to BaseUiListener, with onActivityResult forwarding the result
		// QQ returns.
		mTencent.shareToQQ(mContext, params, new BaseUiListener());
	}
    
    

   /**
    * weibo
    */
   private void sharetoWeibo() {
	   // Created and registered anew on each Weibo share, which also replaces any instance from
	   // onCreate.
	   mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
	   mWeiboShareAPI.registerApp();
	   // checkEnvironment(true) is tried first, then API support; each failure shows its own toast
	   // and sends nothing.
	   if (mWeiboShareAPI.checkEnvironment(true)) {
		   if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WebpageObject mediaObject = new WebpageObject();
		    // A fresh GUID identifies this media object.
		    mediaObject.identify = Utility.generateGUID();
		    mediaObject.title = title;
		    mediaObject.description = description;
			mediaObject.setThumbImage(thumbBmp );
		
		    mediaObject.actionUrl =  share_url+URLEncoder.encode(paramters);
			// 初始化从第三方到微博的消息请求
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = mediaObject;
			// 发送请求信息给微博
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(request);
		} else {
			BitmapUtil.showToast(mContext, R.string.version_not_support);
		}
	   } else {
		BitmapUtil.showToast(mContext, R.string.environment_not_support);
	  }
   }

   /**
    * Passes every activity result to the QQ SDK when it exists, so QQ share callbacks reach
    * BaseUiListener.
    */
   @Override
	 protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	  if (mTencent != null){
		   mTencent.onActivityResult(requestCode, resultCode, data);
	   }
    }
	@Override
	public void onResponse(BaseResponse response) {
		// 0 shows success, 1 cancel and 2 unknown; any other code only logs errMsg.
		switch (response.errCode) {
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
		MyLog.e(TAG, response.errMsg);
	}
	
	/**
	 * Receives QQ share callbacks: completion and errors are only logged, and cancel is ignored.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(Object result) {
			MyLog.e(TAG,"onComplete:" + result.toString());
			
		}

		@Override
		public void onError(UiError error) {
			MyLog.e(TAG,"onError:" + error.errorCode);
			MyLog.e(TAG,"onError:" + error.errorDetail);
			MyLog.e(TAG,"onError:" + error.errorMessage);
		}
		
	}
}
