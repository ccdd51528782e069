/*
 * Shows the daily practice screen: a voice clip from raw resources and a demo video streamed from
 * a URL, chosen once per calendar day and kept for the rest of that day. onCreate binds the views,
 * chooses the voice and video indexes through generateWhichToPlay, builds the MediaPlayer for that
 * voice and starts it, then loads the video. The video only plays after the stream is prepared and
 * the play button is tapped. The voice player is shared by the click handler, its own completion
 * listener and the lifecycle methods, which release and rebuild it.
 */
package com.fentalix.muscle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.CallTrainerView;
import com.fentalix.muscle.view.ShakeILikeView;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;

import java.util.Random;

public class DailyPracticeDialog extends AbstractView implements View.OnClickListener {
	private Activity mContext;
	MediaController controller = null;
	private VideoView vv_daily;
	private MediaPlayer mMediaPlayer = null;
	private RelativeLayout rl_voice;
	private Utils mUtils = null;
	private TextView daily_doing_name;
	private ImageView daily_voice, iv_daily_practice_close;
	/**
	 * Index of the voice clip, 0 to 6; it names the raw resource "dd" followed by this number.
	 */
	private int mVoicePostiton = 0;
	private TextView tv_loading;
	/**
	 * Index of the video, 0 to 25, used as the same index into both videoName and videoUrl.
	 */
	private int mVideoPostiton = 0;
	private LinearLayout ll_totest;
	private ImageView iv_start_playvideo;
	private String[] videoName = null;
	private String[] videoUrl = null;
	private ImageView icon_daily_enter;
	private TextView tv_question_fb;
	private TextView tv_toskip_test;
	private TextView tv_yao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_practice);
		mContext = this;
		mUtils = new Utils(mContext);
		// Having no network only shows a toast; the screen still loads, and the play button checks
		// the network again.
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			BitmapUtil.showToast(mContext, R.string.non_network);
		}
		
		videoName = mContext.getResources().getStringArray(R.array.daily_practice_video_name);
		videoUrl = mContext.getResources().getStringArray(R.array.daily_practice_video_url);
		
		// The controller must exist before autoLoad_daily_practice attaches it to the VideoView,
		// and the views must be bound before ll_totest, playVoice and playVideo use them.
		controller = new MediaController(mContext);
		autoLoad_daily_practice();
		
		// When the saved test status is true, the entry to the mobility test is hidden.
		if (mUtils.getTestStatus()) {
			ll_totest.setVisibility(View.GONE);
		} else {
			ll_totest.setVisibility(View.VISIBLE);
		}
		
		generateWhichToPlay();
		// Runs after generateWhichToPlay so that it resolves today's voice; for example, index 3
		// resolves the raw resource named dd3.
		mVoiceId = mContext.getResources().getIdentifier("dd" + String.valueOf(mVoicePostiton), "raw", mContext.getPackageName());
		mMediaPlayer = MediaPlayer.create(mContext, mVoiceId);
		playVoice();
		playVideo();
	}
	
	public void autoLoad_daily_practice() {
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loading.setVisibility(View.VISIBLE);
		iv_start_playvideo = (ImageView) findViewById(R.id.iv_start_playvideo);
		iv_start_playvideo.setOnClickListener(this);
		iv_start_playvideo.setVisibility(View.GONE);
		iv_daily_practice_close = (ImageView) findViewById(R.id.iv_daily_practice_close);
		iv_daily_practice_close.setOnClickListener(this);
		daily_voice = (ImageView) findViewById(R.id.daily_voice);
		daily_doing_name = (TextView) findViewById(R.id.daily_doing_name);
		vv_daily = (VideoView) findViewById(R.id.vv_daily);
		vv_daily.setZOrderOnTop(true);
		vv_daily.setMediaController(controller);
		vv_daily.requestFocus();
		tv_question_fb = (TextView) findViewById(R.id.tv_question_fb);
		tv_question_fb.setOnClickListener(this);
		ll_totest = (LinearLayout) findViewById(R.id.ll_totest);
		ll_totest.setOnClickListener(this);
		tv_toskip_test = (TextView) findViewById(R.id.tv_toskip_test);
		
		// The pressed state shows black; the second, default entry gives the daily_practice_name
		// colour in every other state.
		ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[1]},
	            new int[]{mContext.getResources().getColor(R.color.black), mContext.getResources().getColor(R.color.daily_practice_name)});
		tv_toskip_test.setTextColor(colors);
		
		icon_daily_enter = (ImageView) findViewById(R.id.icon_daily_enter);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_voice.setOnClickListener(this);
		tv_yao = (TextView) findViewById(R.id.tv_yao);
		tv_yao.setOnClickListener(this);
	}
	
	/**
	 * 产生本次的播放方案
	 */
	private void generateWhichToPlay() {
		long now = System.currentTimeMillis();
		long before = mUtils.getLastDailyPracticeTime();
		// With no saved time yet, the voice starts at 0 and the video is random.
		if (before == 0) { //初始的时候
			mVoicePostiton = 0;
			mVideoPostiton = new Random().nextInt(26);
		} else {
			boolean flag = DateUtil.isAnotherDay(now, before);
			if (flag) { //不是同一天 意味着方案应该更新
				// On a new day the voice advances cyclically, so a last value of 6 gives (6 + 1) %
				// 7 = 0. The video is random, but it moves one step if it equals the last saved
				// one (25 becomes 0), so a new day never repeats the last saved video.
				mVoicePostiton = (mUtils.getLastDailyPracticeVoice() + 1) % 7;
				mVideoPostiton = new Random().nextInt(26);
				if (mVideoPostiton == mUtils.getLastDailyPracticeVideo()) {
					mVideoPostiton = (mVideoPostiton + 1) % 26;
				}
			} else { //是同一天, 采用原先老的方案
				mVoicePostiton = mUtils.getLastDailyPracticeVoice();
				mVideoPostiton = mUtils.getLastDailyPracticeVideo();
			}
		}
		//不管是不是同一天, 当前的方案都必须得保存
		mUtils.setLastDailyPracticeTime(now);
		mUtils.setLastDailyPracticeVideo(mVideoPostiton);
		mUtils.setLastDailyPracticeVoice(mVoicePostiton);
	}
	
	/**
	 * Raw resource id of the voice clip, kept so the player can be rebuilt after it is released.
	 */
	private int mVoiceId = -1;
	/**
	 * 播放或暂停语音
	 */
	private void playVoice() {
		MyLog.e("playVoice()", "playVoice()");
		try {
			// Acts as a toggle. A playing clip is paused and its animated icon hidden; otherwise
			// the icon's AnimationDrawable starts and playback starts or resumes.
			if (mMediaPlayer.isPlaying()) {
				MyLog.e("playVoice()", "isPlaying()");
				mMediaPlayer.pause();
				daily_voice.setVisibility(View.INVISIBLE);
			} else {
				MyLog.e("playVoice()", "pause");
				daily_voice.setVisibility(View.VISIBLE);
				AnimationDrawable AniDraw3 = (AnimationDrawable) daily_voice
						.getDrawable();
				AniDraw3.start();
				// After the clip ends, the player is released and a fresh one is created from
				// mVoiceId, so the next tap plays from the start.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mMediaPlayer.reset();
						mMediaPlayer.release();
						mMediaPlayer = null;
						mMediaPlayer = MediaPlayer.create(mContext, mVoiceId);
						daily_voice.setVisibility(View.INVISIBLE);
					}
				});
				mMediaPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void playVideo() {
		// The modulo keeps the index within 0 to 25 for both arrays.
		daily_doing_name.setText(videoName[mVideoPostiton % 26]);
		vv_daily.setVideoURI(Uri.parse(HttpUrls.url(videoUrl[mVideoPostiton % 26])));
		// The loading text stays until the stream is prepared; only then is the play button shown,
		// and playback waits for its tap.
		vv_daily.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				iv_start_playvideo.setVisibility(View.VISIBLE);
				tv_loading.setVisibility(View.GONE);
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_daily_practice_close:
			onBackPressed();
			break;
		case R.id.rl_voice:
			playVoice();
			break;
		case R.id.tv_yao:
			startActivity(new Intent(mContext, ShakeILikeView.class));
			finish();
			break;
		case R.id.iv_start_playvideo:
			// Playback needs a network. On a non-WiFi connection it still starts, but first warns
			// with a toast.
			if (DeviceUtil.isNetworkAvailable(mContext)) {
				if (!DeviceUtil.isWifiAvailable(mContext)) {
					BitmapUtil.showToast(mContext, R.string.liuliang);//非WiFi网络时提示流量
				}
				vv_daily.start();
				iv_start_playvideo.setVisibility(View.GONE);
			} else {
				BitmapUtil.showToast(mContext, R.string.non_network);
			}
			break;
		case R.id.tv_question_fb:
			// Opens the other screen, then closes this one through onBackPressed.
			mContext.startActivity(new Intent(mContext, CallTrainerView.class));
			onBackPressed();
			break;
		case R.id.ll_totest:
			mContext.startActivity(new Intent(mContext, MobiTestPreView.class));
			onBackPressed();
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The voice player is released on every pause; onResume rebuilds it from mVoiceId, so
		// after returning the clip plays from the beginning.
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(mContext, mVoiceId);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check is needed because onPause has usually released the player already.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}
}
