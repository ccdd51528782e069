/*
 * Builds a screen listing the muscles of one body part. onCreate reads the part id and title from
 * the launching intent and calls refreshGrid. refreshGrid inflates a header with the part's
 * description and picture, puts it on top of a list, and fills the list from a cursor returned by
 * the shared MobiService.mTabCollection. Tapping the header opens PartDescriptionView for the same
 * part, and tapping a row opens VideoViewer. The open cursor is kept in mMuscles so it can be
 * closed when it is replaced or when the activity is destroyed.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.MuscleListAdapter;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MuscleListView extends AbstractView implements OnClickListener {

	private ListView mListView;
	private LinearLayout ll_content;
	private RelativeLayout headLayout;
	private ImageView iv_back;
	private ImageView iv_des;
	private ImageView iv_shadow;
	private TextView tv_title;
	private TextView tv_des;
	private LayoutInflater mInflater;
	private String tableName;
	private String muscle_name;
	private MuscleListAdapter videoAdapter;
	private MuscleListView mContext;
	/**
	 * Cursor backing the list adapter; this activity owns it and closes it in refreshGrid before
	 * replacing it, and again in onDestroy.
	 */
	private Cursor mMuscles;

	/** 初始化界面 */
	@Override
	public void onCreate(Bundle bd) {
		super.onCreate(bd);
		setContentView(R.layout.learnggridview);
		mContext = this;
		mInflater = getLayoutInflater();
		// The image loader singleton is configured with defaults here, before refreshGrid builds
		// the list.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (getIntent() != null) {
			tableName = getIntent().getStringExtra("muscle_talename");
			muscle_name = getIntent().getStringExtra("muscle_name");
			tv_title.setText(muscle_name);
			// A requested part of "2" is switched to "1", so the header text, the header image and
			// the cursor query all use the "1" entries.
			if (tableName.equals("2")) {
				tableName = "1";
			}
			refreshGrid();
		}
		iv_back.setOnClickListener(this);
	}

	/** 构建头部描述和肌肉列表 */
	@SuppressLint("InflateParams")
	public void refreshGrid() {
		headLayout = (RelativeLayout) mInflater.inflate(
				R.layout.muscle_list_head_des, null);
		headLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PartDescriptionView.class);
				it.putExtra("part", tableName);
				it.putExtra("category", "muscle");
				startActivity(it);
			}
		});
		iv_des = (ImageView) headLayout.findViewById(R.id.iv_des);
		iv_shadow = (ImageView) headLayout.findViewById(R.id.iv_shadow);
		tv_des = (TextView) headLayout.findViewById(R.id.tv_des);
		// Resource names are built from the part id; for example, part "1" gives the string
		// muscles_des1 and the drawable muscles_show1.
		tv_des.setText(getResources().getIdentifier("muscles_des" + tableName,"string", mContext.getPackageName()));
		iv_des.setImageResource(getResources().getIdentifier("muscles_show" + tableName, "drawable",mContext.getPackageName()));
		mListView = null;
		mListView = (ListView) mInflater.inflate(R.layout.listview_custom, null);
		mListView.addHeaderView(headLayout);
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutParams lp = (LayoutParams) iv_des.getLayoutParams();
		lp.width = metrics.widthPixels;
		// Keeps a 1080:548 aspect ratio at full screen width; for example, a 720 px wide screen
		// gives 720 * 548 / 1080 = 365 px of height after integer division.
		lp.height = lp.width * 548 / 1080;
		iv_des.setLayoutParams(lp);
		LayoutParams lp1 = (LayoutParams) iv_shadow.getLayoutParams();
		lp1.width = metrics.widthPixels;
		// Same scaling with a 622:64 ratio, so a 1080 px wide screen gives a 111 px high shadow.
		lp1.height = lp1.width * 64 / 622;
		iv_shadow.setLayoutParams(lp1);
		// Clearing the container first means a repeated refreshGrid replaces the old list instead
		// of stacking a second one below it.
		ll_content.removeAllViews();
		ll_content.addView(mListView);
		TabCollectionUtil.startService(mContext);
		// When the collection is null, no adapter is set and only the header is displayed.
		if (MobiService.mTabCollection != null) {
			Cursor muscles = MobiService.mTabCollection.getMuscle(tableName);
			// Closing the previous cursor before keeping the new one stops repeated refreshes from
			// leaving cursors open.
			if (mMuscles != null) {
				mMuscles.close();
			}
			mMuscles = muscles;
			// An empty cursor leaves the list without an adapter, so the header is shown alone.
			if (muscles.getCount() != 0) {
				videoAdapter = new MuscleListAdapter(mContext,
						R.layout.item_muscle_list, muscles);
				mListView.setAdapter(videoAdapter);
				mListView.setDivider(null);
				mListView.getLayoutParams().height = LayoutParams.FILL_PARENT;
				mListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row's content description is split on underscores, and the second
						// piece is taken as the part; for example, "x_4" gives "4".
						String part = arg1.getContentDescription().toString()
								.split("_")[1];
						Intent mIntent = new Intent(mContext, VideoViewer.class);
						// 位置减去头部视图
						mIntent.putExtra("muscle_lid", String.valueOf(arg2 - 1));
						mIntent.putExtra("muscle_talename", part);
						mContext.startActivity(mIntent);
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListView = null;
		videoAdapter = null;
		// Releases the cursor that refreshGrid left open for the adapter.
		if (mMuscles != null) {
			mMuscles.close();
			mMuscles = null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled, and it behaves like the system back key.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
