/*
 * Shows a month calendar that marks the days with exercise records, plus a weather panel for the
 * current location. onCreate binds the views, sets the viewed month to today's, and builds the
 * calendar. The previous and next buttons shift iMonthViewCurrentYear and iMonthViewCurrentMonth,
 * then rebuild the calendar from readList, which gives one flag per day. onResume opens the
 * city-code database and starts a location request. The listener turns province, city and district
 * into a city code and broadcasts a weather request, and refresh fills the hidden weather rows
 * with the weather text and AQI texts.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fentalix.muscle.R;
import com.fentalix.muscle.component.calendar.CalendarView;
import com.fentalix.muscle.component.calendar.DateWidgetDayCell;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 *日历锻炼日志显示
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class ExerciseLogView extends AbstractView implements
		View.OnClickListener {
	private static final String TAG = "ExerciseLogView";
	// Set to this activity in onCreate before any other step, and used as the Context for the
	// receiver, the location client, toasts and intents.
	private ExerciseLogView mContext;
	private TextView tv_title;		//标题
	private ImageView iv_back;		//返回
	private ImageView iv_pre, iv_next;
	private TextView tv_month;
	
	private LinearLayout ll_month_data;
	// Kept so that unregisterReceiver removes the same instance; it is set back to null
	// afterwards, so a second call does nothing.
	private ActionReceiver mReceiver = null;
	private RelativeLayout rl_sun;
	private RelativeLayout rl_air;
	private RelativeLayout rl_sug;
	private TextView tv_sun;		//晴朗
	private TextView tv_air;		//空气指数
	private TextView tv_sug;		//告警建议
	/*日历变量*/
	private int iMonthViewCurrentMonth = 0; // 当期的月
	// The viewed month is 0-based as in Calendar (0 = January, 11 = December); every displayed
	// text adds 1.
	private int iMonthViewCurrentYear = 0; // 当期的年
	// mYear and mMonth hold today's year and month and are only used to seed the viewed month in
	// onCreate.
	private int mYear = 0;	// 当前的年
	private int mMonth = 0; // 当前的月
	// City-code database from copyCityCodeFile, opened on each resume and reopened by the listener
	// when still null; getCityCode closes it after a successful lookup.
	private SQLiteDatabase myDB;
	/*百度位置信息*/
	public LocationClient mLocationClient = null;
	// Registered once in onCreate and unregistered in onDestroy.
	public BDLocationListener myListener = new MyLocationListener();
	
	public void registerReceiver() {
		if(mReceiver==null){
			// Created lazily, so repeated calls reuse the same receiver.
			mReceiver = ReceiverFactory
					.create(106);
		}
		IntentFilter intentFilter = new IntentFilter();
		// Listens for the network-failure action and the weather-refresh action.
		intentFilter.addAction("mobicustomActionNetworkFail");
		intentFilter.addAction("mobicustomactionrefreshweather");
		registerReceiver(mReceiver, intentFilter);
	}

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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered here and removed in onDestroy through unregisterReceiver.
		registerReceiver();
		setContentView(R.layout.exercise_log);
		// Must run before tv_month.setText and addCalendar below, because it assigns tv_month and
		// ll_month_data.
		autoLoad_exercise_log();
		/*初始化年月*/
		Calendar calStartDate = Calendar.getInstance();
		mYear = calStartDate.get(Calendar.YEAR); // 取得年份
		mMonth = calStartDate.get(Calendar.MONTH); // 取得月份
		// The viewed month starts at the current month; addCalendar reads these fields, so they
		// are set before it runs.
		iMonthViewCurrentMonth = mMonth;
		iMonthViewCurrentYear = mYear;
		
		addCalendar();
		// The year is padded to four digits and the month to two, so month index 2 shows as 03
		// between the year and month labels.
		tv_month.setText(String.format(
				"%1$04d"+getString(R.string.year)+"%2$02d"+getString(R.string.month),
				iMonthViewCurrentYear, iMonthViewCurrentMonth + 1));
	
		rl_sun = (RelativeLayout) findViewById(R.id.rl_sun);
		rl_air = (RelativeLayout) findViewById(R.id.rl_air);
		rl_sug = (RelativeLayout) findViewById(R.id.rl_suggestion);
		// Weather rows stay hidden until refresh makes them visible.
		rl_sun.setVisibility(View.GONE);
		rl_air.setVisibility(View.GONE);
		rl_sug.setVisibility(View.GONE);
		
		tv_sun = (TextView) findViewById(R.id.tv_sun);
		tv_air = (TextView) findViewById(R.id.tv_air);
		tv_sug = (TextView) findViewById(R.id.tv_suggestion);
		
			//注册监听
			mLocationClient = new LocationClient(mContext); // 声明LocationClient类
			// The client is only configured and started in onResume.
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
	}

	public void autoLoad_exercise_log(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.exercise_log));
		/*获取年月文本*/
		iv_pre = (ImageView) findViewById(R.id.iv_pre);
		iv_pre.setOnClickListener(this);
		tv_month = (TextView) findViewById(R.id.tv_month);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_next.setOnClickListener(this);
		
		ll_month_data = (LinearLayout) findViewById(R.id.ll_month_data);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) ll_month_data
				.getLayoutParams();
		// The calendar area gets 4/7 of the screen height, so 1400 px gives 800 px.
		subParams.height = dm.heightPixels * 4 / 7;
		ll_month_data.setLayoutParams(subParams);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // The database is reopened on every resume, because a successful getCityCode closes it.
        myDB = MobiService.mTabCollection.copyCityCodeFile();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // Scans every 5000 ms; the listener stops the client after a callback that broadcasts a
        // code.
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // start runs first so that requestLocation has a running client.
        mLocationClient.requestLocation(); 
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Stops scanning and detaches the listener registered in onCreate, then removes the
		// broadcast receiver.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		unregisterReceiver();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
		// Drops the calendar view and its drawing cache before the activity finishes.
		if (ll_month_data.getChildCount() > 0) {
			View v = ll_month_data.getChildAt(0);
			ll_month_data.removeAllViews();
			v.destroyDrawingCache();
		}
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the key-down of Back is intercepted here; every other event, including the Back
			// key-up, goes to the default dispatch.
			onBackPressed();
		
			if (ll_month_data.getChildCount() > 0) {
				View v = ll_month_data.getChildAt(0);
				ll_month_data.removeAllViews();
				v.destroyDrawingCache();
			}
			System.gc();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			System.gc();
			break;
		case R.id.iv_pre:
			// The month text changes first, then the calendar is rebuilt for the new month.
			setPrevMonthViewItem();
			addCalendar();
			break;
		case R.id.iv_next:
			setNextMonthViewItem();
			addCalendar();
			break;
			default:
		}
	}

	// ===============================月视图的上个月和下个月的显示设置
	/**
	 * 设置日期
	 * 
	 */
	public void setPrevMonthViewItem() {
		// Wraps January back to December of the previous year: month 0 of year Y becomes 11 of
		// Y-1.
		iMonthViewCurrentMonth--; // 当前月减一
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		tv_month.setText(String.format(
				"%1$04d"+getString(R.string.year)+"%2$02d"+getString(R.string.month),
				iMonthViewCurrentYear, iMonthViewCurrentMonth + 1));
	}

	public void setNextMonthViewItem() {
		iMonthViewCurrentMonth++;
		// Wraps December forward: month 11 becomes 12, so it is reset to 0 and the year goes up by
		// one.
		if (iMonthViewCurrentMonth == 12) { // 当前月加一
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		tv_month.setText(String.format(
				"%1$04d"+getString(R.string.year)+"%2$02d"+getString(R.string.month),
				iMonthViewCurrentYear, iMonthViewCurrentMonth + 1));
	}

	public void addCalendar() {
		// A new CalendarView is built on every call, and the old one is removed below.
		CalendarView mCalendarView = new CalendarView(mContext);
		// calendarview设置为当前月
		mCalendarView.setCurrentMonth(iMonthViewCurrentMonth);
		mCalendarView.setCurrentYear(iMonthViewCurrentYear);
		mCalendarView
				.setList(readList(iMonthViewCurrentMonth, iMonthViewCurrentYear));

		// Only one calendar child is kept; the old one is removed and its drawing cache freed.
		if (ll_month_data.getChildCount() > 0) {
			View v = ll_month_data.getChildAt(0);
			ll_month_data.removeAllViews();
			v.destroyDrawingCache();
		}
		ll_month_data.addView(mCalendarView.getCalederView());
		mCalendarView.setOnMyitemClick(new CalendarView.MyItemClick() {
			@Override
			public void OnClick(DateWidgetDayCell item) {
				// Only cells whose status is set react to a tap; other taps do nothing.
				if (item.status) {
					// The service is started and mTabCollection is checked for null before the two
					// day queries run.
					TabCollectionUtil.startService(mContext);

					if (MobiService.mTabCollection != null) {

						Cursor mCursor = MobiService.mTabCollection
								.getCertainDayExerciseLog(item.iDateYear,
										item.iDateMonth, item.iDateDay);
						Cursor mCourseCursor = MobiService.mTabCollection
								.getCertainDayCourseExerciseLog(
										item.iDateYear, item.iDateMonth,
										item.iDateDay);
						// If both the plain log and the course log are empty, a toast is shown;
						// otherwise the day view opens with year, month and day extras. Both
						// cursors are closed in either branch.
						if (mCursor.getCount() == 0
								&& mCourseCursor.getCount() == 0) {// 说明为空
							BitmapUtil.showToast(mContext,
									R.string.no_exercise_log);
						} else {
							Intent myIntent = new Intent(mContext,
									PlanCompletedCertainDayView.class);
							myIntent.putExtra("year", item.iDateYear);
							myIntent.putExtra("month", item.iDateMonth);
							myIntent.putExtra("day", item.iDateDay);
							startActivity(myIntent);
						}
						mCursor.close();
						mCourseCursor.close();
					}
				}
			}
		});
	}

	/*
	 * 获取一个月的天数
	 */
	public int getMonthDay(String source) {
		// Stays 0 if the string does not parse as yyyy-MM.
		int result = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

		try {
			Date date = format.parse(source);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// A February in a leap year gives 29, and a June gives 30.
			result = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 获取月的天数
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * 判断每个月的状态
	 * 
	 * @param month
	 */
	public ArrayList<Boolean> readList(int month, int year) {
		// Built from the viewed-month fields, which addCalendar passes as the same values; month
		// index 1 formats as -02.
		String year_month = String.format("%1$04d-%2$02d",
				iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		int month_day = getMonthDay(year_month);
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		TabCollectionUtil.startService(mContext);
		Cursor cur = MobiService.mTabCollection.getCertainMonthExercise(
				iMonthViewCurrentYear, iMonthViewCurrentMonth);
		int cursorCount = cur.getCount();
		// With no rows the month gets all false flags, one per day, so the list length always
		// equals the number of days.
		if (cursorCount == 0) {
			for (int i = 1; i <= month_day; i++) {
				list.add(false);
				
			}
			cur.close();
			return list;
		}
		cur.moveToFirst();
		int index = 0;
		// Merge walk that assumes rows sorted by ascending day with one row per day. With rows for
		// days 3 and 5 in a 30-day month, positions 3 and 5 (indices 2 and 4) are true and the
		// other 28 are false. A row whose day never equals i stops the cursor, and every later day
		// gets false.
		for (int i = 1; i <= month_day; i++) {// i:每个月的第i天
			if (index < cursorCount) {// 说明不为空
				int day = StringUtil.parseNull(cur.getInt(cur
						.getColumnIndex("day")));
				if (day == i) {
					list.add(true);
					cur.moveToNext();
					index++;
				} else {
					list.add(false);
					continue;// 继续匹配
				}

			} else {// 表示然为空
				list.add(false);
			}
		}
		cur.close();
		return list;
	}
	
	
    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	//获取省级城市、市级城市、地级县城
        	if(myDB==null){
        		// Covers callbacks that arrive while no database is open.
        		TabCollectionUtil.startService(mContext);
        		myDB = MobiService.mTabCollection.copyCityCodeFile();
        	}
        	if(myDB!=null){
        		
				// getCityCode returns an empty string when a name part is blank or no row matches,
				// so no broadcast is sent in that case.
				String id = getCityCode(location.getProvince(), location.getCity(),
						location.getDistrict());
				
				if(StringUtil.isBlank(id))
					return;
				// 重新刷新天气
				Intent bdIntent = new Intent("mobicustomUIAction");
				// UIActionReceiver is given the weather action type and the city code.
				bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_WEATHER);
				bdIntent.putExtra("city_code", id);
				sendBroadcast(bdIntent);
				MyLog.e("ExerciseLogView","code id="+id);
        	}
        	// Reached only when no database was available or a code was broadcast. A blank code
        	// returns earlier and leaves the client running, so the next scan tries again.
        	mLocationClient.stop();
        }
	
    }  
	
    // 名称各去掉最后一个字（省/市/区）后查询城市编码
    public String getCityCode(String provice,String city,String under_city){
		
		// Each of the three names must be non-blank; otherwise an empty string is returned before
		// any query.
		if(StringUtil.isBlank(provice))
			return "";
		if(StringUtil.isBlank(city))
			return "";
		if(StringUtil.isBlank(under_city))
			return "";
		String sql = "select id from city_code where province=? and city=? and under_city=?";
		// Each name loses its last character (the province, city or district suffix) before it is
		// matched against the table.
		Cursor c = myDB.rawQuery(sql, new String[] { provice.substring(0, provice.length()-1), city.substring(0, city.length()-1), under_city.substring(0, under_city.length()-1) });
		if(c.getCount()==0){
			c.close();
			return "";
		}
		c.moveToFirst();
		String name = c.getString(c.getColumnIndex("id"));
		c.close();
		// The database is closed only after a match; the empty-result path leaves it open.
		myDB.close();
		return name;
	}  
    public void refresh(String w,String aqi){
    	
    	// Reveals the three rows hidden in onCreate.
    	rl_sun.setVisibility(View.VISIBLE);
    	rl_air.setVisibility(View.VISIBLE);
    	rl_sug.setVisibility(View.VISIBLE);
    	tv_sun.setText(w);
        tv_air.setText(getAqiLevel(aqi,mContext));
		tv_sug.setText(getSugLevel(aqi,mContext));
    	MyLog.e("refresh weather", aqi);
    }
	public  String getAqiLevel(String aqi,Activity context){

		// Integer.parseInt throws NumberFormatException for non-numeric text. The bands are up to
		// 50, 51–100, 101–150, 151–200, 201–300 and above 300, so 120 gives level 3.
		int avglevel = Integer.parseInt(aqi);
		String sug="";
		if (avglevel <= 50) {
			sug = context.getString(R.string.aqi_level1);
		} else if (avglevel <= 100 && avglevel > 50) {
			sug = context.getString(R.string.aqi_level2);
		} else if (avglevel <= 150 && avglevel > 100) {
			sug = context.getString(R.string.aqi_level3);
		} else if (avglevel <= 200 && avglevel > 150) {
			sug = context.getString(R.string.aqi_level4);
		} else if (avglevel <= 300 && avglevel > 200) {
			sug = context.getString(R.string.aqi_level5);
		} else {
			sug = context.getString(R.string.aqi_level6);
		}
		return sug;
	}
	/*
	* 获取告警信息
	*/
	public  String getSugLevel(String aqi,Activity context){
		// Uses the same bands as getAqiLevel, so 250 gives suggestion level 5.
		int avglevel = Integer.parseInt(aqi);
		String sug="";
		if (avglevel <= 50) {
			sug = context.getString(R.string.sug_level1);
		} else if (avglevel <= 100 && avglevel > 50) {
			sug = context.getString(R.string.sug_level2);
		} else if (avglevel <= 150 && avglevel > 100) {
			sug = context.getString(R.string.sug_level3);
		} else if (avglevel <= 200 && avglevel > 150) {
			sug = context.getString(R.string.sug_level4);
		} else if (avglevel <= 300 && avglevel > 200) {
			sug = context.getString(R.string.sug_level5);
		} else {
			sug = context.getString(R.string.sug_level6);
		}
		return sug;
	}
}
