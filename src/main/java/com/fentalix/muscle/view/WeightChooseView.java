/*
 * Lets the user pick a body weight by scrolling a horizontal ruler, where the scroll offset maps
 * linearly onto 25 to 205 kg across a 1262dp width. On start it reads the stored weight, shows it
 * and scrolls the ruler to match. Each scroll recomputes and displays the weight. Leaving through
 * the back key or the back icon saves the last weight.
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

public class WeightChooseView extends Activity implements HorizontalsScrollViewListener, View.OnClickListener {
	
	private ObservableHorizontalScrollView mWeightScrollView;
	private float mWeight = 70;//默认体重为70公斤
	
	private Utils mUtils = new Utils(this);
	private ImageView mBackIconIv;
	private TextView mWeightValueTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_choose_layout);
	    mBackIconIv = (ImageView)findViewById(R.id.back_icon_iv);
	    mBackIconIv.setOnClickListener(this);
		mWeightScrollView = (ObservableHorizontalScrollView)findViewById(R.id.weight_scrollview);
		mWeightValueTv = (TextView)findViewById(R.id.weight_value_tv);
		mWeightScrollView.setScrollViewListener(this);
		
		//做下面这些操作可以将我们的体重控件滑到当前用户配置的体重值
		mWeight = mUtils.getUserWeight() + 25;
		setWeightScrollViewValue();
	}
	
	//这里表示的是在滚动条发生滚动的时候调用的
	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
		//按x轴偏移量占总宽度(1262dp)的比例，换算成25到205公斤之间的体重
		if(scrollView == mWeightScrollView){
			// Example: with x at half of 1262dp in pixels, the weight is 25 + 180 × 0.5 = 115.
			mWeight =  25 + 180*((x*1.0f) / Utils.dip2pixel(this, 1262));
			// Rounding keeps the shown value and the saved value in whole kilograms.
			mWeight = Math.round(mWeight);
			mWeightValueTv.setText(String.format("%.0f", mWeight));
			mWeightScrollView.scrollTo(x, y);
		}
	}

	private void setWeightScrollViewValue() {
		mWeightValueTv.setText(String.format("%.0f", mWeight));
		// This is the inverse of the scroll mapping. Example: 70 kg gives (70 − 25) / 180 = 0.25
		// of the ruler width.
		final int scrollOffset = (int)(Utils.dip2pixel(this, 1262)*((mWeight - 25)/180));//按照当前的体重计算滚动条的偏移量
		// Posting defers the scroll until the view has been laid out.
		mWeightScrollView.post(new Runnable() {  
			@Override  
			public void run() {  
				mWeightScrollView.scrollTo(scrollOffset, 0);  
			}  
		});  
	}

	@Override
	public void onBackPressed() {
		// The weight is saved before the activity finishes, so the icon path saves it too.
		mUtils.setUserWeight(mWeight);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon_iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
