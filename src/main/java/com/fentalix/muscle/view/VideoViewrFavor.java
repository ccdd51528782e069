/*
 * Plays the user's favourite exercise videos one at a time from the app's raw resources. It counts
 * how many times the current clip has finished and shows the elapsed seconds, the exercise's text,
 * and favourite, share and bell controls. onCreate wires the views and starts a one-second Timer
 * whose task posts what=1 messages to the Handler built in showTimer, which updates the clock on
 * the UI thread. onResume reloads the favourites through MobiService.mTabCollection, keeps
 * currentListIndex in range, then calls playMusic and showDetails and broadcasts a view log. Next
 * and last wrap the index and reset both counters, while RefreshHandler drives an optional
 * FlowersView animation.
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

/**
 * Both handlers here are inner, non-static classes that hold a reference to the activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class VideoViewrFavor extends AbstractView implements View.OnClickListener {
	private static final String TAG = "VideoViewrFavor";
	/**
	 * Holds this activity so the anonymous listeners and the tab service calls have a Context.
	 */
	private VideoViewrFavor mContext;
	private TextView tv_title, tv_muscle_name, tv_action_cishu;
	private TextView tv_ready, tv_procedure, tv_tips;
	private TextView tv_timelong;
	private ImageView iv_back, iv_share, iv_favor, iv_bell;
	private RelativeLayout rl_tips;
	private RelativeLayout bt_next, bt_last;
	String num;
	/**
	 * Rows loaded by getTableList; currentListIndex points into this list, and playMusic and
	 * showDetails return early when it is empty.
	 */
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();
	private int currentListIndex = 0;
	private String part;
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	private VideoView mVideoView;
	private FlowersView fv = null;
	/**
	 * actionCishu counts finished plays of the current clip; mlCount is elapsed seconds; both go
	 * back to 0 on next or last.
	 */
	private int actionCishu = 0;
	private int mlCount = 0;
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	private Message msg = null;
	private RefreshHandler mRedrawHandler;
	private SharedPreferences mPrefs;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so redraw messages are
	 * handled there.
	 */
	public VideoViewrFavor() {
		mRedrawHandler = new RefreshHandler();
	}

	/**
	 * Builds the handler that turns timer ticks into a clock. For example, mlCount 3725 gives hh
	 * 1, mm 2, ss 5 and the text "01:02:05".
	 */
	public void showTimer() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mlCount++;
					int hh = mlCount / 3600;
					int mm = (mlCount / 60) % 60;
					int ss = mlCount % 60;

					try {
						tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", hh, mm, ss));
					} catch (Exception e) {
						// Fallback text is unpadded, e.g. "1:2:5".
						tv_timelong.setText(hh + ":" + mm + ":" + ss);
						e.printStackTrace();
					}

					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * The null check on timer keeps a second call from scheduling another task. Timer(true) runs
	 * on a daemon thread; the first tick comes after 1000 ms, then one every 1000 ms. handler must
	 * already exist, because the task dereferences it on every tick.
	 */
	private void myTimer() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {

					@Override
					public void run() {
						// The first tick creates a fresh Message and later ticks take one from the
						// pool, so each sent message is a separate object.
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
	 * Restarts the flower animation: the FlowersView is reset with one flower, any queued redraw
	 * is dropped, and the loop restarts with a 200 ms first delay.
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

		// 0 is View.VISIBLE.
		fv.setVisibility(0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Screen height and width are passed in that order.
		fv.SetView(dm.heightPixels, dm.widthPixels);
		update();
	}

	/**
	 * setEnd(true) makes RefreshHandler stop re-posting, and the null field also ends the loop
	 * through its null check.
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
	 * The argument is not read; the call only starts the animation.
	 */
	public void checkFlowersShow(String smsBody) {

		showFlowerView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		setContentView(R.layout.videoviwer2);

		// 显示烟花，祝福语
		if (DateUtil.getSpecial() && mPrefs.getBoolean("zhufu", true)) {
			showFlowerView();
		}
		// The flag is cleared on every start, whether or not the animation ran. No code here sets
		// it back to true, so the animation can only run while the stored value is still its
		// default.
		mPrefs.edit().putBoolean("zhufu", false).commit();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		// 从我的选项中拿出铃声开关状态
		if (mPrefs.getBoolean("bell_on", false)) {
			iv_bell.setSelected(true);
		} else {
			iv_bell.setSelected(false);
		}
		tv_muscle_name = (TextView) findViewById(R.id.tv_muscle_name);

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

		// Defaults to 0; a value outside the list is reset to 0 in onResume after the list loads.
		if (getIntent() != null) {
			Intent i = getIntent();
			currentListIndex = i.getIntExtra("position", 0);
		}

		tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
		tv_action_cishu.setText("0次");

		tv_timelong = (TextView) findViewById(R.id.tv_timelong);
		// showTimer must run before myTimer, because the TimerTask posts through handler.
		showTimer();
		myTimer();
	}

	/**
	 * Stops any current playback, points the VideoView at the remote URI and starts it looping
	 * once it is prepared.
	 */
	void prepareMusicAsynchronous() {
		VideoView avm = mVideoView;
		if (avm.isPlaying()) {
			avm.stopPlayback();
		}

		try {
			avm.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		avm.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);
			}
		});

	}

	/**
	 * Builds an android.resource URI from the row's code with spaces removed, e.g. code "arm curl"
	 * gives ".../raw/armcurl". currentIndex must be a valid list index; it is captured by the
	 * completion listener, and calling this again replaces both listeners.
	 */
	void playMusic(final int currentIndex) {
		if (myMusicList.size() == 0) {
			return;
		}

		String code = myMusicList.get(currentIndex).code;
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/"
				+ code.replace(" ", "")));

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				// “铃声开”状态则播放设置的提示音
				if (iv_bell.isSelected()) {
					// The preference stores a raw resource id, defaulting to countdown_over, and 0
					// means no sound. The cue plays on its own MediaPlayer, which releases itself
					// when done.
					int music_id = mPrefs.getInt("music_path", R.raw.countdown_over);
					if (music_id != 0) {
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

		// Instead of looping the player, each completion bumps the repetition count and reloads
		// the same clip. The surface is detached before reset and the VideoView's holder is
		// attached again afterwards.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完一遍后计数并重新加载同一视频
				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(mVideoView.getHolder());

				actionCishu++;
				tv_action_cishu.setText(actionCishu + "次");
				mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/"
						+ myMusicList.get(currentIndex).code.replace(" ", "")));
				mVideoView.start();
			}
		});
	}

	/**
	 * Pre-increments and wraps, e.g. with 3 rows index 2 becomes 3, then 0. On an empty list the
	 * index returns to 0 and both callees return early.
	 */
	void nextMusic() {
		if (++currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
		MyLog.e(TAG, "currentListIndex=" + currentListIndex);

	}

	/**
	 * Wraps backwards, e.g. index 0 becomes -1, then size - 1.
	 */
	void lastMusic() {
		if (--currentListIndex < 0) {
			currentListIndex = myMusicList.size() - 1;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	// 响应后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to onBackPressed; every other key gets the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Makes sure the service is started, then rebuilds the list from the favourites cursor. Null
	 * column values go through parseNull, and the "id" column is stored in num. If mTabCollection
	 * is still null, the list keeps its previous contents.
	 */
	public void getTableList() {

		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			myMusicList.clear();
			Cursor cur = MobiService.mTabCollection.getFavoriteDetailList();
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				for (int index = 0; index < cur.getCount(); index++) {
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc.part = StringUtil.parseNull(cur.getString(cur.getColumnIndex("part")));
					mtc.muscles = StringUtil.parseNull(cur.getString(cur.getColumnIndex("muscles")));
					mtc.name = StringUtil.parseNull(cur.getString(cur.getColumnIndex("name")));
					mtc.code = StringUtil.parseNull(cur.getString(cur.getColumnIndex("code")));
					mtc.pcode = StringUtil.parseNull(cur.getString(cur.getColumnIndex("pcode")));
					mtc.ready = StringUtil.parseNull(cur.getString(cur.getColumnIndex("ready")));
					mtc.procedure = StringUtil.parseNull(cur.getString(cur.getColumnIndex("procedure")));
					mtc.tips = StringUtil.parseNull(cur.getString(cur.getColumnIndex("tips")));
					mtc.num = StringUtil.parseNull(cur.getString(cur.getColumnIndex("id")));
					myMusicList.add(mtc);
					cur.moveToNext();
				}
			}
			cur.close();
		}
	}

	/**
	 * Fills the title, the labelled texts and the favourite state. Each color span runs from 0 to
	 * the label's length, so only the label is colored and the text after the tab is not. The
	 * favourite lookup uses currentListIndex; every caller here passes that same value as index.
	 */
	public void showDetails(int index) {
		if (myMusicList.size() == 0) {
			return;
		}
		MuscleTableColumns mtc = myMusicList.get(index);
		String mName = mtc.muscles;
		String mReady = mtc.ready;
		String mProcedure = mtc.procedure;
		String mTips = mtc.tips;
		String mTitle = mtc.name;
		// The favourite insert in onClick reads this field, so showDetails must run before a
		// favourite can be added.
		part = mtc.part;

		tv_title.setText(mTitle);
		int foreground_color = getResources().getColor(R.color.detail_name);
		if (StringUtil.isBlank(mTips)) {
			rl_tips.setVisibility(View.GONE);
		} else {
			rl_tips.setVisibility(View.VISIBLE);
			SpannableString sp2 = new SpannableString(getString(R.string.tips) + "\t" + mTips);
			sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips).length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips.setText(sp2);
		}
		SpannableString sp = new SpannableString(getString(R.string.ready) + "\t" + mReady);
		sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_ready.setText(sp);
		SpannableString sp1 = new SpannableString(getString(R.string.procedure) + "\t" + mProcedure);
		sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_procedure.setText(sp1);

		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor favCur = MobiService.mTabCollection.getFavoriteItem(part, myMusicList.get(currentListIndex).num);
			if (favCur.getCount() != 0) {
				iv_favor.setSelected(true);
			} else {
				iv_favor.setSelected(false);
			}
			favCur.close();
		}

		tv_muscle_name.setText(mName);
	}

	/**
	 * Reloading on each resume picks up favourites removed elsewhere. If the list shrank from 5
	 * rows to 2 and the index was 4, playback restarts at 0.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 获取视频表内容
		getTableList();
		if (currentListIndex < 0 || currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}

		playMusic(currentListIndex);
		showDetails(currentListIndex);

		postVideoLog(Key.VIEW_VIDEO_LOG);
	}

	/**
	 * Sends only while currentListIndex is below the list size. The broadcast carries the log
	 * type, the id from getMuscleId, a video URL built from the CDN base plus the space-free code
	 * and ".mp4", and the row's part.
	 */
	public void postVideoLog(int log_type) {

		if (myMusicList.size() > currentListIndex) {

			MuscleTableColumns mtc = myMusicList.get(currentListIndex);

			String c = mtc.code;
			int _id = MobiService.mTabCollection.getMuscleId(mtc.num, mtc.part);
			String v_url = "http://videos-cdn.example/" + c.replace(" ", "") + ".mp4";

			String part = mtc.part;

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
	}

	/**
	 * Cancels the timer first, then drops queued tick and redraw messages, so neither handler
	 * touches views after destruction.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(1);
		stopShowFlowerView();
		mRedrawHandler.removeMessages(0);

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
			if (myMusicList.size() == 0) {
				break;
			}

			// Share data always comes from the row that is currently playing.
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://videos-cdn.example/" + c.replace(" ", "") + ".mp4";
			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);

			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();

			// Two share URLs are built. The first carries literal labels and raw values. The
			// second URL-encodes the title, label keys and content values as UTF-8.
			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");
			sb.append("video_title=").append(n).append("&movie_url=").append(v_url)
					.append("&var1_key=肌肉:&var1_content=").append((mtc.muscles));
			sb.append("&var2_key=准备:&var2_content=").append(mtc.ready).append("&var3_key=过程:&var3_content=")
					.append(mtc.procedure);

			try {
				sbencode.append("video_title=").append(URLEncoder.encode(n, "utf-8")).append("&movie_url=")
						.append(v_url).append("&var1_key=").append(URLEncoder.encode(muscle_name, "utf-8"))
						.append("&var1_content=").append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=").append(URLEncoder.encode(ready, "utf-8")).append("&var2_content=")
						.append(URLEncoder.encode(mtc.ready, "utf-8")).append("&var3_key=").append(URLEncoder.encode(procedure, "utf-8"))
						.append("&var3_content=").append(URLEncoder.encode(mtc.procedure, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Tips are added only when non-blank, matching showDetails, which hides the tips row
			// when they are blank.
			if (StringUtil.isNotBlank(mtc.tips)) {
				sb.append("&var4_key=提示:&var4_content=").append(mtc.tips);
				try {
					sbencode.append("&var4_key=").append(URLEncoder.encode(tips, "utf-8")).append("&var4_content=").append(URLEncoder.encode(mtc.tips, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// ShareVideoView receives the name as description, pcode as thumbnail data, and both
			// URLs; a share log follows.
			Intent shareIntent = new Intent(mContext, ShareVideoView.class);
			shareIntent.putExtra("video_description", description);
			shareIntent.putExtra("thumb_data", pc);
			shareIntent.putExtra("video_share_vurl", sbencode.toString());
			shareIntent.putExtra("video_share_url", sb.toString());
			startActivity(shareIntent);

			postVideoLog(Key.SHARE_VIDEO_LOG);
			break;
		case R.id.iv_favor:
			if (myMusicList.size() == 0) {
				break;
			}

			if (iv_favor.isSelected()) {//取消收藏

				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// Rows match on both id and part. The toast and deselect happen only when at
					// least one row is deleted.
					if (MobiService.mTabCollection.favoriteTable.delete("id=? and part=?", new String[] { myMusicList.get(currentListIndex).num, myMusicList.get(currentListIndex).part }) > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			} else {//收藏

				// The new row stores num as id and the part set by showDetails.
				ContentValues cv = new ContentValues();
				cv.put("id", myMusicList.get(currentListIndex).num);
				cv.put("part", part);

				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// The favourite log is sent before the insert, whatever the insert returns.
					postVideoLog(Key.FAVOR_VIDEO_LOG);
					// Position is one more than getMaxID(), e.g. 7 gives 8.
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
			// 点铃声开关，更换图片，并记录SharedPreferences
			if (iv_bell.isSelected()) {
				iv_bell.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false).commit();
			} else {
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			}
			break;
		}
	}

	/**
	 * Each message adds a flower, redraws, and queues the next message 20 ms later, about 50
	 * frames a second. The loop stops once the FlowersView reports its end or the field is null.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (fv != null) {
				if (!fv.isEnd()) {
					fv.addRandomFlower();
					fv.invalidate();
					sleep(20);
				}
			}
		}

		/**
		 * Removing pending what=0 messages first keeps at most one redraw queued.
		 */
		public void sleep(long delayMillis) {

			this.removeMessages(0);
			Message msg = obtainMessage(0);
			sendMessageDelayed(msg, delayMillis);
		}
	};
}
