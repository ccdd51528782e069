/*
 * Shows a fixed array of article titles for the MobiCircleFirstView activity, using the same row
 * layout as the post list. Each getView inflates a new row, sets the title and hides the like and
 * view counters. It then loads a bundled drawable chosen by position through the ImageLoader. The
 * array passed to the constructor is the only data source.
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
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

@SuppressLint("InflateParams")
public class MobiCircleFirstNativeArticleAdapter extends BaseAdapter {
	private MobiCircleFirstView mContext=null;
	
	/**
	 * Same pic_1 placeholders as the post list, but images are cached in memory as well as on
	 * disc.
	 */
	private DisplayImageOptions ops;
	private String[] titleList;
	public MobiCircleFirstNativeArticleAdapter (Activity mContext,String[] titleList){
		this.mContext=(MobiCircleFirstView)mContext;
		this.titleList=titleList;
		 //Config the image to load
		 ops=new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.pic_1)          //Display Stub Image
        .showImageForEmptyUri(R.drawable.pic_1)  //If Empty image found
        .showImageOnFail(R.drawable.pic_1)       //If Fail
        .cacheInMemory(true)                       //Cache image in MEMORY?
        .cacheOnDisc()                           //Cache image in SD Card?
        .bitmapConfig(Bitmap.Config.RGB_565)   
        .displayer(new SimpleBitmapDisplayer())
        .build();
		
	}

	
	

	@Override
	public int getCount() {
		// A null array yields zero rows; getItem still indexes the array directly.
		return titleList==null?0:titleList.length;
	}

	@Override
	public Object getItem(int position) {
		return titleList[position];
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
			view=LayoutInflater.from(mContext).inflate(R.layout.item_circle_view_first, null);
			ViewHolder holder=new ViewHolder();
			view.setTag(holder);
			holder.iv_post_thumb=(ImageView) view.findViewById(R.id.iv_post_thumb);
			holder.tv_title=(TextView) view.findViewById(R.id.tv_title);
			holder.tv_like=(TextView) view.findViewById(R.id.tv_like);
			holder.tv_scan=(TextView) view.findViewById(R.id.tv_scan);
            
			holder.tv_title.setText(titleList[position]);
			// These rows carry only a title, so both counters are hidden.
			holder.tv_like.setVisibility(View.GONE);
			holder.tv_scan.setVisibility(View.GONE);
			
			// Picks drawable pic_0 to pic_3 by position modulo 4, e.g. position 6 gives pic_2, and
			// looks up its id by name in this package.
			int id=  mContext.getResources().getIdentifier("pic_"+String.valueOf((position%4)),"drawable",mContext.getPackageName());
			String uri="drawable://"+id;
			ImageLoader.getInstance().displayImage(uri, holder.iv_post_thumb,ops);

		}
		ViewHolder tag = (ViewHolder) view.getTag();
		return view;
	}
	
	private class ViewHolder {
		ImageView  iv_post_thumb;  //文章缩略图
		TextView  tv_title;  //文章标题
		TextView  tv_like; //文章点赞次数
		TextView  tv_scan; //文章点击浏览次数

	}
}
