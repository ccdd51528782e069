/*
 * Lets the user toggle injuries in a grid and saves the choice as a comma-delimited index string
 * on the hosting MobiTestEnduranceView. The constructors read the saved string and the labels.
 * onCreate sizes the window, binds the views, marks injuryArray from the saved string, and
 * attaches the adapter. The adapter paints each cell from injuryArray, and item clicks edit that
 * array and redraw the grid. The next button joins the set flags back into a string, hands it to
 * setInjuries, and closes the dialog.
 */
package com.fentalix.muscle.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.mobitest.MobiTestEnduranceView;

@SuppressLint("InflateParams")
public class MobiTestInjuriesDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	// 选中位置
	int mSelectedPosition;
	// 上下文
	private MobiTestEnduranceView mContext;
	/**
	 * Built in onCreate and notified after each toggle, so the grid always reflects injuryArray.
	 */
	MyAdapter myAdapter = null;
	// 伤病名称
	String[] injuries = null;
	// 是否受伤的数组
	private boolean[] injuryArray = new boolean[14];

	private GridView injuries_grid;

	private RelativeLayout rl_next;
	private TextView tv_next;

	private Utils mUtils = null;
	// 是否受伤的字符串表示
	private String injuryString = "";
	
	/**
	 * The context is cast to MobiTestEnduranceView, so any other context throws ClassCastException
	 * here. The saved selection string is read now and parsed only later, in onCreate.
	 */
	public MobiTestInjuriesDialog(Context context, int theme) {
		super(context, theme);
		mContext = (MobiTestEnduranceView) context;
		mUtils = new Utils(mContext);
		injuryString = mUtils.getMobiTestInjuries();
		injuries = this.mContext.getResources().getStringArray(R.array.injuries);
	}

	public MobiTestInjuriesDialog(Context context) {
		super(context);
		mContext = (MobiTestEnduranceView) context;
		mUtils = new Utils(mContext);
		injuryString = mUtils.getMobiTestInjuries();
		injuries = this.mContext.getResources().getStringArray(R.array.injuries);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobi_test_injuries);

		Window wd = this.getWindow();
		// 设置居中显示
		wd.setGravity(Gravity.CENTER);

		WindowManager windowManager = mContext.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = wd.getAttributes();
		// The dialog spans the screen width minus a margin of BitmapUtil.getPixel(40) pixels.
		lp.width = display.getWidth() - BitmapUtil.getPixel(40.0F, mContext); // 设置宽度
		wd.setAttributes(lp);
		// This must run before the grid is used below, because it is what assigns injuries_grid.
		autoLoad_mobi_test_injuries();
		// 判断是否进行过设置，若设置过则获取以前的值
		if (StringUtil.isNotBlank(injuryString)) {
			for (int i = 0; i < injuryArray.length; i++) {
				// Each index is matched with a comma on both sides, so ",1," never matches inside
				// ",11,". For example, ",0,3," marks indexes 0 and 3.
				if (injuryString.contains("," + i + ",")) {
					injuryArray[i] = true;
				}
			}
		}
		myAdapter = new MyAdapter();
		injuries_grid.setAdapter(myAdapter);
		injuries_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击已选中项则取消选中
				if (injuryArray[position]) {
					injuryArray[position] = false;
				} else {
					// 当两个选项一个为主动，另一个为被动时，以当前用户选中的为准，去除另一个状态的选中状态。
					if (position % 2 == 0) {
						// Positions form pairs (0,1), (2,3) and so on, and only one item of a pair
						// may be selected. Selecting 4 clears 5, and selecting 5 clears 4.
						if (injuryArray[position + 1]) {
							injuryArray[position + 1] = false;
						}
					} else if (position % 2 == 1) {
						if (injuryArray[position - 1]) {
							injuryArray[position - 1] = false;
						}
					}
					injuryArray[position] = true;
				}
				// Redraws every cell, so both the toggled item and its cleared partner update.
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	public void autoLoad_mobi_test_injuries() {
		injuries_grid = (GridView) this.findViewById(R.id.injuries_grid);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		rl_next.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		// The pressed state shows white text. The second, empty state set catches every other
		// state and gives mobi_search_btn.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[1] },
				new int[] {
						mContext.getResources().getColor(R.color.white),
						mContext.getResources().getColor(
								R.color.mobi_search_btn) });
		tv_next.setTextColor(colors);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_next:
			// 将选中的运动伤病标识符进行拼接存储
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < injuryArray.length; i++) {
				if (injuryArray[i]) {
					sb.append(",").append(i);
				}
			}
			// The trailing comma is added only when something is selected, so each index ends up
			// wrapped in commas to match the lookup in onCreate. Selecting 2 and 5 gives ",2,5,".
			// Selecting nothing passes an empty string.
			if (StringUtil.isNotBlank(sb.toString())) {
				sb.append(",");
			}
			// 设置、存储改变后的伤病情况
			mContext.setInjuries(sb.toString());
			this.dismiss();
			break;
		}
	}
	

	/**
	 * Labels come from R.array.injuries, and the selected state comes from the outer injuryArray
	 * at the same position.
	 */
	private class MyAdapter extends BaseAdapter {
		String[] levelDescription = mContext.getResources().getStringArray(
				R.array.injuries);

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
			// Views are recycled, so existing cells are reused and their text and style are always
			// reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_injuries, null);
			}
			TextView tv_injury = (TextView) convertView
					.findViewById(R.id.tv_injury);
			tv_injury.setText(levelDescription[position]);
			// 若选中则更改选中后的背景,字体颜色等
			if (injuryArray[position]) {
				// Both branches set the background and the text colour, so a recycled cell never
				// keeps the previous item's look.
				tv_injury.setBackgroundResource(R.drawable.pop_list_ov);
				tv_injury.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				tv_injury.setTextColor(0xFF594940);
				tv_injury.setBackgroundResource(R.drawable.pop_list);
			}
			return convertView;
		}
	}
}
