/*
 * Builds a course list screen: a ListView whose header holds an auto-scrolling three-page banner
 * with indicator dots and three selectable rl_nandu tabs, all placed into ll_content. Each tab
 * choice calls loadCourse with "1", "2" or "3". That method asks MobiService.mTabCollection for a
 * Cursor and swaps in a new Adapter, closing the previous adapter's cursor. Adapter caches each
 * row's column values in mItemMap, keyed by _id, and tags the row view with that id; the list's
 * item click listener reads the id back to send a plan_id to CourseDetailView. onCreate builds the
 * header before wiring the tabs, and onResume rebuilds the dots and reloads whichever tab is
 * selected.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.ViewFlow;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;

import java.util.HashMap;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class CourseView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "CourseView";
	// Holds this activity; the inner adapters and listeners use it as the Context for intents and
	// new views.
	private CourseView mContext = null;
	// Per-row cache of cursor values keyed by the row's _id. Adapter.bindView fills it and the
	// item click listener reads it. Nothing here clears it on a tab change, so entries from
	// earlier cursors stay, and an _id seen before is shown from its first cached values.
	private HashMap<Integer, HashMap<String, Object>> mItemMap = new HashMap<Integer, HashMap<String,Object>>();
	// Cached map of the last row clicked in the list.
	private HashMap<String, Object> mSelectedItem = null;
	private ListView mListView;
	private Adapter mAdapter = null;
	private ImageView iv_back, iv_choice;
	private TextView tv_title, tv_nandu1, tv_nandu2, tv_nandu3;
	
	private ViewFlow mViewFlow;
	private LinearLayout ll_dot,ll_content;
	// One dot per banner page, created in onResume and recoloured by the banner switch listener;
	// null until onResume has run with mPageCount above 1.
	private ImageView[] dotImageViews = null;
	// Number of distinct banner pages. The banner adapter and its click handler both use position
	// % mPageCount, so this must match the length of bannerImages (3).
	private int mPageCount = 3;
	private LayoutInflater mInflater;
	private int[] bannerImages = {R.drawable.course_banner_img2,R.drawable.course_banner_img4,R.drawable.course_banner_img1};
	// Last shown banner page, in 0..mPageCount-1, kept so onResume can highlight the matching dot
	// when it rebuilds the dots.
	private int mNowBannerPos = 0;
	// Background for the selected tab; loaded in onResume, which runs before any tab can be
	// clicked.
	private Drawable selectedzoomin;
	private RelativeLayout rl_nandu1,rl_nandu2,rl_nandu3;
	// List header inflated in onCreate; it holds the banner, the dot row and the three tabs.
	private RelativeLayout head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = getLayoutInflater();
		setContentView(R.layout.learnggridview);
		// The list and header are inflated without a parent and attached below: the header with
		// addHeaderView, the list into ll_content.
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		head = (RelativeLayout) mInflater.inflate(R.layout.auto_scroll_banner, null);
		mViewFlow = (ViewFlow) head.findViewById(R.id.viewflow);
		ll_dot = (LinearLayout) head.findViewById(R.id.ll_dot);
		// Must run after head is inflated, because it looks up the tab views inside head; it also
		// sets ll_content, which is used a few lines down.
		autoLoad_check_button();
		// The header is added here, before loadCourse sets an adapter in onResume.
		mListView.addHeaderView(head);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewFlow.getLayoutParams();
		// banner spans the screen width at a 640:312 ratio
		param.width = dm.widthPixels;
		// Example: a 1080-pixel-wide screen gives 1080 * 312 / 640 = 526, because integer division
		// drops the .5.
		param.height = param.width * 312 / 640;
		mViewFlow.setLayoutParams(param);
		// Clears whatever ll_content already holds so the list is its only child.
		if(ll_content.getChildCount()>0){
			ll_content.removeAllViews();
		}
		ll_content.addView(mListView);
		ll_content.setBackgroundColor(getResources().getColor(R.color.notify_news_bg));
		// Starts the banner here; the dots it recolours are created later, in onResume.
		loadBanner();
	}

	// Binds the title-bar views from the activity layout and the three tab views from head, and
	// routes every clickable one to this activity's onClick.
	public void autoLoad_check_button() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setImageResource(R.drawable.selector_plan_choise_saved_list);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.course);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setImageResource(R.drawable.selector_icon_calendar);
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setOnClickListener(this);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rl_nandu1 = (RelativeLayout) head.findViewById(R.id.rl_nandu1);
		tv_nandu1 = (TextView) head.findViewById(R.id.tv_nandu1);
		rl_nandu2 = (RelativeLayout) head.findViewById(R.id.rl_nandu2);
		tv_nandu2 = (TextView) head.findViewById(R.id.tv_nandu2);
		rl_nandu3 = (RelativeLayout) head.findViewById(R.id.rl_nandu3);
		tv_nandu3 = (TextView) head.findViewById(R.id.tv_nandu3);
		// Text is white while its view is selected and first_in_level_text_color otherwise. Order
		// matters: the first matching state set wins, and the empty set matches every state.
		// Calling setSelected on an rl_nandu layout passes the state down to its child TextView.
		ColorStateList colorStateList = new ColorStateList(new int[][]{
				{android.R.attr.state_selected}, new int[]{}}, new int[]{
						getResources().getColor(R.color.white),
						getResources().getColor(R.color.first_in_level_text_color)});
		tv_nandu3.setTextColor(colorStateList);
		tv_nandu2.setTextColor(colorStateList);
		tv_nandu1.setTextColor(colorStateList);
		rl_nandu1.setOnClickListener(this);
		rl_nandu2.setOnClickListener(this);
		rl_nandu3.setOnClickListener(this);
	}	
	
	/**
	 *  Course view pager Adapter
	 */
	public class AutoScrollAdapter extends BaseAdapter {

		/**
		 * Reports Integer.MAX_VALUE items so the banner can keep scrolling forward; each position
		 * maps to a page by position % mPageCount.
		 */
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = holder.imageView = new ImageView(mContext);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Example: position 3001 shows bannerImages[3001 % 3], which is bannerImages[1].
			holder.imageView
					.setImageResource(bannerImages[position % mPageCount]);
			// The position is captured per bind, so the listener, which is replaced on each bind,
			// targets the page this recycled view currently shows.
			final int mCurrentPos = position;
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the same page index as bannerImages: page 0 opens MobiTestPreView, page
					// 1 CallTrainerView, page 2 HowToAddPlanView.
					switch (mCurrentPos % mPageCount) {
					case 0:
						startActivity(new Intent(mContext, MobiTestPreView.class));
						break;
					case 1:
						startActivity(new Intent(mContext, CallTrainerView.class));
						break;
					case 2:
						startActivity(new Intent(mContext, HowToAddPlanView.class));
						break;
					default:
						break;
					}
				}
			});

			return view;
		}
	}

	// Holds the banner ImageView; it is stored as the view's tag so a reused view skips setup.
	private static class ViewHolder {
		ImageView imageView;
	}
	
	/**
	 * Load the auto-scrolling banner
	 */
	private void loadBanner() {
		// 轮播图
		mViewFlow.setAdapter(new AutoScrollAdapter());
		mViewFlow.setTimeSpan(3500);
		// Starts at position 3000, a multiple of mPageCount, so page 0 shows first and a large
		// range of positions lies before it.
		mViewFlow.setSelection(mPageCount * 1000);
		mViewFlow.startAutoFlowTimer();
		mViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int pos) {
				Log.e("viwviewview", "position=" + pos);
				// Example: pos 3004 gives page 1, so only dot 1 gets bg_img_item_true.
				// dotImageViews must already exist here; onResume creates it.
				mNowBannerPos = pos % mPageCount;
				for (int i = 0; i < mPageCount; i++) {
					if (i == pos % mPageCount) {
						dotImageViews[i]
								.setBackgroundResource(R.drawable.bg_img_item_true);
					} else {
						dotImageViews[i]
								.setBackgroundResource(R.drawable.bg_img_item);
					}
				}
			}
		});
	}
	
	// Loads the rows for the given tab value into a fresh Adapter. It returns without touching the
	// list when MobiService.mTabCollection is null.
	private void loadCourse(String nandu) {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection == null) return;
		Cursor c = MobiService.mTabCollection.getCourse(nandu);
		mListView.setDivider(null);
		// The old adapter is kept so its cursor is closed only after the list has switched to the
		// new adapter, not while the list still reads from it.
		Adapter oldAdapter = mAdapter;
		mAdapter = new Adapter(mContext, R.layout.item_course_list, c);
		mListView.setAdapter(mAdapter);
		if (oldAdapter != null && oldAdapter.getCursor() != null) {
			oldAdapter.getCursor().close();
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header row reports id -1 through the list's header-wrapping adapter, so only
				// course rows with a positive _id open details.
				if (id > 0) {
					// The row's _id comes back from the content description set in bindView, and
					// its cached values come from mItemMap.
					mSelectedItem = mItemMap.get(Integer.parseInt(view
							.getContentDescription().toString()));
					int plan_id = (Integer) mSelectedItem.get("_id");
					Intent myIntent = new Intent(mContext, CourseDetailView.class);
					myIntent.putExtra("plan_id", plan_id);
					startActivity(myIntent);
				}
			}
		});
	}

	// Binds course cursor rows to item_course_list views and caches each row's values in the outer
	// mItemMap.
	public class Adapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;

		public Adapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			mInflater = (LayoutInflater) mContext.getLayoutInflater();
			// The item layout is fixed to item_course_list whatever layout is passed in; newView
			// inflates this one.
			mItemLayoutId = R.layout.item_course_list;
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			if (null == convertView) {
				convertView = mInflater.inflate(mItemLayoutId, null, false);
			}
			int lid = StringUtil
					.parseNull(cursor.getInt(cursor.getColumnIndex("_id")));
			// On the first bind of an _id, every column is read from the cursor and cached. Later
			// binds of that _id read only the cache and ignore the cursor's current values.
			HashMap<String, Object> item = mItemMap.get(lid);
			String name;
			String description;
			long unixtime;
			final int all_num;
			int position;
			final int zushu;
			final int cishu;
			int youyang;
			String param1;
			String param2;
			if (null == item) {
				name = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("name")));
				description = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("plan_description")));
				unixtime = StringUtil.parseNull(cursor.getLong(cursor
						.getColumnIndex("unixtime")));
				all_num = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("all_num")));
				position = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("position")));
				zushu = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("zushu")));
				cishu = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("cishu")));
				youyang = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("youyang")));
				param1 = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("param1")));
				param2 = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("param2")));
				HashMap<String, Object> addItem = new HashMap<String, Object>();
				addItem.put("_id", lid);
				addItem.put("name", name);
				addItem.put("plan_description", description);
				addItem.put("unixtime", unixtime);
				addItem.put("all_num", all_num);
				addItem.put("position", position);
				addItem.put("zushu", zushu);
				addItem.put("cishu", cishu);
				addItem.put("youyang", youyang);
				addItem.put("param1", param1);
				addItem.put("param2", param2);
				mItemMap.put(lid, addItem);
				item = addItem;
			} else {
				lid = (Integer) item.get("_id");
				name = (String) item.get("name");
				description = (String) item.get("plan_description");
				unixtime = (Long) item.get("unixtime");
				all_num = (Integer) item.get("all_num");
				position = (Integer) item.get("position");
				zushu = (Integer) item.get("zushu");
				cishu = (Integer) item.get("cishu");
				youyang = (Integer) item.get("youyang");
				param1 = (String) item.get("param1");
				param2 = (String) item.get("param2");
			}
			// Carries the _id that onItemClick parses back into an mItemMap key.
			convertView.setContentDescription(String.valueOf(lid));
			// The cached map also keeps the latest view that showed this row.
			item.put("view", convertView);

			MyLog.e("vvvvvvv", "tv_course_name" + name);
			TextView tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			tv_course_name.setText(name);
			final TextView tv_course_des = (TextView) convertView
					.findViewById(R.id.tv_course_des);
			tv_course_des.setText(getString(R.string.total)
					+ String.valueOf(all_num) + getString(R.string.ge_action)+ description);
			final TextView tv_course_des_all = (TextView) convertView
					.findViewById(R.id.tv_course_des_all);
			tv_course_des_all.setText(getString(R.string.total)
					+ String.valueOf(all_num) + getString(R.string.ge_action)+ description);
			final TextView tv_bottom_line_1 = (TextView) convertView
					.findViewById(R.id.tv_bottom_line_1);
			final TextView tv_bottom_line_2 = (TextView) convertView
					.findViewById(R.id.tv_bottom_line_2);
			// Tapping the short description shows the full one and the second bottom line; tapping
			// the full one swaps back. bindView does not reset these visibilities, so a reused
			// view keeps the previous row's state.
			tv_course_des.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_course_des.setVisibility(View.GONE);
					tv_bottom_line_1.setVisibility(View.GONE);
					tv_course_des_all.setVisibility(View.VISIBLE);
					tv_bottom_line_2.setVisibility(View.VISIBLE);
				}
			});
			tv_course_des_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_course_des.setVisibility(View.VISIBLE);
					tv_bottom_line_1.setVisibility(View.VISIBLE);
					tv_course_des_all.setVisibility(View.GONE);
					tv_bottom_line_2.setVisibility(View.GONE);
				}
			});
			TextView tv_youyang = (TextView) convertView
					.findViewById(R.id.tv_youyang);
			TextView tv_zuci = (TextView) convertView
					.findViewById(R.id.tv_zuci);
			// youyang 1 and 2 select a label; 0 and any other value clear it and zero tv_zuci's
			// padding.
			switch (youyang) {
			case 0:
				tv_youyang.setText("");
				tv_zuci.setPadding(0, 0, 0, 0);
				break;
			case 1:
				tv_youyang.setText(R.string.aerobic_exercise1);
				break;
			case 2:
				tv_youyang.setText(R.string.anaerobic_exercise1);
				break;
			default:
				tv_youyang.setText("");
				tv_zuci.setPadding(0, 0, 0, 0);
				break;
			}
			// Example: zushu 3 and cishu 12 give "3" + the zu string + "12" + the ci string.
			tv_zuci.setText(String.valueOf(zushu) + getString(R.string.zu)
					+ String.valueOf(cishu) + getString(R.string.ci));
			TextView tv_minutes = (TextView) convertView
					.findViewById(R.id.tv_minutes);
			tv_minutes.setText(param2 + getString(R.string.minutes));
			final int mZushu = zushu;
			final int mCishu = cishu;
			ImageView iv_go = (ImageView) convertView
					.findViewById(R.id.iv_go);
			// Captured for the iv_go listener, which starts VideoViewerCourseView at list_position
			// 0 with this row's zushu and cishu as totals.
			final int plan_id = lid;
			iv_go.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent newIntent = new Intent(mContext, VideoViewerCourseView.class);
					newIntent.putExtra("plan_id", plan_id);
					newIntent.putExtra("list_position", 0);
					newIntent.putExtra("total_zushu", mZushu);
					newIntent.putExtra("total_cishu", mCishu);
					newIntent.putExtra("is_from_start_exercise", true);
					startActivity(newIntent);
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	// On each resume, rebuilds the banner dots, hides SecondView's pager if present, and reloads
	// the course list for the selected tab.
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
		// indicator dots
		selectedzoomin = getResources().getDrawable(R.drawable.circle_cate_selected);
		// Clearing first keeps repeated resumes from stacking duplicate dots.
		ll_dot.removeAllViews();
		// With one page or fewer, no dots are made and dotImageViews keeps its previous value.
		if (mPageCount > 1) {
			dotImageViews = new ImageView[mPageCount];
			for (int i = 0; i < mPageCount; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setPadding(7, 0, 8, 0);
				dotImageViews[i] = imageView;
				if (i == mNowBannerPos) {
					dotImageViews[i]
							.setBackgroundResource(R.drawable.bg_img_item_true);
				} else {
					dotImageViews[i]
							.setBackgroundResource(R.drawable.bg_img_item);
				}
				ll_dot.addView(dotImageViews[i]);
			}
		}
		if(SecondView.mMobiWavePager != null)
		SecondView.mMobiWavePager.setVisibility(View.GONE);
		
		// On the first resume no tab is selected, so the final branch selects tab 1. Later resumes
		// reload the tab that was selected so the list shows current data.
		if (rl_nandu1.isSelected()) {
			rl_nandu1.setSelected(true);
			rl_nandu2.setSelected(false);
			rl_nandu3.setSelected(false);
			rl_nandu1.setBackgroundDrawable(selectedzoomin);
			rl_nandu2.setBackgroundDrawable(null);
			rl_nandu3.setBackgroundDrawable(null);
			loadCourse("1");
		} else if (rl_nandu2.isSelected()) {
			rl_nandu1.setSelected(false);
			rl_nandu2.setSelected(true);
			rl_nandu3.setSelected(false);
			rl_nandu1.setBackgroundDrawable(null);
			rl_nandu2.setBackgroundDrawable(selectedzoomin);
			rl_nandu3.setBackgroundDrawable(null);
			loadCourse("2");
		} else if (rl_nandu3.isSelected()) {
			rl_nandu1.setSelected(false);
			rl_nandu2.setSelected(false);
			rl_nandu3.setSelected(true);
			rl_nandu1.setBackgroundDrawable(null);
			rl_nandu2.setBackgroundDrawable(null);
			rl_nandu3.setBackgroundDrawable(selectedzoomin);
			loadCourse("3");
		} else {
			rl_nandu1.setSelected(true);
			rl_nandu2.setSelected(false);
			rl_nandu3.setSelected(false);
			rl_nandu1.setBackgroundDrawable(selectedzoomin);
			rl_nandu2.setBackgroundDrawable(null);
			loadCourse("1");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// Closes the cursor of the current adapter; loadCourse has already closed the cursors of
	// earlier ones.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null && mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
		System.gc();
	}
	
	// A tab reloads only when it is not already selected, so tapping the active tab does nothing.
	// iv_back opens SavedPlanView and iv_choice opens ExerciseLogView.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent myIntent = new Intent(mContext, SavedPlanView.class);
			startActivity(myIntent);
			break;
		case R.id.rl_nandu1:
			if (!rl_nandu1.isSelected()) {
				rl_nandu1.setSelected(true);
				rl_nandu2.setSelected(false);
				rl_nandu3.setSelected(false);
				rl_nandu1.setBackgroundDrawable(selectedzoomin);
				rl_nandu2.setBackgroundDrawable(null);
				rl_nandu3.setBackgroundDrawable(null);
				loadCourse("1");
			}
			break;
		case R.id.rl_nandu2:
			if (!rl_nandu2.isSelected()) {
				rl_nandu1.setSelected(false);
				rl_nandu2.setSelected(true);
				rl_nandu3.setSelected(false);
				rl_nandu2.setBackgroundDrawable(selectedzoomin);
				rl_nandu1.setBackgroundDrawable(null);
				rl_nandu3.setBackgroundDrawable(null);
				loadCourse("2");
			}
			break;
		case R.id.rl_nandu3:
			if (!rl_nandu3.isSelected()) {
				rl_nandu1.setSelected(false);
				rl_nandu2.setSelected(false);
				rl_nandu3.setSelected(true);
				rl_nandu3.setBackgroundDrawable(selectedzoomin);
				rl_nandu2.setBackgroundDrawable(null);
				rl_nandu1.setBackgroundDrawable(null);
				loadCourse("3");
			}
			break;
		case R.id.iv_choice:
			Intent myIntent3 = new Intent(mContext, ExerciseLogView.class);
			startActivity(myIntent3);
			break;
		default:
			break;
		}
	}
}
