/*
 * Shows a fixed list of seven equipment category names and opens MuscleEquipListView for the one
 * tapped. The ListView is inflated, backed by EquipmentAdapter over equipmentCateStrings, and
 * added into ll_layout. The click listener sends position + 1 as the "equipment" extra. The back
 * button calls onBackPressed.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.content.Intent;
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

public class EquipmentCateView extends AbstractView implements View.OnClickListener{

	public static final String TAG = "EquipmentCateView";
	private EquipmentCateView mContext;

	private TextView mHeadText;

	private ListView mListView;

	private ImageView iv_back;
	private LinearLayout ll_layout;

	/**
	 * String resource ids in list order; this order sets the extra sent on a click, so the first
	 * entry sends 1 and the seventh sends 7.
	 */
	private int[] equipmentCateStrings={
			R.string.equipment1,
			R.string.equipment2,
			R.string.equipment3,
			R.string.equipment4,
			R.string.equipment5, 
			R.string.equipment6,  
			R.string.equipment7
						};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.equipment_cate);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mHeadText =(TextView) findViewById(R.id.tv_title);
		mHeadText.setText(getString(R.string.equipment));
		mListView = (ListView)LayoutInflater.from(mContext).inflate(R.layout.listview_custom, null);
		mListView.setAdapter(new EquipmentAdapter(this));
		ll_layout.addView(mListView);
		
		// Removes dividers between the category rows.
		mListView.setDivider(null);
		mListView.setDividerHeight(-1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent myIntent = new Intent(mContext,MuscleEquipListView.class);
				// The extra is 1-based. The list has no header, so tapping the third row sends 3,
				// which belongs to equipmentCateStrings[2].
				myIntent.putExtra("equipment", position+1);
				mContext.startActivity(myIntent);				
			}
	    });
		
		
	}

	
	
	
	
	/**
	 * Adapter over equipmentCateStrings: each item is a string resource id, and getView reuses
	 * convertView when given one and sets its text.
	 */
	private class EquipmentAdapter extends BaseAdapter{

		private Activity mContext;
		
		public EquipmentAdapter(Activity context){
			mContext=context;
		}
		
		@Override
		public int getCount() {
			return equipmentCateStrings.length;
		}

		@Override
		public Object getItem(int position) {
			return equipmentCateStrings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflated without a parent only when there is no view to reuse; after that, only
				// the text is set.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_equip, null);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.tv_word);
			tv.setText(equipmentCateStrings[position]);
			return convertView;
		}
		
	}
	
	
	

	
	/**
	 * Click event
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon acts like the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
