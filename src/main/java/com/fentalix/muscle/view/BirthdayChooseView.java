/*
 * Lets the user pick a birth year by scrolling a horizontal strip whose offset maps linearly onto
 * 1925 to 2015. onCreate reads the stored value from Utils, adds 1926 to get a year, and scrolls
 * the strip to match once the view is laid out. Each scroll event then recomputes the rounded year
 * and shows it. On back, the year is saved through Utils, unless it equals 2015, in which case a
 * toast is shown and the screen stays open.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.HorizontalsScrollViewListener;
import com.fentalix.muscle.component.ObservableHorizontalScrollView;
import com.fentalix.muscle.utils.Utils;

/**
 * 描述：选择用户生日
 */

public class BirthdayChooseView extends Activity implements HorizontalsScrollViewListener, View.OnClickListener {

    private ObservableHorizontalScrollView mBirthdayScrollView;
    /**
     * Held as a float year; 1970 only lasts until onCreate replaces it.
     */
    private float mBirthday = 1970 ;     // 用户生日
    private Utils mUtils = new Utils(this);
    private TextView yearValueTv;
    private ImageView mBackIconIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_choose_layout);
        findViewById(R.id.back_icon_iv).setOnClickListener(this);
        mBirthdayScrollView = (ObservableHorizontalScrollView) findViewById(R.id.year_scrollview);
        yearValueTv = (TextView) findViewById(R.id.year_value_tv);
        mBackIconIv = (ImageView) findViewById(R.id.back_icon_iv);
        mBackIconIv.setOnClickListener(this);
        mBirthdayScrollView.setScrollViewListener(this);
        // The stored value is an offset from 1926, not a year: a stored 44 gives 1970.
        mBirthday = mUtils.getUserBirthday() + 1926;
        setBirthdayScrollViewValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 滑动生日Srcollview时UI的变化
     */
    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y , int oldX, int oldY) {
        // 范围：1925-2015 所以范围90年
        mBirthday = 1925 + ((1.0f * x) / Utils.dip2pixel(this,632)) * 90 ;
        // Rounding to a whole year lets the exact 2015 test in onBackPressed match; a scroll of
        // half the 632 dp strip gives 1925 + 0.5 × 90 = 1970.
        mBirthday = Math.round(mBirthday);
        yearValueTv.setText(String.format("%.0f", mBirthday));
        mBirthdayScrollView.scrollTo(x, y);
    }

    /**
     * 设置生日的滑动scrollview
     * mBirthdayScrollView
     */
    private void setBirthdayScrollViewValue() {
        yearValueTv.setText(String.format("%.0f", mBirthday));
        // Inverse of the mapping in onScrollChanged: for 1970, (1970 − 1925) / 90 = 0.5, so the
        // strip scrolls to half of 632 dp in pixels.
        final int scrollPosition = ((int) (Utils.dip2pixel(this, 632) * ((mBirthday - 1925) / 90)));
        // Posted to the view's queue so the scroll runs after onCreate returns and the strip has
        // been laid out.
        mBirthdayScrollView.post(new Runnable() {
            public void run() {
                mBirthdayScrollView.scrollTo(scrollPosition , 0);
            }
        });
    }

    /**
     * 点击返回的时候保存生日
     */
    @Override
    public void onBackPressed() {
        // 2015 is the end of the strip's range; that value is refused with a toast, nothing is
        // saved, and the activity stays open.
        if (mBirthday == 2015.0f) {
            Utils.showToast(this ,  getResources().getString(R.string.activity_birthday_choose_not_reach));
        } else {
            mUtils.setUserBirthday(mBirthday);
            finish();
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        // The back icon goes through onBackPressed, so the same save-or-refuse check applies to
        // both ways out.
        switch (v.getId()){
            case R.id.back_icon_iv:
                onBackPressed();
                break;
        }
    }
}
