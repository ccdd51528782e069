package com.fentalix.muscle.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮选择器：竖直滚动的列表，当前项停在中间的选中带里。Drag or fling to move it; on release it
 * settles on the nearest item, which is the current item from then on.
 */
public class WheelView extends View {

	/** Text size in px, read when the wheel is first measured or drawn. */
	public static int TEXT_SIZE = 24;

	private static final int ITEM_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF222222;
	private static final int BAND_COLOR = 0x3326A0DA;
	private static final int BAND_LINE_COLOR = 0xFF26A0DA;

	private WheelAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	/** Position shown at the centre, in items: equals mCurrentItem when at rest. */
	private float mPos = 0;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private Paint mBandPaint;
	private Paint mShadePaint;
	private int mItemHeight;

	private float mLastY;
	private VelocityTracker mVelocity;
	private Scroller mScroller;
	private final int mMinFling;

	private final Runnable mSettleStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				mPos = mScroller.getCurrY() / (float) mItemHeight;
				invalidate();
				postDelayed(this, 16);
			} else {
				mPos = mCurrentItem;
				invalidate();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		stopSettle();
		mAdapter = adapter;
		mCurrentItem = 0;
		mPos = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		stopSettle();
		mCurrentItem = index;
		mPos = index;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void initPaints() {
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(TEXT_SIZE);
		mItemPaint.setColor(ITEM_COLOR);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint = new Paint(mItemPaint);
		mValuePaint.setColor(VALUE_COLOR);
		mValuePaint.setFakeBoldText(true);
		mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadePaint = new Paint();
		mItemHeight = TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mItemPaint == null) {
			initPaints();
		}
		int len = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		int width = (int) (Math.max(len, 3) * TEXT_SIZE * 1.2f) + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mShadePaint == null) {
			initPaints();
		}
		// top and bottom fade towards the edges
		mShadePaint.setShader(new LinearGradient(0, 0, 0, h,
				new int[] { 0xEEFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xEEFFFFFF },
				new float[] { 0f, 0.35f, 0.65f, 1f }, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mItemPaint == null) {
			initPaints();
		}
		int w = getWidth();
		float centerY = getHeight() / 2f;
		float half = mItemHeight / 2f;

		// centre band
		mBandPaint.setStyle(Paint.Style.FILL);
		mBandPaint.setColor(BAND_COLOR);
		canvas.drawRect(0, centerY - half, w, centerY + half, mBandPaint);
		mBandPaint.setColor(BAND_LINE_COLOR);
		mBandPaint.setStrokeWidth(2);
		canvas.drawLine(0, centerY - half, w, centerY - half, mBandPaint);
		canvas.drawLine(0, centerY + half, w, centerY + half, mBandPaint);

		int count = getItemsCount();
		int shown = Math.round(mPos);
		int first = (int) Math.floor(mPos) - mVisibleItems / 2 - 1;
		int last = (int) Math.ceil(mPos) + mVisibleItems / 2 + 1;
		float textOffset = -(mItemPaint.ascent() + mItemPaint.descent()) / 2;
		for (int i = Math.max(0, first); i <= Math.min(count - 1, last); i++) {
			String text = mAdapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - mPos) * mItemHeight + textOffset;
			canvas.drawText(text, w / 2f, y, i == shown ? mValuePaint : mItemPaint);
		}

		canvas.drawRect(0, 0, w, getHeight(), mShadePaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || mItemHeight == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopSettle();
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			mPos -= (y - mLastY) / mItemHeight;
			mLastY = y;
			mPos = Math.max(0, Math.min(getItemsCount() - 1, mPos));
			mCurrentItem = Math.round(mPos);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocity.computeCurrentVelocity(1000);
			float vy = mVelocity.getYVelocity();
			mVelocity.recycle();
			mVelocity = null;
			float target = mPos;
			if (Math.abs(vy) > mMinFling) {
				// distance a free fling would travel, then rounded to an item
				mScroller.fling(0, 0, 0, (int) -vy, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
				target += mScroller.getFinalY() / (float) mItemHeight;
				mScroller.forceFinished(true);
			}
			settleTo(Math.round(Math.max(0, Math.min(getItemsCount() - 1, target))));
			break;
		}
		return true;
	}

	/**
	 * The item becomes current at once; the wheel then glides there.
	 */
	private void settleTo(int item) {
		mCurrentItem = item;
		int from = (int) (mPos * mItemHeight);
		int dy = item * mItemHeight - from;
		int duration = Math.min(600, 150 + Math.abs(dy) / 4);
		mScroller.startScroll(0, from, 0, dy, duration);
		removeCallbacks(mSettleStep);
		post(mSettleStep);
	}

	private void stopSettle() {
		removeCallbacks(mSettleStep);
		mScroller.forceFinished(true);
	}
}
