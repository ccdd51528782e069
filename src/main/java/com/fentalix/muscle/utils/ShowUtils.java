/*
 * Stores and reads one string, the temporary bitmap URI, in a private SharedPreferences file named
 * MOBI_SHOW_PREF. The preferences object is opened on first use from the given Context and reused
 * after that.
 */
package com.fentalix.muscle.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShowUtils {

	private static final String SHARED_PREFERENCES_NAME = "MOBI_SHOW_PREF";
	private static final int SHARED_PREFERENCES_MODE = Context.MODE_PRIVATE;
	private Context mContext;
	private SharedPreferences mSharedPreferences;

	/**
	 * Opens the preferences once and keeps them. If opening throws, the stack trace is printed and
	 * null is returned.
	 */
	private SharedPreferences  getShowPreferences() {
		SharedPreferences preferences = null;
		try {
			if (this.mSharedPreferences == null)
				this.mSharedPreferences = this.mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
						SHARED_PREFERENCES_MODE);
			preferences = this.mSharedPreferences;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preferences;
	}

	public ShowUtils(Context context) {
		this.mContext = context;
	}
	
	public void setShowPreTempBmpUri(String tempBmp) {
		SharedPreferences.Editor editor = getShowPreferences().edit();
		editor.putString("temp_bitmap_uri",tempBmp);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String getShowPreTempBmpUri() {
		SharedPreferences preferences = getShowPreferences();
		// Returns an empty string when no URI has been saved.
		return preferences.getString("temp_bitmap_uri","");
	}
}
