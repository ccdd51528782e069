package com.fentalix.muscle.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 评论输入框：back pressed while it has focus (the keyboard up) closes the comment screen at once,
 * instead of only hiding the keyboard.
 */
public class EditTextPreIme extends EditText {

	private Activity mActivity;

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mActivity != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				mActivity.finish();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
