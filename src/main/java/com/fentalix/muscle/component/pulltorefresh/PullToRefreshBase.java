/*
 * Wraps a refreshable view T in a vertical layout, with one bar hidden above it and one below, and
 * turns a vertical drag at the view's ends into a scroll of this whole layout that reveals a bar.
 * onInterceptTouchEvent claims the gesture once startPullIfReady sees a clear vertical move at a
 * ready end. onTouchEvent then moves the bar, and on a release past the bar's height it holds the
 * bar open and calls the listener. mPulling tracks the gesture in progress and mRefreshing the end
 * now refreshing; onRefreshComplete clears that state and hides the bars.
 */
package com.fentalix.muscle.component.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 下拉刷新、上拉加载的外壳：上下各藏一条提示栏，中间是可刷新的视图 T。
 * XML children of this view go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** pull down at the top only */
		PULL_FROM_START,
		/** pull down at the top and pull up at the bottom */
		BOTH
	}

	/**
	 * Both callbacks run on the UI thread from onTouchEvent, and the bar stays open until
	 * onRefreshComplete is called.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * A finger move of d pixels scrolls the bar by d/2 pixels.
	 */
	private static final float PULL_RESISTANCE = 2f;
	/**
	 * Values for mPulling and mRefreshing, naming which end, if any, is pulled or refreshing.
	 */
	private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

	protected final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	/**
	 * Bar height of 60 dp in pixels, for example 120 px at density 2; it is both the hidden margin
	 * and the pull needed to refresh.
	 */
	private final int mLoadingHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private int mPulling = NONE;
	private int mRefreshing = NONE;
	private float mDownX, mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLoadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeader = new LoadingLayout(context);
		mHeader.setPullLabel(context.getText(R.string.pull_to_refresh_pull_label));
		mHeader.setReleaseLabel(context.getText(R.string.pull_to_refresh_release_label));
		mHeader.setRefreshingLabel(context.getText(R.string.pull_to_refresh_refreshing_label));
		mFooter = new LoadingLayout(context);
		mFooter.setPullLabel(context.getText(R.string.pull_to_refresh_from_bottom_pull_label));
		mFooter.setReleaseLabel(context.getText(R.string.pull_to_refresh_from_bottom_release_label));
		mFooter.setRefreshingLabel(context.getText(R.string.pull_to_refresh_from_bottom_refreshing_label));
		mRefreshableView = createRefreshableView(context, attrs);

		// header and footer sit just outside the visible area; pulling scrolls them in
		LayoutParams hp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight);
		// The negative margin puts the header just above the top edge, so it is out of view at
		// scrollY 0 and a negative scrollY brings it in; the footer's bottom margin does the same
		// for a positive scrollY.
		hp.topMargin = -mLoadingHeight;
		// super.addView skips this class's override, which would otherwise send the bars into the
		// refreshable view.
		super.addView(mHeader, -1, hp);
		// Height 0 with weight 1 makes the refreshable view take the layout's remaining height.
		super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LayoutParams fp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight);
		fp.bottomMargin = -mLoadingHeight;
		super.addView(mFooter, -1, fp);
		mHeader.reset();
		mFooter.reset();
	}

	/**
	 * Called from inside the base constructor, so the subclass's own fields are not yet set when
	 * it runs.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The refreshable view shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** The refreshable view shows its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children added from XML go into the refreshable view; here T must be a ViewGroup, or the
	 * cast throws.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	/**
	 * Only BOTH lets a pull up start at the end of the view.
	 */
	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** false: the refreshable view does not over-scroll at its ends. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		mRefreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Hides the header or footer again after a refresh or load. */
	public void onRefreshComplete() {
		// Returning mRefreshing to NONE lets startPullIfReady accept a pull again.
		mRefreshing = NONE;
		mHeader.reset();
		mFooter.reset();
		// While a gesture is pulling, the scroll is left to that gesture's release.
		if (mPulling == NONE) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Starts a pull only when no refresh runs, the vertical move exceeds the touch slop and the
	 * horizontal move, and the view is at the end the finger pulls away from. For example, a down
	 * at y 100 and a move to y 130 with slop 16 and little sideways travel gives dy 30, which at
	 * the top becomes FROM_START.
	 */
	private boolean startPullIfReady(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (mRefreshing != NONE || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
			return false;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mPulling = FROM_START;
		} else if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mPulling = FROM_END;
		} else {
			return false;
		}
		// Moving the down point to here makes the bar start from 0 instead of jumping by the slop.
		mDownY = ev.getY();
		return true;
	}

	/**
	 * Once mPulling is set, returning true takes the rest of the gesture from the child, and the
	 * later events arrive in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE) {
				startPullIfReady(ev);
			}
			break;
		}
		return mPulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Consuming the down keeps the moves coming here when no child took the gesture.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE && !startPullIfReady(ev)) {
				return true;
			}
			// pull is half the finger's travel since the pull began; for example, 240 px of travel
			// gives 120, which reaches a 120 px bar.
			int pull = (int) ((ev.getY() - mDownY) / PULL_RESISTANCE);
			if (mPulling == FROM_START) {
				// Clamping at 0 keeps a move back past the start from revealing the other bar; for
				// the footer the sign is flipped so that an upward move gives a positive scroll.
				pull = Math.max(0, pull);
				scrollTo(0, -pull);
				mHeader.pull(pull >= mLoadingHeight);
			} else {
				pull = Math.max(0, -pull);
				scrollTo(0, pull);
				mFooter.pull(pull >= mLoadingHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// mPulling is cleared before the release is handled, whichever branch then runs.
			int pulling = mPulling;
			mPulling = NONE;
			// Only a real lift, not a cancel, after the bar was fully shown starts a refresh; the
			// layout then rests at exactly one bar height, so the bar stays visible.
			if (pulling != NONE && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(getScrollY()) >= mLoadingHeight) {
				mRefreshing = pulling;
				if (pulling == FROM_START) {
					scrollTo(0, -mLoadingHeight);
					mHeader.refreshing();
					if (mListener != null) {
						mListener.onPullDownToRefresh(this);
					}
				} else {
					scrollTo(0, mLoadingHeight);
					mFooter.refreshing();
					if (mListener != null) {
						mListener.onPullUpToRefresh(this);
					}
				}
			} else if (mRefreshing == NONE) {
				mHeader.reset();
				mFooter.reset();
				scrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** One bar: icon or spinner beside the label of its state. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ImageView mIcon;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

		LoadingLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			// Inflating into this attaches the layout's views, so the findViewById calls below can
			// find them.
			LayoutInflater.from(context).inflate(R.layout.ptr_loading_layout, this);
			mIcon = (ImageView) findViewById(R.id.ptr_icon);
			mProgress = (ProgressBar) findViewById(R.id.ptr_progress);
			mLabel = (TextView) findViewById(R.id.ptr_label);
			mSubLabel = (TextView) findViewById(R.id.ptr_sub_label);
		}

		void reset() {
			pull(false);
		}

		/**
		 * The icon shows only once a loading drawable is set; ready picks the release label over
		 * the pull label.
		 */
		void pull(boolean ready) {
			mProgress.setVisibility(View.GONE);
			mIcon.setVisibility(mIcon.getDrawable() == null ? View.GONE : View.VISIBLE);
			mLabel.setText(ready ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mIcon.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mLabel.setText(mRefreshingLabel);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mIcon.setImageDrawable(drawable);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			// A null label hides the sub label line.
			mSubLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mSubLabel.setTypeface(tf);
		}
	}
}
