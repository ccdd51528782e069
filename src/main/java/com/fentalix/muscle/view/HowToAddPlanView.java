/*
 * Only sets the title and wires back; all the guide's content comes from the layout.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * @category 如何添加计划
 * A static guide; the steps are the strings how_to_add_plan_description0 to 3 in the layout.
 */
public class HowToAddPlanView extends AbstractView implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_add_plan);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.how_to_add_plan_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// onBackPressed finishes the activity, just like the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
