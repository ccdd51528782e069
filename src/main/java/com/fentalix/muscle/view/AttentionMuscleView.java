/*
 * Displays the static attention_muscle layout opened from the about screen's team row; a back key
 * press goes to onBackPressed, which finishes the activity and requests garbage collection.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fentalix.muscle.R;

public class AttentionMuscleView extends AbstractView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_muscle);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// The down event is consumed here, so the framework's own back handling does not run a
		// second time.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
