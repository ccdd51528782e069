/*
 * Shows the exercise records of one calendar day, whose year, month and day arrive as intent
 * extras, in a single list that holds either completed courses or completed custom plans. Every
 * onResume asks MobiService.mTabCollection for both day logs only to count them. It then shows a
 * two-tab selector or a plain title, loads one list through loadCompleteCourses or
 * loadCompletePlans, or goes back when both are empty. Each loader swaps its own cursor adapter
 * onto the same ListView, and the two adapters share the mItemMap row cache. Tapping a row opens a
 * detail screen, using the plan_id that bindView stored in the row's content description.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

import java.util.Calendar;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class PlanCompletedCertainDayView extends AbstractView implements View.OnClickListener {
	private final static String TAG = "PlanCompletedCertainDayView";
	
	// Holds the activity itself so the anonymous listeners and inner adapters can pass it as the
	// Context for intents, the service starter and adapter construction.
	private PlanCompletedCertainDayView mContext;
	
	private LayoutInflater mInflater;
	
	private ListView mListView;
	
	private Adapter mAdapter;
	
	// Row cache keyed by the cursor's _id and shared by both adapters; each value holds the column
	// values read on the first bind plus the most recently bound view under "view". Plan entries
	// are told apart by the key "unixtime", course entries by "zushu".
	private HashMap<Integer,HashMap<String,Object>> mItemMap = new HashMap<Integer, HashMap<String,Object>>();

	//筛选部分
	private TextView tv_course,tv_featrue_plan;
	
	// ll_select is the tab bar, shown only when both kinds of record exist for the day; ll_content
	// receives the ListView inflated in onCreate.
	private LinearLayout ll_select,ll_content;
	
	private ImageView iv_back;
	private TextView tv_title;

	//当天动作记录的年月日信息
	private int mYear,mMonth,mDay;
	
	// Kept apart from mAdapter so each loader can release only its own previous cursor before
	// building a replacement.
	private CourseAdapter mCourseAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// autoLoad_learnggridview must run before ll_content.addView, because ll_content is only
		// assigned there. Data is not loaded here; onResume does it every time the screen becomes
		// visible.
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mInflater = getLayoutInflater();
		
		setContentView(R.layout.plan_completed_certain_day);

		autoLoad_learnggridview();

		//重新加载ListView，重置样式
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		//添加到主布局中
		ll_content.addView(mListView);
		
		if(getIntent()!=null){
			// Missing extras leave the date at 0, and that value is passed unchanged into both
			// day-log queries.
			mYear = getIntent().getIntExtra("year", 0);
			mMonth = getIntent().getIntExtra("month", 0);
			mDay = getIntent().getIntExtra("day", 0);
		}
		
	}
	
	public void autoLoad_learnggridview(){

		// Looks up the header, tab and content views and wires the back button and both tabs to
		// this activity's onClick.
		iv_back = ((ImageView)findViewById(R.id.iv_back));
		iv_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title); 
		
		//筛选部分
		ll_select = (LinearLayout)findViewById(R.id.ll_select);
		
		tv_course = ((TextView)findViewById(R.id.tv_course));
		tv_course.setOnClickListener(this);
		tv_featrue_plan = ((TextView)findViewById(R.id.tv_featrue_plan));
		tv_featrue_plan.setOnClickListener(this);
		
		
		// ColorStateList uses the first state set that matches, so the empty set must come last as
		// the catch-all. Pressed or selected tabs get detail_name, and all others are white.
		ColorStateList colors = new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[]{}       
				},
			new int[]{
				getResources().getColor(R.color.detail_name),
				getResources().getColor(R.color.detail_name),
				getResources().getColor(R.color.white),           
			}
		);
		tv_course.setTextColor(colors);
		tv_featrue_plan.setTextColor(colors);
		
		// Must be assigned before onCreate adds the ListView to it.
		ll_content = (LinearLayout)findViewById(R.id.ll_content);

	}
	
	//完成记录的自定义计划信息
	public void loadCompletePlans(){
		// Starts the service first, since mTabCollection may be null while it is stopped; if it is
		// still null, the list is left unchanged.
		TabCollectionUtil.startService(mContext);

			if (MobiService.mTabCollection != null) {

				Cursor c = MobiService.mTabCollection.getCertainDayExerciseLog(mYear, mMonth, mDay);

				// An empty result is closed at once and the list keeps whatever adapter it already
				// had. A non-empty result replaces the plan adapter, and changeCursor(null) closes
				// the old adapter's cursor first.
				if (c.getCount() > 0) {
					
					if (mAdapter != null) mAdapter.changeCursor(null);
					mAdapter = new Adapter(
							mContext,
						R.layout.item_complete_plan,
						c
					);

					mListView.setAdapter(mAdapter);
					
					mListView.setDivider(null);
					mListView.setDividerHeight(0);
					
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
							// bindView always writes String.valueOf(plan_id) into the content
							// description, so parsing it recovers the plan id for PlanDetailView.
							int plan_id = Integer.parseInt(arg1.getContentDescription().toString());
							
							Intent myIntent = new Intent(mContext, PlanDetailView.class);
							myIntent.putExtra("plan_id", plan_id);
							startActivity(myIntent);
							
						}
					});
					
				} else {
					c.close();
				}

			}
	}
	
	//完成记录的官方课程信息
	public void loadCompleteCourses(){
		TabCollectionUtil.startService(mContext);

			if (MobiService.mTabCollection != null) {

				// Same flow as loadCompletePlans, but it reads the course log and sends the row's
				// plan_id to CourseDetailView.
				Cursor c = MobiService.mTabCollection.getCertainDayCourseExerciseLog(mYear, mMonth, mDay);

				if (c.getCount() > 0) {
					
					if (mCourseAdapter != null) mCourseAdapter.changeCursor(null);
					mCourseAdapter = new CourseAdapter(
						mContext,
						R.layout.item_course_list,
						c
					);

					mListView.setAdapter(mCourseAdapter);
					
					mListView.setDivider(null);
					mListView.setDividerHeight(0);
					
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
							int plan_id = Integer.parseInt(arg1.getContentDescription().toString());
							
							Intent myIntent = new Intent(mContext, CourseDetailView.class);
							myIntent.putExtra("plan_id", plan_id);
							startActivity(myIntent);
							
						}
					});
					
				} else {
					c.close();
				}

			}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MyLog.e(TAG, "onResume()");
		
		//如果服务已经停止，则可能造成service null point，重新开启后再刷新数据
		TabCollectionUtil.startService(mContext);

		//完成页面	
		if (MobiService.mTabCollection != null) {
			
			// Both cursors are opened only for their counts and are closed at once; the chosen
			// loader queries again. Example: 2 plan rows and 0 course rows give the title "自定义计划"
			// and the plan list. 1 and 3 rows show the selector with courses loaded, and 0 and 0
			// leave the screen.
			Cursor mCursor = MobiService.mTabCollection.getCertainDayExerciseLog(mYear, mMonth, mDay);
			Cursor mCourseCursor = MobiService.mTabCollection.getCertainDayCourseExerciseLog(mYear, mMonth, mDay);
			
			int mLength = mCursor.getCount();
			int mCourseLength = mCourseCursor.getCount();
			
			mCursor.close();
			mCourseCursor.close();
			
			//两项都有，显示
			if(mLength>0&&mCourseLength>0){
				tv_title.setVisibility(View.GONE);
				ll_select.setVisibility(View.VISIBLE);

				// Marking the course tab selected before loading means a tap on it is ignored by
				// onClick, so the course list is not queried twice.
				tv_course.setSelected(true);
				tv_featrue_plan.setSelected(false);

				//默认加载课程
				loadCompleteCourses();
				
			}else{//两项之一没数据，隐藏
				
				tv_title.setVisibility(View.VISIBLE);
				ll_select.setVisibility(View.GONE);
				//看哪一个有
				if(mCourseLength>0){
					tv_title.setText("课程");
					loadCompleteCourses();
				}else if(mLength>0){
					tv_title.setText("自定义计划");
					loadCompletePlans();
				}else{//两项都无返回
					onBackPressed();
				}
				
			}			
			
		}		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the VM to collect garbage; collection is not guaranteed.
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Calls finish after the default back handling so the activity closes even if the
		// superclass did not end it.
		finish();
		System.gc();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back ACTION_DOWN is consumed here and reported as false; all other key events go through
		// default dispatch.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}

	// Binds one custom-plan log row per cursor row into item_complete_plan. Values come from the
	// shared cache when an entry from this adapter exists, and otherwise from the cursor.
	public class Adapter extends ResourceCursorAdapter {
	
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;
		
		public Adapter(Context context, int layout, Cursor c) {
			super(context, layout, c);

			// The context must be an Activity, or this cast throws ClassCastException.
			mContext = (Activity)context;
			mInflater = mContext.getLayoutInflater();
		
			// Fixed here, so row inflation ignores the layout argument handed to the constructor.
			mItemLayoutId = R.layout.item_complete_plan;
	
		}
		
		public void setViewResource(int layout){
			super.setViewResource(layout);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates with the parent only for layout parameters; attachToRoot is false because
			// the list attaches rows itself.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}
	
		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
			View view = arg0;
			
			if (view == null)
			{
				view = mInflater.inflate(mItemLayoutId, null, false);
			}  
			
			int lid = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("_id")));

			// The cache is shared by both adapters and keyed only by the row's _id. Once an _id
			// has an entry from this adapter, later binds read from the map and never from the cursor, so changed
			// rows show their first-read values until the activity is recreated.
			HashMap<String,Object> item = mItemMap.get(lid);
			// An entry without "unixtime" was written by CourseAdapter for the same _id. It is
			// dropped so this adapter reads the cursor and overwrites the entry with plan fields.
			if (item != null && !item.containsKey("unixtime")) item = null;

			//优先从缓存map获取，否则从游标读取并缓存
			String name;
			String description;
			long unixtime;
			int all_num;
			int complete_cishu;
			int plan_id;

			if (item == null){
				
				name = StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("name")));
				description = StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("plan_description")));

				// Treated as milliseconds, since it later feeds Calendar.setTimeInMillis and the
				// hour-minute formatter.
				unixtime = StringUtil.parseNull(arg2.getLong(arg2.getColumnIndex("unixtime")));
				all_num = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("all_num")));

				complete_cishu = arg2.getInt(arg2.getColumnIndex("complete_cishu"));

				plan_id = arg2.getInt(arg2.getColumnIndex("plan_id"));

				item = new HashMap<String, Object>();
				
				item.put("_id", lid);
				item.put("name", name);				
				item.put("plan_description", description);				
				item.put("unixtime", unixtime);
				item.put("complete_cishu", complete_cishu);
				item.put("all_num", all_num);

				item.put("plan_id", plan_id);

				mItemMap.put(lid,item);

			}else{
				
				lid = (Integer) item.get("_id");
				
				name = (String) item.get("name");
				description = (String)item.get("plan_description");
				unixtime = ((Long)item.get("unixtime")).longValue();
				all_num = ((Integer)item.get("all_num")).intValue();
				complete_cishu = ((Integer)item.get("complete_cishu")).intValue();
				plan_id = ((Integer)item.get("plan_id")).intValue();
				
			}
			
			MyLog.e("aaasssdddfffggg", "complete_cishu="+complete_cishu+";all_num="+all_num);
			
			// Read back by the list's item click listener to find the plan to open.
			view.setContentDescription(String.valueOf(plan_id));

			// Overwritten on every bind, so the entry tracks only the view last bound for this
			// _id.
			item.put("view", view);
			
			TextView tv_plan_name = (TextView)view.findViewById(R.id.tv_plan_name);//计划名称
			tv_plan_name.setText(name);

			TextView tv_plan_description = (TextView)view.findViewById(R.id.tv_plan_description);//计划描述
			tv_plan_description.setText("共"+String.valueOf(all_num)+"个动作，"+description);
			
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(unixtime);
			int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based: a March timestamp gives 2 and looks up the string
			// resource month2.
			int month = mCalendar.get(Calendar.MONTH);
			
			TextView tv_day_of_month = (TextView)view.findViewById(R.id.tv_day_of_month);
			tv_day_of_month.setText(String.valueOf(day_of_month));

			//月份文字取自字符串资源 month0..month11
			TextView tv_month = (TextView)view.findViewById(R.id.tv_month);
			// getIdentifier resolves the resource by name at run time, so a month string missing
			// from resources cannot be caught at build time.
			tv_month.setText(getResources().getIdentifier("month"+String.valueOf(month), "string", getPackageName()));

			TextView tv_hour_minutes = (TextView)view.findViewById(R.id.tv_hour_minutes);
			tv_hour_minutes.setText(DateUtil.unixtimeToPointHourMinute(unixtime));
			
		}		
		
	}
	
	
	// Binds one course log row per cursor row into item_course_list, using the same
	// cache-or-cursor scheme as Adapter and adding a description toggle and a button that starts
	// video playback.
	public class CourseAdapter extends ResourceCursorAdapter {
	
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;
		
		public CourseAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);

			mContext = (Activity)context;
			mInflater = mContext.getLayoutInflater();

			mItemLayoutId = R.layout.item_course_list;
		}
		
		public void setViewResource(int layout){
			super.setViewResource(layout);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}
	
		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
			View view = arg0;
			
			if (view == null)
			{
				view = mInflater.inflate(mItemLayoutId, null, false);
			}  
			
			int lid = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("_id")));

			HashMap<String,Object> item = mItemMap.get(lid);
			// Entries lacking "zushu" belong to the plan adapter, so they are ignored and replaced
			// with course fields.
			if (item != null && !item.containsKey("zushu")) item = null;

			//优先从缓存map获取，否则从游标读取并缓存
			String name;
			String description;
			int all_num;
			int zushu;
			int cishu;
			int youyang;
			int plan_id;

			if (item == null){
				
				name = StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("name")));
				description = StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("plan_description")));
				all_num = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("all_num")));

				zushu = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("zushu")));
				cishu = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("cishu")));
				youyang = StringUtil.parseNull(arg2.getInt(arg2.getColumnIndex("youyang")));
				
				plan_id = arg2.getInt(arg2.getColumnIndex("plan_id"));

				item = new HashMap<String, Object>();
				
				item.put("_id", lid);
				item.put("name", name);				
				item.put("plan_description", description);				
				item.put("all_num", all_num);

				item.put("zushu", zushu);
				item.put("cishu", cishu);
				item.put("youyang", youyang);

				item.put("plan_id", plan_id);

				mItemMap.put(lid,item);

			}else{
				
				lid = (Integer) item.get("_id");
				
				name = (String) item.get("name");
				description = (String)item.get("plan_description");
				all_num = ((Integer)item.get("all_num")).intValue();
				zushu = ((Integer)item.get("zushu")).intValue();
				cishu = ((Integer)item.get("cishu")).intValue();
				youyang = ((Integer)item.get("youyang")).intValue();
				
				plan_id = ((Integer)item.get("plan_id")).intValue();

			}
			
			view.setContentDescription(String.valueOf(plan_id));

			item.put("view", view);
			
			TextView tv_course_name = (TextView)view.findViewById(R.id.tv_course_name);//课程名称
			tv_course_name.setText(name);

			//简略描述与完整描述，点击互相切换
			final TextView tv_course_des = (TextView)view.findViewById(R.id.tv_course_des);
			tv_course_des.setText("共"+String.valueOf(all_num)+"个动作，"+ description);
			
			final TextView tv_course_des_all = (TextView)view.findViewById(R.id.tv_course_des_all);
			tv_course_des_all.setText("共"+String.valueOf(all_num)+"个动作，"+description);
			
			final TextView tv_bottom_line_1 = (TextView)view.findViewById(R.id.tv_bottom_line_1);
			final TextView tv_bottom_line_2 = (TextView)view.findViewById(R.id.tv_bottom_line_2);
			
			// The short and full descriptions hold the same text and swap visibility on tap, each
			// bringing its own bottom line. Listeners are set again on each bind so they always
			// refer to the current row's views.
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
			
			TextView tv_youyang = (TextView)view.findViewById(R.id.tv_youyang);//有氧/无氧
			TextView tv_zuci = (TextView)view.findViewById(R.id.tv_zuci);//组次
			
			// 1 shows aerobic and 2 anaerobic; 0 and any other value leave the label blank.
			switch(youyang){
			case 0:
				tv_youyang.setText("");
				break;
			case 1:
				tv_youyang.setText("有氧运动");
				break;
			case 2:
				tv_youyang.setText("无氧运动");
				break;
			default:
				tv_youyang.setText("");
			}
			
			// For example, zushu 3 and cishu 12 produce "3组12次".
			tv_zuci.setText(String.valueOf(String.valueOf(zushu)+"组"+String.valueOf(cishu)+"次"));
			
			// Final copies let the anonymous click listener capture this row's values and not the
			// variables of a later bind.
			final int mZushu = zushu;
			final int mCishu = cishu;
			final int mPlanId = plan_id;
			ImageView iv_go = (ImageView)view.findViewById(R.id.iv_go);
			iv_go.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the course video at list position 0 with the row's set and repeat
					// totals, flagged as coming from the start-exercise flow.
					Intent newIntent = new Intent(mContext, VideoViewerCourseView.class);
					newIntent.putExtra("plan_id", mPlanId);
					//播放内部索引位置
					newIntent.putExtra("list_position", 0);
					newIntent.putExtra("total_zushu", mZushu);
					newIntent.putExtra("total_cishu", mCishu);
					//是否从开始训练页面传递过来的标识
					newIntent.putExtra("is_from_start_exercise", true);

					startActivity(newIntent);
					
				}
			});
			
		}		
		
	}


	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_course:
			// A tab reloads only when it is not already selected, so repeated taps do not query
			// again. Selecting one tab always deselects the other, which keeps the selector colors
			// in step.
			if(!tv_course.isSelected()){
				tv_course.setSelected(true);
				tv_featrue_plan.setSelected(false);
				loadCompleteCourses();
			}
			break;
		case R.id.tv_featrue_plan:
			if(!tv_featrue_plan.isSelected()){
				tv_course.setSelected(false);
				tv_featrue_plan.setSelected(true);
				loadCompletePlans();
			}
			break;
		}
	}

	
}
