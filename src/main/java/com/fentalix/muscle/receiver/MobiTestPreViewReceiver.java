/*
 * Tells MobiTestPreView whether the completed-test count request succeeded; status defaults to
 * false, so a broadcast without it is passed on as a failure.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.view.mobitest.MobiTestPreView;

public class MobiTestPreViewReceiver extends ActionReceiver{
	private MobiTestPreView mMobiTestPreView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mMobiTestPreView = (MobiTestPreView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_REFRESH_MOBITEST_COMPLETE_NUMBER)) {
			boolean status = intent.getBooleanExtra("status", false);
			mMobiTestPreView.showCompleteNumber(status);
		}
	}

}
