/*
 * Edits one plan's daily reminder time. onCreate reads the plan id and current time from the
 * intent, binds the views, then seeds a 24-hour TimePicker; the sure button formats the picker
 * back into a string and updates that plan's row through the service's table collection.
 */
package com.fentalix.muscle.view;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

/**
 * @category 提醒时间
 * Extras "plan_id" (int) and "param1" ("HH:mm"). Sure writes the time to plan_list.param1 of
 * that plan and closes (PlanAtrrEditView rebuilds "tixing_time" when it resumes); cancel and back
 * close without writing.
 */
public class TixingTimeEditView extends AbstractView implements View.OnClickListener {
	private TixingTimeEditView mContext = null;
	private ImageView iv_back;
	private TextView tv_title, tv_sure, tv_cancle;
	private TimePicker tp_tixing;
	/**
	 * Read from the "plan_id" extra with a default of 0, so without that extra the update targets
	 * _id 0.
	 */
	private int plan_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tixing_time_edit);
		plan_id = getIntent().getIntExtra("plan_id", 0);
		String param1 = getIntent().getStringExtra("param1");
		// A null or blank time seeds the picker with 20:00 instead.
		if (StringUtil.isBlank(param1)) {
			param1 = "20:00";
		}
		// Binds tp_tixing, which the next two lines need.
		autoLoad_tixing_time_edit();
		// Hour and minute come from either side of the colon, trimmed: " 7 : 5" gives 7 and 5. A
		// value without a colon, or with non-digits, throws here.
		tp_tixing.setCurrentHour(Integer.parseInt(param1.split(":")[0].trim()));
		tp_tixing.setCurrentMinute(Integer.parseInt(param1.split(":")[1].trim()));
	}

	public void autoLoad_tixing_time_edit() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.everyday_tixing);
		tp_tixing = (TimePicker) findViewById(R.id.tp_tixing);
		tp_tixing.setIs24HourView(true);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.tv_cancle:
			onBackPressed();
			break;
		case R.id.tv_sure:
			ContentValues cvs = new ContentValues();
			// %02d pads both fields, so 7 and 5 become "07:05", the form onCreate parses back.
			cvs.put("param1", String.format("%02d:%02d", tp_tixing.getCurrentHour(),
					tp_tixing.getCurrentMinute()));
			// Starts the service first. If MobiService.mTabCollection is still null, nothing is
			// written but the screen still closes.
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				MobiService.mTabCollection.mPlanListTable.update(cvs, "_id=?",
						new String[] { String.valueOf(plan_id) });
			}
			finish();
			System.gc();
			break;
		default:
			break;
		}
	}
}
