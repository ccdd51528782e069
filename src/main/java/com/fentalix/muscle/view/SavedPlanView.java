/*
 * Shows the saved training plans as a drag-sortable list, or a "no plan" layout when there are
 * none. Each onResume reloads the list through refreshList from the plan-list cursor of
 * MobiService.mTabCollection. The list row index maps to a plan _id through integetArray. Per-plan
 * values are cached in mItemMap when the adapter first binds each row. Dragging swaps the stored
 * "position" values of two plans, removing deletes a plan and its saved entries, and tapping opens
 * PlanDetailView for that plan.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.dragsortlistview.DragSortListView;
import com.fentalix.muscle.component.dragsortlistview.ResourceDragSortCursorAdapter;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Both views are inflated once in onCreate and swapped into ll_content on each refresh, so they
 * are inflated with no parent.
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SavedPlanView extends AbstractView implements
		android.view.View.OnClickListener {

	private RelativeLayout noplanRL;
	private TextView tv_title;
	private ImageView iv_back, iv_choice;
	private LinearLayout ll_content;
	private DragSortListView mList;
	private Adapter mAdapter;
	private LayoutInflater mInflater;
	// Holds this activity, so the anonymous listeners and the inner Adapter can use it as their
	// Context.
	private SavedPlanView mContext;
	// Caches each plan's row values keyed by plan _id, plus its bound "view". bindView fills it,
	// and the drag listener later changes the cached "position". It is cleared on every refresh so
	// stale rows are not reused.
	private HashMap<Integer, HashMap<String, Object>> mItemMap = new HashMap<Integer, HashMap<String, Object>>();
	private HashMap<String, Object> mSelectedItem = null;
	// Plan _ids in list order: the entry at index i belongs to list row i. Click, drag and remove
	// all turn a row index into a plan id through this list.
	private ArrayList<Integer> integetArray = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = getLayoutInflater();
		mList = (DragSortListView) mInflater.inflate(
				R.layout.saved_plan_dragsortlistview, null);
		mList.setFadingEdgeLength(0);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mList.setDivider(null);
		noplanRL = (RelativeLayout) mInflater.inflate(
				R.layout.layout_no_plan, null);

		// The header views live in this layout, so autoLoad_learnggridview must run after
		// setContentView or findViewById finds nothing.
		setContentView(R.layout.learnggridview);
		autoLoad_learnggridview();
	}

	public void autoLoad_learnggridview() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.plan_list);
		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setImageResource(R.drawable.selector_add_a_plan);
		iv_choice.setOnClickListener(this);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	private void refreshList() {
		mItemMap.clear();
		// The plan table is reached through MobiService's static field. If it is still null after
		// this call, nothing is shown and ll_content keeps its previous child.
		TabCollectionUtil.startService(mContext);
		if (MobiService.mTabCollection != null) {
			Cursor c = MobiService.mTabCollection.getPlanList();
			if (c.getCount() != 0) {
				ll_content.removeAllViews();
				ll_content.addView(mList);
				Adapter oldAdapter = mAdapter;
				// The new adapter is set before the old cursor is closed, so the list never points
				// at a closed cursor.
				mAdapter = new Adapter(mContext, R.layout.item_planlist_item, c);
				mList.setAdapter(mAdapter);
				if (oldAdapter != null && oldAdapter.getCursor() != null) {
					oldAdapter.getCursor().close();
				}
				// Walks the fresh cursor once to record _ids in row order. The adapter shares this
				// cursor and moves it again when it binds rows.
				c.moveToFirst();
				integetArray.clear();
				for (int i = 0; i < c.getCount(); i++) {
					int lid = c.getInt(c.getColumnIndex("_id"));
					integetArray.add(lid);
					c.moveToNext();
				}
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the cache rather than the cursor. A row only has an entry after
						// bindView has run for it, which happens for any row that is on screen.
						mSelectedItem = mItemMap.get(integetArray.get(position));
						int plan_id = (Integer) mSelectedItem.get("_id");
						Intent myIntent = new Intent(mContext,
								PlanDetailView.class);
						myIntent.putExtra("plan_id", plan_id);
						startActivity(myIntent);
					}
				});

				mList.setDragListener(new DragSortListView.DragListener() {

					@Override
					public void drag(int from, int to) {
						// Swaps the two ids in the index list, then swaps their stored position
						// values in the table. For example, with from=0 holding id 7 at position 3
						// and to=2 holding id 9 at position 5, row 9 gets 3 and row 7 gets 5.
						int flid = integetArray.get(from);
						int tlid = integetArray.get(to);
						integetArray.set(to, flid);
						integetArray.set(from, tlid);
						int fposition = (Integer) mItemMap.get(flid).get(
								"position");
						int tposition = (Integer) mItemMap.get(tlid).get(
								"position");
						ContentValues fcvs = new ContentValues();
						fcvs.put("position", fposition);
						long feffectedrow = MobiService.mTabCollection.mPlanListTable
								.update(fcvs, "_id=?",
										new String[] { String
												.valueOf(tlid) });
						// The cache is updated only when the table update changed a row, so a
						// failed write leaves the cached position as it was.
						if (feffectedrow > 0) {
							mItemMap.get(tlid).remove("position");
							mItemMap.get(tlid).put("position", fposition);
						}
						ContentValues tcvs = new ContentValues();
						tcvs.put("position", tposition);
						long teffectedrow = MobiService.mTabCollection.mPlanListTable
								.update(tcvs, "_id=?",
										new String[] { String
												.valueOf(flid) });
						if (teffectedrow > 0) {
							mItemMap.get(flid).remove("position");
							mItemMap.get(flid).put("position", tposition);
						}
					}
				});
				mList.setRemoveListener(new DragSortListView.RemoveListener() {

					@Override
					public void remove(int which) {
						// The id is taken before anything is deleted, because integetArray.remove
						// shifts every later index down by one.
						int lid = integetArray.get(which);
						if (MobiService.mTabCollection != null) {
							int deleteResult = MobiService.mTabCollection.mPlanListTable
									.delete(
											"_id=? ",
											new String[] { String.valueOf(lid) });
							if (deleteResult > 0) {
								// The cursor is requeried and the adapter reset so the list drops
								// the deleted row. The id list is trimmed only after the delete
								// succeeded.
								mAdapter.getCursor().requery();
								mAdapter.reset();
								integetArray.remove(which);
							}
							// Rows for this plan in the saved-plan table are deleted even when no
							// plan-list row was removed.
							MobiService.mTabCollection.mPlanSavedTable.delete(
									"plan_id=?", new String[] { String
											.valueOf(lid) });
						}
					}
				});
			} else {
				// An empty cursor is closed here because no adapter takes ownership of it.
				c.close();
				ll_content.removeAllViews();
				ll_content.addView(noplanRL);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press is consumed here and returns false. A back-key release takes the else
		// branch, while it is still passed to super.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ret = false;
			onBackPressed();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the state on every return to this screen, for example after PlanChoiseView or
		// PlanDetailView, so the list reflects the current table.
		integetArray.clear();
		mItemMap.clear();
		refreshList();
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
		// Closes the cursor that the last refreshList left with the adapter.
		if (mAdapter != null && mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_choice:
			startActivity(new Intent(mContext, PlanChoiseView.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 界面适配
	 */
	public class Adapter extends ResourceDragSortCursorAdapter {
		/**
		 * Each row inflates item_planlist_item, whatever layout id the constructor is given.
		 */
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;
		public Adapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			mInflater = mContext.getLayoutInflater();
			mItemLayoutId = R.layout.item_planlist_item;
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			// If no view is passed in, one is inflated here so binding can still go ahead.
			if (convertView == null) {
				convertView = mInflater.inflate(mItemLayoutId, null, false);
			}
			String name, description;
			long unixtime;
			int all_num, position;
			int lid = StringUtil.parseNull(cursor.getInt(cursor
					.getColumnIndex("_id")));
			// The first bind of a plan reads from the cursor and caches the values. Later binds
			// use the cache, so positions changed by a drag win over the cursor's older values.
			HashMap<String, Object> item = mItemMap.get(lid);
			if (item == null) {
				name = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("name")));
				description = StringUtil.parseNull(cursor.getString(cursor
						.getColumnIndex("plan_description")));
				unixtime = StringUtil.parseNull(cursor.getLong(cursor
						.getColumnIndex("unixtime")));
				all_num = StringUtil.parseNull(cursor.getInt(cursor
						.getColumnIndex("all_num")));
				position = cursor.getInt(cursor
						.getColumnIndex("position"));
				item = new HashMap<String, Object>();
				item.put("_id", lid);
				item.put("name", name);
				item.put("plan_description", description);
				item.put("unixtime", unixtime);
				item.put("all_num", all_num);
				item.put("position", position);
				mItemMap.put(lid, item);
			} else {
				lid = (Integer) item.get("_id");
				name = (String) item.get("name");
				description = (String) item.get("plan_description");
				unixtime = (Long) item.get("unixtime");
				all_num = (Integer) item.get("all_num");
				position = (Integer) item.get("position");
			}
			MyLog.e(
					"aaasssdddfffggg",
					"position=" + position + ";" + "all_num="
							+ all_num);
			// The bind time is kept as the row view's content description, for example
			// "1700000000000".
			convertView.setContentDescription(String.valueOf(unixtime));
			// Stores the bound row view in the plan's cache entry.
			item.put("view", convertView);
			TextView tv_plan_name = (TextView) convertView
					.findViewById(R.id.tv_plan_name);
			tv_plan_name.setText(name);
			TextView tv_plan_description = (TextView) convertView
					.findViewById(R.id.tv_plan_description);
			// The description reads "共N个动作，" followed by the plan text, where N is all_num.
			tv_plan_description.setText("共" + String.valueOf(all_num) + "个动作，"
					+ description);
			Calendar mCalendar = Calendar.getInstance();
			// The value is passed to setTimeInMillis, so unixtime is treated as milliseconds.
			mCalendar.setTimeInMillis(unixtime);
			final int day_of_month = mCalendar
					.get(Calendar.DAY_OF_MONTH);
			final int month = mCalendar.get(Calendar.MONTH);
			TextView tv_day_of_month = (TextView) convertView
					.findViewById(R.id.tv_day_of_month);
			tv_day_of_month.setText(String.valueOf(day_of_month));
			TextView tv_month = (TextView) convertView
					.findViewById(R.id.tv_month);
			// Calendar.MONTH counts from zero, so March looks up a string resource named "month2".
			tv_month.setText(getResources().getIdentifier(
					"month" + String.valueOf(month), "string", getPackageName()));
			TextView tv_hour_minutes = (TextView) convertView
					.findViewById(R.id.tv_hour_minutes);
			tv_hour_minutes.setText(DateUtil.unixtimeToPointHourMinute(unixtime));
		}
	}
}
