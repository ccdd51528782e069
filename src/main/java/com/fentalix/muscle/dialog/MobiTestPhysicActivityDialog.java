/*
 * Lists the physical activity levels and reports a tapped level to the hosting
 * MobiTestEnduranceView. onCreate creates Utils, reads the previously chosen index from
 * getUserSportFrequence, and builds the list. The adapter highlights the row whose position equals
 * mSelectedPosition. A tap passes the position to setPhysicalAvtivity and closes the dialog
 * straight away.
 */
package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.mobitest.MobiTestEnduranceView;

/**
 * 身体运动频率Dialog
 *
 */
public class MobiTestPhysicActivityDialog extends Dialog {
	
	// 上下文
	private MobiTestEnduranceView mContext;
	private ListView sport_frequence_choose;
	MyAdapter myAdapter = null;
	// 选择位置
	int mSelectedPosition = 0;
	// 工具类
	private Utils mUtils = null;

	/**
	 * This constructor creates neither Utils nor an initial selection. onCreate supplies both.
	 */
	public MobiTestPhysicActivityDialog(Context context, int theme) {
		super(context, theme);
		mContext = (MobiTestEnduranceView) context;
	}

	public MobiTestPhysicActivityDialog(Context context) {
		super(context);
		mContext = (MobiTestEnduranceView) context;
		// The value read from getExerciseFrequency is replaced in onCreate before any row is
		// drawn.
		mUtils = new Utils(mContext);
		/*
		 * 记录以前选中的位置
		 */
		mSelectedPosition = mUtils.getExerciseFrequency();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设定窗口显示位置
		getWindow().setGravity(Gravity.CENTER);
		// Utils is created here so that dialogs built with the theme constructor, which leaves
		// mUtils null, still work.
		mUtils = new Utils(mContext);
		setContentView(R.layout.sport_frequence_dialog);
		// 获取以前的选中情况
		mSelectedPosition = mUtils.getUserSportFrequence();
		// 获取运动频率列表
		sport_frequence_choose = (ListView) findViewById(R.id.sport_frequence_choose);
		myAdapter = new MyAdapter();
		sport_frequence_choose.setAdapter(myAdapter);
		sport_frequence_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog closes right after this, so the list is not redrawn with the new
				// selection.
				mSelectedPosition = position;
				mContext.setPhysicalAvtivity(position);
				MobiTestPhysicActivityDialog.this.dismiss();
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		String[] levelDescription = mContext.getResources().getStringArray(
				R.array.physical_activity);

		@Override
		public int getCount() {
			return levelDescription.length;
		}

		@Override
		public Object getItem(int position) {
			return levelDescription[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reused rows always get their text, colours and icon reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_user_sport_frequence, null);
			}
			LinearLayout ll_name = (LinearLayout) convertView
					.findViewById(R.id.ll_name);
			TextView muscle_name_choise = (TextView) convertView
					.findViewById(R.id.muscle_name_choise);
			ImageView iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			muscle_name_choise.setText(levelDescription[position]);

			// Only the row matching mSelectedPosition gets the gray background, white text and
			// selected icon. Every other row gets the default look, which overwrites any state
			// left by recycling.
			if (mSelectedPosition == position) {
				ll_name.setBackgroundColor(mContext.getResources().getColor(
						R.color.gray));
				muscle_name_choise.setTextColor(mContext.getResources()
						.getColor(R.color.white));
				iv_selected
						.setImageResource(R.drawable.sport_frequence_item_selected);
			} else {
				ll_name.setBackgroundColor(mContext.getResources().getColor(
						R.color.listview_item_bg));
				muscle_name_choise.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				iv_selected.setImageResource(R.drawable.sport_frequence_item);
			}
			return convertView;
		}
	}

}
