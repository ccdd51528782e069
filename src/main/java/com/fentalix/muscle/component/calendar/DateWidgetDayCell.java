package com.fentalix.muscle.component.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 日历中的一天：draws its day number, on a round mark when status is true (a day with exercise).
 * iDateMonth is 0-based, as Calendar.MONTH.
 */
public class DateWidgetDayCell extends View {

	private static final int TEXT_COLOR = 0xFF444444;
	private static final int MARK_COLOR = 0xFF26A0DA;
	private static final int MARK_TEXT_COLOR = 0xFFFFFFFF;

	public int iDateYear = 0;
	public int iDateMonth = 0;
	public int iDateDay = 0;
	public boolean status = false;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DateWidgetDayCell(Context context, int year, int month, int day, boolean status) {
		super(context);
		this.iDateYear = year;
		this.iDateMonth = month;
		this.iDateDay = day;
		this.status = status;
		mTextPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mMarkPaint.setColor(MARK_COLOR);
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (status) {
			canvas.drawCircle(cx, cy, Math.min(getWidth(), getHeight()) * 0.4f, mMarkPaint);
			mTextPaint.setColor(MARK_TEXT_COLOR);
		} else {
			mTextPaint.setColor(TEXT_COLOR);
		}
		canvas.drawText(String.valueOf(iDateDay), cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
