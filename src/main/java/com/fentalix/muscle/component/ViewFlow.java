package com.fentalix.muscle.component;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 轮播翻页：一页一个 adapter 视图，左右滑动翻页，可按时间自动翻到下一页（按住时暂停）。
 * Only the current page and its two neighbours are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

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

	private final PageDrag mDrag;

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
		mDrag = new PageDrag(this) {
			@Override
			int page() {
				return mCurrent - mFirst;
			}

			@Override
			int dragBy(int dx) {
				return Math.max(0, Math.min(getScrollX() + dx, (getChildCount() - 1) * getWidth()));
			}

			@Override
			void snap(int delta) {
				snapTo(mCurrent + delta);
			}
		};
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
		mDrag.stop();
		load(0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent - mFirst);
	}

	@Override
	public void setSelection(int position) {
		mDrag.stop();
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
		mDrag.settle();
		int w = getWidth();
		int offset = getScrollX() - (mCurrent - mFirst) * w;
		int from = mCurrent;
		load(position);
		requestLayout();
		mDrag.scroll((from - mFirst) * w + offset, (mCurrent - mFirst) * w);
		if (from != mCurrent && mListener != null) {
			mListener.onSwitched(getSelectedView(), mCurrent);
		}
	}

	@Override
	public void computeScroll() {
		mDrag.computeScroll();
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
		mDrag.settle();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * w, 0, i * w + w, child.getMeasuredHeight());
		}
		if (mDrag.isIdle()) {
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
		return mDrag.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		return mDrag.onTouchEvent(ev);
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
