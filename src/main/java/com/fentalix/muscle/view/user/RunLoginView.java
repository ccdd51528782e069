/*
 * Shows a phone-number and verification-code screen that either registers or logs in, depending on
 * the "page_type" extra, and talks to the rest of the app only through broadcasts. Tapping the
 * code row checks the number, broadcasts a code request and starts TimeCountDownTask. That thread
 * posts one tick per second to mHandler until the 120-second wait ends and the row is re-armed.
 * Tapping the main button broadcasts a register or login request that carries a newly generated
 * password, and registerOrloginSuccess and toMainView move on to the next screen. The shared
 * isRunning flag and the mTimeCountDownTask reference are what stop the countdown thread, from the
 * handler as well as from onDestroy.
 */
package com.fentalix.muscle.view.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.TabMainView;

@SuppressLint("HandlerLeak")
public class RunLoginView extends AbstractView implements View.OnClickListener{	
	private static final String TAG = "RunLoginView";
	/**
	 * Message codes sent from the countdown thread to mHandler: VERIFY_WAITING carries the seconds
	 * left in obj, and VERIFY_FINISH ends the wait.
	 */
	private static final int VERIFY_WAITING = 1001;
	private static final int VERIFY_FINISH = 1002;
	private RunLoginView mContext = null;
	private TextView action_travel;
	private TextView tv_title;
	private EditText login_phone_number;
	private EditText login_identifying_code;
	private LinearLayout rl_get_identifying_code;
	private TextView btn_get_identifying_code;
	private TextView action_login;
	/**
	 * Volatile because the UI thread writes it and the countdown thread reads it; run() compares
	 * it with this, so only the latest task keeps looping.
	 */
	private volatile TimeCountDownTask mTimeCountDownTask;
	private TextView time;//倒计时显示剩余时间
	private ActionReceiver mReceiver = null;
	private SharedPreferences mPrefs = null;
	/**
	 * Set on the UI thread and read in the countdown loop; false stops that loop.
	 */
	private volatile Boolean isRunning = false;
	/**
	 * Stays 2 when the intent has no extra; values 1 to 4 choose the texts in onCreate and the
	 * broadcast type in toRegisterUser.
	 */
	private int mPageType = 2;
	private Utils mUtils = null;
	/**
	 * Creates the receiver only once, so repeated calls reuse it, and registers it for the three
	 * listed actions; the two-argument call goes to the Activity overload, not back into this
	 * method.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_USER_LOGIN_MEMBER);
		}
		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshuserregister");
		filter.addAction("mobicustomactionrefreshuserlogin");
		registerReceiver(mReceiver, filter);
	}
	public void unregisterReceiver() {
		// Clearing mReceiver makes later calls skip the platform call and lets registerReceiver
		// build a new one; any exception from unregistering is only printed.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before Utils is built and before unregisterReceiver can use it.
		mContext = this;
		mUtils = new Utils(mContext);
		registerReceiver();
		mPrefs = getSharedPreferences("PrefName",Context.MODE_PRIVATE);
		// The layout must be inflated before autoLoad_run_login looks up views, and those views
		// must exist before the switch below sets their text.
		setContentView(R.layout.run_login);
		autoLoad_run_login();
		if(getIntent()!=null){
			mPageType = getIntent().getIntExtra("page_type", 2);
			// Types 1 and 4 both show the register texts, 2 shows quick login and 3 plain login;
			// any other value closes the screen at once.
			switch (mPageType) {
			case 1://注册
			case 4:
				tv_title.setText(R.string.register);
				action_login.setText(R.string.register);
				break;
			case 2://快速登陆
				tv_title.setText(R.string.quick_login);
				action_login.setText(R.string.login);
				break;
			case 3:
				tv_title.setText(R.string.login);
				action_login.setText(R.string.login);
				break;
			default:
				finish();
				break;
			}
		}
		
	}
	public void autoLoad_run_login() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		login_phone_number=(EditText) findViewById(R.id.login_phone_number);
		login_identifying_code=(EditText) findViewById(R.id.login_identifying_code);
		action_login=(TextView) findViewById(R.id.action_login);
		// At first only the main button and the code row are clickable; action_travel gets its
		// listener in setLoginBtnStatus, after a valid code request.
		action_login.setOnClickListener(this);
		time=(TextView) findViewById(R.id.time);
		time.setVisibility(View.GONE);
		btn_get_identifying_code=(TextView) findViewById(R.id.btn_get_identifying_code);
		btn_get_identifying_code.setTextColor(getResources().getColor(R.color.white));
		action_travel=(TextView) findViewById(R.id.action_travel);
		rl_get_identifying_code=(LinearLayout) findViewById(R.id.rl_get_identifying_code);
		rl_get_identifying_code.setOnClickListener(this);
		// Unselected means the code row is available; it stays selected while the countdown runs.
		rl_get_identifying_code.setSelected(false);
	}
	/**
	 * Runs after a valid code request: it underlines and enables the action_travel link, greys the
	 * code text and gives the main button its login background.
	 */
	private void setLoginBtnStatus(){
		action_travel.setTextColor(getResources().getColor(R.color.white));
		action_travel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		action_travel.setOnClickListener(this);
		btn_get_identifying_code.setTextColor(getResources().getColor(R.color.login_unpress));
		action_login.setBackgroundResource(R.drawable.selector_login_bg);
		action_login.setTextColor(getResources().getColor(R.color.white));
	}
	private void toGetIdentifyCode(String number){
		 // 获取验证码
		Intent bdIntent = new Intent("mobicustomUIAction");
		// Sends the number on the shared UI action broadcast; nothing in this method waits for a
		// reply.
		bdIntent.putExtra("ActionType",UIActionReceiver.TYPE_GET_IDENTIFY_CODE);
		bdIntent.putExtra("identify_number",number);
	    sendBroadcast(bdIntent);
	}
	private void toRegisterUser(int page_type,
			String mobile,String code,String password){
		Intent bdIntent = new Intent("mobicustomUIAction");
		// Types 1 and 4 request registration and 2 and 3 request login; any other type still
		// broadcasts the fields, but with no ActionType extra.
		switch (page_type) {
		case 1://注册
		case 4:
			bdIntent.putExtra("ActionType",
					UIActionReceiver.TYPE_GET_USER_REGISTER);
			break;
		case 2://快速登陆
		case 3:
			bdIntent.putExtra("ActionType",
					UIActionReceiver.TYPE_GET_USER_LOGIN);
			break;
		default:
			break;
		}
		bdIntent.putExtra("page_type", page_type);
		bdIntent.putExtra("phone_number",mobile);
		bdIntent.putExtra("user_password",password);
		bdIntent.putExtra("code",code);
	    sendBroadcast(bdIntent);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	//点击两次返回键才能退出程序
	private long mExitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = false;
		// Only back-key presses are consumed here, and they return false; every other event,
		// including the back-key release, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&&  event.getAction() == KeyEvent.ACTION_DOWN) {
			//判断是否为游客登录状态
			if(mUtils.getUserLoginStatus()
					&&mUtils.getUserId()==Key.TRAVELER_MOBI_ID){
				onBackPressed();
			}else{ 
				// Example: mExitTime starts at 0, so the first press always shows the toast. A
				// second press 1500 ms later exits, while one 2500 ms later shows the toast again
				// and restarts the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) { //如果两次按键时间间隔大于2秒，则不退出
				    BitmapUtil.showToast(mContext, R.string.exit);
					mExitTime = System.currentTimeMillis();            //更新mExitTime
				} else {
				    System.exit(0);                                     //否则退出程序
				}
			}
		}else{
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRunning and nulling mTimeCountDownTask each make the loop test in
		// TimeCountDownTask.run fail, and interrupt cuts its current sleep short.
		isRunning = false;
		if (mTimeCountDownTask != null) {
			mTimeCountDownTask.interrupt();
			mTimeCountDownTask = null;
		}
		// Drops ticks that are already queued, so the handler does not update the views of a
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
		unregisterReceiver();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.action_travel:
			// Logs in through the login broadcast using fixed number, code and password values;
			// the password is stored through mUtils first and then read back for the extra.
			mUtils.setUserPassword("666");
			Intent bdIntent = new Intent("mobicustomUIAction");
			bdIntent.putExtra("ActionType",
					UIActionReceiver.TYPE_GET_USER_LOGIN);
			bdIntent.putExtra("page_type",2);
			bdIntent.putExtra("phone_number","mobi1234567");
			bdIntent.putExtra("user_password",mUtils.getUserPassword());
			bdIntent.putExtra("code","1234567");
		    sendBroadcast(bdIntent);
			break;
		case R.id.rl_get_identifying_code:
			String p_n = login_phone_number.getText().toString();
			if(StringUtil.isBlank(p_n)){
				BitmapUtil.showToast(mContext, R.string.input_phone_number);
				break;
			}
			// A valid number starts one countdown. The number is saved under "phone_number" and
			// the row's listener is removed so a second thread cannot start; VERIFY_FINISH puts
			// the listener back.
			if(StringUtil.checkMobilePhone(p_n)){
				setLoginBtnStatus();
				toGetIdentifyCode(p_n);
				mPrefs.edit().putString("phone_number", p_n).commit();
				// Must be true before start, or the new thread's loop exits at once.
				isRunning = true;
				rl_get_identifying_code.setOnClickListener(null);
				rl_get_identifying_code.setSelected(true);
				login_identifying_code.requestFocus();
				login_identifying_code.setFocusable(true);
				mTimeCountDownTask = new TimeCountDownTask();
				mTimeCountDownTask.start();
			}else{
				BitmapUtil.showToast(mContext, R.string.input_right_phone_number);
			}
			break;
		case R.id.action_login:
			LoginOrRegister(mPageType);
			break;
		default:
			break;
		}
	}
	public void LoginOrRegister(int page_type){
		// Checks the number first and then the code, with one toast for the first blank field; a
		// non-blank but invalid number does nothing.
		String i_c = login_identifying_code.getText().toString();
		String mobile = login_phone_number.getText().toString();			
		if(StringUtil.isBlank(mobile)){
			BitmapUtil.showToast(mContext, R.string.input_phone_number);
		}else if(StringUtil.isBlank(i_c)){
			BitmapUtil.showToast(mContext, R.string.input_identify_code);
		}else{
			if(StringUtil.checkMobilePhone(mobile)){
				 // A new password is generated and stored through mUtils on every attempt with a
				 // valid number, before the request is sent.
				 String pwd = StringUtil.generatePassWordString();
				 mUtils.setUserPassword(pwd);
				 // All four known types go through toRegisterUser, which picks register or login
				 // from the type; other types send nothing.
				 switch (page_type) {
				 case 1://注册
				 case 4:
					 toRegisterUser(page_type,mobile,i_c,pwd);
					 break;
				 case 2://快速登陆
					 toRegisterUser(page_type,mobile,i_c,pwd);
					 break;
				 case 3:
					 toRegisterUser(page_type,mobile,i_c,pwd);
					 break;	
				 default:
					break;
				}
			}
		}	
	}
	public void getUserInfo(){
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType",
				UIActionReceiver.TYPE_GET_USER_INFO);
		bdIntent.putExtra("get_page",2);
	    sendBroadcast(bdIntent);
	}
	
	public void registerOrloginSuccess(int page_type){
		// 注册或登录成功创建/修改用户信息
		Intent myIntent = new Intent(mContext, CreateUserInfoView.class);
		// Passes the page type on to CreateUserInfoView, and finish keeps back from returning to
		// this screen.
		myIntent.putExtra("page_type", page_type);
		startActivity(myIntent); 
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
		finish();
		System.gc();
	}
	public void toMainView(){
		BitmapUtil.showToast(mContext, R.string.login_success);
		Intent myIntent = new Intent(mContext,TabMainView.class);
		startActivity(myIntent); 
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
		// Finishing removes this screen, so back from the main view does not return here.
		finish();
		System.gc();
	}
	/**
	 * 倒计时的封装
	 */
	private class TimeCountDownTask extends Thread {
		/**
		 * Counts down from 120: ticks carry 120, 119 and so on down to 1, one per second. Once it
		 * reaches 0, each pass sends VERIFY_FINISH until the handler clears isRunning.
		 */
		int timeRemaining = 120;// 每次获取验证码后的倒计时时间，2分钟

		@Override
		public void run() {
			// The identity test stops this thread when onDestroy has cleared the reference or a
			// newer task has replaced it.
			while (isRunning == true && mTimeCountDownTask == this) {
				try {
					if (timeRemaining > 0) {
						mHandler.sendMessage(mHandler.obtainMessage(VERIFY_WAITING,
								timeRemaining));
						timeRemaining--;
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(VERIFY_FINISH));
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's looper and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VERIFY_FINISH: // 隐藏倒计时，恢复获取验证码按钮
				time.setVisibility(View.GONE);
				int codeColor = getResources().getColor(R.color.white);
				btn_get_identifying_code.setTextColor(codeColor);
				// Clearing isRunning here is what ends the countdown thread, and setting mContext
				// as listener again re-enables the code row.
				isRunning = false;
				rl_get_identifying_code.setOnClickListener(mContext);
				rl_get_identifying_code.setSelected(false);
				break;
			case VERIFY_WAITING: // 显示目前剩余时间
				time.setVisibility(View.VISIBLE);
				// msg.obj holds the boxed int from obtainMessage; for example, 45 is shown as
				// (45).
				time.setText("(" + (Integer) msg.obj + ")");
				break;
			default:
				break;
			}
		}
	};
}
