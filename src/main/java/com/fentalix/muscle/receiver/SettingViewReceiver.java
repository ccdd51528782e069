/*
 * Updates a SettingView from two broadcasts: the result of a user-info fetch, and the result of a
 * weight-machine check. The receiving context is cast to SettingView, so it must be registered by
 * that view. On a successful fetch the view redraws the user details. A specific failure reason
 * sends the user back to login.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.SettingView;

public class SettingViewReceiver extends ActionReceiver {
	private static final String TAG = "SettingViewReceiver";
	private SettingView mSettingView;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The view is taken from the context, so a receiver registered by any other context throws
		// a ClassCastException here.
		mSettingView = (SettingView) context;
		String action = intent.getAction();
		if (action.equals("mobicustomactionrefreshgetuserinfo")) {
			boolean status = intent.getBooleanExtra("status", false);
			if (status) {
				MyLog.e(TAG, "setting view refresh nick so on");
				mSettingView.showUserInfo();
			} else {
				// A missing "code" reads as -1, so only an explicit 400 can lead to the forced
				// re-login below.
				int code = intent.getIntExtra("code", -1);
				if (code == 400) {
					String reason = intent.getStringExtra("reason");
					if (reason.equals("INVALID_PASSWORD")) {
						// The view is told to start a new login before the expiry toast is shown
						// on it.
						mSettingView.newLogin();
						BitmapUtil.showToast(mSettingView, "您的登录已过期，请重新登录");
					}
					// 过期处理
				}
			}

		} else if (action.equals("mobicustomactionrefreshsettingweightmachineresult")) {
			// A missing "resultCode" reads as -2; the view alone decides what each code shows.
			int resultCode = intent.getIntExtra("resultCode", -2);
			mSettingView.setWeightMachineDataVisibility(resultCode);
		}
	}
}
