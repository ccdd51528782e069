// Stand-in for the Baidu location SDK: a device that reports the place in the system property mobi.location ("province,city,district"), or nothing when it is unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() each ask for one report, delivered on the main looper while the
 * client is started; asks made while a report is pending share it.
 */
public class LocationClient {

	private static final String PROPERTY_LOCATION = "mobi.location";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;
	private boolean mPending = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	public int requestLocation() {
		if (mStarted) {
			report();
		}
		return 0;
	}

	private void report() {
		final String place = System.getProperty(PROPERTY_LOCATION);
		if (place == null || mPending) {
			return;
		}
		mPending = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPending = false;
				if (!mStarted) {
					return;
				}
				String[] names = place.split(",", 3);
				BDLocation location = new BDLocation(names[0].trim(),
						names.length > 1 ? names[1].trim() : "",
						names.length > 2 ? names[2].trim() : "");
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
