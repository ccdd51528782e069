/*
 * Shows a wheel picker of transportation modes and reports the chosen index to the hosting
 * MobiTestEnduranceView. The constructors load the names. onCreate sizes the window to the screen
 * width minus a fixed margin, binds the shared height-dialog layout, retitles it and preselects
 * the stored mode. OK passes the wheel's current index to setTranslation and closes the dialog.
 * Cancel only closes it.
 */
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
import com.fentalix.muscle.view.mobitest.MobiTestEnduranceView;

/**
 * 交通方式的dialog
 *
 */
public class MobiTestTranslationDialog extends Dialog implements
android.view.View.OnClickListener {

	// 选中位置
	int mSelectedPosition;
	// 上下文
	private MobiTestEnduranceView mContext;
	// 交通方式的信息
	String[] exercise_styles = null;
	// 标题
	private TextView title;
	// 滑动控件
	private WheelView height;
	// 确定与取消按钮
	private Button button_ok, button_cancel;
	// 工具类
	private Utils mUtils = null;

	/**
	 * The cast requires the dialog to be created from a MobiTestEnduranceView.
	 */
	public MobiTestTranslationDialog(Context context, int theme) {
		super(context, theme);
		mContext = (MobiTestEnduranceView) context;
		mUtils = new Utils(mContext);
		exercise_styles = this.mContext.getResources().getStringArray(R.array.transportation);
	}
	public MobiTestTranslationDialog(Context context) {
		super(context);
		mContext = (MobiTestEnduranceView) context;
		mUtils = new Utils(mContext);
		// 获取交通方式数组
		exercise_styles = this.mContext.getResources().getStringArray(R.array.transportation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobi_test_height_dialog);

		Window wd = this.getWindow();
		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// The window width is the screen width minus BitmapUtil.getPixel(100) pixels, the same as
		// in the occupation picker.
		lp.width = display.getWidth() - BitmapUtil.getPixel(100.0F, mContext); // 设置宽度
		wd.setAttributes(lp);
		// 自动加载具体的控件
		autoLoad_mobi_test_height_dialog();
		// This sets a static field that every WheelView shares. A window width of 600 gives a text
		// size of 40.
		WheelView.TEXT_SIZE = lp.width / 15;
	}

	public void autoLoad_mobi_test_height_dialog() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.normal_translation);
		height = (WheelView) this.findViewById(R.id.height);
		button_ok = (Button) this.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		button_cancel = (Button) this.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		height.setAdapter(new ArrayWheelAdapter<String>(exercise_styles));
		height.setVisibleItems(7);
		// The preselection comes from getMobiTestTranslation. A negative value falls back to the
		// first item.
		mSelectedPosition = mUtils.getMobiTestTranslation();
		if (mSelectedPosition >= 0) {
			height.setCurrentItem(mSelectedPosition);
		} else {
			height.setCurrentItem(0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// Only the host is told about the new index. Nothing is saved through Utils here.
			mContext.setTranslation(height.getCurrentItem());
			this.dismiss();
			break;
		case R.id.button_cancel:
			this.dismiss();
			break;
		}
	}

}
