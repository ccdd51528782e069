/*
 * Shows the user agreement page: onCreate binds the back button, title and WebView, then loads the
 * agreement from the app's assets into the WebView. The back button only calls onBackPressed.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * @category 用户协议
 * Shows the agreement shipped in assets/agreement.html.
 */
public class UserAgreementView extends AbstractView implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private WebView wv_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_page);
		// Must run before loadUrl, since it is where wv_agreement is assigned.
		autoLoad_user_agreement_page();
		wv_agreement.loadUrl("file:///android_asset/agreement.html");
	}

	public void autoLoad_user_agreement_page() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.user_agreement);
		wv_agreement = (WebView) findViewById(R.id.wv_agreement);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
