/*
 * Handles profile edit results on PersonalDataEditView. A failed portrait upload with code 400
 * either sends the user to RunLoginView, for INVALID_PASSWORD, or shows a failure toast; a
 * successful upload shows nothing here. The profile save result closes the screen on status 200
 * and otherwise shows a failure toast.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.PersonalDataEditView;
import com.fentalix.muscle.view.user.RunLoginView;

public class PersonalEditDataViewReceiver extends ActionReceiver {
	private static final String TAG = "PersonalEditDataViewReceiver";
	private PersonalDataEditView mPersonalDataEditView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mPersonalDataEditView = (PersonalDataEditView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_UPLOADED_PORTRAIT)) {
			boolean porteait_uploaded = intent.getBooleanExtra("porteait_uploaded", false);
			MyLog.e(TAG,"porteait_uploaded="+porteait_uploaded);
			if(!porteait_uploaded) {
				// code defaults to 200, so a failure without a code gives no message.
				int code = intent.getIntExtra("code", 200);
				if(code == 400) {
					String reason = intent.getStringExtra("msg");
					if(reason.equals("INVALID_PASSWORD")) {
						BitmapUtil.showToast(mPersonalDataEditView, "您需要重新登录");
						Intent myIntent = new Intent(mPersonalDataEditView, RunLoginView.class);
						myIntent.putExtra("page_type", 3);
						mPersonalDataEditView.startActivity(myIntent);
					} else {
						BitmapUtil.showToast(mPersonalDataEditView, "上传信息失败");
					}
				}
			}
			
		} else if(action.equals(ActionType.ACTION_REFRESH_CREATEUSERINFO)) {
			int status_code = intent.getIntExtra("status_code", 400);
			if(status_code == 200) {
				BitmapUtil.showToast(mPersonalDataEditView, "修改信息成功！");
				mPersonalDataEditView.finish();
				// Only asks the runtime for a collection after finish; the runtime may ignore the
				// request.
				System.gc();
			} else {
				BitmapUtil.showToast(mPersonalDataEditView, "上传信息失败！");
			}
		}

	}

}
