/*
 * Handles broadcast results for the show detail screen by casting the receiving context to
 * ShowItemDetailView and calling it per action. It reloads comments, applies fetched comments,
 * marks a liked comment, and updates the article's like count and like state. A missing status
 * extra counts as success here.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.fentalix.muscle.view.show.ShowItemDetailView;

public class ShowItemDetailViewreceiver extends ActionReceiver {

	private final static String TAG = "ShowItemDetailViewreceiver";
	private ShowItemDetailView mShowItemDetailView;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mShowItemDetailView = (ShowItemDetailView)context;
		String action = intent.getAction();
		MyLog.e(TAG,"action="+action);
		// Reloads comments starting from page argument 1.
		if(action.equals("mobicustomactionrefreshshowitemdetail")){
			mShowItemDetailView.getComment(1);
		}else if(action.equals("mobicustomactionrefreshgettedshowcomment")){
			boolean status = intent.getBooleanExtra("status", true);
			if(status){
				String comments = intent.getStringExtra("comments");
				mShowItemDetailView.refreshComment(comments);
			}
		}else if(action.equals("mobicustomactionrefreshcommentzaned")){
			boolean status = intent.getBooleanExtra("status", true);
			if(status){
				String commentid= intent.getStringExtra("commentid");
				mShowItemDetailView.refreshZanStatus(commentid);
				MyLog.e(TAG,action);
			}
		}else if(action.equals("mobicustomactionrefreshcircleitemzan")){
			boolean status = intent.getBooleanExtra("status", true);
			if(status){
				// Sets a static flag on MobiCircleFirstView so that screen can tell a like
				// changed; the like count only changes on success, but the like icon follows
				// status either way.
				MobiCircleFirstView.mChangeZan = true;
				mShowItemDetailView.changeLikeNumber();
			}
			mShowItemDetailView.setArticleZanStatus(status);
		}else if(action.equals("mobicustomactionrefreshcircleitemuserzan")){
			boolean status = intent.getBooleanExtra("status", true);
			if(status){
				int like = intent.getIntExtra("like", 0);
				// Like values other than 0 or 1 leave the current state unchanged.
				if(like == 0){
					mShowItemDetailView.setArticleZanStatus(false);
				}else if(like == 1){
					mShowItemDetailView.setArticleZanStatus(true);
				}
			}
		}
	
	}

}
