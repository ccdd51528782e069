/*
 * Plays exercise clips from the app's raw resources, using rows read from a table named by the
 * launching intent, and shows each clip's details, repeat count and elapsed time. onResume reloads
 * the rows through MobiService.mTabCollection, then plays the clip at currentListIndex, fills the
 * detail views and broadcasts a view log. Next and last wrap around the list and reset the
 * counters. Each completed playback replays the same clip and raises the repeat count. A Timer
 * posts a message every second to a main-thread Handler that redraws the elapsed time. Share,
 * favorite and bell buttons build share URLs, toggle a favorite-table row and toggle a stored
 * sound preference.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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
public class VideoViewer extends AbstractView implements View.OnClickListener {
	private final static String TAG = "VideoViewer";
	private VideoViewer mContext;
	private VideoView mVideoView;
	private TextView tv_muscle_name;
	/** 底部layout里面的详细内容 */
	private TextView tv_tips, tv_ready, tv_procedure;
	/** tips在底部的显示 **/
	private RelativeLayout rl_tips;

	private ImageView iv_bell;
	/** 分享按钮 **/
	private ImageView iv_share;
	/** 收藏按钮 **/
	private ImageView iv_favor;
	private RelativeLayout bt_next, bt_last;
	private TextView tv_title;
	/** 运动次数 */
	private TextView tv_action_cishu;
	private ImageView iv_back;
	/**
	 * Raw "muscle_lid" extra from the intent; onCreate parses it into currentListIndex.
	 */
	String num;
	private String part;
	/** 运动时长 **/
	private TextView tv_timelong;
	private String tableName;
	/**
	 * Rows of the current table, each holding the clip code and its detail texts; onResume
	 * rebuilds the list and currentListIndex indexes into it.
	 */
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();
	private int currentListIndex = 0;
	/**
	 * Read only by prepareMusicAsynchronous.
	 */
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	/** 花朵所要飞的view **/
	private FlowersView fv = null;
	/**
	 * actionCishu counts finished plays of the current clip; mlCount is the elapsed seconds shown
	 * in tv_timelong. Both go back to 0 on next or last.
	 */
	private int actionCishu = 0, mlCount = 0;
	/** 定时器 **/
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	/**
	 * One Message reference shared by all timer ticks.
	 */
	private Message msg = null;
	private SharedPreferences mPrefs;

	/**
	 * Must run before myTimer, because the timer task dereferences handler. It is created in
	 * onCreate, so handleMessage runs on the UI thread, where updating the TextView is allowed.
	 */
	public void showTimer() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mlCount++;
					int h = 0, m = 0, s = 0;
					// Example: mlCount 3725 gives h=1, m=62%60=2, s=5, shown as "01:02:05".
					h = mlCount / 3600;
					m = mlCount / 60 % 60;
					s = mlCount % 60;
					try {
						tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", h, m, s));
					} catch (Exception e) {
						// Fallback without zero padding, e.g. "1:2:5".
						tv_timelong.setText(h + ":" + m + ":" + s);
						e.printStackTrace();
					}

					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Creates the timer only when none exists, so the call from onResume does nothing while the
	 * one started in onCreate is alive; onDestroy is the only place that cancels it. The first
	 * tick comes after 1000 ms, then one every 1000 ms, on a daemon thread.
	 */
	private void myTimer() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// The first tick allocates a Message and later ticks take one from the
						// pool. sendMessage runs on the Timer thread, but the message is handled
						// on the handler's thread.
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handler.sendMessage(msg);
					}
				};
			}
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * Self-rescheduling animation loop: each message adds a flower and redraws, then queues the
	 * next one 20 ms later. The loop stops once fv is null or reports it has ended.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (fv != null && !fv.isEnd()) {
				fv.addRandomFlower();
				fv.invalidate();
				sleep(20);
			}
		}

		public void sleep(long delayMillis) {
			// Dropping any pending message before queuing keeps at most one in flight, so repeated
			// calls cannot stack up parallel loops.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Resets the flower view and starts the loop with its first frame after 200 ms; fv must
	 * already be set.
	 */
	public void update() {
		fv.setEnd(false);
		fv.clearAllFlower();
		fv.addRandomFlower();
		mRedrawHandler.removeMessages(0);
		mRedrawHandler.sleep(200);
	}

	private void showFlowerView() {
		fv = (FlowersView) findViewById(R.id.flower);
		int intDrawable = R.drawable.wish_bag;
		fv.LoadFlowerImage(intDrawable);
		fv.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fv.SetView(dm.heightPixels, dm.widthPixels);
		update();
	}

	/**
	 * Marking fv as ended and then nulling it makes the next RefreshHandler message stop the loop.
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
	 * smsBody is ignored; the flowers are always shown.
	 */
	public void checkFlowersShow(String smsBody) {
		showFlowerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mPrefs = getSharedPreferences("PrefName", 0);
		setContentView(R.layout.videoviwer2);

		// The flowers appear only on a date DateUtil.getSpecial accepts, and only while "zhufu" is
		// still true. The next line writes false whatever happened, so every later creation reads
		// false.
		if (DateUtil.getSpecial() && mPrefs.getBoolean("zhufu", true)) {
			showFlowerView();
		}

		mPrefs.edit().putBoolean("zhufu", false).commit();

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setVisibility(View.VISIBLE);
		iv_bell.setOnClickListener(this);
		// The bell state mirrors the stored "bell_on" flag, off by default.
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

		if (getIntent() != null) {
			// Integer.parseInt throws NumberFormatException if the extra is missing or not
			// numeric.
			num = getIntent().getStringExtra("muscle_lid");
			currentListIndex = Integer.parseInt(num);
			tableName = getIntent().getStringExtra("muscle_talename");
			MyLog.e(TAG, "currentListIndex=" + currentListIndex);
		}
		tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
		tv_action_cishu.setText("0次");
		tv_timelong = (TextView) findViewById(R.id.tv_timelong);
		showTimer();
		myTimer();
	}

	/**
	 * Plays remoteMusicURI and, once it is prepared, starts it and loops it, stopping any clip
	 * already playing first.
	 */
	void prepareMusicAsynchronous() {
		final VideoView videoView = mVideoView;
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		try {
			videoView.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);
			}
		});
	}

	/***
	 * 播放音乐视频
	 * */

	void playMusic(final int currentIndex) {
		// With an empty list nothing plays; otherwise currentIndex must be a valid index.
		if (myMusicList.size() == 0) {
			return;
		}
		String code = myMusicList.get(currentIndex).code;
		// The resource path is the row's code with spaces removed, e.g. code "curl 01" becomes
		// ".../raw/curl01".
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/"
				+ code.replace(" ", "")));
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				// With the bell on, each prepared clip also plays the sound stored under
				// "music_path", defaulting to R.raw.countdown_over. A stored 0 means no sound, and
				// each player releases itself when it finishes.
				if(iv_bell.isSelected()){
					int music_id=mPrefs.getInt("music_path", R.raw.countdown_over);
					if(music_id!=0){
						MediaPlayer myMP = MediaPlayer.create(mContext, music_id);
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
		// On completion the player is reset and reattached to the surface, the count goes up, and
		// the same clip is reloaded and restarted. currentIndex is the value captured when
		// playMusic ran, so the third completion shows "3次".
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(mVideoView.getHolder());
				actionCishu++;
				tv_action_cishu.setText(actionCishu + "次");
				mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName()
						+ "/raw/"
						+ myMusicList.get(currentIndex).code.replace(" ", "")));
				mVideoView.start();
			}
		});
	}

	/**
	 * Wraps forward: with 5 rows, index 4 goes to 5 and then back to 0. The timer keeps running;
	 * only the displayed seconds restart.
	 */
	void nextMusic() {
		currentListIndex++;
		if (currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	/**
	 * Wraps backward: index 0 becomes size-1. On an empty list it stays at -1, which playMusic,
	 * showDetails and postVideoLog all skip.
	 */
	void lastMusic() {
		currentListIndex--;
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
		// Handles back itself and returns true, so super.onKeyDown never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 读取指定表中的动作数据
	 * */
	public void getTableList(String tableName) {
		// Rows are appended only if MobiService.mTabCollection is set after startService;
		// otherwise nothing is loaded. Rows are never cleared here, so callers must clear the list
		// first, as onResume does.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cur = MobiService.mTabCollection.getMuscle(tableName);
			// An empty cursor skips the loop but is still closed below.
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc._id = StringUtil.parseNull(Integer.valueOf(cur.getInt(cur
							.getColumnIndex("_id"))));
					mtc.part = StringUtil.parseNull(cur.getString(cur
							.getColumnIndex("part")));
					mtc.equipment = StringUtil.parseNull(cur.getString(cur
							.getColumnIndex("equipment")));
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
					mtc.num = StringUtil.parseNull(cur.getString(cur
							.getColumnIndex("num")));
					myMusicList.add(mtc);
					cur.moveToNext();
				}
			}
			cur.close();
		}
	}

	/***
	 * 根据index 对应view里内容
	 * */
	public void showDetails(int index) {
		// When the list is non-empty, index must lie within it.
		if (myMusicList.size() != 0) {
			MuscleTableColumns mtc = myMusicList.get(index);

			String mName = mtc.muscles;
			String mReady = mtc.ready;
			String mProcedure = mtc.procedure;
			String mTips = mtc.tips;
			String mTitle = mtc.name;
			// Stores part in the field; the favorite toggle in onClick reads it, so this method
			// must have run for the current clip.
			part = mtc.part;

			tv_title.setText(mTitle);
			int foreground_color = getResources().getColor(R.color.detail_name);

			// Blank tips hide the whole tips row; the share URL likewise leaves them out.
			if (StringUtil.isBlank(mTips)) {
				rl_tips.setVisibility(View.GONE);
			} else {
				rl_tips.setVisibility(View.VISIBLE);
				SpannableString sp2 = new SpannableString(getString(R.string.tips) + "\t" + mTips);
				// Only the label is coloured. A label of length 2 colours characters [0,2); the
				// tab and the value keep the default colour.
				sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips)
						.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_tips.setText(sp2);

			}

			SpannableString sp = new SpannableString(getString(R.string.ready) + "\t" + mReady);
			sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready)
					.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_ready.setText(sp);

			SpannableString sp1 = new SpannableString(getString(R.string.procedure) + "\t"
					+ mProcedure);
			sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure)
					.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_procedure.setText(sp1);

			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				// Looks up by the num at currentListIndex rather than index; every shown caller
				// passes currentListIndex, so the two agree.
				Cursor cursor = MobiService.mTabCollection.getFavoriteItem(part, myMusicList.get(
						currentListIndex).num);
				if (cursor.getCount() != 0) {
					iv_favor.setSelected(true);
				} else {
					iv_favor.setSelected(false);
				}
				cursor.close();
			}
			tv_muscle_name.setText(mName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (StringUtil.isNotBlank(tableName)) {
			// Clearing before getTableList keeps rows from doubling, since that method appends.
			// Each resume restarts the current clip from the beginning.
			myMusicList.clear();
			getTableList(tableName);
			// 加载数据完成后显示播放视频和底部详细内容
			playMusic(currentListIndex);
			showDetails(currentListIndex);
		}
		myTimer();
		// Logs a view on every resume.
		postVideoLog(Key.VIEW_VIDEO_LOG);
	}

	public void postVideoLog(int log_type) {
		// Only a valid index is logged. The broadcast carries the row id, part and a .mp4 URL
		// built from the code with spaces removed.
		if (currentListIndex >= 0 && myMusicList.size() > currentListIndex) {
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			int _id = mtc._id;
			String v_url = "http://cdn.muscle.example/" + c.replace(" ", "") + ".mp4";
			String part = mtc.part;
			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_VIDEO_LOG);
			it.putExtra("log_type", log_type);
			it.putExtra("video_id", _id);
			it.putExtra("video_url", v_url);
			it.putExtra("video_category", part);
			VideoViewer.this.sendBroadcast(it);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels the timer before removing queued ticks, so no tick arrives after onDestroy.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeMessages(1);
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
			if (currentListIndex < 0 || currentListIndex >= myMusicList.size()) {
				break;
			}
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://cdn.muscle.example/" + c.replace(" ", "") + ".mp4";
			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);
			// Two URLs: sb uses literal labels and raw values, while sbencode UTF-8-encodes its
			// resource labels and values. Neither one encodes movie_url. UTF-8 is a charset every
			// Java platform must support, so the catch blocks are not reached in practice.
			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();
			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");
			sb.append("video_title=").append(n).append("&movie_url=").append(v_url)
					.append("&var1_key=肌肉:&var1_content=").append(mtc.muscles);
			sb.append("&var2_key=准备:&var2_content=").append(mtc.ready)
					.append("&var3_key=过程:&var3_content=").append(mtc.procedure);
			try {
				sbencode.append("video_title=").append(URLEncoder.encode(n, "utf-8"))
						.append("&movie_url=").append(v_url).append("&var1_key=")
						.append(URLEncoder.encode(muscle_name, "utf-8")).append("&var1_content=")
						.append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=").append(URLEncoder.encode(ready, "utf-8"))
						.append("&var2_content=").append(URLEncoder.encode(mtc.ready, "utf-8")).append("&var3_key=")
						.append(URLEncoder.encode(procedure, "utf-8")).append("&var3_content=")
						.append(URLEncoder.encode(mtc.procedure, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Tip parameters are appended only when tips are non-blank.
			if (StringUtil.isNotBlank(mtc.tips)) {
				sb.append("&var4_key=提示:&var4_content=").append(mtc.tips);
				try {
					sbencode.append("&var4_key=").append(URLEncoder.encode(tips, "utf-8"))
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
			if (currentListIndex < 0 || currentListIndex >= myMusicList.size()) {
				break;
			}
			// When selected, the favorite row matching the current num and part is deleted. The
			// icon is cleared only if at least one row was removed.
			if (iv_favor.isSelected()) {
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					int number = MobiService.mTabCollection.favoriteTable.delete(
							"id=? and part=?", new String[] { myMusicList.get(currentListIndex).num,
									part });
					if (number > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			} else {
				// The favor log is sent before the insert, whatever the insert's outcome.
				postVideoLog(Key.FAVOR_VIDEO_LOG);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					ContentValues cv = new ContentValues();
					cv.put("id", myMusicList.get(currentListIndex).num);
					cv.put("part", part);
					// The new favorite's position is one more than the current maximum id; only a
					// non-negative insert result counts as success.
					cv.put("position",
							MobiService.mTabCollection.getMaxID() + 1);
					long l = MobiService.mTabCollection.favoriteTable.insert(cv);
					if (l >= 0) {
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
			// Toggles the bell and stores the choice; it takes effect the next time a clip is
			// prepared.
			if(iv_bell.isSelected()){
				iv_bell.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false).commit();
			}else{
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			}
			break;
		default:
			break;
		}
	}
}
