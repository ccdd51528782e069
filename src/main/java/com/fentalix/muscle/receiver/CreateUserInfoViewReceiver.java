/*
 * Reacts to account-creation results on CreateUserInfoView: the portrait upload result, the
 * profile submit result and a login result. A code 400 with reason INVALID_PASSWORD sends the user
 * to log in again, and other failures end in uploadInfoFail.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.user.CreateUserInfoView;
import com.fentalix.muscle.view.user.RunLoginView;

public class CreateUserInfoViewReceiver extends ActionReceiver{
	private CreateUserInfoView mCreateUserInfoView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mCreateUserInfoView = (CreateUserInfoView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_UPLOADED_PORTRAIT)) {
			boolean porteait_uploaded = intent.getBooleanExtra("porteait_uploaded", false);
			if(porteait_uploaded) {
				mCreateUserInfoView.updateUserInfo();
				BitmapUtil.showToast(mCreateUserInfoView, "上传头像成功");
			} else {
				// code defaults to 200, so a failure without a code shows no toast. uploadInfoFail
				// still runs after any 400 handling.
				int code = intent.getIntExtra("code", 200);
				if(code == 400) {
					String reason = intent.getStringExtra("msg");
					if(reason.equals("INVALID_PASSWORD")) {
						BitmapUtil.showToast(mCreateUserInfoView, "您需要重新登录");
						// page_type 3 is passed to RunLoginView, as PersonalEditDataViewReceiver
						// also does.
						Intent myIntent = new Intent(mCreateUserInfoView, RunLoginView.class);
						myIntent.putExtra("page_type", 3);
						mCreateUserInfoView.startActivity(myIntent);
					} else {
						BitmapUtil.showToast(mCreateUserInfoView, "上传头像失败");
					}
				}
				mCreateUserInfoView.uploadInfoFail();
			}
			
		} else if(action.equals(ActionType.ACTION_REFRESH_CREATEUSERINFO)) {
			// status_code defaults to 400, so a broadcast without it takes the failure path; codes
			// other than 200 and 400 are ignored.
			int status_code = intent.getIntExtra("status_code", 400);
			if(status_code == 200) {
				mCreateUserInfoView.updateInfoSuccess();
				BitmapUtil.showToast(mCreateUserInfoView, "上传信息成功");
			} else if(status_code == 400) {
				String reason = intent.getStringExtra("reason");
				if(reason.equals("INVALID_PASSWORD")) {
					mCreateUserInfoView.newLogin();
					BitmapUtil.showToast(mCreateUserInfoView, "您的登录已过期，请重新登录");
				}
				// This failure toast and uploadInfoFail run even after the expired-login toast
				// above.
				BitmapUtil.showToast(mCreateUserInfoView, "上传信息失败");
				mCreateUserInfoView.uploadInfoFail();
			}
		} else if(action.equals(ActionType.ACTION_REFRESH_USER_LOGIN)) {
			int status_code = intent.getIntExtra("status_code", 400);
			if(status_code == 200) {
				int is_upload = intent.getIntExtra("is_upload", 0);
				// Only is_upload 1 moves on, fetching user info and then opening the main view; 0,
				// the default, does nothing.
				if(is_upload == 1) {
					mCreateUserInfoView.getUserInfo();
					mCreateUserInfoView.toMainView();
				}
			}
		}

	}

}
