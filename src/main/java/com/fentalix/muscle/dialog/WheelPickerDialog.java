/*
 * A dialog with one wheel over a fixed list of strings; a subclass supplies the list, the title,
 * the index shown first and what OK does with the chosen index. onCreate sizes the window, binds
 * the views and puts the wheel at getSelected(). OK passes the wheel index to onChosen and then
 * dismisses, while cancel only dismisses.
 */
package com.fentalix.muscle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.ArrayWheelAdapter;
import com.fentalix.muscle.component.WheelView;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Utils;

/**
 * 滚轮选一项的dialog（身高、体重、出生年份）：子类给出选项、标题、预选位置和确定后的处理。
 *
 */
public abstract class WheelPickerDialog extends Dialog implements
android.view.View.OnClickListener {

	// 上下文
	protected final Activity mContext;
	// 选项与标题
	private final String[] items;
	private final int titleId;
	// 滑动控件
	private WheelView wheel;
	// 工具类
	protected final Utils mUtils;

	protected WheelPickerDialog(Context context, int theme, int titleId, String[] items) {
		super(context, theme);
		// The context must be an Activity, whose window manager sizes the dialog; anything else
		// throws here.
		mContext = (Activity) context;
		mUtils = new Utils(mContext);
		this.titleId = titleId;
		this.items = items;
	}

	/** count items first, first+1, ... each followed by unit. */
	static String[] range(int first, int count, String unit) {
		// For example, range(25, 176, "kg") gives "25kg" through "200kg", and a count of 0 gives
		// an empty array.
		String[] items = new String[count];
		for (int i = 0; i < items.length; i++) {
			items[i] = (first + i) + unit;
		}
		return items;
	}

	/** The wheel index shown first. */
	protected abstract int getSelected();

	/** OK with the wheel at index. */
	protected abstract void onChosen(int index);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobi_test_height_dialog);

		Window wd = this.getWindow();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// The window is as wide as the display minus BitmapUtil.getPixel(100.0F) pixels.
		lp.width = display.getWidth() - BitmapUtil.getPixel(100.0F, mContext); // 设置宽度
		wd.setAttributes(lp);
		// 自动加载具体的控件
		autoLoad_mobi_test_height_dialog();
		// TEXT_SIZE is static, so this sets the value that every WheelView reads; a 600 px wide
		// dialog gives 40.
		WheelView.TEXT_SIZE = lp.width / 15;
	}

	public void autoLoad_mobi_test_height_dialog() {
		((TextView) this.findViewById(R.id.title)).setText(titleId);
		wheel = (WheelView) this.findViewById(R.id.height);
		this.findViewById(R.id.button_ok).setOnClickListener(this);
		this.findViewById(R.id.button_cancel).setOnClickListener(this);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setVisibleItems(7);
		// The stored offset is the wheel index; one outside the list leaves the first item.
		wheel.setCurrentItem(getSelected());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// The chosen index reaches onChosen before the dialog is dismissed.
			onChosen(wheel.getCurrentItem());
			this.dismiss();
			break;
		case R.id.button_cancel:
			this.dismiss();
			break;
		}
	}

}
