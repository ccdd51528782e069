/*
 * Shows the user's profile page and its menu rows. onCreate inflates the layout, then
 * autoLoad_self_center looks up the views and registers this activity as click listener on the
 * menu rows. Each onResume reloads the portrait, nickname, province and city from Utils, so values
 * changed on other screens appear on return. onResume also hides SecondView's static pager when it
 * exists. Row clicks open the account, circle log, setting or favorite screens, or show a toast
 * for the activity row, and onDestroy releases the image views' cached bitmaps.
 */
package com.fentalix.muscle.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.Utils;

/**
 * 我的
 */
public class SelfInfoView extends AbstractView implements View.OnClickListener {

	private Utils mUtils;
	/**
	 * Same object as this; assigned in onCreate before any use.
	 */
	private SelfInfoView mContext;

	private TextView user_nickname_tv;
	private RelativeLayout rl_portrait_nickname,
			location_info_rl;
	private ImageView portrait_iv, iv_user_info, iv_favor, iv_setting,
			iv_mobi_activity;
	private RelativeLayout rl_user_info,
	 rl_mobi_activity, rl_setting, rl_favor, rl_mobi_circle_log;

	private TextView province_name_tv;
	private TextView city_name_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_center);
		mContext = this;
		autoLoad_self_center() ;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh Utils is built on every resume, and the text fields below read through it.
		mUtils = new Utils(mContext);
		try{
			// The stored portrait is a URI string; the image is decoded at full size through
			// MediaStore and handed to Utils.createCircleImage with its own width.
			String portraitUrl = mUtils.getUserHeadPortrait();
			if (!Utils.isEmpty(portraitUrl))
			{
				Uri uri = Uri.parse(portraitUrl);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				int width = bitmap.getWidth();
				portrait_iv.setImageBitmap(Utils.createCircleImage(bitmap, width));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		user_nickname_tv.setText(mUtils.getUserNickName());
		province_name_tv.setText(mUtils.getUserProvince());
		city_name_tv.setText(mUtils.getUserCity());
		// mMobiWavePager is a static field of SecondView, so this screen hides another screen's
		// view each time it resumes.
		if (SecondView.mMobiWavePager != null)
			SecondView.mMobiWavePager.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The same three steps repeat for each of the five image views: enable the drawing cache,
		// recycle its bitmap if one is returned, then set resource 0 to drop the image.
		portrait_iv.setDrawingCacheEnabled(true);
		Bitmap bitmap1 = portrait_iv.getDrawingCache();
		if (bitmap1 != null) {
			bitmap1.recycle();
		}
		portrait_iv.setImageResource(0);

		iv_user_info.setDrawingCacheEnabled(true);
		Bitmap bitmap2 = iv_user_info.getDrawingCache();
		if (bitmap2 != null) {
			bitmap2.recycle();
		}
		iv_user_info.setImageResource(0);

		iv_favor.setDrawingCacheEnabled(true);
		Bitmap bitmap3 = iv_favor.getDrawingCache();
		if (bitmap3 != null) {
			bitmap3.recycle();
		}
		iv_favor.setImageResource(0);
		iv_setting.setDrawingCacheEnabled(true);
		Bitmap bitmap4 = iv_setting.getDrawingCache();
		if (bitmap4 != null) {
			bitmap4.recycle();
		}
		iv_setting.setImageResource(0);

		iv_mobi_activity.setDrawingCacheEnabled(true);
		Bitmap bitmap5 = iv_mobi_activity.getDrawingCache();
		if (bitmap5 != null) {
			bitmap5.recycle();
		}
		iv_mobi_activity.setImageResource(0);
		System.gc();
	}

	// //////////////////////////个人信息设置----启动///////////////////////////////
	@Override
	public void onClick(View v) {
		// rl_mobi_activity opens nothing and only shows the not_open string; ids with no case fall
		// through to default and do nothing.
		switch (v.getId()) {
		case R.id.rl_user_info:
			Intent it1 = new Intent(mContext, AccountView.class);
			startActivity(it1);
			break;
		case R.id.rl_mobi_circlelog:
			Intent it = new Intent(mContext, CircleLogView.class);
			startActivity(it);
			break;
		case R.id.rl_mobi_activity:
			BitmapUtil.showToast(mContext, R.string.not_open);
			break;
		case R.id.rl_setting:
			Intent it3 = new Intent(mContext, SettingView.class);
			startActivity(it3);
			break;
		case R.id.rl_favor:
			Intent it4 = new Intent(mContext, FavoriteView.class);
			startActivity(it4);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after setContentView because it finds views in the inflated layout; onResume and
	 * onDestroy rely on the fields set here. rl_portrait_nickname and location_info_rl are looked
	 * up but get no listener.
	 */
	public void autoLoad_self_center() {
		rl_portrait_nickname = (RelativeLayout) findViewById(R.id.rl_portrait_nickname);
		portrait_iv = (ImageView) findViewById(R.id.portrait_iv);
		user_nickname_tv = (TextView) findViewById(R.id.user_nickname_tv);
		location_info_rl = (RelativeLayout) findViewById(R.id.location_info_rl);
		province_name_tv = (TextView) findViewById(R.id.province_name_tv);
		city_name_tv = (TextView) findViewById(R.id.city_name_tv);

		rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
		rl_user_info.setOnClickListener(this);

		rl_mobi_activity = (RelativeLayout) findViewById(R.id.rl_mobi_activity);
		rl_mobi_activity.setOnClickListener(this);

		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		rl_setting.setOnClickListener(this);

		rl_favor = (RelativeLayout) findViewById(R.id.rl_favor);
		rl_favor.setOnClickListener(this);

		// These four icons get no listener; they are kept so onDestroy can release their bitmaps.
		iv_user_info = (ImageView) findViewById(R.id.iv_user_info);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_mobi_activity = (ImageView) findViewById(R.id.iv_mobi_activity);
		rl_mobi_circle_log = (RelativeLayout) findViewById(R.id.rl_mobi_circlelog);
		rl_mobi_circle_log.setOnClickListener(this);
	}

	// //////////////////////////个人信息设置----结束///////////////////////////////
}
