/*
 * Drives the article detail screen from network results. The article-detail result asks for
 * comments, and later broadcasts deliver the comments, comment likes, the article's like state and
 * related articles. Most branches read a boolean "status" extra that defaults to true, so a
 * broadcast without it is treated as success.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.CircleItemDetailView;
import com.fentalix.muscle.view.MobiCircleFirstView;

public class CircleItemDetailViewReceiver extends ActionReceiver{
	private static final String TAG = "CircleItemDetailViewReceiver";
	private CircleItemDetailView mCircleItemDetailView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mCircleItemDetailView = (CircleItemDetailView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_ITEM_DETAIL)) {
			// The comment request started here comes back as ACTION_REFRESH_GETTED_COMMENT below.
			mCircleItemDetailView.getComment(1);
		} else if(action.equals(ActionType.ACTION_REFRESH_GETTED_COMMENT)) {
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				String comments = intent.getStringExtra("comments");
				mCircleItemDetailView.refreshComment(comments);
			}
			
		} else if(action.equals(ActionType.ACTION_REFRESH_COMMENT_ZANED)) {
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				String commentid = intent.getStringExtra("commentid");
				mCircleItemDetailView.refreshZanStatus(commentid);
				MyLog.e(TAG,action);
			}
		} else if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_ITEM_ZAN)) {
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				// Sets a static field on MobiCircleFirstView, shared by every instance; the detail
				// view is updated below whatever the status.
				MobiCircleFirstView.mChangeZan = true;
			}
			mCircleItemDetailView.setArticleZanStatus(status);
		} else if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_ITEM_USER_ZAN)) {
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				int like = intent.getIntExtra("like", 0);
				// like 0 shows not liked and 1 shows liked; any other value, or a failed status,
				// leaves the view unchanged.
				if(like == 0) {
					mCircleItemDetailView.setArticleZanStatus(false);
				} else if(like == 1) {
					mCircleItemDetailView.setArticleZanStatus(true);
				}
			}
		} 
		// This starts a new if instead of continuing the else-if chain, but it still fires only
		// for the related-article action, since no action string equals two different constants.
		if(action.equals(ActionType.ACTION_REFRESH_MOBI_CIRCLE_RALATED_ARTICLE)) {
			boolean status = intent.getBooleanExtra("status", true);
			if(status) {
				String ralated = intent.getStringExtra("ralated");
				mCircleItemDetailView.refreshRalatedArticle(ralated);
			} else {
				mCircleItemDetailView.noRalatedArticle();
			}
				
		}
	}
	

}
