/*
 * Plays the exercise videos of one saved plan in order, shows each item's preparation, procedure
 * and tips text, and counts repetitions and elapsed time. In onResume the plan's items are
 * reloaded from the shared table service, and either playback starts at once or, in start-exercise
 * mode, after a four-second countdown. Each video completion drives the repetition and set
 * counters through the completion listener in playMusic, which can advance to the next item or
 * open the completion screen. A Timer posts one message a second to a Handler that renders the
 * elapsed time, and a second Handler animates a falling-flower overlay. Toolbar clicks share,
 * favorite, toggle the bell sound or step through the list.
 */
package com.fentalix.muscle.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.FlowersView;
import com.fentalix.muscle.component.HoloCircularProgressBar;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.MuscleTableColumns;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class VideoViewerSavedPlanView extends AbstractView implements View.OnClickListener {
	/**
	 * Static, so any part of the app can set it; the next onResume then closes this screen instead
	 * of reloading.
	 */
	public static boolean isFinish = false;
	private static final String TAG = "VideoViewerSavedPlanView";
	private ImageView iv_back, iv_share, iv_favor, iv_bell;
	private VideoView mVideoView;
	private RelativeLayout bt_next, bt_last, rl_tips;
	private VideoViewerSavedPlanView mContext;
	private TextView tv_title, tv_muscle_name, tv_tips, tv_ready,tv_countdown, tv_procedure;
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();
	private int currentListIndex = 0;
	/**
	 * Stream address read only by prepareMusicAsynchronous.
	 */
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	private SharedPreferences mPrefs;
	private HoloCircularProgressBar hpb;
	private ObjectAnimator mProgressBarAnimator;
	private CountDownTimer mCountDownTimer;
	private FlowersView fv = null;
	private TextView tv_action_cishu, tv_timelong;
	/**
	 * progressZushu counts finished passes through the whole list (sets); progressCishu counts
	 * repetitions of the current item, starting at 1.
	 */
	private int progressZushu = 0, progressCishu = 0;
	private boolean isFromStartExercise = false;
	/**
	 * Static, so the last intent's values are shared by every instance of this screen.
	 */
	private static int totalCishu;
	private static int totalZushu;
	private int actionCishu = 0;
	private RelativeLayout rl_countdown;
	private int plan_id;
	/**
	 * Seconds elapsed since the current item started; reset by nextMusic and lastMusic.
	 */
	private int mlCount = 0;
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	private Message msg = null;
	private String part;
	String num;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Must run before myTimer posts anything, because the timer task sends to whatever handler
	 * this field holds when it fires; each call replaces that handler.
	 */
	public void showTimer() {
		handler = new Handler() {
			// 每隔1s更新一次TextView上的数字
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					mlCount++;
					// Example: mlCount 3725 gives hour 1, min 2, sec 5, shown as "01:02:05".
					int hour = mlCount / (60 * 60);
					int min = mlCount / 60 % 60;
					int sec = mlCount % 60;
					try {
						tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", hour, min, sec));
					} catch (Exception e) {
						tv_timelong.setText("" + hour + ":" + min + ":" + sec);
						e.printStackTrace();
					}
					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	private void myTimer() {
		// A timer is created only while none exists, so repeated onResume calls do not stack
		// one-second tickers; onDestroy clears both fields.
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						if (msg != null) {
							msg = Message.obtain();
						} else {
							msg = new Message();
						}
						msg.what = 1;
						handler.sendMessage(msg);
					}
				};
			}
			// Daemon timer, first tick after one second and then every second, each sending
			// message 1 to the handler.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * 更新画面
	 */
	public void update() {
		// Resets the overlay to a single flower, then hands off to RefreshHandler, whose first
		// frame comes 200 ms later.
		fv.setEnd(false);
		fv.clearAllFlower();
		fv.addRandomFlower();

		this.mRedrawHandler.removeMessages(0);
		this.mRedrawHandler.sleep(200);
	}

	/**
	 * 刷新花朵动画
	 * 
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Adds one flower and redraws every 20 ms until stopShowFlowerView marks the view
			// ended or clears fv.
			if (fv != null && !fv.isEnd()) {
				fv.addRandomFlower();
				fv.invalidate();
				sleep(20);
			}
		}

		public void sleep(long delayMillis) {
			// Removing the pending message first keeps at most one frame queued, so the loop never
			// runs at double speed.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/*
	 * 显示花朵
	 */
	private void showFlowerView() {

		fv = (FlowersView) findViewById(R.id.flower);
		int intDrawable = R.drawable.wish_bag;
		fv.LoadFlowerImage(intDrawable);
		fv.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The flower view is sized to the full display, height before width.
		fv.SetView(dm.heightPixels, dm.widthPixels);
		update();
	}

	/*
	 * 停止显示花朵
	 */
	private void stopShowFlowerView() {
		if (this.fv != null) {
			this.fv.setEnd(true);
			fv.invalidate();
			this.fv.setVisibility(View.GONE);
		}
		// Clearing fv also stops RefreshHandler, whose loop checks for null.
		this.fv = null;

	}

	/**
	 * 显示祝福花朵动画
	 */
	public void checkFlowersShow(String smsBody) {
		showFlowerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		isFinish = false;
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		setContentView(R.layout.videoviewer);
		// The greeting flowers appear only on a special date and only while the "zhufu" preference
		// is still true (default); it is set to false right after, so at most one display happens.
		if (DateUtil.getSpecial() && mPrefs.getBoolean("zhufu", true)) {
			showFlowerView();
		}
		mPrefs.edit().putBoolean("zhufu", false).commit();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		if (mPrefs.getBoolean("bell_on", false)) {
			iv_bell.setSelected(true);
		} else {
			iv_bell.setSelected(false);
		}
		tv_muscle_name = (TextView) findViewById(R.id.tv_muscle_name);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_ready = (TextView) findViewById(R.id.tv_ready);
		tv_procedure = (TextView) findViewById(R.id.tv_procedure);
		rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		bt_next = (RelativeLayout) findViewById(R.id.rl_next);
		bt_last = (RelativeLayout) findViewById(R.id.rl_last);
		mVideoView = (VideoView) findViewById(R.id.videoWindow);
		bt_next.setOnClickListener(this);
		bt_last.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_favor.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		rl_countdown = (RelativeLayout) findViewById(R.id.rl_countdown);
		rl_countdown.setVisibility(View.GONE);
		hpb = (HoloCircularProgressBar) findViewById(R.id.hpb);
		if (getIntent() != null) {
			currentListIndex = getIntent().getIntExtra("list_position", 0);
			plan_id = getIntent().getIntExtra("plan_id", 0);
			// Defaults are 10 repetitions per item and 5 sets when the caller passes none.
			totalCishu = getIntent().getIntExtra("total_cishu", 10);
			totalZushu = getIntent().getIntExtra("total_zushu", 5);
			isFromStartExercise = getIntent().getBooleanExtra("is_from_start_exercise", false);
		} else {
			finish();
		}

		tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
		tv_action_cishu.setText("0次");
		tv_timelong = (TextView) findViewById(R.id.tv_timelong);
	}

	void prepareMusicAsynchronous() {

		VideoView asyncMediaPlayer = mVideoView;
		// Stops any current playback before pointing the view at the stream; once prepared the
		// stream loops.
		if (asyncMediaPlayer.isPlaying()) {
			asyncMediaPlayer.stopPlayback();
		}
		try {
			asyncMediaPlayer.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		asyncMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
			}
		});
	}

	void playMusic(int currentIndex) {
		if (myMusicList.size() != 0) {
			String code = myMusicList.get(currentIndex).code;
			// Loads the item from the app's raw resources by its code with spaces removed, e.g.
			// code "ab c" becomes ".../raw/abc". With an empty list nothing is loaded.
			mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + code.replace(" ", "")));
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
					// With the bell on, a short sound from the "music_path" preference (default
					// countdown_over) plays with each start; the player releases itself on
					// completion.
					if (iv_bell.isSelected()) {
						int music_id = mPrefs.getInt("music_path", R.raw.countdown_over);
						if (music_id != 0) {
							MediaPlayer myMP = MediaPlayer.create(mContext, music_id);
							myMP.start();
							myMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
					}
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer myMediaPlayer2) {
					// Detaching, resetting and reattaching the surface lets the same VideoView
					// reload and play the clip again.
					myMediaPlayer2.setDisplay(null);
					myMediaPlayer2.reset();
					myMediaPlayer2.setDisplay(mVideoView.getHolder());
					actionCishu++;
					tv_action_cishu.setText(actionCishu + "次");
					mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + myMusicList.get(currentIndex).code.replace(" ", "")));
					// Start-exercise mode example, 2 repetitions and 3 items: item 0 finishes
					// twice, first raising progressCishu to 2 and replaying, then moving on with
					// progressCishu back to 1; only when the last item finishes a set does
					// progressZushu grow and, below totalZushu, the list wraps to item 0.
					if (isFromStartExercise) {
						if (progressZushu < totalZushu) {
							if (progressCishu < totalCishu) {
								progressCishu++;
								mVideoView.start();
							} else {
								if (currentIndex >= myMusicList.size() - 1) {
									progressZushu++;
								}
								// Once all sets are done playback stops and the completion screen
								// opens with the plan id; later completions start nothing because
								// the outer check fails.
								if (progressZushu >= totalZushu) {
									mVideoView.pause();
									mVideoView.stopPlayback();
									Intent completeIntent = new Intent(mContext, CompleteOnePlanView.class);
									completeIntent.putExtra("plan_id", plan_id);
									startActivity(completeIntent);
								} else {
									progressCishu = 1;
									nextMusic();
								}
							}
						}

					} else {
						// Outside start-exercise mode the current item repeats without limit.
						mVideoView.start();
					}
					MyLog.e(TAG, "progressCishu=" + progressCishu + ";totalCishu=" + totalCishu);
					MyLog.e(TAG, "progressZushu=" + progressZushu + ";totalZushu=" + totalZushu);
					MyLog.e(TAG, "currentIndex=" + currentIndex);
				}

			});
		}
	}

	void nextMusic() {
		currentListIndex++;
		// Wraps past the end to item 0; repetition count and elapsed seconds restart for the new
		// item.
		if (currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	void lastMusic() {
		currentListIndex--;
		// Wraps below 0 to the last item; with an empty list the index becomes -1, and playMusic
		// and showDetails then do nothing.
		if (currentListIndex < 0) {
			currentListIndex = myMusicList.size() - 1;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back is routed through onBackPressed and reported as handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}

	public void onBackPressed() {
		super.onBackPressed();
		return;
	}

	// 查询肌肉具体动作列表
	public void getTableList() {
		// Rebuilt on every resume; if the table service is not available the list stays empty and
		// the playback and detail methods do nothing.
		myMusicList.clear();
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cur = MobiService.mTabCollection.getCertainOnePlan(plan_id);
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				// Rows become list entries in cursor order, and that order is the play order used
				// by the index.
				for (int index = 0; index < cur.getCount(); index++) {
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc.part = StringUtil.parseNull(cur.getString(cur.getColumnIndex("part")));
					mtc.muscles = StringUtil.parseNull(cur.getString(cur.getColumnIndex("muscles")));
					mtc.name = StringUtil.parseNull(cur.getString(cur.getColumnIndex("name")));
					mtc.code = StringUtil.parseNull(cur.getString(cur.getColumnIndex("code")));
					// 肌肉备份，为了分享用的图片
					mtc.pcode = StringUtil.parseNull(cur.getString(cur.getColumnIndex("pcode")));
					mtc.ready = StringUtil.parseNull(cur.getString(cur.getColumnIndex("ready")));
					mtc.procedure = StringUtil.parseNull(cur.getString(cur.getColumnIndex("procedure")));
					mtc.tips = StringUtil.parseNull(cur.getString(cur.getColumnIndex("tips")));
					mtc._id = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("muscle_id")));
					mtc.num = StringUtil.parseNull(cur.getString(cur.getColumnIndex("num")));
					myMusicList.add(mtc);
					cur.moveToNext();
				}
			}
			cur.close();
		}
	}

	// 点击视频列表，显示动作的准备，过程，小窍门等信息；
	public void showDetails(int index) {
		if (myMusicList.size() != 0) {
			MuscleTableColumns mtc = myMusicList.get(index);
			String mName = mtc.muscles;
			String mReady = mtc.ready;
			String mProcedure = mtc.procedure;
			String mTips = mtc.tips;
			String mTitle = mtc.name;
			// Stored in the field because the favorite insert in onClick reads it.
			part = mtc.part;
			tv_title.setText(mTitle);
			int foreground_color = getResources().getColor(R.color.detail_name);
			if (StringUtil.isBlank(mTips)) {
				rl_tips.setVisibility(View.GONE);
			} else {
				rl_tips.setVisibility(View.VISIBLE);
				SpannableString sp2 = new SpannableString(getString(R.string.tips) + "" + "\t" + mTips);
				// Only the label is colored: for a label of length 4 the span covers characters 0
				// to 3, and the tab and tip text keep the default color.
				sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_tips.setText(sp2);
			}

			SpannableString sp = new SpannableString(getString(R.string.ready) + "" + "\t" + mReady);
			sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_ready.setText(sp);

			SpannableString sp1 = new SpannableString(getString(R.string.procedure) + "" + "\t" + mProcedure);
			sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_procedure.setText(sp1);
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				// The favorite lookup uses the current list position and its num, not the index
				// argument, so both should match when this is called.
				Cursor cur = MobiService.mTabCollection.getFavoriteItem(part, myMusicList.get(currentListIndex).num);
				if (cur.getCount() != 0) {
					iv_favor.setSelected(true);
				} else {
					iv_favor.setSelected(false);
				}
				cur.close();
			}
			final String finalM = mName;
			tv_muscle_name.setText(finalM);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When isFinish was set elsewhere the screen closes instead of reloading.
		if (isFinish) {
			finish();
			System.gc();
		} else {

			getTableList();

			// Start-exercise mode hides navigation, favorite and share, forces the bell on and
			// restarts progress from the first item.
			if (isFromStartExercise) {
				bt_next.setVisibility(View.GONE);
				bt_last.setVisibility(View.GONE);
				iv_favor.setVisibility(View.INVISIBLE);
				iv_share.setVisibility(View.INVISIBLE);
				iv_bell.setSelected(true);
				progressCishu = 1;
				progressZushu = 0;
				currentListIndex = 0;
				rl_countdown.setVisibility(View.VISIBLE);
				// Four-second circular progress animation matching the countdown below.
				animate(hpb, null, 1f, 4000);
				mCountDownTimer = new CountDownTimer(4000, 1000) {
					public void onTick(long millisUntilFinished) {
						// Shows whole seconds left, e.g. 3999 ms left shows 3.
						tv_countdown.setText("" + millisUntilFinished / 1000);
					}

					public void onFinish() {
						rl_countdown.setVisibility(View.GONE);
						// Playback and the elapsed-time ticker begin only after the countdown,
						// showTimer before myTimer as the ticker needs the handler.
						playMusic(currentListIndex);
						showTimer();
						myTimer();
					}
				}.start();
			}
			if (iv_bell.isSelected()) {
				progressCishu = 1;
			}

			if (!isFromStartExercise) {

				playMusic(currentListIndex);
				showTimer();
				myTimer();
				
			}
			showDetails(currentListIndex);
			postVideoLog(Key.VIEW_VIDEO_LOG);
		}

	}

	public void postVideoLog(int log_type) {
		// Skips the broadcast when the index is outside the list, including -1 or an empty list.
		if (currentListIndex >= 0 && myMusicList.size() > currentListIndex) {
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			int _id = mtc._id;
			String v_url = "http://videos.example/" + c.replace(" ", "") + ".mp4";
			String part = mtc.part;
			// The log is sent as a broadcast for UIActionReceiver, carrying the log type, item id,
			// a video URL built from the code without spaces, and the part as category.
			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_VIDEO_LOG);
			it.putExtra("log_type", log_type);
			it.putExtra("video_id", _id);
			it.putExtra("video_url", v_url);
			it.putExtra("video_category", part);
			sendBroadcast(it);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the countdown keeps playback from starting while the screen is paused; the
		// next onResume in start-exercise mode creates a new one.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			MuscleTableColumns mtc = null;

			// Sharing is ignored while the index is outside the list.
			if (currentListIndex < 0 || currentListIndex >= myMusicList.size()) {
				break;
			}
			mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://videos.example/" + c.replace(" ", "") + ".mp4";

			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);

			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();

			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");

			// sb holds the readable values with fixed labels and is not encoded; sbencode carries
			// localized labels and URL-encoded values. The movie URL is appended as is in both.
			sb.append("video_title=").append(n).append("&movie_url=").append(v_url).append("&var1_key=肌肉:&var1_content=").append(mtc.muscles);
			sb.append("&var2_key=准备:&var2_content=").append(mtc.ready).append("&var3_key=过程:&var3_content=").append(mtc.procedure);
			try {
				sbencode.append("video_title=").append(URLEncoder.encode(n, "utf-8")).append("&movie_url=").append(v_url).append("&var1_key=").append(
						URLEncoder.encode(muscle_name, "utf-8")).append("&var1_content=").append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=").append(URLEncoder.encode(ready, "utf-8")).append("&var2_content=").append(URLEncoder.encode(mtc.ready, "utf-8")).append("&var3_key=").append(
						URLEncoder.encode(procedure, "utf-8")).append("&var3_content=").append(URLEncoder.encode(mtc.procedure, "utf-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The tips pair is added to both URLs only when the item has tips.
			if (StringUtil.isNotBlank(mtc.tips)) {
				sb.append("&var4_key=提示:&var4_content=").append(mtc.tips);
				try {
					sbencode.append("&var4_key=").append(URLEncoder.encode(tips, "utf-8")).append("&var4_content=").append(URLEncoder.encode(mtc.tips, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			Intent shareIntent = new Intent(mContext, ShareVideoView.class);
			shareIntent.putExtra("video_description", description);
			shareIntent.putExtra("thumb_data", pc);
			shareIntent.putExtra("video_share_vurl", sbencode.toString());
			shareIntent.putExtra("video_share_url", sb.toString());

			startActivity(shareIntent);
			postVideoLog(Key.SHARE_VIDEO_LOG);
			break;
		case R.id.iv_favor:
			// The star state changes only when the table call succeeds: a delete matching at least
			// one row, or an insert with a non-negative result.
			if (iv_favor.isSelected()) {
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// The row is matched by the current item's num and part.
					if (MobiService.mTabCollection.favoriteTable.delete("id=? and part=?", new String[] { myMusicList.get(currentListIndex).num,
							myMusicList.get(currentListIndex).part }) > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}

			} else {
				postVideoLog(Key.FAVOR_VIDEO_LOG);
				ContentValues cv = new ContentValues();
				cv.put("id", myMusicList.get(currentListIndex).num);
				cv.put("part", part);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// New favorites go after existing ones, at position one above the current
					// maximum id.
					cv.put("position", MobiService.mTabCollection.getMaxID() + 1);
					if (MobiService.mTabCollection.favoriteTable.insert(cv) >= 0) {
						BitmapUtil.showToast(mContext, R.string.favored);
						iv_favor.setSelected(true);
					}
				}

			}
			break;
		case R.id.rl_next:
			nextMusic();
			break;
		case R.id.rl_last:
			lastMusic();
			break;
		case R.id.iv_bell:
			// Toggles the bell and persists it under "bell_on", read back in onCreate.
			if (iv_bell.isSelected()) {
				iv_bell.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false).commit();
			} else {
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			}
			break;
		default:
			break;
		}
	}

	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {

		// Animates the bar's "progress" property toward the given target over the given duration;
		// the target is also set as the marker.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Resets the bar to empty when the animation ends.
				progressBar.setProgress(0f);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		// The caller's listener is optional and runs alongside the reset listener.
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Pushes each animated value into the bar so it redraws every frame.
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}
}
