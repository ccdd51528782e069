/*
 * Runs the "me" settings screen as an activity: it shows the stored user profile and portrait,
 * opens a different screen for each tapped row, checks for app updates and turns push
 * notifications on or off. onCreate registers a broadcast receiver, builds the image options and
 * binds the views. onResume creates the `Utils` helper, then fills the profile and sends
 * `mobicustomUIAction` broadcasts asking for the weight-machine status and, when logged in, fresh
 * user info. The weight-record row stays hidden until `setWeightMachineDataVisibility` is called
 * with 0. The push setting is kept in the `PrefName` preferences, and the switch's selected state
 * is the inverse of it.
 */
package com.fentalix.muscle.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.DailyPracticeDialog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;
import com.fentalix.muscle.view.mobitest.MobiTestResultView;
import com.fentalix.muscle.view.user.RunLoginView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingView extends AbstractView implements View.OnClickListener{
	/**
	 * Points to this activity itself; it is set at the start of onCreate and used as the Context
	 * for intents, dialogs and helpers.
	 */
	private SettingView mContext;
	private TextView tv_title;
	private RelativeLayout rl_new_character,rl_daily,rl_exercise_log,rl_about_muscle, rl_user_info, rl_run,rl_yao,rl_mobitest,rl_check_update,rl_feedback,rl_share_app,rl_my_favor,rl_search,rl_plan_list,rl_mobi_circlelog,rl_bg_music,rl_how_to_use;
	private ImageView push_switch,iv_back;
	private SharedPreferences mPrefs;
	/**
	 * True means push is on; onCreate loads it from the "push_switch" preference, defaulting to
	 * true, and each toggle writes it back.
	 */
	Boolean mPushSwitch = true;
	private TextView rl_run_line;
	private Utils mUtils;
	/**
	 * Progress dialog for the update check; the update callback handles a result only while this
	 * is non-null, and onDestroy nulls it.
	 */
	private ProgressDialog mDialog;
	private ActionReceiver mReceiver = null;
	private TextView mUserNameTv;
	private ImageView portrait;
	private TextView mProvinceNameTv, mCityNameTv;
	//异步加载类
	DisplayImageOptions ops = null;
	
	/**
	 * Creates the receiver only once, so calling this again re-registers the same instance with
	 * the network-fail, user-info-refresh and weight-machine-result actions.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_SETTING_VIEW);
		}
		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshgetuserinfo");
		filter.addAction("mobicustomactionrefreshsettingweightmachineresult");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Nulling the field makes repeated calls do nothing; any failure from the platform call is
	 * only logged.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		registerReceiver();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		// Portraits show a stub icon while loading, for an empty URI or on failure, are cached,
		// decoded as RGB_565 and drawn round by CircleBitmapDisplayer.
		ops = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_portrait_icon)
				.showImageForEmptyUri(R.drawable.head_portrait_icon)
				.showImageOnFail(R.drawable.head_portrait_icon).cacheInMemory(true)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new CircleBitmapDisplayer()).build();
		// The layout must be set before autoLoad_setting and the findViewById calls below, or they
		// would find no views.
		this.setContentView(R.layout.setting);
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		mPushSwitch = mPrefs.getBoolean("push_switch", true);
		autoLoad_setting();	
		mUserNameTv = (TextView) findViewById(R.id.tv_nick_name);//用户昵称
		mProvinceNameTv = (TextView) findViewById(R.id.province_name_tv);//省
		mCityNameTv = (TextView) findViewById(R.id.city_name_tv);//市
		portrait = (ImageView) findViewById(R.id.portrait);//用户头像
		// Any code other than 0 hides the weight-record row, so it stays hidden until a later call
		// passes 0.
		setWeightMachineDataVisibility(-2);
	}

	/**
	 * Binds the title bar and every row to this click listener; the weight-record row is bound
	 * here but gets its listener only from setWeightMachineDataVisibility.
	 */
	public void autoLoad_setting() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setTextSize(20);
		tv_title.setText(R.string.me);

		rl_check_update = (RelativeLayout) this
				.findViewById(R.id.rl_check_update);
		rl_check_update.setOnClickListener(this);
		
		rl_feedback = (RelativeLayout) this
				.findViewById(R.id.rl_feedback);
		rl_feedback.setOnClickListener(this);
		
		rl_new_character = (RelativeLayout) this
				.findViewById(R.id.rl_new_character);
		rl_new_character.setOnClickListener(this);
		
		
		rl_how_to_use = (RelativeLayout) this
				.findViewById(R.id.rl_how_to_use);
		rl_how_to_use.setOnClickListener(this);
		
		rl_share_app = (RelativeLayout) this
				.findViewById(R.id.rl_share_app);
		rl_share_app.setOnClickListener(this);
		
		rl_about_muscle = (RelativeLayout) this
				.findViewById(R.id.rl_about_muscle);
		rl_about_muscle.setOnClickListener(this);
		
		
		rl_user_info = (RelativeLayout) this.findViewById(R.id.rl_user_info);
		rl_user_info.setOnClickListener(this);
		
		push_switch = (ImageView) this.findViewById(R.id.push_switch);
		push_switch.setOnClickListener(this);
		// A selected switch means push is off, so the selection is the inverse of mPushSwitch.
		if (mPushSwitch){
			push_switch.setSelected(false);
		}else{
			push_switch.setSelected(true);
		}
		
		rl_my_favor = (RelativeLayout) this
				.findViewById(R.id.rl_my_favor);
		rl_my_favor.setOnClickListener(this);
		
		rl_search = (RelativeLayout) this
				.findViewById(R.id.rl_search);
		rl_search.setOnClickListener(this);
		
		rl_plan_list = (RelativeLayout) this
				.findViewById(R.id.rl_plan_list);
		rl_plan_list.setOnClickListener(this);
		
		rl_exercise_log = (RelativeLayout) this
				.findViewById(R.id.rl_exercise_log);
		rl_exercise_log.setOnClickListener(this);
		
		rl_mobi_circlelog = (RelativeLayout) this
				.findViewById(R.id.rl_mobi_circlelog);
		rl_mobi_circlelog.setOnClickListener(this);
		
		rl_bg_music = (RelativeLayout) this
				.findViewById(R.id.rl_bg_music);
		rl_bg_music.setOnClickListener(this);
		
		rl_run_line = (TextView) findViewById(R.id.rl_run_line);
		rl_run = (RelativeLayout) findViewById(R.id.rl_run);	
		rl_mobitest = (RelativeLayout) this.findViewById(R.id.rl_mobitest);
		
		rl_mobitest.setOnClickListener(this);
		rl_daily = (RelativeLayout) this.findViewById(R.id.rl_daily);
		
		rl_daily.setOnClickListener(this);
		rl_yao = (RelativeLayout) this.findViewById(R.id.rl_yao);
		
		rl_yao.setOnClickListener(this);
	}
	
	/**
	 * Clears the stored login, phone, password and upload flag, resets the user id to 0, then
	 * opens the login screen as a new task that replaces the back stack; mUtils must already
	 * exist, which onResume guarantees.
	 */
	public void newLogin() {
		mUtils.setUserLoginStatus(false);
		mUtils.setUserPhoneNumber("");
		mUtils.setUserPassword("");
		mUtils.setUserId(0);
		mUtils.setUploadedUserInfoStatus(false);
		Intent myIntent = new Intent(mContext, RunLoginView.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The status request goes out before mUtils is rebuilt; it only broadcasts and does not
		// use mUtils.
		getWeightMachineStatus();
		// mUtils is first created here, so showUserInfo, onClick and newLogin depend on onResume
		// having run.
		mUtils = new Utils(mContext);
		if (SecondView.mMobiWavePager != null) {
			SecondView.mMobiWavePager.setVisibility(View.GONE);
		}
		showUserInfo();		
		// User info is requested only for a logged-in user whose info is marked as uploaded;
		// "get_page" is sent as 1.
		if (mUtils.getUserLoginStatus() && mUtils.getUploadedUserInfoStatus()) {
			Intent bdIntent = new Intent("mobicustomUIAction");
			bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_INFO);
			bdIntent.putExtra("get_page", 1);
			sendBroadcast(bdIntent);
		}
	}
	
	private void getWeightMachineStatus() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_WEIGHT_MACHINE_USER_STATUS);
		sendBroadcast(bdIntent);
	}
	
	/**
	 * Result 0 shows the row and its divider and attaches the click listener; anything else, such
	 * as the -2 from onCreate, hides both and removes the listener, so a hidden row cannot be
	 * tapped.
	 */
	public void setWeightMachineDataVisibility(int resultCode){
		switch (resultCode) {
		case 0:
			rl_run.setVisibility(View.VISIBLE);
			rl_run_line.setVisibility(View.VISIBLE);
			rl_run.setOnClickListener(this);
			break;
		default:
			rl_run.setVisibility(View.GONE);
			rl_run_line.setVisibility(View.GONE);
			rl_run.setOnClickListener(null);
			break;
		}
	}
	
	
	/**
	 * Chooses the portrait source: a logged-in user with a URL gets the remote image and a saved
	 * copy, a logged-in user without one gets the local image URI, and a logged-out user gets the
	 * local image if one is stored.
	 */
	public void showUserInfo() {
		// 设置用户信息
		mUserNameTv.setText(mUtils.getUserNickName());
		mProvinceNameTv.setText(mUtils.getUserProvince());
		mCityNameTv.setText(mUtils.getUserCity());
		try {
			final String str = mUtils.getUserHeadPortraitUrl();
			if (mUtils.getUserLoginStatus()) {// 如果用户登录显示显示头像
				if (StringUtil.isNotBlank(str)) {
					// The timestamp query makes every URL unique, so a cached copy is never reused
					// and a changed portrait on the server is always fetched.
					ImageLoader.getInstance().displayImage(str + "?v=" +System.currentTimeMillis(), portrait, ops);
					if (mUtils.getUserLoginStatus()) {
						// The download runs on a worker thread because Android forbids network I/O
						// on the main thread.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								URL url;
								HttpURLConnection conn = null;
								InputStream inputStream = null;
								FileOutputStream fos = null;
								try {
									url = new URL(str + "?v=" +System.currentTimeMillis());
									conn = (HttpURLConnection) url.openConnection();
									conn.setDoInput(true);
	                                conn.connect();
	                                inputStream = conn.getInputStream();
	                                Bitmap bmp = BitmapFactory.decodeStream(inputStream); 	                                
	                                // The copy is stored at `<external
	                                // storage>/<DBConst.PATH_IMAGE>/portrait/<userId>.jpg`, so
	                                // each user id has one file that is overwritten on every
	                                // refresh.
	                                String pa = Environment.getExternalStorageDirectory()+"/" + DBConst.PATH_IMAGE + "/portrait/";
	                                File photoPath = new File(pa);
	                                if (!photoPath.exists()) {
										photoPath.mkdirs();
									}
	                                File mFile = new File(photoPath	, mUtils.getUserId()+ ".jpg");
	                                fos = new FileOutputStream(mFile);
	                                // Quality 100 keeps the JPEG at the highest quality setting.
	                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                                fos.flush();
	                                fos.close();
	                                bmp.recycle();
	                                // Recording the file URI lets the local branches below show
	                                // this copy when there is no URL or the user is logged out.
	                                mUtils.setUserHeadPortrait(Uri.fromFile(mFile));
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// On success the stream was already closed; these closes cover
									// the path where an exception skipped that step.
									if (fos != null) {
										try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
									}
									if (inputStream != null) {
										try { inputStream.close(); } catch (Exception e) { e.printStackTrace(); }
									}
									if (conn != null) {
										conn.disconnect();
									}
								}
							}
						});
						t.start();
					}
				} else if (StringUtil.isNotBlank(mUtils.getUserHeadPortrait())) {
					Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					int width = bitmap.getWidth();		        
					// The bitmap's width is passed as the size for the circular crop.
					portrait.setImageBitmap(Utils.createCircleImage(bitmap, width));
				}
				
			} else {
				
				// A logged-out user sees no remote portrait, only a locally stored one.
				if (StringUtil.isNotBlank(mUtils.getUserHeadPortrait())) {// 如果未登录有自定义头像显示出来
					Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					int width = bitmap.getWidth();
					portrait.setImageBitmap(Utils.createCircleImage(bitmap, width));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Emptying the image caches on every pause means the portrait is downloaded again on the
		// next resume.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDialog = null;
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// Unregistering here pairs with the registration in onCreate.
		unregisterReceiver();
		System.gc();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_check_update:
			// The dialog can be cancelled by the user; it is dismissed by the update callback when
			// a result arrives.
			mDialog = ProgressDialog.show(mContext, "", getString(R.string.checking_update), false, true);			
			UmengUpdateAgent.update(mContext);		
			// With the automatic popup off, the result goes only to the listener below, which
			// decides whether to show the update dialog or a toast.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){				
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Only a response that arrives while the dialog is still tracked is handled.
					// Once it is dismissed and nulled, or the screen is destroyed, later callbacks
					// do nothing. Status codes not listed below only close the dialog.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
							break;
						case 1: // has no update
							BitmapUtil.showToast(mContext, R.string.update_noupdate);
							break;
						case 2: // none wifi
							BitmapUtil.showToast(mContext, R.string.update_wifi);
							break;
						case 3: // time out
							BitmapUtil.showToast(mContext, R.string.update_timeout);
							break;
						}
					}
				}
			});
			
			break;
		case R.id.iv_back:
			super.onBackPressed();
			break;
		case R.id.rl_user_info: 
			startActivity(new Intent(mContext, AccountView.class)); 	
			break;
		case R.id.rl_run:
			// The page URL is the weight-page base followed by the stored phone number and a
			// trailing slash.
			Intent myIntent = new Intent(mContext, WebsiteView.class);
			myIntent.putExtra("page_title", "体重记录");
			myIntent.putExtra("page_url", HttpUrls.MOBI_WEIGHT_MACHINE_USERWEIGHT_PAGE+mUtils.getUserPhoneNumber()+"/");
			startActivity(myIntent);
			break;
		case R.id.rl_mobitest:
			// A finished test opens its result screen; otherwise the test start screen opens.
			if(mUtils.getTestStatus()) {
				startActivity(new Intent(mContext, MobiTestResultView.class));
			} else {
				startActivity(new Intent(mContext, MobiTestPreView.class));
			}			
			break; 
		case R.id.rl_daily:
			startActivity(new Intent(mContext, DailyPracticeDialog.class));
			break;
		case R.id.rl_yao:
			startActivity(new Intent(mContext, ShakeILikeView.class));
			break;
		case R.id.rl_my_favor:
			startActivity(new Intent(mContext, FavorView.class));
			break;
		case R.id.rl_search:
			startActivity(new Intent(mContext, SearchView.class));
			break;
		case R.id.rl_plan_list:
			startActivity(new Intent(mContext, SavedPlanView.class));
			break;
		case R.id.rl_exercise_log:
			startActivity(new Intent(mContext, ExerciseLogView.class));
			break;
		case R.id.rl_mobi_circlelog:
			startActivity(new Intent(mContext, CircleLogView.class));
			break;
		case R.id.push_switch:
			// Turning on writes true, clears the selection and registers for push only if the
			// service is not already running; the registration callbacks do nothing.
			if (!mPushSwitch) {
				mPushSwitch = true;
				// commit() writes synchronously, so the preference is saved before the push call
				// starts.
				mPrefs.edit().putBoolean("push_switch", true).commit();
				push_switch.setSelected(false);
				if (!XGPushManager.isEnableService(mContext)) {
					XGPushManager.registerPush(getApplicationContext(),
							new XGIOperateCallback() {
								@Override
								public void onSuccess(Object data, int flag) {
								}
					
								@Override
								public void onFail(Object data, int errCode,
										String msg) {
								}
							});
				}
			} else {
				// Turning off writes false, selects the switch and unregisters only if the push
				// service is running.
				mPushSwitch = false;
				mPrefs.edit().putBoolean("push_switch", false).commit();
				push_switch.setSelected(true);
				if (XGPushManager.isEnableService(mContext)) {
					XGPushManager.unregisterPush(mContext);
				}
			}
			break;
		case R.id.rl_new_character:
			startActivity(new Intent(mContext, NewCharacterView.class));		
			break;
		
		case R.id.rl_bg_music:
			startActivity(new Intent(mContext, BackGroundMusicChooseView.class));		
			break;
		case R.id.rl_share_app:
			startActivity(new Intent(mContext, ShareAppView.class));		
			break;
		case R.id.rl_about_muscle:
			startActivity(new Intent(mContext, AboutMuscleView.class));		
			break;
			
		default:
			break;
		}
	}

}
