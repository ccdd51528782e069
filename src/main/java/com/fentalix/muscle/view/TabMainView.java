/*
 * Hosts four screens as tabs of one TabHost, each built from an intent: the circle screen,
 * ShowMainView, SecondView and SettingView. Where ActionBar has setTabsShowAtBottom, found by
 * reflection, the TabHost's own tab strip is hidden and four action bar tabs drive it:
 * onTabSelected calls setCurrentTabByTag and swaps in a highlighted icon, and onTabUnselected puts
 * the plain icon back. Elsewhere the TabHost's own strip is used. onCreate also saves the device's
 * ANDROID_ID, starts an update check that shows a dialog when an update exists, and
 * dispatchKeyEvent turns the back key into press-twice-to-exit.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.SmartBarUtils;
import com.fentalix.muscle.view.show.ShowMainView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Method;

public class TabMainView extends TabActivity implements ActionBar.TabListener{
	private static final String TAG="TabMainView";
    /**
     * These values equal the tab indices in the order setupIntent adds the tabs, so they can be
     * passed straight to setCurrentTabByTag.
     */
    public static final int TAB_TAG_MOBICIRCLE = 0;
    public static final int TAB_TAG_SHOW = 1;
    public static final int TAB_TAG_SECOND = 2;
    public static final int TAB_TAG_ACCOUNT = 3;
    /**
     * Set only when bottom action bar tabs are used; it stays null otherwise.
     */
    public static ActionBar bar;
    /**
     * Static so that the static setCurrentTabByTag can reach it; it is set in setupIntent, and a
     * call before that throws NullPointerException.
     */
    public static TabHost mTabHost;
    private int mCurrentTAb = 0;
    Intent mCircleIntent;
    Intent mSelfInfoIntent ;
    Intent mLearnIntent ;
    Intent mShowIntent;
    private Context mContext;
	private SharedPreferences mPrefs;
	private long mExitTime = 0;	
	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	mContext=this;
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);//用来存储相关的信息
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meizu_main);
		SmartBarUtils.setActionBarViewCollapsable(getActionBar(), true);
        // With display options 0, neither the title nor the home icon is shown, so the bar carries
        // only the tabs.
        getActionBar().setDisplayOptions(0);
		boolean findMethod=findActionBarTabsShowAtBottom();//用来判断当前机型是否可以使用tab在底部的方式实现
		if (!findMethod) {
	        getWindow().setUiOptions(0);
		}
		storeAndroidID();
		prepareAnim();
		prepareIntent();
		// prepareIntent must run first because the tab specs take those intents as their content,
		// and setupIntent runs before any action bar tab is added so that mTabHost exists when the
		// tab listener calls setCurrentTabByTag.
		setupIntent();
		if(findMethod){
			getTabWidget().setVisibility(View.GONE);//用来隐藏TabWidget（标签条）
	        bar = getActionBar();
	        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        // The tags match the positions, but the listeners switch on getPosition, not on the
	        // tag.
	        bar.addTab(bar.newTab().setIcon(R.drawable.icon_mobi).setTag(0).setTabListener(this));
	        bar.addTab(bar.newTab().setIcon(R.drawable.icon_5_n).setTag(1).setTabListener(this));
	        bar.addTab(bar.newTab().setIcon(R.drawable.icon_jiaolian).setTag(2).setTabListener(this));
	        bar.addTab(bar.newTab().setIcon(R.drawable.icon_gerenzhongxin).setTag(3).setTabListener(this));
	        SmartBarUtils.setActionBarTabsShowAtBottom(bar, true);//用来显示到底部
		}
		
		/***
		 * 友盟更新
		 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// With the automatic popup off, the listener below shows the dialog itself, and only for
		// status 0; every other status is ignored.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
					case 0: //has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);						
						break;
					default:
						break;
				}
			}
		});
    
    }
    private void prepareAnim(){
		//抽屉型的动画需要经常变动，因此在这里将其直接声明出来
		left_in=AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out=AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in=AnimationUtils.loadAnimation(this,R.anim.right_in);
		right_out=AnimationUtils.loadAnimation(this, R.anim.right_out);
    }
	private void prepareIntent(){
		//准备好切换之后的视图
		mCircleIntent = new Intent(this, MobiCircleFirstView.class);
		mShowIntent = new Intent(this, ShowMainView.class);
		mLearnIntent = new Intent(this, SecondView.class);
		mSelfInfoIntent = new Intent(this, SettingView.class);	
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean exit = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK							//是否按下返回键
			&& event.getAction() == KeyEvent.ACTION_DOWN) {						//表示按键被按下
			// mExitTime starts at 0, so the first press always shows the toast; for example, a
			// press at 5000 ms and another at 6500 ms exits, while a second press at 7500 ms shows
			// the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {      		//当前时间与上次按键时间的时间差大于2秒的话
				BitmapUtil.showToast(mContext, R.string.exit);
				mExitTime = System.currentTimeMillis();
			} else {
				// Ends the whole process at once instead of finishing this activity.
				System.exit(0);
			}
		} else {
			// Back key-down events never reach super; other events, including the back key-up, are
			// passed on, and the back key-down returns false.
			exit = super.dispatchKeyEvent(event);
		}
		return exit;
	}
	/** 初始化Tab*/
	private void setupIntent() {
		mTabHost = getTabHost();//表示获取自己的TabHost控件
		// resLabel is not used by buildTabSpec: the label strings serve only as tab tags, and each
		// indicator shows just the icon.
		mTabHost.addTab(buildTabSpec(getString(R.string.category_second), R.string.category_second, R.drawable.icon_mobi, mCircleIntent));//mobi
		mTabHost.addTab(buildTabSpec(getString(R.string.category_show), R.string.category_show, R.drawable.icon_5_n, mShowIntent));
		mTabHost.addTab(buildTabSpec(getString(R.string.category_first), R.string.category_first, R.drawable.icon_jiaolian, mLearnIntent));//教练
		mTabHost.addTab(buildTabSpec(getString(R.string.category_account), R.string.category_account, R.drawable.icon_gerenzhongxin, mSelfInfoIntent));
		// The first screen shows until another tab is chosen.
		mTabHost.setCurrentTab(0);
	}
	//创建TabSpec
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		//tag:指代tag的标记;//newTabSpec:创建一个标签页，setIndicatior设置名称和图片,setContent标签页对应的activity；
		return mTabHost.newTabSpec(tag).setIndicator(null,getResources().getDrawable(resIcon)).setContent(content);
	}
	/** 切换Tab*/
	public static void setCurrentTabByTag(int tab) {
		// Takes an index from 0 to 3, the same values as the TAB_TAG constants.
		mTabHost.setCurrentTab(tab);
	}
	public void onStop(){
		super.onStop();
		System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
        getWindow().setUiOptions(0);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		System.gc();
	}
	public void storeAndroidID() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// commit writes to the "PrefName" file synchronously, under the key "android_id".
		mPrefs.edit().putString("android_id", id).commit();
	}
	// 通过反射调用hasSmartBar()判断机型是否带有SmartBar，失败时按机型名判断
	private boolean hasSmartBar() {
		try {
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			// The reflected static hasSmartBar is invoked with a null target. If it is missing or
			// fails, the exception is swallowed and the device name decides: only "mx2" gives
			// true.
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {

		}
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}
	private boolean findActionBarTabsShowAtBottom(){			//利用反射机制判断是否存在setTabsShowAtBottom方法
		try {
			// Only checks that the method exists; any exception, such as NoSuchMethodException,
			// means bottom tabs are not used.
			Class.forName("android.app.ActionBar").getMethod("setTabsShowAtBottom", boolean.class);
			return true;
		} catch (Exception ex){
			return false;  
		}
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if(tab!=null){
			// Each case moves the TabHost to the same index and sets that tab's highlighted icon,
			// and any other position falls back to the first screen.
			switch (tab.getPosition()) {
				case 0:
					setCurrentTabByTag(0);
					tab.setIcon((getResources().getDrawable(R.drawable.icon_mobi_ov)));
					break;
				case 1:
					tab.setIcon((getResources().getDrawable(R.drawable.icon_meizu_5_c)));
					setCurrentTabByTag(TAB_TAG_SHOW);
					break;
				case 2:
					setCurrentTabByTag(TAB_TAG_SECOND);
					tab.setIcon((getResources().getDrawable(R.drawable.icon_jiaolian_ov)));
					break;
				case 3:
					tab.setIcon((getResources().getDrawable(R.drawable.icon_gerenzhongxin_ov)));
					setCurrentTabByTag(TAB_TAG_ACCOUNT);
					break;
				default:
					tab.setIcon(getResources().getDrawable(R.drawable.icon_mobi_ov));
					setCurrentTabByTag(TAB_TAG_MOBICIRCLE);
					break;
			}
			mCurrentTAb=tab.getPosition();// 获取当前的页面，选中的tab的下标
		}
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Puts back the icon set in onCreate; any other position also switches the TabHost back to
		// the first screen.
		switch (tab.getPosition()) {
			case 0:
				tab.setIcon((getResources().getDrawable(R.drawable.icon_mobi)));
				break;
			case 1:
				tab.setIcon((getResources().getDrawable(R.drawable.icon_5_n)));
				break;
			case 2:
				tab.setIcon((getResources().getDrawable(R.drawable.icon_jiaolian)));
				break;
			case 3:
				tab.setIcon((getResources().getDrawable(R.drawable.icon_gerenzhongxin)));
				break;
			default:
				tab.setIcon(getResources().getDrawable(R.drawable.icon_mobi));
				setCurrentTabByTag(TAB_TAG_MOBICIRCLE);
				break;
		}
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
