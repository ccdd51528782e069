/*
 * Builds a quick-start workout plan from muscle and equipment selections passed in the launching
 * Intent and lets the user reorder, remove and save its exercises. onCreate resolves the plan id
 * from a unixtime extra and refills mPlanTempSaveTable with one row per matching exercise. On each
 * resume refreshGrid rebuilds a drag-sort list over the no-argument getChoiseList cursor, keeping
 * integetArray (row _id in display order) and mItemMap (cached row data keyed by _id) in step with
 * every drag and remove. Saving copies the rows into mPlanSavedTable and opens the attribute
 * editor, while backing out deletes the plan row from mPlanListTable.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"InflateParams", "UseSparseArrays"})
public class PlanGenerateView extends AbstractView implements View.OnClickListener {

	private static final String TAG = "PlanGenerateView";
	private LinearLayout ll_content;
	private SortAdapter videoAdapter;
	private DragSortListView mList;
	private PlanGenerateView mContext;
	private LayoutInflater mInflater;
	private String muscleStrings = "";
	private String equipStrings = "";
	private ImageView iv_back,iv_save;
	private TextView tv_title;
	private int plan_id;
	private long plan_unixtime;
	// Cached row fields per _id, filled lazily by SortAdapter.bindView; its "position" entries are
	// what drag swaps read and rewrite.
	private HashMap<Integer,HashMap<String,Object>> mItemMap = new HashMap<Integer,HashMap<String,Object>>();
	// Row _id values in the order shown; list positions from drag and remove callbacks index into
	// it.
	private ArrayList<Integer> integetArray = new ArrayList<Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		setContentView(R.layout.plan_generate);
		mInflater = getLayoutInflater();
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.quick_start));
		iv_back.setOnClickListener(this);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(this);
		// plan_unixtime falls back to 0 when the extra is absent, and that value is what
		// getPlanIDWithUnixtime receives.
		if(getIntent() != null){
			muscleStrings = getIntent().getStringExtra("muscle_string");
			equipStrings = getIntent().getStringExtra("equip_string");
			plan_unixtime = getIntent().getLongExtra("plan_unixtime", 0);
			MyLog.e(TAG, "plan_unixtime"+"muscleStrings="+muscleStrings+";equipStrings="+equipStrings);
			plan_id = MobiService.mTabCollection.getPlanIDWithUnixtime(plan_unixtime);

			MyLog.e(TAG, "muscleStrings="+muscleStrings+";equipStrings="+equipStrings);
			Cursor muscles = MobiService.mTabCollection.getChoiseList(StringUtil.generateSqlString(muscleStrings, equipStrings));
			// Rebuild the temporary plan table from the chosen muscles
			MobiService.mTabCollection.mPlanTempSaveTable.delete(null, null);
			muscles.moveToFirst();
			for(int i=0;i<muscles.getCount();i++){
				ContentValues cvs = new ContentValues();
				cvs.put("plan_id", plan_id);
				cvs.put("muscle_id", muscles.getInt(muscles.getColumnIndex("_id")));
				// Positions start at 0 and follow the cursor order, e.g. three matches get
				// positions 0, 1 and 2.
				cvs.put("position", i);
				MobiService.mTabCollection.mPlanTempSaveTable.insert(cvs);
				muscles.moveToNext();
			}
			muscles.close();

		}
	}

	// Runs on every resume, so both caches are cleared first; otherwise stale _id entries and old
	// positions would survive a rebuild.
	public void refreshGrid(){
		mItemMap.clear();
		integetArray.clear();
		// A fresh list view is inflated each time and replaces whatever ll_content held before.
		mList = (DragSortListView) mInflater.inflate(R.layout.dragsortlistview_custom, null);
		if(ll_content.getChildCount() != 0){
			ll_content.removeAllViews();
		}
		ll_content.addView(mList);
		TabCollectionUtil.startService(mContext);
		if(MobiService.mTabCollection != null){
			Cursor muscles = MobiService.mTabCollection.getChoiseList();
			if(videoAdapter != null){
				// The previous adapter's cursor is closed before a new adapter takes over.
				videoAdapter.getCursor().close();
			}
			// An empty result skips the list entirely: a toast is shown, the plan row is deleted
			// and the activity finishes.
			if(muscles.getCount() != 0){
				videoAdapter = new SortAdapter(mContext, R.layout.item_muscle_list, muscles);
				mList.setAdapter(videoAdapter);
				muscles.moveToFirst();
				for(int i=0;i<muscles.getCount();i++){
					int lid = muscles.getInt(muscles.getColumnIndex("_id"));
					integetArray.add(lid);
					muscles.moveToNext();
				}
				mList.setDivider(null);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						Intent myIntent = new Intent(mContext, VideoViewrPlan.class);
						// The clicked row's list position is the only data handed to the player
						// screen.
						myIntent.putExtra("list_position", arg2);
						startActivity(myIntent);
					}
				});
				mList.setDragListener(new DragSortListView.DragListener() {
					
					@Override
					public void drag(int from, int to) {
						int flid = integetArray.get(from);
						int tlid = integetArray.get(to);
						
						// Swap the two rows and exchange their stored positions
						integetArray.set(to, flid);
						integetArray.set(from, tlid);
						int fposition = (Integer) mItemMap.get(flid).get("position");
						int tposition = (Integer) mItemMap.get(tlid).get("position");
						ContentValues fcvs = new ContentValues();
						fcvs.put("position", fposition);
						// The cache is only changed when the database update touched a row, so the
						// two stay consistent if an update fails.
						if(MobiService.mTabCollection.mPlanTempSaveTable.update(fcvs, "_id=?", new String[]{String.valueOf(tlid)})>0){
							mItemMap.get(tlid).remove("position");
							mItemMap.get(tlid).put("position", fposition);
						}
						ContentValues tcvs = new ContentValues();
						tcvs.put("position", tposition);
						if(MobiService.mTabCollection.mPlanTempSaveTable.update(tcvs, "_id=?", new String[]{String.valueOf(flid)})>0){
							mItemMap.get(flid).remove("position");
							mItemMap.get(flid).put("position", tposition);
						}
					}
				});
				mList.setRemoveListener(new DragSortListView.RemoveListener() {
					
					@Override
					public void remove(int which) {
						
						int lid = integetArray.get(which);
						if(MobiService.mTabCollection != null){
							// The row is matched by its _id from integetArray, so the list index
							// must be translated before deleting.
							int deleteResult = MobiService.mTabCollection.mPlanTempSaveTable.delete("_id=? ", new String[]{String.valueOf(lid)});
							if(deleteResult > 0){
								// Requery reloads the cursor after the delete and reset refreshes
								// the list, before the index is dropped from integetArray.
								videoAdapter.getCursor().requery();
								videoAdapter.reset();
								integetArray.remove(which);
								// Removing the last exercise also deletes the plan row and leaves
								// the screen through onBackPressed.
								if(integetArray.size() <= 0){
									MobiService.mTabCollection.mPlanListTable.delete("_id=?", new String[]{String.valueOf(plan_id)});
									onBackPressed();
								}
							}
						}
					}
				});
			}else{
				muscles.close();
				BitmapUtil.showToast(mContext, R.string.nothing_result);

				TabCollectionUtil.startService(mContext);
				if(MobiService.mTabCollection != null){
					MobiService.mTabCollection.mPlanListTable.delete("_id=?", new String[]{String.valueOf(plan_id)});
					finish();
					System.gc();
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Lists are rebuilt here rather than in onCreate so the temp table filled in onCreate is
		// read back, including when returning from the player screen.
		refreshGrid();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Deletes the plan row by plan_id; onBackPressed calls it so leaving without saving discards
	// the plan.
	private void deleteItem(){
		TabCollectionUtil.startService(mContext);
		if(MobiService.mTabCollection != null){
			MobiService.mTabCollection.mPlanListTable.delete("_id=?", new String[]{String.valueOf(plan_id)});
		}
	}
	// With no rows the plan is deleted; otherwise the plan row is updated and every listed
	// exercise is copied to mPlanSavedTable.
	private void saveMap(){
		TabCollectionUtil.startService(mContext);
		int size = integetArray.size();
		if(size == 0){
			TabCollectionUtil.startService(mContext);
			if(MobiService.mTabCollection != null){
				MobiService.mTabCollection.mPlanListTable.delete("_id=?", new String[]{String.valueOf(plan_id)});
			}
		}else if(size > 0){
			ContentValues res = new ContentValues();
			res.put("all_num",size);
			res.put("plan_description",generateDefaultDescription(equipStrings,muscleStrings));
			// Places the plan after existing ones, one above getPlanListMaxID.
			res.put("position", MobiService.mTabCollection.getPlanListMaxID()+1);
			if(MobiService.mTabCollection != null){
				MobiService.mTabCollection.mPlanListTable.update(res, "_id=?", new String[]{String.valueOf(plan_id)});
			}
			Cursor muscles = MobiService.mTabCollection.getChoiseList();
			// Saved positions are renumbered 0..size-1 in the cursor's row order, and muscle_id is
			// copied rather than the temp row _id.
			for(int i=0;i < size;i++){
				ContentValues cvs = new ContentValues();
				muscles.moveToPosition(i);
				cvs.put("muscle_id", muscles.getInt(muscles.getColumnIndex("muscle_id")));
				cvs.put("plan_id", plan_id);
				cvs.put("position", i);
				TabCollectionUtil.startService(mContext);
				if(MobiService.mTabCollection != null){
					MobiService.mTabCollection.mPlanSavedTable.insert(cvs);
				}
			}
			muscles.close();
		}
	}
	// Builds the plan description from the two selection strings, muscles first, each section
	// turned into labels from string resources.
	public String generateDefaultDescription(String equip,String muscle){
		StringBuffer sb = new StringBuffer();
		String s;
		if(StringUtil.isNotBlank(muscle)){
			sb.append("\u90e8\u4f4d\u6709\uff1a");
			// The first character is dropped before splitting on commas, e.g. ",3,5" becomes "3,5"
			// and yields resources muscle_3 and muscle_5 joined by commas.
			s = muscle.substring(1);
			if(s.contains(",")){
				String[] s1 = s.split(",");
				// A token with no matching resource makes getIdentifier return 0, and getString
				// then throws Resources.NotFoundException.
				sb.append(getString(getResources().getIdentifier("muscle_"+s1[0], "string", this.getPackageName())));
				for(int i=1;i<s1.length;i++){
					sb.append(",").append(getString(getResources().getIdentifier("muscle_"+s1[i], "string", this.getPackageName())));
				}
			}else{
				sb.append(getString(getResources().getIdentifier("muscle_"+s, "string", this.getPackageName())));
			}
			sb.append("\u3002");
		}
		if(StringUtil.isNotBlank(equip)){
			sb.append("\u5668\u68b0\u6709\uff1a");
			s = equip.substring(1);
			if(s.contains(",")){
				String[] s1 = s.split(",");
				// Equipment resource names are the prefix plus the token with no underscore, e.g.
				// token 4 resolves to equipment4.
				sb.append(getString(getResources().getIdentifier("equipment"+s1[0], "string", this.getPackageName())));
				for(int i=1;i<s1.length;i++){
					sb.append(",").append(getString(getResources().getIdentifier("equipment"+s1[i], "string", this.getPackageName())));
				}
			}else{
				sb.append(getString(getResources().getIdentifier("equipment"+s, "string", this.getPackageName())));
			}
			sb.append("\u3002");
		}
		return sb.toString();
	}
	public class SortAdapter extends ResourceDragSortCursorAdapter{
		/**
		 * Stub, empty-URI and failure states all use the same drawable; RGB_565 uses two bytes per
		 * pixel instead of four, at the cost of alpha.
		 */
		private DisplayImageOptions ops = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.a02cbsidebend)
		.showImageForEmptyUri(R.drawable.a02cbsidebend)
		.showImageOnFail(R.drawable.a02cbsidebend)
		.cacheInMemory(true)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();

		public SortAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
			if(arg0 == null){
				arg0 = LayoutInflater.from(arg1).inflate(R.layout.item_muscle_list, null, false);
			}
			String id = "";
			String name="";
			String pcode="";
			String muscle="";
			String part="";
			int position = 0;
			int muscle_id = 0;
			int lid = arg2.getInt(arg2.getColumnIndex("_id"));
			// Cache row data per _id so drag reordering can update positions
			HashMap<String, Object> item = mItemMap.get(lid);
			if(item == null){
				name = arg2.getString(arg2.getColumnIndex("name"));
				pcode = arg2.getString(arg2.getColumnIndex("pcode"));
				muscle = arg2.getString(arg2.getColumnIndex("muscles"));
				part = arg2.getString(arg2.getColumnIndex("part"));
				position = arg2.getInt(arg2.getColumnIndex("position"));
				muscle_id = arg2.getInt(arg2.getColumnIndex("muscle_id"));
				item = new HashMap<String, Object>();
				item.put("_id", lid);
				item.put("name", name);
				item.put("pcode", pcode);
				item.put("muscle", muscle);
				item.put("part", part);
				item.put("position", position);
				item.put("muscle_id", muscle_id);
				mItemMap.put(lid, item);
			}else{
				lid = (Integer) item.get("_id");
				name = (String) item.get("name");
				pcode = (String) item.get("pcode");
				muscle = (String) item.get("muscle");
				part = (String) item.get("part");
				position = (Integer) item.get("position");
				muscle_id = (Integer) item.get("muscle_id");
			}
			// The map keeps the view most recently bound for this row.
			item.put("view", arg0);
			arg0.setContentDescription(new StringBuilder().append(part).append("_").append(id).toString());
			ImageView iv_pic = (ImageView) arg0.findViewById(R.id.iv_pic);
			int pic_id = (mContext.getResources().getIdentifier(pcode.replace(" ", ""), "drawable", mContext.getPackageName()));
			String uri = new StringBuilder().append("drawable://").append(pic_id).toString();
			ImageLoader.getInstance().displayImage(uri, iv_pic, ops);
			TextView tv_name = (TextView) arg0.findViewById(R.id.tv_name);
			tv_name.setText(name);
			TextView tv_muscle = (TextView) arg0.findViewById(R.id.tv_muscle);
			tv_muscle.setText(muscle);
		}

	}
	@Override
	public void onBackPressed() {
		// After the default back handling the plan row is deleted, so exiting without saving
		// leaves no plan entry.
		super.onBackPressed();
		deleteItem();
		finish();
		System.gc();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean is = false;
		// Back key-down runs onBackPressed directly and returns false; every other event goes
		// through the default dispatch.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			is = false;
			onBackPressed();
		}else{
			is = super.dispatchKeyEvent(event);
		}
		return is;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_save:
			// Saving happens before the editor is started, and plan_id is passed so the editor
			// works on the row just updated; finish then skips the back path that would delete it.
			saveMap();
			Intent myIntent = new Intent(mContext, PlanAtrrEditView.class);
			myIntent.putExtra("plan_id", plan_id);
			startActivity(myIntent);
			finish();
			System.gc();
			break;
		default:
			break;
		}
	}
}
