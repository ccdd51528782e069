/*
 * Lays out the non-GONE children side by side, each exactly the view's width and height, and
 * scrolls between them as pages. Touch events and computeScroll go to a PageDrag. Its callbacks
 * read the current page, limit the scroll during a drag, and snap by a page offset. snapToPage
 * clamps the target, animates the scroll, and tells the PageListener when the page changes.
 */
package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向整屏翻页：每个 XML 子视图占满一屏，左右滑动后停在整页上。
 */
public class DynamicHorizontalScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int index);
	}

	private final PageDrag mDrag;

	private int mCurPage;
	private boolean mOutBoundary = true;
	private PageListener mPageListener;

	public DynamicHorizontalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrag = new PageDrag(this) {
			@Override
			int page() {
				return mCurPage;
			}

			@Override
			int dragBy(int dx) {
				// Example: with 3 pages 480 wide, max is 960. A drag of -40 from 0 gives -40; with
				// mOutBoundary that becomes 0 + (-40 / 2) = -20, otherwise it is clamped to 0.
				int max = (pageCount() - 1) * getWidth();
				int sx = getScrollX() + dx;
				if (sx < 0 || sx > max) {
					// past the ends: stop there, or follow at half speed
					sx = mOutBoundary ? getScrollX() + dx / 2 : Math.max(0, Math.min(sx, max));
				}
				return sx;
			}

			@Override
			void snap(int delta) {
				snapToPage(mCurPage + delta);
			}
		};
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
		// Brings a running snap up to date before the children move. If no snap is running, the
		// scroll is reset to the current page, so a width change keeps the page aligned.
		mDrag.settle();
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + w, b - t);
				left += w;
			}
		}
		if (mDrag.isIdle()) {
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
		// Clamps the target to the first and last pages, so a snap past either end stays on that
		// end page.
		page = Math.max(0, Math.min(page, pageCount() - 1));
		mDrag.settle();
		mDrag.scroll(getScrollX(), page * getWidth());
		if (page != mCurPage) {
			mCurPage = page;
			if (mPageListener != null) {
				mPageListener.page(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		mDrag.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDrag.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDrag.onTouchEvent(ev);
	}
}
