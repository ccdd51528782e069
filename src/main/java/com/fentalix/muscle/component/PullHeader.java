/*
 * Holds the pull-to-refresh header's height and state for its owner. setHeight sets the content
 * view's height, never below 0. Unless a refresh is running, it switches the hint between normal
 * and ready at the trigger height. startRefresh holds the header at the trigger height with the
 * loading hint and progress; stopRefresh hides the progress and collapses the header. The owner
 * reads mHeight and mRefreshing directly.
 */
package com.fentalix.muscle.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 下拉刷新头（pull_refresh_header）：高度跟着手指，过了触发高度松开即刷新。
 * PullLoadListView 和 RefreshScrollView 共用。
 */
class PullHeader {

	final int mTriggerHeight;
	int mHeight;
	boolean mRefreshing;

	private final View mContent;
	private final TextView mHint;
	private final ProgressBar mProgress;

	PullHeader(View header, int triggerHeight) {
		mTriggerHeight = triggerHeight;
		mContent = header.findViewById(R.id.pull_header_content);
		mHint = (TextView) header.findViewById(R.id.pull_header_hint);
		mProgress = (ProgressBar) header.findViewById(R.id.pull_header_progress);
	}

	void setHeight(int height) {
		mHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = mHeight;
		mContent.setLayoutParams(lp);
		if (!mRefreshing) {
			mHint.setText(mHeight >= mTriggerHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/** Shows the loading state; the owner then calls its listener. */
	void startRefresh() {
		mRefreshing = true;
		setHeight(mTriggerHeight);
		mHint.setText(R.string.xlistview_header_hint_loading);
		mProgress.setVisibility(View.VISIBLE);
	}

	void stopRefresh() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		setHeight(0);
	}
}
