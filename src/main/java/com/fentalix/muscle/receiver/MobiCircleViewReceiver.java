/*
 * Updates the circle list screen from three broadcasts: list results, per-item count changes, and
 * top-article results for the banner. A list result always ends by stopping both the
 * pull-to-refresh and the load-more indicators, whether it succeeded or not.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.MobiCircleView;

public class MobiCircleViewReceiver extends ActionReceiver{
	private static final String TAG = "MobiCircleViewReceiver";
	private MobiCircleView mMobiCircleView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mMobiCircleView = (MobiCircleView) context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_LIST)) {
			MyLog.e(TAG,"MobiCircleViewReceiver");
			boolean request = intent.getBooleanExtra("request", false);
			if(request) {
				// list_type defaults to 1. Cases 1 and 2 pass the same values the default branch
				// would, so every type reaches refresh(type, is_all).
				int type = intent.getIntExtra("list_type", 1);
				boolean is_all = intent.getBooleanExtra("is_all", false);
				switch(type) {
				case 1:
					mMobiCircleView.refresh(1,is_all);
					break;
				case 2:
					mMobiCircleView.refresh(2,is_all);
					break; 
				default:
					mMobiCircleView.refresh(type,is_all);
					break;
				}
			} else {
				mMobiCircleView.showRequestFailRl();
			}
			mMobiCircleView.stopRefresh();
			mMobiCircleView.stopLoadMore();
		} else if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_ITEM_COUNTS_INFO)) {
			mMobiCircleView.refreshCircleItemCountsInfo();
		} else if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_TOP_ARTICLE)) {
			// The refresh indicator stops first; a failed top-article request leaves the banner
			// unchanged.
			mMobiCircleView.stopRefresh();
			boolean request = intent.getBooleanExtra("request", false);
			if(request) {
				String result = intent.getStringExtra("result");
				mMobiCircleView.refreshBanner(result);
			}
		}
			
	}
}
