/*
 * Plays the exercise videos of one training plan from the app's raw resources and shows each
 * move's muscles, preparation, procedure and tips. onResume loads the plan's rows from
 * MobiService.mTabCollection into myMusicList. It then either plays the current video at once or,
 * when launched to start an exercise, shows a four-second countdown ring and counts reps and sets
 * in the video's completion listener. It opens CompleteOnePlanView once every set is done.
 * currentListIndex, part and the progress counters are shared by the playback listeners,
 * showDetails and the click handlers for favorites, sharing and the bell.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * RefreshHandler is a non-static inner Handler, which the HandlerLeak lint check flags; the
 * annotation silences that warning.
 */
@SuppressLint("HandlerLeak")
public class VideoViewerCourseView extends AbstractView implements
		View.OnClickListener {
	private VideoView mVideoView;
	private TextView tv_muscle_name, tv_title;
	private ImageView iv_back, iv_share, iv_favor, iv_choice;
	private RelativeLayout rl_tips, rl_countdown;
	private RelativeLayout bt_last, bt_next;
	private TextView tv_ready,tv_procedure,tv_tips;
	private LinearLayout ll_social;
	private SharedPreferences mPrefs;
	private static final String TAG = "VideoViewerCourseView";
	/**
	 * Public and static, so the flag is shared by every instance; when it is true the next
	 * onResume finishes the activity instead of playing, and onCreate resets it to false.
	 */
	public static boolean isFinish = false;
	/**
	 * Rows of plan_id loaded by getTableList; each row's code, with spaces removed, names the raw
	 * resource played for it.
	 */
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();
	/**
	 * Index of the shown row; nextMusic and lastMusic wrap it around both ends of the list.
	 */
	private int currentListIndex = 0;
	/**
	 * Remote video URI read only by prepareMusicAsynchronous.
	 */
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	private int plan_id;
	private TextView tv_countdown;
	String num;
	// 祝福语
	private FlowersView fv = null;
	private RefreshHandler mRedrawHandler;
	/**
	 * progressCishu counts plays of the current video within a set and restarts at 1;
	 * progressZushu rises once per full pass through the list. The static totals come from the
	 * launching intent.
	 */
	private int progressZushu = 0;// 完成的组数
	private int progressCishu = 0;// 完成的次数
	private static int totalCishu, totalZushu;// 总次数、组数
	private boolean isFromStartExercise = false;
	private HoloCircularProgressBar hpb;
	/**
	 * The activity itself, used as the Context for services, intents and the bell player inside
	 * anonymous listeners.
	 */
	private VideoViewerCourseView mContext;
	private ObjectAnimator mProgressBarAnimator;
	private CountDownTimer mCountDownTimer;
	/**
	 * Part of the row last passed to showDetails; the favorite insert in onClick reads it.
	 */
	private String part;

	/**
	 * Creating the handler here binds it to the looper of the thread that constructs the activity.
	 */
	public VideoViewerCourseView() {
		mRedrawHandler = new RefreshHandler();
	}

	/**
	 * Drives the flower animation: each message adds a flower and redraws, then queues the next
	 * one 20 ms later, so the loop runs until fv is null or reports it has ended.
	 */
	class RefreshHandler extends Handler {
		public void handleMessage(Message msg) {
			if (fv != null && !fv.isEnd()) {
				fv.addRandomFlower();
				fv.invalidate();
				sleep(20);
			}
		}

		/**
		 * Removing any pending message 0 first means repeated calls never leave more than one
		 * redraw loop queued.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Restarts from an empty view holding one flower, with the first loop message 200 ms later; fv
	 * must already be set, as showFlowerView does.
	 */
	public void update() {
		fv.setEnd(false);
		fv.clearAllFlower();
		fv.addRandomFlower();
		mRedrawHandler.removeMessages(0);
		mRedrawHandler.sleep(200);
	}

	/**
	 * Sizes the flower view to the full screen in pixels, passing height before width, then starts
	 * the redraw loop.
	 */
	private void showFlowerView() {
		fv = (FlowersView) this.findViewById(R.id.flower);
		int intDrawable = R.drawable.wish_bag; // 花朵的图片
		fv.LoadFlowerImage(intDrawable);
		fv.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 必须的，自己根据你要播放的地方的高度，宽度，适当调整
		fv.SetView(dm.heightPixels, dm.widthPixels);
		update();
	}

	/**
	 * The end flag is what stops RefreshHandler's loop; nulling fv also makes any message still
	 * queued do nothing.
	 */
	private void stopShowFlowerView() {
		if (fv != null) {
			fv.setEnd(true);
			fv.invalidate();
			fv.setVisibility(View.GONE);
		}
		fv = null;
	}

	/**
	 * The message text is ignored; the flowers are shown every time.
	 */
	public void checkFlowersShow(String smsBody) {
		showFlowerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		isFinish = false;
		mPrefs = getSharedPreferences("PrefName", 0);
		setContentView(R.layout.videoviewer);
		// zhufu is written false on every launch whether or not the flowers appeared, so once
		// stored they are skipped on later launches unless the preference is set true again.
		if (DateUtil.getSpecial()) {
			if (mPrefs.getBoolean("zhufu", true)) {
				showFlowerView();
			}
		}
		mPrefs.edit().putBoolean("zhufu", false).commit();
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setImageResource(R.drawable.selector_bell);
		iv_choice.setOnClickListener(this);
		// The bell state is restored from bell_on, which defaults to off.
		if (mPrefs.getBoolean("bell_on", false)) {
			iv_choice.setSelected(true);
		} else {
			iv_choice.setSelected(false);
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
		ll_social = (LinearLayout) findViewById(R.id.ll_social);
		// Missing extras fall back to index 0, plan 0, 10 plays per video and 5 sets; the totals
		// are static, so the latest launch's values apply to all instances.
		if (getIntent() != null) {
			currentListIndex = getIntent().getIntExtra("list_position", 0);
			plan_id = getIntent().getIntExtra("plan_id", 0);
			totalCishu = getIntent().getIntExtra("total_cishu", 10);
			totalZushu = getIntent().getIntExtra("total_zushu", 5);
			isFromStartExercise=getIntent().getBooleanExtra("is_from_start_exercise", false);
		} else {
			finish();
		}
	}

	/**
	 * Streams remoteMusicURI and loops it once prepared. A running video is stopped first, and an
	 * IllegalStateException from setVideoURI is printed while the listener is still installed.
	 */
	void prepareMusicAsynchronous() {
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		try {
			mVideoView.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);
			}
		});
	}

	/**
	 * Returns at once on an empty list. Both listeners capture currentIndex, so completion
	 * counting applies to the video this call loaded until a later playMusic call replaces the
	 * listeners.
	 */
	void playMusic(final int currentIndex) {
		if (myMusicList.size() == 0)
			return;
		String code = myMusicList.get(currentIndex).code;
		mVideoView
				.setVideoURI(Uri.parse("android.resource://" + getPackageName()
						+ "/raw/" + code.replace(" ", "")));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				// When the bell is on, the chosen sound (countdown_over unless one is stored)
				// plays once on a separate player. That player releases itself when it finishes.
				if (iv_choice.isSelected()) {
					int music_id = mPrefs.getInt("music_path", R.raw.countdown_over);
					if (music_id != 0) {
						MediaPlayer myMP = MediaPlayer.create(mContext,
								music_id);
						myMP.start();
						myMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					}
				}
			}
		});
		// Outside exercise mode the video simply replays. In exercise mode, with 3 videos and
		// totalCishu 2: video 0 plays as rep 1 and replays as rep 2. At its next end progressCishu
		// equals the total, so it resets to 1 and nextMusic moves to video 1. Only the last
		// video's final end raises progressZushu; when that reaches totalZushu, playback stops and
		// CompleteOnePlanView opens for plan_id.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(mVideoView.getHolder());
				// Setting the URI makes the VideoView prepare again, so the onPrepared listener
				// runs for every repetition and the bell sounds at the start of each one.
				mVideoView.setVideoURI(Uri.parse("android.resource://"
						+ getPackageName()
						+ "/raw/"
						+ myMusicList.get(currentIndex).code
								.replace(" ", "")));
				if (isFromStartExercise) {
					if (progressZushu < totalZushu) {
						if (progressCishu < totalCishu) {
							progressCishu++;
							mVideoView.start();
						} else {
							if (currentIndex >= myMusicList.size() - 1) {
								progressZushu++;
							}
							if (progressZushu >= totalZushu) {
								mVideoView.pause();
								mVideoView.stopPlayback();
								Intent completeIntent = new Intent(mContext,
										CompleteOnePlanView.class);
								completeIntent.putExtra("plan_id", plan_id);
								startActivity(completeIntent);
							} else {
								progressCishu = 1;
								nextMusic();
							}
						}
					}
				} else {
					mVideoView.start();
				}
				MyLog.e(TAG, "progressCishu=" + progressCishu + ";totalCishu="
						+ totalCishu);
				MyLog.e(TAG, "progressZushu=" + progressZushu + ";totalZushu="
						+ totalZushu);
				MyLog.e(TAG, "currentIndex=" + currentIndex);
			}
		});
	}

	/**
	 * With 3 rows, index 2 moves to 0. On an empty list the index becomes 0 and playMusic and
	 * showDetails both return early.
	 */
	void nextMusic() {
		currentListIndex++;
		if (currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	/**
	 * On an empty list the index ends at -1, which is harmless because playMusic and showDetails
	 * return before reading the list.
	 */
	void lastMusic() {
		currentListIndex--;
		if (currentListIndex < 0) {
			currentListIndex = myMusicList.size() - 1;
		}
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Rebuilds myMusicList in cursor order. If the collection object is still null after
	 * startService, the list stays empty and the list-based steps later return early. Text columns
	 * pass through StringUtil.parseNull, and muscle_id reaches _id through its int overload.
	 */
	public void getTableList() {
		myMusicList.clear();
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection == null){
			return;
		}
		Cursor cur = MobiService.mTabCollection.getCertainCourse(plan_id);
		if (cur.getCount() != 0) {
			cur.moveToFirst();
			for (int index = 0; index < cur.getCount(); index++) {
				MuscleTableColumns mtc = new MuscleTableColumns();
				mtc.part = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("part")));
				mtc.muscles = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("muscles")));
				mtc.name = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("name")));
				mtc.code = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("code")));
				mtc.pcode = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("pcode")));
				mtc.ready = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("ready")));
				mtc.procedure = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("procedure")));
				mtc.tips = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("tips")));
				mtc._id = StringUtil.parseNull(cur.getInt(cur
						.getColumnIndex("muscle_id")));
				mtc.num = StringUtil.parseNull(cur.getString(cur
						.getColumnIndex("num")));
				myMusicList.add(mtc);
				cur.moveToNext();
			}
		}
		cur.close();
	}

	/**
	 * Fills the title, muscle names and the ready, procedure and tips texts for index. It also
	 * stores the row's part for the favorite handler.
	 */
	public void showDetails(int index) {
		if (myMusicList.size() == 0)
			return;
		MuscleTableColumns mtc = myMusicList.get(index);
		String mName = mtc.muscles;
		String mReady = mtc.ready;
		String mProcedure = mtc.procedure;
		String mTips = mtc.tips;
		String mTitle = mtc.name;
		part = mtc.part;
		tv_title.setText(mTitle);
		int foreground_color = getResources().getColor(R.color.detail_name);
		//显示tips
		if (StringUtil.isBlank(mTips)) {
			rl_tips.setVisibility(View.GONE);
		} else {
			rl_tips.setVisibility(View.VISIBLE);
			// Only the label is colored: a 4-character label gets detail_name on characters 0 to
			// 4, and the content after the tab keeps the default color.
			String tips = getString(R.string.tips) + "\t" + mTips;
			SpannableString sp2 = new SpannableString(tips);
			sp2.setSpan(new ForegroundColorSpan(foreground_color), 0,
					getString(R.string.tips).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips.setText(sp2);
		}
		// 准备
		String ready = getString(R.string.ready) + "\t" + mReady;
		SpannableString sp = new SpannableString(ready);
		sp.setSpan(new ForegroundColorSpan(foreground_color), 0,
				getString(R.string.ready).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_ready.setText(sp);
		// 流程
		String procedure = getString(R.string.procedure) + "\t" + mProcedure;
		SpannableString sp1 = new SpannableString(procedure);
		sp1.setSpan(new ForegroundColorSpan(foreground_color), 0,
				getString(R.string.procedure).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_procedure.setText(sp1);
		// 查询该项动作是否已收藏
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cursor = MobiService.mTabCollection.getFavoriteItem(part,
					myMusicList.get(currentListIndex).num);
			if (cursor.getCount() != 0) {
				iv_favor.setSelected(true);
			} else {
				iv_favor.setSelected(false);
			}
			cursor.close();
		}
		tv_muscle_name.setText(mName);
	}

	/**
	 * The list is reloaded on every resume. Exercise mode hides navigation and sharing and turns
	 * the bell on for this session without saving it. It also restarts at video 0 with rep 1 and
	 * set 0, and holds the first play behind a 4-second countdown. Otherwise the current video
	 * plays at once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isFinish) {
			finish();
			System.gc();
		} else {
			getTableList();
			if (isFromStartExercise) {
				bt_next.setVisibility(View.GONE);
				bt_last.setVisibility(View.GONE);
				ll_social.setVisibility(View.GONE);
				iv_choice.setSelected(true);
				progressCishu = 1;
				progressZushu = 0;
				currentListIndex = 0;
				rl_countdown.setVisibility(View.VISIBLE);
				animate(hpb, null, 1f, 4000);
				mCountDownTimer = new CountDownTimer(4000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so about 2999 ms left shows 2.
						tv_countdown.setText(String
								.valueOf(millisUntilFinished / 1000));
					}

					@Override
					public void onFinish() {
						rl_countdown.setVisibility(View.GONE);
						playMusic(currentListIndex);
					}
				}.start();
			}
			if (iv_choice.isSelected()) {
				progressCishu = 1;
			}
			if(!isFromStartExercise){
				playMusic(currentListIndex);
			}
			showDetails(currentListIndex);
			// Runs on every resume, so returning to the screen logs another view.
			postVideoLog(Key.VIEW_VIDEO_LOG);
		}
	}
	
	/**
	 * Broadcasts a log event for the current row with its id, category and an mp4 URL built from
	 * the code with spaces removed; an out-of-range index, including on an empty list, sends
	 * nothing.
	 */
	public void postVideoLog(int log_type) {
		if (currentListIndex >= 0 && myMusicList.size() > currentListIndex) {
			MuscleTableColumns mtc=myMusicList.get(currentListIndex);
			String c=mtc.code;
			int _id=mtc._id;
			String v_url="http://cdn.example/" + c.replace(" ", "")+".mp4";
			String part=mtc.part;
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
		// Cancelling keeps the countdown from starting playback after the screen leaves the
		// foreground; onResume builds a new timer.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	public void onDestroy() {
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
			if (myMusicList.size() == 0)
				break;
			MuscleTableColumns mtc=myMusicList.get(currentListIndex);
			String c=mtc.code;
			String description=mtc.name;
			String pc=mtc.pcode;
			String n=mtc.name;
			String v_url="http://cdn.example/" + c.replace(" ", "")+".mp4";
			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);
			// Two share URLs are built. sb keeps the raw label text. sbencode encodes the title,
			// labels and content fields.
			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();
			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");
			// The raw URL uses fixed label literals, while the encoded one takes its labels from
			// string resources; movie_url goes in unencoded in both.
			sb.append("video_title=").append(n).append("&movie_url=")
					.append(v_url).append("&var1_key=肌肉:&var1_content=")
					.append(mtc.muscles);
			sb.append("&var2_key=准备:&var2_content=").append(mtc.ready)
					.append("&var3_key=过程:&var3_content=")
					.append(mtc.procedure);
			try {
				sbencode.append("video_title=")
						.append(URLEncoder.encode(n, "utf-8"))
						.append("&movie_url=").append(v_url).append("&var1_key=")
						.append(URLEncoder.encode(muscle_name, "utf-8"))
						.append("&var1_content=").append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=")
						.append(URLEncoder.encode(ready, "utf-8"))
						.append("&var2_content=").append(URLEncoder.encode(mtc.ready, "utf-8"))
						.append("&var3_key=")
						.append(URLEncoder.encode(procedure, "utf-8"))
						.append("&var3_content=").append(URLEncoder.encode(mtc.procedure, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				// If encoding fails, sbencode keeps whatever was appended before the failure.
				e1.printStackTrace();
			}
			// The tips pair is added only when tips has text, matching how showDetails hides an
			// empty tips block.
			if (StringUtil.isNotBlank(mtc.tips)) {
				sb.append("&var4_key=提示:&var4_content=").append(mtc.tips);
				try {
					sbencode.append("&var4_key=")
							.append(URLEncoder.encode(tips, "utf-8"))
							.append("&var4_content=").append(URLEncoder.encode(mtc.tips, "utf-8"));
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
			if (myMusicList.size() == 0)
				break;
			// A selected star means a favorite row exists, so it is deleted by num and the row's
			// part; the icon and toast change only when a row was actually removed.
			if (iv_favor.isSelected()) {
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					int del = MobiService.mTabCollection.favoriteTable.delete(
							"id=? and part=?",
							new String[] { myMusicList.get(currentListIndex).num,
									myMusicList.get(currentListIndex).part });
					if (del > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			} else {
				// The favor log goes out before the insert, so it is sent even when the insert
				// fails.
				postVideoLog(Key.FAVOR_VIDEO_LOG);
				// The new row stores num, the part saved by showDetails and a position one past
				// getMaxID(); the icon turns on only for a non-negative insert result.
				ContentValues cv = new ContentValues();
				cv.put("id", myMusicList.get(currentListIndex).num);
				cv.put("part", part);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					cv.put("position", MobiService.mTabCollection.getMaxID()+1);
					long i = MobiService.mTabCollection.favoriteTable.insert(cv);
					if (i >= 0) {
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
		case R.id.iv_choice:
			// Toggles the bell and saves it to bell_on, which onCreate reads back; playMusic
			// checks the icon's selected state on each prepare.
			if (iv_choice.isSelected()) {
				iv_choice.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false)
					.commit();
			} else {
				iv_choice.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true)
						.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回进度
	 */
	private void animate(final HoloCircularProgressBar progressBar,
			final Animator.AnimatorListener listener, final float progress,
			final int duration) {
		// Animates the bar's progress property toward the target over duration ms, and onResume
		// passes 1f and 4000 to match the countdown. The update listener copies each animated
		// value into the bar, and the marker is set to the target.
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress",
				progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// Resetting to 0 leaves the ring empty once the animation ends.
				progressBar.setProgress(0f);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}
}
