package com.fentalix.muscle.component;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 轮播翻页：一页一个 adapter 视图，左右滑动翻页，可按时间自动翻到下一页（按住时暂停）。
 * Only the current page and its two neighbours are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final int SNAP_DURATION = 400;

	private Adapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};
	/** Adapter position shown, and the position of child 0. */
	private int mCurrent;
	private int mFirst;
	private final ArrayList<View> mRecycled = new ArrayList<View>();

	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop;
	private final int mMinFling;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private ViewSwitchListener mListener;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFlow = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mCurrent < mAdapter.getCount() - 1) {
				snapTo(mCurrent + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirst = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		load(0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent - mFirst);
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		load(position);
		scrollTo((mCurrent - mFirst) * getWidth(), 0);
		requestLayout();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mFlow);
		mHandler.postDelayed(mFlow, mTimeSpan);
	}

	private void reload() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mFirst = mCurrent;
		load(mCurrent);
		requestLayout();
	}

	/** Makes position the current page and keeps its neighbours loaded beside it. */
	private void load(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			for (int i = 0; i < getChildCount(); i++) {
				mRecycled.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			mCurrent = 0;
			mFirst = 0;
			return;
		}
		position = Math.max(0, Math.min(position, count - 1));
		int first = position > 0 ? position - 1 : 0;
		int last = position < count - 1 ? position + 1 : position;
		View[] views = new View[last - first + 1];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int p = mFirst + i;
			if (p >= first && p <= last) {
				views[p - first] = child;
			} else {
				mRecycled.add(child);
			}
		}
		removeAllViewsInLayout();
		for (int p = first; p <= last; p++) {
			if (p != position && views[p - first] == null) {
				views[p - first] = mAdapter.getView(p, takeRecycled(), this);
			}
		}
		// The current page is bound last, so whatever its getView sets on the screen is the
		// current page's.
		View current = views[position - first];
		views[position - first] = mAdapter.getView(position,
				current != null ? current : takeRecycled(), this);
		for (View v : views) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		mFirst = first;
		mCurrent = position;
	}

	private View takeRecycled() {
		return mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Moves to position with an animation from what is on screen now. */
	private void snapTo(int position) {
		settle();
		int w = getWidth();
		int offset = getScrollX() - (mCurrent - mFirst) * w;
		int from = mCurrent;
		load(position);
		requestLayout();
		int startX = (from - mFirst) * w + offset;
		int endX = (mCurrent - mFirst) * w;
		mScroller.forceFinished(true);
		scrollTo(startX, 0);
		if (startX != endX) {
			mScroller.startScroll(startX, 0, endX - startX, 0, SNAP_DURATION);
		}
		invalidate();
		if (from != mCurrent && mListener != null) {
			mListener.onSwitched(getSelectedView(), mCurrent);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** Brings the scroll position up to the running animation's time. */
	private void settle() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidth, childHeight);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, maxHeight) : maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		settle();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * w, 0, i * w + w, child.getMeasuredHeight());
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo((mCurrent - mFirst) * w, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the auto flow pauses while a finger is down
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mFlow);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mAutoFlow) {
				mHandler.removeCallbacks(mFlow);
				mHandler.postDelayed(mFlow, mTimeSpan);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = y;
			settle();
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
				startDrag(x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			settle();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int max = (getChildCount() - 1) * getWidth();
				int sx = getScrollX() + (int) (mLastX - x);
				scrollTo(Math.max(0, Math.min(sx, max)), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				int w = getWidth();
				int offset = getScrollX() - (mCurrent - mFirst) * w;
				if (offset > w / 3 || v < -mMinFling && offset > 0) {
					snapTo(mCurrent + 1);
				} else if (offset < -w / 3 || v > mMinFling && offset < 0) {
					snapTo(mCurrent - 1);
				} else {
					snapTo(mCurrent);
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snapTo(mCurrent);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeCallbacks(mFlow);
			mHandler.postDelayed(mFlow, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mFlow);
	}
}
