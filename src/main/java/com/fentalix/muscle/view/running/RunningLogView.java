/*
 * Shows the user's running log as a list and lets the user open the detail of an entry or go to a
 * scanner screen. On creation it registers a receiver for the running-log refresh and
 * network-failure actions and broadcasts a request for the log. refreshRunningLog rebuilds the
 * list from the "running_logs" JSON array kept in shared preferences. It needs the views from
 * autoLoad_run_log to be in place first.
 */
package com.fentalix.muscle.view.running;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.RunningLogAdapter;
import com.fentalix.muscle.dialog.ItemRunLogDetailDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunningLogView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "RunningLogView";
	/**
	 * Set to this activity in onCreate and handed to the adapter, the dialog, the scanner intent
	 * and the unregister call.
	 */
	private RunningLogView mContext = null;

	private ActionReceiver mReceiver = null;
	private SharedPreferences mPrefs = null;
	/* XML */
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_choice;
	private RelativeLayout rl_scanner;
	private ListView list_log;

	private RunningLogAdapter mRunningLogAdapter = null;

	private List<Map<String, String>> logList = null;

	/**
	 * The receiver is created once and reused on later calls, and it is registered for both the
	 * network-failure action and the running-log refresh action.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_RUNNING_LOG);
		}
		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshrunninglog");
		// 注册具体广播接收者
		registerReceiver(mReceiver, filter);
	}

	/**
	 * The field is cleared after unregistering, so a second call does nothing; any exception from
	 * unregistering is caught and printed.
	 */
	public void unregisterReceiver() {
		try {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request goes out as a broadcast and nothing comes back through this method.
	 */
	private void toGetLog(){
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_RUNNINGLOG);
		this.sendBroadcast(bdIntent);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Mode 0 is MODE_PRIVATE. This must be set before any refresh, because jsonToList reads
		// the stored log from it.
		mPrefs = this.getSharedPreferences("PrefName", 0);

		// The receiver is registered before the request is broadcast, so a refresh sent in reply
		// already has a listener.
		registerReceiver();

		toGetLog();
		
		setContentView(R.layout.run_log);
		autoLoad_run_log();

	}

	public void autoLoad_run_log() {
		/* 获取XMl文件各对象 */
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("运动日记");

		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.GONE);

		rl_scanner = (RelativeLayout) findViewById(R.id.rl_scanner);
		rl_scanner.setOnClickListener(this);
		list_log = (ListView) findViewById(R.id.list_log);

		
	}

	/**
	 * Every call rebuilds the whole list from preferences and attaches a new adapter. list_log
	 * must already have been looked up by autoLoad_run_log.
	 */
	public void refreshRunningLog() {
		MyLog.e(TAG, "refreshRunningLog");
		logList = jsonToList();
		mRunningLogAdapter = new RunningLogAdapter(mContext, logList);
		list_log.setAdapter(mRunningLogAdapter);
		list_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog receives the logList field as it stands at click time together with
				// the clicked index, so it shows the rows of the latest refresh.
				new ItemRunLogDetailDialog(mContext, R.style.mobi_dialog, logList, position).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.onBackPressed();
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_scanner:
			// The scanner row opens CaptureActivity on top of this screen.
			startActivity(new Intent(mContext,CaptureActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Each stored object becomes one map of key to getString value, so {"km":3} turns into
	 * {km="3"}. A blank stored string returns null instead of an empty list. A JSONException keeps
	 * the rows parsed before it.
	 */
	private List<Map<String, String>> jsonToList() {
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		String str = mPrefs.getString(
				"running_logs", "");
		if (StringUtil.isNotBlank(str)) {
			try {
				JSONArray mJsonArray = new JSONArray(str);
				JSONObject json;
				Map<String, String> m;
				Iterator<String> keys;
				for (int i = 0; i < mJsonArray.length(); i++) {
					json = StringUtil.getJsonObject(mJsonArray, i);
					m = new HashMap<String, String>();
					keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = json.getString(key);
						m.put(key, value);
					}
					myList.add(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myList = null;
		}
		return myList;
	}
}
