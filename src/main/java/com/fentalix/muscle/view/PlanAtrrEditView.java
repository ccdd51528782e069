/*
 * Activity screen that edits one stored plan, identified by the integer extra plan_id, through the
 * table collection that MobiService holds. onResume reads the plan row into the text fields, the
 * two seek bars, a three-way selection and the reminder controls. onPause, the back icon and the
 * save button write those values back with an update keyed on _id. The delete dialog removes the
 * plan and the rows tied to it. Each reminder change rebuilds a comma list of enabled reminder
 * times across every plan and stores it under tixing_time in shared preferences.
 */
package com.fentalix.muscle.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

public class PlanAtrrEditView extends AbstractView implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_choice;
	private EditText name;
	private EditText goal_des;
	private SeekBar sk_group_number;
	private TextView group_number;
	private SeekBar sk_times_number;
	private TextView times_number;
	private TextView tv_unlimit;
	private TextView tv_you;
	private TextView tv_wu;
	private TextView tv_save_atrri;
	private TextView tv_delete_atrri;

	/**
	 * Defaults used until onResume loads the row; initView also falls back to them when the stored
	 * value is 0.
	 */
	private int mZushu = 5;
	private int mCishu = 10;
	private int plan_id;
	/**
	 * Holds this activity so the anonymous listeners can pass it to toasts and service calls.
	 */
	private PlanAtrrEditView mContext;
	private TextView everyday_tixing_time;
	private ImageView tixing_switch;
	/**
	 * Reminder time as shown, padded to two-digit fields by loadTixingTime and passed on to
	 * TixingTimeEditView.
	 */
	private String param1;
	private SharedPreferences mPrefs;
	/**
	 * Reminder flag for this plan: "1" shows the time row and deselects the switch, anything else
	 * hides it.
	 */
	private String param2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Mode 0 is MODE_PRIVATE; this file receives the aggregated tixing_time string.
		mPrefs = getSharedPreferences("PrefName", 0); // 保存数据
		setContentView(R.layout.planattr_edit);
		autoLoad_planattr_edit();
		// plan_id is read here, before onResume runs the loaders that query by it; without the
		// extra it stays 0.
		if (getIntent() != null) {
			plan_id = getIntent().getIntExtra("plan_id", 0);
		}
	}

	/**
	 * Binds every widget and attaches the listeners; it must run before the loaders, which write
	 * into these views.
	 */
	public void autoLoad_planattr_edit() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.plan_edit);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setOnClickListener(this);
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setImageResource(R.drawable.selector_planatrr_delete_bg);
		name = (EditText) findViewById(R.id.name);
		name.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = name.getSelectionStart();
				editEnd = name.getSelectionEnd();
				// Once the text exceeds 10 characters, the watcher removes the character just
				// before the cursor, sets the text again and puts the cursor back, so typing an
				// eleventh character undoes it.
				if (temp.length() > 10) {
					BitmapUtil.showToast(mContext,
							"名称最多可以输10个字");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					name.setText(s);
					name.setSelection(tempSelection);
				}
			}
		});
		goal_des = (EditText) findViewById(R.id.goal_des);
		goal_des.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = goal_des.getSelectionStart();
				editEnd = goal_des.getSelectionEnd();
				// Same trimming rule as the name field, with a limit of 54 characters.
				if (temp.length() > 54) {
					BitmapUtil.showToast(mContext, "你输入的字数已经超过了限制！");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					goal_des.setText(s);
					goal_des.setSelection(tempSelection);
				}
			}
		});
		group_number = (TextView) findViewById(R.id.group_number);
		sk_group_number = (SeekBar) findViewById(R.id.sk_group_number);
		// The label first shows the layout's own progress; initView later overwrites both bar and
		// label from the database.
		group_number.setText(String.valueOf(sk_group_number.getProgress()));
		sk_group_number.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						group_number.setText(String.valueOf(progress));
						// Kept in a field because savePlanAttr reads mZushu, not the seek bar.
						mZushu = progress;
					}
				});

		times_number = (TextView) findViewById(R.id.times_number);
		sk_times_number = (SeekBar) findViewById(R.id.sk_times_number);
		times_number.setText(String.valueOf(sk_times_number.getProgress()));
		sk_times_number.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						times_number.setText(String.valueOf(progress));
						mCishu = progress;
					}
				});

		// The first state set that matches wins, so a pressed or selected option shows white text
		// and every other state falls through to the empty set and uses muscle_text.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, // press
				new int[] { android.R.attr.state_selected }, // selected
				new int[] {} }, new int[] {
				getResources().getColor(R.color.white), // press
				getResources().getColor(R.color.white), // selected
				getResources().getColor(R.color.muscle_text) });
		tv_unlimit = (TextView) findViewById(R.id.tv_unlimit);
		tv_unlimit.setOnClickListener(this);
		tv_unlimit.setTextColor(colors);

		tv_you = (TextView) findViewById(R.id.tv_you);
		tv_you.setOnClickListener(this);
		tv_you.setTextColor(colors);
		tv_wu = (TextView) findViewById(R.id.tv_wu);
		tv_wu.setOnClickListener(this);
		tv_wu.setTextColor(colors);

		tv_save_atrri = (TextView) findViewById(R.id.tv_save_atrri);
		tv_save_atrri.setOnClickListener(this);
		tv_delete_atrri = (TextView) findViewById(R.id.tv_delete_atrri);
		tv_delete_atrri.setOnClickListener(this);
		
		everyday_tixing_time = (TextView) findViewById(R.id.everyday_tixing_time);
		everyday_tixing_time.setOnClickListener(this);
		
		tixing_switch = (ImageView) findViewById(R.id.tixing_switch);
		tixing_switch.setOnClickListener(this);
	}

	/**
	 * 初始化加载方案详情
	 */
	private void initView() {
		// Every database access first calls startService and then checks mTabCollection for null;
		// when it is null the method does nothing, leaving the defaults in place.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getOnePlanAttr(plan_id);
			// No row for plan_id: the cursor is closed, a toast is shown and the screen closes.
			if (c.getCount() == 0) {
				c.close();
				BitmapUtil.showToast(mContext, R.string.none_item);
				finish();
				System.gc();
				return;
			}
			c.moveToFirst();
			String plan_name = StringUtil.parseNull((c.getString(c
					.getColumnIndex("name"))));
			name.setText(plan_name);
			
			mZushu = StringUtil.parseNull((c.getInt(c
					.getColumnIndex("zushu"))));
			// A stored 0 is treated as unset and replaced by the default, so a plan can never load
			// with 0 sets; the same applies to cishu just below.
			if(mZushu == 0){
				mZushu = 5;
			}
			group_number.setText(String.valueOf(mZushu));
			sk_group_number.setProgress(mZushu);
			mCishu = StringUtil.parseNull((c.getInt(c
					.getColumnIndex("cishu"))));
			if(mCishu == 0){
				mCishu = 10;
			}
			times_number.setText(String.valueOf(mCishu));
			sk_times_number.setProgress(mCishu);
			
			int youyang = StringUtil.parseNull((c.getInt(c
					.getColumnIndex("youyang"))));
			// Stored youyang maps 0 to tv_unlimit, 1 to tv_you and 2 to tv_wu; any other value
			// selects tv_unlimit, so exactly one option ends up selected.
			switch (youyang) {
			case 0:
				tv_unlimit.setSelected(true);
				tv_you.setSelected(false);
				tv_wu.setSelected(false);
				break;
			case 1:
				tv_unlimit.setSelected(false);
				tv_you.setSelected(true);
				tv_wu.setSelected(false);
				break;
			case 2:
				tv_unlimit.setSelected(false);
				tv_you.setSelected(false);
				tv_wu.setSelected(true);
				break;
			default:
				tv_unlimit.setSelected(true);
				tv_you.setSelected(false);
				tv_wu.setSelected(false);
				break;
			}

			String plan_description = StringUtil.parseNull((c.getString(c
					.getColumnIndex("plan_description"))));
			goal_des.setText(plan_description);
			c.close();
		}
	}

	/**
	 * Reads param1 and param2 for this plan, normalises the time and sets the switch and time row
	 * to match.
	 */
	private void loadTixingTime() {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getOnePlanAttr(plan_id);
			if (c.getCount() == 0) {
				c.close();
				BitmapUtil.showToast(mContext, R.string.none_item);
				finish();
				System.gc();
				return;
			}
			c.moveToFirst();
			param1 = StringUtil.parseNull((c.getString(c
					.getColumnIndex("param1"))));
			param2 = StringUtil.parseNull((c.getString(c
					.getColumnIndex("param2"))));
			c.close();
			if(StringUtil.isBlank(param1)){
				param1 = "20:00";
			}
			// Pads each side of the colon to two digits: "8:5" becomes "08:5" here and "08:05" on
			// the next step; a blank value falls back to "20:00".
			if(param1.split(":")[0].replace(" ", "").length() == 1){
				param1 = "0"+param1;
			}
			if(param1.split(":")[1].replace(" ", "").length() == 1){
				param1 = param1.split(":")[0]+":0"+param1.split(":")[1].replace(" ", "");
			}
			everyday_tixing_time.setText(param1);
			if(StringUtil.isBlank(param2)){
				param2 = "0";
			}
			if(param2.equals("1")){
				tixing_switch.setSelected(false);
				everyday_tixing_time.setVisibility(View.VISIBLE);
			}else{
				tixing_switch.setSelected(true);
				everyday_tixing_time.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collects the screen's state into an update of the plan row whose _id equals plan_id.
	 */
	private void savePlanAttr() {
		TabCollectionUtil.startService(mContext);
		ContentValues cvs = new ContentValues();
		String plan_name = name.getEditableText().toString();
		String plan_des = goal_des.getEditableText().toString();
		// Blank name or description is not written, so the stored text stays as it was.
		if (StringUtil.isNotBlank(plan_name)) {
			cvs.put("name", plan_name);
		}
		if (StringUtil.isNotBlank(plan_des)) {
			cvs.put("plan_description", plan_des);
		}
		cvs.put("zushu", mZushu);
		cvs.put("cishu", mCishu);
		// Checks run in order and a later put replaces an earlier one; if no option is selected,
		// youyang is left unchanged.
		if (tv_unlimit.isSelected()) {
			cvs.put("youyang", 0);
		}
		if (tv_you.isSelected()) {
			cvs.put("youyang", 1);
		}
		if (tv_wu.isSelected()) {
			cvs.put("youyang", 2);
		}
		if (MobiService.mTabCollection != null) {
			MobiService.mTabCollection.mPlanListTable.update(cvs, "_id=?",
					new String[] { String.valueOf(plan_id) });
		}
	}

	/**
	 * Reloading on every resume picks up a reminder time changed in TixingTimeEditView and
	 * refreshes the shared-preference list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 初始化界面
		 */
		initView();
		loadTixingTime();
		getTixingPlanTime();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Saving here means any way of leaving the screen, including the system back key, persists the
	 * edits.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		savePlanAttr();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	/**
	 * A back key press is handled only on ACTION_DOWN, routed to onBackPressed, and reported as
	 * not consumed; every other event goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean value = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
		} else {
			value = super.dispatchKeyEvent(event);
		}
		return value;
	}

	@Override
	public void onClick(View v) {
		Intent newIntent;
		switch (v.getId()) {
		case R.id.iv_back:
			// Saves explicitly before leaving; onPause will save again with the same values.
			savePlanAttr();
			onBackPressed();
			break;
		case R.id.iv_choice:
			// Confirmation dialog; only the positive button deletes, and the negative button just
			// dismisses it.
			new AlertDialog.Builder(PlanAtrrEditView.this)
					.setTitle("确认删除吗？")
					.setMessage("删除计划将不可恢复，同时与该条计划相关的记录会被删除！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除一个计划
									TabCollectionUtil.startService(mContext);
									if (MobiService.mTabCollection != null) {
										// Removes the plan row by _id, then the rows in the
										// saved-plan and exercise-log tables that reference it
										// through plan_id.
										MobiService.mTabCollection.mPlanListTable
												.delete("_id=? ",
														new String[] { String
																.valueOf(plan_id) });
										MobiService.mTabCollection.mPlanSavedTable
												.delete("plan_id=?",
														new String[] { String
																.valueOf(plan_id) });
										MobiService.mTabCollection.mExerciseLogTable
												.delete("plan_id=?",
														new String[] { String
																.valueOf(plan_id) });
									}
									// Leaves the screen after deleting; the save in onPause then
									// runs an update keyed on the removed _id.
									onBackPressed();
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.tv_unlimit:
			// Each option click selects itself and clears the other two, keeping the choice
			// exclusive; clicking an already selected option changes nothing.
			if (!tv_unlimit.isSelected()) {
				tv_unlimit.setSelected(true);
				tv_you.setSelected(false);
				tv_wu.setSelected(false);
			}
			break;
		case R.id.tv_you:
			if (!tv_you.isSelected()) {
				tv_unlimit.setSelected(false);
				tv_you.setSelected(true);
				tv_wu.setSelected(false);
			}
			break;
		case R.id.tv_wu:
			if (!tv_wu.isSelected()) {
				tv_unlimit.setSelected(false);
				tv_you.setSelected(false);
				tv_wu.setSelected(true);
			}
			break;
		case R.id.everyday_tixing_time:
			newIntent = new Intent(mContext,TixingTimeEditView.class);
			newIntent.putExtra("plan_id", plan_id);
			newIntent.putExtra("param1", param1);
			startActivity(newIntent);
			break;
		case R.id.tixing_switch:
			// A selected switch becomes deselected and writes param2 "1", showing the time row;
			// the other branch writes "0" and hides it, so the reminder flag is saved at once
			// instead of waiting for savePlanAttr.
			if(tixing_switch.isSelected()){
				tixing_switch.setSelected(false);
				ContentValues cvs = new ContentValues();
				cvs.put("_id", plan_id);
				cvs.put("param2", "1");
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					MobiService.mTabCollection.mPlanListTable.update(cvs,
							"_id=?", new String[] { String.valueOf(plan_id) });
				}
				everyday_tixing_time.setVisibility(View.VISIBLE);
			}else{
				tixing_switch.setSelected(true);
				ContentValues cvs = new ContentValues();
				cvs.put("_id", plan_id);
				cvs.put("param2", "0");
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					MobiService.mTabCollection.mPlanListTable.update(cvs,
							"_id=?", new String[] { String.valueOf(plan_id) });
				}
				everyday_tixing_time.setVisibility(View.GONE);
			}
			// Rebuilds the aggregated reminder list so the preference reflects the new switch
			// state.
			getTixingPlanTime();
			break;
		case R.id.tv_save_atrri:
			savePlanAttr();
			finish();
			System.gc();
			break;
		}
	}

	/**
	 * Walks all plans and collects the normalised times of those with param2 equal to "1".
	 */
	private void getTixingPlanTime() {
		StringBuilder sb = new StringBuilder();
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getPlanList();
			if (c.getCount() > 0) { // 如果游标的长度大于0
				c.moveToFirst(); // 将光标移动到第一行
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					String param2 = StringUtil.parseNull((c.getString(c
							.getColumnIndex("param2"))));
					if(StringUtil.isBlank(param2)){
						param2 = "0";
					}
					if(param2.equals("1")){
						String param1 = StringUtil.parseNull((c.getString(c
								.getColumnIndex("param1"))));
						if(StringUtil.isBlank(param1)){
							param1 = "20:00";
						}
						if(param1.split(":")[0].replace(" ", "").length() == 1){
							param1 = "0"+param1;
						}
						if(param1.split(":")[1].replace(" ", "").length() == 1){
							param1 = param1.split(":")[0]+":0"+param1.split(":")[1].replace(" ", "");
						}			
						// Skips a time already present, so two plans at "07:30" and one at "20:00"
						// yield ",07:30,20:00" with a leading comma.
						if(!sb.toString().contains(param1)){
							sb.append(",").append(param1);
						}
					}
					c.moveToNext();
				}
				// Written only when at least one plan row exists; with an empty plan list the
				// previous tixing_time value stays in the preferences.
				mPrefs.edit().putString("tixing_time", sb.toString()).commit();
			}
			c.close();
		}
	}
}
