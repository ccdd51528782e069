/*
 * A PullToRefreshBase whose refreshable view is a ScrollView, ready for a pull down at scroll 0
 * and for a pull up when it cannot scroll further down.
 */
package com.fentalix.muscle.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的 ScrollView；它的 XML 子视图就是滚动内容（只能有一个）。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		// This stretches short content to the view's full height.
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// This is also true when the content is shorter than the view, so both ends are ready
		// then.
		return !mRefreshableView.canScrollVertically(1);
	}
}
