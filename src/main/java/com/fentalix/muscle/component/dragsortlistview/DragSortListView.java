package com.fentalix.muscle.component.dragsortlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序、横滑删除的列表。长按一行把它拿起，拖过相邻一行就报告一次 drag(from, to)
 * （两行交换）；把一行横向滑出去报告 remove(which)。
 */
public class DragSortListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int NONE = 0, SCROLL = 1, DRAG = 2, SWIPE = 3;

	private DragListener mDragListener;
	private RemoveListener mRemoveListener;
	private ResourceDragSortCursorAdapter mSortAdapter;

	private final int mTouchSlop;
	private final int mMinFling;
	private VelocityTracker mVelocity;
	private int mMode = NONE;
	private float mDownX, mDownY, mLastX, mLastY;
	private long mDownTime;
	/** list position under the finger at down */
	private int mDownPos = INVALID_POSITION;

	/** list position the dragged row is at now */
	private int mDragPos = INVALID_POSITION;
	private Bitmap mFloat;
	private int mFloatTop;
	private int mFloatHeight;
	private int mGrabOffset;
	private final Paint mFloatPaint = new Paint();

	private View mSwipeView;

	private final Runnable mPickUp = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity() * 4;
		mFloatPaint.setAlpha(200);
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mSortAdapter = adapter instanceof ResourceDragSortCursorAdapter
				? (ResourceDragSortCursorAdapter) adapter : null;
	}

	private boolean isItem(int position) {
		int first = getHeaderViewsCount();
		return position != INVALID_POSITION && position >= first
				&& position < getCount() - getFooterViewsCount();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mMode = NONE;
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDownTime = ev.getDownTime();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			if (mVelocity != null) {
				mVelocity.clear();
			}
			removeCallbacks(mPickUp);
			if (mDragListener != null && isItem(mDownPos)) {
				postDelayed(mPickUp, ViewConfiguration.getLongPressTimeout());
			}
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(ev);
		mLastX = ev.getX();
		mLastY = ev.getY();

		switch (mMode) {
		case DRAG:
			if (action == MotionEvent.ACTION_MOVE) {
				dragTo((int) ev.getY());
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				drop();
			}
			return true;
		case SWIPE:
			if (action == MotionEvent.ACTION_MOVE) {
				mSwipeView.setTranslationX(ev.getX() - mDownX);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				endSwipe(action == MotionEvent.ACTION_UP, ev.getX() - mDownX);
			}
			return true;
		case NONE:
			if (action == MotionEvent.ACTION_MOVE) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					removeCallbacks(mPickUp);
					if (Math.abs(dx) > Math.abs(dy) && mRemoveListener != null && isItem(mDownPos)
							&& startSwipe()) {
						return true;
					}
					mMode = SCROLL;
				}
			}
			break;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mPickUp);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The list and its rows let go of the gesture, which is now this view's. */
	private void cancelOthers() {
		MotionEvent cancel = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void startDrag() {
		View row = getChildAt(mDownPos - getFirstVisiblePosition());
		if (mMode != NONE || row == null) {
			return;
		}
		mMode = DRAG;
		mDragPos = mDownPos;
		cancelOthers();
		mFloatHeight = row.getHeight();
		mGrabOffset = (int) mDownY - row.getTop();
		mFloatTop = row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			mFloat = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(mFloat));
		}
		invalidate();
	}

	private void dragTo(int y) {
		mFloatTop = y - mGrabOffset;
		int middle = mFloatTop + mFloatHeight / 2;
		while (true) {
			int first = getFirstVisiblePosition();
			View next = getChildAt(mDragPos + 1 - first);
			View prev = getChildAt(mDragPos - 1 - first);
			if (isItem(mDragPos + 1) && next != null && middle > next.getTop() + next.getHeight() / 2) {
				swap(mDragPos, mDragPos + 1);
			} else if (isItem(mDragPos - 1) && prev != null && middle < prev.getTop() + prev.getHeight() / 2) {
				swap(mDragPos, mDragPos - 1);
			} else {
				break;
			}
		}
		// near the top or the bottom edge the list scrolls along
		int edge = getHeight() / 6;
		if (y < edge) {
			scrollListBy(-Math.max(1, (edge - y) / 4));
		} else if (y > getHeight() - edge) {
			scrollListBy(Math.max(1, (y - getHeight() + edge) / 4));
		}
		invalidate();
	}

	private void swap(int from, int to) {
		int header = getHeaderViewsCount();
		mDragPos = to;
		if (mSortAdapter != null) {
			mSortAdapter.swap(from - header, to - header);
		}
		if (mDragListener != null) {
			mDragListener.drag(from - header, to - header);
		}
	}

	private void drop() {
		mMode = NONE;
		mDragPos = INVALID_POSITION;
		if (mFloat != null) {
			mFloat.recycle();
			mFloat = null;
		}
		invalidate();
	}

	private boolean startSwipe() {
		mSwipeView = getChildAt(mDownPos - getFirstVisiblePosition());
		if (mSwipeView == null) {
			return false;
		}
		mMode = SWIPE;
		cancelOthers();
		return true;
	}

	private void endSwipe(boolean up, float dx) {
		mMode = NONE;
		mSwipeView.setTranslationX(0);
		mSwipeView = null;
		mVelocity.computeCurrentVelocity(1000);
		float vx = mVelocity.getXVelocity();
		if (up && (Math.abs(dx) > getWidth() / 3
				|| Math.abs(vx) > mMinFling && Math.signum(vx) == Math.signum(dx))) {
			mRemoveListener.remove(mDownPos - getHeaderViewsCount());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// the picked-up row is drawn floating instead
		if (mMode == DRAG && getFirstVisiblePosition() + indexOfChild(child) == mDragPos) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMode == DRAG && mFloat != null) {
			canvas.drawBitmap(mFloat, 0, mFloatTop, mFloatPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mPickUp);
	}
}
