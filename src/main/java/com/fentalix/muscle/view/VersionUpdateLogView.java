/*
 * Shows a screen listing version names alongside their descriptions. On creation the layout is
 * set, the back button and title are wired, and a freshly inflated ListView is placed into the
 * content container. VersionAdapter fills that list by pairing two string-array resources by
 * position. The back button and the back key both end the screen through onBackPressed.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;

/**
 * @category 版本日志
 */

@SuppressLint("InflateParams")
public class VersionUpdateLogView extends AbstractView implements
		View.OnClickListener {
	private final static String TAG = "VersionUpdateLogView";
	/**
	 * Holds the activity itself; VersionAdapter's field initializers read it, so it must be set
	 * before the adapter is built (onCreate sets it before calling autoLoad_learnggridview).
	 */
	private VersionUpdateLogView mContext = null;
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_content;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.version_update_log);
		autoLoad_learnggridview();
	}

	/**
	 * Must run after setContentView, because every findViewById here depends on that layout being
	 * in place.
	 */
	public void autoLoad_learnggridview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.upgrade_instructions);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		mListView = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.listview_custom, null);
		// Clears whatever the layout put in the container, so the inflated list is its only child.
		ll_content.removeAllViews();
		ll_content.addView(mListView);
		mListView.setDivider(null);
		mListView.setAdapter(new VersionAdapter());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down events are handled here and never reach super, so back always goes through
		// onBackPressed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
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
	protected void onPause() {
		super.onPause();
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

	public class VersionAdapter extends BaseAdapter {
		/**
		 * Both arrays are read once, when the adapter is created. getCount uses only vesionName's
		 * length, so version_info must have at least as many entries for getView to index it.
		 */
		String vesionName[] = mContext.getResources().getStringArray(
				R.array.version_name);
		String versionInfo[] = mContext.getResources().getStringArray(
				R.array.version_info);

		@Override
		public int getCount() {
			return vesionName.length;
		}

		@Override
		public String getItem(int position) {
			return vesionName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view; the text views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_version_info, null);
			}
			TextView version_name = (TextView) convertView
					.findViewById(R.id.version_name);
			TextView version_info = (TextView) convertView
					.findViewById(R.id.version_info);
			version_name.setText(vesionName[position]);
			version_info.setText(versionInfo[position]);
			return convertView;
		}
	}
}
