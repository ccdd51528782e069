/*
 * Drives the main show screen's two-step load from broadcasts. The top-pictures result is applied
 * on success and toasts "请求失败" on failure, but either way it then requests the hot list. The
 * hot-list result either refreshes the list or calls refreshFail with the same toast. A missing
 * status extra counts as failure.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.show.ShowMainView;

public class ShowMainViewReceiver extends ActionReceiver {
	
	private final static String TAG = "ShowUploadViewReceiver";
	private ShowMainView mShowMainView;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mShowMainView = (ShowMainView)context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals("mobicustomactionrefreshmobishowtopshow")){
			boolean status = intent.getBooleanExtra("status", false);
			if (status) {
				String posts = intent.getStringExtra("posts");
				mShowMainView.refreshTopPic(posts);
				// Requested in both branches so a failed top load still fills the hot list.
				mShowMainView.getHotShow();
			}else{
				BitmapUtil.showToast(mShowMainView, "请求失败");
				mShowMainView.getHotShow();
			}
		}else if(action.equals("mobicustomactionrefreshmobishowhotshow")){
			boolean status = intent.getBooleanExtra("status", false);
			if(status){
				mShowMainView.refreshHotShow();
			}else{
				mShowMainView.refreshFail();
				BitmapUtil.showToast(mShowMainView, "请求失败");
			}
		}
	}
	
}
