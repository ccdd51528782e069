/*
 * Applies fetched tag-detail results to the ShowTagDetailView receiving the broadcast. On success
 * it passes the is_all flag through to refreshList, and on failure or a missing status it only
 * shows a toast.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.show.ShowTagDetailView;

public class ShowTagDetailViewReceiver extends ActionReceiver {

	private final static String TAG = "ShowTagDetailViewReceiver";
	private ShowTagDetailView mShowTagDetailView;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mShowTagDetailView =(ShowTagDetailView) context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals("mobicustomactionrefreshgettedshowtag")){
			boolean status = intent.getBooleanExtra("status", false);
			if(status){
				boolean is_all = intent.getBooleanExtra("is_all", false);
				mShowTagDetailView.refreshList(is_all);
			}else{
				BitmapUtil.showToast(mShowTagDetailView, "请求失败");
			}
		}
		
	}

}
