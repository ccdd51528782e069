/*
 * Lists search-result posts for the MobiCircleSearchView activity, which must be the Activity
 * passed in because the constructor casts it. Each getView inflates a new item_mobi_search_result
 * row and copies the title, view count and like count from the post map as text. changeData swaps
 * the list and notifies the view.
 */
package com.fentalix.muscle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.view.search.MobiCircleSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class MobiSearchResultAdapter extends BaseAdapter {
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private MobiCircleSearchView mContext=null;
	
	
	public MobiSearchResultAdapter (Activity mContext,List<Map<String, String>> myList){
		this.mContext=(MobiCircleSearchView)mContext;
		this.myList=myList;
		
	}
	public void changeData(List<Map<String, String>> myList){
		this.myList=myList;
		this.notifyDataSetChanged();
	}
	
	

	@Override
	public int getCount() {
		// A null list gives zero rows, so changeData(null) empties the list without indexing it.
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
		View view=null;
		// view is always null here, so each call inflates a new row rather than reusing
		// convertView.
		if(null==view){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_mobi_search_result, null);
			ViewHolder holder=new ViewHolder();
			view.setTag(holder);
			
			holder.title=(TextView) view.findViewById(R.id.title);
			holder.like=(TextView) view.findViewById(R.id.like);
			holder.scan=(TextView) view.findViewById(R.id.scan);
			
			// post_title, post_view_counts and post_like must all be present; each is dereferenced
			// with toString.
			final Map<String, String> m=myList.get(position);
			holder.title.setText(m.get("post_title").toString());
			holder.scan.setText(m.get("post_view_counts").toString());
			holder.like.setText(m.get("post_like").toString());
			
		}
		ViewHolder tag = (ViewHolder) view.getTag();
		return view;
	}
	
	/**
	 * Holds the title, like-count and view-count fields of one row.
	 */
	private class ViewHolder {
		
		TextView  title;//标题
		TextView  like;//点赞
		TextView  scan;

	}
}
