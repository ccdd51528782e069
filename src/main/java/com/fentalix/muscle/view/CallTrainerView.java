/*
 * Sends nothing by itself. The typed question and a fixed subject go into a plain-text SEND
 * intent, and the system chooser lets the user pick the app that delivers it.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * @category 私教
 * The user writes a question for the trainer; asking hands it to the app the user chooses to
 * send it with.
 */
public class CallTrainerView extends AbstractView implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title, tv_ask;
	private EditText et_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_trainer);
		autoLoad_call_trainer();
	}

	public void autoLoad_call_trainer() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.sijiao);
		et_question = (EditText) findViewById(R.id.et_question);
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_ask.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_ask:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ask_sijiao));
			// The text is trimmed but not checked, so an empty question still opens the chooser
			// with an empty body.
			intent.putExtra(Intent.EXTRA_TEXT, et_question.getText().toString().trim());
			// createChooser makes the picker appear every time, even when the user has set a
			// default app for plain-text sharing.
			startActivity(Intent.createChooser(intent, getString(R.string.ask_sijiao)));
			break;
		default:
			break;
		}
	}
}
