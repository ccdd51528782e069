/*
 * Plays a list of exercise videos loaded from a database table, shows each item's text details,
 * and counts repetitions and elapsed seconds while the user can step through items, share,
 * favorite, or toggle a bell sound. onCreate reads the start index and table name from the intent,
 * binds the views and starts a one-second tick that updates the clock through a Handler. onResume
 * then loads the list with getTableList, plays the current item with playMusic, fills the text
 * with showDetails and broadcasts a view log. currentListIndex, myMusicList, actionCishu and
 * mlCount are shared by the playback, navigation and click paths. A falling-flower overlay can be
 * shown at create time and is animated by RefreshHandler reposting itself until the view is ended
 * or cleared.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * Suppresses the lint warning about the non-static inner Handler classes used for the clock and
 * the flower animation.
 */
@SuppressLint("HandlerLeak")
public class VideoViewerSearchView extends AbstractView implements
		OnClickListener{
	private static final String TAG="VideoViewerSearchView";
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_bell;
	private TextView tv_muscle_name;
	private TextView tv_ready;
	private TextView tv_procedure;
	private TextView tv_action_cishu;
	private TextView tv_tips;
	private TextView tv_timelong;

	private RelativeLayout rl_tips;
	private ImageView iv_favor;
	private ImageView iv_share;
	private RelativeLayout bt_next;
	private RelativeLayout bt_last;
	
	/**
	 * Holds this activity itself, used as the Context for services, MediaPlayer.create and
	 * intents.
	 */
	private VideoViewerSearchView mContext;
	private SharedPreferences mPrefs;
	
	/**
	 * Filled by getTableList in cursor order; currentListIndex indexes into it and every playback,
	 * detail and click path reads from it.
	 */
	private List<MuscleTableColumns> myMusicList=new ArrayList<MuscleTableColumns>();

	private VideoView mVideoView;
	private int currentListIndex = 0;
	private String remoteMusicURI="http://203.0.113.20:8080/media/video/%E7%83%AD%E8%BA%AB/T%E6%9A%96%E8%BA%AB%E8%BF%90%E5%8A%A83-%E5%90%8E%E6%8B%89%E6%89%8B.mp4";
	
	private FlowersView fv = null;
	/**
	 * Completed plays of the current video, shown with the "次" suffix; reset whenever the user
	 * moves to another item.
	 */
	private int actionCishu = 0;
	/**
	 * Elapsed seconds, advanced once per tick by the timer handler and reset by nextMusic and
	 * lastMusic.
	 */
	private int mlCount = 0;
	private Timer timer = null;
	private TimerTask task = null;
	private Handler handler = null;
	private Message msg = null;
		
	/**
	 * Only creates the handler that formats the clock; it must run before myTimer, because the
	 * timer task posts to this handler and would otherwise hit a null field.
	 */
	public void showTimer() {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {

					case 1:

						mlCount++;

						// For example mlCount 3725 gives hour 1, min 62 % 60 = 2 and sec 5, shown
						// as "01:02:05".
						int hour = mlCount / 3600;
						int min = (mlCount / 60) % 60;
						int sec = mlCount % 60;
						
						try {
							tv_timelong.setText(String.format(
									"%1$02d:%2$02d:%3$02d", hour, min, sec));
						} catch (Exception e) {
							// Fallback without zero padding, e.g. "1:2:5".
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
	 * Creates the timer only once; Timer(true) runs a daemon thread whose first tick comes after
	 * one second and then every second. The task runs off the UI thread, so it only posts a
	 * message and leaves the view update to the handler.
	 */
	private void myTimer() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					@Override
					public void run() {
						// The first tick builds a new Message and later ticks take one from
						// Message.obtain, so each tick sends a separate message object.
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
	 * Clears and reseeds the flowers, then drops any queued frame and schedules the first one 200
	 * ms later; RefreshHandler continues from there every 20 ms.
	 */
	public void update() {
			
		//对应用层的各组件属性进行更新;
		fv.setEnd(false);
		
		fv.clearAllFlower();
		fv.addRandomFlower();
		//重新开始计时
		mRedrawHandler.removeMessages(0);
		mRedrawHandler.sleep(200);
	}

	/**
	 * Needs setContentView to have run, since it looks up the view by id; the board is sized from
	 * the screen metrics, passed as height then width.
	 */
	private void showFlowerView() {
		fv = (FlowersView) findViewById(R.id.flower);
		int intDrawable=R.drawable.wish_bag;
		fv.LoadFlowerImage(intDrawable);
		fv.setVisibility(View.VISIBLE);
		//明确rectboard画板大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		fv.SetView(dm.heightPixels, dm.widthPixels);
				
		update();
	}
	
	/**
	 * Setting the end flag stops RefreshHandler from reposting, and clearing fv makes any frame
	 * already queued do nothing.
	 */
	private void stopShowFlowerView(){
	  if(fv!=null) {
			fv.setEnd(true);
			fv.invalidate();
			fv.setVisibility(View.GONE);
		}
		fv = null;
	}
	
	/**
	 * The argument is ignored; it always shows the overlay.
	 */
	public void checkFlowersShow(String smsBody) {
			showFlowerView();
	}
	
	/**
	 * Created as a field initializer, so it exists before onCreate can call update through
	 * showFlowerView.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		mPrefs=getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		setContentView(R.layout.videoviwer2);
		
		// The overlay shows only when DateUtil.getSpecial is true and "zhufu" is still true (its
		// default). The flag is written false on every create, shown or not, and this code never
		// sets it back.
		if(DateUtil.getSpecial()){
			if(mPrefs.getBoolean("zhufu", true)){
				 showFlowerView();
			}
		}
		mPrefs.edit().putBoolean("zhufu", false).commit();
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_bell=(ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		// Restores the bell toggle from "bell_on" (default off); playMusic reads the toggle's
		// selected state, not the preference.
		if(mPrefs.getBoolean("bell_on", false)){
			iv_bell.setSelected(true);
		}
		else {
			iv_bell.setSelected(false);
		}
		tv_muscle_name=(TextView) findViewById(R.id.tv_muscle_name);
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		tv_ready=(TextView) findViewById(R.id.tv_ready);
		tv_procedure=(TextView) findViewById(R.id.tv_procedure);
		rl_tips=(RelativeLayout) findViewById(R.id.rl_tips);
		
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_favor=(ImageView) findViewById(R.id.iv_favor);
		bt_next=(RelativeLayout) findViewById(R.id.rl_next);
		bt_last=(RelativeLayout) findViewById(R.id.rl_last);
		mVideoView=(VideoView) findViewById(R.id.videoWindow);
		
		bt_next.setOnClickListener(this);
		bt_last.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_favor.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
		// The "muscle_lid" extra must be a decimal integer string, since parseInt throws on null
		// or non-numeric text; the table name it pairs with is what onResume uses to load the
		// list.
		if(getIntent()!=null)
		{
			 num=getIntent().getStringExtra("muscle_lid");
			 currentListIndex=Integer.parseInt(num);
			 tableName=getIntent().getStringExtra("muscle_talename");
		}
		tv_action_cishu=(TextView) findViewById(R.id.tv_action_cishu);
		tv_action_cishu.setText(actionCishu+"次");
		
		tv_timelong = (TextView) findViewById(R.id.tv_timelong);
		// Order matters: the handler must exist before the timer task can post to it.
		showTimer();
		myTimer();
	}

	/**
	 * Streams remoteMusicURI instead of a packaged resource, stopping any current playback first,
	 * and starts it looping once prepared.
	 */
	void prepareMusicAsynchronous() {
		final VideoView videoView = mVideoView;
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		try {
			videoView.setVideoURI(Uri.parse(remoteMusicURI));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer asyncMediaPlayer) {
				asyncMediaPlayer.start();
				asyncMediaPlayer.setLooping(true);
			}
		});

	}

	/**
	 * Plays the packaged raw resource named by the item's code with spaces removed, e.g. code "a b
	 * 1" becomes ".../raw/ab1"; does nothing when the list is empty. When prepared it starts the
	 * video and, if the bell is selected, plays the sound id stored under "music_path" (default
	 * countdown_over) once and releases it when it ends.
	 */
	void playMusic(final int currentIndex) {		
		if(myMusicList.size()!=0){
		String code = myMusicList.get(currentIndex).code;
		final VideoView videoView = mVideoView;
		String uri = "android.resource://" + getPackageName() + "/raw/"
				+ code.replace(" ", "");
		videoView.setVideoURI(Uri.parse(uri));
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
				if(iv_bell.isSelected()){
				int music_id = mPrefs.getInt("music_path", R.raw.countdown_over);
				if(music_id!=0){
					MediaPlayer  myMP=MediaPlayer.create(mContext, music_id);
					myMP.start();
					myMP.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
				}
				}
			}
		});
		// On each completion the same item is reloaded and restarted, so the video repeats
		// indefinitely and each pass adds one to actionCishu. currentIndex is captured when
		// playMusic was called.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The display is detached before reset and reattached to the VideoView's surface
				// afterwards, so the reloaded URI renders into the same view.
				mp.setDisplay(null);
				mp.reset();
				mp.setDisplay(mVideoView.getHolder());
				actionCishu++;
				tv_action_cishu.setText(actionCishu + "次");
				String uri = "android.resource://" + getPackageName()
						+ "/raw/"
						+ myMusicList.get(currentIndex).code.replace(" ", "");
				mVideoView.setVideoURI(Uri.parse(uri));
				mVideoView.start();
			}

		});
	  }
	}

	void nextMusic() {
		
			// Wraps forward: with 3 items, index 2 becomes 3, which is at least 3, so it returns
			// to 0. On an empty list the index becomes 0 and the play and detail calls skip their
			// work.
			if (++currentListIndex >= myMusicList.size()) {
			currentListIndex = 0;
		}

		// Resets both the repetition count and the clock, so the new item starts at zero on the
		// next tick.
		actionCishu =0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount=0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
		MyLog.e("VideoViewerSearchView", "currentListIndex="+currentListIndex);
	}

	void lastMusic() {
		
			// Wraps backward: index 0 becomes -1 and is set to size - 1, e.g. 2 for 3 items.
			if (--currentListIndex < 0) {
			currentListIndex = myMusicList.size() - 1;
		}

		actionCishu =0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount=0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
		MyLog.e("VideoViewerSearchView", "currentListIndex="+currentListIndex);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to onBackPressed; every other key goes to the
		// default handling.
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;

		} else {
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Makes sure the service is started, then reads its static collection; when that is still null
	 * the list is left untouched. Otherwise the list is cleared and rebuilt from the cursor, with
	 * each column passed through StringUtil.parseNull, and the cursor is closed.
	 */
	public void getTableList(String tableName)
	{
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection!=null) {			
			myMusicList.clear();
			Cursor cur = MobiService.mTabCollection.getSearchList(tableName);		
		    // Walks exactly getCount rows from the first, advancing after each row is added.
		    if(cur.getCount()!=0){
				cur.moveToFirst();
				for(int i=0;i<cur.getCount();i++)
				{
					MuscleTableColumns mtc=new MuscleTableColumns();
					mtc._id=StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));
					mtc.part=StringUtil.parseNull(cur.getString(cur.getColumnIndex("part")));
					mtc.equipment=StringUtil.parseNull(cur.getString(cur.getColumnIndex("equipment")));
					mtc.muscles=StringUtil.parseNull(cur.getString(cur.getColumnIndex("muscles")));
					mtc.name=StringUtil.parseNull(cur.getString(cur.getColumnIndex("name")));
					mtc.code=StringUtil.parseNull(cur.getString(cur.getColumnIndex("code")));
					mtc.pcode=StringUtil.parseNull(cur.getString(cur.getColumnIndex("pcode")));
					mtc.ready=StringUtil.parseNull(cur.getString(cur.getColumnIndex("ready")));
					mtc.procedure=StringUtil.parseNull(cur.getString(cur.getColumnIndex("procedure")));
					mtc.tips=StringUtil.parseNull(cur.getString(cur.getColumnIndex("tips")));
					mtc.num=StringUtil.parseNull(cur.getString(cur.getColumnIndex("num")));
					myMusicList.add(mtc);				
					cur.moveToNext();
				}
		    }
		    cur.close();
		}
		
	}
	
	/**
	 * tableName comes from the "muscle_talename" extra; part is set by showDetails from the
	 * displayed item and is the second key of the favorite row.
	 */
	private String tableName;
    private String part;	
	String num;
	
	/**
	 * Fills the title, muscles, preparation, procedure and tips text with the label prefixes in
	 * the detail_name color, then sets the favorite star from whether a favorite row exists for
	 * the current part and item num. Callers pass currentListIndex, so the text and the star refer
	 * to the same item.
	 */
	public void showDetails(int index)
	{
		if(myMusicList.size() !=0){
		MuscleTableColumns mtc=myMusicList.get(index);
		String mName=mtc.muscles;
		String mReady=mtc.ready;
		String mProcedure=mtc.procedure;
		String mTips=mtc.tips;
		String mTitle=mtc.name;
		part=mtc.part;
		tv_title.setText(mTitle);
		int foreground_color = getResources().getColor(R.color.detail_name);
		// A blank tips value hides the whole tips row rather than showing an empty label.
		if(StringUtil.isBlank(mTips)){
			rl_tips.setVisibility(View.GONE);
		}
		else{
			rl_tips.setVisibility(View.VISIBLE);
			SpannableString sp2 = new SpannableString(getString(R.string.tips)+"\t" +mTips);
			// The color span covers only the label, e.g. a 4-character label colors characters 0
			// to 4 and leaves the tab and the tip text in the default color.
			sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips).length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips.setText(sp2);
		  }
		
		SpannableString sp = new SpannableString(getString(R.string.ready)+"\t" +mReady);
		sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready).length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_ready.setText(sp);

		SpannableString sp1 = new SpannableString(getString(R.string.procedure)+"\t" +mProcedure);
		sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure).length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_procedure.setText(sp1);
		
		// 收藏按钮状态判定
		TabCollectionUtil.startService(mContext);
		if(MobiService.mTabCollection!=null)
		{
			Cursor cur2 = MobiService.mTabCollection.getFavoriteItem(
					part,
					(myMusicList.get(currentListIndex)).num);
			if (cur2.getCount() != 0) {
				iv_favor.setSelected(true);
			} else {
				iv_favor.setSelected(false);
			}
			cur2.close();
		}
		tv_muscle_name.setText((mName));
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list and restarts playback on every resume, but only when a table name
		// arrived with the intent; the view log is broadcast either way.
		if(StringUtil.isNotBlank(tableName))
		{
			getTableList(tableName);
			playMusic(currentListIndex);
			showDetails(currentListIndex);
		}
		postVideoLog(Key.VIEW_VIDEO_LOG);
	}

	/**
	 * Skips the broadcast when currentListIndex is outside the list, e.g. on an empty list.
	 * Otherwise it sends the log type, item id, category and a CDN URL built from the code with
	 * spaces removed, using the action that UIActionReceiver handles.
	 */
	public void postVideoLog(int log_type) {
		if (myMusicList.size() > currentListIndex) {
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			int _id = mtc._id;
			String v_url = "http://cdn.muscle-videos.example/"
					+ c.replace(" ", "") + ".mp4";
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

	@Override
	public void onDestroy() {
		// Cancelling the timer stops its thread from posting ticks after destroy; the flower
		// overlay is stopped and any queued frame removed before the activity goes away.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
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
		{
			// Builds two share URLs: sb holds raw values with fixed labels, while sbencode uses
			// the localized labels and UTF-8 URL-encodes the title, labels and values. movie_url
			// is appended unencoded in both, and the tips pair is added only when tips are not
			// blank.
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			String description = mtc.name;
			String pc = mtc.pcode;
			String n = mtc.name;
			String v_url = "http://cdn.muscle-videos.example/"
					+ c.replace(" ", "") + ".mp4";
			String muscle_name=getString(R.string.muscle_name);
			String ready=getString(R.string.ready);
			String procedure=getString(R.string.procedure);
			String tips=getString(R.string.tips);
			
			
			StringBuffer sb = new StringBuffer();
			StringBuffer sbencode = new StringBuffer();
			sb.append("http://203.0.113.10:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.10:9999/client/build_video_share?");
			sb.append("video_title=").append(n).append("&movie_url=")
					.append(v_url)
					.append("&var1_key=肌肉:&var1_content=")
					.append(mtc.muscles);
			sb.append("&var2_key=准备:&var2_content=")
					.append(mtc.ready)
					.append("&var3_key=过程:&var3_content=").append(
							mtc.procedure);
			try {
				sbencode.append("video_title=").append(URLEncoder.encode(n,"utf-8")).append("&movie_url=")
						.append(v_url)
						.append("&var1_key=").append(URLEncoder.encode(muscle_name,"utf-8"))
						.append("&var1_content=").append(URLEncoder.encode(mtc.muscles, "utf-8"));
				sbencode.append("&var2_key=").append(URLEncoder.encode(ready,"utf-8"))
						.append("&var2_content=").append(URLEncoder.encode(mtc.ready, "utf-8"))
						.append("&var3_key=").append(URLEncoder.encode(procedure,"utf-8"))
						.append("&var3_content=").append(URLEncoder.encode(mtc.procedure, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (StringUtil.isNotBlank(mtc.tips)) {
				sb.append("&var4_key=提示:&var4_content=").append(
						mtc.tips);
				try {
				sbencode.append("&var4_key=")
						.append(URLEncoder.encode(tips,"utf-8"))
						.append("&var4_content=").append(URLEncoder.encode(mtc.tips, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			
			// ShareVideoView receives the title as the description, pcode as thumbnail data, and
			// both URL forms; a share log is posted afterwards.
			Intent shareIntent = new Intent(mContext, ShareVideoView.class);
			shareIntent.putExtra("video_description", description);
			shareIntent.putExtra("thumb_data", pc);
			shareIntent.putExtra("video_share_vurl", sbencode
					.toString());
			shareIntent.putExtra("video_share_url", sb.toString());
			startActivity(shareIntent);
			postVideoLog(Key.SHARE_VIDEO_LOG);
			break;
		}
		case R.id.iv_favor:
			// Toggles the favorite: a selected star deletes the row matching this item's num and
			// part, otherwise a row is inserted. The star and toast change only on success,
			// meaning a delete count above 0 or an insert result of 0 or more. The favor log is
			// posted before the insert is tried.
			if (iv_favor.isSelected()) {
				// 此处应该从收藏页面直接按照该内容的部位和id删除该项目
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					if (MobiService.mTabCollection.favoriteTable.delete(
							"id=? and part=?",
							new String[] { myMusicList.get(currentListIndex).num,part }) > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			} else {
				postVideoLog(Key.FAVOR_VIDEO_LOG);
				ContentValues cv = new ContentValues();
				cv.put("id",
						myMusicList.get(currentListIndex).num);
				cv.put("part", part);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					int max=MobiService.mTabCollection.getMaxID();
					// Places the new favorite after all existing ones, e.g. a max of 7 stores
					// position 8.
					cv.put("position", (max+1));
					if (MobiService.mTabCollection.favoriteTable.insert(cv) >= 0) {
						BitmapUtil.showToast(mContext, R.string.favored);
						iv_favor.setSelected(true);
					}
				}

			}
			break;		
		case R.id.rl_next:
		{
			nextMusic();
			break;
		}
        case R.id.rl_last:
		{
			lastMusic();
			break;
		}
        case R.id.iv_bell:
        {   
        	// Persists the toggle to "bell_on"; playMusic checks the selected state each time a
        	// video is prepared.
        	if(iv_bell.isSelected()){
        		iv_bell.setSelected(false);
        		mPrefs.edit().putBoolean("bell_on", false).commit();
        	}
        	else {
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			}
        	break;
        }
		}
	}
	
	/**
	 * Each message adds one flower, redraws, and schedules the next frame in 20 ms for as long as
	 * the overlay exists and is not ended.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (fv != null && fv.isEnd() == false) {
				fv.addRandomFlower();
				fv.invalidate();
				sleep(20);
			}
		}

		public void sleep(long delayMillis) {
			// Removing pending messages first keeps at most one frame queued, so repeated update
			// calls do not stack parallel animation loops.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
}
