/*
 * Shows one course: a header with its difficulty image, name, set and repetition counts, exercise
 * type, description and duration, and below it a list of the course's movements read from the
 * shared table collection. onCreate builds the views and reads plan_id, while onResume reloads
 * both the header and the list each time the screen returns. Tapping a movement or the start
 * button opens the course video viewer with the plan id, a start position and the set and
 * repetition counts. A course whose movement query returns no rows is deleted from the plan list,
 * and the screen closes.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class CourseDetailView extends AbstractView implements View.OnClickListener {

	private CourseDetailView mContext;

	private ImageView iv_back;
	private ImageView iv_save;
	private TextView tv_title;

	private LinearLayout ll_content;

	private RelativeLayout mPlanHeadInfo;

	private ImageView tv_month;
	private TextView tv_day_of_month;
	private TextView tv_plan_name;
	private TextView tixing_time;
	private TextView plan_des;

	private RelativeLayout start_exercise;
	private TextView tv_start_exercise;

	private LayoutInflater mInflater;
	private ListView mList;
	private SortAdapter videoAdapter;

	private int plan_id;
	// Caches each row's values by its _id so that bindView reads the cursor once per movement;
	// each entry also holds the view it was last bound to.
	private HashMap<Integer, HashMap<String, Object>> mItemMap = new HashMap<Integer, HashMap<String, Object>>();

	// Collects the _id of every listed movement; the start button only launches the viewer when
	// this list is not empty.
	private ArrayList<Integer> integetArray = new ArrayList<Integer>();
	int screenWidth, screenHeight;
	// True while the description is collapsed; each tap on plan_des flips it.
	private boolean mFlag = true;
	private TextView yundong_leixing;
	private TextView zu_ci;

	// Sets and repetitions per movement, filled by loadHeadinfo and passed to the viewer; 0 from
	// the database is replaced by 5 and 10.
	private int mZushu;
	private int mCishu;
	private TextView tv_minutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		mInflater = getLayoutInflater();

		setContentView(R.layout.plan_detail);

		autoLoad_plan_generate();

		if (getIntent() != null) {
			// plan_id is read here and used only from onResume on, so both loaders already see the
			// value from the intent.
			plan_id = getIntent().getIntExtra("plan_id", 0);
		}
	}

	public void autoLoad_plan_generate() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.plan_default_name);

		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setVisibility(View.GONE);

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		// The list and the header are inflated separately and added in order, so the header sits
		// above the list inside ll_content.
		mList = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		mList.setFadingEdgeLength(0);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mPlanHeadInfo = (RelativeLayout) mInflater.inflate(
				R.layout.course_head, null);
		autoLoad_course_head();
		ll_content.addView(mPlanHeadInfo);
		ll_content.addView(mList);

		// buttom start exercise
		start_exercise = (RelativeLayout) findViewById(R.id.start_exercise);
		start_exercise.setOnClickListener(this);
		tv_start_exercise = (TextView) findViewById(R.id.tv_start_exercise);
		// The first state set that matches wins, so pressed and selected come before the empty
		// set, which matches every state and gives the white default.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },// pressed
				new int[] { android.R.attr.state_selected },// selected
				new int[0] },
				new int[] { getResources().getColor(R.color.half_white),// pressed
						// color
						getResources().getColor(R.color.half_white), // selected
						getResources().getColor(R.color.white) // no condition
																// color
				});

		tv_start_exercise.setTextColor(colors);
	}

	public void autoLoad_course_head() {
		tv_day_of_month = (TextView) mPlanHeadInfo
				.findViewById(R.id.tv_day_of_month);
		tv_month = (ImageView) mPlanHeadInfo.findViewById(R.id.tv_month);
		tv_plan_name = (TextView) mPlanHeadInfo.findViewById(R.id.tv_plan_name);
		zu_ci = (TextView) mPlanHeadInfo.findViewById(R.id.zu_ci);
		yundong_leixing = (TextView) mPlanHeadInfo
				.findViewById(R.id.yundong_leixing);
		plan_des = (TextView) mPlanHeadInfo.findViewById(R.id.plan_des);
		plan_des.setOnClickListener(this);
		tixing_time = (TextView) mPlanHeadInfo.findViewById(R.id.tixing_time);
		tv_minutes = (TextView) mPlanHeadInfo.findViewById(R.id.tv_minutes);
	}

	// Fills the header from the first row of the course attribute query. If that query has no
	// rows, the views keep their layout values. The cursor is closed in both cases.
	private void loadHeadinfo() {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getOnCourseAttr(plan_id);

			if (c.getCount() != 0) {
				c.moveToFirst();
				int nandu = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("nandu")));
				// Difficulty 1 to 5 picks one of five images; any other value leaves the current
				// image.
				switch (nandu) {
				case 1:
					tv_month.setImageResource(R.drawable.course_nandu_img1);
					break;
				case 2:
					tv_month.setImageResource(R.drawable.course_nandu_img2);
					break;
				case 3:
					tv_month.setImageResource(R.drawable.course_nandu_img3);
					break;
				case 4:
					tv_month.setImageResource(R.drawable.course_nandu_img4);
					break;
				case 5:
					tv_month.setImageResource(R.drawable.course_nandu_img5);
					break;
				}

				String name = StringUtil.parseNull(c.getString(c
						.getColumnIndex("name")));
				tv_plan_name.setText(name);

				mZushu = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("zushu")));
				if (mZushu == 0) {
					mZushu = 5;
				}
				mCishu = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("cishu")));
				if (mCishu == 0) {
					mCishu = 10;
				}

				// For example zushu 0 and cishu 12 show as "5组12次", because only the zero set
				// count falls back to its default.
				zu_ci.setText(new StringBuilder(String.valueOf(String
						.valueOf(mZushu))).append("组")
						.append(String.valueOf(mCishu)).append("次").toString());

				int youyang = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("youyang")));
				// 1 and 2 select the two fixed type labels, and every other value clears the text.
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

				int all_num = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("all_num")));

				String plan_description = StringUtil.parseNull(c.getString(c
						.getColumnIndex("plan_description")));

				plan_des.setText("共" + String.valueOf(all_num) + "个动作，"
						+ plan_description);

				String param1 = StringUtil.parseNull(c.getString(c
						.getColumnIndex("param1")));
				// "1" gives the fixed casual label, "2" gives level_1, and any other value gives
				// level_2.
				if (param1.equals("1")) {
					tv_day_of_month.setText("休闲");
				} else if (param1.equals("2")) {
					tv_day_of_month.setText(R.string.level_1);
				} else {
					tv_day_of_month.setText(R.string.level_2);
				}

				String param2 = StringUtil.parseNull(c.getString(c
						.getColumnIndex("param2")));

				tixing_time.setVisibility(View.GONE);
				// param2 is shown as the duration, e.g. "20" becomes "20分钟"; the reminder time is
				// hidden in its place.
				tv_minutes.setText(new StringBuilder(String.valueOf(param2))
						.append("分钟").toString());

				tv_minutes.setVisibility(View.VISIBLE);
			}
			c.close();
		}
	}

	// Loads the movements of plan_id into a new adapter. The previous adapter's cursor is released
	// through changeCursor(null) before the new query result replaces it.
	public void loadList() {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor mCursor = MobiService.mTabCollection
					.getCertainCourse(plan_id);
			int count = mCursor.getCount();
			if (videoAdapter != null) {
				videoAdapter.changeCursor(null);
			}

			if (count > 0) {
				videoAdapter = new SortAdapter(mContext,
						R.layout.item_muscle_list, mCursor);
				mList.setAdapter(videoAdapter);

				mCursor.moveToFirst();
				// Walks every row once to record its _id; moveToFirst is needed because the cursor
				// may not start on the first row.
				for (int i = 0; i < count; i++) {

					int lid = mCursor.getInt(mCursor.getColumnIndex("_id"));
					integetArray.add(lid);

					mCursor.moveToNext();
				}
				mList.setDivider(null);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A tapped movement starts the viewer at that list position with
						// is_from_start_exercise false, unlike the start button, which always
						// starts at 0 with true.
						Intent newIntent = new Intent(mContext,
								VideoViewerCourseView.class);
						newIntent.putExtra("plan_id", plan_id);
						newIntent.putExtra("list_position", position);
						newIntent.putExtra("total_zushu", mZushu);
						newIntent.putExtra("total_cishu", mCishu);
						newIntent.putExtra("is_from_start_exercise", false);
						startActivity(newIntent);
					}
				});
			} else {
				// A course without movements is removed from the plan list table, then a message
				// is shown and this screen finishes.
				mCursor.close();
				// delete null plan
				MobiService.mTabCollection.mPlanListTable.delete("_id=?",
						new String[] { String.valueOf(plan_id) });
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Consumes the back key-down so that one press runs onBackPressed once; all other key
		// events use the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The header is loaded before the list, so mZushu and mCishu are set before any launch
		// intent reads them.
		loadHeadinfo();
		loadList();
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
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_exercise:
			if (integetArray.size() > 0) {
				Intent newIntent = new Intent(mContext,
						VideoViewerCourseView.class);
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
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.plan_des:
			// Expands to six lines with no ellipsis, and the next tap collapses back to two lines
			// ending in an ellipsis.
			if (mFlag) {
				mFlag = false;
				plan_des.setEllipsize(null);
				plan_des.setMaxLines(6);
			} else {
				mFlag = true;
				plan_des.setEllipsize(TextUtils.TruncateAt.END);
				plan_des.setMaxLines(2);
			}
			break;

		default:
			break;
		}
	}

	// Binds each movement row to an image, name and muscle text, taking row values from mItemMap
	// when the _id was seen before.
	public class SortAdapter extends ResourceCursorAdapter {

		/**
		 * The same drawable serves as stub, empty and failure image; RGB_565 uses two bytes per
		 * pixel instead of four for ARGB_8888, and images are cached in memory and on disc.
		 */
		private DisplayImageOptions ops = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.a02cbsidebend)
				.showImageForEmptyUri(R.drawable.a02cbsidebend)
				.showImageOnFail(R.drawable.a02cbsidebend).cacheInMemory(true)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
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
			String id = "", muscle = "";
			int lid = cursor.getInt(cursor.getColumnIndex("_id"));
			HashMap<String, Object> item = mItemMap.get(lid);
			String pcode, name, part;
			int position;
			// On the first bind of an _id the values come from the cursor and are cached; later
			// binds for that _id read them back from the map.
			if (item == null) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				pcode = cursor.getString(cursor.getColumnIndex("pcode"));
				muscle = cursor.getString(cursor.getColumnIndex("muscles"));
				part = cursor.getString(cursor.getColumnIndex("part"));
				position = cursor.getInt(cursor.getColumnIndex("position"));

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

			item.put("view", view);
			view.setContentDescription(new StringBuilder(String.valueOf(part))
					.append("_").append(id).toString());

			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			int pic_id = mContext.getResources().getIdentifier(
					pcode.replace(" ", ""), "drawable",
					mContext.getPackageName());
			String uri = "drawable://" + pic_id;
			ImageLoader.getInstance().displayImage(uri, iv_pic, ops);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(name);

			TextView tv_muscle = (TextView) view.findViewById(R.id.tv_muscle);
			tv_muscle.setText(muscle);
		}

	}
}
