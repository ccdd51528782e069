package com.fentalix.muscle.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.fentalix.muscle.service.MobiService;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A request thread. The client is made here and given the proxy of the current network: on a
 * mobile network with a default proxy host (a wap APN) setProxy runs, otherwise removeProxy.
 */
public abstract class HttpConn extends Thread {

	protected HttpHost mProxy = null;
	protected HttpClient mHttpclient;

	public HttpConn(MobiService service) {
		mHttpclient = new DefaultHttpClient();
		if (isWapNetwork(service)) {
			setProxy();
		} else {
			removeProxy();
		}
	}

	private boolean isWapNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& Proxy.getDefaultHost() != null;
	}

	public abstract void setProxy();

	public abstract void removeProxy();
}
