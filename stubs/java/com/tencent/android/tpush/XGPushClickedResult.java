// Stand-in for the XG push SDK's click result: the custom content of the push that opened the screen.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String mCustomContent;

	XGPushClickedResult(String customContent) {
		mCustomContent = customContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
