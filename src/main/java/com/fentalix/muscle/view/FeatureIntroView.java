/*
 * Shows a horizontally paged feature introduction with a row of page dots, and leaves it for the
 * main tabs or the login screen. DynamicHorizontalScrollLayout reports each page change to
 * setCurrentPage, which redraws the dots. The exit button picks TabMainView or RunLoginView by the
 * stored login status and finishes this screen. While isNewCharacter is false, Back does nothing,
 * so the exit button is the way out.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.DynamicHorizontalScrollLayout;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.user.RunLoginView;

public class FeatureIntroView extends AbstractView {
	/*
	 * 进去没有登陆的话则跳转到注册登录界面 如果已经登陆则跳转到正常的运行UI界面
	 */
	protected static final String TAG = "FeatureIntroView";
	private FeatureIntroView mContext = null;
	/**
	 * Number of intro pages, which is also the number of dots drawn.
	 */
	private int mPageCount = 3;// 图片页数

	private LinearLayout mLittlePointRelativeLayout;
	private ImageView mLittlePointImageView;
	private DynamicHorizontalScrollLayout scrollLayout;

	// 设置当前页面的样式
	protected void setCurrentPage(int index) {
		// A single page shows no dots.
		if (mPageCount == 1) {
			return;
		}
		// Every call rebuilds all dots, e.g. index 1 with 3 pages highlights only the second dot.
		mLittlePointRelativeLayout.removeAllViews();
		for (int i = 0; i < mPageCount; i++) {
			mLittlePointImageView = new ImageView(mContext);
			mLittlePointImageView.setBackgroundResource(R.drawable.bg_img_item);
			// The view id is the dot's index, which is then compared with the current page.
			mLittlePointImageView.setId(i);
			mLittlePointRelativeLayout.setVisibility(View.VISIBLE);
			if (mLittlePointImageView.getId() == index) {
				mLittlePointImageView
						.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			mLittlePointRelativeLayout.addView(mLittlePointImageView);
		}
	}

	private RelativeLayout mExitButton;

	private boolean isNewCharacter = false;
	private Utils mUtils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout runs out of memory, the screen closes at once.
		try {
			setContentView(R.layout.main_feature);
		} catch (OutOfMemoryError e) {
			MyLog.e(TAG, "OOM error!", e);
			finish();
			return;
		}
		mUtils = new Utils(this);
		scrollLayout = (DynamicHorizontalScrollLayout) findViewById(R.id.ScrollLayoutDemo);
		scrollLayout.setOutBoundary(false);
		mLittlePointRelativeLayout = (LinearLayout) findViewById(R.id.ll_littlepoint);
		// Must be set before setCurrentPage below, which creates the dot views with this Context.
		mContext = FeatureIntroView.this;
		mExitButton = (RelativeLayout) scrollLayout.findViewById(R.id.exitBtn);
		if (isNewCharacter) {
			mExitButton.setVisibility(View.GONE);
		}
		mExitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**判断是否登陆 **/
				if (mUtils.getUserLoginStatus()) {
					startActivity(new Intent(FeatureIntroView.this,
							TabMainView.class));
				} else {
					startActivity(new Intent(mContext, RunLoginView.class));
				}
				// Finishing keeps the intro off the back stack once the user leaves it.
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			}
		});
		MyLog.d(TAG, "FeatureIntroView onCreate()!");

		// Draws the first page's dots before any page callback arrives.
		setCurrentPage(0);// 显示当前页面
		scrollLayout.setPageListener(new DynamicHorizontalScrollLayout.PageListener() {

			@Override
			public void page(int index) {
				setCurrentPage(index);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// With isNewCharacter false, Back is ignored.
		if (isNewCharacter) {
			super.onBackPressed();
		}
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
