package com.fentalix.muscle.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 只有底部加载更多的列表。加载中的底栏在数据变化时自己复原，setAll 后显示已全部加载。
 */
public class DownListView extends ListView {

	public interface PullDownListViewListener {
		void onLoadMore();
	}

	private PullDownListViewListener mListener;
	private final int mTriggerHeight;

	private final View mFooterContent;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private boolean mLoadEnable;
	private boolean mLoading;
	private boolean mAll;
	private float mPullUp;
	private float mLastY;

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetFooter();
		}

		@Override
		public void onInvalidated() {
			resetFooter();
		}
	};

	public DownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		View footer = LayoutInflater.from(context).inflate(R.layout.list_load_footer, this, false);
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

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		resetFooter();
	}

	public void setXListViewListener(PullDownListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		resetFooter();
	}

	/** Everything is loaded: the footer says so and loads no more until the data changes. */
	public void setAll() {
		mLoading = false;
		mAll = true;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_all);
	}

	private void resetFooter() {
		mLoading = false;
		mAll = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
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
			mLastY = ev.getY();
			mPullUp = 0;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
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
			if (mPullUp > 0 && !mLoading && !mAll) {
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullUp >= mTriggerHeight) {
					startLoadMore();
				}
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
