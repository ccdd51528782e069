/*
 * Passes weather updates to ExerciseLogView. The temperature and air-quality strings from
 * ACTION_REFRESH_WEATHER are logged, then handed to refresh.
 */
package com.fentalix.muscle.receiver;

import android.content.Context;
import android.content.Intent;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.view.ExerciseLogView;

public class ExerCiseLogViewReceiver extends ActionReceiver {
	private ExerciseLogView mExerciseLogView;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context must be the ExerciseLogView, or the cast throws.
		mExerciseLogView = (ExerciseLogView) context;
		String action = intent.getAction();
		if(action.equals(ActionType.ACTION_REFRESH_WEATHER)) {
			String weather_temp = intent.getStringExtra("weather_temp");
			String aqi = intent.getStringExtra("aqi");
			MyLog.e("ExerCiseLogViewReceiver","weather_temp" +weather_temp+
					";aqi="+aqi);
			mExerciseLogView.refresh(weather_temp,aqi);
		}
	}
}
