/*
 * Shows a tip dialog with two choices. The travel row just closes the dialog. The login row starts
 * RunLoginView with a page_type extra of 3 and then closes the dialog.
 */
package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.user.RunLoginView;

/**
 * 旅行提示框
 *
 */
public class TravelTipDialog extends Dialog implements View.OnClickListener{
	private RelativeLayout rl_travel,rl_login;
	
	public TravelTipDialog(Context context, int theme) {
		super(context, theme);
	}

	public TravelTipDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_tip_dialog);
		autoLoad_travel_tip_dialog();
	}

	/**
	 * This must be called after setContentView, or findViewById cannot find the two rows.
	 */
	public void autoLoad_travel_tip_dialog() {
		rl_travel = (RelativeLayout) findViewById(R.id.rl_travel);
		rl_travel.setOnClickListener(this);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		rl_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_travel:
			this.dismiss();
			break;
		case R.id.rl_login:
			/*
			 * 跳转到登录界面，并且关闭当前的Dialog
			 */
			Intent myIntent = new Intent(getContext(), RunLoginView.class);
			myIntent.putExtra("page_type", 3);
			getContext().startActivity(myIntent);
			this.dismiss();
			break;
		}
	}
	
}
