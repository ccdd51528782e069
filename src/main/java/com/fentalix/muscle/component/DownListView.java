/*
 * Makes a list with load-more at the bottom only, built on PullLoadListView without the pull
 * header. It watches the current adapter, so any data change or invalidation puts the footer back
 * to its normal state. The one-method listener is wrapped into the base two-method listener, and
 * the refresh call is ignored.
 */
package com.fentalix.muscle.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 只有底部加载更多的列表。加载中的底栏在数据变化时自己复原，setAll 后显示已全部加载。
 */
public class DownListView extends PullLoadListView {

	public interface PullDownListViewListener {
		void onLoadMore();
	}

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stopLoadMore();
		}

		@Override
		public void onInvalidated() {
			stopLoadMore();
		}
	};

	public DownListView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so a replaced adapter can no longer reset the
		// footer.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		// A new adapter always starts with the footer back at load more, which also clears a
		// previous setAll.
		stopLoadMore();
	}

	public void setXListViewListener(final PullDownListViewListener listener) {
		super.setXListViewListener(new PullLoadListView.PullDownListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}
}
