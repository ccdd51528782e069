/*
 * Video player for a six-step mobility test, with positions 0 to 5. Each step shows a streamed
 * clip, its name and number, tip lines and three answer buttons (A, B, C). The starting step comes
 * from the "current_position" intent extra. Every move to another step reloads the screen in
 * order: prepareMusicAsynchronous, setViewContent, then initSelection. An answer is written into
 * the static MobiTestActionView.actionABC array at the current index, which this screen shares
 * with MobiTestActionView, and then the screen advances. Answering at step 5 closes the screen and
 * sets MobiTestActionView.isFromActionVideo.
 */
package com.fentalix.muscle.view.mobitest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.VideoView;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;

public class MobiTestActionVideoView extends AbstractView implements View.OnClickListener {
	private MobiTestActionVideoView mContext = null;
	VideoView videoWindow = null;
	/**
	 * Rebuilt on each step as the base URL plus the one-based step number plus ".mp4"; for
	 * example, position 0 ends in "1.mp4".
	 */
	private String test_url = "";
	MediaController controller = null;
	/**
	 * Indexed by step position, together with actionTips; each tips entry holds newline-separated
	 * lines.
	 */
	private String[] actionNames;
	private String[] actionTips = null;
	/**
	 * The current step, kept within 0..5 by the navigation handlers.
	 */
	private int mCurrentPosition = 0;
	private static final String TAG = "MobiTestActionVideoView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Both arrays are loaded before setViewContent indexes them.
		actionNames = getResources().getStringArray(R.array.fms_test_sctions_name);
		actionTips = getResources().getStringArray(R.array.action_tips);

		setContentView(R.layout.mobi_test_video);
		// Binds the views first, because the visibility changes at 275 and the video calls below
		// need rl_last, rl_next and the detail container. videoWindow is looked up afterwards but
		// before prepareMusicAsynchronous uses it.
		autoLoad_mobi_test_video();
		videoWindow = (VideoView) findViewById(R.id.videoWindow);
		if (getIntent() != null) {
			// Falls back to -1 when the extra is missing.
			mCurrentPosition = getIntent().getIntExtra("current_position", -1);
		}
		controller = new MediaController(mContext);
		// Only the two end steps change button visibility here; a middle step keeps the layout's
		// default visibility.
		if (mCurrentPosition == 0) {
			rl_last.setVisibility(View.INVISIBLE);
			rl_next.setVisibility(View.VISIBLE);
		}
		if (mCurrentPosition == 5) {
			rl_last.setVisibility(View.VISIBLE);
			rl_next.setVisibility(View.INVISIBLE);
		}

