/*
 * Forwards two broadcasts to the AccountView that is this receiver's context: club member counts
 * go to toRefreshPeopleNumber, and the user-info signal calls showUserInfo.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.view.AccountView;

public class AccountViewReceiver extends ActionReceiver {
	private AccountView mAccountView;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is cast on every call, so it must be an AccountView; any other context
		// throws ClassCastException.
		mAccountView = (AccountView)context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_REFRESH_CLUB_USERS_MEMBER)) {
			String fale  = intent.getStringExtra("current_male_count");
			String all   = intent.getStringExtra("current_user_count");
			String female  = intent.getStringExtra("current_female_count");
			String club_name = intent.getStringExtra("club_name");
			
			// Counts are passed as strings in the order male, total, female, then club name; a
			// missing extra arrives as null.
			mAccountView.toRefreshPeopleNumber(fale, all, female, club_name);
		} else if(action.equals(ActionType.ACTION_REFRESH_GET_USERINFO)) {
			mAccountView.showUserInfo();
		}
	}

}
