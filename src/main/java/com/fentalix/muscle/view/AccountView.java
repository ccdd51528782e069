/*
 * Shows the user's profile: nickname, signature, sport-frequency level, age, height, weight,
 * province, city, sex icon and a round portrait, all read from Utils storage each time the screen
 * resumes. A receiver from ReceiverFactory is registered in onCreate and unregistered in
 * onDestroy, and club head counts are written through toRefreshPeopleNumber. The edit icon leads
 * to the profile editor, or to a tip dialog for the traveler id. The login label logs the user
 * out, clears stored credentials and restarts the task at RunLoginView. When a remote portrait URL
 * is stored, a background thread downloads it and saves it to external storage.
 */
package com.fentalix.muscle.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.user.RunLoginView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AccountView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "AccountView";

	/**
	 * Holds this activity for calls that need a Context, including unregistering the receiver.
	 */
	private AccountView mContext = null;

	private ImageView mSexIv, mPortraitIv, mBackIconIv, mEditIconIv;
	private TextView mUserNameTv, mAgeTv, mIdiographTv, mProvinceNameTv, mCityNameTv, mHeightTv, mWeightTv;
	private RelativeLayout mAgeRl, mHeightRl, mWeightRl, mLocationInfoRL;
	private TextView login, frequency_num, sport_des, club_name, tv_number_all, tv_number_male, tv_number_female;
	/**
	 * Set to null after a successful unregister, so a repeated unregisterReceiver call does
	 * nothing.
	 */
	private ActionReceiver mReceiver = null;

	/**
	 * Source of every stored user value read and written on this screen: id, login status and
	 * profile fields.
	 */
	private Utils mUtils = new Utils(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		registerReceiver();

		// 初始化ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		// The options show head_portrait_icon while loading, for an empty URI and on failure,
		// cache on disk only, decode as RGB_565 and draw through CircleBitmapDisplayer.
		ops = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_portrait_icon).showImageForEmptyUri(R.drawable.head_portrait_icon).showImageOnFail(R.drawable.head_portrait_icon).cacheInMemory(false).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();

		setContentView(R.layout.account);

		initView();
	}

	/**
	 * 广播接收器
	 */
	public void registerReceiver() {
		// The receiver is built only once, so calling this again registers the same instance with
		// the filter for the three action strings.
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_CLUB_USERS);
		}
		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshclubysersmember");
		filter.addAction("mobicustomactionrefreshgetuserinfo");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注销广播
	 */
	public void unregisterReceiver() {
		// An exception from the unregister call is printed and ignored, so onDestroy still
		// completes; mReceiver then stays non-null.
		try {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		mAgeRl = (RelativeLayout) findViewById(R.id.age_rl);
		mWeightRl = (RelativeLayout) findViewById(R.id.weight_rl);
		mHeightRl = (RelativeLayout) findViewById(R.id.height_rl);

		mBackIconIv = (ImageView) findViewById(R.id.back_icon_iv);
		mEditIconIv = (ImageView) findViewById(R.id.edit_icon_iv);

		mAgeTv = (TextView) findViewById(R.id.age_tv);
		mHeightTv = (TextView) findViewById(R.id.height_tv);
		mWeightTv = (TextView) findViewById(R.id.weight_tv);

		mPortraitIv = (ImageView) findViewById(R.id.portrait_iv);
		mUserNameTv = (TextView) findViewById(R.id.user_nickname_tv);
		mIdiographTv = (TextView) findViewById(R.id.idiograph_tv);

		mProvinceNameTv = (TextView) findViewById(R.id.province_name_tv);
		mCityNameTv = (TextView) findViewById(R.id.city_name_tv);
		mSexIv = (ImageView) findViewById(R.id.sex_iv);

		mLocationInfoRL = (RelativeLayout) findViewById(R.id.location_info_rl);

		mAgeRl.setOnClickListener(this);
		mWeightRl.setOnClickListener(this);
		mHeightRl.setOnClickListener(this);

		mBackIconIv.setOnClickListener(this);
		mEditIconIv.setOnClickListener(this);
		mLocationInfoRL.setOnClickListener(this);
		mPortraitIv.setOnClickListener(this);

		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);

		// ColorStateList takes the first matching state set, so pressed text is white and every
		// other state falls through to the second entry, the mobi_search_btn colour.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_pressed }, new int[1] }, new int[] { getResources().getColor(R.color.white), getResources().getColor(R.color.mobi_search_btn) });
		login.setTextColor(colors);

		frequency_num = (TextView) findViewById(R.id.frequency_num);
		sport_des = (TextView) findViewById(R.id.sport_des);

		club_name = (TextView) findViewById(R.id.club_name);
		tv_number_male = (TextView) findViewById(R.id.tv_number_male);
		tv_number_all = (TextView) findViewById(R.id.tv_number_all);
		tv_number_female = (TextView) findViewById(R.id.tv_number_female);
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
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon_iv:
			onBackPressed();
			break;
		case R.id.edit_icon_iv:
			// The traveler id gets a TravelTipDialog instead of the profile editor.
			if (mUtils.getUserId() == Key.TRAVELER_MOBI_ID) {
				// 游侠模式
				new TravelTipDialog(mContext, R.style.mobi_dialog).show();
			} else {
				startActivity(this, PersonalDataEditView.class);
			}
			break;
		// 登录图标
		case R.id.login:
			// 退出登录
			mUtils.setUserLoginStatus(false);
			// Logging out blanks the phone number and password, sets the user id to 0 and clears
			// the uploaded-info flag, so the next read of these values sees a signed-out user.
			mUtils.setUserPhoneNumber("");
			mUtils.setUserPassword("");
			mUtils.setUserId(0);
			mUtils.setUploadedUserInfoStatus(false);
			setLoginStatus(false);
			Intent myIntent = new Intent(mContext, RunLoginView.class);
			// NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
			// included, before RunLoginView starts, so pressing back on the login screen cannot
			// return here.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(myIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * true shows the logout string and false shows the login string.
	 */
	private void setLoginStatus(boolean loginStatus) {
		if (loginStatus) {
			login.setText(R.string.logout);
		} else {
			login.setText(R.string.login);
		}
	}

	/*
	 * 刷新运动频次的信息
	 */
	public void refreshSportFrequenceInfo() {
		int level = mUtils.getUserSportFrequence();
		String[] levelDescription = mContext.getResources().getStringArray(R.array.physical_activity);
		// A level of 0 or below leaves both labels unchanged; level 2, for example, shows "2级" and
		// the array entry at index 2 after the description prefix.
		if (level > 0) {
			frequency_num.setText(new StringBuilder(String.valueOf(String.valueOf(level))).append("级").toString());
			sport_des.setText("描述：" + levelDescription[level]);
		}
	}

	private void toGetClubUsers() {
		// Sends the mobicustomUIAction broadcast, tagged with TYPE_GET_CLUB_USERS in its
		// ActionType extra.
		Intent bdIntent = new Intent("mobicustomUIAction");
		// 发送广播刷新数据
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_CLUB_USERS);
		sendBroadcast(bdIntent);
	}

	/*
	 * 更新俱乐部人数信息
	 */
	public void toRefreshPeopleNumber(String fale, String all, String female, String name) {
		// The fale argument goes to the male count view.
		tv_number_male.setText(fale);
		tv_number_all.setText(all);
		tv_number_female.setText(female);
		club_name.setText(name);
	}

	@Override
	public void onResume() {
		MyLog.e(TAG, "onResume()");
		super.onResume();

		// The label, the edit icon and the profile are refreshed on every resume rather than once
		// in onCreate, so values stored while another screen was in front show on return.
		setLoginStatus(mUtils.getUserLoginStatus());
		// 没有登录时，屏蔽用户编辑选项
		if (mUtils.getUserLoginStatus()) {
			mEditIconIv.setVisibility(View.VISIBLE);
		} else {
			mEditIconIv.setVisibility(View.GONE);
		}
		showUserInfo();

	}

	/**
	 * 显示用户信息
	 */
	public void showUserInfo() {
		try {
			// When the user is logged in and a remote URL is stored, a background thread downloads
			// it while this thread shows the portrait already saved locally; in every other case
			// only the locally saved portrait is shown, if there is one.
			String str = mUtils.getUserHeadPortraitUrl();
			if (mUtils.getUserLoginStatus()) {
				if (StringUtil.isNotBlank(str)) {
					if (mUtils.getUserLoginStatus()) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									// The query appends the current time in seconds, so the
									// request address changes every second and a cached response
									// for an older address is not reused.
									URL url = new URL(str + "?v=" + System.currentTimeMillis() / 1000);
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									Bitmap bmp;
									try {
										conn.setDoInput(true);
										conn.connect();
										InputStream inputStream = conn.getInputStream();
										try {
											bmp = BitmapFactory.decodeStream(inputStream);
										} finally {
											inputStream.close();
										}
									} finally {
										conn.disconnect();
									}

									// The file is named after the user id, so each user has one
									// portrait file, overwritten by every download.
									String path = Environment.getExternalStorageDirectory() + "/" + DBConst.PATH_IMAGE + "/portrait/";
									File photoPath = new File(path);
									if (!photoPath.exists()) {
										photoPath.mkdirs();
									}
									File mFile = new File(photoPath, mUtils.getUserId() + ".jpg");
									FileOutputStream fos = new FileOutputStream(mFile);
									try {
										// If decoding failed, bmp is null and the stored portrait
										// URI is left unchanged.
										if (null != bmp) {
											bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
											fos.flush();
											fos.close();
											bmp.recycle();
											// The file URI is stored only after the JPEG is
											// written, so the new portrait shows the next time
											// showUserInfo runs, not on this call.
											mUtils.setUserHeadPortrait(Uri.fromFile(mFile));
										}
									} finally {
										fos.close();
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();

						// This reads the URI stored before the thread finishes, so it shows the
						// previously saved portrait.
						Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						int width = bitmap.getWidth();
						mPortraitIv.setImageBitmap(Utils.createCircleImage(bitmap, width));
					}
				} else {
					if (StringUtil.isNotBlank(mUtils.getUserHeadPortrait())) {
						Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						int width = bitmap.getWidth();
						mPortraitIv.setImageBitmap(Utils.createCircleImage(bitmap, width));
					}
				}
			} else {
				if (StringUtil.isNotBlank(mUtils.getUserHeadPortrait())) {
					Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					int width = bitmap.getWidth();
					mPortraitIv.setImageBitmap(Utils.createCircleImage(bitmap, width));
				}
			}

		} catch (Exception e) {
			// Any failure in the portrait steps is printed and skipped, so the text fields below
			// are still filled.
			e.printStackTrace();
		}

		mUserNameTv.setText(mUtils.getUserNickName());
		mIdiographTv.setText(mUtils.getUserSignture());
		refreshSportFrequenceInfo();
		mAgeTv.setText(String.valueOf(mUtils.getUserAge()));
		// The displayed height is the stored value plus 110, and the weight is the stored value
		// plus 25; stored values of 60 and 40 show as 170 and 65.
		mHeightTv.setText(String.valueOf(mUtils.getUserHeight() + 110));
		mWeightTv.setText(String.valueOf(mUtils.getUserWeight() + 25));
		mProvinceNameTv.setText(mUtils.getUserProvince());
		mCityNameTv.setText(mUtils.getUserCity());

		int sex = mUtils.getUserSex();
		// Sex values other than SEX_MAN and SEX_WOMAN leave the icon's background as it was.
		switch (sex) {
		// 男
		case Constants.SEX_MAN:
			mSexIv.setBackgroundResource(R.drawable.sex_man_press);
			break;

		// 女
		case Constants.SEX_WOMAN:
			mSexIv.setBackgroundResource(R.drawable.sex_woman_press);
			break;

		default:
			break;
		}
	}

	/**
	 * Overload that takes the Context explicitly; its parameter shadows the mContext field.
	 */
	public void startActivity(Context mContext, Class<?> activity) {
		Intent intent = new Intent(mContext, activity);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All ImageLoader caches are cleared when this screen is destroyed, so later loads fetch
		// images afresh.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		unregisterReceiver();
	}

	/**
	 * Display options built in onCreate.
	 */
	DisplayImageOptions ops = null;

}
