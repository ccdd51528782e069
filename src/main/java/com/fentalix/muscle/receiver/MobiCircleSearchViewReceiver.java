/*
 * Delivers search results to MobiCircleSearchView: a successful
 * ACTION_REFRESH_MOBI_CIRCLE_SEARCH_RESULT passes the "result" string to refreshResult, and a
 * failed one calls requestFail.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.search.MobiCircleSearchView;

public class MobiCircleSearchViewReceiver extends ActionReceiver{
	private static final String TAG = "MobiCircleSearchViewReceiver";
	private MobiCircleSearchView mMobiCircleSearchView = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		mMobiCircleSearchView = (MobiCircleSearchView) context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals(ActionType.ACTION_REFRESH_MOBI_CIRCLE_SEARCH_RESULT)) {
			// status defaults to true, so a broadcast without it goes to refreshResult, with null
			// if "result" is also missing.
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				String result = intent.getStringExtra("result");
				mMobiCircleSearchView.refreshResult(result);
			} else {
				mMobiCircleSearchView.requestFail();
			}
			
		}
	}
}
