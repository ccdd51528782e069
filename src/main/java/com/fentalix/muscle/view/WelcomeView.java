/*
 * Splash screen that starts MobiService, chooses a date-dependent welcome layout and, 2.5 seconds
 * later, routes the user to the next screen. Routing happens in mHandler when message 1 arrives.
 * If the version code stored in the "PrefName" preferences is lower than the installed one, the
 * feature intro opens. Otherwise the main tabs, profile creation or login opens, depending on the
 * Utils status flags. Push registration runs in onCreate unless the "push_switch" preference is
 * false, and onDestroy removes the pending message.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.user.CreateUserInfoView;
import com.fentalix.muscle.view.user.RunLoginView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

@SuppressLint("HandlerLeak")
public class WelcomeView extends AbstractView {
	/**
	 * Set to this in onCreate and used as the Context for Utils and for the routing intents.
	 */
	private WelcomeView mContext;
	private static final String TAG = "WelcomeView";

	/**
	 * The private "PrefName" store, which holds "version_code", "zhufu" and "push_switch"; it is
	 * opened in onCreate before the routing message is posted, so the handler can read it.
	 */
	private SharedPreferences mPrefs;

	private Toast mToast;

	/**
	 * The version code last recorded in preferences, read fresh each time message 1 is handled; 0
	 * when nothing was ever stored.
	 */
	private int mFirstLogin;

	/**
	 * Reads versionCode of this app's own package and returns 0 if the lookup throws
	 * NameNotFoundException. With 0, the check in the handler (stored < 0) can never pass, so the
	 * feature intro is skipped.
	 */
	private int getVersionCode() {
		int code = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * routing runs on the UI thread; only what == 1 is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// show the feature intro once after each version upgrade
				mFirstLogin = mPrefs.getInt("version_code", 0);
				// Example: on a fresh install the stored value is 0 and the installed code is 12,
				// so the intro opens. On the next launch both are 12 and the login/main routing
				// below runs instead.
				if (mFirstLogin < getVersionCode()) {
					Intent intent = new Intent(WelcomeView.this, FeatureIntroView.class);
					startActivity(intent);
					// Recording the installed code right away means the intro shows only once per
					// upgrade; commit() writes synchronously before the activity finishes.
					mPrefs.edit().putInt("version_code", getVersionCode()).commit();
					System.gc();
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					// Three outcomes: logged in with uploaded info goes to TabMainView, logged in
					// without it goes to CreateUserInfoView, and not logged in goes to
					// RunLoginView.
					if (mUtils.getUserLoginStatus()) {
						if (mUtils.getUploadedUserInfoStatus()) {
							startActivity(new Intent(WelcomeView.this, TabMainView.class));
						} else {
							startActivity(new Intent(mContext, CreateUserInfoView.class)); // 填写详细资料
						}
					} else {
						startActivity(new Intent(mContext, RunLoginView.class));
					}
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
					System.gc();
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// mUtils must exist before the delayed message fires, because the handler's else branch
		// calls its status methods.
		mUtils = new Utils(mContext);
		
		startService(new Intent(this, MobiService.class));
		
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		// Written on every creation, so any stored false value is replaced with true each time
		// this screen starts.
		mPrefs.edit().putBoolean("zhufu", true).commit();// 祝福语总开关（true开）
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 特殊节日
		if (DateUtil.getSpecial()) {
			// getSpecial() takes precedence over every dated check below. In the else chain the
			// first date that matches wins, and welcome_activity_layout is used when none match.
			setContentView(R.layout.special_welcome);
		} else {
			// 有假期
			if (DateUtil.isAprilFool()) {
				// 愚人节
				setContentView(R.layout.april_fool_welcome);
			} else if (DateUtil.isGuoqing()) {
				// 国庆节
				setContentView(R.layout.day_welcome);
				// The dated branches share day_welcome and only swap its image. findViewById must
				// follow setContentView, or it finds nothing.
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.guoqing_welcome);
			} else if (DateUtil.isHanlu()) {
				// 寒露
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.hanlu_welcome);
			} else if (DateUtil.isChongyang()) {
				// 重阳节
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.chongyang_welcome);
			} else if (DateUtil.isShuangjiang()) {
				// 霜降
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.shuangjiang_welcome);
			} else if (DateUtil.isLiDong()) {
				// 立冬
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.lidong_welcome);
			} else if (DateUtil.isXiaoxue()) {
				// 小雪
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.xiaoxue_welcome);
			} else if (DateUtil.isDaxue()) {
				// 大雪节
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.daxue_welcome);
			} else if (DateUtil.isDongZhi()) {
				// 冬至节
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.dongzhi_welcome);
			} else if (DateUtil.isWanSheng()) {
				// 万圣节
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.wansheng_welcome);
			} else if (DateUtil.isPingAn()) {
				// 平安夜
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.pingan_welcome);
			} else if (DateUtil.isGanen()) {
				// 感恩节
				setContentView(R.layout.day_welcome);
				ImageView dayImg = ((ImageView) findViewById(R.id.day_img));
				dayImg.setImageResource(R.drawable.ganen_welcome);
			} else {
				setContentView(R.layout.welcome_activity_layout);
			}
		}
		// The delayed message is removed in onDestroy, so no screen is launched after the user has
		// left the splash.
		mHandler.sendEmptyMessageDelayed(1, 2500);

		// 注册信鸽
		if (mPrefs.getBoolean("push_switch", true)) {
			// Skipped only when "push_switch" was explicitly stored as false, since it defaults to
			// true. Both callbacks just log, so the outcome doesn't change navigation.
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					MyLog.e(TAG, "registerPush suc");
					MyLog.e("xinge push tokan", "注册成功，设备token为：" + data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					MyLog.e(TAG, "registerPush fail");
				}
			});
		}

	}

	public void showToast(final int Res_id) {
		mToast.setText(Res_id);
		mToast.show();
	}

	/**
	 * Assigned in onCreate; stays null until then.
	 */
	private Utils mUtils = null;

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent() calls see the newest one rather than the
		// one that first created the activity.
		this.setIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Message 1 is the only one ever posted, so this clears all of the handler's pending work.
		mHandler.removeMessages(1);
		super.onDestroy();
		System.gc();
	}

}
