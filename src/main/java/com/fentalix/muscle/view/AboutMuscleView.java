/*
 * Builds the about screen. It loads the about_muscle layout, shows the app name with the installed
 * version name, and wires each row to one action in onClick. The rows open the market details
 * page, the team page, the official website in WebsiteView, the user agreement and the update log,
 * while the check-update row runs an Umeng update check whose listener reports the result. The
 * progress dialog field is shared by onClick, the update listener and onDestroy, and both back
 * paths, the hardware key and the back icon, end in onBackPressed.
 */
package com.fentalix.muscle.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.BitmapUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutMuscleView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "AboutMuscleView";
	/**
	 * Holds this activity so the anonymous update listener can pass it as a Context, where a bare
	 * this would mean the listener.
	 */
	private AboutMuscleView mContext = null;

	private ImageView iv_back = null;
	private TextView tv_title = null;
	private RelativeLayout rl_like_to_goals = null;
	private RelativeLayout rl_attention_muscle = null;
	private RelativeLayout rl_official_website = null;
	private RelativeLayout rl_user_agreement = null;
	private RelativeLayout rl_upgrade_instructions = null;
	private RelativeLayout rl_check_update = null;
	private TextView tv_version_info = null;
	/**
	 * Non-null only while an update check waits for its first result; the listener treats a
	 * non-null value as the sign that the result still needs handling.
	 */
	private ProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.about_muscle);

		autoLoad_about_muscle();
	}

	public void autoLoad_about_muscle() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.about_muscle);

		rl_like_to_goals = (RelativeLayout) findViewById(R.id.rl_like_to_goals);
		rl_like_to_goals.setOnClickListener(this);

		rl_attention_muscle = (RelativeLayout) findViewById(R.id.rl_attention_muscle);
		rl_attention_muscle.setOnClickListener(this);

		rl_official_website = (RelativeLayout) findViewById(R.id.rl_official_website);
		rl_official_website.setOnClickListener(this);

		rl_user_agreement = (RelativeLayout) findViewById(R.id.rl_user_agreement);
		rl_user_agreement.setOnClickListener(this);

		rl_upgrade_instructions = (RelativeLayout) findViewById(R.id.rl_upgrade_instructions);
		rl_upgrade_instructions.setOnClickListener(this);

		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_check_update.setOnClickListener(this);

		tv_version_info = (TextView) findViewById(R.id.tv_version_info);
		// For an app_name string A and a version name 1.0 the label reads "A v1.0"; if the version
		// lookup fails it reads "A v".
		tv_version_info.setText(new StringBuilder(getString(R.string.app_name)).append(" v").append(getVersionName()).toString());
	}

	/**
	 * Reads versionName for this package from the PackageManager; a NameNotFoundException prints
	 * its trace and leaves the empty string to be returned.
	 */
	private String getVersionName() {
		String versionName = "";
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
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
		// Only the down event of the back key is handled here. It never reaches super, so the
		// framework's own back handling, which starts from that down event, does not also run, and
		// the screen closes once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDialog = null;
		System.gc();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 打开应用市场详情页
		case R.id.rl_like_to_goals:
			StringBuilder builder = new StringBuilder();
			// The package id is a fixed literal rather than getPackageName(), so the market page
			// opened is always for that id.
			builder.append("market://details?id=");
			builder.append("com.fentalix.muscle");
			Uri uri = Uri.parse(builder.toString());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app on this device handles market links
			}
			break;

		// 关注团队
		case R.id.rl_attention_muscle:
			intent = new Intent(mContext, AttentionMuscleView.class);
			startActivity(intent);
			break;

		/**
		 * 官网
		 */

		case R.id.rl_official_website:
			Intent myIntent = new Intent(mContext, WebsiteView.class);
			// The title and the address travel to WebsiteView as the extras page_title and
			// page_url.
			myIntent.putExtra("page_title", getString(R.string.official_website));
			myIntent.putExtra("page_url", HttpUrls.MOBI_OFFICIAL_WEBSITE);
			startActivity(myIntent);
			break;

		// 用户协议
		case R.id.rl_user_agreement:
			intent = new Intent(mContext, UserAgreementView.class);
			startActivity(intent);
			break;

		// 升级说明
		case R.id.rl_upgrade_instructions:
			intent = new Intent(mContext, VersionUpdateLogView.class);
			startActivity(intent);
			break;

		// 检查更新
		case R.id.rl_check_update:
			// The dialog is not indeterminate and the user can cancel it; cancelling hides it but
			// leaves mDialog set, so a result that arrives afterwards is still reported.
			mDialog = ProgressDialog.show(mContext, "", getString(R.string.checking_update), false, true);
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.update(mContext);
			// With automatic popup turned off, the listener below decides what the user sees.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// mDialog is cleared after the first result and when the screen is destroyed.
					// Any later callback for the same check is then ignored.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;

						// Status 0 passes the response to Umeng's own update dialog, 1 to 3 each
						// show one toast string, and any other value only closes the progress
						// dialog.
						switch (updateStatus) {
						case 0:
							UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
							break;
						case 1:
							BitmapUtil.showToast(mContext, R.string.update_noupdate);
							break;
						case 2:
							BitmapUtil.showToast(mContext, R.string.update_wifi);
							break;
						case 3:
							BitmapUtil.showToast(mContext, R.string.update_timeout);
							break;
						}
					}
				}
			});
			break;

		// 返回
		case R.id.iv_back:
			onBackPressed();

			break;

		default:
			break;
		}
	}

}
