/*
 * Lets a signed-in user edit their profile: nickname, signature, sex, age, height, weight,
 * location, sport frequency and portrait. Values are kept through Utils: onResume copies them into
 * the views, and saveInfo writes edits back before the screen is left or another screen opens. A
 * new portrait goes from the camera or the gallery to the system crop activity. pickPhoto or
 * takePhoto then saves the cropped bitmap to mFile, and uploadPortrait broadcasts its path. A
 * receiver registered in onCreate and unregistered in onDestroy listens for network-failure,
 * user-info refresh and portrait-uploaded actions.
 */
package com.fentalix.muscle.view;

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
import com.fentalix.muscle.dialog.SportFrequenceDialog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.CircleBitmapDisplayer;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity that handles clicks for the back icon, portrait, sex icons, location row, age, height
 * and weight rows, and frequency row.
 */
public class PersonalDataEditView extends AbstractView implements
		View.OnClickListener {

	/**
	 * Request code for the crop step after a gallery pick; onActivityResult sends its result to
	 * pickPhoto.
	 */
	public static final int CODE_RESIZE_PICK_PHOTO = 998;

	/**
	 * Request code for the crop step after a camera shot; onActivityResult sends its result to
	 * takePhoto.
	 */
	public static final int CODE_RESIZE_TAKE_PHOTO = 999;
	private AlertDialog setImageDialog;
	public static final int IMAGE_DIALOG = 1;
	/**
	 * Request codes for the gallery and camera activities; each result goes on to starZoom with
	 * the matching resize code.
	 */
	public static final int CODE_PICK_PHOTO = 996;
	public static final int CODE_TAKE_PHOTO = 997;

	/**
	 * 头像
	 */
	private ImageView mPortraitIv;

	/**
	 * 省份名称
	 */
	private TextView mProvinceNameTv;

	/**
	 * 市级名称
	 */
	private TextView mCityNameTv;

	/**
	 * 昵称
	 */
	private EditText mNicknameEt;

	/**
	 * 个性签名
	 */
	private EditText mSigntureEt;

	private ImageView mBackIconIv;

	private ImageView mManIconIv;

	private ImageView mWomanIconIv;

	/**
	 * Sex chosen on screen, compared against Constants.SEX_MAN and SEX_WOMAN; it is stored only
	 * when saveInfo runs.
	 */
	private int sex = 0;

	/**
	 * 所在地,地理位置
	 */
	private RelativeLayout mLocationInfoRl;
	
	private PersonalDataEditView mContext;
	private Utils mUtils = new Utils(this);

	private TextView frequency_num;
	private TextView sport_des;

	/**
	 * Portrait file that uploadPortrait sends. It is repointed to the camera target by the dialog
	 * and to a timestamped file by pickPhoto.
	 */
	private File mFile = null;
	/**
	 * Sport-frequency level picked in this session. 0 means none was picked, so the stored level
	 * is shown and kept.
	 */
	private int mSelectedPosition = 0;
	private ActionReceiver mReceiver = null;
	private RelativeLayout mAgeRl,mHeightRl,mWeightRl;
	private RelativeLayout rl_frequency;
	private TextView mAgeTv,mHeightTv,mWeightTv;
	
	/**
	 * Display options built in onCreate for the image loader.
	 */
	DisplayImageOptions ops = null;
	/**
	 * Creates the receiver only on the first call, so registering again reuses the same instance
	 * for the three actions below.
	 */
	public void registerReceiver() {
		if(mReceiver == null){
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_PERSONAL_EDIT_DATA_VIEW);
		}
		final IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshcreateuserinfo");
		filter.addAction("mobicustomactionuploadedportrait");
		registerReceiver(mReceiver, filter);
	}
	/**
	 * Clears the field after unregistering so a second call does nothing. Any exception from the
	 * framework is only logged.
	 */
	public void unregisterReceiver() {
		try {
			if(mReceiver!=null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String NEED_CROP = "need_crop";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		registerReceiver();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(mContext));
		
	    ops = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.head_portrait_icon)
        .showImageForEmptyUri(R.drawable.head_portrait_icon)
        .showImageOnFail(R.drawable.head_portrait_icon)
        .cacheInMemory(true)
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new CircleBitmapDisplayer())
        .build();
		// Default portrait target is portrait/<userId>.jpg under external storage, so
		// uploadPortrait has a path before any photo is taken.
		mFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ DBConst.PATH_IMAGE + "/" + "portrait/", mUtils.getUserId()
				+ ".jpg");
		setContentView(R.layout.activity_personal_data_edit_layout);

		mPortraitIv = (ImageView) findViewById(R.id.portrait_iv);
		mProvinceNameTv = (TextView) findViewById(R.id.province_name_tv);
		mCityNameTv = (TextView) findViewById(R.id.city_name_tv);
		mNicknameEt = (EditText) findViewById(R.id.nickname_et);
		mSigntureEt = (EditText) findViewById(R.id.signture_et);
		mBackIconIv = (ImageView) findViewById(R.id.back_icon_iv);
		mBackIconIv.setOnClickListener(this);
		mManIconIv = (ImageView) findViewById(R.id.man_icon_iv);
		mWomanIconIv = (ImageView) findViewById(R.id.woman_icon_iv);

		mLocationInfoRl = (RelativeLayout) findViewById(R.id.edit_location_rl);
		mLocationInfoRl.setOnClickListener(this);
		
		
		mPortraitIv.setOnClickListener(this);
		mManIconIv.setOnClickListener(this);
		mWomanIconIv.setOnClickListener(this);
		
		mAgeRl = (RelativeLayout) findViewById(R.id.age_rl);  
		mWeightRl = (RelativeLayout) findViewById(R.id.weight_rl);  
		mHeightRl = (RelativeLayout) findViewById(R.id.height_rl);  
		mAgeTv = (TextView) findViewById(R.id.age_tv);  
		mHeightTv = (TextView) findViewById(R.id.height_tv);  
		mWeightTv = (TextView) findViewById(R.id.weight_tv);  
		mAgeRl.setOnClickListener(this); 
		mWeightRl.setOnClickListener(this); 
		mHeightRl.setOnClickListener(this); 
		
		rl_frequency = (RelativeLayout) findViewById(R.id.rl_frequency);
		rl_frequency.setOnClickListener(this);

		frequency_num = (TextView) findViewById(R.id.frequency_num);
		sport_des = (TextView) findViewById(R.id.sport_des);

	}

	/**
	 * super finishes the activity, but this method keeps running, so the update broadcast and the
	 * local save still happen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		updateUserInfo();
		saveInfo();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// A back key-down is handled here and not passed to super, so each press calls
		// onBackPressed once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			result = false;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon_iv:
			onBackPressed();
			break;
		case R.id.portrait_iv:
			// Edits are saved before leaving because onResume reloads every field from storage on
			// return and would drop unsaved text.
			saveInfo();
			showDialog(IMAGE_DIALOG);
			break;
		case R.id.age_rl:
			saveInfo();
			startActivity(new Intent(mContext,AgeHeightWeightEditView.class));
			break;
		case	R.id.height_rl:
			saveInfo();
			startActivity(new Intent(mContext,AgeHeightWeightEditView.class));
			break;
		case	R.id.weight_rl:
			saveInfo();
			startActivity(new Intent(mContext,AgeHeightWeightEditView.class));
			break;
		case R.id.rl_frequency:
			// The dialog gets the current level so it can show it as chosen.
			new SportFrequenceDialog(mContext, R.style.mobi_dialog,mSelectedPosition).show();
			break;
		case R.id.edit_location_rl:
			saveInfo();
			Intent intent = new Intent(this, CitiesView.class);
			startActivityForResult(intent, Constants.REQUEST_ADDRESS);
			break;
		case R.id.man_icon_iv:
			// Sex icons act as a pair: selecting one deselects the other. The choice is stored
			// only by saveInfo.
			sex = Constants.SEX_MAN;
			mManIconIv.setSelected(true);
			mWomanIconIv.setSelected(false);
			break;
		case R.id.woman_icon_iv:
			sex = Constants.SEX_WOMAN;
			mManIconIv.setSelected(false);
			mWomanIconIv.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传头像
	 */
	public void uploadPortrait() {
		// 登录处理
		if (mUtils.getUserLoginStatus()) {
			// An empty or missing file shows a toast instead of broadcasting. When the user is
			// logged out, nothing happens at all.
			if (mFile.exists() && mFile.length() > 0) {

				Intent myIntent = new Intent("mobicustomUIAction");
				myIntent.putExtra("ActionType", UIActionReceiver.TYPE_UPLOAD_USER_PORTRAIT);
				myIntent.putExtra("file_path", mFile.getAbsolutePath());
				sendBroadcast(myIntent);
			} else {
				BitmapUtil.showToast(mContext, "请上传头像");
			}
		}
	}

	/**
	 * Stores a level that saveInfo and refreshSportFrequenceInfo read; 0 leaves the stored level
	 * in force.
	 */
	public void setSportFrequency(int position) {
		mSelectedPosition = position;
	}

	public void refreshSportFrequenceInfo() {
		int level = mUtils.getUserSportFrequence();
		String[] levelDescription = mContext.getResources().getStringArray(
				R.array.physical_activity);
		// The level indexes the physical_activity array. For example, a picked 3 shows "3级" with
		// entry 3, and with nothing picked a stored 2 shows entry 2. An index outside the array
		// throws here.
		if (mSelectedPosition == 0) {
			frequency_num.setText(level + "级");
			sport_des.setText("描述：" + levelDescription[level]);
		} else {
			frequency_num.setText(mSelectedPosition + "级");
			sport_des.setText("描述：" + levelDescription[mSelectedPosition]);
		}
	}

	/**
	 * 本地保存注册界面信息
	 */
	private void saveInfo() {
		// 保存本地
		if (StringUtil.isBlank(mNicknameEt.getText().toString())) {
			BitmapUtil.showToast(mContext, "昵称不能为空");
		} else {
			mUtils.setUserNickname(mNicknameEt.getText().toString());
			mUtils.setUserSignture(mSigntureEt.getText().toString());
			mUtils.setUserSex(sex);
			// Level 0 is never written, because it marks "nothing picked".
			if (mSelectedPosition != 0) {
				mUtils.setUserSportFrequence(mSelectedPosition);
			}

		}
	}

	/**
	 * Only sends a request to the UI action receiver, and only for a logged-in user; the local
	 * values are written by saveInfo.
	 */
	public void updateUserInfo() {
		// 登录处理
		if (mUtils.getUserLoginStatus()) {
			Intent bdIntent = new Intent("mobicustomUIAction");
			bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_POST_UPDATE_USER_INFO);
			sendBroadcast(bdIntent);

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// A portrait that cannot be loaded is only logged. An out-of-range frequency level
			// skips the frequency display. The fields below it are still filled.
			try {
			// The stored portrait is a URI string written by pickPhoto or takePhoto. It is read
			// through the content resolver and cropped to a circle as wide as the bitmap.
			if (StringUtil.isNotBlank(mUtils.getUserHeadPortrait())) {
				final Uri uri = Uri.parse(mUtils.getUserHeadPortrait());
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				int width = bitmap.getWidth();
				mPortraitIv.setImageBitmap(Utils.createCircleImage(bitmap,
						width));
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAgeTv.setText(String.valueOf(mUtils.getUserAge()));
			// Stored height and weight are offsets. A stored height of 60 shows as 170, and a
			// stored weight of 40 shows as 65.
			mHeightTv.setText(String.valueOf(mUtils.getUserHeight() + 110));
			mWeightTv.setText(String.valueOf(mUtils.getUserWeight() +25));
			 
			refreshSportFrequenceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// These run outside the try block, so the text fields and sex icons are filled even when
		// the portrait or frequency step fails.
		mProvinceNameTv.setText(mUtils.getUserProvince());
		mCityNameTv.setText(mUtils.getUserCity());
		mNicknameEt.setText(mUtils.getUserNickName());
		mSigntureEt.setText(mUtils.getUserSignture());
		sex = mUtils.getUserSex();
		// Any stored sex other than man or woman leaves both icons as they were.
		switch (sex) {
		case Constants.SEX_MAN:
			mManIconIv.setSelected(true);
			mWomanIconIv.setSelected(false);
			break;
		case Constants.SEX_WOMAN:
			mManIconIv.setSelected(false);
			mWomanIconIv.setSelected(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		System.gc();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Item 0 takes a photo and item 1 picks one from the gallery; the order must match the
		// cases below.
		case IMAGE_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.self_portrait)
					.setItems(
							new String[] {
									(String) mContext
											.getText(R.string.take_picture),
									(String) mContext.getText(R.string.album) },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										try {

											String pa = Environment
													.getExternalStorageDirectory()
													+ "/"
													+ DBConst.PATH_IMAGE
													+ "/"
													+ "portrait/";
											File photoPath = new File(pa);
											if (!photoPath.exists())
												photoPath.mkdirs();
											// The camera writes its full image to mFile through
											// EXTRA_OUTPUT. The crop step then reads it back from
											// that file.
											mFile = new File(photoPath, mUtils
													.getUserId() + ".jpg");

											Intent camera = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											camera.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(mFile));
											camera.putExtra(
													"return-data",
													true);
											startActivityForResult(
													camera,
													PersonalDataEditView.CODE_TAKE_PHOTO);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case 1:
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										startActivityForResult(
												intent,
												PersonalDataEditView.CODE_PICK_PHOTO);
										break;
									}
								}
							});
			setImageDialog = builder.create();
			setImageDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			return setImageDialog;
		}
		// For any other id, this returns whatever dialog was built earlier, which is null if the
		// portrait dialog has not been shown yet.
		return setImageDialog;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is a cancel, so a dismissed camera, gallery or crop screen leaves the
		// portrait as it was.
		if (resultCode == 0)// 操作被取消,这个主要用来处理从相册或拍照事件框点击取消事件
			return;

		switch (requestCode) {
		case CODE_PICK_PHOTO:

			// A gallery result without data or a URI skips the crop, so no upload follows.
			final Uri uri = data != null ? data.getData() : null;
			if (data != null && uri != null) {
				starZoom(uri, CODE_RESIZE_PICK_PHOTO);
			}
			break;
		case CODE_TAKE_PHOTO:
			starZoom(Uri.fromFile(mFile), CODE_RESIZE_TAKE_PHOTO);
			break;
		case CODE_RESIZE_PICK_PHOTO:
			// After the crop, the bitmap is saved into mFile before uploadPortrait reads that
			// file, so this order is required.
			pickPhoto(data);
			uploadPortrait();
			break;
		case CODE_RESIZE_TAKE_PHOTO:
			takePhoto(data);
			uploadPortrait();
			break;
		}
	}

	/**
	 * Asks the system crop activity for a square 200 by 200 image returned in the "data" extra.
	 * Any code other than the two resize codes starts nothing.
	 */
	public void starZoom(Uri uri, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		switch (code) {
		case CODE_RESIZE_PICK_PHOTO:
			startActivityForResult(intent, CODE_RESIZE_PICK_PHOTO);
			break;
		case CODE_RESIZE_TAKE_PHOTO:
			startActivityForResult(intent, CODE_RESIZE_TAKE_PHOTO);
			break;

		}
	}

	/**
	 * Saves the cropped bitmap as a new timestamped JPEG at quality 80. It repoints mFile to that
	 * file and stores its URI for onResume. Any failure is only logged, and mFile may already
	 * point at the new file.
	 */
	public void pickPhoto(Intent data) {
		if (data != null) {
			Bitmap bit = null;
			try {
				bit = (Bitmap) data.getExtras().getParcelable("data");
				int width = bit.getWidth();
				mPortraitIv.setImageBitmap(Utils
						.createCircleImage(bit, width));
				long mCurrentTime = System.currentTimeMillis();
				String fileName = Long.toString(mCurrentTime) + ".jpg";
				String path = Environment.getExternalStorageDirectory() + "/"
						+ DBConst.PATH_IMAGE + "/" + "portrait";
				File photoPath = new File(path);
				// mkdirs is needed because the gallery path never passes through the camera branch
				// that creates this directory.
				photoPath.mkdirs();
				mFile = new File(photoPath, fileName);
				FileOutputStream fos = new FileOutputStream(mFile);
				try {
					bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					mPortraitIv.setImageBitmap(Utils.createCircleImage(bit,width));
					fos.flush();
				} finally {
					fos.close();
				}
				Utils mUtils = new Utils(this);
				mUtils.setUserHeadPortrait(Uri.fromFile(mFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the camera target mFile with the cropped bitmap. It then decodes the file back
	 * with a sample size and records its URI as the portrait. A result with no extras changes
	 * nothing.
	 */
	public void takePhoto(Intent data) {
		if (data.getExtras() == null)
			return;
		Bitmap bitmap = null;
		bitmap = (Bitmap) data.getExtras().getParcelable("data");

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		int rawWidth = opt.outWidth;
		int rawHeight = opt.outHeight;
		int reqWidth = 200;
		int reqHeight = 200;
		// The larger of the integer quotients raw/200 is used as the sample size. A quotient of 0
		// or 1 means the image is already no bigger than 200, so 1 is used instead.
		int scale = (rawWidth / reqWidth) > (rawHeight / reqHeight) ? (rawWidth / reqWidth)
				: (rawHeight / reqHeight);// 求出缩放
		if (scale > 1) {
			opt.inSampleSize = scale;// 设置缩放
		} else {// 求出来scale为0 则说明图片尺寸比要求的尺寸小
			opt.inSampleSize = 1;
		}
		opt.inJustDecodeBounds = false;

		try { 
			FileOutputStream fos = new FileOutputStream(mFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), opt);
				int width = bitmap.getWidth();
				mPortraitIv.setImageBitmap(Utils.createCircleImage(bitmap, width));
				// A separate Utils instance writes the portrait URI, the same way pickPhoto does.
				Utils mUtils = new Utils(this);
				mUtils.setUserHeadPortrait(Uri.fromFile(mFile));
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
