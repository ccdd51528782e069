/*
 * Shows a screen where the user picks up to five muscle groups and up to three pieces of equipment
 * from two grids, then starts plan generation. Taps on either grid flip a flag in a boolean array
 * and adjust a running count, and the matching adapter redraws from those arrays. The generate
 * button turns both arrays into strings, stores a new plan row named after the current time, and
 * opens PlanGenerateView with the strings and the same timestamp.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

@SuppressLint("InflateParams")
public class PlanChoiseView extends AbstractView implements View.OnClickListener {

	private final static String TAG = "PlanChoiseView";

	/**
	 * Points at this activity and serves as the Context for toasts, the layout inflater and the
	 * launch intent, including inside the anonymous listeners and inner adapters.
	 */
	private PlanChoiseView mContext;

	private ImageView iv_saved;

	// 日历 ImageView
	private ImageView caledar_icon;

	// grid
	private GridView muscle_grid;
	private GridView equip_grid;

	// grid adapter
	private MuscleAdapter mMuscleAdapter;
	private EquipAdapter mEquipAdapter;

	// 分类的数据
	private int[] muscleCateNames = { R.string.muscle_1,
			R.string.muscle_3, R.string.muscle_4, R.string.muscle_5,
			R.string.muscle_6, R.string.muscle_7, R.string.muscle_8,
			R.string.muscle_9, R.string.muscle_10, R.string.muscle_11,
			R.string.muscle_12, R.string.muscle_13, R.string.muscle_14 };
	private int[] equipmentCateNames = { R.string.equipment0,
			R.string.equipment2, R.string.equipment3, R.string.equipment4,
			R.string.equipment5, R.string.equipment6, R.string.equipment7 };
	/**
	 * Indexed by grid position along with equipmentCateNames and equipmentCatePicPress, so all
	 * three arrays must keep the same length and order.
	 */
	private int[] equipmentCatePics = { // 目录图标
	R.drawable.equipment1, R.drawable.equipment2, R.drawable.equipment3,
			R.drawable.equipment4, R.drawable.equipment5,
			R.drawable.equipment6, R.drawable.equipment7, };

	private int[] equipmentCatePicPress = { // 目录图标
	R.drawable.equipment1_press, R.drawable.equipment2_press,
			R.drawable.equipment3_press, R.drawable.equipment4_press,
			R.drawable.equipment5_press, R.drawable.equipment6_press,
			R.drawable.equipment7_press, };

	// 是否被选中
	private boolean[] isMuscleChoice = new boolean[14]; // 部位
	/**
	 * Each flag is read by an adapter to style its cell, and flipped only by the grid click
	 * listeners, which also keep the counts below in step.
	 */
	private boolean[] isEquipChoise = new boolean[7]; // 器材

	// 已选器材或部位的个数
	private int muscleChoiseNum = 0;
	private int equipChoiseNum = 0;

	// 生成计划按钮
	private TextView generate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.plan_choise);

		autoLoad_plan_choise();
	}

	public void autoLoad_plan_choise() {
		iv_saved = (ImageView) findViewById(R.id.iv_saved);
		iv_saved.setOnClickListener(this);

		caledar_icon = (ImageView) findViewById(R.id.caledar_icon);
		caledar_icon.setOnClickListener(this);

		muscle_grid = (GridView) findViewById(R.id.muscle_grid);
		equip_grid = (GridView) findViewById(R.id.equip_grid);

		generate = (TextView) findViewById(R.id.generate);

		// 按下时与平时两种文字颜色
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[1] },

		new int[] { getResources().getColor(R.color.white),
				getResources().getColor(R.color.mobi_search_btn) });
		// The pressed state is listed first, so a pressed button gets white text and every other
		// state falls through to mobi_search_btn.
		generate.setTextColor(colors);
		generate.setOnClickListener(this);

		// grid
		mMuscleAdapter = new MuscleAdapter();
		muscle_grid.setAdapter(mMuscleAdapter);

		mEquipAdapter = new EquipAdapter();
		equip_grid.setAdapter(mEquipAdapter);

		// 选择部位
		muscle_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on a selected cell always deselects it, even when the cap is reached; for
				// example, with five chosen, deselecting one drops the count to 4 and reopens
				// room.
				if (isMuscleChoice[position]) {// 选中了,则取消选择;
					isMuscleChoice[position] = false;
					muscleChoiseNum--;
					mMuscleAdapter.notifyDataSetChanged();
				} else {
					// Five is the cap: a sixth unselected tap only shows a toast and leaves the
					// flags and count unchanged.
					if (muscleChoiseNum >= 5) {
						BitmapUtil.showToast(mContext,
								R.string.muscle_choose_tomore);
					} else {
						isMuscleChoice[position] = true;
						muscleChoiseNum++;
						mMuscleAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// 选择器材
		equip_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEquipChoise[position]) {// 已选中
					isEquipChoise[position] = false;
					equipChoiseNum--;
					mEquipAdapter.notifyDataSetChanged();
				} else {// 去选中
					// Same rule as the muscle grid but with a cap of three; at three chosen, only
					// deselection is accepted.
					if (equipChoiseNum >= 3) {
						BitmapUtil.showToast(mContext,
								R.string.equip_choose_tomore);
					} else {
						isEquipChoise[position] = true;
						equipChoiseNum++;
						mEquipAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Hides a pager held in a static field of SecondView while this screen is in front,
		// guarded because that field may not be set.
		if (SecondView.mMobiWavePager != null) {
			SecondView.mMobiWavePager.setVisibility(View.GONE);
		}
		MyLog.e(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_saved:
			onBackPressed();
			break;
		case R.id.generate:// 生成按钮
		{
			// 如果啥都没选;
			String muscleStrings = StringUtil
					.muscleBooleanToString(isMuscleChoice);
			String equipStrings = StringUtil
					.equipBooleanToString(isEquipChoise);
			// Generation is refused only when both strings are blank; choosing just muscles or
			// just equipment is enough to continue.
			if (StringUtil.isBlank(muscleStrings)
					&& StringUtil.isBlank(equipStrings)) {
				BitmapUtil.showToast(mContext, R.string.nothing_choose);
				return;
			}

			// These repeat the caps the click listeners already apply, so the counts are checked
			// again before anything is saved.
			if (equipChoiseNum > 3) {
				BitmapUtil
						.showToast(mContext, R.string.equip_choose_tomore);
				return;
			}

			if (muscleChoiseNum > 5) {
				BitmapUtil
						.showToast(mContext, R.string.muscle_choose_tomore);
				return;
			}

			/**
			 * 把当前时间和计划名存入数据库;
			 */
			long t = System.currentTimeMillis();
			// The same timestamp t goes into the stored row and into the plan_unixtime extra,
			// which ties the next screen to this row; the name is the formatted month, day and
			// time followed by the default plan name.
			ContentValues cvs = new ContentValues();
			cvs.put("unixtime", t);
			cvs.put("name",
					DateUtil.unixtimeToMonthDayTime(t)
							+ getString(R.string.plan_default_name));

			// The service is started first, but if its table collection is still null the row is
			// not inserted and the next screen is opened anyway.
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				MobiService.mTabCollection.mPlanListTable.insert(cvs);
			}

			Intent myIntent = new Intent(mContext, PlanGenerateView.class);
			myIntent.putExtra("muscle_string", muscleStrings);
			myIntent.putExtra("equip_string", equipStrings);
			myIntent.putExtra("plan_unixtime",
					t);
			startActivity(myIntent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// finish runs after the superclass back handling, so the screen is closed whether or not
		// that call already ended it.
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down calls onBackPressed and returns false; back key-up and all other keys go
		// to the superclass as usual.
		boolean consume = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onBackPressed();
				consume = false;
			}
			break;
		}
		if (!consume) {
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/*********************** adapter class ***************************************/
	public class MuscleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return muscleCateNames.length;
		}

		@Override
		public Object getItem(int position) {
			return muscleCateNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused instead of inflating a new one, which is why both branches
			// below must set the text color and background.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_choise_word, null);
			}

			TextView mTextView = (TextView) convertView
					.findViewById(R.id.muscle_name_choise);
			mTextView.setText(muscleCateNames[position]);
			// Selected cells get white text on the highlighted label background, unselected ones
			// the tag color on the plain label background.
			if (isMuscleChoice[position]) {// 选择了
				mTextView.setTextColor(getResources()
						.getColor(R.color.white));
				convertView
						.setBackgroundResource(R.drawable.search_bg_label_ov);
			} else {
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_tag));
				convertView.setBackgroundResource(R.drawable.search_bg_label);
			}
			return convertView;
		}
	}

	public class EquipAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return equipmentCateNames.length;
		}

		@Override
		public Object getItem(int position) {
			return equipmentCateNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_plan_choise, null);
			}

			ImageView mImageView = (ImageView) convertView
					.findViewById(R.id.cate_icon);
			TextView mTextView = (TextView) convertView
					.findViewById(R.id.tv_cate_name);
			mTextView.setText(equipmentCateNames[position]);
			// Selected items swap to the pressed icon and the button color; without the else
			// branch a recycled cell could keep another item's selected look.
			if (isEquipChoise[position]) {// 已选中
				mImageView.setImageResource(equipmentCatePicPress[position]);
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_btn));
			} else {
				mImageView.setImageResource(equipmentCatePics[position]);
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_tag));
			}
			return convertView;
		}
	}
}