		prepareMusicAsynchronous(mCurrentPosition);
		setViewContent(mCurrentPosition);
		initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
	}

	private RelativeLayout rl_loading;

	/**
	 * Finds the views and attaches click listeners. It also sizes the video container to the full
	 * screen width and a 16:9 height; for example, 1080 px wide gives 1080 * 9 / 16 = 607 px after
	 * integer division.
	 */
	public void autoLoad_mobi_test_video() {
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.fms_test);

		ll_vv = (LinearLayout) findViewById(R.id.ll_vv);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_vv.getLayoutParams();
		params.width = dm.widthPixels;
		params.height = dm.widthPixels * 9 / 16;
		ll_vv.setLayoutParams(params);
		video_title = (TextView) findViewById(R.id.video_title);
		video_num = (TextView) findViewById(R.id.video_num);
		rl_a = (RelativeLayout) findViewById(R.id.rl_a);
		rl_a.setOnClickListener(this);
		rl_b = (RelativeLayout) findViewById(R.id.rl_b);
		rl_b.setOnClickListener(this);
		rl_c = (RelativeLayout) findViewById(R.id.rl_c);
		rl_c.setOnClickListener(this);

		rl_last = (RelativeLayout) findViewById(R.id.rl_last);
		rl_last.setOnClickListener(this);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		rl_next.setOnClickListener(this);

		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
	}

	/**
	 * Builds the URL for the step, stops any clip still playing and sets the new URI. On prepare,
	 * the loading overlay is hidden and playback starts. All three listeners are attached again on
	 * every call.
	 */
	void prepareMusicAsynchronous(final int position) {
		videoWindow.setMediaController(controller);
		test_url = HttpUrls.MOBITEST_VIDEO + String.valueOf(position + 1) + ".mp4";
		if (videoWindow.isPlaying()) {
			videoWindow.stopPlayback();
		}
		try {
			if (StringUtil.isBlank(test_url)) {
				onBackPressed();
			}
			videoWindow.setVideoURI(Uri.parse(test_url));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		videoWindow.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				rl_loading.setVisibility(View.GONE);
				asyncMediaPlayer.start();
			}
		});
		videoWindow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		videoWindow.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MyLog.e(TAG, "what=" + what + ",extra=" + extra);
				// An invalid progressive-playback error shows a dialog. IO, timeout and -1003
				// errors show a no-network toast after one second and leave the screen. Any other
				// error shows the unknown-error dialog. Returning true reports the error as
				// handled.
				if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
					new AlertDialog.Builder(mContext).setTitle(android.R.string.VideoView_error_title).setMessage(android.R.string.VideoView_error_text_invalid_progressive_playback).setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setCancelable(false).show();
				} else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BitmapUtil.showToast(mContext, R.string.no_network);
							onBackPressed();
						}
					}, 1000);
				} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BitmapUtil.showToast(mContext, R.string.no_network);
							onBackPressed();
						}
					}, 1000);
				} else if (extra == -1003) {
					// connection lost: treated as no network
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BitmapUtil.showToast(mContext, R.string.no_network);
							onBackPressed();
						}
					}, 1000);
				} else {
					new AlertDialog.Builder(mContext).setTitle(android.R.string.VideoView_error_title).setMessage(android.R.string.VideoView_error_text_unknown).setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setCancelable(false).show();
				}
				return true;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void setViewContent(final int position) {
		// Clears the previous step's tip rows so they don't pile up when switching steps.
		ll_detail.removeAllViews();
		video_title.setText(actionNames[position]);
		// For example, position 2 shows the "action" string followed by "3".
		video_num.setText(getString(R.string.action) + String.valueOf(position + 1));
		// Each line of the tip text becomes its own inflated row; a tip "a\nb" gives two rows.
		String[] s = actionTips[position].split("\n");
		for (int i = 0; i < s.length; i++) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_mobitest_videodetail, null);
			TextView tv_detail = (TextView) ll.findViewById(R.id.tv_detail);
			tv_detail.setText(s[i]);
			ll_detail.addView(ll);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, so the screen finishes even if the default handling
		// didn't.
		finish();

		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent;
		// Back is handled on key-down, and the event is reported as unconsumed by returning false.
		// Every other key, including back key-up, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			dispatchKeyEvent = false;
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;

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
		System.gc();
	}

	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_vv;
	private TextView video_title;
	private TextView video_num;
	private RelativeLayout rl_a;
	private RelativeLayout rl_b;
	private RelativeLayout rl_c;
	private RelativeLayout rl_last;
	private RelativeLayout rl_next;
	private LinearLayout ll_detail;

	/**
	 * Highlights the button for a stored answer (0 = A, 1 = B, 2 = C) and clears the other two;
	 * any other value clears all three.
	 */
	private void initSelection(int abc) {
		switch (abc) {
		case 0:
			rl_a.setSelected(true);
			rl_b.setSelected(false);
			rl_c.setSelected(false);
			break;
		case 1:
			rl_a.setSelected(false);
			rl_b.setSelected(true);
			rl_c.setSelected(false);
			break;
		case 2:
			rl_c.setSelected(true);
			rl_a.setSelected(false);
			rl_b.setSelected(false);
			break;
		default:
			rl_a.setSelected(false);
			rl_b.setSelected(false);
			rl_c.setSelected(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			MobiTestActionView.isFromActionVideo = true;
			break;
		case R.id.rl_next:
			// Clamped at 5. At the last step the next button is hidden, and the previous button is
			// shown.
			mCurrentPosition += 1;
			if (mCurrentPosition >= 5) {
				mCurrentPosition = 5;
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.INVISIBLE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			}
			prepareMusicAsynchronous(mCurrentPosition);
			setViewContent(mCurrentPosition);
			initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
			break;
		case R.id.rl_last:
			// The previous button is hidden at step 0, and invisible views get no clicks, so this
			// button can't take the position below 0.
			mCurrentPosition -= 1;
			if (mCurrentPosition == 0) {
				rl_last.setVisibility(View.INVISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			}
			prepareMusicAsynchronous(mCurrentPosition);
			setViewContent(mCurrentPosition);
			initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
			break;
		case R.id.rl_a:
			rl_a.setSelected(true);
			rl_b.setSelected(false);
			rl_c.setSelected(false);
			// The answer is stored before advancing, so initSelection on the next step reads that
			// step's own saved answer.
			MobiTestActionView.actionABC[mCurrentPosition] = 0;

			// At the last step the screen finishes and the flag is set. Execution still continues:
			// the increment is clamped back to 5, so step 5 is reloaded on the finishing screen.
			if (mCurrentPosition == 5) {
				onBackPressed();
				MobiTestActionView.isFromActionVideo = true;
			}
			mCurrentPosition += 1;
			if (mCurrentPosition >= 5) {
				mCurrentPosition = 5;
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.INVISIBLE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			}
			prepareMusicAsynchronous(mCurrentPosition);
			setViewContent(mCurrentPosition);
			initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
			break;
		case R.id.rl_b:
			rl_a.setSelected(false);
			rl_b.setSelected(true);
			rl_c.setSelected(false);
			// Same flow as button A, storing answer 1.
			MobiTestActionView.actionABC[mCurrentPosition] = 1;

			if (mCurrentPosition == 5) {
				onBackPressed();
				MobiTestActionView.isFromActionVideo = true;
			}
			mCurrentPosition += 1;
			if (mCurrentPosition >= 5) {
				mCurrentPosition = 5;
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.INVISIBLE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			}
			prepareMusicAsynchronous(mCurrentPosition);
			setViewContent(mCurrentPosition);
			initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
			break;
		case R.id.rl_c:
			rl_c.setSelected(true);
			rl_a.setSelected(false);
			rl_b.setSelected(false);
			// Same flow as button A, storing answer 2.
			MobiTestActionView.actionABC[mCurrentPosition] = 2;

			if (mCurrentPosition == 5) {
				onBackPressed();
				MobiTestActionView.isFromActionVideo = true;
			}
			mCurrentPosition += 1;
			if (mCurrentPosition >= 5) {
				mCurrentPosition = 5;
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.INVISIBLE);
			} else {
				rl_last.setVisibility(View.VISIBLE);
				rl_next.setVisibility(View.VISIBLE);
			}
			prepareMusicAsynchronous(mCurrentPosition);
			setViewContent(mCurrentPosition);
			initSelection(MobiTestActionView.actionABC[mCurrentPosition]);
			break;

		default:
			break;
		}
	}
}
