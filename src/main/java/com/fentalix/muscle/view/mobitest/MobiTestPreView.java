/*
 * Intro screen for the mobile test, with an auto-scrolling banner that loops for practical
 * purposes without end, a start button leading to the action test, a definition panel that
 * toggles, and a completion counter. On creation it registers a receiver for network-failure and
 * refresh-count actions, broadcasts a request for the completion count, then builds the layout.
 * The counter stays hidden until showCompleteNumber is called, and the receiver is unregistered in
 * onDestroy.
 */
package com.fentalix.muscle.view.mobitest;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.ViewFlow;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.view.AbstractView;

public class MobiTestPreView extends AbstractView implements View.OnClickListener {
	private final static String TAG="MobiTestPreView";
	private MobiTestPreView mContext=null;
	private RelativeLayout rl_start,rl_defination;
	private ImageView iv_back;
	private TextView tv_title,tv_start,tv_num;
	private LinearLayout ll_test_info,ll_complete_num;
	
	private ViewFlow viewflow = null;
	private int[] bannerImages = { R.drawable.mobi_test_banner_1, R.drawable.mobi_test_banner_2,
			R.drawable.mobi_test_banner_3 };
	
	/**
	 * Equals the number of banner images, 3; used to set the starting position.
	 */
	private int mPageCount = bannerImages.length;
	
	private ActionReceiver mReceiver=null;
	
	/**
	 * Reuses an existing receiver if one is set, then registers it for both actions. onCreate
	 * calls this before the count request, so registration is in place before the request goes
	 * out.
	 */
	private void registerReceiver() {
		if(mReceiver==null)
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_MOBITEST_PREVIEW);

		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshmobitestcompletenumber");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * After the first call the field is null, so later calls do nothing; any exception from
	 * unregistering is printed and swallowed.
	 */
	public void unregisterReceiver() {
		try{
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void getCompleteNum() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_MOBITEST_COMPLETE_NUMBER);
		sendBroadcast(bdIntent);
	}
	/**
	 * Reveals the counter and shows the count saved under mobitest_complete_number in the PrefName
	 * preferences, falling back to 30000. With status false it shows that count plus one, so 30000
	 * becomes 30001.
	 */
	public void showCompleteNumber(boolean status) {
		ll_complete_num.setVisibility(View.VISIBLE);
		if (status) {
			int num=getSharedPreferences("PrefName", 0).getInt("mobitest_complete_number", 30000);
			tv_num.setText(String.valueOf(num));
		}else {
			int num=getSharedPreferences("PrefName", 0).getInt("mobitest_complete_number", 30000);
			tv_num.setText(String.valueOf(num+1));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		registerReceiver();
		getCompleteNum();
		setContentView(R.layout.mobi_test_pre);
		autoLoad_mobi_test_pre();
	}
	public void autoLoad_mobi_test_pre() {
		tv_num = (TextView) findViewById(R.id.tv_num);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mobi_test);
		rl_start = (RelativeLayout) findViewById(R.id.rl_start);
		rl_start.setOnClickListener(this);
		tv_start = (TextView) findViewById(R.id.tv_start);
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {}},
				new int[] { getResources().getColor(R.color.mobitest_start_btn_color_pre), getResources().getColor(R.color.mobitest_start_btn_color) });
		tv_start.setTextColor(colors);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Sizes the banner to the full screen width at a 1080:564 ratio; on a screen 720 pixels
		// wide, the height is 720 * 564 / 1080 = 376. The cast needs the ViewFlow to sit in a
		// FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewflow.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = params.width * 564 / 1080;
		viewflow.setLayoutParams(params);
		viewflow.setAdapter(new AutoScrollAdapter());
		viewflow.setTimeSpan(2500);
		// Starts at 3000, far from 0 so the user can scroll backwards. It is a multiple of the
		// page count, so position % 3 is 0 and the first banner shows first.
		viewflow.setSelection(mPageCount * 1000);
		viewflow.startAutoFlowTimer();
		
		ll_test_info = (LinearLayout) findViewById(R.id.ll_test_info);
		ll_test_info.setOnClickListener(this);
		rl_defination = (RelativeLayout) findViewById(R.id.rl_defination);
		// The definition panel and the counter start hidden; ll_test_info toggles the panel and
		// showCompleteNumber reveals the counter.
		rl_defination.setVisibility(View.GONE);
		ll_complete_num = (LinearLayout) findViewById(R.id.ll_complete_num);
		ll_complete_num.setVisibility(View.GONE);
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
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_start:
			startActivity(new Intent(mContext, MobiTestActionView.class));
			break;
		case R.id.ll_test_info:
			if (rl_defination.getVisibility()==View.GONE) {
				rl_defination.setVisibility(View.VISIBLE);
			}else {
				rl_defination.setVisibility(View.GONE);
			}
			break;
		}
	}
	/**
	 * Reports Integer.MAX_VALUE items so the flow never reaches an end. Each position maps to
	 * bannerImages[position % 3], and both item and id are just the position.
	 */
	public class AutoScrollAdapter extends BaseAdapter {

		public AutoScrollAdapter() {
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses convertView when one is given; otherwise the row is a new full-size ImageView
			// that stretches its image (FIT_XY) and carries its holder as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.imageView = new ImageView(mContext);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(bannerImages[position % bannerImages.length]);
			return convertView;
		}
	}
	
	/**
	 * Holds the ImageView that is itself the row view, so getView needs no lookup.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}
}
