/*
 * Shows the thumbnail of a picture handed over in the launching Intent, lets the user type a
 * description, and asks for an upload by broadcasting a "mobicustomUIAction" Intent. The uploaded
 * picture and thumbnail URLs are passed back in through setPicUrl and setPicThumbUrl. submitShow
 * then broadcasts them with the tag label and the typed text. Both setters must be called before
 * submitShow, or it closes the screen without sending anything. A receiver registered in onCreate
 * listens for three actions and is unregistered in onDestroy.
 */
package com.fentalix.muscle.view.show;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;

public class ShowUploadView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "ShowUploadView";

	private ShowUploadView mContext = null;

	private String mUploadPicPath = "";
	private String mUploadPicThumbPath = "";

	private ActionReceiver mReceiver = null;

	/**
	 * Creates the receiver only once, then registers it for the network-failure action and two
	 * refresh actions.
	 */
	private void registerReceiver() {
		if (mReceiver == null) {
			// receiver for the show upload screen
			mReceiver = ReceiverFactory
					.create(115);
		}
		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshmobishowupload");
		filter.addAction("mobicustomactionrefreshmobishowshubmit");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Clearing the field makes a second call do nothing, and any exception from unregistering is
	 * only printed.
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
		this.mContext = this;
		// Registered before the views exist, and paired with the unregisterReceiver call in
		// onDestroy.
		registerReceiver();
		mShowTags = getResources().getStringArray(R.array.show_tags);
		setContentView(R.layout.show_upload_pictrue_word);
		if (getIntent() == null) {
			onBackPressed();
		}
		mUploadPicPath = getIntent().getStringExtra("file_path");
		mUploadPicThumbPath = getIntent().getStringExtra("file_thumb_path");
		mTagPosition = getIntent().getIntExtra("tag_position", -1);
		// The label comes from the show_tags array at the position given in the Intent, and
		// submitShow sends it as "label".
		label = mShowTags[mTagPosition];
		// With no thumbnail path there is nothing to preview, so the screen closes.
		if (StringUtil.isBlank(mUploadPicThumbPath)) {
			onBackPressed();
		}
		autoLoad_show_upload_pictrue_word();
	}

	private ImageView iv_back;

	private TextView tv_continue;

	private EditText et_content;

	private ImageView iv_thumb;

	public void autoLoad_show_upload_pictrue_word() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_continue = (TextView) findViewById(R.id.tv_continue);
		tv_continue.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		// The thumbnail file is decoded straight into a Bitmap for the preview.
		if (StringUtil.isNotBlank(mUploadPicThumbPath)) {
			iv_thumb.setImageBitmap(BitmapFactory
					.decodeFile(mUploadPicThumbPath));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent mKeyEvent) {
		// A back key press is handled on ACTION_DOWN, and false is returned instead of passing the
		// event to the superclass.
		if (mKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		}
		return super.dispatchKeyEvent(mKeyEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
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
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_continue:
			// Continue always uploads the original picture (type 1) and tells the user to wait.
			sendUploadShow(1);
			BitmapUtil.showToast(mContext, R.string.uploading_holdon);
			break;
		}
	}

	// type 1 uploads the original picture, type 2 the thumbnail
	public void sendUploadShow(int type) {
		// For example, type 1 sets file_path to mUploadPicPath and file_type to 1. Any type other
		// than 1 or 2 sends file_type with no file_path.
		final Intent myIntent = new Intent("mobicustomUIAction");
		myIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_GET_TOKEN);
		switch (type) {
		case 2:
			myIntent.putExtra("file_path", mUploadPicThumbPath);
			break;
		case 1:
			myIntent.putExtra("file_path", mUploadPicPath);
			break;
		}
		myIntent.putExtra("file_type", type);
		sendBroadcast(myIntent);
	}

	/**
	 * Opens the tag detail screen with tag_type 2 and the same tag position this screen received.
	 */
	public void intentToShowTagDetail() {
		Intent intent = new Intent(mContext, ShowTagDetailView.class);
		intent.putExtra("tag_type", 2);
		intent.putExtra("tag_position", mTagPosition);
		startActivity(intent);
	}

	private String mPicUrl = "";

	/**
	 * Stored for submitShow, which refuses to send while this is blank.
	 */
	public void setPicUrl(String url) {
		this.mPicUrl = url;
	}

	private String mPicThumbUrl = "";

	public void setPicThumbUrl(String url) {
		this.mPicThumbUrl = url;
	}

	private int mTagPosition = -1;

	private String[] mShowTags = null;

	/**
	 * Each of the three values is checked in turn, and the first blank one closes the screen
	 * without sending. The description is read from the text field at call time and may be empty.
	 */
	public void submitShow() {
		if (StringUtil.isBlank(mPicUrl)) {
			onBackPressed();
			return;
		}
		if (StringUtil.isBlank(mPicThumbUrl)) {
			onBackPressed();
			return;
		}
		if (StringUtil.isBlank(label)) {
			onBackPressed();
			return;
		}
		final Intent myIntent = new Intent("mobicustomUIAction");
		myIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_SHOW_SUBMIT);
		myIntent.putExtra("image_url", mPicUrl);
		myIntent.putExtra("thumb", mPicThumbUrl);
		myIntent.putExtra("label", label);
		myIntent.putExtra("describe", et_content.getText().toString());
		MyLog.e(TAG, "mPicUrl=" + mPicUrl);
		sendBroadcast(myIntent);
	}

	/**
	 * Set in onCreate from mShowTags and read only by submitShow.
	 */
	private String label = "";

}
