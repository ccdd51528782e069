/*
 * Handles the results of register and login requests for the RunLoginView that registered it.
 * Register results show a toast for success, an already-registered account or a failure. On
 * success it also hands the page type to the view. Login results branch on status and page type
 * into fetching user info, opening the main view, finishing the login screen, or switching the
 * view to its register mode.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.user.RunLoginView;

public class ToCloseLoginReceiver extends ActionReceiver {
	private RunLoginView mRunLoginView;

	@Override
	public void onReceive(Context context, Intent intent) {
		mRunLoginView = (RunLoginView) context;
		String action = intent.getAction();

		/**
		 * 注册信息
		 */
		if (action.equals("mobicustomactionrefreshuserregister")) {
			// A missing status reads as 400, which falls into the generic failure toast in both
			// branches.
			int status_code = intent.getIntExtra("status_code", 400);
			if (status_code == 200) {
				// Register success defaults the page type to 1, while login success below defaults
				// it to 2.
				int page_type = intent.getIntExtra("page_type", 1);
				BitmapUtil.showToast(mRunLoginView, R.string.login_success);
				mRunLoginView.registerOrloginSuccess(page_type);
			} else if (status_code == 401) {
				BitmapUtil.showToast(mRunLoginView, R.string.already_register);
			} else {
				BitmapUtil.showToast(mRunLoginView, R.string.register_failed);
			}
		}
		/**
		 * 账号登录信息
		 */
		else if (action.equals("mobicustomactionrefreshuserlogin")) {
			int status_code = intent.getIntExtra("status_code", 400);
			if (status_code == 200) {
				int page_type = intent.getIntExtra("page_type", 2);

				// Only page types 2 and 3 are handled; any other page type on a successful login
				// does nothing at all, with no toast and no navigation.
				if (page_type == 2) {
					int upload = intent.getIntExtra("is_upload", 0);
					// When "is_upload" is 1 the user info is fetched and the main view opened
					// directly. When it is missing or 0, the same success path as registration is
					// taken.
					if (upload == 1) {
						mRunLoginView.getUserInfo();
						mRunLoginView.toMainView();
					} else {
						// 提示已有帐号登陆成功，然后马上注册跳到主页面
						BitmapUtil.showToast(mRunLoginView, R.string.login_success);
						mRunLoginView.registerOrloginSuccess(2);
					}
				} else if (page_type == 3) {
					int upload = intent.getIntExtra("is_upload", 0);
					if (upload == 1) {
						mRunLoginView.getUserInfo();
						// Page type 3 closes the login screen instead of opening the main view, so
						// control returns to whatever screen started it.
						mRunLoginView.finish();
					} else {
						// 提示已有帐号登陆成功，然后马上注册跳到主页面
						BitmapUtil.showToast(mRunLoginView, R.string.login_success);
						mRunLoginView.registerOrloginSuccess(3);
					}
				}
			} else if (status_code == 402) {
				// Status 402 switches the view to mode 1 instead of showing a toast.
				mRunLoginView.LoginOrRegister(1);
				// 切换到提示用户注册页面，然后马上登陆跳到主页面
			} else {
				// 登录失败
				BitmapUtil.showToast(mRunLoginView, R.string.login_failed);
			}
		}
	}
}
