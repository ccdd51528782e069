package com.fentalix.muscle.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：a ring filled clockwise from the top by the progress (0..1), with a thumb at the
 * end of the fill and a marker line across the ring at the marker progress.
 */
public class HoloCircularProgressBar extends View {

	private static final int PROGRESS_COLOR = 0xFF26A0DA;
	private static final int BACKGROUND_COLOR = 0x4426A0DA;
	private static final int MARKER_COLOR = 0xFFFF8A00;

	private float mProgress = 0f;
	private float mMarkerProgress = 0f;
	private final float mStrokeWidth;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = 8 * getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mDotPaint.setStyle(Paint.Style.FILL);
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public void setMarkerProgress(float progress) {
		mMarkerProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// room for the thumb, which is wider than the ring
		float r = size / 2f - mStrokeWidth * 1.5f;
		if (r <= 0) {
			return;
		}
		mOval.set(cx - r, cy - r, cx + r, cy + r);

		mRingPaint.setColor(BACKGROUND_COLOR);
		canvas.drawCircle(cx, cy, r, mRingPaint);
		mRingPaint.setColor(PROGRESS_COLOR);
		canvas.drawArc(mOval, -90, 360 * mProgress, false, mRingPaint);

		// marker: a short line across the ring
		double a = Math.toRadians(360 * mMarkerProgress - 90);
		float in = r - mStrokeWidth, out = r + mStrokeWidth;
		mRingPaint.setColor(MARKER_COLOR);
		canvas.drawLine(cx + (float) Math.cos(a) * in, cy + (float) Math.sin(a) * in,
				cx + (float) Math.cos(a) * out, cy + (float) Math.sin(a) * out, mRingPaint);

		// thumb at the end of the progress
		a = Math.toRadians(360 * mProgress - 90);
		mDotPaint.setColor(PROGRESS_COLOR);
		canvas.drawCircle(cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, mStrokeWidth * 1.2f, mDotPaint);
	}
}
