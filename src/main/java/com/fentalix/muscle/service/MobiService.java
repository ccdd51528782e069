/*
 * An IntentService that keeps a fitness-plan reminder running. On creation it schedules a
 * repeating alarm broadcast to RestartServiceBroadcastReceiver, opens the database into the static
 * mTabCollection, and registers a UI-action receiver. The first start command starts a Timer whose
 * task is posted to the main-thread handler every 2 seconds. When this package is not among the
 * home launchers and the current hour-minute appears in the stored reminder times, the task puts
 * the service in the foreground with a reminder notification, at most once per minute. onDestroy
 * unregisters the receiver, cancels the timer, re-enables this component and starts the service
 * again.
 */
package com.fentalix.muscle.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.table.TableCollection;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.view.PlanChoiseView;
import com.fentalix.muscle.view.SavedPlanView;
import com.fentalix.muscle.view.TabMainView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MobiService extends IntentService {
	private final static String TAG = "MobiService";
	/**
	 * Period in milliseconds of the RefreshTask timer, so the reminder check runs every 2 seconds.
	 */
	private static final long INTERVAL_TIME = 2000;
	
	/**
	 * Static, so it outlives one service instance; onCreate closes a leftover collection before
	 * opening a new one, and RefreshTask reopens it when it is null.
	 */
	public static TableCollection mTabCollection = null;
	/**
	 * Created only on the first onStartCommand, so later start commands do not schedule a second
	 * task; cancelled and nulled in onDestroy.
	 */
	private Timer mTimer;
	private ActionReceiver uiActionRec = null;
	/**
	 * Created while the service is constructed, which happens on the main thread, so RefreshTask's
	 * posted body runs there and not on the Timer thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Time in milliseconds of the last reminder. Starting at 0 lets the first matching minute pass
	 * the one-minute gap check.
	 */
	private long postTime = 0;

	public MobiService() {
        super(null);
		MyLog.d(TAG, "Constructor");
	}
	
    public MobiService(String name) {
        super(name);
		MyLog.d(TAG, "Constructor");
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		MyLog.d(TAG, "onBind()");
		return super.onBind(intent);
	}


	@Override
	public void onCreate() {
		MyLog.d(TAG, "onCreate()");
		// The alarm is set first; then any open collection is closed before a new one is opened,
		// so only one TableCollection is held at a time.
		super.onCreate();
		// 启动定时任务
		startDefender();
		if(null != mTabCollection){
			closeDataBase();
		}
		openDatabaseAndTable();
		registerAllReceivers();
	}
	
	private void startDefender(){
		Intent intent = new Intent(this, RestartServiceBroadcastReceiver.class);  
		intent.setAction("com.idea.service.restart.location");
		// Request code 0 and flags 0 give the same PendingIntent on every onCreate, so
		// setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);  
		    
		// Start immediately
		long firstime=SystemClock.elapsedRealtime();  
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);  
		  
		// The first broadcast fires at once, then every 600*1000 ms (10 minutes);
		// ELAPSED_REALTIME_WAKEUP wakes the device for it.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,  
		firstime, 600*1000, sender);
	}
	
	private void  registerAllReceivers(){
		MyLog.d(TAG,"registerreceivers");
		// unregisterAllReceivers nulls the field, so a registration after it gets a new receiver
		// from the factory.
		if(null == uiActionRec){
			uiActionRec = ReceiverFactory.create(ActionType.UI_ACTION);
		}
		//UI ACTION INTENT
		IntentFilter uiActionIntentFilter = new IntentFilter("mobicustomUIAction");
		// Registered with a filter on that one action string only; onDestroy undoes it through
		// unregisterAllReceivers.
		registerReceiver(uiActionRec, uiActionIntentFilter);
	}
	
	private void unregisterAllReceivers(){
		if(null != uiActionRec){
			unregisterReceiver(uiActionRec);
			uiActionRec = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		MyLog.d(TAG, "onStart()");
		super.onStart(intent, startid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delay 0 makes the first check run immediately.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new RefreshTask(),0,INTERVAL_TIME);
 		}
		// START_FLAG_REDELIVERY is passed in place of the received flags; the return value comes
		// from IntentService.
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		MyLog.d(TAG, "setIntentRedelivery()");
		super.setIntentRedelivery(enabled);
	}

	public TableCollection getAllTables()
	{
		return mTabCollection;
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// A broadcast without an explicit component or package is limited to this app's package.
		// ActionFactory sends all its results through this override.
		if (intent.getComponent() == null && intent.getPackage() == null) {
			intent.setPackage(getPackageName());
		}
		super.sendBroadcast(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
    	MyLog.d(TAG,"onHandleIntent");
		// blocks the worker thread indefinitely
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
    public void openDatabaseAndTable() 
    {
    	// Replaces the static reference without closing the previous one; onCreate closes it
    	// first.
    	mTabCollection = new TableCollection(this);
    	mTabCollection.openDatabase();
    }

    private void closeDataBase()
    {
    	// Requires a non-null mTabCollection; onCreate checks this before calling.
    	mTabCollection.closeDataBase();
    	mTabCollection = null;
    }
	@Override
	public void onDestroy() {
		MyLog.d(TAG, "Service - onDestory()");
		// The receiver is unregistered and the timer cancelled before the self-restart below, so
		// the new instance registers and schedules afresh.
		unregisterAllReceivers();
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
			ComponentName newComp = new ComponentName(this, MobiService.class);  
			PackageManager pm = getPackageManager();  
				// The component is set enabled (without killing the app) so the startService call
				// below resolves to this service.
				pm.setComponentEnabledSetting(  
				newComp,     
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,    
				PackageManager.DONT_KILL_APP  
				);  
		// 启动本身的service
		Intent intent = new Intent();
		intent.setClass(this, MobiService.class);
		// Starts a new instance right after destruction, which runs onCreate again.
		startService(intent);
	}
	
    Intent[] makeIntentStack(Context context) {
        // PendingIntent.getActivities launches these in order. makeRestartActivityTask clears the
        // task with TabMainView at its root, so SavedPlanView ends on top and back goes to
        // PlanChoiseView, then TabMainView.
        Intent[] intents = new Intent[3];
        // create newInstance activity
        intents[0] = Intent.makeRestartActivityTask(
                new ComponentName(context, TabMainView.class));
        // activity choose
        intents[1] = new Intent(context, PlanChoiseView.class);
        // activity PlanSave
        intents[2] = new Intent(context, SavedPlanView.class);
        return intents;
    }

	//----------------------------------homecommon----------------------------------------//
	
	public boolean isHome(Context mContext){

		List<String> homes = getHomes(mContext);

		// True only when "com.fentalix.muscle" is one of the packages that answer the home intent.
		return homes.contains("com.fentalix.muscle");

	}

	public List<String> getHomes(Context mContext){

		List<String> names = new ArrayList<String>();

		PackageManager packageManager = mContext.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);  

		intent.addCategory(Intent.CATEGORY_HOME);  

		// MAIN plus HOME with MATCH_DEFAULT_ONLY lists the launcher activities. A package with
		// several such activities appears once per activity.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,  

				PackageManager.MATCH_DEFAULT_ONLY);  

		for(ResolveInfo ri : resolveInfo){  

			names.add(ri.activityInfo.packageName);         

		}  

		return names;  

	}
	
	//----------------------------------homecommon----------------------------------------//
	
	@SuppressWarnings("deprecation") 
	public String getPackgeName(Context mContext){
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task only; the list's first entry is taken
		// without a size check.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName =cn.getPackageName();
		return currentPackageName;
	}
	
	
	
	private class RefreshTask extends TimerTask {
		
		@Override
		public void run() {
			// run is called on the Timer's own thread, so the work is posted to mHandler on the
			// main thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!isHome(MobiService.this)){
							SharedPreferences mPrefs;
							mPrefs = MobiService.this.getSharedPreferences("PrefName", 0);
							String tixing_time = mPrefs.getString("tixing_time", "");
							// Substring test: the reminder fires when the stored string contains
							// the current hour-minute produced by DateUtil, so several times can
							// be stored in one string.
							if(tixing_time.contains(DateUtil.unixtimeToPointHourMinute(System.currentTimeMillis()))){
								// The minute string matches for about 30 ticks of 2 s. After the
								// first post at time t, ticks until t+60,000 ms are skipped, and
								// by then the minute has changed, so each matching minute notifies
								// once.
								if ((System.currentTimeMillis() - (postTime)) > 1000*60){
								if(null == mTabCollection){
									openDatabaseAndTable();
								}
								postTime = System.currentTimeMillis();
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					            // This object only holds the icon, ticker, time and flags; it is
					            // replaced by the Builder result below, which reuses those fields.
					            Notification notification = new Notification();
								notification.icon = R.drawable.ic_launcher;// 通知的图标
								notification.tickerText ="今天您完成健身计划了吗？";
								notification.when  = System.currentTimeMillis();
								notification.flags  = Notification.FLAG_AUTO_CANCEL;
								PendingIntent pendingIntent = PendingIntent.getActivities(MobiService.this,
										0, makeIntentStack(MobiService.this),
										PendingIntent.FLAG_CANCEL_CURRENT);
								notification = new Notification.Builder(MobiService.this).setSmallIcon(notification.icon).setTicker(notification.tickerText)
										.setWhen(notification.when).setAutoCancel(true).setContentTitle("莫比健身").setContentText("今天您完成健身计划了吗？").setContentIntent(pendingIntent).build();
								// The flag constant doubles as the notification id. The id is the
								// same on every reminder, so each call replaces the one foreground
								// notification.
								MobiService.this.startForeground(Notification.FLAG_FOREGROUND_SERVICE, notification);
								}
							}
					}
				}
			});			
		}
	}
}
