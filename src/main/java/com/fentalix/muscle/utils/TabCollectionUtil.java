package com.fentalix.muscle.utils;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.service.MobiService;

/**
 * MobiService owns the tables. Callers start it before they read MobiService.mTabCollection; the
 * start is asynchronous, so the collection may still be null right after.
 */
public class TabCollectionUtil {

	public static void startService(Context ctx) {
		if (MobiService.mTabCollection == null) {
			ctx.startService(new Intent(ctx, MobiService.class));
		}
	}
}
