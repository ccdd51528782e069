/*
 * A one-button screen: back closes it, and download fires a VIEW intent with a market: link to the
 * yoga app's page, which the installed app store handles.
 */
package com.fentalix.muscle.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * @category 下载瑜伽应用
 * Shown by PushYogaView when com.fentalix.yoga is not installed; the button opens its market page.
 */
public class DownLoadYogaAppView extends AbstractView implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title, tv_download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_yoga_app);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.download_yoga_title);
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_download.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_download:
			// Without the catch, the ActivityNotFoundException thrown by startActivity would crash
			// the screen; instead the tap does nothing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.fentalix.yoga")));
			} catch (ActivityNotFoundException e) {
				// no app on this device handles market links
			}
			break;
		default:
			break;
		}
	}
}
