/*
 * Adds an optional pull-to-refresh header and a load-more footer to a ListView. Moves at the top
 * of the list resize the header through PullHeader, and a release past the trigger height starts a
 * refresh and calls onRefresh. At the end of the list, upward pulls are summed; a release past the
 * same height, or a tap on the footer, calls onLoadMore. That happens once until stopLoadMore or
 * setAll. The caller ends each state with stopRefresh, stopLoadMore or setAll.
 */
package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 下拉刷新（可无）和底部加载更多的列表：PullDownListview、PullDownShowListView、DownListView 的共同部分。
 * The pull header is the first header row; subclasses add their own rows after it.
 */
public class PullLoadListView extends ListView {

	public interface PullDownListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RESISTANCE = 1.8f;

	private PullDownListViewListener mListener;
	private final int mTriggerHeight;
	// null without a pull header
	private final PullHeader mHeader;

	private final View mFooterContent;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private boolean mLoadEnable;
	private boolean mLoading;
	private boolean mAll;
	private float mPullUp;

	private float mLastY;
	private boolean mPulling;

	protected PullLoadListView(Context context, AttributeSet attrs, boolean pullHeader) {
		super(context, attrs);
		// 60 dp in pixels, used both for the header and for the upward pull at the footer.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		if (pullHeader) {
			View header = inflater.inflate(R.layout.pull_refresh_header, this, false);
			mHeader = new PullHeader(header, mTriggerHeight);
			addHeaderView(header, null, false);
		} else {
			mHeader = null;
		}

		View footer = inflater.inflate(R.layout.list_load_footer, this, false);
		mFooterContent = footer.findViewById(R.id.load_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.load_footer_hint);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.load_footer_progress);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(PullDownListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		// Loading stays off until this is called with true, since mLoadEnable starts false.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		stopLoadMore();
	}

	public void stopRefresh() {
		mHeader.stopRefresh();
	}

	/** Back to "load more", also after setAll. */
	public void stopLoadMore() {
		mLoading = false;
		mAll = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** Everything is loaded: the footer says so and loads no more. */
	public void setAll() {
		mLoading = false;
		mAll = true;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_all);
	}

	private void startLoadMore() {
		if (!mLoadEnable || mLoading || mAll) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Reset here so each gesture starts fresh, even when a child takes the down event.
			mLastY = ev.getY();
			mPullUp = 0;
			mPulling = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (mHeader != null && !mHeader.mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeader.mHeight > 0 || dy > 0)) {
				// pulling the header down; the list lets go of the gesture (no click, no fling)
				if (!mPulling) {
					mPulling = true;
					// Sends ListView one cancel copy, so it drops its press and scroll state and
					// the pull does not end as a click or a fling.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Finger movement is divided by 1.8: a 90 px pull grows the header by 50 px.
				// setSelection(0) keeps the header at the top while it grows.
				mHeader.setHeight(mHeader.mHeight + (int) (dy / PULL_RESISTANCE));
				setSelection(0);
				return true;
			}
			// Counts only while the last row, the footer, is visible. mPullUp sums upward movement
			// and never goes below 0.
			if (mLoadEnable && !mLoading && !mAll && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// pulling up at the end
				mPullUp = Math.max(0, mPullUp - dy);
				mFooterHint.setText(mPullUp >= mTriggerHeight
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mHeader != null && !mHeader.mRefreshing && mHeader.mHeight > 0) {
				// A cancel, or a release short of the trigger, collapses the header instead.
				if (up && mHeader.mHeight >= mTriggerHeight) {
					mHeader.startRefresh();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeader.setHeight(0);
				}
			}
			if (mPullUp > 0 && !mLoading && !mAll) {
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
				if (up && mPullUp >= mTriggerHeight) {
					startLoadMore();
				}
			}
			mPullUp = 0;
			break;
		}
		// Every event that is not taken by the header pull, including all ups and cancels, still
		// reaches ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}
}
