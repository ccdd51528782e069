package com.fentalix.muscle.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by MobiService's repeating alarm; starts the service again if it was stopped.
 */
public class RestartServiceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, MobiService.class));
	}
}
