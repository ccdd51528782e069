package com.fentalix.muscle.log;

import android.util.Log;

import com.fentalix.muscle.BuildConfig;

/**
 * Debug log: writes to logcat while BuildConfig.DEBUG is on. It must not call ErrLog, which
 * calls it.
 */
public class MyLog {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg), t);
		}
	}
}
