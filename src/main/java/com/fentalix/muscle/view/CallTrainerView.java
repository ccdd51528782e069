package com.fentalix.muscle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.user.ZanPayView;

/**
 * @category 私教
 * The user picks a goal (减脂/增肌) and writes a question; asking hands the text to the app the
 * user chooses to send it with. The tip screen ZanPayView is reached from here.
 */
public class CallTrainerView extends AbstractView implements View.OnClickListener {
	private CallTrainerView mContext = null;
	private ImageView iv_back;
	private TextView tv_title, tv_jianzhi, tv_zengji, tv_ask, tv_zan_pay;
	private EditText et_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.call_trainer);
		autoLoad_call_trainer();
	}

	public void autoLoad_call_trainer() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.sijiao);
		tv_jianzhi = (TextView) findViewById(R.id.tv_jianzhi);
		tv_jianzhi.setOnClickListener(this);
		tv_jianzhi.setSelected(true);
		tv_zengji = (TextView) findViewById(R.id.tv_zengji);
		tv_zengji.setOnClickListener(this);
		et_question = (EditText) findViewById(R.id.et_question);
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_ask.setOnClickListener(this);
		tv_zan_pay = (TextView) findViewById(R.id.tv_zan_pay);
		tv_zan_pay.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_jianzhi:
			tv_jianzhi.setSelected(true);
			tv_zengji.setSelected(false);
			break;
		case R.id.tv_zengji:
			tv_jianzhi.setSelected(false);
			tv_zengji.setSelected(true);
			break;
		case R.id.tv_ask:
			String question = et_question.getText().toString().trim();
			if (StringUtil.isBlank(question)) {
				BitmapUtil.showToast(mContext, R.string.sijiao_question_empty);
				break;
			}
			// 提问内容："【目标】问题"
			String goal = getString(tv_zengji.isSelected() ? R.string.sijiao_zengji : R.string.sijiao_jianzhi);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ask_sijiao));
			intent.putExtra(Intent.EXTRA_TEXT, "【" + goal + "】" + question);
			startActivity(Intent.createChooser(intent, getString(R.string.ask_sijiao)));
			break;
		case R.id.tv_zan_pay:
			startActivity(new Intent(mContext, ZanPayView.class));
			break;
		default:
			break;
		}
	}
}
