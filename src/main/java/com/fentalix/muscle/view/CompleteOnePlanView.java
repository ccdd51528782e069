/*
 * Shows a small completion window after a plan has been played, records one more completion of
 * that plan for today, and then closes either back past the video viewer or so the plan can be
 * replayed. onCreate sets the window flags, binds the two buttons and reads plan_id from the
 * intent before writing the log, because the log row is keyed by that id. The back key, a tap
 * outside the window and the back button all end in onBackPressed. That method sets the static
 * isFinish flag of the viewer chosen by plan_id, while restart sets the same flag to false
 * instead.
 */
package com.fentalix.muscle.view;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.TabCollectionUtil;

import java.util.Calendar;

public class CompleteOnePlanView extends AbstractView implements View.OnClickListener{

	private CompleteOnePlanView mContext = null;
	private ImageView complete_back;
	private ImageView complete_restart;

	private static final String TAG = "CompleteOnePlanView";


	private int plan_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;


		// Together these two flags let touches outside this window reach the activity as
		// MotionEvent.ACTION_OUTSIDE, which onTouchEvent turns into a back press.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.complete_oneplan);
		autoLoad_complete_oneplan();


		if(getIntent() != null){
			// A missing extra leaves plan_id at 0, which the 10000 threshold below treats as a
			// saved plan.
			plan_id = getIntent().getIntExtra("plan_id", 0);
		}
		
		insertToExerciseLog();


	}
	/**
	 * Keeps one log row per date and plan and raises its complete_cishu by one. For example, a
	 * plan already logged twice today gets 3 through the update, while an unlogged plan gets a new
	 * row with 1. Nothing is written while the shared table collection is still null.
	 */
	private void insertToExerciseLog()
	{
		TabCollectionUtil.startService(mContext);
		Calendar mCalendar = Calendar.getInstance();
		int mYear= mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is stored as 0 and the query and row must both
		// use this same convention.
		int mMonth = mCalendar.get(Calendar.MONTH);
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		if(MobiService.mTabCollection != null)
		{
			int cishu = MobiService.mTabCollection.getExerciseCishu(mYear, mMonth, mDay, plan_id);
			ContentValues cv = new ContentValues();
			cv.put("year", mYear);
			cv.put("month", mMonth);
			cv.put("day", mDay);
			cv.put("plan_id", plan_id);
			if(cishu==0)
			{
				
				cv.put("complete_cishu", 1);
				MobiService.mTabCollection.mExerciseLogTable.insert(cv);
			}
			else
			{
				
				cv.put("complete_cishu", (cishu+1));
				// The where arguments repeat the four values put into cv, so only today's row for
				// this plan is changed.
				MobiService.mTabCollection.mExerciseLogTable.update(cv, "year=? and month=? and day=? and plan_id=?", 
						new String[]{String.valueOf(mYear),String.valueOf(mMonth),String.valueOf(mDay),String.valueOf(plan_id)});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		final int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_OUTSIDE:
			onBackPressed();
			flag = true;
			break;
		default:
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}

	public void autoLoad_complete_oneplan(){

		complete_back = (ImageView) findViewById (R.id.complete_back);
		complete_back.setOnClickListener(this);
		complete_restart = (ImageView) findViewById (R.id.complete_restart);
		complete_restart.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// plan ids from 10000 up are played by the course viewer
		if(plan_id >= 10000){
			VideoViewerCourseView.isFinish = true;
		}else{
			VideoViewerSavedPlanView.isFinish = true;
		}
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_back:
			// plan ids from 10000 up are played by the course viewer
			if(plan_id >= 10000){
				VideoViewerCourseView.isFinish = true;
			}else{
				VideoViewerSavedPlanView.isFinish = true;
			}
			onBackPressed();
			break;
		case R.id.complete_restart:
			// Restart clears the flag and finishes only this window, skipping onBackPressed and
			// its flag setting.
			if(plan_id >= 10000){
				VideoViewerCourseView.isFinish = false;
			}else{
				VideoViewerSavedPlanView.isFinish = false;
			}
			finish();
			break;
		}
	}

}
