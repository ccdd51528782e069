/*
 * Lists the physical activity levels for the hosting PersonalDataEditView. onCreate chooses the
 * row to highlight: the position given to the constructor, or the stored value from
 * getUserSportFrequence when that position is 0. A tap stores the position, passes it to
 * setSportFrequency, closes the dialog, and then asks the host to refresh its sport-frequency
 * display.
 */
package com.fentalix.muscle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.fentalix.muscle.view.PersonalDataEditView;

public class SportFrequenceDialog extends Dialog {
	private PersonalDataEditView mContext;
	private ListView sport_frequence_choose;
	MyAdapter myAdapter = null;
	int mSelectedPosition;
	private Utils mUtils;

	/**
	 * The position passed in is the row to highlight. A value of 0 is treated as unset in
	 * onCreate.
	 */
	public SportFrequenceDialog(Context context, int theme,int position) {
		super(context, theme);
		mContext = (PersonalDataEditView) context;
		mSelectedPosition=position;
		
	}

	/**
	 * Without a position, mSelectedPosition stays 0, so the stored value is always used.
	 */
	public SportFrequenceDialog(Context context) {
		super(context);
		mContext = (PersonalDataEditView) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils is created only here, so onCreate must run before mUtils is used.
		mUtils = new Utils((PersonalDataEditView) mContext);
		setContentView(R.layout.sport_frequence_dialog);
	
		// Zero cannot be passed in as a real choice. With position 0 and a stored value of 2, row
		// 2 is highlighted.
		if(mSelectedPosition==0){
			mSelectedPosition = mUtils
					.getUserSportFrequence();
		}
		sport_frequence_choose = (ListView) findViewById(R.id.sport_frequence_choose);
		myAdapter = new MyAdapter();
		sport_frequence_choose.setAdapter(myAdapter);
		sport_frequence_choose
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						mSelectedPosition = position;
						// The redraw happens just before the dialog is dismissed.
						myAdapter.notifyDataSetChanged();
						mContext.setSportFrequency(mSelectedPosition);
						SportFrequenceDialog.this.dismiss();
						// This runs after setSportFrequency, so the host has already been given
						// the new value when it refreshes.
						mContext.refreshSportFrequenceInfo();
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

			// The matching row gets the gray background, white text and selected icon. Other rows
			// are reset to the default look, because views are recycled.
			if (mSelectedPosition == position) {
				ll_name.setBackgroundColor(mContext.getResources().getColor(
						R.color.gray));
				muscle_name_choise.setTextColor(mContext.getResources().getColor(R.color.white));
				iv_selected.setImageResource(R.drawable.sport_frequence_item_selected);
			}else {
				ll_name.setBackgroundColor(mContext.getResources().getColor(
						R.color.listview_item_bg));
				muscle_name_choise.setTextColor(mContext.getResources().getColor(R.color.gray));
				iv_selected.setImageResource(R.drawable.sport_frequence_item);
			}
			return convertView;
		}
	}

}
