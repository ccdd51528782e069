/*
 * Shows a list of run records as rows of item_run_log, with each map supplying start_time,
 * calories, duration and distance. getView reuses convertView when given one and sets every field
 * again each time, so no state is kept between rows. StringUtil parses start_time to a long for
 * each of the two time labels, and each label is then formatted by a different DateUtil method.
 */
package com.fentalix.muscle.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RunningLogAdapter extends BaseAdapter {
	
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private Activity mContext;
	
	public RunningLogAdapter (Activity mContext,List<Map<String, String>> myList){
		
		this.myList=myList;
		this.mContext=mContext;
	}
	
	@Override
	public int getCount() {
		return myList==null?0:myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when no recycled row is given; every field is set below, so a recycled row
		// keeps nothing from its previous item.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_run_log, null);
		}
		TextView tv_time=(TextView) convertView.findViewById(R.id.tv_time);
		tv_time.setText(DateUtil.unixtimeToMonthDay(StringUtil.parseDateToLong(myList.get(position).get("start_time"))));
		
		TextView tv_cal=(TextView) convertView.findViewById(R.id.tv_cal);
		// Units are appended to the raw values, e.g. calories "120" shows as 120cal; a missing key
		// shows as null followed by the unit.
		tv_cal.setText(myList.get(position).get("calories")+"cal");
		
		TextView tv_duration=(TextView) convertView.findViewById(R.id.tv_duration);
		tv_duration.setText(myList.get(position).get("duration")+"s");
		
		TextView tv_diatance=(TextView) convertView.findViewById(R.id.tv_diatance);
		// Distance likewise gets an m suffix, e.g. "1500" shows as 1500m, with no conversion of
		// the stored value.
		tv_diatance.setText(myList.get(position).get("distance")+"m");
		
		TextView tv_t=(TextView) convertView.findViewById(R.id.tv_t);
		tv_t.setText(DateUtil.unixtimeToPointHourMinute(StringUtil.parseDateToLong(myList.get(position).get("start_time"))));
		return convertView;
	}

}
