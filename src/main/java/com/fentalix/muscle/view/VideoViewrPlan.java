/*
 * Plays a list of exercise videos from the app's raw resources one at a time, replaying each one
 * and counting repetitions. Alongside it shows the exercise details, an elapsed-time clock,
 * optional celebration flowers, and share, favorite and bell controls. onCreate wires the views
 * and starts a one-second Timer whose task posts message 1 to the Handler built in showTimer,
 * which advances mlCount and redraws the clock. onResume reloads myMusicList from
 * MobiService.mTabCollection, then playMusic and showDetails use currentListIndex into that list.
 * Views, shares and favorites are reported as broadcasts built by postVideoLog.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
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
import android.view.View.OnClickListener;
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
public class VideoViewrPlan extends AbstractView implements OnClickListener {

	private static final String TAG = "VideoViewrPlan";
	private VideoView mVideoView;
	private RelativeLayout bt_next;
	private RelativeLayout bt_last;
	private ImageView iv_back;
	private ImageView iv_bell;
	private TextView tv_title;
	private TextView tv_tips;
	private TextView tv_muscle_name;
	private TextView tv_ready;
	private TextView tv_procedure;
	private RelativeLayout rl_tips;
	private ImageView iv_share;
	private ImageView iv_favor;
	String num;
	
	
	/**
	 * Filled by getTableList in cursor order; every index-based method reads it through
	 * currentListIndex, and when it is empty playMusic and showDetails return early.
	 */
	private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();

	private VideoViewrPlan mContext;
	/**
	 * Seeded from the "list_position" intent extra (default 0) and wrapped by nextMusic and
	 * lastMusic, so it stays within 0..size-1 while the list is non-empty.
	 */
	private int currentListIndex = 0;
	/**
	 * Read only by prepareMusicAsynchronous; playMusic plays raw resources instead.
	 */
	private String remoteMusicURI = "http://203.0.113.10:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	
	private FlowersView fv = null;
	private TextView tv_action_cishu;
	/**
	 * Repetitions of the current exercise: incremented on each video completion and reset to 0
	 * when the exercise changes.
	 */
	private int actionCishu = 0;
	private String part;
	
	/**
	 * Elapsed seconds shown in tv_timelong; bumped once per timer tick on the main thread and
	 * reset by nextMusic and lastMusic.
	 */
	private int mlCount = 0;
	/**
	 * Created once by myTimer and cancelled in onDestroy; the task runs on the Timer's background
	 * thread and reaches the UI only through handler.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	/**
	 * The first tick constructs a Message and later ticks take a fresh one from the pool, so a
	 * message that is still queued is never refilled.
	 */
	private Message msg = null;
	private TextView tv_timelong;
	private SharedPreferences mPrefs;
	
	/**
	 * Drives the flower animation frames on the main thread.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	
	
	// Counts elapsed seconds and shows them as HH:MM:SS.
	public void showTimer() {
		// The Handler binds to the calling thread's looper; because onCreate calls this, ticks run
		// on the main thread and may touch tv_timelong. It must be assigned before the task's
		// first run, which is why onCreate calls showTimer before myTimer.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mlCount++;
					
					// Example: mlCount 3725 gives 3725/3600 = 1 hour, 3725/60 = 62 and 62%60 = 2
					// minutes, 3725%60 = 5 seconds, shown as 01:02:05.
					int hour=mlCount/3600;
					int min=mlCount/60%60;
					int sec=mlCount%60;
					try {
						tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", hour,min,sec));
					} catch (Exception e) {
						// Fallback without zero padding, e.g. 1:2:5.
						tv_timelong.setText(hour+":"+min+":"+sec);
						e.printStackTrace();
					}
					
					break;

				default:
					break;
				}

				super.handleMessage(msg);

			}
		};

	
	}

	/**
	 * The null checks make repeated calls do nothing once the timer exists; Timer(true) uses a
	 * daemon thread, and the first tick comes after 1 s, then one every 1 s.
	 */
	private void myTimer() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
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
	 * Restarts the flower animation: clears the end flag, reseeds a single flower, drops any
	 * pending frame and schedules the first frame 200 ms later.
	 */
	public void update() {
		fv.setEnd(false);
		fv.clearAllFlower();
		fv.addRandomFlower();
		mRedrawHandler.removeMessages(0);
		mRedrawHandler.sleep(200);
	}

	/**
	 * Self-rescheduling loop: each message adds a flower, redraws and queues the next frame 20 ms
	 * later, and it stops once fv is null or ended, which is how stopShowFlowerView halts it.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (fv == null || fv.isEnd())
				return;

			 fv.addRandomFlower();
						
			 fv.invalidate();
			 sleep(20);
		}

		public void sleep(long delayMillis) {
			// Removing any pending what=0 message first keeps a single frame queued, so update and
			// the loop never run two chains at once.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0),delayMillis);
		}
	}

	/**
	 * Sizes the view to the full display height and width before starting the animation through
	 * update.
	 */
	private void showFlowerView(){
		fv = (FlowersView)findViewById(R.id.flower);
		        int flower = R.drawable.wish_bag;
		fv.LoadFlowerImage(flower);
		fv.setVisibility(View.VISIBLE);
		DisplayMetrics  dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 fv.SetView(dm.heightPixels,dm.widthPixels);
		update();
	}
	/**
	 * Setting end makes the next RefreshHandler message return without rescheduling; fv is then
	 * nulled so later frames also bail out.
	 */
	private void stopShowFlowerView(){
		if(fv != null){
			fv.setEnd(true);
			fv.invalidate();
			fv.setVisibility(View.GONE);
		}
		fv = null;
	}
	
	/**
	 * The smsBody argument is ignored; flowers are always shown.
	 */
	public void checkFlowersShow(String smsBody ){
		showFlowerView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mPrefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		setContentView(R.layout.videoviwer2);
		
		// Flowers appear only when DateUtil.getSpecial() is true and "zhufu" is still true. The
		// flag is then cleared either way, so later launches skip the flowers unless something
		// sets it back.
		if (DateUtil.getSpecial()) {

			if (mPrefs.getBoolean("zhufu", true)) {
				showFlowerView();
			}
		}
		mPrefs.edit().putBoolean("zhufu", false).commit();
		
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		
		// Restores the bell toggle from "bell_on" (default off); playMusic reads the selected
		// state when each video is prepared.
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
			currentListIndex = getIntent().getIntExtra("list_position", 0);
		}
	
			tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
			tv_action_cishu.setText("0次");
			tv_timelong = (TextView) findViewById(R.id.tv_timelong);
			// The order matters: showTimer creates the handler that the task scheduled by myTimer
			// sends to.
			showTimer();
			myTimer();
		
	}

	/**
	 * Stops any current playback, points the view at remoteMusicURI, and starts looped playback
	 * once the player is prepared.
	 */
	void prepareMusicAsynchronous() {
		VideoView am = mVideoView;
		if (am.isPlaying()) {
			am.stopPlayback();
		}
		
		try {
			am.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		am.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);// 循环播放
			}
		});
		 
	}

	void playMusic(final int currentIndex) {
		if (myMusicList.size() == 0) {
			return;
		}
			String code = myMusicList.get(currentIndex).code;
			mVideoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + code.replace
					(" ","")));
			
			// On prepare the video starts; if the bell is selected, a one-shot sound from
			// "music_path" (default countdown_over) also plays, and a stored 0 turns it off.
			mVideoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
					
					if (iv_bell.isSelected()) {
						int music_id = mPrefs.getInt("music_path", R.raw.countdown_over);
						if (music_id != 0) {
							try {
								// MediaPlayer.create returns null on failure; the catch absorbs
								// the resulting exception so the video still plays.
								MediaPlayer myMP = MediaPlayer.create(mContext, music_id);
								myMP.start();
								myMP.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										// The one-shot sound player frees itself when it finishes.
										mp.release();
										
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
					
				}
			});
			// Each finish counts one repetition, e.g. the third completion shows "3次". The player
			// is reset with its surface detached and then reattached to the VideoView's holder
			// before the same resource is loaded and started again.
			mVideoView.setOnCompletionListener(new OnCompletionListener() {
						
				@Override
				public void onCompletion(MediaPlayer mp) {
				
					mp.setDisplay(null);
					mp.reset();
					mp.setDisplay(mVideoView.getHolder());
					actionCishu++;
					tv_action_cishu.setText(actionCishu+"次");
					mVideoView.setVideoURI(Uri.parse("android.resource://" + VideoViewrPlan.this.getPackageName() + "/raw/" +
							myMusicList.get(currentIndex).code.replace(" ","")));
					
					mVideoView.start();
				
				}
				
			
			});
	
	}

	void nextMusic() {
		// Wraps forward, e.g. with 5 items index 4 becomes 0. On an empty list the index becomes 0
		// and playMusic and showDetails return early.
		if (++currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu+"次");
		// Restarts the clock for the new exercise; the timer itself keeps running.
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	void lastMusic() {
		// Wraps backward from 0 to size-1; on an empty list this gives -1, which postVideoLog and
		// the share handler reject with their range checks.
		if (--currentListIndex < 0) {
			currentListIndex = myMusicList.size() - 1;
		}
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu+"次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}

	/**
	 * Consumes the back key and routes it through onBackPressed; other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
	
	
	/**
	 * Starts the service, then, if its static table object exists, replaces myMusicList with the
	 * rows of getChoiseList, passing each column through StringUtil.parseNull. If the object is
	 * null the list keeps its previous contents.
	 */
	public void getTableList() {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null){
			Cursor cur = MobiService.mTabCollection.getChoiseList();
			myMusicList.clear();
			// Moves to the first row only when rows exist; the loop advances once per row.
			if(cur.getCount() != 0){
				cur.moveToFirst();
				for(int index = 0; index < cur.getCount(); index++){
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc.part = StringUtil.parseNull(cur.getString(cur.getColumnIndex("part")));
					mtc.muscles = StringUtil.parseNull(cur.getString(cur.getColumnIndex("muscles")));
					mtc.name = StringUtil.parseNull(cur.getString(cur.getColumnIndex("name")));
					mtc.code = StringUtil.parseNull(cur.getString(cur.getColumnIndex("code")));
					mtc.pcode = StringUtil.parseNull(cur.getString(cur.getColumnIndex("pcode")));
					mtc.ready = StringUtil.parseNull(cur.getString(cur.getColumnIndex("ready")));
					mtc.procedure = StringUtil.parseNull(cur.getString(cur.getColumnIndex("procedure")));
					mtc.tips = StringUtil.parseNull(cur.getString(cur.getColumnIndex("tips")));
					mtc.num = StringUtil.parseNull(cur.getString(cur.getColumnIndex("num")));
					myMusicList.add(mtc);
					cur.moveToNext();
				}
			}
			cur.close();
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void showDetails(int index){
		if(myMusicList.size() == 0){
			return ;
		}
		MuscleTableColumns mtc = myMusicList.get(index);
		String mName = mtc.muscles;
		String mReady = mtc.ready;
		String mProcedure = mtc.procedure;
		String mTips = mtc.tips;
		String mTitle = mtc.name;
		part = mtc.part;
		tv_title.setText(mTitle);
		
		SpannableString sp;
		SpannableString sp1;
		SpannableString sp2;
		int foreground_color = getResources().getColor(R.color.detail_name);
		if(StringUtil.isBlank(mTips)){
			rl_tips.setVisibility(View.GONE);
		}else{
			rl_tips.setVisibility(View.VISIBLE);
			// Only the label is colored: the span covers 0 to the label length, while the tab and
			// the content keep the default color.
			sp2 = new SpannableString(getString(R.string.tips)+"\t"+mTips);  
			sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips.setText(sp2);  
		}
		
		sp = new SpannableString(getString(R.string.ready)+"\t"+mReady);  
		sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_ready.setText(sp);  
		sp1 = new SpannableString(getString(R.string.procedure)+"\t"+mProcedure);  
		sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_procedure.setText(sp1);  
		
		//设置是否已收藏标志取决于是否在收藏表中是否存在。
		TabCollectionUtil.startService(mContext);
		if(MobiService.mTabCollection != null){
			// The favorite lookup uses currentListIndex, not index; every caller passes
			// currentListIndex, so the two match.
			Cursor favCur = MobiService.mTabCollection.getFavoriteItem(part, myMusicList.get(currentListIndex).num);
			if(favCur.getCount()!=0 ){
				iv_favor.setSelected(true);
			}else{
				iv_favor.setSelected(false);
			}
			favCur.close();
		}
		
		tv_muscle_name.setText(mName);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MyLog.e(TAG,"onResume() ");
		getTableList();
		playMusic(currentListIndex);
		showDetails(currentListIndex);
		// Each resume reloads the list, restarts the current video, refreshes the details and logs
		// a view.
		postVideoLog(Key.VIEW_VIDEO_LOG);
	};
	
	
	
	/**
	 * Broadcasts "mobicustomUIAction" carrying the log type, the database id from getMuscleId, a
	 * video URL built from the code with spaces removed plus ".mp4", and the part. It does nothing
	 * when currentListIndex is out of range.
	 */
	public void postVideoLog(int log_type){
		if(currentListIndex >= 0 && myMusicList.size() > currentListIndex){
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			int vID = MobiService.mTabCollection.getMuscleId(mtc.num, mtc.part);
			String v_url = "http://media.cdn.example/" + c.replace(" ", "") + ".mp4";
			String part = mtc.part;
			Intent it = new Intent("mobicustomUIAction");
			it.putExtra("ActionType", UIActionReceiver.TYPE_VIDEO_LOG);
			it.putExtra("log_type", log_type);
			it.putExtra("video_id", vID);
			it.putExtra("video_url", v_url);
			it.putExtra("video_category", part);
			sendBroadcast(it);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onDestroy() {
		// Cancelling the timer and removing queued ticks stops any tick from reaching the handler
		// after destroy.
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
			// Ignores share taps when no exercise is loaded.
			if (currentListIndex < 0 || currentListIndex >= myMusicList.size()) {
				break;
			}
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://media.cdn.example/" + c.replace(" ", "") + ".mp4";
			String muscle_name = getString(R.string.muscle_name);
			String ready = getString(R.string.ready);
			String procedure = getString(R.string.procedure);
			String tips = getString(R.string.tips);
			
			// Builds two parallel query strings for ShareVideoView. sb holds raw values under
			// literal Chinese label keys ending in a colon, while sbencode holds UTF-8 URL-encoded
			// values with labels taken from string resources.
			StringBuffer sb =  new StringBuffer();
			StringBuffer sbencode = new StringBuffer();

			sb.append("http://203.0.113.20:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.20:9999/client/build_video_share?");
			sb.append("video_title=");
			sb.append(n);
			sb.append("&movie_url=");
			sb.append(v_url);
			sb.append("&var1_key=肌肉");
			sb.append(":&var1_content=");
			sb.append(mtc.muscles);
			sb.append("&var2_key=准备");
			sb.append(":&var2_content=");
			sb.append(mtc.ready);
			sb.append("&var3_key=过程");
			sb.append(":&var3_content=");
			sb.append(mtc.procedure);
			try {
				sbencode.append("video_title=");
				sbencode.append(URLEncoder.encode(n,"utf-8"));
				sbencode.append("&movie_url=");
				sbencode.append(v_url);
				sbencode.append("&var1_key=");
				sbencode.append(URLEncoder.encode(muscle_name,"utf-8"));
				sbencode.append("&var1_content=");
				sbencode.append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=");
				sbencode.append(URLEncoder.encode(ready,"utf-8"));
				sbencode.append("&var2_content=");
				sbencode.append(URLEncoder.encode(mtc.ready, "utf-8"));

				sbencode.append("&var3_key=");
				sbencode.append(URLEncoder.encode(procedure,"utf-8"));
				sbencode.append("&var3_content=");
				sbencode.append(URLEncoder.encode(mtc.procedure, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The tips pair is added only when tips are non-blank, matching how showDetails hides
			// rl_tips.
			if(StringUtil.isNotBlank(mtc.tips)){
				sb.append("&var4_key=提示");
				sb.append(":&var4_content=");
				sb.append(mtc.tips);
				
				try {
					sbencode.append("&var4_key=");
					sbencode.append(URLEncoder.encode(tips, "utf-8"));
					sbencode.append("&var4_content=");
					sbencode.append(URLEncoder.encode(mtc.tips, "utf-8"));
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
			// The selected state means a favorite row exists, as set by showDetails. The row is
			// deleted by id=num and part, and the icon flips only if a row was actually deleted.
			if(iv_favor.isSelected()){
				TabCollectionUtil.startService(mContext);
				if(MobiService.mTabCollection != null){
					if(MobiService.mTabCollection.favoriteTable.delete("id=? and part=?", new String[]{myMusicList.get(currentListIndex).num, myMusicList.get(currentListIndex).part}) > 0){
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			}else{
				TabCollectionUtil.startService(mContext);
				if(MobiService.mTabCollection != null){
					postVideoLog(Key.FAVOR_VIDEO_LOG);
					ContentValues cv = new ContentValues();
					cv.put("id",  myMusicList.get(currentListIndex).num);
					cv.put("part", part);
					// Position is the current max id plus one, placing the new favorite last.
					cv.put("position", MobiService.mTabCollection.getMaxID() + 1);
					// The icon and toast change only when insert returns a non-negative result.
					if(MobiService.mTabCollection.favoriteTable.insert(cv) >= 0){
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
		// Toggles the bell and persists "bell_on"; the change takes effect the next time a video
		// is prepared.
		case R.id.iv_bell:
			if (iv_bell.isSelected()) {
				iv_bell.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false).commit();
			} else {
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			} 		
		default:
			break;
		}

	}

}
