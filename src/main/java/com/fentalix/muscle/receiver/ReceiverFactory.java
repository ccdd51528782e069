/*
 * Maps an ActionType int code to a new receiver for one screen, building a fresh instance on every
 * call. An unknown code is logged as an error and null is returned.
 */
package com.fentalix.muscle.receiver;

import com.fentalix.muscle.log.MyLog;

public class ReceiverFactory {
	private static final String TAG = "ReceiverFactory";

	/**
	 * Most receivers cast their context to one view class, so the code passed here must match the
	 * screen whose context will reach onReceive; for example REFRESH_CLUB_USERS (108) builds an
	 * AccountViewReceiver, which needs an AccountView.
	 */
	public static ActionReceiver create(int type) {
		ActionReceiver receiver = null;
		switch(type) {
		case ActionType.UI_ACTION:
			receiver = new UIActionReceiver();
			break;
		case ActionType.REFRESH_LEARNVIEW:
			receiver = new LearnViewReceiver();
			break;
		case ActionType.REFRESH_CIRCLR_ITEM_DETAIL:
			receiver = new CircleItemDetailViewReceiver();
			break;
		case ActionType.REFRESH_NOTIFACATION_ITEM_DETAIL:
			receiver = new NotifcationItemDetailViewReceiver();
			break;
		case ActionType.REFRESH_CIRCLR_LIST:
			receiver = new MobiCircleViewReceiver();
			break;
		case ActionType.REFRESH_WEATHER:
			receiver = new ExerCiseLogViewReceiver();
			break;
			
		case ActionType.REFRESH_USER_LOGIN_MEMBER:
			receiver = new ToCloseLoginReceiver();
			break;
			
		// This receiver handles both the club member counts and the user-info signal for the
		// account screen.
		case ActionType.REFRESH_CLUB_USERS:
			receiver = new AccountViewReceiver();
			break;
		case ActionType.REFRESH_RUNNING_LOG:
			receiver = new RunningLogViewReceiver();
			break;
		case ActionType.REFRESH_SETTING_VIEW:
			receiver = new SettingViewReceiver();
			break;
		case ActionType.REFRESH_CREATEUSERINFO_VIEW:
			receiver = new CreateUserInfoViewReceiver();
			break;
		case ActionType.REFRESH_PERSONAL_EDIT_DATA_VIEW:
			receiver = new PersonalEditDataViewReceiver();
			break;
		case ActionType.REFRESH_CIRCLR_LIST_FIRST:
			receiver = new MobiCircleFirstViewReceiver();
			break;
		case ActionType.REFRESH_MOBI_CIRCLE_SEARCH:
			receiver = new MobiCircleSearchViewReceiver();
			break;
		case ActionType.REFRESH_MOBITEST_PREVIEW:
			receiver = new MobiTestPreViewReceiver();
			break;
		case ActionType.REFRESH_SHOW_UPLOAD:
			receiver = new ShowUploadViewReceiver();
			break;
		case ActionType.REFRESH_SHOW_MAIN:
			receiver = new ShowMainViewReceiver();
			break;
		case ActionType.REFRESH_SHOW_ITEM_DETAIL:
			receiver = new ShowItemDetailViewreceiver();
			break;
		case ActionType.REFRESH_SHOW_TAG_DETAIL:
			receiver = new ShowTagDetailViewReceiver();
			break;
			
		// Codes with no case here, such as DOWNLOAD_BACKGROUND (3), land here and leave receiver
		// null.
		default:
			MyLog.e(TAG, "ReceiverFactory - create(): unsolved action type!");
		
		}
		return receiver;
	}
}
