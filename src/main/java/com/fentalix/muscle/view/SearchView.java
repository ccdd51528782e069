/*
 * Runs a search screen with two modes that take turns in the container ll_content. With an empty
 * query it shows a scroll of muscle and equipment grids. Their toggles are capped at five and
 * three, and they feed a generate button that stores a new plan row and opens PlanGenerateView.
 * Each text change re-runs MobiService.mTabCollection.getSearchList. When rows come back, the
 * screen swaps in a list whose rows bindListView fills, caches by part and num, and marks with the
 * keyword. The list's cursor is held by mListAdapter and is closed before each new query and in
 * onDestroy.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.MyClearEditText;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen class that handles the back icon and generate button clicks itself; the keyword field is
 * written by the text watcher and read by bindListView while rows are bound.
 */
@SuppressLint("InflateParams")
public class SearchView extends AbstractView implements OnClickListener{
	private static final String TAG = "SearchView";
	private SearchView mContext;
	private LinearLayout ll_content;
	private ListView mListView;
	private MyClearEditText et_search;
	private ImageView tv_back;
	private TextView tv_title;
	private ScrollView mScrollView;

	private GridView muscle_grid;
	private GridView equip_grid;
	private MuscleAdapter mMuscleAdapter;
	private EquipAdapter mEquipAdapter;
	private TextView generate;
	private LayoutInflater mInflater;
	private ItemListAdapter mListAdapter;
	private int[] muscleCateNames = { R.string.muscle_1, R.string.muscle_3,
			R.string.muscle_4, R.string.muscle_5, R.string.muscle_6,
			R.string.muscle_7, R.string.muscle_8, R.string.muscle_9,
			R.string.muscle_10, R.string.muscle_11, R.string.muscle_12,
			R.string.muscle_13, R.string.muscle_14 };
	private int[] equipmentCateNames = { R.string.equipment0,
			R.string.equipment2, R.string.equipment3, R.string.equipment4,
			R.string.equipment5, R.string.equipment6, R.string.equipment7 };
	private int[] equipmentCatePics = { R.drawable.equipment1,
			R.drawable.equipment2, R.drawable.equipment3,R.drawable.equipment4,
			R.drawable.equipment5, R.drawable.equipment6,R.drawable.equipment7
	};
	private int[] equipmentCatePicPress = { R.drawable.equipment1_press,
			R.drawable.equipment2_press, R.drawable.equipment3_press,
			R.drawable.equipment4_press, R.drawable.equipment5_press,
			R.drawable.equipment6_press, R.drawable.equipment7_press };
	/**
	 * Selection flags indexed by grid position; muscleChoiseNum and equipChoiseNum hold how many
	 * flags are true, and the grid click listeners keep both in step.
	 */
	private boolean[] isMuscleChoice = new boolean[14];
	private boolean[] isEquipChoise = new boolean[7];
	private int muscleChoiseNum = 0;
	private int equipChoiseNum = 0;// 装备选择的个数
	/**
	 * Trimmed text of the search box, set on every text change and used as a literal pattern when
	 * highlighting rows.
	 */
	private String keyword;
	/**
	 * Row data cached under the key part + "_" + num, so a row seen again is rebuilt from the map
	 * rather than read from the cursor columns.
	 */
	private HashMap<String, HashMap<String, Object>> mItemMap =new  HashMap<String, HashMap<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		
		mContext = this;
		mInflater = getLayoutInflater();
		
