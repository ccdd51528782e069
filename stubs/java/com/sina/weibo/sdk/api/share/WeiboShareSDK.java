// Stand-in for the Weibo SDK: an installed, supported Weibo app that accepts every share and
// answers success when the sharing screen comes back.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	/** The share handed to the stand-in app and not answered yet. */
	private static SendMultiMessageToWeiboRequest sent;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				sent = request;
				return true;
			}

			/**
			 * The app reads the answer when its sharing screen is created again on the way back.
			 */
			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (sent == null) {
					return false;
				}
				sent = null;
				BaseResponse answer = new BaseResponse();
				answer.errCode = WBConstants.ErrorCode.ERR_OK;
				answer.errMsg = "";
				response.onResponse(answer);
				return true;
			}
		};
	}
}
