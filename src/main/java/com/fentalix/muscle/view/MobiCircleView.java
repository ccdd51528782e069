/*
 * Shows a pull-down list of circle posts for one level (mLevel 0 to 3) and one ordering (mType 1
 * or 2). Tabs, order buttons, pull gestures and onResume each send a "mobicustomUIAction"
 * broadcast with a start offset of page*10. A receiver is registered for list, count, top-article
 * and network-fail actions. The public methods refresh, refreshCircleItemCountsInfo, refreshBanner
 * and showRequestFailRl apply the results to a cursor adapter read from
 * MobiService.mTabCollection, to the new_page/hot_page counters and to the banner. Row and banner
 * clicks open CircleItemDetailView with the post's url, title and thumbs, or
 * NativeCircleDetailView when no loaded post backs the view.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.PullDownListview;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.DeviceUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.fentalix.muscle.view.search.MobiCircleSearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobiCircleView extends AbstractView implements
		View.OnClickListener, PullDownListview.PullDownListViewListener {

	private static final String TAG = "MobiCircleView";
	
	/**
	 * Holds this activity itself, assigned in onCreate, and used as the Context for intents,
	 * dialogs, adapters and receiver removal.
	 */
	private MobiCircleView mContext = null;

	private ImageView iv_one;
	private TextView tv_one;
	private RelativeLayout rl_one;
	private RelativeLayout rl_exit_search;
	private ImageView iv_change_order;
	private RelativeLayout order_choose;
	/**
	 * The four level tabs choose mLevel; tv_new and tv_hot choose mType 1 and 2.
	 */
	private TextView tv_new,tv_hot,tv_zengji,tv_jianzhi,tv_shuaku,tv_jiankang;
	
	private TextView tv_banner_look;

	private PullDownListview mPullDownListview = null;
	private ItemListAdapter mItemListAdapter = null;
	private ActionReceiver mReceiver = null;

	/**
	 * Banner image options built in onCreate: memory and disk caching with RGB_565 bitmaps.
	 */
	DisplayImageOptions ops;

	/**
	 * Level sent with every list request and passed to detail screens; read from the "level" extra
	 * (default 1) and changed by the four tabs to 1, 0, 2 or 3.
	 */
	private int mLevel = 1;
	/**
	 * Ordering of the list: 1 uses new_page, new_all and getAllCircleNew; 2 uses hot_page, hot_all
	 * and getAllCircleHot.
	 */
	private int mType = 1;
	/**
	 * refresh switches on this and sets it to 1 or 2 after each load; both cases run the same
	 * steps, so the outcome depends only on mType.
	 */
	private int mStatus = 1;
	
	/**
	 * Counts the 10-row pages already loaded for its ordering; 0 tells the next refresh to build a
	 * new adapter. For example, after the first refresh new_page is 1, so load-more asks from
	 * offset 10.
	 */
	public int new_page = 0;
	public int hot_page = 0;
	/**
	 * Set from refresh's status argument for its ordering; when true, load-more only marks the
	 * list as complete and sends nothing.
	 */
	public boolean new_all = false;
	public boolean hot_all = false;
	
	/**
	 * Row data keyed by post_url, filled in bindView; each row view carries its post_url as
	 * content description so the click listener can find the entry.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, Object> mSelectedItem = null;
	
	/**
	 * Banner target and texts, filled by setBanner or, for level 3, by refresh from the first
	 * cursor row; the banner click sends them to the detail screen.
	 */
	private String mFUrl = "";
	private String mFTitle = "";
	private String mFThumb = "";
	private String mShareThumb = "";
	
	/**
	 * True after showRequestFailRl put bundled content in the list; refresh clears it.
	 */
	private boolean isFail = false;
	
	/**
	 * Top articles parsed by jsonToList; it becomes null when the JSON is blank or has no "posts",
	 * and setBanner checks for that.
	 */
	private List<Map<String, String>> topArticleList = new ArrayList<Map<String, String>>();
	
	/**
	 * Creates the receiver only when none exists, then registers it for the network-fail and three
	 * circle refresh actions.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_CIRCLR_LIST);
		}

		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshcirclelist");
		filter.addAction("mobicustomactionrefreshcircleitemcountsinfo");
		filter.addAction("mobicustomactionrefreshcircletoparticle");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Errors from removal, for example when the receiver was not registered, are printed and
	 * ignored; clearing the field lets registerReceiver build a new receiver.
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
	
	/**
	 * Starts the service, sets up the image loader before any image is displayed and registers the
	 * receiver before onResume sends the first request. mLevel is read before autoLoad_mo_circle
	 * uses it to select a tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		TabCollectionUtil.startService(mContext);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		ops = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();
		registerReceiver();
		mLevel = getIntent().getIntExtra("level", 1);

		setContentView(R.layout.mo_circle);
		autoLoad_mo_circle();
	}
	
	/**
	 * Binds the tabs, order panel, list, banner and search entry. It sizes the banner to the
	 * screen and marks the tab that matches mLevel.
	 */
	public void autoLoad_mo_circle() {
		tv_zengji = (TextView) this.findViewById(R.id.tv_zengji);
		tv_zengji.setOnClickListener(this);
		tv_jianzhi = (TextView) this.findViewById(R.id.tv_jianzhi);
		tv_jianzhi.setOnClickListener(this);
		tv_shuaku = (TextView) this.findViewById(R.id.tv_shuaku);
		tv_shuaku.setOnClickListener(this);
		tv_jiankang = (TextView) this.findViewById(R.id.tv_jiankang);
		tv_jiankang.setOnClickListener(this);

		iv_change_order = (ImageView) this.findViewById(R.id.iv_change_order);
		iv_change_order.setOnClickListener(this);
		order_choose = (RelativeLayout) this.findViewById(R.id.order_choose);
		order_choose.setOnClickListener(this);

		mPullDownListview = (PullDownListview) this
				.findViewById(R.id.pd_list);
		mPullDownListview.setXListViewListener(this);
		mPullDownListview.setPullLoadEnable(true);
		mPullDownListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows added as list headers or footers report a negative id, so only adapter rows
				// are handled.
				if (id >= 0) {
					mSelectedItem = mItemMap.get(view.getContentDescription());
					
					// No map entry exists for rows without a post_url description, such as
					// FailDataAdapter rows. The position is reduced by 2, so list position 3 opens
					// native item 1.
					if(mSelectedItem==null){
						Intent nativeViewIntent = new Intent(mContext,
								NativeCircleDetailView.class);
						nativeViewIntent.putExtra("level", mLevel);
						nativeViewIntent.putExtra("position", position-2);
						startActivity(nativeViewIntent);
					}else{
						String url = StringUtil.parseNull((String) mSelectedItem
								.get("post_url"));
						String thumb = StringUtil.parseNull((String) mSelectedItem
								.get("post_thumb"));
						String title = StringUtil.parseNull((String) mSelectedItem
								.get("post_title"));
						String share_thumb = StringUtil.parseNull((String) mSelectedItem.get("share_thumb"));
		
						// Opens the post only when it has a url, and only then clears the
						// selection.
						if (StringUtil.isNotBlank(url)) {
							Intent it = new Intent(mContext,
									CircleItemDetailView.class);
							it.putExtra("circle_item_url", url);
							it.putExtra("circle_item_title", title);
							it.putExtra("circle_item_thumb_url", thumb);
							it.putExtra("circle_item_share_thumb_url", share_thumb);
							it.putExtra("level", mLevel);
							startActivity(it);
							mSelectedItem=null;
						}
					}
				}
			}
		});
		
		rl_one = mPullDownListview.getRelativeLayoutOne();
		rl_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// After a failed request the banner opens the native detail at position 0;
				// otherwise it opens the post stored in mFUrl and the fields after it.
				if (isFail) {
					Intent nativeViewIntent = new Intent(mContext,
							NativeCircleDetailView.class);
					nativeViewIntent.putExtra("level", mLevel);
					nativeViewIntent.putExtra("position", 0);
					startActivity(nativeViewIntent);
				}else{
					
					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", mFUrl);
					it.putExtra("circle_item_title", mFTitle);
					it.putExtra("circle_item_thumb_url", mFThumb);
					it.putExtra("circle_item_share_thumb_url", mShareThumb);
					it.putExtra("level", mLevel);
					startActivity(it);
					
				}
			}
		});
		
		rl_exit_search = mPullDownListview.getCircleSearchExit();
		rl_exit_search.setOnClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		MobiCircleView.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// banner spans the screen width at a 16:9 ratio
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_one.getLayoutParams();
		params.width = metrics.widthPixels;
		// Integer division truncates; a 1080-pixel-wide screen gives 1080*9/16 = 607 pixels.
		params.height = metrics.widthPixels*9/16;
		rl_one.setLayoutParams(params);

		iv_one = mPullDownListview.getImageView();
		tv_one = mPullDownListview.getTextView();
		
		tv_banner_look = mPullDownListview.getBannerLookTv();
		
		tv_new = (TextView) this.findViewById(R.id.tv_new);
		tv_new.setOnClickListener(this);
		tv_hot = (TextView) this.findViewById(R.id.tv_hot);
		tv_hot.setOnClickListener(this);
		
		// The first matching state set wins: selected tabs are white, and the empty set makes
		// every other tab circle_level_choose.
		ColorStateList colors = new ColorStateList(
				new int[][] { 
					new int[] { android.R.attr.state_selected },
					new int[] {} },
				new int[] { 
						getResources().getColor(R.color.white),
						getResources().getColor(R.color.circle_level_choose) });
		
		tv_zengji.setTextColor(colors);
		tv_jianzhi.setTextColor(colors);
		tv_shuaku.setTextColor(colors);
		tv_jiankang.setTextColor(colors);
		
		// Exactly one tab is selected for levels 0 to 3; any other level leaves all four
		// unselected.
		tv_zengji.setSelected(mLevel == 1);
		tv_jianzhi.setSelected(mLevel == 0);
		tv_shuaku.setSelected(mLevel == 2);
		tv_jiankang.setSelected(mLevel == 3);
	}

	/**
	 * Resets the page counter for the current ordering so the next refresh replaces the adapter,
	 * then asks for offset 0. Without a network it shows a dialog and stops the pull indicator,
	 * which would otherwise keep spinning.
	 */
	@Override
	public void onRefresh() {
		
		switch (mType) {
		case 1:
			new_page=0;
			break;
		case 2:
			hot_page=0;
			break;
		default:
			hot_page=0;
			break;
		}
		
		if(DeviceUtil.isNetworkAvailable(mContext)){
			sendBroadCast(mType, 0, mLevel);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("当前没有网络连接，请稍后再试！");
			builder.setPositiveButton("ok", null);
			builder.show();
			stopRefresh();
		}
	}

	/**
	 * Requests the next page at page*10; with hot_page 3 that is offset 30. A finished ordering
	 * only marks the list as complete.
	 */
	@Override
	public void onLoadMore() {
		MyLog.e(TAG,"onLoadMore new_page="+new_page);
		if(DeviceUtil.isNetworkAvailable(mContext)){
			
			switch (mType) {
			case 1:
				
				if(new_all) {
					mPullDownListview.setAll();
				}else{
					sendBroadCast(mType, new_page*10, mLevel);
				}
				break;
			case 2:
				if(hot_all) {
					mPullDownListview.setAll();
				}else{
					sendBroadCast(mType, hot_page*10, mLevel);
				}
				break;
			default:
				break;
			}
			
			
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("当前没有网络连接，请稍后再试！");
			builder.setPositiveButton("ok", null);
			builder.show();
			stopLoadMore();
		}
	}
	
	public void stopRefresh() {
		mPullDownListview.stopRefresh();
	}
	
	public void stopLoadMore() {
		mPullDownListview.stopLoadMore();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Hides SecondView's pager while this screen shows. The first resume has no adapter and sends
	 * a list request; later resumes requery the existing cursor to show stored changes. Every
	 * resume also asks for the top articles.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (SecondView.mMobiWavePager != null) {
			SecondView.mMobiWavePager.setVisibility(View.GONE);
		}
		
		if (mItemListAdapter == null) {
			sendBroadCast(mType, new_page*10, mLevel);
		}else{
			mItemListAdapter.getCursor().requery();
			mItemListAdapter.notifyDataSetChanged();
		}
		
		getTopArticle();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	/**
	 * Removes the receiver and closes the adapter's cursor so neither outlives the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		closeItemCursor();
		System.gc();
	}
	
	/**
	 * A level tab does nothing when it is already selected. Otherwise it selects itself, resets
	 * both page counters so the result builds a fresh adapter, and asks for offset 0. The level-3
	 * tab skips setBanner because refresh fills that banner from the first cursor row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_zengji:
			if(!tv_zengji.isSelected()){
				tv_zengji.setSelected(true);
				tv_jianzhi.setSelected(false);
				tv_shuaku.setSelected(false);
				tv_jiankang.setSelected(false);
				new_page = 0;
				hot_page = 0;
				mLevel = 1;
				setBanner();
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		case R.id.tv_jianzhi:
			if (!tv_jianzhi.isSelected()) {
				tv_zengji.setSelected(false);
				tv_jianzhi.setSelected(true);
				tv_shuaku.setSelected(false);
				tv_jiankang.setSelected(false);
				new_page = 0;
				hot_page = 0;
				mLevel = 0;
				setBanner();
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		case R.id.tv_shuaku:
			if (!tv_shuaku.isSelected()) {
				tv_zengji.setSelected(false);
				tv_jianzhi.setSelected(false);
				tv_shuaku.setSelected(true);
				tv_jiankang.setSelected(false);
				new_page = 0;
				hot_page = 0;
				mLevel = 2;
				setBanner();
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		case R.id.tv_jiankang:
			if (!tv_jiankang.isSelected()) {
				tv_zengji.setSelected(false);
				tv_jianzhi.setSelected(false);
				tv_shuaku.setSelected(false);
				tv_jiankang.setSelected(true);
				new_page = 0;
				hot_page = 0;
				mLevel = 3;
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		// The order icon and the panel both toggle the panel's visibility.
		case R.id.iv_change_order:
		case R.id.order_choose:
			if (order_choose.getVisibility() == View.VISIBLE) {
				order_choose.setVisibility(View.GONE);
			}else{
				order_choose.setVisibility(View.VISIBLE);
			}
			break;
		// Always closes the panel, but reloads from offset 0 only when the ordering actually
		// changes; tv_hot below works the same way.
		case R.id.tv_new:
			order_choose.setVisibility(View.GONE);
			if (mType!=1) {
				new_page = 0;
				hot_page = 0;
				mType = 1;
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		case R.id.tv_hot:
			order_choose.setVisibility(View.GONE);
			if (mType!=2) {
				new_page = 0;
				hot_page = 0;
				mType = 2;
				sendBroadCast(mType, 0, mLevel);
			}
			break;
		case R.id.rl_exit_search:
			startActivity(new Intent(mContext,MobiCircleSearchView.class));
			break;
		}
	}
	
	/**
	 * Builds a circle-list request carrying ordering, start offset and level, sent as a broadcast
	 * under "mobicustomUIAction".
	 */
	public void sendBroadCast(int type,int start_position,int circle_level){
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_CIRCLE_LIST);
		bdIntent.putExtra("type", type);
		bdIntent.putExtra("start_position", start_position);
		MyLog.e(TAG,"start_position="+start_position);
		bdIntent.putExtra("circle_level", circle_level);
		sendBroadcast(bdIntent);
	}
	
	/**
	 * Replaces the list adapter with bundled titles and thumbs for the level and shows the
	 * matching bundled banner; isFail makes later clicks open native detail screens.
	 */
	public void showRequestFailRl(){
		MyLog.e(TAG,"showRequestFailRl");
		isFail = true;
		mPullDownListview.setAdapter(new FailDataAdapter(mContext,mLevel));
		setBannerFail(mLevel);
	}
	
	/**
	 * Uses the first title of the level's array; level 3 or any other value leaves the banner
	 * unchanged.
	 */
	private void setBannerFail(int level) {
		switch (level) {
		case 0:
			iv_one.setImageResource(R.drawable.jianzhi_banner_native);
			tv_one.setText(mContext.getResources().getStringArray(R.array.jianzhi_title)[0]);
			break;
		case 1:
			iv_one.setImageResource(R.drawable.zengji_banner_native);
			tv_one.setText(mContext.getResources().getStringArray(R.array.zengji_title)[0]);
			break;
		case 2:
			iv_one.setImageResource(R.drawable.shuaku_banner_native);
			tv_one.setText(mContext.getResources().getStringArray(R.array.shuaku_title)[0]);
			break;
		}
	}
	
	/**
	 * Applies a list result: type names the ordering that finished, and status says whether it is
	 * fully loaded. Which cursor is read still depends on mType, not type.
	 */
	public void refresh(int type,boolean status) {
		MyLog.e(TAG,"refresh new_page="+new_page+";hot_page="+hot_page);
		// isFail is cleared at once, so the old value is kept to decide later whether the real
		// adapter must be reattached.
		boolean wasFail = isFail;
		isFail = false;
		mPullDownListview.setVisibility(View.VISIBLE);
		switch (type) {
		case 1:
			new_all = status;
			break;
		case 2:
			hot_all = status;
			break;

		default:
			break;
		}
		
		TabCollectionUtil.startService(mContext);
		
		// Nothing is reloaded while the service has no collection; the page counters then stay
		// unchanged.
		if (MobiService.mTabCollection != null) {
			// On a first page the old cursor is closed before a new adapter replaces it.
			if ((mType == 1 && new_page == 0) || (mType == 2 && hot_page == 0)) {
				closeItemCursor();
			}
			switch (mStatus) {
			case 1:
				if (mType == 1) {
					// The first page builds a new adapter over the whole stored list and sets the
					// counter to 1. Later pages requery the same cursor and count up only while
					// more remain. For example, new_page 1 with status false becomes 2, so the
					// next load-more asks from 20.
					if (new_page == 0) {
						Cursor cursor = MobiService.mTabCollection.getAllCircleNew();
						mItemListAdapter = new ItemListAdapter(mContext,
								R.layout.item_circle_view, cursor);
						mPullDownListview.setAdapter(mItemListAdapter);
						new_page = 1;
					} else {
						mItemListAdapter.getCursor().requery();
						mItemListAdapter.notifyDataSetChanged();
						if (!status) {
							new_page+=1;
						}
						
					}
					mStatus = 1;
				} else if (mType == 2) {
					if (hot_page == 0) {
						Cursor cursor = MobiService.mTabCollection.getAllCircleHot();
						mItemListAdapter = new ItemListAdapter(mContext,
								R.layout.item_circle_view, cursor);
						mPullDownListview.setAdapter(mItemListAdapter);
						hot_page = 1;
					} else {
						mItemListAdapter.getCursor().requery();
						mItemListAdapter.notifyDataSetChanged();
						if (!status) {
							hot_page+=1;
						}
						
					}
					mStatus = 2;
				}
				break;
			case 2:
				if (mType == 1) {
					if (new_page == 0) {
						Cursor cursor = MobiService.mTabCollection.getAllCircleNew();
						mItemListAdapter = new ItemListAdapter(mContext,
								R.layout.item_circle_view, cursor);
						mPullDownListview.setAdapter(mItemListAdapter);
						new_page = 1;
					} else {
						mItemListAdapter.getCursor().requery();
						mItemListAdapter.notifyDataSetChanged();
						if (!status) {
							new_page+=1;
						}
						
					}
					mStatus = 1;
				} else if (mType == 2) {
					if (hot_page == 0) {
						Cursor cursor = MobiService.mTabCollection.getAllCircleHot();
						mItemListAdapter = new ItemListAdapter(mContext,
								R.layout.item_circle_view, cursor);
						mPullDownListview.setAdapter(mItemListAdapter);
						hot_page = 1;
					} else {
						mItemListAdapter.getCursor().requery();
						mItemListAdapter.notifyDataSetChanged();
						if (!status) {
							hot_page+=1;
						}
						
					}
					mStatus = 2;
				}
				break;

			default:
				break;
			}
			
			// When the result only requeried the existing adapter, the list may still hold
			// FailDataAdapter, so the real adapter is reattached.
			if (wasFail && mItemListAdapter != null) {
				mPullDownListview.setAdapter(mItemListAdapter);
			}
			
			// Level 3 has no top-article entry, so its banner comes from the first post in the
			// cursor.
			if (mItemListAdapter!=null&&mLevel==3) {
				Cursor c = mItemListAdapter.getCursor();
				if (c.getCount()>0) {
					c.moveToFirst();
					String imageUrl = StringUtil.parseNull(c.getString(c.getColumnIndex("post_image_url")));
					mFTitle = StringUtil.parseNull(c.getString(c.getColumnIndex("post_title")));
					mFUrl = StringUtil.parseNull(c.getString(c.getColumnIndex("post_url")));
					mFThumb = StringUtil.parseNull(c.getString(c.getColumnIndex("post_thumb")));
					mShareThumb = StringUtil.parseNull(c.getString(c.getColumnIndex("share_thumb")));
					MyLog.e("imageUrl", "imageUrl"+imageUrl);
					// Spaces are removed from the URL before loading; the same is done in
					// setBanner and bindView.
					ImageLoader.getInstance().displayImage(imageUrl.replace(" ", ""), iv_one, ops);
					tv_one.setText(mFTitle);
					tv_banner_look.setText(StringUtil.parseNull(c.getString(c.getColumnIndex("post_view_counts"))));
				}
			}
			
		}
		
		
		MyLog.e(TAG,"refresh1 new_page="+new_page+";hot_page="+hot_page);
	}
	
	/**
	 * Called before a new first-page adapter replaces the old one and in onDestroy.
	 */
	private void closeItemCursor() {
		if (mItemListAdapter != null && mItemListAdapter.getCursor() != null) {
			mItemListAdapter.getCursor().close();
		}
	}
	
	/**
	 * Requeries the current cursor to show updated counts; it does not change the page counters or
	 * the adapter.
	 */
	public void refreshCircleItemCountsInfo(){
		if (mItemListAdapter != null) {
			mItemListAdapter.getCursor().requery();
			mItemListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks for the top articles; refreshBanner applies the reply.
	 */
	public void getTopArticle() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_CIRCLE_TOP_ARTICLE);
		bdIntent.putExtra("top_article", 3);
		sendBroadcast(bdIntent);
	}
	
    /**
     * Turns {"posts":[...]} into one map per post, holding every key with its value read through
     * StringUtil.getJsonString. Input like {"posts":[{"post_title":"a"}]} gives one map with key
     * post_title. Blank input or a blank "posts" value returns null; a JSONException returns the
     * maps built so far.
     */
    private List<Map<String, String>> jsonToList(String jsonstr){
    	List<Map<String, String>> myList=new ArrayList<Map<String, String>>();
    	if (StringUtil.isNotBlank(jsonstr)) {
    		try {
				final JSONObject json = new JSONObject(jsonstr);

				final String str = StringUtil.getJsonString(json, "posts");
				if (StringUtil.isNotBlank(str)) {
					final JSONArray msgArray = new JSONArray(str);
					JSONObject item;
					for (int i = 0; i < msgArray.length(); i++){
						item = StringUtil.getJsonObject(msgArray, i);
						Map<String, String> m = new HashMap<String, String>();
						Iterator<String> keys = item.keys();
				        while( keys.hasNext() ){
				            String key = keys.next();
				            String value = StringUtil.getJsonString(item, key);
				            m.put(key, value);
				        }
				        myList.add(m);
					}
				}else{
					myList=null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		myList=null;
    	}
    	return myList;
    	
    }
    
    /**
     * Stores the parsed top articles, then redraws the banner for the current level.
     */
    public void refreshBanner(String str){
    	topArticleList = jsonToList(str);
    	setBanner();
    	
    }
    
    /**
     * Uses the top-article entry at index mLevel, so level 0 shows entry 0 and level 2 shows entry
     * 2; level 3 is left to refresh. Each entry must hold the five keys read here. The share thumb
     * is taken from post_thumb.
     */
    private void setBanner(){
    	switch (mLevel) {
		case 0:
		case 1:
		case 2:
			if (topArticleList != null && topArticleList.size() > mLevel) {
				Map<String, String> m = topArticleList.get(mLevel);
				String imageUrl = m.get("post_image_url").toString();
				mFTitle = m.get("post_title").toString();
				mFUrl = m.get("post_url").toString();
				mFThumb = m.get("post_thumb").toString();
				mShareThumb = m.get("post_thumb").toString();
				ImageLoader.getInstance().displayImage(imageUrl.replace(" ", ""), iv_one, ops);
				tv_one.setText(mFTitle);
				tv_banner_look.setText(m.get("post_view_counts").toString());
			}
			break;
		default:
			break;
		}
    }
    
    /**
     * List adapter used after a failed request, with titles and drawable names from string arrays
     * chosen by level; level 3 or other values leave both arrays null and the list empty.
     */
    public class FailDataAdapter extends BaseAdapter{
    	private String[] titleList = null;
    	private String[] thumbList = null;
    	private Activity mContext = null;
    	private DisplayImageOptions ops ;
    	
    	public FailDataAdapter(Activity context,int level){
    		mContext = context;
    		switch (level) {
			case 0:
				titleList = mContext.getResources().getStringArray(R.array.jianzhi_title);
				thumbList = mContext.getResources().getStringArray(R.array.jianzhi_thumb);
				break;
			case 1:
				titleList = mContext.getResources().getStringArray(R.array.zengji_title);
				thumbList = mContext.getResources().getStringArray(R.array.zengji_thumb);
				break;
			case 2:
				titleList = mContext.getResources().getStringArray(R.array.shuaku_title);
				thumbList = mContext.getResources().getStringArray(R.array.shuaku_thumb);
				break;
			}
    		
    		// Shows item_thumb_default while loading, for empty URIs and on failure.
    		ops = new DisplayImageOptions.Builder()
    		.showStubImage(R.drawable.item_thumb_default)
    		.showImageForEmptyUri(R.drawable.item_thumb_default)
    		.showImageOnFail(R.drawable.item_thumb_default)
    		.cacheInMemory(true).cacheOnDisc()
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.displayer(new SimpleBitmapDisplayer()).build();
    	}
    	
		@Override
		public int getCount() {
			return (titleList == null) ? 0: titleList.length;
		}

		@Override
		public Object getItem(int position) {
			return titleList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates a new one only when none is passed in.
			if(convertView == null){  
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_downline, null);
            }
			ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
			int id = mContext.getResources().getIdentifier(thumbList[position], "drawable", MobiCircleView.this.getPackageName());
			String uri = "drawable://" + id;
			ImageLoader.getInstance().displayImage(uri, thumb, ops);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(titleList[position]);
			
			return convertView;
		}
		
    	
    }

	/**
	 * Cursor adapter for loaded posts. Each bound row is cached in mItemMap and tagged with its
	 * post_url, which the row click listener uses to find the entry.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {

		private LayoutInflater mInflater = null;
		private int mItemLayoutId = 0;
		private Activity mContext = null;
		private DisplayImageOptions ops ;

		/**
		 * The layout passed to super is not used to inflate rows; newView always inflates
		 * item_circle_view_first.
		 */
		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mItemLayoutId = R.layout.item_circle_view_first;
			this.mContext = (Activity) context;
			mInflater = mContext.getLayoutInflater();
			
			ops = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()).build();
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v = mInflater.inflate(mItemLayoutId, parent, false);

			return v;
		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(View rl, Context arg1, Cursor c) {
			if (c.getCount() > 0) {
				int lid = StringUtil.parseNull(c.getInt(c.getColumnIndex("_id")));
				HashMap<String, Object> item = mItemMap.get(lid);
				if (item == null) {

					String post_image_url = StringUtil.parseNull(c.getString(c
							.getColumnIndex("post_image_url")));
					String post_thumb = StringUtil.parseNull(c.getString(c
							.getColumnIndex("post_thumb")));
					String post_title = StringUtil.parseNull(c.getString(c
							.getColumnIndex("post_title")));
					String post_timestamp = StringUtil.parseNull(c.getString(c
							.getColumnIndex("post_timestamp")));
					String post_url = StringUtil.parseNull(c.getString(c
							.getColumnIndex("post_url")));
					int post_like = StringUtil.parseNull(c.getInt(c
							.getColumnIndex("post_like")));
					int post_unlike = StringUtil.parseNull(c.getInt(c
							.getColumnIndex("post_unlike")));
					int post_view_counts = StringUtil.parseNull(c.getInt(c
							.getColumnIndex("post_view_counts")));
					String share_thumb = StringUtil.parseNull(c.getString(c.getColumnIndex("share_thumb")));
					String tag = StringUtil.parseNull(c.getString(c
							.getColumnIndex("tag")));
					String post_background_url = StringUtil.parseNull(c
							.getString(c.getColumnIndex("post_background_url")));

					item = new HashMap<String, Object>();

					item.put("post_image_url", post_image_url);
					item.put("post_thumb", post_thumb);
					item.put("share_thumb", share_thumb);
					item.put("post_title", post_title);
					item.put("post_timestamp", post_timestamp);
					item.put("post_url", post_url);
					item.put("post_like", post_like);
					item.put("post_unlike", post_unlike);
					item.put("post_view_counts", post_view_counts);
					item.put("tag", tag);
					item.put("post_background_url", post_background_url);

					mItemMap.put(post_url, item);
				} else {
					int _id = (Integer) item.get("_id");
					String post_image_url = (String) item
							.get("post_image_url");
					String post_thumb = (String) item.get("post_thumb");
					String share_thumb = (String) item.get("share_thumb");
					String post_title = (String) item.get("post_title");
					String post_timestamp = (String) item.get("post_timestamp");
					String post_url = (String) item.get("post_url");
					int post_like = (Integer) item.get("post_like");
					int post_unlike = (Integer) item.get("post_unlike");
					int post_view_counts = (Integer) item
							.get("post_view_counts");
					String tag = (String) item.get("tag");
					String post_background_url = (String) item
							.get("post_background_url");
				}

				// The row view is saved with its data, and its content description links the view
				// back to this entry for clicks.
				item.put("view", rl);
				rl.setContentDescription((String) item.get("post_url"));

				ImageView iv_post_thumb = (ImageView) rl
						.findViewById(R.id.iv_post_thumb);
		
				
				TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
				TextView tv_tag = (TextView) rl.findViewById(R.id.tv_tag);
				TextView tv_like = (TextView) rl.findViewById(R.id.tv_like);
				TextView tv_scan = (TextView) rl.findViewById(R.id.tv_scan);

				tv_tag.setText((String) item.get("tag"));
				// Loads the thumbnail with spaces removed from the URL, caching it in memory and
				// on disk.
				ImageLoader.getInstance().displayImage((item.get("post_thumb").toString()).replace(" ", ""), iv_post_thumb, ops);
				tv_title.setText((String) item.get("post_title"));
				tv_scan.setText(String.valueOf(item.get("post_view_counts")));
				tv_like.setText(String.valueOf(item.get("post_like")));
			}
		}
	}
}
