package com.fentalix.muscle.receiver;

import android.content.BroadcastReceiver;

import com.fentalix.muscle.service.MobiService;

/**
 * Base of every receiver that ReceiverFactory builds. mService is set by the receivers that
 * MobiService registers.
 */
public abstract class ActionReceiver extends BroadcastReceiver {

	protected MobiService mService;
}
