/*
 * When the article-detail result arrives, calls load on the NotificationItemView that is this
 * receiver's context; every other action is ignored.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.push.NotificationItemView;

public class NotifcationItemDetailViewReceiver extends ActionReceiver{
	private NotificationItemView mNotificationItemView;
	@Override
	public void onReceive(Context context, Intent intent) {
		mNotificationItemView = (NotificationItemView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_REFRESH_CIRCLE_ITEM_DETAIL)) {
			mNotificationItemView.load();
		} 
	}
	

}
