/*
 * Shows a title, picture and text for one part, chosen by intent extras. "category" selects muscle
 * or equipment resources, and "part" is appended to fixed resource name prefixes that are looked
 * up by name through getIdentifier. autoLoad_part_description sizes the picture to the screen
 * width before the text and image are filled in. A category other than "muscle" or "equip" leaves
 * the views with their layout defaults.
 */
package com.fentalix.muscle.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;

public class PartDescriptionView extends AbstractView implements OnClickListener {
	private static final String TAG = "PartDescriptionView";
	private static final String MUSCLE_CATE = "muscle";
	private static final String EQUIP_CATE = "equip";
	private ImageView iv_back;
	private ImageView iv_part_show;
	private TextView tv_part_show;
	private TextView tv_title;
	private PartDescriptionView mContext = null;
	/**
	 * Part id taken from the "part" extra and used as the suffix of every resource name.
	 */
	private String mCategoty;
	/**
	 * Category extra, compared with MUSCLE_CATE and EQUIP_CATE to choose which set of resources to
	 * show.
	 */
	private String mMuscleEquipCate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.part_description);
		autoLoad_part_description();
		if (getIntent() != null) {
			mMuscleEquipCate = getIntent().getStringExtra("category");
			mCategoty = getIntent().getStringExtra("part");
			if (mMuscleEquipCate.equals(MUSCLE_CATE)) {
				showMuscleDescription();
			} else if (mMuscleEquipCate.equals(EQUIP_CATE)) {
				showEquipDescription();
			}
		}
	}
	public void autoLoad_part_description() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_part_show = (ImageView) findViewById(R.id.iv_part_show);
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LayoutParams lp = (LayoutParams) iv_part_show.getLayoutParams();
		lp.width = metrics.widthPixels;
		// Height follows a 1080:548 ratio at full width; for example, a 1440 px wide screen gives
		// 1440 * 548 / 1080 = 730 px after integer division.
		lp.height = lp.width * 548 / 1080;
		iv_part_show.setLayoutParams(lp);
		tv_part_show = (TextView) findViewById(R.id.tv_part_show);
	}
	/** 显示肌肉描述 **/
	private void showMuscleDescription() {
		// For part "3" this reads the strings muscle_3 and muscles_des3 and the drawable
		// muscles_show3; the text starts with two full-width spaces as a first-line indent.
		tv_title.setText(getResources().getIdentifier("muscle_" + mCategoty, "string", mContext.getPackageName()));
		tv_part_show.setText("　　" + getString(getResources().getIdentifier("muscles_des" + mCategoty, "string", mContext.getPackageName())));
		iv_part_show.setImageResource(getResources().getIdentifier("muscles_show" + mCategoty, "drawable", mContext.getPackageName()));
	}

	/** 显示辅助器械描述 **/
	private void showEquipDescription() {
		// Equipment names use the prefixes equipment, equip_des and equip_show, with no underscore
		// before the part id in the title name.
		tv_title.setText(getResources().getIdentifier("equipment" + mCategoty, "string", mContext.getPackageName()));
		tv_part_show.setText("　　" + getString(getResources().getIdentifier("equip_des" + mCategoty, "string", mContext.getPackageName())));
		iv_part_show.setImageResource(getResources().getIdentifier("equip_show" + mCategoty, "drawable", mContext.getPackageName()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e(TAG, "onResume()");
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
		// Drops the picture from the view when the screen is destroyed.
		iv_part_show.setImageResource(0);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key-down of back is handled here and not passed to super, while other keys and the
		// key-up go through the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
			onBackPressed();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			System.gc();
			break;
		default:
			break;
		}
	}
}
