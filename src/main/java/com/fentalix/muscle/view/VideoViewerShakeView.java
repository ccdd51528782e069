/*
 * Plays a set of three exercise videos picked by a bracketed position string, looping the current
 * clip, counting loops and showing elapsed time. onCreate binds the views, reads the position, the
 * random string and the category from the intent, and starts a one-second timer whose task posts
 * messages to a handler that updates the clock text. onResume loads three rows from the category
 * cursor, then calls playMusic and showDetails for the current index. The next and last buttons
 * wrap the index and reset both counters. Clicks also build share links, add or remove favorites,
 * and toggle a bell stored in shared preferences.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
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
public class VideoViewerShakeView extends AbstractView implements View.OnClickListener{
	private static final String TAG = "VideoViewerShakeView";
	private ImageView iv_back,iv_share, iv_favor, iv_bell;
	private RelativeLayout bt_next,bt_last,rl_tips;
	private TextView tv_title,tv_muscle_name, tv_timelong, tv_tips, tv_ready, 
	tv_procedure, tv_action_cishu;
	/**
	 * part holds the part of the row shown by showDetails and is the second favorite key;
	 * mRandomString is the bracketed position string from the intent.
	 */
	private String part, mRandomString;
	private SharedPreferences mPrefs;
	private VideoView mVideoView;
	private VideoViewerShakeView mContext;
	
    private List<MuscleTableColumns> myMusicList = new ArrayList<MuscleTableColumns>();
    /**
     * currentListIndex indexes myMusicList; mType is the category passed to the cursor query in
     * getTableList.
     */
    private int currentListIndex = 0, mType;
    /**
     * 单个视频动作循环次数;
     */
	private int actionCishu = 0,mlCount = 0;
	/**
	 * These four fields link myTimer's background task to the handler made in showTimer, so
	 * showTimer must run first or the first tick hits a null handler.
	 */
	private Timer timer = null;
	private TimerTask task = null; 
	private Handler handler = null;
	private Message msg = null; 
	  
	    /**
	     * The no-argument Handler binds to the looper of the calling thread; onCreate calls this
	     * on the main thread, so clock updates run there.
	     */
	    public void showTimer() {  
	        handler = new Handler() {  
	            public void handleMessage(Message msg) {  
	                switch (msg.what) {  
	                case 1:  
	                    mlCount++;  
	                    // Splits seconds into hours, minutes and seconds; for example, 3725 gives
	                    // 1, 125/60 = 2 and 5, shown as "01:02:05".
	                    int hour = mlCount/3600;
	        			int min = mlCount%3600/60;
	        			int sec = mlCount%60;
	        			try {
							tv_timelong.setText(String.format("%1$02d:%2$02d:%3$02d", hour, min, sec));
						} catch (Exception e) {
							// If formatting fails, this fallback shows unpadded numbers such as
							// "1:2:5".
							tv_timelong.setText(hour+":"+min+":"+sec);
							e.printStackTrace();
						}
	                    break;  
	                }  
	                super.handleMessage(msg);  
	            }  
	        };  
	    }  
	  
	    /**
	     * The null check keeps this method to one timer; the daemon Timer fires first after one
	     * second and then every second on its own thread.
	     */
	    private void myTimer() {  
	        if (timer == null) {  
	            if (task == null) {  
	                task = new TimerTask() {  
	                    public void run() {  
	                        // The first tick constructs a Message, and later ticks take a fresh
	                        // one from the pool, so a message already queued is never reused.
	                        if (msg == null)  
	                            msg = new Message();  
	                        else  
	                            msg = Message.obtain();  
	                        msg.what = 1;  
	                        handler.sendMessage(msg);  
	                    }  
	                };  
	            }  
	            timer = new Timer(true);  
	            timer.schedule(task, 1000, 1000);  
	        }  
	    }  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// This preferences file holds "bell_on" and "music_path", which playMusic reads.
		mPrefs = getSharedPreferences("PrefName",0);
		setContentView(R.layout.videoviwer2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_bell = (ImageView) findViewById(R.id.iv_bell);
		iv_bell.setOnClickListener(this);
		
		// Restores the bell toggle so that playMusic's prepared listener knows whether to play the
		// sound.
		if (mPrefs.getBoolean("bell_on", false)) {
			iv_bell.setSelected(true);
		}else {
			iv_bell.setSelected(false);
		}
		tv_muscle_name = (TextView) findViewById(R.id.tv_muscle_name);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_ready = (TextView) findViewById(R.id.tv_ready);
		tv_procedure = (TextView) findViewById(R.id.tv_procedure);
		rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
		
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_favor = (ImageView) findViewById(R.id.iv_favor);
		//上一个/下一个的按钮
	    bt_next = (RelativeLayout) findViewById(R.id.rl_next);
	    bt_last = (RelativeLayout) findViewById(R.id.rl_last);
	    //显示视频！
	    mVideoView = (VideoView) findViewById(R.id.videoWindow);
	    bt_next.setOnClickListener(this);
	    bt_last.setOnClickListener(this);
	    iv_share.setOnClickListener(this);
	    iv_favor.setOnClickListener(this);
	    iv_back.setOnClickListener(this);
	    // The position defaults to 0 and the category to 0; without random_string, onResume loads
	    // and plays nothing.
	    if (getIntent() != null) {
			currentListIndex = getIntent().getIntExtra("position", 0);
			mRandomString = getIntent().getStringExtra("random_string");
			mType = getIntent().getIntExtra("cate_type", 0);
			MyLog.e(TAG, "currentListIndex=" + currentListIndex);
		}
	    tv_action_cishu = (TextView) findViewById(R.id.tv_action_cishu);
	    tv_action_cishu.setText("0次");
	    tv_timelong = (TextView) findViewById(R.id.tv_timelong);
	    // showTimer must come before myTimer so the handler exists when the first tick is sent.
	    showTimer();
	    myTimer();  
	}
	
	/**
	 * Does nothing on an empty list; the resource URI uses the row's code with spaces removed, so
	 * "ab c" becomes ".../raw/abc". Each call replaces both listeners on the VideoView.
	 */
	void playMusic(final int currentIndex) {
		if (myMusicList.size() != 0 ) {
			String code = myMusicList.get(currentIndex).code;
			mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + code.replace(" ", "")));
		    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mVideoView.start();
					//调用当前铃声
					if (iv_bell.isSelected()) {
						// Plays the chosen sound, defaulting to countdown_over, in its own
						// MediaPlayer that releases itself on completion; an id of 0 skips it.
						int music_id =  mPrefs.getInt("music_path", R.raw.countdown_over);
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
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The display is detached before the reset and reattached to the same holder,
					// so the replayed clip draws on the existing surface.
					mp.setDisplay(null);
					mp.reset();
					mp.setDisplay(mVideoView.getHolder());
					// Each finished play adds one to the loop count shown as "N次", then the same
					// clip at the captured currentIndex plays again.
					actionCishu++;
					tv_action_cishu.setText(actionCishu + "次");
					mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/" + myMusicList.get(currentIndex).code.replace(" ", "")));
					mVideoView.start();					
				}
		    });
		}
	}
	
 
	/**
	 * 下个视频！
	 */
	void nextMusic() {
		// Wraps forward; with three items, index 2 goes to 3 and then to 0. The loop count and
		// clock restart for the new clip.
		if (++currentListIndex >= myMusicList.size()) {
	        currentListIndex = 0;
	    }
		actionCishu = 0;
		tv_action_cishu.setText(actionCishu + "次");
		mlCount = 0;
		playMusic(currentListIndex);
		showDetails(currentListIndex);
	}
	
	/**
	 * 上个视频！
	 */
	void lastMusic() {
		// Wraps backward; index 0 becomes -1 and then size - 1. On an empty list this gives -1,
		// but playMusic and showDetails return early.
		if (--currentListIndex < 0) {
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
		// The back key goes through onBackPressed and is reported as handled; other keys use the
		// default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            result =  true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 按随机位置串 "[a,b,c]" 从数据库读取三个视频到 list.
	 */
	public void getTableList(String tableName) {
		// If the collection is still null after starting the service, the list stays as it was.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cur = MobiService.mTabCollection.getCertainEquipmentMuscle(String.valueOf(mType));
			// The old list is cleared only when the category cursor has rows.
			if (cur.getCount() != 0) {
				myMusicList.clear();
				// Strips the brackets and splits on commas, so "[4,0,7]" gives "4", "0" and "7".
				// The string needs at least three entries, each a plain integer that parseInt
				// accepts.
				String[] ps = tableName.substring(1, tableName.length()-1).split(",");
				for ( int index = 0; index < 3 ; index++) {
					// Each entry is a cursor position within this category's rows, not a database
					// id.
					cur.moveToPosition(Integer.parseInt(ps[index]));
					MuscleTableColumns mtc = new MuscleTableColumns();
					mtc._id = StringUtil.parseNull(cur.getInt(cur.getColumnIndex("_id")));
					mtc.part = StringUtil.parseNull(cur.getString(cur.getColumnIndex("part")));
					mtc.equipment = StringUtil.parseNull(cur.getString(cur.getColumnIndex("equipment")));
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
			// The cursor is closed whether or not it had rows.
			cur.close();
		}
		
	}
	
	/**
	 * 显示当前视频信息
	 */
	public void showDetails(int index) {
		if (myMusicList.size() != 0) {
			MuscleTableColumns mtc = myMusicList.get(index);
			String mName = mtc.muscles;
			String mReady = mtc.ready;
			String mProcedure = mtc.procedure;
			String mTips = mtc.tips;
			
			String mTitle = mtc.name;
			part = mtc.part;
			tv_title.setText(mTitle);
			
			// Only the label part of each text gets the highlight color, from 0 to the label's
			// length; the tab and the content keep the default color.
			int foreground_color = getResources().getColor(R.color.detail_name);
			// Blank tips hide the whole tips block instead of showing an empty label.
			if (StringUtil.isBlank(mTips)) {
				rl_tips.setVisibility(View.GONE);
			}else {
				rl_tips.setVisibility(View.VISIBLE);
				SpannableString sp2 = new SpannableString(getString(R.string.tips)+"\t"+mTips);
				sp2.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.tips).length() , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tv_tips.setText(sp2);
			}
			SpannableString sp = new SpannableString(getString(R.string.ready)+"\t"+mReady);
			sp.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.ready).length() , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_ready.setText(sp);
			
			SpannableString sp1 = new SpannableString(getString(R.string.procedure)+"\t"+mProcedure);
			sp1.setSpan(new ForegroundColorSpan(foreground_color), 0, getString(R.string.procedure).length() , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_procedure.setText(sp1);
			
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				// The favorite state is looked up by part and the current row's num; callers pass
				// currentListIndex as index, so both refer to the same row.
				Cursor cur = MobiService.mTabCollection.getFavoriteItem(part, myMusicList.get(currentListIndex).num);
				if (cur.getCount() != 0) {
					iv_favor.setSelected(true);
				}else {
					iv_favor.setSelected(false);
				}
				cur.close();
			}
			tv_muscle_name.setText(mName);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list and restarts playback at currentListIndex, then sends a
		// view log.
		if (StringUtil.isNotBlank(mRandomString)) {
			getTableList(mRandomString);
			playMusic(currentListIndex);
			showDetails(currentListIndex);
		}
		postVideoLog(Key.VIEW_VIDEO_LOG);
	}
	
	public void postVideoLog(int log_type) {
		// Sends nothing when the list is shorter than the index requires, for example when it is
		// empty.
		if (myMusicList.size() > currentListIndex ) {
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
			String c = mtc.code;
			int _id = mtc._id;
			String v_url = "http://videos.example/" + c.replace(" ", "") + ".mp4";
			String part = mtc.part;
			// The broadcast carries UIActionReceiver.TYPE_VIDEO_LOG as ActionType, plus the log
			// kind, the row id, the stream URL built from the code and the part.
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
		// Cancelling the timer stops ticks from posting to the handler after the screen is gone.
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
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.iv_share://分享
			// Needs a loaded list. This builds two query strings: sb with inline labels and raw
			// values, and sbencode with labels from string resources and values URL-encoded as
			// UTF-8. movie_url is left unencoded in both.
			MuscleTableColumns mtc = myMusicList.get(currentListIndex);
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
			sb.append("http://203.0.113.10:9999/client/build_video_share?");
			sbencode.append("http://203.0.113.10:9999/client/build_video_share?");
			sb.append("video_title=").append(n).append("&movie_url=").append(v_url).append("&var1_key=肌肉:&var1_content=").append(mtc.muscles);
			sb.append("&var2_key=准备:&var2_content=").append(mtc.ready).append("&var3_key=过程:&var3_content=").append(mtc.procedure);
			try {
				sbencode.append("video_title=").append(URLEncoder.encode(n,"utf-8")).append("&movie_url=").append(v_url).append("&var1_key=").append(URLEncoder.encode(muscle_name,"utf-8")).append("&var1_content=").append(URLEncoder.encode(mtc.muscles,"utf-8"));
				sbencode.append("&var2_key=").append(URLEncoder.encode(ready,"utf-8")).append("&var2_content=").append(URLEncoder.encode(mtc.ready,"utf-8")).append("&var3_key=").append(URLEncoder.encode(procedure,"utf-8")).append("&var3_content=").append(URLEncoder.encode(mtc.procedure,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The fourth key/content pair is added only when tips are not blank, matching the
			// hidden tips block.
			if (StringUtil.isNotBlank(mtc.tips)) {				
				sb.append("&var4_key=提示:&var4_content=").append(mtc.tips);
				try {
					sbencode.append("&var4_key=").append(URLEncoder.encode(tips,"utf-8")).append("&var4_content=").append(URLEncoder.encode(mtc.tips,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Both URLs, the name and pcode go to ShareVideoView, and then a share log is sent.
			Intent shareIntent = new Intent(mContext,ShareVideoView.class);
			shareIntent.putExtra("video_description", description);
			shareIntent.putExtra("thumb_data", pc);
			shareIntent.putExtra("video_share_vurl", sbencode.toString());
			shareIntent.putExtra("video_share_url", sb.toString());
			startActivity(shareIntent);
			postVideoLog(Key.SHARE_VIDEO_LOG);
			break;
		case R.id.iv_favor://收藏
			// The selected state mirrors whether a favorite row exists, as set by showDetails.
			// Removing matches id = num and the current part, and the icon changes only if a row
			// was deleted.
			if (iv_favor.isSelected()) {
				//取消收藏
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					int w = MobiService.mTabCollection.favoriteTable.delete("id=? and part=?", new String[]{myMusicList.get(currentListIndex).num,part});
					if (w > 0) {
						BitmapUtil.showToast(mContext, R.string.unfavored);
						iv_favor.setSelected(false);
					}
				}
			}else {
				//收藏
				postVideoLog(Key.FAVOR_VIDEO_LOG);
				ContentValues cv = new ContentValues();
				cv.put("id", myMusicList.get(currentListIndex).num);
				cv.put("part", part);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					// The new favorite goes after the highest id; for example, a max of 5 gives
					// position 6. An insert result of 0 or more counts as success.
					cv.put("position", MobiService.mTabCollection.getMaxID() + 1);
					long i = MobiService.mTabCollection.favoriteTable.insert(cv);
					if (i >= 0) {
						BitmapUtil.showToast(mContext, R.string.favored);
						iv_favor.setSelected(true);
					}
				}
			}
			break;

		case R.id.rl_next:// 下一条视频
			nextMusic();
			break;
		
		case R.id.rl_last:// 上一条视频
			lastMusic();
			break;
		
		case R.id.iv_bell://铃声开关
			// Toggles the bell and writes it at once with commit; onCreate restores it and
			// playMusic's prepared listener checks it.
			if(iv_bell.isSelected()){
				iv_bell.setSelected(false);
				mPrefs.edit().putBoolean("bell_on", false).commit();
			}else {
				iv_bell.setSelected(true);
				mPrefs.edit().putBoolean("bell_on", true).commit();
			}
			break;
		default:
			break;
		}
		
	}
}
