package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.ArrayWheelAdapter;
import com.fentalix.muscle.component.WheelView;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.mobitest.MobiTestFigureView;

/**
 * 体重的dialog
 *
 */
public class MobiTestWeightDialog extends Dialog implements
android.view.View.OnClickListener {

	// 上下文
	private MobiTestFigureView mContext;
	// 体重，25kg到200kg
	String[] items = null;
	// 标题
	private TextView title;
	// 滑动控件
	private WheelView height;
	// 确定与取消按钮
	private Button button_ok, button_cancel;
	// 工具类
	private Utils mUtils = null;

	/**
	 * Weight picker on a wheel: index i is 25+i kg, the offset Utils stores.
	 * The context must be a MobiTestFigureView or the cast throws.
	 */
	public MobiTestWeightDialog(Context context, int theme) {
		super(context, theme);
		mContext = (MobiTestFigureView) context;
		mUtils = new Utils(mContext);
		items = new String[176];
		for (int i = 0; i < items.length; i++) {
			items[i] = (25 + i) + "kg";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobi_test_height_dialog);

		Window wd = this.getWindow();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.width = display.getWidth() - BitmapUtil.getPixel(100.0F, mContext); // 设置宽度
		wd.setAttributes(lp);
		// 自动加载具体的控件
		autoLoad_mobi_test_height_dialog();
		WheelView.TEXT_SIZE = lp.width / 15;
	}

	public void autoLoad_mobi_test_height_dialog() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.please_choose_weight);
		height = (WheelView) this.findViewById(R.id.height);
		button_ok = (Button) this.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		button_cancel = (Button) this.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		height.setAdapter(new ArrayWheelAdapter<String>(items));
		height.setVisibleItems(7);
		// The stored offset is the wheel index; one outside the list leaves the first item.
		height.setCurrentItem(mUtils.getUserWeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			mContext.setWeight(25 + height.getCurrentItem());
			this.dismiss();
			break;
		case R.id.button_cancel:
			this.dismiss();
			break;
		}
	}

}
