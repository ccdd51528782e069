/*
 * Shows the user's favourite exercises in a drag-sortable list and lets them reorder, remove, open
 * or save them as a new plan. A cursor from MobiService.mTabCollection.getFavoriteList() feeds the
 * inner Adapter. integetArray keeps the favourites' _id values in list order, and mItemMap caches
 * each bound row's columns by _id. Drag and remove callbacks turn list indexes into ids through
 * integetArray, then write to favoriteTable. onResume re-queries the cursor and rebuilds
 * integetArray, and the save button copies the current favourites into plan tables.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.dragsortlistview.DragSortListView;
import com.fentalix.muscle.component.dragsortlistview.ResourceDragSortCursorAdapter;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class FavorView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "FavorView";

	// The activity itself, used as the Context for the image loader, adapter, toasts and intents.
	private FavorView mContext;

	private DragSortListView mList;
	private ImageView iv_back;
	private ImageView iv_choice;
	private TextView tv_title;
	private LinearLayout ll_content;
	private LayoutInflater mInflater;

	// Row cache keyed by favourite _id, holding column values, "position" and, once bound, "view";
	// an entry exists only after bindView has run for that row, and drag reads "position" from
	// here.
	private HashMap<Integer, HashMap<String, Object>> mItemMap = new HashMap<Integer, HashMap<String, Object>>();

	// Favourite _id values in list order, so index i names the row shown at list position i; drag
	// and remove depend on this alignment.
	private ArrayList<Integer> integetArray = new ArrayList<Integer>();
	Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// The adapter's displayImage calls need the shared loader initialised first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		setContentView(R.layout.favorite);

		mInflater = getLayoutInflater();

		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_favor);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);

		iv_choice.setOnClickListener(this);
		iv_choice.setImageResource(R.drawable.selector_plan_generate_save);
		iv_choice.setVisibility(View.VISIBLE);

		// Inflated without a parent and attached to ll_content only when there is at least one
		// favourite.
		mList = (DragSortListView) mInflater.inflate(R.layout.dragsortlistview_custom, null);
		Cursor c = MobiService.mTabCollection.getFavoriteList();

		// With no favourites, a toast is shown, the cursor is closed and mAdapter stays null, so
		// onResume later skips its refresh.
		if (c.getCount() != 0) {
			mAdapter = new Adapter(mContext, R.layout.item_muscle_list, c);
			mList.setAdapter(mAdapter);

			// Records ids in cursor order, e.g. rows with _id 7, 3, 9 give [7, 3, 9].
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				int lid = c.getInt(c.getColumnIndex("_id"));
				integetArray.add(lid);
				c.moveToNext();
			}
			ll_content.addView(mList);
		} else {
			BitmapUtil.showToast(mContext, R.string.no_favor);
			c.close();
		}

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent newIntent = new Intent(mContext, VideoViewrFavor.class);
				// The list index is passed on, so the viewer must use the same ordering as this
				// list.
				newIntent.putExtra("position", position);
				MyLog.e(TAG, "position=" + position);
				FavorView.this.startActivity(newIntent);
			}
		});

		mList.setDragListener(new DragSortListView.DragListener() {

			@Override
			public void drag(int from, int to) {
				// Trace with ids [7, 3, 9] and drag(0, 2): flid is 7, tlid is 9, and the array
				// becomes [9, 3, 7].
				int flid = integetArray.get(from);
				int tlid = integetArray.get(to);

				integetArray.set(to, flid);
				integetArray.set(from, tlid);

				// Both rows must have been bound already, since their stored positions come from
				// the bindView cache.
				int fposition = (Integer) mItemMap.get(flid).get("position");
				int tposition = (Integer) mItemMap.get(tlid).get("position");

				// swap the stored positions of the two rows
				ContentValues fcvs = new ContentValues();
				fcvs.put("position", fposition);
				// Row tlid takes the dragged row's old position, and the cache changes only when
				// the update reports a changed row; the next block does the reverse for flid,
				// completing the swap.
				long fres = MobiService.mTabCollection.favoriteTable.update(fcvs, "_id=?", new String[] { String.valueOf(tlid) });
				if (fres > 0) {
					mItemMap.get(tlid).remove("position");
					mItemMap.get(tlid).put("position", fposition);
				}
				ContentValues tcvs = new ContentValues();
				tcvs.put("position", tposition);
				long tres = MobiService.mTabCollection.favoriteTable.update(tcvs, "_id=?", new String[] { String.valueOf(flid) });
				if (tres > 0) {
					mItemMap.get(flid).remove("position");
					mItemMap.get(flid).put("position", tposition);
				}
			}
		});

		mList.setRemoveListener(new DragSortListView.RemoveListener() {

			@Override
			public void remove(int which) {
				// which is a list index, mapped to the favourite's _id through integetArray.
				int lid = integetArray.get(which);
				if (MobiService.mTabCollection != null) {
					int deleteResult = MobiService.mTabCollection.favoriteTable.delete("_id=? ", new String[] { String.valueOf(lid) });
					if (deleteResult > 0) {
						// The id leaves integetArray only after the row is really deleted, so the
						// array keeps matching the re-queried cursor.
						mAdapter.getCursor().requery();
						mAdapter.reset();
						integetArray.remove(which);
						MyLog.e(TAG, "remove which=" + which);
					}
				}
			}
		});

	}

	/**
	 * 保存收藏方案
	 */
	private void saveMap() {
		// Called before MobiService.mTabCollection is used here and again before each insert.
		TabCollectionUtil.startService(mContext);
		final int size = integetArray.size();
		// An empty favourites list writes nothing and only shows a toast.
		if (size == 0) {
			BitmapUtil.showToast(mContext, "收藏内容为空，保存无效");
		} else if (size > 0) {
			// t is both the new plan's unixtime and the key later used to look up the inserted
			// plan's id.
			long t = System.currentTimeMillis();

			TabCollectionUtil.startService(mContext);
			ContentValues res = new ContentValues();
			res.put("unixtime", t);
			res.put("name", DateUtil.unixtimeToMonthDayTime(t) + getString(R.string.plan_default_name));
			res.put("all_num", size);
			res.put("plan_description", DateUtil.unixtimeToPointDayTime(t) + getString(R.string.plan_default_name));
			// Places the plan after the current highest, e.g. a maximum of 4 gives position 5.
			res.put("position", MobiService.mTabCollection.getPlanListMaxID() + 1);
			if (MobiService.mTabCollection != null) {
				MobiService.mTabCollection.mPlanListTable.insert(res);
			}

			// Finds the id of the plan row just inserted, through the same timestamp t.
			int plan_id = MobiService.mTabCollection.getPlanIDWithUnixtime(t);

			// Each of the first size rows of a fresh favourites cursor becomes a saved plan entry
			// whose position is its row index i.
			Cursor muscles = MobiService.mTabCollection.getFavoriteList();
			for (int i = 0; i < size; i++) {
				muscles.moveToPosition(i);
				ContentValues cvs = new ContentValues();
				cvs.put("muscle_id", muscles.getInt(muscles.getColumnIndex("muscle_id")));
				cvs.put("plan_id", plan_id);
				cvs.put("position", i);
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					MobiService.mTabCollection.mPlanSavedTable.insert(cvs);
				}
			}
			muscles.close();
			BitmapUtil.showToast(mContext, "保存完成，可以在计划列表中查看");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is null when there were no favourites at creation, so there is nothing to
		// refresh.
		if (mAdapter != null) {
			TabCollectionUtil.startService(mContext);
			if (MobiService.mTabCollection != null) {
				mAdapter.getCursor().requery();
				mAdapter.reset();
				// the ids follow the re-queried cursor, as a row may have been unfavoured meanwhile
				integetArray.clear();
				// Walks every row of the re-queried cursor so the order of ids again matches the
				// list.
				Cursor c = mAdapter.getCursor();
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					integetArray.add(c.getInt(c.getColumnIndex("_id")));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Only the key-down of Back is handled here and reported as not consumed; every other
		// event, including Back key-up, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	// Binds favourite rows to item views, reading columns once per _id into mItemMap and loading
	// each picture through ImageLoader with shared options.
	private class Adapter extends ResourceDragSortCursorAdapter {

		private DisplayImageOptions ops;

		public Adapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// One drawable serves as placeholder, empty-URI image and failure image; RGB_565 uses
			// 2 bytes per pixel instead of 4.
			builder.showStubImage(R.drawable.a02cbsidebend);
			builder.showImageForEmptyUri(R.drawable.a02cbsidebend);
			builder.showImageOnFail(R.drawable.a02cbsidebend);
			builder.cacheInMemory(true);
			builder.cacheOnDisc();
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			builder.displayer(new SimpleBitmapDisplayer());
			ops = builder.build();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_muscle_list, null, false);
			}

			int lid = cursor.getInt(cursor.getColumnIndex("_id"));
			// The first bind of an _id reads the cursor; later binds use the cache, so a position
			// changed by a drag is read from the cache.
			HashMap<String, Object> item = mItemMap.get(lid);

			String id, name, pcode, muscle, part;
			int position, muscle_id;
			if (item == null) {
				muscle_id = cursor.getInt(cursor.getColumnIndex("muscle_id"));

				id = cursor.getString(cursor.getColumnIndex("id"));
				name = cursor.getString(cursor.getColumnIndex("name"));
				pcode = cursor.getString(cursor.getColumnIndex("pcode"));
				muscle = cursor.getString(cursor.getColumnIndex("muscles"));
				part = cursor.getString(cursor.getColumnIndex("part"));
				position = cursor.getInt(cursor.getColumnIndex("position"));

				item = new HashMap<String, Object>();
				item.put("_id", lid);
				item.put("id", id);
				item.put("name", name);
				item.put("pcode", pcode);
				item.put("muscle", muscle);
				item.put("part", part);
				item.put("position", position);
				item.put("muscle_id", muscle_id);
				mItemMap.put(lid, item);
			} else {
				lid = (Integer) item.get("_id");
				id = (String) item.get("id");
				name = (String) item.get("name");
				pcode = (String) item.get("pcode");
				muscle = (String) item.get("muscle");
				part = (String) item.get("part");
				position = (Integer) item.get("position");
				muscle_id = (Integer) item.get("muscle_id");
			}
			Log.e("Adapter", "lid=" + lid + "position=" + position);
			item.put("view", view);
			// Content description is part and id joined by an underscore, e.g. part "A" and id "5"
			// give "A_5".
			view.setContentDescription(part + "_" + id);

			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			// The drawable name is pcode with spaces removed, e.g. "ab c" becomes "abc"; if no
			// such drawable exists the id is 0 and the loader shows the fallback image.
			int pic_id = mContext.getResources().getIdentifier(pcode.replace(" ", ""), "drawable", mContext.getPackageName());
			String uri = "drawable://" + pic_id;
			ImageLoader.getInstance().displayImage(uri, iv_pic, ops);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(name);

			TextView tv_muscle = (TextView) view.findViewById(R.id.tv_muscle);
			tv_muscle.setText(muscle);

		}
	}

	@Override
	public void onClick(View v) {
		// The back icon closes the screen and the choice icon saves the favourites as a new plan.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_choice:
			saveMap();
			break;
		default:
			break;
		}
	}
}
