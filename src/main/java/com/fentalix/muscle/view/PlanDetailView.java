/*
 * Shows one saved workout plan: a header with its scheduled date and time, name, sets and reps,
 * exercise type, description and reminder, above a drag-sortable list of its exercises. Both parts
 * are re-read from MobiService.mTabCollection on every onResume, for the plan_id taken from the
 * launching intent. integetArray keeps the row _ids in list order and mItemMap caches each row's
 * fields by _id; SortAdapter fills the cache when it binds rows. Drags swap stored positions and
 * removals delete rows and update the plan's item count. Item clicks and the start button open
 * VideoViewerSavedPlanView at a list index.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.dragsortlistview.DragSortListView;
import com.fentalix.muscle.component.dragsortlistview.ResourceDragSortCursorAdapter;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class PlanDetailView extends AbstractView implements
		android.view.View.OnClickListener {

	// Holds this same instance, so anonymous listeners and the adapter can use it as a Context.
	private PlanDetailView mContext;
	// 头部
	private ImageView iv_back, iv_save;
	private TextView tv_title;

	// 显示列表
	private SortAdapter videoAdapter;
	private DragSortListView mList;
	private LinearLayout ll_content;
	private LayoutInflater mInflater;

	// Keyed by row _id. Entries are created in SortAdapter.bindView, and the drag listener reads
	// and rewrites their "position" values, so a row must have been bound before it is dragged.
	private HashMap<Integer, HashMap<String, Object>> mItemMap = new HashMap<Integer, HashMap<String, Object>>();// 用于存放数据库列表数据
	// Row _ids in the order the list shows them. Drag and remove listeners index into it by list
	// position, and its size decides whether edit or start may proceed.
	private ArrayList<Integer> integetArray = new ArrayList<Integer>();

	private RelativeLayout mPlanHeadInfo, start_exercise;
	private TextView tv_day_of_month, tv_month, tv_time, tv_start_exercise,
			plan_des;
	private TextView tv_plan_name, zu_ci, yundong_leixing;
	private TextView tixing_time;
	// Defaults to 0 when the intent has no "plan_id" extra.
	private int plan_id;

	// Sets and reps shown in the header and passed to the video screen. They are only assigned in
	// loadHeadinfo, where 0 becomes 5 and 10.
	private int mZushu;

	private int mCishu;

	// True while the description is collapsed to two ellipsized lines.
	private boolean mFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		mInflater = getLayoutInflater();
		setContentView(R.layout.plan_detail);

		// Must run before SortAdapter calls ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		autoLoad_plan_generate();
		
		// plan_id is read after the views are built but before onResume, which is where header and
		// list data are loaded with it.
		if (getIntent() != null) {
			plan_id = getIntent().getIntExtra("plan_id", 0);
		}
	}

	public void autoLoad_plan_generate() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.plan_default_name);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setImageResource(R.drawable.selector_planattr_edit_icon);
		iv_save.setOnClickListener(this);

		// 列表部分
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		mList = (DragSortListView) mInflater.inflate(R.layout.dragsortlistview_custom, null);
		mList.setFadingEdgeLength(0);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// 头部信息
		mPlanHeadInfo = (RelativeLayout) mInflater.inflate(R.layout.paln_head,
				null);
		tv_day_of_month = (TextView) mPlanHeadInfo
				.findViewById(R.id.tv_day_of_month);
		tv_month = (TextView) mPlanHeadInfo.findViewById(R.id.tv_month);
		tv_time = (TextView) mPlanHeadInfo.findViewById(R.id.tv_time);
		tv_plan_name = (TextView) mPlanHeadInfo.findViewById(R.id.tv_plan_name);
		zu_ci = (TextView) mPlanHeadInfo.findViewById(R.id.zu_ci);
		yundong_leixing = (TextView) mPlanHeadInfo.findViewById(R.id.yundong_leixing);
		plan_des = (TextView) mPlanHeadInfo.findViewById(R.id.plan_des);
		plan_des.setOnClickListener(this);
		tixing_time = (TextView) mPlanHeadInfo.findViewById(R.id.tixing_time);
		ll_content.addView(mPlanHeadInfo);
		ll_content.addView(mList);

		// 尾部按钮
		start_exercise = (RelativeLayout) findViewById(R.id.start_exercise);
		start_exercise.setOnClickListener(this);

		// 文字“开始”变色
		tv_start_exercise = (TextView) findViewById(R.id.tv_start_exercise);
		// The first matching state set wins, so pressed or selected text is half_white and any
		// other state falls through to the empty set and shows white.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected },
				new int[] {} },
				new int[] {
						getResources().getColor(R.color.half_white),
						getResources().getColor(R.color.half_white),
						getResources().getColor(R.color.white), });
		tv_start_exercise.setTextColor(colors);
	}

	// 头部 重计算零件
	private void loadHeadinfo() {

		// When the static mTabCollection is still null after starting the service, the header is
		// left unchanged.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getOnePlanAttr(plan_id);
			if (c.getCount() != 0) {
				c.moveToFirst();
				// 计算时间
				long unixtime = StringUtil.parseNull(c.getLong(c
						.getColumnIndex("unixtime")));
				Calendar mCalendar = Calendar.getInstance();
				// The stored value is used as milliseconds since the epoch.
				mCalendar.setTimeInMillis(unixtime);
				int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
				int month = mCalendar.get(Calendar.MONTH);
				String time = DateUtil.unixtimeToPointHourMinute(unixtime);
				tv_day_of_month.setText(String.valueOf(day_of_month));
				// Calendar.MONTH is zero-based, so a March date gives 2 and looks up the string
				// resource "month2".
				tv_month.setText(getResources().getIdentifier(
						"month" + String.valueOf(month), "string",
						getPackageName()));
				tv_time.setText(time);

				// 计划名称
				String name = StringUtil.parseNull(c.getString(c
						.getColumnIndex("name")));
				tv_plan_name.setText(name);

				// 组次
				mZushu = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("zushu")));
				// A stored 0 means unset. For example, zushu 0 and cishu 0 show as "5组10次".
				if (mZushu == 0) {
					mZushu = 5;
				}
				mCishu = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("cishu")));
				if (mCishu == 0) {
					mCishu = 10;
				}
				zu_ci.setText(new StringBuilder(String.valueOf(mZushu))
						.append("组").append(String.valueOf(mCishu)).append("次")
						.toString());

				// 运动类型
				int youyang = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("youyang")));
				// Codes 1 and 2 select a label; 0 and any other value leave the field empty.
				switch (youyang) {
				case 0:
					yundong_leixing.setText("");
					break;
				case 1:
					yundong_leixing.setText("有氧运动");
					break;
				case 2:
					yundong_leixing.setText("无氧运动");
					break;
				default:
					yundong_leixing.setText("");
					break;
				}

				// 描述

				int all_num = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("all_num")));

				String plan_description = StringUtil.parseNull(c.getString(c
						.getColumnIndex("plan_description")));
				plan_des.setText(new StringBuilder("共")
						.append(String.valueOf(all_num)).append("个动作，")
						.append(plan_description).toString());

				// 提醒锻炼

				// 提醒时间
				String param1 = StringUtil.parseNull(c.getString(c
						.getColumnIndex("param1")));
				// 是否提醒
				String param2 = StringUtil.parseNull(c.getString(c
						.getColumnIndex("param2")));
				// A blank reminder time falls back to "20:00".
				if (StringUtil.isBlank(param1)) {
					param1 = "20:00";
				}
				// 时间补0
				if (param1.split(":")[0].replace(" ", "").length() == 1) {
					param1 = "0" + param1;
				}
				if(param1.split(":")[1].replace(" ", "").length() == 1){
					param1 = new StringBuilder(param1.split(":")[0]).append(":0").append(param1.split(":")[1].replace(" ", "")).toString();
				}
				tixing_time.setText(param1);
				// The reminder time is shown only when param2 is "1". Blank or any other value
				// hides it.
				if (StringUtil.isBlank(param2)) {
					param2 = "0";
				}
				if (param2.equals("1")) {
					tixing_time.setVisibility(View.VISIBLE);
				} else {
					tixing_time.setVisibility(View.GONE);
				}
			}
			c.close();
		}
	}

	// dragsortlistview重计算数据
	public void loadList() {

		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			// Each call builds a new cursor and adapter, so positions and deletions made elsewhere
			// appear after returning to this screen.
			Cursor mCursor = MobiService.mTabCollection.getCertainOnePlan(plan_id);
			int count = mCursor.getCount();
			if (count > 0) {
				// The previous cursor is closed only after the list has switched to the new
				// adapter, and never when it is the same object.
				Cursor oldCursor = videoAdapter != null ? videoAdapter.getCursor() : null;
				videoAdapter = new SortAdapter(mContext,
						R.layout.item_muscle_list, mCursor);
				mList.setAdapter(videoAdapter);
				if (oldCursor != null && oldCursor != mCursor) {
					oldCursor.close();
				}

				// list，map赋值
				integetArray.clear();
				mCursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					int lid = mCursor.getInt(mCursor.getColumnIndex("_id"));
					integetArray.add(lid);
					mCursor.moveToNext();
				}

				mList.setDivider(null);
				// Opens the player at the tapped row with is_from_start_exercise false. The start
				// button uses list_position 0 and true.
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent newIntent = new Intent(mContext,
								VideoViewerSavedPlanView.class);
						newIntent.putExtra("plan_id", plan_id);
						newIntent.putExtra("list_position", position);
						newIntent.putExtra("total_zushu", mZushu);
						newIntent.putExtra("total_cishu", mCishu);
						newIntent.putExtra("is_from_start_exercise", false);
						startActivity(newIntent);
					}
				});

				// Swaps the two _ids in integetArray, then swaps the rows' stored positions. For
				// example, if rows A at position 3 and B at position 7 trade places, B is written
				// with 3 and A with 7. Each cache entry changes only when its update affects a
				// row.
				mList.setDragListener(new DragSortListView.DragListener() {

					@Override
					public void drag(int from, int to) {
						// 交换数组中的数值
						int flid = integetArray.get(from);
						int tlid = integetArray.get(to);
						integetArray.set(to, flid);
						integetArray.set(from, tlid);

						// map交换数据库条目里的排序
						int fposition = (Integer) mItemMap.get(flid).get(
								"position");
						int tposition = (Integer) mItemMap.get(tlid).get(
								"position");
						// 修改数据库
						ContentValues fcvs = new ContentValues();
						fcvs.put("position", fposition);
						// Row tlid receives the dragged row's old position, and row flid receives
						// tlid's old position below.
						if (MobiService.mTabCollection.mPlanSavedTable.update(fcvs,
								"_id=?", new String[] { String.valueOf(tlid) }) > 0) {
							mItemMap.get(tlid).remove("position");
							mItemMap.get(tlid).put("position", fposition);
						}
						ContentValues tcvs = new ContentValues();
						tcvs.put("position", tposition);
						if (MobiService.mTabCollection.mPlanSavedTable.update(tcvs,
								"_id=?", new String[] { String.valueOf(flid) }) > 0) {
							mItemMap.get(flid).remove("position");
							mItemMap.get(flid).put("position", tposition);
						}
					}
				});

				// After a row is deleted, the cursor is requeried and the adapter reset so the
				// list redraws without it.
				mList.setRemoveListener(new DragSortListView.RemoveListener() {
					@Override
					public void remove(int which) {
						int lid = integetArray.get(which);
						if (MobiService.mTabCollection != null) {
							int deleteResult = MobiService.mTabCollection.mPlanSavedTable
									.delete(
											"_id=? ",
											new String[] { String.valueOf(lid) });
							if (deleteResult > 0) {
								videoAdapter.getCursor().requery();
								videoAdapter.reset();
								// which is an int, so this removes by index rather than by value.
								integetArray.remove(which);
								// 更新主表长度，items数量
								ContentValues res = new ContentValues();
								// The plan's all_num becomes the remaining item count.
								// loadHeadinfo then re-reads the plan so the "共N个动作" text shows
								// the new number.
								res.put("all_num",
										integetArray.size());
								MobiService.mTabCollection.mPlanListTable.update(
										res, "_id=?", new String[] { String
												.valueOf(plan_id) });
								loadHeadinfo();
								// Removing the last exercise deletes the plan row itself and
								// leaves the screen.
								if (integetArray.size() <= 0) {
									MobiService.mTabCollection.mPlanListTable
											.delete("_id=?",
													new String[] { String
															.valueOf(plan_id) });
									onBackPressed();
								}

							}
						}
					}
				});

			} else {
				// A plan with no exercises is deleted, and the user is told so before the screen
				// closes.
				MobiService.mTabCollection.mPlanListTable.delete(
						"_id=?",
						new String[] { String.valueOf(plan_id) });
				mCursor.close();
				BitmapUtil.showToast(mContext, R.string.none_item);
				finish();
				System.gc();
			}

		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	// A back key down is handled here and consumed by returning false. Every other event goes to
	// the default dispatch.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.onBackPressed();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// Reloads both header and list each time the screen returns, for example after editing the
	// plan's attributes.
	protected void onResume() {
		super.onResume();
		loadHeadinfo();
		loadList();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();
	};

	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	};

	public class SortAdapter extends ResourceDragSortCursorAdapter {
		/**
		 * Missing, empty or failed images all show the same drawable. RGB_565 uses two bytes per
		 * pixel instead of four.
		 */
		private DisplayImageOptions ops = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.a02cbsidebend)
				.showImageForEmptyUri(R.drawable.a02cbsidebend)
				.showImageOnFail(R.drawable.a02cbsidebend)
				.cacheInMemory(true).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		public SortAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_muscle_list, null, false);
			}

			String id = "";
			int lid = cursor.getInt(cursor.getColumnIndex("_id"));

			// 数据库读取（本地）
			HashMap<String, Object> item = mItemMap.get(lid);
			String name, pcode, muscle, part;
			int position;
			if (item == null) {
				name = cursor.getString(cursor
						.getColumnIndex("name"));
				pcode = cursor
						.getString(cursor.getColumnIndex("pcode"));
				muscle = cursor.getString(cursor
						.getColumnIndex("muscles"));
				part = cursor.getString(cursor
						.getColumnIndex("part"));
				position = cursor.getInt(cursor
						.getColumnIndex("position"));

				item = new HashMap<String, Object>();
				item.put("_id", lid);
				item.put("name", name);
				item.put("pcode", pcode);
				item.put("muscle", muscle);
				item.put("part", part);
				item.put("position", position);
				mItemMap.put(lid, item);

			} else {
				lid = (Integer) item.get("_id");
				name = (String) item.get("name");
				pcode = (String) item.get("pcode");
				muscle = (String) item.get("muscle");
				part = (String) item.get("part");
				position = (Integer) item.get("position");
			}
			// Stores the most recently bound view for this row in its cache entry.
			item.put("view", view);
			view.setContentDescription(new StringBuilder(String.valueOf(part))
					.append("_").append(id).toString());

			// 预览图片
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			// pcode with spaces removed is looked up as a drawable resource name. getIdentifier
			// returns 0 when no such drawable exists.
			int pic_id = mContext.getResources().getIdentifier(
					pcode.replace(" ", ""), "drawable",
					mContext.getPackageName());
			String uri = "drawable://" + pic_id;
			ImageLoader.getInstance().displayImage(uri, iv_pic, ops);

			// 文字描述
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(name);
			TextView tv_muscle = (TextView) view.findViewById(R.id.tv_muscle);
			tv_muscle.setText(muscle);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			this.onBackPressed();
			break;
		case R.id.plan_des:
			// Toggles between a collapsed two-line ellipsized description and an expanded one of
			// up to six lines.
			if(mFlag){
				mFlag = false;
				plan_des.setEllipsize(null);
				plan_des.setMaxLines(6);
			}else{
				mFlag = true;
				plan_des.setEllipsize(TextUtils.TruncateAt.END);
				plan_des.setMaxLines(2);
				
			}
			break;
		case R.id.iv_save:// 编辑
			// Editing is allowed only while the plan has items. Otherwise the screen shows a toast
			// and closes.
			if (integetArray.size() > 0) {
				Intent myIntent = new Intent(mContext, PlanAtrrEditView.class);
				myIntent.putExtra("plan_id", plan_id);
				startActivity(myIntent);
			} else {
				BitmapUtil.showToast(mContext, R.string.none_item);
				finish();
				System.gc();
			}
			break;
		case R.id.start_exercise:// 开始按钮

			// Starting always begins at the first exercise. With an empty list the button just
			// goes back.
			if (integetArray.size() > 0) {
				Intent newIntent = new Intent(mContext,VideoViewerSavedPlanView.class);
				newIntent.putExtra("plan_id", plan_id);
				newIntent.putExtra("list_position", 0);
				newIntent.putExtra("total_zushu", mZushu);
				newIntent.putExtra("total_cishu", mCishu);
				newIntent.putExtra("is_from_start_exercise", true);
				startActivity(newIntent);
			} else {
				onBackPressed();
			}

			break;

		default:
			break;
		}
	}

}
