/*
 * Turns a paging view's touch events into drags, snaps and animated scrolls. The owner forwards
 * its intercept, touch and computeScroll calls here. It supplies three callbacks: the page shown,
 * the clamped scroll for a drag, and a snap by -1, 0 or 1 pages, which may call scroll() to
 * animate. A drag starts once horizontal movement passes the touch slop. On release, the distance
 * from the page and the fling velocity choose the snap.
 */
package com.fentalix.muscle.component;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 整页横向翻页的拖动、甩动和回弹，ViewFlow 和 DynamicHorizontalScrollLayout 共用。
 * Pages are the view's width apart; the owner says which page is shown and moves to another.
 */
abstract class PageDrag {

	private static final int SNAP_DURATION = 400;

	private final View mView;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop;
	private final int mMinFling;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	PageDrag(View view) {
		mView = view;
		mScroller = new Scroller(view.getContext());
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		mTouchSlop = vc.getScaledTouchSlop();
		// Four times the system minimum, so only a clear fling turns the page when less than a
		// third of the width has been dragged.
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	/** The page shown, counted from the first child. */
	abstract int page();

	/** The scroll x after a drag by dx. */
	abstract int dragBy(int dx);

	/** Moves to the page shown plus delta (-1, 0 or 1). */
	abstract void snap(int delta);

	/** Neither an animation nor a drag is going on. */
	boolean isIdle() {
		return mScroller.isFinished() && !mDragging;
	}

	void stop() {
		mScroller.forceFinished(true);
	}

	/** Animates the scroll from startX to endX. */
	void scroll(int startX, int endX) {
		// Drops any running animation and jumps to startX, so the animation always starts where
		// the caller says.
		mScroller.forceFinished(true);
		mView.scrollTo(startX, 0);
		if (startX != endX) {
			mScroller.startScroll(startX, 0, endX - startX, 0, SNAP_DURATION);
		}
		mView.invalidate();
	}

	void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mView.scrollTo(mScroller.getCurrX(), 0);
			mView.postInvalidate();
		}
	}

	/** Brings the scroll position up to the running animation's time. */
	void settle() {
		if (mScroller.computeScrollOffset()) {
			mView.scrollTo(mScroller.getCurrX(), 0);
		}
	}

	boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = y;
			settle();
			// A down during an animation stops it where it is and counts as a drag at once, so
			// children never receive that gesture.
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
		if (mView.getParent() != null) {
			mView.getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	boolean onTouchEvent(MotionEvent ev) {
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
				// mLastX - x is positive when the finger moves left, which scrolls toward the next
				// page.
				mView.scrollTo(dragBy((int) (mLastX - x)), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				int w = mView.getWidth();
				int offset = mView.getScrollX() - page() * w;
				// Turns to the next page when dragged more than a third of the width past the
				// page, or when flung left while past it. The mirror case turns back one page.
				// Example: width 900 and offset 320, which is over 300, gives snap(1).
				if (offset > w / 3 || v < -mMinFling && offset > 0) {
					snap(1);
				} else if (offset < -w / 3 || v > mMinFling && offset < 0) {
					snap(-1);
				} else {
					snap(0);
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snap(0);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocity != null) {
			// The tracker is released after each gesture and obtained again on the next event.
			mVelocity.recycle();
			mVelocity = null;
		}
	}
}
