/*
 * Runs a shake-to-pick screen. An accelerometer listener starts a shake, plays a wobble animation
 * and a sound, and only when the sound ends draws three distinct random rows of the selected
 * equipment type from `MobiService.mTabCollection`. Their name and muscle text go into three
 * slots. Three tab views set which type the next shake draws from. Tapping a slot opens
 * `VideoViewerShakeView` with that slot's index, the drawn positions and the type they came from.
 * The sensor is registered in `onResume` and unregistered in `onPause`, so shakes count only while
 * the screen is in the foreground.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ShakeILikeView extends AbstractView  implements SensorEventListener, View.OnClickListener {
	private SensorManager mSensorManager;
	private static final String TAG = "ShakeILikeView";

	private ShakeILikeView mContext;

	private TextView tv_title;
	private ImageView iv_shake;
	private ImageView iv_shake_init;
	private TextView tv_tushou,tv_yaling,tv_jianshenqiu;
	/**
	 * Type for the next draw: 1, 2 or 3, set by the three tab views in `onClick` and read only
	 * when `generateCateActions` runs.
	 */
	private int mType = 1;
	// the type the three results were drawn from, handed on with them
	private int mResultType = 1;
	private LinearLayout ll_shake_result;
	/**
	 * Three maps keyed `name`, `pcode`, `muscle` and `part`, appended by `generateCateActions` and
	 * read back by index 0 to 2 in `showCateActions`.
	 */
	private ArrayList<HashMap<String, Object>> mItemMap = new ArrayList<HashMap<String, Object>>();
	private RelativeLayout rl_item01,rl_item02,rl_item03;
	/**
	 * Cursor positions already drawn, each wrapped in commas so a lookup of ",p," matches whole
	 * numbers only. After drawing 4, 12 and 7 it reads ",4,12,7,". Searching ",1," then does not
	 * falsely match the 12.
	 */
	private String mRondomString = ",";
	private TextView tv_name,tv_name01,tv_name02,tv_muscle,tv_muscle01,tv_muscle02;
	/**
	 * True from the start of a shake until its results are shown; a further shake is accepted
	 * meanwhile only after 3000 ms.
	 */
	private boolean isShaking = false;
	/**
	 * Index i of these lists, of `mItemMap` and of the position extra sent for slot i all refer to
	 * the same result.
	 */
	private ArrayList<TextView> mArrayName = new ArrayList<TextView>();
	private ArrayList<TextView> mArrayMuscle = new ArrayList<TextView>();
	
	private long mLastShakeTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_actions);
		mContext = this;
		/** 根据layout生成相应代码 **/
		autoLoad_shake_actions();
		// Added in slot order so they line up with positions 0, 1 and 2 sent in `onClick`.
		mArrayName.add(tv_name);
		mArrayName.add(tv_name01);
		mArrayName.add(tv_name02);
		mArrayMuscle.add(tv_muscle);
		mArrayMuscle.add(tv_muscle01);
		mArrayMuscle.add(tv_muscle02);
	}

	/** 生成shake_actions.xml代码 **/
	public void autoLoad_shake_actions() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_shake = (ImageView) findViewById(R.id.iv_shake);
		iv_shake_init = (ImageView) findViewById(R.id.iv_shake_init);
		tv_title.setOnClickListener(this);
		ll_shake_result = (LinearLayout) findViewById(R.id.ll_shake_result);
		iv_shake_init.setVisibility(View.VISIBLE);
		ll_shake_result.setVisibility(View.GONE);
		
		rl_item01 = (RelativeLayout) findViewById(R.id.rl_item01);
		rl_item01.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_muscle = (TextView) findViewById(R.id.tv_muscle);
		rl_item02 = (RelativeLayout) findViewById(R.id.rl_item02);
		rl_item02.setOnClickListener(this);
		tv_name01 = (TextView) findViewById(R.id.tv_name01);
		tv_muscle01 = (TextView) findViewById(R.id.tv_muscle01);
		rl_item03 = (RelativeLayout) findViewById(R.id.rl_item03);
		rl_item03.setOnClickListener(this);
		tv_name02 = (TextView) findViewById(R.id.tv_name02);
		tv_muscle02 = (TextView) findViewById(R.id.tv_muscle02);
		
		tv_tushou = (TextView) findViewById(R.id.tv_tushou);
		tv_tushou.setOnClickListener(this);
		tv_yaling = (TextView) findViewById(R.id.tv_yaling);
		tv_yaling.setOnClickListener(this);
		tv_jianshenqiu = (TextView) findViewById(R.id.tv_jianshenqiu);
		tv_jianshenqiu.setOnClickListener(this);
		
		// The selected state is listed first because the first matching state set wins; the empty
		// set then matches every other state.
		ColorStateList colors = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected },
						new int[] {} },
				new int[] { getResources().getColor(R.color.white),
						0xFF928384 });// 创建颜色选择器，用到文字按钮的标签中。
		tv_tushou.setTextColor(colors);
		tv_yaling.setTextColor(colors);
		tv_jianshenqiu.setTextColor(colors);
		// Starts with the first tab selected, matching the initial `mType` of 1.
		tv_tushou.setSelected(true);
		tv_yaling.setSelected(false);
		tv_jianshenqiu.setSelected(false);
	}
	
	private void shakeAnimation() {
		// Swings -30 to 30 degrees around the image centre. One run plus two reversed repeats of
		// 300 ms each gives about 900 ms of wobble.
		RotateAnimation rotate = new RotateAnimation(-30f, 30f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setRepeatCount(2);
		rotate.setRepeatMode(Animation.REVERSE);
		iv_shake.startAnimation(rotate);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// The values include gravity of about 9.8, so a phone at rest never passes the 15
			// threshold. For example, (2, 16.3, 4) triggers on the second axis. A new shake while
			// one is pending is ignored unless more than 3000 ms have passed since the last one.
			if((!isShaking || System.currentTimeMillis() - mLastShakeTime > 3000) && (Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
				isShaking = true;
				mLastShakeTime = System.currentTimeMillis();
				// Reset so the next draw appends to an empty list and checks against a fresh
				// position string.
				mItemMap.clear();
				mRondomString = ",";
				shakeAnimation();
				// Results are drawn and shown only when the sound finishes: the completion
				// callback releases the player, fills the maps, swaps the placeholder for the
				// result panel and writes the texts.
				MediaPlayer Mymp = MediaPlayer.create(mContext, R.raw.yp003);
				Mymp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						generateCateActions();
						ll_shake_result.setVisibility(View.VISIBLE);
						iv_shake_init.setVisibility(View.GONE);
						showCateActions();
						MyLog.e(TAG, mRondomString);
					}
				});
				Mymp.start();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Records the type used so a later tab change does not alter what the slots hand on. It then
	 * picks three different positions in 0 to count-1, redrawing any position already in
	 * `mRondomString`; the cursor must hold at least three rows for three distinct positions to
	 * exist.
	 */
	private void generateCateActions() {
		mResultType = mType;
		Cursor c = MobiService.mTabCollection.getCertainEquipmentMuscle(String.valueOf(mType));
		int mCount = c.getCount();
		int p;
		for(int i = 0;i < 3; i++) {
			p = new Random().nextInt(mCount);
			// For example, with ",3," already recorded, a draw of 3 is repeated until another
			// value comes up.
			while(mRondomString.contains("," + p + ",")) {
				p = new Random().nextInt(mCount);
			}
			mRondomString += p + ",";
			c.moveToPosition(p);
			HashMap<String, Object> item = new HashMap<String, Object>();
			mItemMap.add(item);
			String name = StringUtil.parseNull(c.getString(c.getColumnIndex("name")));
			String pcode = StringUtil.parseNull(c.getString(c.getColumnIndex("pcode")));
			String muscle = StringUtil.parseNull(c.getString(c.getColumnIndex("muscles")));
			String part = StringUtil.parseNull(c.getString(c.getColumnIndex("part")));
			item.put("name", name);
			item.put("pcode", pcode);
			item.put("muscle", muscle);
			item.put("part", part);
		}
		// Closed once all three rows have been copied into the maps, which keep the values
		// afterwards.
		c.close();
	}
	
	private void showCateActions() {
		// Cleared here so the next shake is accepted at once instead of waiting out the 3000 ms.
		isShaking = false;
		for(int i = 0; i < 3; i++) {
			mArrayName.get(i).setText((String)mItemMap.get(i).get("name"));
			mArrayMuscle.get(i).setText((String)mItemMap.get(i).get("muscle"));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			onBackPressed();
			break;
		case R.id.rl_item01:{
			Intent myIntent = new Intent(mContext, VideoViewerShakeView.class);
			// Slot index into the drawn positions; before any shake `mRondomString` is just ",".
			myIntent.putExtra("position", 0);
			myIntent.putExtra("random_string", mRondomString);
			myIntent.putExtra("cate_type", mResultType);
			startActivity(myIntent);
		}
			break;
		case R.id.rl_item02:{
			Intent myIntent = new Intent(mContext, VideoViewerShakeView.class);
			myIntent.putExtra("position", 1);
			myIntent.putExtra("random_string", mRondomString);
			myIntent.putExtra("cate_type", mResultType);
			startActivity(myIntent);
		}
			break;
		case R.id.rl_item03: {
			Intent myIntent = new Intent(mContext, VideoViewerShakeView.class);
			myIntent.putExtra("position", 2);
			myIntent.putExtra("random_string", mRondomString);
			myIntent.putExtra("cate_type", mResultType);
			startActivity(myIntent);
		}
			break;
		case R.id.tv_tushou:
			// Switching tabs affects only the next shake; results already shown keep
			// `mResultType`.
			mType = 1;
			tv_tushou.setSelected(true);
			tv_yaling.setSelected(false);
			tv_jianshenqiu.setSelected(false);
			break;
		case R.id.tv_yaling:
			mType = 2;
			tv_tushou.setSelected(false);
			tv_yaling.setSelected(true);
			tv_jianshenqiu.setSelected(false);
			break;
		case R.id.tv_jianshenqiu:
			mType = 3;
			tv_tushou.setSelected(false);
			tv_yaling.setSelected(false);
			tv_jianshenqiu.setSelected(true);
			break;
		default:
			break;
		}
	}
}
