package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 圈子列表：下拉刷新、底部加载更多，列表头是下拉头和自带的搜索栏加横幅（数据前共两行）。
 */
public class PullDownListview extends ListView {

	public interface PullDownListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RESISTANCE = 1.8f;

	private PullDownListViewListener mListener;
	private final int mTriggerHeight;

	private final View mHeaderContent;
	private final TextView mHeaderHint;
	private final ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mRefreshing;

	private final RelativeLayout mBanner;
	private final RelativeLayout mSearch;
	private final ImageView mBannerImage;
	private final TextView mBannerTitle;
	private final TextView mBannerLook;

	private final View mFooterContent;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private boolean mLoadEnable;
	private boolean mLoading;
	private boolean mAll;
	private float mPullUp;

	private float mLastY;
	private boolean mPulling;

	public PullDownListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.pull_refresh_header, this, false);
		mHeaderContent = header.findViewById(R.id.pull_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.pull_header_hint);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.pull_header_progress);
		addHeaderView(header, null, false);

		View banner = inflater.inflate(R.layout.pull_down_list_header, this, false);
		mBanner = (RelativeLayout) banner.findViewById(R.id.pdl_banner);
		mSearch = (RelativeLayout) banner.findViewById(R.id.rl_exit_search);
		mBannerImage = (ImageView) banner.findViewById(R.id.pdl_banner_image);
		mBannerTitle = (TextView) banner.findViewById(R.id.pdl_banner_title);
		mBannerLook = (TextView) banner.findViewById(R.id.pdl_banner_look);
		addHeaderView(banner, null, false);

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

	public RelativeLayout getRelativeLayoutOne() {
		return mBanner;
	}

	public RelativeLayout getCircleSearchExit() {
		return mSearch;
	}

	public ImageView getImageView() {
		return mBannerImage;
	}

	public TextView getTextView() {
		return mBannerTitle;
	}

	public TextView getBannerLookTv() {
		return mBannerLook;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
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

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderHint.setText(mHeaderHeight >= mTriggerHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mTriggerHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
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
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || dy > 0)) {
				// pulling the header down; the list lets go of the gesture (no click, no fling)
				if (!mPulling) {
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(mHeaderHeight + (int) (dy / PULL_RESISTANCE));
				setSelection(0);
				return true;
			}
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
			if (!mRefreshing && mHeaderHeight > 0) {
				if (up && mHeaderHeight >= mTriggerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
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
		return super.onTouchEvent(ev);
	}
}
