/*
 * Plays the exercise videos for one piece of equipment from the app's raw resources and shows each
 * one's details. Each video loops, a repetition count goes up on each completed loop, and a
 * seconds counter runs next to it. onCreate binds the views, reads the intent extras and starts
 * the counter. onResume loads the exercise rows from MobiService.mTabCollection into myMusicList,
 * then plays and describes the row at currentListIndex. The next and previous buttons move that
 * index with wrap-around and reset both counters. The favorite, share and bell buttons act on the
 * row at currentListIndex.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
 * 器械动作视频界面
 */
@SuppressLint("HandlerLeak")
public class VideoViewerEquipView extends AbstractView implements
		View.OnClickListener {

	private static final String TAG = "VideoViewerEquipView";

	/**
	 * Holds this activity so the anonymous listeners and handlers can use it as the Context for
	 * the service, the MediaPlayer and the intents.
	 */
	private VideoViewerEquipView mContext;

	private ImageView iv_back, iv_share, iv_favor, iv_bell;

	private RelativeLayout bt_next, bt_last;

	private TextView tv_title, tv_muscle_name, tv_tips, tv_ready, tv_procedure;
	private TextView tv_timelong, tv_action_cishu;

	private RelativeLayout rl_tips;

	private SharedPreferences mPrefs;

	/**
	 * Exercise rows filled by getTableList; each row's code names a raw video resource, and
	 * currentListIndex selects the row being played.
	 */
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();

	/**
	 * Set to equipPosition when rows load; nextMusic and lastMusic wrap it around the list size.
	 */
	private int currentListIndex = 0;

	/**
	 * Read only by prepareMusicAsynchronous.
	 */
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";

	private VideoView mVideoView;
	/**
	 * Part of the row last shown by showDetails; the favorite insert in onClick uses it as its
	 * key.
	 */
	private String part;

	/**
	 * Index of the row to open first, from the "equipment_position" extra with a default of 0.
	 */
	private int equipPosition;

	// 特殊日期的飘落动画
	private FlowersView fv = null;

	/**
	 * Completed loops of the current video; it is reset when the user moves to another video.
	 */
	private int actionCishu = 0;
	/**
	 * Elapsed seconds; each timer tick adds one and a change of video resets it to zero.
	 */
	private int mlCount = 0;

	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	/**
	 * Shared between ticks; the timer thread replaces it on every run before sending it.
	 */
	private Message msg = null;

	/**
	 * Value of the "muscle_lid" extra, passed to getCertainEquip to find the equipment.
	 */
	String num;

	private String tableName;

	/**
	 * Builds the handler that the timer ticks post to; it must run before myTimer because the
	 * TimerTask sends through this field. Created in onCreate, so the handler belongs to the main
	 * thread and may touch views.
	 */
	public void showTimer() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:

					mlCount++;

					// Splits the seconds into clock parts: for mlCount 3725, hour is 1, min is 62
					// % 60 = 2 and sec is 5, which prints as "01:02:05".
					int hour = mlCount / 3600;
					int min = mlCount / 60 % 60;
					int sec = mlCount % 60;

					try {
						tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", hour, min, sec));
					} catch (Exception e) {
						// Fallback without zero padding, so 3725 seconds would show as "1:2:5".
						tv_timelong.setText(hour + ":" + min + ":" + sec);
						e.printStackTrace();
					}

					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Drives the falling animation. Each message adds a flower, redraws, and posts the next
	 * message 20 ms later, until fv is null or marked ended.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Exit point of the loop: stopShowFlowerView sets the end flag and clears fv, so the
			// next pending message stops here.
			if (fv == null || fv.isEnd() == true)
				return;
			fv.addRandomFlower();
			fv.invalidate();

			sleep(20);
		}

		/**
		 * Removes any pending what=0 message before posting, so at most one redraw is ever queued.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Starts the counter only once: the first tick comes after 1 s and then one every second, each
	 * posting what=1 to handler. onDestroy cancels the timer.
	 */
	private void myTimer() {
		if (timer == null) {

			if (task == null) {
				task = new TimerTask() {

					@Override
					public void run() {
						// The first tick allocates a Message; later ticks take one from the pool.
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
			// Daemon thread, so it does not keep the process alive.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
	}

	/**
	 * Restarts the animation from a clean state. It clears the end flag and the old flowers, seeds
	 * one flower, then replaces any queued redraw with a loop that starts in 200 ms. It needs fv
	 * to be set, as showFlowerView does first.
	 */
	public void update() {
		fv.setEnd(false);
		fv.clearAllFlower();
		fv.addRandomFlower();
		mRedrawHandler.removeMessages(0);
		mRedrawHandler.sleep(200);
	}

	/**
	 * Binds the flower view, loads its image, makes it visible and passes the screen size before
	 * starting the loop.
	 */
	private void showFlowerView() {
		fv = (FlowersView) findViewById(R.id.flower);
		int intDrawable = R.drawable.wish_bag;
		fv.LoadFlowerImage(intDrawable);
		fv.setVisibility(View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is passed before width.
		fv.SetView(dm.heightPixels, dm.widthPixels);
		update();
	}

	/**
	 * Marks the view ended, hides it and drops the reference, which stops the RefreshHandler loop
	 * at its next message.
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
	 * Shows the animation whatever strBody holds.
	 */
	public void checkFlowersShow(String strBody) {

		showFlowerView();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		mPrefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);

		setContentView(R.layout.videoviwer2);

		// Shows the animation only when DateUtil.getSpecial() is true and the "zhufu" flag is
		// still set (default true). The next statement stores false on every creation, so a later
		// creation only shows it if the flag is set true again.
		if (DateUtil.getSpecial() && mPrefs.getBoolean("zhufu", true)) {
			showFlowerView();
		}

		mPrefs.edit().putBoolean("zhufu", false).commit();

		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		// Restores the bell toggle from "bell_on" (default off). playMusic reads the selected
		// state to decide whether to play a sound when a video starts.
		if (mPrefs.getBoolean("bell_on", false))
			iv_bell.setSelected(true);
		else
			iv_bell.setSelected(false);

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

		// A missing extra gives null here; with no table name, onResume skips loading and
		// playback.
		if (getIntent() != null) {
			num = getIntent().getStringExtra("muscle_lid");
			tableName = getIntent().getStringExtra("muscle_talename");
			equipPosition = getIntent().getIntExtra("equipment_position", 0);

			MyLog.e("VideoViewerEquipView", "equipPosition=" + equipPosition);
		}

		tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
		tv_action_cishu.setText("0次");
		tv_timelong = (TextView) findViewById(R.id.tv_timelong);

		// Order matters: the handler must exist before the first tick fires.
		showTimer();

		myTimer();

	}

	/**
	 * Stops any current playback, then loads remoteMusicURI. Once it is prepared, it starts and
	 * sets it to loop.
	 */
	void prepareMusicAsynchronous() {
		VideoView obj = mVideoView;
		if (obj.isPlaying()) {
			obj.stopPlayback();
		}

		try {
			obj.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}

		obj.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);
			}
		});
	}

	void playMusic(final int currentIndex) {
		if (myMusicList.size() == 0) {
			return;
		}
		String code = myMusicList.get(currentIndex).code;

		mVideoView.setVideoURI(Uri.parse("android.resource://"
				+ getPackageName() + "/" + "raw/"
				+ code.replace(" ", "")));

		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {

						mVideoView.start();

						// With the bell on, plays the sound id stored under "music_path" (default
						// R.raw.countdown_over), skips it if the id is 0, and releases that player
						// once the sound ends.
						if (iv_bell.isSelected()) {
							int music_id = mPrefs.getInt("music_path",
									R.raw.countdown_over);
							if (music_id != 0) {
								final MediaPlayer myMP = MediaPlayer.create(
										mContext, music_id);
								myMP.start();
								myMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(
											MediaPlayer player) {
										player.release();
									}
								});

							}
						}
					}
				});

		// 每播放完一遍计一次动作并重新播放
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			// Resets the player and attaches the display again, counts the repetition, then
			// reloads the same video. It uses the currentIndex captured when playMusic was called.
			// Setting the URI prepares the video again, so the prepared listener runs and the bell
			// can sound on each repetition.
			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(mVideoView.getHolder());

				actionCishu++;

				tv_action_cishu.setText(actionCishu + "次");

				mVideoView.setVideoURI(Uri.parse("android.resource://"
						+ getPackageName() + "/" + "raw/"
						+ myMusicList.get(currentIndex).code
								.replace(" ", "")));

				mVideoView.start();
			}
		});

	}

	/**
	 * Wraps past the end: with 3 rows, index 2 becomes 0. The timer keeps running, so after the
	 * reset the display shows 00:00:01 on the next tick. With an empty list, playMusic and
	 * showDetails return at once.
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
	 * Wraps before the start: index 0 becomes size - 1. With an empty list the index becomes -1,
	 * which postVideoLog's range check rejects.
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

	/**
	 * Sends Back to onBackPressed and reports the key as handled; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Makes sure the service is started, then reads through its static collection only if it
	 * exists. It finds the equipment from num and tableName, then copies each row of that
	 * equipment's cursor into a new MuscleTableColumns, with every column passed through
	 * StringUtil.parseNull.
	 */
	public void getTableList(String tableName) {

		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			String equip = MobiService.mTabCollection.getCertainEquip(
					num,
					tableName);
			Cursor cur = MobiService.mTabCollection
					.getCertainEquipmentMuscle(equip);

			// An empty cursor leaves the list and the index unchanged. Because onResume calls this
			// each time, a non-empty result resets the index to equipPosition on every resume.
			if (cur.getCount() != 0) {
				myMusicList.clear();
				cur.moveToFirst();
				for (int index = 0; index < cur.getCount(); index++) {
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc._id = StringUtil.parseNull(cur.getInt(cur
							.getColumnIndex("_id")));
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

				// 显示点击位置
				currentListIndex = equipPosition;
			}
			cur.close();

		}

	}

	/**
	 * Fills the title, muscle name and the ready, procedure and tips texts for one row, then sets
	 * the favorite icon. The favorite lookup reads currentListIndex rather than index; the callers
	 * here pass currentListIndex, so both refer to the same row.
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
		part = mtc.part;

		tv_title.setText(mTitle);

		int foreground_color = getResources().getColor(R.color.detail_name);

		// A blank tips value hides the whole tips block.
		if (StringUtil.isBlank(mTips))
			rl_tips.setVisibility(View.GONE);
		else {
			rl_tips.setVisibility(View.VISIBLE);
			// Builds "label<TAB>text" and colors only the label: a label 4 characters long colors
			// characters 0 to 3.
			SpannableString sp2 = new SpannableString(getString(R.string.tips)
					+ "\t" + mTips);
			sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(
					R.string.tips).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips.setText(sp2);
		}

		SpannableString sp = new SpannableString(getString(R.string.ready)
				+ "\t" + mReady);
		sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(
				R.string.ready).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_ready.setText(sp);

		SpannableString sp1 = new SpannableString(getString(R.string.procedure)
				+ "\t" + mProcedure);
		sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(
				R.string.procedure).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_procedure.setText(sp1);

		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			// 判断是否已经收藏
			Cursor c = MobiService.mTabCollection.getFavoriteItem(
					part,
					myMusicList.get(currentListIndex).num);

			// Any matching favorite row, keyed by part and num, marks the icon as selected.
			if (c.getCount() != 0) {
				iv_favor.setSelected(true);
			} else {
				iv_favor.setSelected(false);
			}
			c.close();
		}

		tv_muscle_name.setText(mName);
	}

	/**
	 * Each resume reloads the rows, restarts playback, refreshes the details and sends a view log.
	 */
	@Override
	public void onResume() {

		super.onResume();

		if (StringUtil.isNotBlank(tableName)) {
			getTableList(tableName);
			playMusic(currentListIndex);
			showDetails(currentListIndex);
		}
		postVideoLog(Key.VIEW_VIDEO_LOG);
	}

	/**
	 * Broadcasts a "mobicustomUIAction" intent carrying the log type, the row id, a video URL
	 * built from the code with spaces removed, and the part. It does nothing when currentListIndex
	 * is outside the list.
	 */
	public void postVideoLog(int log_type) {

		if (currentListIndex >= 0 && myMusicList.size() > currentListIndex) {

			MuscleTableColumns mtc = myMusicList.get(currentListIndex);

			String c = mtc.code;
			int _id = mtc._id;
			String v_url = "http://video-cdn.example/" + c.replace(" ", "") + ".mp4";
			String p = mtc.part;

			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_VIDEO_LOG);
			it.putExtra("log_type", log_type);
			it.putExtra("video_id", _id);
			it.putExtra("video_url", v_url);
			it.putExtra("video_category", p);

			this.sendBroadcast(it);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels the tick thread so no more counter messages are posted after destruction.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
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

			// Builds two share URLs for the current row. sb holds raw text and fixed labels;
			// sbencode holds the URL-encoded title, resource labels and contents. In both,
			// movie_url is left unencoded.
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://video-cdn.example/" + c.replace(" ", "") + ".mp4";
			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);
			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();
			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");
			sb.append("video_title=")
					.append(n)
					.append("&movie_url=")
					.append(v_url)
					.append("&var1_key=肌肉:")
					.append("&var1_content=" + mtc.muscles);
			sb.append("&var2_key=准备:").append("&var2_content=" + mtc.ready);
			sb.append("&var3_key=过程:").append(
					"&var3_content=" + mtc.procedure);

			// UTF-8 is always supported by Java, so this catch is not expected to run.
			try {
				sbencode.append("video_title=")
						.append(URLEncoder.encode(n, "utf-8"))
						.append("&movie_url=")
						.append(v_url)
						.append("&var1_key=")
						.append(URLEncoder.encode(muscle_name, "utf-8"))
						.append("&var1_content=" + URLEncoder.encode(mtc.muscles, "utf-8"));

				sbencode.append("&var2_key=")
						.append(URLEncoder.encode(ready, "utf-8"))
						.append("&var2_content=" + URLEncoder.encode(mtc.ready, "utf-8"));
				sbencode.append("&var3_key=")
						.append(URLEncoder.encode(procedure, "utf-8"))
						.append("&var3_content=" + URLEncoder.encode(mtc.procedure, "utf-8"));

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The tips pair is added to both URLs only when the tips are not blank.
			if (StringUtil.isNotBlank(mtc.tips)) {

				sb.append("&var4_key=提示:").append("&var4_content=" + mtc.tips);
				try {
					sbencode.append("&var4_key=")
							.append(URLEncoder.encode(tips, "utf-8"))
							.append("&var4_content=" + URLEncoder.encode(mtc.tips, "utf-8"));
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

			// Logs the share after the share screen has been launched.
			postVideoLog(Key.SHARE_VIDEO_LOG);
			break;

		case R.id.iv_favor:

			// Toggles the favorite. When it is selected, the code deletes the row where id equals
			// num and part equals the row's part, and clears the icon only if at least one row was
			// deleted.
			if (iv_favor.isSelected()) {

				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// 删除收藏库记录
					int result = MobiService.mTabCollection.favoriteTable
							.delete(
									"id=? and part=?",
									new String[] {
											myMusicList.get(currentListIndex).num,
											myMusicList.get(currentListIndex).part });
					if (result > 0) {
						BitmapUtil.showToast(mContext,
								R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}

			} else {

				// Logs the favor action before the insert, whether or not the insert succeeds.
				postVideoLog(Key.FAVOR_VIDEO_LOG);

				ContentValues cv = new ContentValues();

				cv.put("id", myMusicList.get(currentListIndex).num);
				cv.put("part", part);

				TabCollectionUtil.startService(mContext);

				if (MobiService.mTabCollection != null) {
					// Places the new favorite after the existing ones by taking the highest id
					// plus one.
					cv.put(
							"position",
							MobiService.mTabCollection
									.getMaxID() + 1);
					// 添加到收藏库记录
					long result = MobiService.mTabCollection.favoriteTable
							.insert(cv);
					// The icon turns selected only for a non-negative insert result.
					if (result >= 0) {
						BitmapUtil.showToast(mContext,
								R.string.favored);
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
		// Flips the bell state and saves it to "bell_on". The new state applies the next time a
		// video is prepared.
		case R.id.iv_bell:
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
}
