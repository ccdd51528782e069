/*
 * Dialog that lets the user pick an exercise style from a wheel built from a string array, and
 * hands the chosen index back to the MobiTestEnduranceView that opened it. The wheel starts at the
 * saved style; OK passes the wheel's current item to setExerciseStyle, while cancel only closes
 * the dialog.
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

public class ExerciseStyleDialog extends Dialog implements View.OnClickListener {
	private MobiTestEnduranceView mContext;
	private TextView title;
	private WheelView height;
	private Button button_ok, button_cancel;
	String[] exercise_styles = null;
	int mSelectedPosition;
	private Utils mUtils = null;
	private int mSelectionPosition = 0;

	public ExerciseStyleDialog(Context context) {
		super(context);
		// The context must be a MobiTestEnduranceView; any other Context fails this cast with a
		// ClassCastException.
		mContext = (MobiTestEnduranceView)context;
		mUtils = new Utils(mContext);
		exercise_styles = mContext.getResources().getStringArray(R.array.exercise_styles);
	}

	public ExerciseStyleDialog(Context context, int theme) {
		super(context, theme);
		mContext = (MobiTestEnduranceView)context;
		mUtils = new Utils(mContext);
		exercise_styles = mContext.getResources().getStringArray(R.array.exercise_styles);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobi_test_height_dialog);
		
		Window wd = this.getWindow();
		WindowManager manager = mContext.getWindowManager(); // 手机屏幕的宽度等信息
		Display display = manager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = wd.getAttributes();
		// The width is the screen width less 100 converted by BitmapUtil.getPixel; for example, a
		// 1080-pixel screen where that conversion gives 300 yields 780.
		lp.width = display.getWidth() - BitmapUtil.getPixel(100.0F, mContext);
		wd.setAttributes(lp);
		
		autoLoad_mobi_test_height_dialog();
		
		// Static size derived from the dialog width, for example 780 / 15 = 52, assigned after the
		// views are loaded.
		WheelView.TEXT_SIZE = lp.width / 15;
	}
	
	public void autoLoad_mobi_test_height_dialog() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.exercise_style);
		height = (WheelView) findViewById(R.id.height);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
		
		height.setAdapter(new ArrayWheelAdapter<String>(exercise_styles));
		height.setVisibleItems(5);
		mSelectionPosition = mUtils.getMobiTestExerciseStyle();
		// A negative saved value falls back to the first style.
		if (mSelectionPosition >= 0) {
			height.setCurrentItem(mSelectionPosition);
		} else {
			height.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// Only OK reports the selection; the index follows the order of the exercise_styles
			// array.
			mContext.setExerciseStyle(height.getCurrentItem());
			dismiss();
			break;
		
		case R.id.button_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}
}
