/*
 * Lists the exercises for one equipment number, taken from the "equipment" intent extra with 1 as
 * default. A header with a description image and text, looked up by resource names built from that
 * number, is added above the list and opens PartDescriptionView. The cursor comes from
 * MobiService.mTabCollection.getCertainEquipmentMuscle and feeds MuscleListAdapter. Tapping a row
 * opens VideoViewerEquipView with ids parsed from the row's content description. The cursor is
 * closed in onDestroy.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.MuscleListAdapter;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.TabCollectionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

@SuppressLint("InflateParams")
public class MuscleEquipListView extends AbstractView implements View.OnClickListener {
	private static final String TAG = "MuscleEquipListView";

	private MuscleEquipListView mContext;
	private LinearLayout ll_layout;

	private TextView mHeadText;
	private RelativeLayout headLayout;
	private ImageView iv_des;
	private ImageView iv_shadow;
	private TextView tv_des;
	private ImageView iv_back;

	/**
	 * Equipment number; it also builds the resource names for the title, description text and
	 * header image.
	 */
	private int position;// 用于参数获取；用于动作说明显示

	private ListView mListView = null;
	private MuscleListAdapter videoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
		setContentView(R.layout.learnggridview);

		ll_layout = (LinearLayout) findViewById(R.id.ll_content);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mHeadText = (TextView) findViewById(R.id.tv_title);

		mListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.listview_custom, null);
		ll_layout.addView(mListView);

		if (getIntent() != null) {
			// The title is the string resource named "equipment" plus the number, e.g. 3 gives
			// "equipment3".
			position = getIntent().getIntExtra("equipment", 1);
			mHeadText.setText(getString(getResources().getIdentifier("equipment" + String.valueOf(position), "string", mContext.getPackageName())));
			refreshList();
		}
	}

	public void refreshList() {
		// The header is inflated and added on each call.
		headLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.muscle_list_head_des, null);
		headLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PartDescriptionView.class);
				// The equipment number is sent as a string in "part" with category "equip".
				it.putExtra("part", String.valueOf(position));
				it.putExtra("category", "equip");
				startActivity(it);
			}
		});
		iv_des = (ImageView) headLayout.findViewById(R.id.iv_des);
		iv_shadow = (ImageView) headLayout.findViewById(R.id.iv_shadow);
		tv_des = (TextView) headLayout.findViewById(R.id.tv_des);
		// Uses the resource-id overload of setText, e.g. number 3 loads the string "equip_des3".
		tv_des.setText(mContext.getResources().getIdentifier("equip_des" + String.valueOf(position), "string", mContext.getPackageName()));
		iv_des.setImageResource(mContext.getResources().getIdentifier("equip_show" + String.valueOf(position), "drawable", mContext.getPackageName()));

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_des.getLayoutParams();
		lp.width = metrics.widthPixels;
		// Keeps a 1080:548 ratio at full screen width, e.g. width 720 gives 720*548/1080 = 365
		// after integer division.
		lp.height = (lp.width * 548) / 1080;// 能正确获取，针对特有尺寸 取小数有误差
		iv_des.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iv_shadow.getLayoutParams();
		lp1.width = metrics.widthPixels;
		// Keeps a 622:64 ratio, e.g. width 720 gives 46080/622 = 74.
		lp1.height = (lp1.width * 64) / 622;
		iv_shadow.setLayoutParams(lp1);

		// Added before setAdapter below, which older ListView versions require for header views.
		mListView.addHeaderView(headLayout);

		TabCollectionUtil.startService(mContext);
		// The adapter is created once, and only if the service's collection exists; otherwise the
		// list stays empty.
		if (mListView.getAdapter() == null && MobiService.mTabCollection != null) {
			Cursor cursor = MobiService.mTabCollection.getCertainEquipmentMuscle(String.valueOf(position));
			videoAdapter = new MuscleListAdapter(mContext, R.layout.item_muscle_list, cursor);
			mListView.setAdapter(videoAdapter);
			mListView.setDivider(null);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The description is split on underscores; the text after the first becomes
					// muscle_talename and the text before it becomes muscle_lid, and any further
					// pieces are ignored.
					String part = view.getContentDescription().toString().split("_")[1];
					String num = view.getContentDescription().toString().split("_")[0];

					Intent mIntent = new Intent(MuscleEquipListView.this.mContext, VideoViewerEquipView.class);
					// the list has a header view, so item positions are offset by one
					mIntent.putExtra("equipment_position", position - 1);
					mIntent.putExtra("muscle_talename", part);
					mIntent.putExtra("muscle_lid", num);
					mContext.startActivity(mIntent);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter's cursor when the screen is destroyed.
		if (videoAdapter != null && videoAdapter.getCursor() != null) {
			videoAdapter.getCursor().close();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
