package com.fentalix.muscle.utils;

import android.app.ActionBar;

import java.lang.reflect.Method;

/**
 * Calls the ActionBar methods that only some Meizu builds have, through reflection. Where the
 * method is absent nothing happens.
 */
public class SmartBarUtils {

	public static void setActionBarViewCollapsable(ActionBar actionbar, boolean collapsable) {
		invoke(actionbar, "setActionBarViewCollapsable", collapsable);
	}

	public static void setActionBarTabsShowAtBottom(ActionBar actionbar, boolean showAtBottom) {
		invoke(actionbar, "setTabsShowAtBottom", showAtBottom);
	}

	private static void invoke(ActionBar actionbar, String name, boolean value) {
		try {
			Method method = Class.forName("android.app.ActionBar").getMethod(name, boolean.class);
			method.invoke(actionbar, value);
		} catch (Exception e) {
		}
	}
}
