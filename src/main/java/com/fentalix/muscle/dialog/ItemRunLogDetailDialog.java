/*
 * Dialog showing one running record from the list passed in: its date, start time, distance,
 * calories and duration, plus the user's nickname, round portrait, province and city from Utils.
 * The record is picked by position from a list of string maps. Closing by the close icon or by the
 * back key goes through onBackPressed, which dismisses the dialog.
 */
package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.running.RunningLogView;

import java.util.List;
import java.util.Map;

/**
 * 显示单个跑步所有详情
 */
public class ItemRunLogDetailDialog extends Dialog implements View.OnClickListener {
	private RunningLogView mContext;
	private List<Map<String, String>> logList = null;
	private TextView tv_month_day;
	private TextView tv_hour_minutes;
	private ImageView iv_portrait;
	private TextView tv_distance;
	private TextView tv_cal;
	private TextView tv_duration;
	private ImageView iv_close;
	private int mPosition = -1;
	private TextView mProvinceNameTv, mCityNameTv;
	private Utils mUtils = null;
	private TextView user_nickname_tv;

	public ItemRunLogDetailDialog(Context context, int theme,
			List<Map<String, String>> logList, int position) {
		super(context, theme);
		// The context must be a RunningLogView, and position must be a valid index into logList,
		// or onCreate fails when it reads the record.
		mContext = (RunningLogView) context;
		this.logList = logList;
		mPosition = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_item_detail);

		mUtils = new Utils(mContext);
		tv_month_day = (TextView) findViewById(R.id.tv_month_day);
		tv_hour_minutes = (TextView) findViewById(R.id.tv_hour_minutes);
		iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_cal = (TextView) findViewById(R.id.tv_cal);
		tv_duration = (TextView) findViewById(R.id.tv_duration);
		mProvinceNameTv = (TextView) findViewById(R.id.province_name_tv);
		mCityNameTv = (TextView) findViewById(R.id.city_name_tv);
		user_nickname_tv = (TextView) findViewById(R.id.user_nickname_tv);
		user_nickname_tv.setText(mUtils.getUserNickName());

		// The start_time string is parsed to a long and formatted twice, as month-day and as
		// hour-minute. For the other fields, a key missing from the map shows as null followed by
		// the unit.
		tv_month_day.setText(DateUtil.unixtimeToMonthDay(StringUtil.parseDateToLong(logList.get(mPosition).get("start_time"))));
		tv_distance.setText(logList.get(mPosition).get("distance") + "m");
		tv_duration.setText(logList.get(mPosition).get("duration") + "s");
		tv_hour_minutes.setText(DateUtil.unixtimeToPointHourMinute(StringUtil.parseDateToLong(logList.get(mPosition).get("start_time"))));
		tv_cal.setText(logList.get(mPosition).get("calories") + "cal");

		try {
			String headPortarit = mUtils.getUserHeadPortrait();
			// A blank stored portrait keeps the layout's default image, and any failure while
			// loading is only printed.
			if (StringUtil.isNotBlank(headPortarit)) {
				Uri selectedImage = Uri.parse(headPortarit);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage);
				int width = bitmap.getWidth();
				// The bitmap's own width is passed as the size of the circle made from it.
				iv_portrait.setImageBitmap(Utils.createCircleImage(bitmap, width));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mProvinceNameTv.setText(mUtils.getUserProvince());
		mCityNameTv.setText(mUtils.getUserCity());

		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
	}


	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
		System.gc();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key-down is handled here so the dialog closes through onBackPressed, and false
		// is returned for it; every other key event takes the normal path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
