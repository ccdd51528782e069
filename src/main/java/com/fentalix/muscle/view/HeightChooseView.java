/*
 * Lets the user pick a height in metres by scrolling a vertical strip. The top of the strip means
 * 2.30 m, and 1262 dp down means 0.50 m. onCreate turns the stored value into metres and scrolls
 * the strip to match after layout. Each scroll event recomputes the height and shows it with two
 * decimals. Pressing back or the back icon saves the height through Utils and closes the screen.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.ObservableScrollView;
import com.fentalix.muscle.component.ScrollViewListener;
import com.fentalix.muscle.utils.Utils;

/**
 * 描述：选择用户身高
 */

public class HeightChooseView extends Activity implements ScrollViewListener, View.OnClickListener {
    private ObservableScrollView mHeightScrollView;
    private TextView mHeightValueTv;
    private float mHeight = (float) 1.75;           // 用户的身高
    private Utils mUtils = new Utils(this);            // 工具类帮助类
    private ImageView mBackIconIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_choose_layout);

        mHeightScrollView = (ObservableScrollView) findViewById(R.id.height_scrollview);
        mHeightValueTv = (TextView) findViewById(R.id.height_value_tv);
        mBackIconIv = (ImageView) findViewById(R.id.back_icon_iv);
        mBackIconIv.setOnClickListener(this);

        mHeightScrollView.setScrollViewListener(this);
        // The stored value is an offset: a stored 65 gives (65 + 110) / 100 = 1.75 m.
        mHeight = (mUtils.getUserHeight() + 110) / 100f;
        setHeightScrollViewValue();
    }
    /**
     * 设置身高的滑动scrollview
     * mHeightScrollView
     */

    private void setHeightScrollViewValue() {
        mHeightValueTv.setText(String.format("%.02f", mHeight));
        float scrollRenge = Utils.dip2pixel(this,1262);
        // Inverse of onScrollChanged: 1.75 m gives (2.3 − 1.75) / 1.8 ≈ 0.306 of the 1262 dp
        // range, so taller heights sit nearer the top.
        final int scrollY = (int) (float) ((2.3 - mHeight)/ 1.8 * scrollRenge);
        // Posted so the scroll runs after the scroll view has been laid out.
        mHeightScrollView.post(new Runnable() {
            public void run() {
                mHeightScrollView.scrollTo(0 , scrollY);
            }
        });

    }

    /**
     * 滑动高度Srcollview时UI的变化
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Events from any other ObservableScrollView reporting to this listener are ignored.
        if (scrollView == mHeightScrollView) {
             // y = 0 gives 2.30 m and y equal to the full 1262 dp range gives 0.50 m; the value is
             // neither clamped nor rounded, only formatted to two decimals.
             mHeight = (float) (2.3 - (1.8 * y / Utils.dip2pixel(this,1262)));
            mHeightValueTv.setText(String.format("%.02f", mHeight));
            mHeightScrollView.scrollTo(x, y);
        }
    }

    /**
     * 点击返回的时候保存身高
     */
    @Override
    public void onBackPressed() {
        // Every back path saves the current height; there is no way to leave without saving.
        mUtils.setUserHeight(mHeight);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon_iv:
                onBackPressed();
                break;
        }
    }
}
