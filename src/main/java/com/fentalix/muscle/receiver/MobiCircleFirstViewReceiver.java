/*
 * Runs the refresh chain of the circle home screen. A top-article result refreshes the top article
 * and, on success, asks for level 0 articles. While isSequentialFefresh is set, each level result
 * asks for the next level, so a full refresh walks levels 0, 1, 2 and 3 in turn. It also handles
 * an expired login reported by the user-info result.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.MobiCircleFirstView;

public class MobiCircleFirstViewReceiver extends ActionReceiver{
	private static final String TAG = "MobiCircleFirstViewReceiver";
	private MobiCircleFirstView mMobiCircleFirstView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mMobiCircleFirstView = (MobiCircleFirstView) context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_LIST_FIRST)) {
			// When request is false the list is left as it is, but the chain below still moves on
			// to the next level.
			boolean request = intent.getBooleanExtra("request", false);
			int level = intent.getIntExtra("level", 0);
			if(request) {
				String result = intent.getStringExtra("result"); 
				mMobiCircleFirstView.refreshArticleList(level,result);
			}
			
			// 如果是全部刷新,则刷新后面几个
			if(mMobiCircleFirstView.isSequentialFefresh) {
				// A result for level 3, or any other level, ends the chain: no case matches, so no
				// further request is made.
				switch(level) {
				case 0:
					mMobiCircleFirstView.getTopThreeArticlesWithLevel(1);
					break;
				case 1:
					mMobiCircleFirstView.getTopThreeArticlesWithLevel(2);
					break;
				case 2:
					mMobiCircleFirstView.getTopThreeArticlesWithLevel(3);
					break;
				}
			}
			
			// Runs on every list result, whether or not it succeeded.
			mMobiCircleFirstView.stopRefresh();
		} 
		else if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_TOP_ARTICLE)) {
			mMobiCircleFirstView.stopRefresh();
			boolean request = intent.getBooleanExtra("request", false);
			if(request) {
				String result = intent.getStringExtra("result");
				mMobiCircleFirstView.refreshTopArticle(result);
				// 如果置顶请求成功，则自动刷新文章列表
				mMobiCircleFirstView.getTopThreeArticlesWithLevel(0);
			} else {
				mMobiCircleFirstView.requestArticlesFail();
			}
		} else if(action.equals(ActionType.ACTION_REFRESH_GET_USERINFO)) {
			boolean status = intent.getBooleanExtra("status", false);
			if(!status) {
				// code defaults to -1, so only an explicit 400 with reason INVALID_PASSWORD leads
				// to newLogin.
				int errCode = intent.getIntExtra("code", -1);
				if(errCode == 400) {
					String reason = intent.getStringExtra("reason");
					if(reason.equals("INVALID_PASSWORD")) {
						mMobiCircleFirstView.newLogin();
						BitmapUtil.showToast(mMobiCircleFirstView, "您的登录已过期，请重新登录");
					}
				}
				
			}
		}
	}
}
