/*
 * Listens for the running-log refresh broadcast and makes the receiving RunningLogView reload its
 * log; the receiving context must be that view.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.running.RunningLogView;

public class RunningLogViewReceiver extends ActionReceiver {

	private RunningLogView mRunningLogView;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast fails unless this receiver was registered by a RunningLogView, since the view
		// is taken from the context and not from the intent.
		mRunningLogView = (RunningLogView) context;
		if (intent.getAction().equals("mobicustomactionrefreshrunninglog")) {
			MyLog.e("RunningLogViewReceiver", "RunningLogViewReceiver");
			mRunningLogView.refreshRunningLog();
		}
	}

}
