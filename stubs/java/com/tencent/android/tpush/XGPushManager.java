// Stand-in for the XG push SDK: registration always succeeds, and a push click is an opening intent carrying EXTRA_CUSTOM_CONTENT.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The registered state and the device token are kept in the stand-in's own preferences.
 */
public class XGPushManager {

	/** String extra of the intent that opens a screen from a push: the push's custom content. */
	public static final String EXTRA_CUSTOM_CONTENT = "com.tencent.android.tpush.EXTRA_CUSTOM_CONTENT";

	private static final String PREFS = "xg_push_stand_in";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_TOKEN = "token";

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		prefs.edit().putBoolean(KEY_ENABLED, true).putString(KEY_TOKEN, token).commit();
		final String deviceToken = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken, 0);
			}
		});
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_ENABLED, false).commit();
	}

	public static boolean isEnableService(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
	}

	/**
	 * The click result when the activity was opened from a push, else null.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		String customContent = intent == null ? null : intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		return customContent == null ? null : new XGPushClickedResult(customContent);
	}
}
