/*
 * Lists the user's favourited and shared circle posts in two tabbed lists, each fed by a cursor
 * from MobiService.mTabCollection. mType (1 favourites, 2 shares) decides which tab onResume
 * reloads and which cache map ItemListAdapter.bindView uses. bindView copies each cursor row into
 * a map keyed by post url and tags the row view with that url as its content description. A tab's
 * click listener looks the map up by that tag and opens CircleItemDetailView. Thumbnails load
 * through Universal Image Loader using the options built in onCreate. When a tab has no rows, a
 * placeholder layout is shown instead.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;

public class CircleLogView extends AbstractView implements View.OnClickListener {
	private CircleLogView mContext;
	private ListView list_favor;// 收藏
	private ListView list_share;// 分享
	private TextView tv_favor;// 收藏按钮
	private TextView tv_share_circle_item;// 分享按钮
	private ImageView iv_back;
	private TextView tv_page_title;

	/**
	 * Favourite row data keyed by post url, filled in bindView and read by the favourites click
	 * listener.
	 */
	private HashMap<String, HashMap<String, Object>> favorItemMap = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, Object> favorSelectedItem = null;
	private ItemListAdapter favorItemListAdapter;

	private HashMap<String, HashMap<String, Object>> shareItemMap = new HashMap<String, HashMap<String, Object>>();
	private HashMap<String, Object> shareSelectedItem = null;
	private ItemListAdapter shareItemListAdapter;
	private RelativeLayout rl_no_log;
	/**
	 * 1 means the favourites tab is showing, 2 the shares tab.
	 */
	private int mType = 1;

	/**
	 * Stub, empty-uri and failure all show item_thumb_default; images are cached in memory and on
	 * disc and decoded as RGB_565.
	 */
	DisplayImageOptions ops;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;// set current context

		setContentView(R.layout.circle_log);
		rl_no_log = (RelativeLayout) findViewById(R.id.rl_no_log);
		// Hidden until a load finds no rows.
		rl_no_log.setVisibility(View.GONE);
		autoLoad_circle_log();
		// Set up here because onResume, which loads the lists and their images, always runs after
		// onCreate.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		ops = new DisplayImageOptions.Builder().showStubImage(R.drawable.item_thumb_default)
		        .showImageForEmptyUri(R.drawable.item_thumb_default).showImageOnFail(R.drawable.item_thumb_default)
		        .cacheInMemory(true).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
		        .build();
	}

	public void autoLoad_circle_log() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(getString(R.string.mobi_circlelog));
		tv_share_circle_item = (TextView) findViewById(R.id.tv_share_circle_item);
		tv_share_circle_item.setOnClickListener(this);
		tv_favor = (TextView) findViewById(R.id.tv_favor);
		tv_favor.setOnClickListener(this);
		list_favor = (ListView) findViewById(R.id.list_favor);
		list_share = (ListView) findViewById(R.id.list_share);

		list_favor.setVisibility(View.VISIBLE);
		list_share.setVisibility(View.GONE);

		// First match wins: pressed or selected text uses detail_name, and the { 0 } entry matches
		// any other state and uses first_in_level_text_color.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_pressed },
		        { android.R.attr.state_selected }, { 0 } }, new int[] { getResources().getColor(R.color.detail_name),
		        getResources().getColor(R.color.detail_name), getResources().getColor(R.color.first_in_level_text_color) });

		tv_favor.setTextColor(colors);
		tv_share_circle_item.setTextColor(colors);

		tv_share_circle_item.setSelected(false);
		// The favourites tab starts selected, matching mType 1 and the visible favourites list.
		tv_favor.setSelected(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current tab on every resume, so the list is re-read after returning from a
		// detail page.
		switch (mType) {
		case 1:
			loadFavor();
			break;
		case 2:
			loadShare();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public void loadFavor() {
		// The service is started before the static collection is read; if that is still null,
		// nothing is loaded and the list keeps its old state.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cursor = MobiService.mTabCollection.getAllFavoredCircle();
			// When the cursor is empty, the placeholder is shown and an existing adapter is given
			// the empty cursor.
			if (cursor.getCount() > 0) {
				rl_no_log.setVisibility(View.GONE);
				// The first load builds the adapter with this cursor. Later loads swap this cursor
				// in, closing the one the adapter held.
				if (favorItemListAdapter == null) {
					favorItemListAdapter = new ItemListAdapter(mContext, R.layout.item_circle_log, cursor);
					list_favor.setAdapter(favorItemListAdapter);
				} else {
					favorItemListAdapter.changeCursor(cursor);
					favorItemListAdapter.notifyDataSetChanged();
				}
				// The listener is set again on each non-empty load.
				list_favor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
						// The row's content description is its post url, set in bindView, so it is
						// the key into favorItemMap.
						favorSelectedItem = favorItemMap.get(v.getContentDescription());
						String url = (String) favorSelectedItem.get("post_url");
						String thumb = (String) favorSelectedItem.get("post_thumb");
						String title = (String) favorSelectedItem.get("post_title");
						String share_thumb = (String) favorSelectedItem.get("share_thumb");
						// A detail page opens only when the cached url is not blank.
						if (StringUtil.isNotBlank(url)) {
							Intent it = new Intent(mContext, CircleItemDetailView.class);
							it.putExtra("circle_item_url", url);
							it.putExtra("circle_item_title", title);
							it.putExtra("circle_item_thumb_url", thumb);
							it.putExtra("circle_item_share_thumb_url", share_thumb);
							startActivity(it);
						}
					}
				});
			} else {
				rl_no_log.setVisibility(View.VISIBLE);
				if (favorItemListAdapter != null) {
					favorItemListAdapter.changeCursor(cursor);
				} else {
					// With no adapter to own the cursor, it is closed here.
					cursor.close();
				}
			}
		}
	}

	/**
	 * Same flow as loadFavor, for shared posts, shareItemMap and list_share.
	 */
	public void loadShare() {
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor cursor = MobiService.mTabCollection.getAllSharedCircle();
			if (cursor.getCount() > 0) {
				rl_no_log.setVisibility(View.GONE);
				if (shareItemListAdapter == null) {
					shareItemListAdapter = new ItemListAdapter(mContext, R.layout.item_circle_log, cursor);
					list_share.setAdapter(shareItemListAdapter);
				} else {
					shareItemListAdapter.changeCursor(cursor);
					shareItemListAdapter.notifyDataSetChanged();
				}
				list_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
						shareSelectedItem = shareItemMap.get(v.getContentDescription());
						String url = (String) shareSelectedItem.get("post_url");
						String thumb = (String) shareSelectedItem.get("post_thumb");
						String title = (String) shareSelectedItem.get("post_title");
						String share_thumb = (String) shareSelectedItem.get("share_thumb");
						if (StringUtil.isNotBlank(url)) {
							Intent it = new Intent(mContext, CircleItemDetailView.class);
							it.putExtra("circle_item_url", url);
							it.putExtra("circle_item_title", title);
							it.putExtra("circle_item_thumb_url", thumb);
							it.putExtra("circle_item_share_thumb_url", share_thumb);
							startActivity(it);
						}
					}
				});
			} else {
				rl_no_log.setVisibility(View.VISIBLE);
				if (shareItemListAdapter != null) {
					shareItemListAdapter.changeCursor(cursor);
				} else {
					cursor.close();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_favor:// 点击收藏按钮
			// Marks the favourites tab, reloads it, records mType and swaps list visibility.
			tv_share_circle_item.setSelected(false);
			tv_favor.setSelected(true);
			loadFavor();
			mType = 1;
			list_favor.setVisibility(View.VISIBLE);
			list_share.setVisibility(View.GONE);
			break;
		case R.id.tv_share_circle_item:// 点击分享按钮
			// Marks the shares tab, reloads it, records mType and swaps list visibility.
			tv_share_circle_item.setSelected(true);
			tv_favor.setSelected(false);
			list_favor.setVisibility(View.GONE);
			loadShare();
			mType = 2;
			list_share.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * One class serves both lists; bindView picks the cache map from the outer mType, so it
	 * depends on that field matching the list being drawn.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private int mItemLayoutId = 0;
		private Activity mContext = null;

		public ItemListAdapter(Context context, int resourceId, Cursor cursor) {
			super(context, resourceId, cursor);
			// The layout is always item_circle_log, whatever resourceId the caller passed; newView
			// inflates it against parent without attaching.
			mItemLayoutId = R.layout.item_circle_log;
			mContext = (Activity) context;
			mInflater = mContext.getLayoutInflater();
		}

		@Override
		public void setViewResource(int resourceId) {
			super.setViewResource(resourceId);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Row id from the "_id" column, used to look up a cached map.
			int lid = StringUtil.parseNull(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
			HashMap<String, Object> item = null;
			switch (mType) {
			case 1:
				item = favorItemMap.get(lid);
				break;
			case 2:
				item = shareItemMap.get(lid);
				break;
			default:
				break;
			}
			int _id;
			String post_thumb, post_title, post_url;
			long unixtime;
			String share_thumb;
			// With no cached map, the thumb, share_thumb, title, url and unixtime columns are
			// copied into a new map, stored under post_url in the current tab's map.
			if (item == null) {
				post_thumb = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("thumb")));
				share_thumb = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("share_thumb")));
				post_title = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("title")));
				post_url = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("url")));
				unixtime = StringUtil.parseNull(Long.valueOf(cursor.getLong(cursor.getColumnIndex("unixtime"))));
				item = new HashMap<String, Object>();
				item.put("post_thumb", post_thumb);
				item.put("post_title", post_title);
				item.put("post_url", post_url);
				item.put("unixtime", unixtime);
				item.put("share_thumb", share_thumb);
				switch (mType) {
				case 1:
					favorItemMap.put(post_url, item);
					break;
				case 2:
					shareItemMap.put(post_url, item);
					break;
				default:
					break;
				}
			} else {
				_id = (Integer) item.get("_id");
				post_thumb = (String) item.get("post_thumb");
				post_title = (String) item.get("post_title");
				post_url = (String) item.get("post_url");
				unixtime = (Long) item.get("unixtime");
				share_thumb = (String) item.get("share_thumb");
			}

			// The url set as content description is the key the click listeners use.
			item.put("view", view);
			view.setContentDescription(post_url);
			ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
			TextView year = (TextView) view.findViewById(R.id.year);
			TextView day = (TextView) view.findViewById(R.id.day);
			TextView title = (TextView) view.findViewById(R.id.title);
			LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) thumb.getLayoutParams();
			// Thumbnail width is 60 converted to pixels by BitmapUtil.getPixel, and height is
			// width times 63/112 in integer math: width 120 gives 67.
			p.width = BitmapUtil.getPixel(60.0F, context);
			p.height = (p.width * 63 / 112);

			// Spaces are removed from the thumbnail url before loading.
			ImageLoader.getInstance().displayImage(post_thumb.replace(" ", ""), thumb, ops);
			title.setText(post_title);
			String d = DateUtil.unixtimeToDayTime(unixtime);
			// The first "-"-separated part of the formatted date goes to the year view, the second
			// to the day view.
			year.setText(d.split("-")[0]);
			day.setText(d.split("-")[1]);
			// 只有一条时隐藏上下两个点,第一条隐藏上面的点,最后一条隐藏下面的点
			TextView dot_above = (TextView) view.findViewById(R.id.dot_above);
			TextView dot_below = (TextView) view.findViewById(R.id.dot_below);
			if (cursor.getCount() == 1) {
				dot_above.setVisibility(View.GONE);
				dot_below.setVisibility(View.GONE);
			} else {
				// Both dots are reset to visible before the first and last checks, because a
				// recycled row may still have one hidden.
				dot_above.setVisibility(View.VISIBLE);
				dot_below.setVisibility(View.VISIBLE);
				if (cursor.getPosition() == 0) {
					dot_above.setVisibility(View.GONE);
					dot_below.setVisibility(View.VISIBLE);
				}
				if (cursor.getPosition() == cursor.getCount() - 1) {
					dot_below.setVisibility(View.GONE);
					dot_above.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
