/*
 * Dialog with two choices: rl_travel only closes it, while rl_login starts MobiTestFigureView from
 * the owning MobiTestActionView and then closes it.
 */
package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.mobitest.MobiTestActionView;
import com.fentalix.muscle.view.mobitest.MobiTestFigureView;

public class MobiTestActionTestCompleteDialog extends Dialog implements View.OnClickListener {
	private MobiTestActionView mContext = null;
	private RelativeLayout rl_login, rl_travel;

	public MobiTestActionTestCompleteDialog(Context context, int theme) {
		super(context, theme);
		// Both constructors need a MobiTestActionView context; any other Context type fails this
		// cast.
		mContext = (MobiTestActionView) context;
	}


	public MobiTestActionTestCompleteDialog(Context context) {
		super(context);
		mContext = (MobiTestActionView) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobitest_part1_complete_tip);
		autoLoad_travel_tip_dialog();
	}

	public void autoLoad_travel_tip_dialog() {
		rl_travel = (RelativeLayout) findViewById(R.id.rl_travel);
		rl_travel.setOnClickListener(this);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		rl_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_travel:
			dismiss();
			break;
		case R.id.rl_login:
			// The figure screen is started from the activity, not from the dialog, before the
			// dialog is dismissed.
			mContext.startActivity(new Intent(mContext, MobiTestFigureView.class));
			dismiss();
			break;
		default:
			break;
		}
	}
}
