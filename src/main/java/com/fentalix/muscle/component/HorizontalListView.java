/*
 * Shows adapter items in a row that scrolls sideways, keeping only the on-screen items as
 * children. The scroll state is the first position shown and its left offset. fill() rebuilds the
 * children from that state on every layout and every scroll step. It first sends all old children
 * to a recycle list, and obtain() hands them back to the adapter. A GestureDetector, fed from
 * dispatchTouchEvent, turns drags and flings into scrollItems calls and taps into item clicks; a
 * Scroller steps each fling frame by frame.
 */
package com.fentalix.muscle.component;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：adapter 的视图从左到右排开，可左右滑动，点一项交给 OnItemClickListener。
 * Only the items on screen are children; the others are recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
			invalidate();
		}
	};
	/** first item on screen and the x of its left edge (0 or less) */
	private int mFirstPos;
	private int mFirstLeft;
	private final ArrayList<View> mRecycled = new ArrayList<View>();

	private final GestureDetector mGesture;
	private final Scroller mScroller;
	/**
	 * Last Scroller x applied, so each fling frame scrolls only by the difference.
	 */
	private int mFlingX;
	private boolean mScrolling;

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				scrollItems(x - mFlingX);
				mFlingX = x;
				// Reposts itself each frame until the Scroller finishes or onDown force-finishes
				// it.
				postOnAnimation(this);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once a move is at least as horizontal as vertical, the gesture is claimed for
				// the rest of it and the parent may no longer intercept. Until then, moves are
				// left alone.
				if (!mScrolling && Math.abs(distanceX) >= Math.abs(distanceY)) {
					mScrolling = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (mScrolling) {
					scrollItems((int) distanceX);
				}
				return mScrolling;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mScrolling) {
					return false;
				}
				mFlingX = 0;
				// Flings from 0 with no bounds. The velocity is negated so its sign matches
				// onScroll's distanceX, and fill() stops the content at both ends.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				postOnAnimation(mFlingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// Child index i is adapter position mFirstPos + i, because fill lays the
						// children out in order starting at mFirstPos.
						int position = mFirstPos + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Drops the children and the recycled views so views from the old adapter never reach the
		// new one, and starts again at the first item.
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPos = 0;
		mFirstLeft = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		mFirstPos = Math.max(0, position);
		mFirstLeft = 0;
		requestLayout();
	}

	private void scrollItems(int dx) {
		if (dx == 0) {
			return;
		}
		// A positive dx moves the content left, and fill() then works out which items now show.
		mFirstLeft -= dx;
		fill();
		invalidate();
	}

	private View obtain(int position) {
		// Reuses the most recently recycled view, which the adapter may fill or replace.
		View recycled = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View child = mAdapter.getView(position, recycled, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Height follows the layout params: a fixed size is exact, MATCH_PARENT is exactly the
		// inner height, and WRAP_CONTENT is at most that. Width is either fixed or unlimited.
		int hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(h, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(ws, hs);
		addViewInLayout(child, -1, lp, true);
		return child;
	}

	/** Lays out the items on screen from mFirstPos / mFirstLeft, keeping within both ends. */
	private void fill() {
		// Every child is recycled and taken back through the adapter on each pass, so every item
		// on screen is rebound on each scroll step.
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0 || getWidth() == 0) {
			mFirstPos = 0;
			mFirstLeft = 0;
			return;
		}
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		// Clamps a position past the end, as after setSelection or a smaller data set, to the last
		// item.
		mFirstPos = Math.min(mFirstPos, count - 1);
		if (mFirstPos == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		// items coming in on the left
		while (mFirstLeft > 0 && mFirstPos > 0) {
			mFirstPos--;
			View v = obtain(mFirstPos);
			mFirstLeft -= v.getMeasuredWidth();
			removeViewInLayout(v);
			mRecycled.add(v);
		}
		mFirstLeft = Math.min(mFirstLeft, 0);
		int x = left + mFirstLeft;
		int p = mFirstPos;
		while (x < right && p < count) {
			View v = obtain(p);
			int w = v.getMeasuredWidth();
			// The last item is kept even when it is off to the left, so the right-edge step below
			// can pull it back.
			if (x + w <= left && p < count - 1) {
				// scrolled out on the left
				removeViewInLayout(v);
				mRecycled.add(v);
				mFirstPos = p + 1;
				mFirstLeft += w;
			} else {
				int top = getPaddingTop();
				v.layout(x, top, x + w, top + v.getMeasuredHeight());
			}
			x += w;
			p++;
		}
		// the last item stops at the right edge
		if (p == count && x < right && (mFirstPos > 0 || mFirstLeft < 0)) {
			int gap = right - x;
			if (mFirstPos == 0) {
				gap = Math.min(gap, -mFirstLeft);
			}
			mFirstLeft += gap;
			fill();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height, uses the first item's unlimited height plus padding, capped
		// under AT_MOST. The measured view is kept for reuse.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View v = mAdapter.getView(0, mRecycled.isEmpty() ? null : mRecycled.get(0), this);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = v.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
			if (!mRecycled.contains(v)) {
				mRecycled.add(v);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fill();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts unclaimed.
			mScrolling = false;
		}
		// the detector sees every event once; a horizontal scroll then takes the gesture
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes touches away from children only after a horizontal scroll has started.
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true keeps later events of the gesture coming to this view when no child takes
		// the down event.
		return true;
	}
}
