/*
 * Shows a pager of yoga categories and turns a tap in one of two screen zones into a launch of the
 * yoga app or of its download screen. onCreate builds one MuscleWaveMark per category from the
 * parallel string and drawable arrays, hands them to CategoryNameAdapter and sets the zone bounds
 * from the display size. The touch listener records the down point and tests the up point; a tap
 * outside both zones returns false, so the pager still receives it. yoga_wp is static, and
 * onResume hides SecondView's pager before showing this one.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.wavepager.MuscleWaveMark;
import com.fentalix.muscle.component.wavepager.WaveAdapter;
import com.fentalix.muscle.component.wavepager.YogaWavePager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows nine yoga categories in a YogaWavePager. A tap in one of two screen zones opens the
 * com.fentalix.yoga app if installed, or else DownLoadYogaAppView.
 */
public class PushYogaView extends AbstractView {
	private PushYogaView mContext;
	private RelativeLayout rl_head;
	private ImageView iv_back;
	private LinearLayout rl_muscle_catename;
	/**
	 * cateNames and bits are parallel: index j gives both the label and the picture of category j,
	 * so the loop in onCreate needs bits to be at least as long as cateNames.
	 */
	private int[] cateNames = new int[] {R.string.yoga_1,R.string.yoga_2,R.string.yoga_3,R.string.yoga_4,R.string.yoga_5,
			R.string.yoga_6,R.string.yoga_7,R.string.yoga_8,R.string.yoga_9};
	private int[] bits = new int[] {R.drawable.yoga_1,R.drawable.yoga_2,R.drawable.yoga_3,R.drawable.yoga_4,
									R.drawable.yoga_5,R.drawable.yoga_6,R.drawable.yoga_7,R.drawable.yoga_8,
									R.drawable.yoga_9};
	private ArrayList<MuscleWaveMark> cateNameList = null;
	/**
	 * Static, so other screens can reach it; it is reassigned each time autoLoad_push_yoga runs.
	 */
	public static YogaWavePager yoga_wp;
	CategoryNameAdapter cna = null; // 文字适配器
	/**
	 * x2..x3 and y1..y2 bound the first tap zone.
	 */
	private float x1 = 0,x2 = 0,x3 = 0,x4 = 0;
	private float y1 = 0,y2 = 0;
	private int surfaceViewHeight = 0;
	int screenWidth;
	int screenHeight;
	/**
	 * leftX..rightX and highY..lowY bound the second tap zone; the pixel offsets 102 and 458 are
	 * fixed and do not scale with the screen.
	 */
	private float leftX,rightX,lowY,highY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.push_yoga);
		mContext = this;
		autoLoad_push_yoga();
		DisplayMetrics m=new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(m);
		screenWidth=m.widthPixels;
		screenHeight=m.heightPixels;
		// Integer division happens before the value becomes a float. For 1080x1920: x2=540,
		// x3=810, y1=960, y2=1440, leftX=438, rightX=642, lowY=960, highY=960+384-458=886.
		x1 = screenWidth / 4;
		x2 = screenWidth * 2 /4;
		x3 = screenWidth * 3 /4;
		x4 = screenWidth;
		leftX=screenWidth / 2 -102;
		rightX=screenWidth / 2 + 102;
		y1 = screenHeight / 2;
		y2 = screenHeight * 3 /4;
		lowY=y1;
		highY=y1 +(screenHeight / 5)-458;
		cateNameList = new ArrayList<MuscleWaveMark>();
		for (int j = 0; j < cateNames.length; j++) {
			// The category name is passed twice, together with an empty string, 0, the category's
			// index and its drawable.
			MuscleWaveMark wm = new MuscleWaveMark(getString(cateNames[j]), "", 0, getString(cateNames[j]), j, bits[j]);
			cateNameList.add(wm);
		}
		cna = new CategoryNameAdapter(cateNameList);
		// yoga_wp must already have been found by autoLoad_push_yoga, which is why that call runs
		// first in onCreate.
		yoga_wp.setAdapter(cna);// 设定适配器
		yoga_wp.setFocusable(true);
		yoga_wp.setFocusableInTouchMode(true);
		yoga_wp.setOnTouchListener(new View.OnTouchListener() {
			// These fields belong to the listener, so the down point persists until the matching
			// up event arrives.
			float downX = 0,downY = 0,upX = 0,upY = 0;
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
					distanceX = Math.abs(upX - downX);
					// Zone one needs both points inside the x2..x3 column and the y1..y2 band,
					// with horizontal movement under a quarter of the column (67.5 px at width
					// 1080) and vertical movement under 15 px. Zone two needs both points strictly
					// inside leftX..rightX and highY..lowY, with no movement limit.
					if(upX > x2 && upX <= x3 && downX > x2 && downX <= x3
							&& distanceX < ((x3 - x2)/4)
							&& upY > y1 && upY <= y2 && downY > y1 && downY <= y2
							&& Math.abs(upY - downY) < 15
					|| (downX > leftX && downX < rightX && upX > leftX && upX < rightX && downY < lowY && downY > highY && upY < lowY && upY > highY)){
						// If the app is installed but has no launch intent, nothing starts, yet
						// the touch is still consumed.
						if(getYoga()){
							Intent lauchIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.fentalix.yoga"); 
							if(lauchIntent != null){
								startActivity(lauchIntent);
							}
						}else{
							startActivity(new Intent(mContext, DownLoadYogaAppView.class));
						}
						// Returning true consumes the tap; every other event returns false, so the
						// pager's own touch handling still runs and swipes keep working.
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
	}

	public void autoLoad_push_yoga() {
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rl_muscle_catename = (LinearLayout) findViewById(R.id.rl_muscle_catename);
		yoga_wp = (YogaWavePager) findViewById(R.id.yoga_wp);
	}
	/**
	 * 判断瑜伽APP是否安装
	 */
	public boolean getYoga(){
		boolean isYoga=false;
		PackageManager  pManager = getPackageManager();
		// Flag 0 requests basic package info; the loop stops at the first package named
		// com.fentalix.yoga.
		List<PackageInfo> appList = pManager.getInstalledPackages(0);
		for(int i=0;i<appList.size();i++ ) {
		   PackageInfo pinfo=appList.get(i);
		   if(pinfo.applicationInfo.packageName.equals("com.fentalix.yoga")){
			   isYoga=true;
			   break;
		   }
		}
		return isYoga;
	}
	public void onBackPressed() {
		super.onBackPressed();
		finish();// 销毁该界面
		System.gc();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean exit = false;
		// A back key-down is handled here and returns false; every other event, including the back
		// key-up, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
		} else {
			exit = super.dispatchKeyEvent(event);
		}
		return exit;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// SecondView's static pager is hidden so that only this pager is visible.
		if(SecondView.mMobiWavePager!=null){
			SecondView.mMobiWavePager.setVisibility(View.GONE);
		}
		// The pager is resumed first, then made visible and focusable again.
		yoga_wp.onResume();//YogaWavePager的onResume方法
		yoga_wp.setVisibility(View.VISIBLE);
		yoga_wp.setFocusable(true);
		yoga_wp.setFocusableInTouchMode(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the list reference it is given rather than a copy, so it reads the same list the
	 * activity built.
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
			return cateNameList.size();
		}

		@Override
		public synchronized MuscleWaveMark getItemMark(int position) {
			return this.cateNameList.get(position);
		}

	}

}
