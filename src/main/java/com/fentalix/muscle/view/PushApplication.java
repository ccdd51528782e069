package com.fentalix.muscle.view;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the bitmaps handed between the show screens (crop, filter) and sets up
 * the image loader once for every screen.
 */
public class PushApplication extends Application {
	private Map<String, Bitmap> mMemCache = new HashMap<String, Bitmap>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Object getMemCache(String key) {
		return mMemCache.get(key);
	}

	public void setMemCache(String key, Bitmap value) {
		mMemCache.put(key, value);
	}

	public void removeMemCache(String key) {
		mMemCache.remove(key);
	}
}