		et_search = (MyClearEditText) findViewById(R.id.et_search);
		tv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.btn_search);
	
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		// Inflated with no parent; it gets layout params only once it is added to ll_content.
		mScrollView = (ScrollView) mInflater.inflate(R.layout.scroll_choice,
				null);
		autoLoad_scroll_choice();
		ll_content.addView(mScrollView);
		tv_back.setOnClickListener(this);
		// setUpList also adds the list to ll_content, so both views sit there until the first text
		// change replaces them with one of the two.
		setUpList();
		et_search.addTextChangedListener(new KeyWord());

	}

	public void autoLoad_scroll_choice() {
		muscle_grid = (GridView) mScrollView.findViewById(R.id.muscle_grid);
		equip_grid = (GridView) mScrollView.findViewById(R.id.equip_grid);
		generate = (TextView) mScrollView.findViewById(R.id.generate);
		generate.setOnClickListener(this);
		// States are matched in order: the one-element zero array matches any state, so it must
		// come after the pressed entry or the pressed white would never show.
		ColorStateList colors = new ColorStateList(
				new int[][] { { android.R.attr.state_pressed }, new int[1] },
				new int[] { getResources().getColor(R.color.white),
						getResources().getColor(R.color.mobi_search_btn) });
		generate.setTextColor(colors);
		mMuscleAdapter = new MuscleAdapter();
		muscle_grid.setAdapter(mMuscleAdapter);
		mEquipAdapter = new EquipAdapter();
		equip_grid.setAdapter(mEquipAdapter);
		// Tapping a chosen muscle clears it; tapping an unchosen one sets it only while fewer than
		// five are chosen. With five set, a sixth tap shows a toast and leaves the flags and count
		// unchanged.
		muscle_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isMuscleChoice[position]) {
					isMuscleChoice[position] = false;
					muscleChoiseNum--;
					mMuscleAdapter.notifyDataSetChanged();
				} else {
					if (muscleChoiseNum >= 5) {
						BitmapUtil.showToast(mContext,
								R.string.muscle_choose_tomore);
					} else {
						isMuscleChoice[position] = true;
						muscleChoiseNum++;
						mMuscleAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		equip_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEquipChoise[position]) {
					isEquipChoise[position] = false;
					equipChoiseNum--;
					mEquipAdapter.notifyDataSetChanged();
				} else {
					if (equipChoiseNum >= 3) {
						BitmapUtil.showToast(mContext,
								R.string.equip_choose_tomore);
					} else {
						isEquipChoise[position] = true;
						equipChoiseNum++;
						mEquipAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}
	/**
	 * Closes the list adapter's cursor if it is still open and drops the adapter; the adapter is
	 * cleared only when it has a cursor.
	 */
	private void closeCursor() {
		if (mListAdapter != null) {
			if (mListAdapter.getCursor() != null) {
				if (!mListAdapter.getCursor().isClosed()) {
					mListAdapter.getCursor().close();
				}
				mListAdapter = null;
			}
		}
	}
	public void setUpList() {
		mListView = null;
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		ll_content.addView(mListView);
		// Set after addView, because the list was inflated without a parent and its layout params
		// exist only once ll_content has assigned them.
		mListView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(mContext,VideoViewerSearchView.class);
				// Passes the list position, as a string, plus the trimmed search text as it is at
				// the moment of the click.
				mIntent.putExtra("muscle_lid", String.valueOf(position));
				mIntent.putExtra("muscle_talename", et_search.getText().toString().trim());
 				mContext.startActivity(mIntent);	
			}
		});
		// Zero is a transparent cache colour hint, and turning off state saving stops the list
		// from restoring its own scroll state.
		mListView.setCacheColorHint(0);	
		mListView.setSaveEnabled(false);
	}
	/**
	 * Fills one search row from the cursor's current position, reading columns _id, part, num,
	 * pcode, muscles and name by name.
	 */
	public void bindListView(View rl,Context context,Cursor cursor){
		int lid = StringUtil.parseNull(cursor.getInt(cursor
				.getColumnIndex("_id")));
		HashMap<String,Object> item = mItemMap.get(StringUtil.parseNull(cursor.getString(cursor
				.getColumnIndex("part")))+"_"+StringUtil.parseNull(cursor.getString(cursor
				.getColumnIndex("num"))));
		String num;
		String part;
		String muscles;
		String pcode;
		String name ;
		// On the first sight of a key, the columns are read and cached. Later binds take the
		// values from the map, so changes to a cached row in the cursor are not picked up.
		if(item==null){
			num = StringUtil.parseNull(cursor.getString(cursor
					.getColumnIndex("num")));
			part = StringUtil.parseNull(cursor.getString(cursor
					.getColumnIndex("part")));
			pcode = StringUtil.parseNull(cursor.getString(cursor
					.getColumnIndex("pcode")));
			muscles = StringUtil.parseNull(cursor.getString(cursor
					.getColumnIndex("muscles")));
			name = StringUtil.parseNull(cursor.getString(cursor
					.getColumnIndex("name")));

			item = new HashMap<String, Object>();
			item.put("_id", lid);
			item.put("num", num);
			item.put("part", part);
			item.put("muscles", muscles);
			item.put("name", name);
			item.put("pcode", pcode);
			mItemMap.put(part+"_"+num, item);
		
		}else{
			int _id = (Integer) item.get("_id");
			num = (String) item.get("num");
			part = (String) item.get("part");
			muscles = (String) item.get("muscles");
			name = (String) item.get("name");
			pcode = (String) item.get("pcode");

		}
		// Stores the most recent view bound to this key; with view recycling, one view may be
		// stored under several keys.
		item.put("view",rl);
		// The key is put on the view as its content description.
		rl.setContentDescription(part+"_"+num);
		ImageView iv_pic = (ImageView) rl.findViewById(R.id.iv_pic);	
		// The drawable is looked up by name from pcode with its spaces removed; getIdentifier
		// returns 0 when no drawable has that name.
		int id = mContext.getResources().getIdentifier(pcode.replace(" ", ""), "drawable", mContext.getPackageName());
		iv_pic.setImageResource(id);
		
		TextView tv_name = (TextView) rl.findViewById(R.id.tv_name);
		TextView tv_muscle = (TextView) rl.findViewById(R.id.tv_muscle);
		// Pattern.quote makes symbols in the keyword match literally. For example, keyword "back"
		// against muscles "lower back, back" gives two spans, at 6–10 and 12–16.
		SpannableString muscles_ss = new SpannableString(muscles);
		// highlight the typed keyword literally
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(muscles_ss);
		// find() walks non-overlapping matches from left to right, so each occurrence gets its own
		// orange span.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			muscles_ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a2e")),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_muscle.setText(muscles_ss);
		SpannableString name_ss = new SpannableString(name);
		// The same compiled pattern is reused for the name text with a fresh matcher.
		Matcher name_m = p.matcher(name_ss);
		while (name_m.find()) {
			int start = name_m.start();
			int end = name_m.end();
			name_ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a2e")),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv_name.setText(name_ss);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the list cursor before the superclass teardown.
		closeCursor();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回键
			super.onBackPressed();
			break;
		// The chosen flags are turned into strings by StringUtil. The button refuses when both
		// strings are blank or a count is over its cap. Otherwise it records a plan and opens the
		// generator.
		case R.id.generate:
			String muscleStrings = StringUtil
					.muscleBooleanToString(isMuscleChoice);
			String equipStrings = StringUtil
					.equipBooleanToString(isEquipChoise);
			
 			if (StringUtil.isBlank(muscleStrings)
					&& StringUtil.isBlank(equipStrings)) {
				BitmapUtil.showToast(mContext, R.string.nothing_choose);
			} else if (equipChoiseNum >3) {
				BitmapUtil.showToast(mContext, R.string.equip_choose_tomore);
			} else if (muscleChoiseNum >5) {
 				BitmapUtil.showToast(mContext, R.string.muscle_choose_tomore);
				break;
			} else {
				// The same timestamp t goes into the plan row and into the plan_unixtime extra, so
				// the new row and the started screen carry the same value.
				long t = System.currentTimeMillis();
				ContentValues cvs = new ContentValues();
				cvs.put("unixtime", t);
				cvs.put("name",
						DateUtil.unixtimeToMonthDayTime(t)
								+getString(R.string.plan_default_name));
				// The row is inserted only when the shared table collection exists after
				// startService; the generator screen is opened either way.
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					MobiService.mTabCollection.mPlanListTable.insert(cvs);
				}
				Intent myIntent = new Intent(mContext, PlanGenerateView.class);
				myIntent.putExtra("muscle_string", muscleStrings);
				myIntent.putExtra("equip_string", equipStrings);
				myIntent.putExtra("plan_unixtime", t);
				startActivity(myIntent);
			}
			break;
		}
	}

	/**
	 * Grid adapter over the muscle name resource ids; getItem returns a string resource id, and
	 * getView shows chosen items with white text on the highlighted label background.
	 */
	public class MuscleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return muscleCateNames.length;
		}

		@Override
		public Object getItem(int position) {
			return muscleCateNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is, and its text, colour and background are all reset
			// below, so no state from an earlier position remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_choise_word, null);
			}
			TextView mTextView = (TextView) convertView
					.findViewById(R.id.muscle_name_choise);
			mTextView.setText(muscleCateNames[position]);
			if (isMuscleChoice[position]) {
				mTextView.setTextColor(getResources().getColor(R.color.white));
				convertView
						.setBackgroundResource(R.drawable.search_bg_label_ov);
			} else {
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_tag));
				convertView.setBackgroundResource(R.drawable.search_bg_label);
			}
			return convertView;
		}
	}

	/**
	 * Grid adapter over the equipment names; the same position indexes names, normal icons and
	 * pressed icons, so the three arrays must stay the same length and order.
	 */
	public class EquipAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return equipmentCateNames.length;
		}

		@Override
		public Object getItem(int position) {
			return equipmentCateNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_plan_choise, null);
			}
			ImageView mImageView = (ImageView) convertView
					.findViewById(R.id.cate_icon);
			TextView mTextView = (TextView) convertView
					.findViewById(R.id.tv_cate_name);
			mTextView.setText(equipmentCateNames[position]);
			// Chosen items swap to the pressed icon and the button colour; others show the normal
			// icon and tag colour.
			if (isEquipChoise[position]) {
				mImageView.setImageResource(equipmentCatePicPress[position]);
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_btn));
			} else {
				mImageView.setImageResource(equipmentCatePics[position]);
				mTextView.setTextColor(getResources().getColor(
						R.color.mobi_search_tag));
			}
			return convertView;
		}
	}

	/**
	 * Text watcher that drives the switch between list mode and choice mode; only onTextChanged
	 * does any work.
	 */
	private class KeyWord implements TextWatcher {
  	    @Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole field rather than the changed span, so every keystroke searches the
			// full trimmed text.
			keyword = et_search.getText().toString().trim();
			if (StringUtil.isNotBlank(keyword)) {
				// The old cursor is closed before a new one is opened, so at most one search
				// cursor is held by mListAdapter.
				closeCursor();
				Cursor cur = null;
				TabCollectionUtil.startService(mContext);
				if (MobiService.mTabCollection != null) {
					cur = MobiService.mTabCollection.getSearchList(keyword);
					MyLog.e("search view", String.valueOf(cur.getCount()));
					// Only a non-empty result replaces the content with the list and a new
					// adapter. An empty result is closed at once and the current content stays as
					// it was.
					if (cur.getCount() != 0) {
						ll_content.removeAllViews();
						ll_content.addView(mListView);
						mListAdapter = new ItemListAdapter(mContext,
								R.layout.item_word, cur);
						mListView.setAdapter(mListAdapter);
						mListAdapter.notifyDataSetChanged();
					} else {
						cur.close();
					}
				}
 			} else {
				// A blank query, such as spaces only, brings back the choice scroll in place of
				// the list.
				ll_content.removeAllViews();
				ll_content.addView(mScrollView);
			}
			
		}
 	}

	/**
	 * Cursor adapter for search rows; it inflates its own row layout and leaves all binding to the
	 * outer bindListView.
	 */
	public class ItemListAdapter extends ResourceCursorAdapter {
		private LayoutInflater mInflater = null;
		private Activity mContext = null;
		private int mItemLayoutId = 0;
		private DisplayImageOptions ops;

		public ItemListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			mContext = (Activity) context;
			// The layout passed to the constructor goes only to the superclass; newView always
			// inflates item_muscle_list.
			mItemLayoutId = R.layout.item_muscle_list;
			mInflater = mContext.getLayoutInflater();
			ops = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.a02cbsidebend)          // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.a02cbsidebend)  // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.a02cbsidebend)       // 设置图片加载或解码过程中发生错误显示的图片      
					 .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
					.cacheOnDisc()                              // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)         // 设置图片的解码类型
					.displayer(new SimpleBitmapDisplayer())
					.build();     
		}

		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating against the parent with attachToRoot false keeps the row layout params the
			// list needs without adding the row twice.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}

		@Override
		public void bindView(View rl, Context context, Cursor cur) {
			// Binding is delegated so the row cache and keyword highlighting live in one place, in
			// the outer class.
			bindListView(rl, context, cur);
		}

  	}
}
