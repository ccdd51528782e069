/*
 * Runs a paged help screen. A horizontally scrolling layout holds the pages, and each page change
 * it reports through its PageListener redraws a row of dot indicators so that the dot for the
 * current page is highlighted. An exit button inside the scroll layout closes the screen, and the
 * screen is locked to portrait while it is shown.
 */
package com.fentalix.muscle.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.DynamicHorizontalScrollLayout;
import com.fentalix.muscle.component.DynamicHorizontalScrollLayout.PageListener;
import com.fentalix.muscle.log.MyLog;

/**
 * 帮助页面
 */
public class NewCharacterView extends AbstractView {
	protected static final String TAG = "FeatureIntroView";
	private NewCharacterView mContext = null;
	private ImageView mLittlePointImageView;
	private LinearLayout mLittlePointRelativeLayout;
	private DynamicHorizontalScrollLayout scrollLayout;
	/**
	 * Number of dots drawn; setCurrentPage treats a count of 1 as no indicator at all.
	 */
	private int mPageCount = 3;
	private Button mExitButton;

	protected void setCurrentPage(int index) {
		if (mPageCount == 1) {
			return;
		}
		// The dots are rebuilt from scratch on each call; with three pages and index 1, the dots
		// get ids 0, 1 and 2 and only id 1 gets the highlighted background. An index outside 0 to
		// 2 highlights none of them.
		mLittlePointRelativeLayout.removeAllViews();
		for (int i = 0; i < mPageCount; i++) {
			mLittlePointImageView = new ImageView(mContext);
			mLittlePointImageView.setBackgroundResource(R.drawable.bg_img_item);
			mLittlePointImageView.setId(i);

			mLittlePointRelativeLayout.setVisibility(View.VISIBLE);
			if (mLittlePointImageView.getId() == index) {
				mLittlePointImageView.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			mLittlePointRelativeLayout.addView(mLittlePointImageView);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout runs out of memory, the error is logged and the screen closes
		// before any view is looked up.
		try {
			setContentView(R.layout.new_character);
		} catch (OutOfMemoryError e) {
			MyLog.e(TAG, "OOM error!", e);
			finish();
			return;
		}
		scrollLayout = (DynamicHorizontalScrollLayout) findViewById(R.id.ScrollLayoutDemo);
		scrollLayout.setOutBoundary(false);
		mLittlePointRelativeLayout = (LinearLayout) findViewById(R.id.ll_littlepoint);
		mContext = this;
		mExitButton = (Button) scrollLayout.findViewById(R.id.exitBtn);
		mExitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});
		MyLog.d(TAG, "FeatureIntroView onCreate()!");
		// Draws the dots for the first page before the listener starts reporting scrolls.
		setCurrentPage(0);
		scrollLayout.setPageListener(new PageListener() {
			@Override
			public void page(int page) {
				setCurrentPage(page);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
