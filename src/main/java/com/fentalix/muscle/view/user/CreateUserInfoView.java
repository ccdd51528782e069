/*
 * A profile-completion screen where the user sets a portrait, nickname, sex, province/city and
 * birth year. A portrait comes from the camera or gallery, is cropped to 200×200 by the system
 * crop activity, shown as a circle and written to the file held in mFile. The Complete button
 * sends that file path out in a package-local "mobicustomUIAction" broadcast and stores the
 * nickname and sex through Utils. The receiver from ReceiverFactory is registered in onCreate and
 * removed in onDestroy; public methods such as updateInfoSuccess, uploadInfoFail and toMainView
 * then move the screen on.
 */
package com.fentalix.muscle.view.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.dialog.LoginUserBirthYearDialog;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.CitiesView;
import com.fentalix.muscle.view.TabMainView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** 完善个人資料 */
public class CreateUserInfoView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "CreateUserInfoView";
	/**
	 * Set to this activity in onCreate; used as the Context for intents, toasts and dialogs.
	 */
	private CreateUserInfoView mContext = null;
	private Utils mUtils = null;

	private TextView action_travel;
	/**
	 * Dialog
	 */
	private AlertDialog setImageDialog;
	public static final int IMAGE_DIALOG = 1;
	/**
	 * The first two codes start the camera or gallery; the resize codes mark the crop step that
	 * follows each, so onActivityResult can tell all four results apart.
	 */
	public static final int CODE_PICK_PHOTO = 996; // 從相冊選擇的開關
	public static final int CODE_TAKE_PHOTO = 997; // 拍照選擇的開關
	public static final int CODE_RESIZE_PICK_PHOTO = 998; // 修改從相冊選擇的圖片
	public static final int CODE_RESIZE_TAKE_PHOTO = 999; // 修改拍照的圖片

	public static final String NEED_CROP = "need_crop";
	// 头像选择控件
	private ImageView pictrue_pick;
	/**
	 * Portrait file for upload; onCreate and the camera branch point it at "<userId>.jpg", while
	 * pickPhoto points it at a new "<millis>.jpg".
	 */
	private File mFile = null;
	private TextView tv_title, tv_complete;
	// 性別
	private ImageView man_icon_iv, woman_icon_iv;
	// 地址
	private TextView province_name_tv, city_name_tv;
	// 声明一个receiver广播接收器对象
	private ActionReceiver mReceiver = null;
	// 性别
	private int sex;
	/**
	 * Taken from the launching intent and 2 when the extra is absent; only 1 or 2 lead to
	 * TabMainView in updateInfoSuccess.
	 */
	private int page_type;
	private TextView tv_age;
	private RelativeLayout rl_age;
	private EditText et_nickname;

	/**
	 * 注册广播接收器
	 */
	public void registerReceiver() {
		// Reuses an existing receiver so a second call does not create another instance.
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_CREATEUSERINFO_VIEW);
		}
		// The receiver gets network-failure, refresh, portrait-uploaded and user-login broadcasts
		// on these four action names.
		IntentFilter filter = new IntentFilter("mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshcreateuserinfo");
		filter.addAction("mobicustomactionuploadedportrait");
		filter.addAction("mobicustomactionrefreshuserlogin");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 注销广播接收器
	 */
	public void unregisterReceiver() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so the call is guarded and mReceiver is nulled only on success.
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
		mUtils = new Utils(mContext);
		// The default portrait path depends on the user id, so Utils must be built before this
		// line.
		mFile = new File(Environment.getExternalStorageDirectory() + "/" + DBConst.PATH_IMAGE + "/portrait/",
				mUtils.getUserId() + ".jpg");
		registerReceiver();
		setContentView(R.layout.create_user_info);
		autoLoad_create_user_info();
		// The stored head-portrait string is read as a content or file URI; a blank value skips
		// loading, and a load failure leaves the default image.
		Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
		if (!StringUtil.isBlank(uri.toString())) {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				int width = bitmap.getWidth();
				pictrue_pick.setImageBitmap(Utils.createCircleImage(bitmap, width));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		et_nickname.setText(mUtils.getUserNickName());
		// Any value other than the two sex constants selects neither icon but is kept in sex and
		// saved unchanged on Complete.
		sex = mUtils.getUserSex();
		switch (sex) {
		case Constants.SEX_MAN:
			woman_icon_iv.setSelected(false);
			man_icon_iv.setSelected(true);
			break;
		case Constants.SEX_WOMAN:
			woman_icon_iv.setSelected(true);
			man_icon_iv.setSelected(false);
			break;
		default:
			break;
		}
		if (getIntent() != null) {
			page_type = getIntent().getIntExtra("page_type", 2);
		}
	}

	/**
	 * Clears login status, phone, password, id and upload flag, then starts RunLoginView with
	 * NEW_TASK|CLEAR_TASK so the existing task's activities are removed.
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

	public void autoLoad_create_user_info() {
		action_travel = (TextView) findViewById(R.id.action_travel);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.perfect_info);

		pictrue_pick = (ImageView) findViewById(R.id.pictrue_pick);
		pictrue_pick.setOnClickListener(this);

		et_nickname = (EditText) findViewById(R.id.et_nickname);

		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(this);

		man_icon_iv = (ImageView) findViewById(R.id.man_icon_iv);
		man_icon_iv.setOnClickListener(this);
		woman_icon_iv = (ImageView) findViewById(R.id.woman_icon_iv);
		woman_icon_iv.setOnClickListener(this);

		province_name_tv = (TextView) findViewById(R.id.province_name_tv);
		province_name_tv.setOnClickListener(this);

		city_name_tv = (TextView) findViewById(R.id.city_name_tv);
		city_name_tv.setOnClickListener(this);

		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		rl_age.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down calls onBackPressed directly and returns false without passing the event
		// to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
		// Read on every resume so a choice made in CitiesView shows when the user returns.
		province_name_tv.setText(mUtils.getUserProvince());
		city_name_tv.setText(mUtils.getUserCity());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province_name_tv:

			// 修改省份
			Intent intent = new Intent(mContext, CitiesView.class);
			startActivity(intent);

			break;
		case R.id.city_name_tv:

			// 修改城市
			intent = new Intent(mContext, CitiesView.class);
			startActivity(intent);

			break;
		case R.id.man_icon_iv:
			sex = Constants.SEX_MAN;
			man_icon_iv.setSelected(true);
			woman_icon_iv.setSelected(false);
			break;
		case R.id.woman_icon_iv:
			sex = Constants.SEX_WOMAN;
			woman_icon_iv.setSelected(true);
			man_icon_iv.setSelected(false);
			break;
		case R.id.pictrue_pick:

			// The Activity builds the dialog through onCreateDialog only on the first showDialog
			// call for this id and reuses it afterwards.
			showDialog(IMAGE_DIALOG);
			break;
		case R.id.rl_age:

			LoginUserBirthYearDialog birthday = new LoginUserBirthYearDialog(mContext, R.style.mobi_dialog);
			birthday.show();
			break;
		case R.id.tv_complete:
			// The portrait upload is sent before the local save, so a missing portrait shows a
			// toast while nickname and sex may still be stored.
			uploadPortrait();
			saveUserInfo();
			break;
		case R.id.action_travel:
			// Reachable only after uploadInfoFail registers this listener; it stores a fixed
			// password and broadcasts a login request with fixed phone and code values and
			// page_type 2.
			mUtils.setUserPassword("666");
			Intent bdIntent = new Intent("mobicustomUIAction");
			bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_LOGIN);
			bdIntent.putExtra("page_type", 2);
			bdIntent.putExtra("phone_number", "mobi1234567");
			bdIntent.putExtra("user_password", mUtils.getUserPassword());
			bdIntent.putExtra("code", "1234567");
			bdIntent.setPackage(getPackageName());
			sendBroadcast(bdIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 资料更新成功
	 */
	public void updateInfoSuccess() {
		// For other page_type values the screen only closes, returning to whatever is beneath it.
		if (page_type == 2 || page_type == 1) {
			startActivity(new Intent(mContext, TabMainView.class));
			// 跳到首页动画
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
		}
		finish();
		System.gc();
	}

	private void saveUserInfo() {
		// Nickname is checked before age, so at most one toast shows; sex and nickname are stored
		// only when both are non-blank.
		if (StringUtil.isBlank(et_nickname.getText().toString())) {
			BitmapUtil.showToast(mContext, R.string.nickname_canot_null);
		} else if (StringUtil.isBlank(tv_age.getText().toString())) {
			BitmapUtil.showToast(mContext, R.string.choose_age);
		} else {
			mUtils.setUserNickname(et_nickname.getText().toString());
			mUtils.setUserSex(sex);
		}
	}

	public void setUserBirth(int birthday) {
		mUtils.setUserBirthday(birthday);
		// The age shown is read back from Utils after storing the birth value, so the displayed
		// number comes from Utils.
		tv_age.setText(String.valueOf(mUtils.getUserAge()));
	}

	/**
	 * 完善个人资料
	 */
	public void updateUserInfo() {
		// Sends nothing when the user is not logged in.
		if (mUtils.getUserLoginStatus()) {
			Intent bdIntent = new Intent("mobicustomUIAction");
			bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_POST_UPDATE_USER_INFO);
			bdIntent.setPackage(getPackageName());
			sendBroadcast(bdIntent);
		}
	}

	/**
	 * 上传头像
	 */
	public void uploadPortrait() {
		if (mUtils.getUserLoginStatus()) {
			// Requires a non-empty file at mFile, so a crop that failed to write still triggers
			// the "please upload portrait" toast.
			if (mFile.exists() && mFile.length() > 0) {
				Intent myIntent = new Intent("mobicustomUIAction");
				myIntent.putExtra("ActionType", UIActionReceiver.TYPE_UPLOAD_USER_PORTRAIT);
				myIntent.putExtra("file_path", mFile.getAbsolutePath());
				myIntent.setPackage(getPackageName());
				sendBroadcast(myIntent);
			} else {
				BitmapUtil.showToast(mContext, R.string.please_upload_portrait);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case IMAGE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Item order matters: index 0 is camera and 1 is gallery, matching the which cases
			// below.
			builder.setTitle(R.string.self_portrait).setItems(
					new String[] { (String) mContext.getText(R.string.take_picture) // 拍照
							, (String) mContext.getText(R.string.album) // 相冊
					}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// 拍照
								try {
									// 创建头像目录（如果没有，自动创建）
									String dirPath = Environment.getExternalStorageDirectory() + "/" + DBConst.PATH_IMAGE + "/portrait/";
									File photoPath = new File(dirPath);
									if (!photoPath.exists()) {
										photoPath.mkdirs();
									}
									// Overwrites mFile with the "<userId>.jpg" path so the camera
									// writes where onActivityResult expects it.
									mFile = new File(photoPath, mUtils.getUserId() + ".jpg");
									// 跳转到系统照相界面
									Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
									// EXTRA_OUTPUT makes the camera write the full image to mFile,
									// and CODE_TAKE_PHOTO then crops from that file.
									camera.putExtra("return-data", true);
									startActivityForResult(camera, CODE_TAKE_PHOTO);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								// 相册
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(intent, CODE_PICK_PHOTO);
								break;
							default:
								break;
							}
						}
					});
			setImageDialog = builder.create();
			// For any other id the last built dialog is returned, or null if none was created.
			setImageDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			return setImageDialog;
		default:
			return setImageDialog;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED; a cancelled camera, gallery or crop step stops the flow
		// here.
		if (resultCode == 0) { // "0":取消
			return;
		}
		switch (requestCode) {
		case CODE_PICK_PHOTO:
			// 相冊
			Uri uri = data != null ? data.getData() : null;
			if (data != null && uri != null) {
				starZoom(uri, CODE_RESIZE_PICK_PHOTO);
			}
			break;
		case CODE_TAKE_PHOTO:
			// 照相
			starZoom(Uri.fromFile(mFile), CODE_RESIZE_TAKE_PHOTO);
			break;
		case CODE_RESIZE_PICK_PHOTO:
			pickPhoto(data);
			break;
		case CODE_RESIZE_TAKE_PHOTO:
			takePhoto(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 裁切
	 * 
	 * @param uri
	 */
	public void starZoom(Uri uri, int code) {
		// Asks the crop activity for a 1:1 square scaled to 200×200 and returned as a bitmap in
		// the "data" extra, read by pickPhoto and takePhoto.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		// The code is passed through as the request code; any other value starts no crop.
		switch (code) {
		case CODE_RESIZE_PICK_PHOTO:// 修改从相册选择的图片
			startActivityForResult(intent, CODE_RESIZE_PICK_PHOTO);
			break;
		case CODE_RESIZE_TAKE_PHOTO: // 修改拍照的图片
			startActivityForResult(intent, CODE_RESIZE_TAKE_PHOTO);
			break;
		default:
			break;
		}
	}

	public void pickPhoto(Intent data) {
		if (data != null) {
			try {
				// The cropped bitmap arrives in the "data" extra; a missing extra throws, and the
				// catch below leaves the preview and mFile unchanged.
				Bitmap bit = data.getExtras().getParcelable("data");
				int width = bit.getWidth();
				pictrue_pick.setImageBitmap(Utils.createCircleImage(bit, width));
				/*
				 * 在自己手机的目录下创建（或者提取）一个目录，用于放拍摄或者从相册选择的图片 1.用当前毫秒时间作为文件名称
				 * 2.获取sdcard头像路径 3.创建存储图片的目录
				 */
				String fileName;
				// A millisecond timestamp makes each gallery pick a new file, so earlier picks
				// stay on disk.
				long mCurrentTime = System.currentTimeMillis();
				fileName = Long.toString(mCurrentTime) + ".jpg";
				String path = Environment.getExternalStorageDirectory() + "/" + DBConst.PATH_IMAGE + "/portrait";
				File photoPath = new File(path);
				photoPath.mkdirs();
				mFile = new File(photoPath, fileName);
				// The stream is closed in finally even if compress fails; JPEG quality is 80.
				FileOutputStream fos = new FileOutputStream(mFile);
				try {
					bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void takePhoto(Intent data) {
		// data is dereferenced without a null check, unlike pickPhoto.
		if (data.getExtras() != null) {
			Bitmap photo = data.getExtras().getParcelable("data");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 只读取图片大小和边距，不读取图片内容
			opt.inJustDecodeBounds = true;
			// 取多大范围内的照片
			int rw = opt.outWidth;
			int rh = opt.outHeight;
			int w = 200;
			int h = 200;
			int scale;
			// Uses the larger of the width and height ratios against 200; e.g. 800×600 gives 4 vs
			// 3, so inSampleSize 4, and ratios below 2 keep it at 1.
			if (rw / w > rh / h) {
				scale = rw / w;
			} else {
				scale = rh / h;
			}
			if (scale > 1) {
				opt.inSampleSize = scale;
			} else {
				opt.inSampleSize = 1;
			}

			// 根据喜欢的比例重新获取pic
			opt.inJustDecodeBounds = false;
			try {
				// Overwrites the camera file at mFile with the cropped bitmap, then decodes it
				// back with opt for the circular preview.
				FileOutputStream fos = new FileOutputStream(mFile);
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				photo = BitmapFactory.decodeFile(mFile.getAbsolutePath(), opt);
				int width = photo.getWidth();
				pictrue_pick.setImageBitmap(Utils.createCircleImage(photo, width));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void uploadInfoFail() {
		// Shows action_travel and only now attaches the click listener for its onClick case.
		action_travel.setVisibility(View.VISIBLE);
		action_travel.setOnClickListener(this);
	}

	/**
	 * 登录成功获取用户信息
	 */
	public void getUserInfo() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_INFO);
		// get_page 2 is sent with the user-info request.
		bdIntent.putExtra("get_page", 2);
		bdIntent.setPackage(getPackageName());
		sendBroadcast(bdIntent);
	}

	/**
	 * 登录成功，跳转到主页面并关闭当前页面
	 */
	public void toMainView() {
		// Toasts login success, opens TabMainView with the bottom-in animation, then finishes this
		// screen.
		BitmapUtil.showToast(mContext, R.string.login_success);
		startActivity(new Intent(mContext, TabMainView.class));
		// 跳到首页动画
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
		finish();
		System.gc();
	}
}
