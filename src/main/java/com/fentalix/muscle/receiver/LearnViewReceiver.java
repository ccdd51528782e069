/*
 * Logs each received action at debug level and makes no other change; unlike the other receivers,
 * it never casts its context.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;

public class LearnViewReceiver extends ActionReceiver {
	private static final String TAG = "LearnViewReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyLog.d(TAG, "action="+action);
		if(action.equals("refresh_muscle")) {
			
		}
	}

}
