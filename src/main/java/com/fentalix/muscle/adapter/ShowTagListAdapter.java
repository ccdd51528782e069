/*
 * Lists the tag names from the show_tags string array resource, each shown with a leading '#', and
 * highlights the one selected position. The caller sets the selection and must refresh the list
 * itself for the change to show.
 */
package com.fentalix.muscle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * show标签列表
 *
 */
public class ShowTagListAdapter extends BaseAdapter {

	private String[] showTags = null;
	private Activity mContext;

	public ShowTagListAdapter(Activity context) {
		mContext = context;
		showTags = mContext.getResources().getStringArray(R.array.show_tags);
	}
	
	/**
	 * -1 means no tag is selected, since no row position matches it.
	 */
	private int mPosition = -1;
	public void setCurrentSelectPosition(int position){
		mPosition = position;
	}
	
	public int getCurrentSelectPosition(){
		return mPosition;
	}

	@Override
	public int getCount() {
		return showTags == null ? 0 : showTags.length;
	}

	@Override
	public String getItem(int position) {
		return showTags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled, so both the colour and the selected state are set on every call;
		// skipping the else branch would leave a stale highlight on reused rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_tag, null);
		}
		
		TextView tv_wordname = (TextView) convertView.findViewById(R.id.tv_wordname);
		tv_wordname.setText("#" + showTags[position]);
		
		RelativeLayout tag_bg = (RelativeLayout) convertView.findViewById(R.id.tag_bg);
		
		if(position == mPosition){
			tv_wordname.setTextColor(0xffffffff);
			tag_bg.setSelected(true);
		}else{
			tv_wordname.setTextColor(0xFF59493F);
			tag_bg.setSelected(false);
		}
		
		return convertView;
	}

}
