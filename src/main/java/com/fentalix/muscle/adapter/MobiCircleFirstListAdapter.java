/*
 * Lists circle posts for the MobiCircleFirstView activity, which must be the Activity passed in
 * because the constructor casts it. Each getView inflates a new item_circle_view_first row. It
 * fills the title, like count, view count, tag and thumbnail from a post map, loading the
 * thumbnail through the shared ImageLoader. changeData replaces the list and notifies the attached
 * view so it redraws.
 */
package com.fentalix.muscle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class MobiCircleFirstListAdapter extends BaseAdapter {
	private List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
	private MobiCircleFirstView mContext=null;
	
	
	/**
	 * Thumbnail options: pic_1 shows while loading, for an empty URI and on failure; images are
	 * cached on disc but not in memory.
	 */
	private DisplayImageOptions ops;
	public MobiCircleFirstListAdapter (Activity mContext,List<Map<String, String>> myList){
		this.mContext=(MobiCircleFirstView)mContext;
		this.myList=myList;
		 //Config the image to load
		 ops=new DisplayImageOptions.Builder()
       .showStubImage(R.drawable.pic_1)          //Display Stub Image
       .showImageForEmptyUri(R.drawable.pic_1)  //If Empty image found
       .showImageOnFail(R.drawable.pic_1)       //If Fail
       .cacheInMemory(false)                       //Cache image in MEMORY?
       .cacheOnDisc()                           //Cache image in SD Card?
       .bitmapConfig(Bitmap.Config.RGB_565)   
    	.displayer(new SimpleBitmapDisplayer())
       .build();
		
	}
	/**
	 * Besides replacing the list, this calls notifyDataSetChanged, so the list asks getCount again
	 * and rebinds its rows at once.
	 */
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
		// view was just set to null, so a fresh row is inflated on every call and convertView is
		// never reused.
		if(null==view){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_circle_view_first, null);
			ViewHolder holder=new ViewHolder();
			view.setTag(holder);
			holder.iv_post_thumb=(ImageView) view.findViewById(R.id.iv_post_thumb);
			holder.tv_title=(TextView) view.findViewById(R.id.tv_title);
			holder.tv_tag=(TextView) view.findViewById(R.id.tv_tag);
			holder.tv_like=(TextView) view.findViewById(R.id.tv_like);
			holder.tv_scan=(TextView) view.findViewById(R.id.tv_scan);
            
			// The map must hold post_title, post_like, post_view_counts, tag and post_thumb, since
			// each value is dereferenced with toString.
			final Map<String, String> m=myList.get(position);
			holder.tv_title.setText(m.get("post_title").toString());
			holder.tv_like.setText(m.get("post_like").toString());
			holder.tv_scan.setText(m.get("post_view_counts").toString());
			holder.tv_tag.setText("每日一干");
			// The map's tag overwrites the fixed label set on the line before, so only the map
			// value is shown.
			holder.tv_tag.setText(m.get("tag").toString());

			String post_background_url=StringUtil.parseNull(m.get("post_thumb").toString());
			// An empty URL falls back to pic_1 through showImageForEmptyUri, and a failed load
			// falls back to it through showImageOnFail.
			ImageLoader.getInstance().displayImage(post_background_url, holder.iv_post_thumb,ops);

		}
		ViewHolder tag = (ViewHolder) view.getTag();
		return view;
	}
	
	private class ViewHolder {
		ImageView  iv_post_thumb;  //文章缩略图
		TextView  tv_title;  //文章标题
		TextView  tv_tag;  //文章标签
		TextView  tv_like; //文章点赞次数
		TextView  tv_scan; //文章点击浏览次数

	}
}
