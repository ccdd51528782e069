package com.fentalix.muscle.component.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月历：builds, in getCalederView, a weekday header and the weeks of the month set by
 * setCurrentYear / setCurrentMonth (0-based). setList flags the days with exercise (index day-1);
 * a tap on a day goes to the MyItemClick listener.
 */
public class CalendarView {

	public interface MyItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private static final int HEADER_COLOR = 0xFF888888;

	private Context mContext;
	private int mMonth;
	private int mYear;
	private ArrayList<Boolean> mList = new ArrayList<Boolean>();
	private MyItemClick mItemClick;

	public CalendarView(Context context) {
		mContext = context;
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
	}

	public void setCurrentMonth(int month) {
		mMonth = month;
	}

	public void setCurrentYear(int year) {
		mYear = year;
	}

	public void setList(ArrayList<Boolean> list) {
		mList = list;
	}

	public void setOnMyitemClick(MyItemClick itemClick) {
		mItemClick = itemClick;
	}

	public View getCalederView() {
		float s = mContext.getResources().getDisplayMetrics().density;
		int rowHeight = (int) (44 * s);
		LinearLayout grid = new LinearLayout(mContext);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout header = newRow((int) (28 * s));
		for (String title : mContext.getResources().getStringArray(R.array.calendar_week_titles)) {
			TextView tv = new TextView(mContext);
			tv.setText(title);
			tv.setTextColor(HEADER_COLOR);
			tv.setGravity(Gravity.CENTER);
			header.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		grid.addView(header);

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mYear, mMonth, 1);
		int blanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClick != null) {
					mItemClick.OnClick((DateWidgetDayCell) v);
				}
			}
		};
		LinearLayout row = null;
		int cells = (blanks + days + 6) / 7 * 7;
		for (int i = 0; i < cells; i++) {
			if (i % 7 == 0) {
				row = newRow(rowHeight);
				grid.addView(row);
			}
			int day = i - blanks + 1;
			View cell;
			if (day >= 1 && day <= days) {
				boolean status = day - 1 < mList.size() && mList.get(day - 1);
				cell = new DateWidgetDayCell(mContext, mYear, mMonth, day, status);
				cell.setOnClickListener(click);
			} else {
				cell = new View(mContext);
			}
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		return grid;
	}

	private LinearLayout newRow(int height) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return row;
	}
}
