// Stand-in for the Weibo SDK's web page object.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	/**
	 * The stand-in app shows no thumbnail, so the bitmap is not kept (callers recycle it next).
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
