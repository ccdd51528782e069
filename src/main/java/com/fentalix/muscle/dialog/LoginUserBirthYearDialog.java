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
import com.fentalix.muscle.view.user.CreateUserInfoView;

import java.util.Calendar;

/**
 * 出生年份的dialog
 *
 */
public class LoginUserBirthYearDialog extends Dialog implements
android.view.View.OnClickListener {

	// 上下文
	private CreateUserInfoView mContext;
	// 出生年份，1926年到今年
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
	 * Birth-year picker on a wheel: index i is the year 1926+i, the offset Utils stores.
	 * The context must be a CreateUserInfoView or the cast throws.
	 */
	public LoginUserBirthYearDialog(Context context, int theme) {
		super(context, theme);
		mContext = (CreateUserInfoView) context;
		mUtils = new Utils(mContext);
		items = new String[Calendar.getInstance().get(Calendar.YEAR) - 1926 + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = (1926 + i) + "";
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
		title.setText(R.string.choose_age);
		height = (WheelView) this.findViewById(R.id.height);
		button_ok = (Button) this.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		button_cancel = (Button) this.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		height.setAdapter(new ArrayWheelAdapter<String>(items));
		height.setVisibleItems(7);
		// The stored offset is the wheel index; one outside the list leaves the first item.
		height.setCurrentItem(mUtils.getUserBirthday());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			mContext.setUserBirth(height.getCurrentItem());
			this.dismiss();
			break;
		case R.id.button_cancel:
			this.dismiss();
			break;
		}
	}

}
