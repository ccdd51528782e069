/*
 * Activity screen that shows a paging wave of muscle groups or of equipment, chosen by two tab
 * labels, and opens a detail list when the centre item is tapped. onCreate builds the muscle marks
 * and calls showWavePager, which installs the muscle adapter and the touch listener and also
 * builds the equipment marks that the equipment tab needs later. Which tab is selected decides
 * both the adapter onClick installs and which screen and extras the touch listener sends. The
 * trainer image and tip text are picked from the day of the year.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.wavepager.MuscleWaveMark;
import com.fentalix.muscle.component.wavepager.MuscleWavePager;
import com.fentalix.muscle.component.wavepager.WaveAdapter;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * 二级界面
 * 展现所有肌肉及器材信息，由 MuscleWavePager 和自带方法组合实现。
 */
@SuppressLint("ClickableViewAccessibility")
public class SecondView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "SecondView";
	/**
	 * Set to this in onCreate and used as the Context for intents and resources.
	 */
	private SecondView mContext;
	private Utils mUtils = new Utils(this);
	
	/**
	 * Parallel to bits: index i pairs a name with a drawable, and the onCreate loop reads bits[i]
	 * up to cateNames.length, so both arrays must keep the same length (13 now).
	 */
	private int[] cateNames = new int[] { 
			R.string.muscle_1, R.string.muscle_3, R.string.muscle_4,
			R.string.muscle_5, R.string.muscle_6, R.string.muscle_7,
			R.string.muscle_8, R.string.muscle_9, R.string.muscle_10,
			R.string.muscle_11, R.string.muscle_12, R.string.muscle_13,
			R.string.muscle_14,
	};
	private int[] bits = new int[] {
			R.drawable.muscle_1, R.drawable.muscle_3, R.drawable.muscle_4, R.drawable.muscle_5,
			R.drawable.muscle_6, R.drawable.muscle_7, R.drawable.muscle_8, R.drawable.muscle_9,
			R.drawable.muscle_10, R.drawable.muscle_11, R.drawable.muscle_12, R.drawable.muscle_13,
			R.drawable.muscle_14
	};
	/**
	 * Parallel to equipBits (7 each); these marks get the strings "1" to "7", which the touch
	 * handler later passes to Integer.parseInt.
	 */
	private int[] equipNames = new int[]{
			R.string.equipment1, R.string.equipment2, R.string.equipment3,
			R.string.equipment4, R.string.equipment5, R.string.equipment6,
			R.string.equipment7
	};
	private int[] equipBits = new int[]{
			R.drawable.aequipment1, R.drawable.aequipment2, R.drawable.aequipment3, R.drawable.aequipment4,
			R.drawable.aequipment5, R.drawable.aequipment6, R.drawable.aequipment7
	};
	/**
	 * Static so other code can reach it; onDestroy clears it only while it still holds this
	 * instance's view.
	 */
	public static MuscleWavePager mMobiWavePager;

	private ArrayList<MuscleWaveMark> cateNameList = null;
	private ArrayList<MuscleWaveMark> equipmentList = null;
	CategoryNameAdapter cna = null;
	CategoryNameAdapter equip = null;

	private RelativeLayout rl_exit_search;
	private ImageButton ib_share;
	private Button bt_quick_start;
	private ImageView sijiao_img;
	private TextView tv_logo_page,tv_default,sijiao_msg;
	/**
	 * x2 to x3 and y1 to y2 bound the centre tap area; with a 1080 px width x2 is 540 and x3 is
	 * 810.
	 */
	private float x2 = 0, x3 = 0, y1 = 0, y2 = 0;
	private String[] strs = null;
	/**
	 * Count of tip taps, added to the daily tip index so each tap moves to the next tip.
	 */
	int nowP = 0;
	
	/**
	 * animation fades to half alpha over 3000 ms and back, 20 repeats; onResume attaches it to the
	 * tip text.
	 */
	AlphaAnimation animation,animation1;
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Second tap rectangle: 102 px either side of the horizontal centre, with vertical bounds set
	 * from the screen height and a bitmap height.
	 */
	private float leftX,rightX,lowY,highY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.second);
		
		bt_quick_start = (Button) findViewById(R.id.bt_quick_start);
		bt_quick_start.setOnClickListener(this);
		animation = new AlphaAnimation(1, 0.5f);
		animation.setDuration(3000);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(20);
		sijiao_img = (ImageView)findViewById(R.id.sijiao_img);
		sijiao_img.setOnClickListener(this);
		// Picks drawable "sijiao_" plus the day of year mod 4, so for day 45 it is sijiao_1.
		int resId = getResources().getIdentifier("sijiao_"+getPosition(mContext,4), "drawable", this.getPackageName());
		sijiao_img.setImageResource(resId);
		sijiao_msg = (TextView)findViewById(R.id.sijiao_msg);
		if(strs == null)
			strs = mContext.getResources().getStringArray(R.array.sijiao_words);  
		// The tip array needs at least 26 entries; day 100 gives index 100 % 26 = 22.
		sijiao_msg.setText(strs[getPosition(mContext,26)]);
		sijiao_msg.setOnClickListener(this);
		rl_exit_search = (RelativeLayout) findViewById(R.id.rl_exit_search);
		rl_exit_search.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		x2 = screenWidth * 2 / 4;
		x3 = screenWidth * 3 / 4;
		// Integer arithmetic; a 1080 px width gives leftX 438 and rightX 642.
		leftX = screenWidth/2-102;
		rightX = screenWidth/2 + 102;


		mMobiWavePager = (MuscleWavePager) findViewById(R.id.wp);
		mMobiWavePager.setFocusable(true);
		mMobiWavePager.setFocusableInTouchMode(true);

		ib_share = (ImageButton)findViewById(R.id.ib_share);
		ib_share.setOnClickListener(this);

		//字体改变颜色
		ColorStateList colors = new ColorStateList(
				new int[][] {// 此处两个值,一个是 selected 的状态, 另一个是默认状态.
						new int[] { android.R.attr.state_selected },
						new int[] {}
				},
				new int[] { 
						getResources().getColor(R.color.white),// 选中状态
						getResources().getColor(R.color.circle_level_choose)// 默认状态
				}
				);

		//器材的方式展示
		tv_logo_page = (TextView)findViewById(R.id.tv_logo_page);
		tv_logo_page.setTextColor(colors);
		tv_logo_page.setOnClickListener(this);
		//默认的方式展示
		tv_default = (TextView)findViewById(R.id.tv_default);
		tv_default.setTextColor(colors);
		tv_default.setOnClickListener(this);

		//底部图标的触摸坐标范围
		this.y1 = screenHeight / 2;
		// A 1920 px height gives y1 960 and y2 1440.
		this.y2 = screenHeight * 3 / 4;

		// The first muscle bitmap is decoded only to read its height, then recycled.
		Bitmap bp = BitmapFactory.decodeResource(getResources(),bits[0]);
		lowY = y1;
		int gap = screenHeight/5;
		highY = y1 + gap -bp.getHeight();
		if(bp != null)
			bp.recycle();

		//默认加载
		cateNameList = new ArrayList<MuscleWaveMark>();

		for (int i = 0; i < cateNames.length; i++) {
			MuscleWaveMark wm = new MuscleWaveMark(getString(cateNames[i]),
					"", 0, String.valueOf(i+2), i, bits[i]);
			cateNameList.add(wm);
		}
		// Must run after cateNameList is filled, because it wraps that list in the adapter.
		showWavePager();
	}

	/**
	 * Resets to the muscle tab and installs the tap listener. It also rebuilds equipmentList,
	 * which the equipment tab click relies on.
	 */
	public void showWavePager() {
		cna = new CategoryNameAdapter(cateNameList);
		mMobiWavePager.setAdapter(cna);

		tv_logo_page.setSelected(false);
		tv_default.setSelected(true);

		mMobiWavePager.setFocusable(true);
		mMobiWavePager.setFocusableInTouchMode(true);
		
		mMobiWavePager.setOnTouchListener(new View.OnTouchListener() {

			// Fields of the listener keep the ACTION_DOWN point until the matching ACTION_UP.
			float downX = 0, downY = 0, upX = 0, upY = 0;
			float distanceX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					upY = event.getY();
					// A tap counts if both points stay in the centre band, moving less than a
					// quarter of its width (67.5 px at 1080 px) and under 15 px vertically, or if
					// both fall inside the second rectangle; swipes fail this test and reach the
					// pager.
					distanceX = Math.abs(upX - downX);
					if ((upX > x2 && upX <= x3 && downX > x2 && downX <= x3
							&& distanceX < (x3 - x2) / 4
							&& upY > y1 && upY <= y2 && downY > y1 && downY <= y2
							&& Math.abs(upY - downY) < 15) 
							||
							(downX > leftX && downX < rightX && upX > leftX && upX < rightX
							&& downY < lowY && downY > highY
							&& upY < lowY && upY > highY)
							) {
						// 点击中间的图片跳转到下一界面
						if (tv_default.isSelected()) {
							Intent it = new Intent(mContext, MuscleListView.class);
							// Reads the mark in slot 3 of the pager's mMark array as the tapped
							// item.
							String part = mMobiWavePager.mMark[3].part;
							String muscle_name = mMobiWavePager.mMark[3].categoryNameStr;
							it.putExtra("muscle_talename",part);
							it.putExtra("muscle_name",muscle_name);
							startActivity(it);
							return true;
						} else if (tv_logo_page.isSelected()) {
							Intent it = new Intent(mContext,MuscleEquipListView.class);
							// Equipment parts are "1" to "7", so the parse succeeds for the marks
							// built in showWavePager.
							it.putExtra("equipment",Integer.parseInt(mMobiWavePager.mMark[3].part));
							startActivity(it);
							return true;
						}
					}
					break;
				}

				// Returning false on ACTION_DOWN and on swipes lets the pager handle the event
				// itself.
				return false;
			}

		});
		//器材数据
		equipmentList = new ArrayList<MuscleWaveMark>();
		// Rebuilt on each showWavePager call; the adapter only keeps a reference to the list.
		for (int i = 0; i < equipNames.length; i++) {
			MuscleWaveMark wm = new MuscleWaveMark(getString(equipNames[i]),
					"", 0, String.valueOf(i+1), i, equipBits[i]);
			equipmentList.add(wm);
		}
	}

	/**
	 * 根据点击来进行跳转页面
	 * **/
	private void intentToOtherPage(Class<?> clash){
		// Opens the target screen with no extras.
		Intent myIntent = new Intent(mContext,clash); 
		mContext.startActivity(myIntent);
	}

	@Override
	public void onClick(View v) {

		MyLog.e(TAG, "onClick()");
		Intent intent;
		switch (v.getId()) {
		// 点击跳转到搜索界面
		case R.id.rl_exit_search:
			intentToOtherPage(SearchView.class);
			break;
		case R.id.bt_quick_start:
			intent = new Intent(mContext, ShakeILikeView.class);
			startActivity(intent);
			break;
			// 点击默认的展现方式
		case R.id.tv_default:
			// Swaps the adapter only when switching tabs, so tapping the selected tab again does
			// nothing.
			if(!tv_default.isSelected()){
				cna = new CategoryNameAdapter(cateNameList);
				mMobiWavePager.setAdapter(cna);

				tv_logo_page.setSelected(false);
				tv_default.setSelected(true);
			}
			break;
			// 点击器材的展示方式
		case R.id.tv_logo_page:
			if(!tv_logo_page.isSelected()){
				equip = new CategoryNameAdapter(equipmentList);
				mMobiWavePager.setAdapter(equip);
				tv_logo_page.setSelected(true);
				tv_default.setSelected(false);
			}
			break;
			// 点击分享按钮跳转到收藏界面
		case R.id.ib_share:
			intentToOtherPage(FavorView.class);
			break;
		case R.id.sijiao_msg:
			nowP++;
			//执行动画
			ScaleAnimation s1 = new ScaleAnimation(0.9f, 1.2f,0.9f,1.1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			s1.setDuration(500);
			sijiao_msg.setAnimation(s1);
			if(strs == null)
				strs = mContext.getResources().getStringArray(R.array.sijiao_words);  
			// Cycles through the 26 tips from today's one; if today's index is 25 and nowP is 1,
			// this shows tip 0.
			sijiao_msg.setText(strs[(getPosition(mContext,26)+nowP)%26]);
			break;
		case R.id.sijiao_img://跳到私教页面 CallTrainerView
			intent = new Intent(mContext, CallTrainerView.class);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes the pause on to the pager.
		mMobiWavePager.onPause();
		// The stored flag is read only to log it.
		SharedPreferences preferences = SecondView.this.getSharedPreferences("PrefName", MODE_PRIVATE);
		MyLog.e(TAG,preferences.getBoolean("is_umeng_feedback", false) ? "is_umeng_feedback=true":"is_umeng_feedback=false");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-attaches the fading animation each time the screen returns.
		sijiao_msg.setAnimation(animation);

		// Calls updateMark before resuming the pager and making it visible again.
		mMobiWavePager.updateMark(mContext);
		mMobiWavePager.onResume();
		mMobiWavePager.setVisibility(View.VISIBLE);
		mMobiWavePager.setFocusable(true);
		mMobiWavePager.setFocusableInTouchMode(true);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ib_share.setImageResource(0);
		// A later instance may have replaced the static pager; comparing with this instance's view
		// avoids clearing that one.
		if (mMobiWavePager == findViewById(R.id.wp))
			mMobiWavePager = null;
		System.gc();
	}

	// 按一年中的第几天取余，得到当天的序号
	private int getPosition(Context context,int num){
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_YEAR);
		
		return day % num;
	}





	/**
	 * Adapter that serves marks from the list it is given; count and lookup read that list under
	 * the adapter's lock.
	 */
	public class CategoryNameAdapter extends WaveAdapter {
		private ArrayList<MuscleWaveMark> cateNameList = null;

		public CategoryNameAdapter(ArrayList<MuscleWaveMark> cateNameList) {
			this.cateNameList = cateNameList;
		}

		@Override
		public void onSelected() {

		}

		@Override
		public synchronized int getCount() {
			return this.cateNameList.size();
		}

		@Override
		public synchronized MuscleWaveMark getItemMark(int position) {
			return this.cateNameList.get(position);
		}
	}
}
