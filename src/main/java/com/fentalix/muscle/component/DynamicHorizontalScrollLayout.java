package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向整屏翻页：每个 XML 子视图占满一屏，左右滑动后停在整页上。
 */
public class DynamicHorizontalScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int index);
	}

	private static final int SNAP_DURATION = 400;

	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop;
	private final int mMinFling;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private int mCurPage;
	private boolean mOutBoundary = true;
	private PageListener mPageListener;

	public DynamicHorizontalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	/** false: no dragging past the first or the last page. */
	public void setOutBoundary(boolean outBoundary) {
		mOutBoundary = outBoundary;
	}

	public void setPageListener(PageListener listener) {
		mPageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		settle();
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + w, b - t);
				left += w;
			}
		}
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(mCurPage * w, 0);
		}
	}

	private int pageCount() {
		int n = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				n++;
			}
		}
		return n;
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, pageCount() - 1));
		settle();
		int endX = page * getWidth();
		mScroller.forceFinished(true);
		if (getScrollX() != endX) {
			mScroller.startScroll(getScrollX(), 0, endX - getScrollX(), 0, SNAP_DURATION);
		}
		invalidate();
		if (page != mCurPage) {
			mCurPage = page;
			if (mPageListener != null) {
				mPageListener.page(page);
			}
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
				int dx = (int) (mLastX - x);
				int max = (pageCount() - 1) * getWidth();
				int sx = getScrollX() + dx;
				if (sx < 0 || sx > max) {
					// past the ends: stop there, or follow at half speed
					sx = mOutBoundary ? getScrollX() + dx / 2 : Math.max(0, Math.min(sx, max));
				}
				scrollTo(sx, 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				float v = mVelocity.getXVelocity();
				int w = getWidth();
				int offset = getScrollX() - mCurPage * w;
				if (offset > w / 3 || v < -mMinFling && offset > 0) {
					snapToPage(mCurPage + 1);
				} else if (offset < -w / 3 || v > mMinFling && offset < 0) {
					snapToPage(mCurPage - 1);
				} else {
					snapToPage(mCurPage);
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				snapToPage(mCurPage);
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
}
