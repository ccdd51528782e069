/*
 * Shows one web page chosen by two intent extras. "level" picks a title and a string array of URLs
 * from resources, and "position" picks the entry from that array to load into a WebView. The view
 * lookups in autoLoad_webview_only must run before the level switch, because the switch sets the
 * title. A level with no array, a position outside 0 to 4, or a position past the end of the array
 * each close the screen instead of loading anything.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;

public class NativeCircleDetailView extends AbstractView implements OnClickListener {
	private static final String TAG = "UserAgreementView";
	private ImageView iv_back;
	private TextView tv_title;
	private WebView native_web;
	private RelativeLayout rl_gridhead;
	private NativeCircleDetailView mContext = null;
	private String[] urlList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.webview_only);
		// Must follow setContentView, since it looks up views in the inflated layout.
		autoLoad_webview_only();
		if (getIntent() != null) {
			int level = getIntent().getIntExtra("level", 0);
			switch (level) {
			case 0:
				tv_title.setText(R.string.level_1);
				urlList = mContext.getResources().getStringArray(R.array.jianzhi_url);
				break;
			case 1:
				tv_title.setText(R.string.level_2);
				urlList = mContext.getResources().getStringArray(R.array.zengji_url);
				break;
			case 2:
				tv_title.setText(R.string.level_3);
				urlList = mContext.getResources().getStringArray(R.array.shuaku_url);
				break;
			case 3:
				tv_title.setText(R.string.level_4);
				// Level 3 has a title but no URLs, so the null check below closes the screen after
				// the title is set.
				urlList = null;
				break;
			default:
				break;
			}
			int position = getIntent().getIntExtra("position", 0);
			if (position > 4) {
				onBackPressed();
				return;
			}
			if (position < 0) {
				onBackPressed();
				return;
			}
			if(urlList == null) {
				onBackPressed();
				return;
			}
			// For example, a three-entry array accepts positions 0, 1 and 2, while position 3 goes
			// back.
			if (urlList.length > position) {
				native_web.loadUrl(urlList[position]);
			} else {
				onBackPressed();
			}
		}
	}

	public void autoLoad_webview_only() {
		rl_gridhead = (RelativeLayout) findViewById(R.id.rl_gridhead);
		rl_gridhead.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		native_web = (WebView) findViewById(R.id.native_web);
		native_web.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links followed inside the page load in this WebView rather
		// than being handed to another app.
		native_web.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is intercepted and kept from super; the key-up still reaches
		// super.dispatchKeyEvent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
			onBackPressed();
			return false;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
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
