/*
 * Shows the posts for one show tag as a pull-down list with two posts per row, a header image and
 * title chosen by the tag's position, and hot/new tabs. Content is never fetched here directly:
 * getTagContent broadcasts a request naming the tab type, tag text and page, and the rows are read
 * from a database cursor built in initViews. When refreshList is called, it stops the list's
 * loading indicators and re-queries that cursor so new rows appear. mTagPosition, tagType,
 * mCurrentPage and isAll are shared by the tab clicks, pull-to-refresh and load-more paths, which
 * all feed back into getTagContent.
 */
package com.fentalix.muscle.view.show;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;

public class ShowTagDetailView extends AbstractView implements View.OnClickListener,
		PullDownShowListView.PullDownListViewListener {
	private static final String TAG = "ShowTagDetailView";
	private ShowTagDetailView mContext = null;
	private ActionReceiver mReceiver = null;
	private PullDownShowListView pds = null;

	/**
	 * Index into mShowTags, taken from the "tag_position" extra; -1 when the extra is absent.
	 */
	private int mTagPosition = -1;//标签
	private String[] mShowTags = null;

	public ImageView head_bg;
	private ItemListAdapter mItemListAdapter;
	/**
	 * Row data keyed by show_url; each entry also holds the cell view it was last bound to under
	 * "view". Click listeners recover the key from the cell's content description.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	private HashMap<String, Object> mSelectedItem = null;

	public RelativeLayout rl_back;
	public TextView tv_title;
	public RelativeLayout rl_hot;
	public RelativeLayout rl_new;
	public TextView tv_hot;
	public TextView tv_new;
	/**
	 * 1 selects the hot tab and 2 the new tab, matching the values set in onClick.
	 */
	private int tagType = 0;
	/**
	 * Page sent with the next request; reset to 0 on refresh or tab switch.
	 */
	private int mCurrentPage = 0;
	/**
	 * Set by refreshList; once true, onLoadMore stops asking for further pages.
	 */
	private boolean isAll = false;
	
	/**
	 * Listens for the network-failure action and the two refresh actions on the receiver the
	 * factory builds for code 118; the receiver is created once and reused.
	 */
	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory
					.create(118);
		}
		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");

		filter.addAction("mobicustomactionrefreshgettedshowtag");
		filter.addAction("mobicustomactionrefreshmobishowhotshow");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Clearing mReceiver makes a second call do nothing, and any exception from unregistering is
	 * only printed.
	 */
	public void unregisterReceiver() {
		try {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered before the first request is sent, so a reply broadcast is not missed.
		registerReceiver();
		mShowTags = this.getResources().getStringArray(R.array.show_tags);
		setContentView(R.layout.pulldown_show_listview);
		if (getIntent() != null) {
			mTagPosition = getIntent().getIntExtra("tag_position", -1);
			// Without the extra the screen opens on the hot tab (1).
			tagType = getIntent().getIntExtra("tag_type", 1);
		}
		// initViews must run first because it creates the list and adapter that refreshList later
		// uses.
		initViews();
		getTagContent(tagType,mCurrentPage);
	}

	public void initViews() {
		pds = (PullDownShowListView) findViewById(R.id.pds);
		head_bg = pds.getHeadBg();
		head_bg.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams head_bg_lp = (RelativeLayout.LayoutParams) head_bg
				.getLayoutParams();
		head_bg_lp.width = dm.widthPixels;
		// Keeps the header at a 1080:484 aspect ratio of the screen width, for example 1080 px
		// wide gives 484 px high and 720 px gives 322 px (integer division of 348480 by 1080).
		head_bg_lp.height = head_bg_lp.width * 484 / 1080;
		head_bg.setLayoutParams(head_bg_lp);

		rl_back = pds.getRLBack();
		rl_back.setOnClickListener(this);
		tv_title = pds.getTitle();

		rl_hot = pds.getHotRl();
		rl_hot.setOnClickListener(this);
		rl_new = pds.getNewRl();
		rl_new.setOnClickListener(this);
		tv_hot = pds.getTextViewHot();
		tv_new = pds.getTextViewNew();
		// The empty state set (new int[1] holds 0) matches any state, so a selected tab gets
		// mobi_search_btn and every other state falls through to mobi_test_color_01.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[1] },new int[]{getResources().getColor(R.color.mobi_search_btn),getResources().getColor(R.color.mobi_test_color_01)});
		
		tv_hot.setTextColor(colors);
		tv_new.setTextColor(colors);

		if (mShowTags != null) {
			tv_title.setText("#" + mShowTags[mTagPosition] + "#");
		}
		// Positions 0 to 5 each have their own header drawable; any other position leaves the
		// layout's default image.
		switch (mTagPosition) {
		case 0:
			head_bg.setImageResource(R.drawable.tag_head_bg_01);
			break;
		case 1:
			head_bg.setImageResource(R.drawable.tag_head_bg_02);
			break;
		case 2:
			head_bg.setImageResource(R.drawable.tag_head_bg_03);
			break;
		case 3:
			head_bg.setImageResource(R.drawable.tag_head_bg_04);
			break;
		case 4:
			head_bg.setImageResource(R.drawable.tag_head_bg_05);
			break;
		case 5:
			head_bg.setImageResource(R.drawable.tag_head_bg_06);
			break;
		}
		
		// Clears mShowTagDetailTable, with null selection and arguments, before the cursor for the
		// adapter is opened.
		MobiService.mTabCollection.mShowTagDetailTable.delete(null, null);
		Cursor cur = MobiService.mTabCollection.getShowTag();
		mItemListAdapter = new ItemListAdapter(mContext, R.layout.item_show,
				cur);
		pds.setXListViewListener(this);
		pds.setPullLoadEnable(true);
		pds.setAdapter(mItemListAdapter);
		// Highlights the tab matching the starting type; other values leave both tabs unselected.
		switch (tagType) {
		case 1:
			rl_hot.setSelected(true);
			rl_new.setSelected(false);
			break;
		case 2:
			rl_new.setSelected(true);
			rl_hot.setSelected(false);
			break;
		}

	}

	/**
	 * Sends the request as a "mobicustomUIAction" broadcast with the tag's text as "label"; the
	 * reply is expected to arrive through the registered receiver.
	 */
	private void getTagContent(int type,int tag_page) {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType",
				UIActionReceiver.TYPE_GET_SHOW_TAG_DETAIL);
		bdIntent.putExtra("type", type);
		bdIntent.putExtra("label", mShowTags[mTagPosition]);
		bdIntent.putExtra("tag_page",tag_page);
		sendBroadcast(bdIntent);
	
	}

	/**
	 * Both loading indicators are stopped on every call, and when is_all is true the list is
	 * switched to its loaded-all state so no further pages are requested.
	 */
	public void refreshList(boolean is_all) {
		pds.stopLoadMore();
		pds.stopRefresh();
		isAll = is_all;
		if(isAll) pds.loadAll();
		mItemListAdapter.getCursor().requery();
		mItemListAdapter.notifyDataSetChanged();
	}

	/**
	 * After the default back handling, brings ShowMainView to the front, with
	 * FLAG_ACTIVITY_CLEAR_TOP removing activities above it.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent myIntent = new Intent(mContext, ShowMainView.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
	}

	/**
	 * A back key press is handled here and reported as not consumed (false); its key-up event and
	 * all other keys go through normal dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dis = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
		} else {
			dis = super.dispatchKeyEvent(event);
		}
		return dis;
	}

	protected void onResume() {

		super.onResume();
		// Re-reads the cursor on return so rows changed while another screen was in front are
		// shown.
		if (mItemListAdapter != null) {
			mItemListAdapter.getCursor().requery();
			mItemListAdapter.notifyDataSetChanged();
		}
	}

	protected void onStop() {

		super.onStop();
	}

	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		if (mItemListAdapter != null) {
			// changeCursor(null) closes the adapter's current cursor.
			mItemListAdapter.changeCursor(null);
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		// Switching tab restarts paging at page 0 for the new type.
		case R.id.rl_hot:
			rl_hot.setSelected(true);
			rl_new.setSelected(false);
			tagType = 1;
			mCurrentPage = 0;
			getTagContent(tagType,mCurrentPage);
			break;
		case R.id.rl_new:
			rl_hot.setSelected(false);
			rl_new.setSelected(true);
			tagType = 2;
			mCurrentPage = 0;
			getTagContent(tagType,mCurrentPage);
			break;
		}
	}

	/**
	 * Binds two cursor rows into each list row, with the left cell from even cursor positions and
	 * the right cell from odd ones.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private int mItemLayoutId = 0;
		/**
		 * This Activity is the context passed to the constructor and hides the outer mContext,
		 * which is reached as ShowTagDetailView.this.mContext.
		 */
		private Activity mContext = null;
		private DisplayImageOptions ops;

		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			MyLog.e("ShowTagDetailView", "ItemListAdapter contructor");
			// newView inflates item_layout_show_tag, not the layout given to the super
			// constructor.
			mItemLayoutId = R.layout.item_layout_show_tag;
			mContext = (Activity) context;
			mInflater = mContext.getLayoutInflater();

			// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
			// instead of four for ARGB_8888.
			ops = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		// Each row shows two cursor entries side by side
		public int getCount() {
			int count = super.getCount();
			// Rounds up so an odd leftover gets its own row, for example 5 entries give 3 rows, 4
			// give 2 and 0 give 0.
			return count % 2 == 1 ? count / 2 + 1 : count / 2;
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@SuppressLint("NewApi")
		public void bindView(View rl, Context arg1, final Cursor c) {
			// The adapter places the cursor at the list row index, so row n reads cursor entries
			// 2n and 2n+1, for example row 2 reads entries 4 and 5.
			int position = c.getPosition();
			c.moveToPosition(position * 2);
			int id = 0;
			String describe = null;
			String nickname = null;
			int show_like = 0;
			int show_Id = 0;
			String show_url = null;
			String gap_time = null;
			String thumb_url = null;
			int lid = StringUtil.parseNull(c.getInt(c
					.getColumnIndex("_id")));
			HashMap<String, Object> item = mItemMap.get(lid);
			if (item == null) {
				nickname = StringUtil.parseNull(c.getString(c
						.getColumnIndex("nickname")));
				gap_time = StringUtil.parseNull(c.getString(c
						.getColumnIndex("gap_time")));
				thumb_url = StringUtil.parseNull(c.getString(c
						.getColumnIndex("thumb_url")));
				show_url = StringUtil.parseNull(c.getString(c
						.getColumnIndex("show_url")));
				show_like = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("show_like")));
				show_Id = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("show_id")));
				describe = StringUtil.parseNull(c.getString(c
						.getColumnIndex("describe")));

				item = new HashMap<String, Object>();
				item.put("thumb_url", thumb_url);
				item.put("nickname", nickname);
				item.put("show_like", show_like);
				item.put("show_id", show_Id);
				item.put("show_url", show_url);
				item.put("describe", describe);
				item.put("gap_time", gap_time);
				
				// Stored under show_url, which is the key the click listener reads back from the
				// cell's content description.
				mItemMap.put(show_url, item);
			} else {
				id = (Integer) item.get("_id");
				describe = (String) item.get("describe");
				nickname = (String) item.get("nickname");
				thumb_url = (String) item.get("thumb_url");
				show_url = (String) item.get("show_url");
				show_like = (Integer) item.get("show_like");
				show_Id = (Integer) item.get("show_id");
				gap_time = (String) item.get("gap_time");
			}

			MyLog.e("ShowTagDetailView", "show_url=" + show_url
					+ ",show_like=" + show_like);

			DisplayMetrics dm = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

			RelativeLayout tag_01 = (RelativeLayout) rl
					.findViewById(R.id.tag_01);
			// The content description carries the show URL so the shared click listener can find
			// this cell's item in mItemMap.
			tag_01.setContentDescription(show_url);
			item.put("view", tag_01);

			ImageView iv_show = (ImageView) rl.findViewById(R.id.thumb_01);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_show
					.getLayoutParams();

			// Splits the screen width minus the pixel amount BitmapUtil.getPixel gives for 36
			// between two square thumbnails, for example if that amount were 108 on a 1080 px
			// screen each thumbnail would be (1080 - 108) / 2 = 486 px square.
			params1.width = (dm.widthPixels - BitmapUtil.getPixel(36.0F,
					ShowTagDetailView.this.mContext)) / 2;
			params1.height = params1.width;
			iv_show.setLayoutParams(params1);

			TextView tv_show_zan = (TextView) rl
					.findViewById(R.id.tv_show_zan_01);

			TextView tv_author_01 = (TextView) rl.findViewById(R.id.tv_author_01);
			TextView tv_time_01= (TextView) rl.findViewById(R.id.tv_time_01);
			tv_author_01.setText(nickname);
			tv_time_01.setText(gap_time);
			
			ImageLoader.getInstance().displayImage(thumb_url, iv_show, ops);

			
			tv_show_zan.setText(String.valueOf(show_like));
			
			
			// Each bind sets a new listener, so a recycled cell always opens the item it currently
			// shows.
			tag_01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getContentDescription();

					mSelectedItem = mItemMap.get(url);
					// The show id, thumbnail URL, description and show URL of the tapped item are
					// passed to ShowItemDetailView as extras.
					int id = (Integer) mSelectedItem.get("show_id");
					String describe = (String) mSelectedItem.get("describe");
					String thumb_url = (String) mSelectedItem.get("thumb_url");
					MyLog.e(TAG, "click show_url=" + url);
					MyLog.e(TAG, "click show_id=" + id);

					Intent myIntent = new Intent(mContext, ShowItemDetailView.class);
					myIntent.putExtra("show_id", id);
					myIntent.putExtra("thumb_url", thumb_url);
					myIntent.putExtra("describe", describe);
					myIntent.putExtra("show_url", url);
					startActivity(myIntent);

				}
			});

			RelativeLayout tag_02 = (RelativeLayout) rl
					.findViewById(R.id.tag_02);
			ImageView iv_show_02 = (ImageView) rl.findViewById(R.id.thumb_02);
			TextView tv_show_zan_02 = (TextView) rl
					.findViewById(R.id.tv_show_zan_02);

			// When the left entry is the cursor's last one (an odd total), the right cell is
			// hidden; for example with 5 entries, row 2 binds entry 4 only.
			if (!c.isLast()) {
				c.moveToNext();
				tag_02.setVisibility(View.VISIBLE);

				String bdescribe;
				String bnickname;
				int bshow_like;
				int bshow_Id;
				String bshow_url;
				String bgap_time;
				String bthumb_url;
				int blid = StringUtil.parseNull(c.getInt(c
						.getColumnIndex("_id")));
				HashMap<String, Object> bitem = mItemMap.get(blid);
				if (bitem == null) {
					bnickname = StringUtil.parseNull(c.getString(c
							.getColumnIndex("nickname")));
					bgap_time = StringUtil.parseNull(c.getString(c
							.getColumnIndex("gap_time")));
					bthumb_url = StringUtil.parseNull(c.getString(c
							.getColumnIndex("thumb_url")));
					bshow_url = StringUtil.parseNull(c.getString(c
							.getColumnIndex("show_url")));
					bshow_like = StringUtil.parseNull(c.getInt(c
							.getColumnIndex("show_like")));
					bshow_Id = StringUtil.parseNull(c.getInt(c
							.getColumnIndex("show_id")));
					bdescribe = StringUtil.parseNull(c.getString(c
							.getColumnIndex("describe")));
					bitem = new HashMap<String, Object>();
					bitem.put("thumb_url", bthumb_url);
					bitem.put("nickname", bnickname);
					bitem.put("show_like", bshow_like);
					bitem.put("show_id", bshow_Id);
					bitem.put("show_url", bshow_url);
					bitem.put("describe", bdescribe);
					bitem.put("gap_time", bgap_time);
					mItemMap.put(bshow_url, bitem);
				} else {
					id = (Integer) bitem.get("_id");
					bdescribe = (String) bitem.get("describe");
					bnickname = (String) bitem.get("nickname");
					bthumb_url = (String) bitem.get("thumb_url");
					bshow_url = (String) bitem.get("show_url");
					bshow_like = (Integer) bitem.get("show_like");
					bshow_Id = (Integer) bitem.get("show_id");
					bgap_time = (String) bitem.get("gap_time");
				}
				MyLog.e("ShowTagDetailView", "show_url=" + show_url
						+ ",show_like=" + show_like);

				bitem.put("view", tag_02);

				tag_02.setContentDescription(bshow_url);
				ImageLoader.getInstance().displayImage(bthumb_url, iv_show_02,
						ops);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_show_02
						.getLayoutParams();
				params.width = (dm.widthPixels - BitmapUtil.getPixel(36.0F,
						ShowTagDetailView.this.mContext)) / 2;
				params.height = params.width;
				iv_show_02.setLayoutParams(params);

				
				tv_show_zan_02.setText(String.valueOf(bshow_like));
				
				TextView tv_author_02= (TextView) rl.findViewById(R.id.tv_author_02);
				TextView tv_time_02= (TextView) rl.findViewById(R.id.tv_time_02);
				tv_author_02.setText(bnickname);
				tv_time_02.setText(bgap_time);
				
				tag_02.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getContentDescription();
						mSelectedItem = mItemMap.get(url);
						int id = (Integer) mSelectedItem.get("show_id");
						String describe = (String) mSelectedItem
								.get("describe");
						String thumb_url = (String) mSelectedItem
								.get("thumb_url");
						MyLog.e("ShowTagDetailView", "click show_url=" + url);
						MyLog.e("ShowTagDetailView", "click show_id=" + id);

						Intent myIntent = new Intent(mContext,
								ShowItemDetailView.class);
						myIntent.putExtra("show_id", id);
						myIntent.putExtra("thumb_url", thumb_url);
						myIntent.putExtra("describe", describe);
						myIntent.putExtra("show_url", url);
						startActivity(myIntent);

					}
				});

			} else {
				// INVISIBLE rather than GONE keeps the right cell's space, so the lone left cell
				// stays at half width.
				tag_02.setVisibility(View.INVISIBLE);
			}

		}

	}

	@Override
	public void onRefresh() {
		mCurrentPage = 0;
		getTagContent(tagType,mCurrentPage);
	}

	@Override
	public void onLoadMore() {
		if (!isAll) {
			getTagContent(tagType,++mCurrentPage);
		}
	}

}
