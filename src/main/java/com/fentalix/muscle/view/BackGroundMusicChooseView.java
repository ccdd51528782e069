/*
 * Shows a fixed list of thirteen tip sounds, plays the one tapped and saves the choice in the
 * "PrefName" preferences. onCreate reads the stored "music_position" first, then
 * autoLoad_background_music_choose binds the header and the list, so the adapter's first pass
 * already marks that row. Each tap updates mChoosePosition, redraws the rows, replaces the single
 * MediaPlayer with one for the new sound and writes both the resource id ("music_path") and the
 * position back. The player is freed on Back and again in onDestroy if still held.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;

@SuppressLint("InflateParams")
public class BackGroundMusicChooseView extends AbstractView implements android.view.View.OnClickListener {
	private static final String TAG = "BackGroundMusicChooseView";
	/**
	 * Holds this activity so the anonymous item listener can pass it as the Context to
	 * MediaPlayer.create, where "this" would be the listener.
	 */
	private BackGroundMusicChooseView mContext = null;
	// normal param
	private ImageView iv_choice;
	private ImageView iv_back;
	private TextView tv_title;
	private ListView music_choose_list;
	/**
	 * Index of the selected row; 0 is the built-in countdown sound. getView compares each row
	 * against it to pick the icon.
	 */
	private int mChoosePosition = 0;
	private MusciChooseAdapter myAdapter = null;

	// music param
	private MediaPlayer mMediaPlayer = null;

	// Shared Preferences
	private SharedPreferences mPrefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;// set current context
		// Mode 0 is MODE_PRIVATE.
		mPrefs = getSharedPreferences("PrefName", 0);
		setContentView(R.layout.background_music_choose);

		// get choosed music position
		mChoosePosition = mPrefs.getInt("music_position", 0);

		// Runs after the saved position is read, so the first adapter pass marks the stored row.
		autoLoad_background_music_choose();
	}

	public void autoLoad_background_music_choose() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.sport_tip_music);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		// The header's choice icon is hidden; a tap on a row saves the choice at once.
		iv_choice.setVisibility(android.view.View.GONE);

		music_choose_list = (ListView) findViewById(R.id.music_choose_list);
		myAdapter = new MusciChooseAdapter();
		music_choose_list.setAdapter(myAdapter);
		music_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.e(TAG, "select position=" + position);
				mChoosePosition = position;
				// Redraws the rows so getView moves the selected icon to the tapped row.
				myAdapter.notifyDataSetChanged();
				// The previous sample is freed before a new player is made, so only one sound
				// plays at a time.
				if (mMediaPlayer != null) {
					mMediaPlayer.reset();
					mMediaPlayer.release();
				}
				// Maps the row to a raw resource: 0 is countdown_over, 1 to 9 give "yp00N" (row 3
				// gives yp003), 10 to 99 give "yp0NN" (row 12 gives yp012).
				int music_id = R.raw.countdown_over;
				if (position == 0) {
					music_id = R.raw.countdown_over;
				} else if (position > 0 && position < 10) {
					music_id = getResources().getIdentifier("yp00" + String.valueOf(position), "raw",
					        getPackageName());
				} else if (position >= 10 && position < 100) {
					music_id = getResources().getIdentifier("yp0" + String.valueOf(position), "raw", getPackageName());
				}
				mMediaPlayer = MediaPlayer.create(mContext, music_id);
				mMediaPlayer.start();

				// The position is what onCreate reads back to mark the row; each put is committed
				// synchronously in its own edit.
				mPrefs.edit().putInt("music_path", music_id).commit();
				mPrefs.edit().putInt("music_position", position).commit();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Frees any playing sample before leaving and nulls the field, so onDestroy does not
		// release it a second time.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down is routed to onBackPressed and returns false, so super's default Back
		// handling is not run.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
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
		// Covers a destroy that did not pass through onBackPressed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Thirteen rows: row 0 is the default sound and rows 1 to 12 are numbered tips. Item and id
	 * are both the position itself.
	 */
	public class MusciChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 13;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused and only new ones are inflated, so every field below is set
			// on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(BackGroundMusicChooseView.this).inflate(R.layout.item_word_select,
				        null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_music_name);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_select);
			if (position == 0) {
				tv.setText(R.string.default_tip_music);
			} else {
				// Rows after 0 show the tip_music text followed by the number, so row 5 ends in
				// "5".
				tv.setText(new StringBuilder(getString(R.string.tip_music)).append(String.valueOf(position)).toString());
			}

			// Both branches set an icon, because a recycled row may still show the previous state.
			if (position == mChoosePosition) {
				iv.setImageResource(R.drawable.music_selected);
			} else {
				iv.setImageResource(R.drawable.music_unselect);
			}
			return convertView;
		}
	}
}
