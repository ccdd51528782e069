/*
 * Binds rows of a database Cursor to item_muscle_list views that show an exercise picture, name
 * and muscles. newView only inflates the layout. bindView reads the num, name, pcode, muscles and
 * part columns of the current row, labels the view with num and part, and loads the picture named
 * by pcode from the app's drawables. The Context passed in must be an Activity, since the
 * constructor casts it and takes its inflater.
 */
package com.fentalix.muscle.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;

public class MuscleListAdapter extends ResourceCursorAdapter {
	public HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();
			
	private LayoutInflater mInflater = null;
	private Activity mContext = null;
	/**
	 * Fixed to item_muscle_list in the constructor; newView inflates this layout whatever layout
	 * was given to super or to setViewResource.
	 */
	private int mItemLayoutId = 0;
	/**
	 * a02cbsidebend stands in while loading, for an empty URI and on failure; bitmaps are cached
	 * in memory and on disc.
	 */
	private DisplayImageOptions ops;
	
	
	public MuscleListAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
		mContext = (Activity) context;
		mInflater = mContext.getLayoutInflater();
		mItemLayoutId = R.layout.item_muscle_list;
		
		 ops=new DisplayImageOptions.Builder()
	       .showStubImage(R.drawable.a02cbsidebend)          //Display Stub Image
	       .showImageForEmptyUri(R.drawable.a02cbsidebend)  //If Empty image found
	       .showImageOnFail(R.drawable.a02cbsidebend)       //If Fail
	       .cacheInMemory(true)                       //Cache image in MEMORY?
	       .cacheOnDisc()                           //Cache image in SD Card?
	       .bitmapConfig(Bitmap.Config.RGB_565)   
	    	.displayer(new SimpleBitmapDisplayer())
	       .build();
		
	}

	@Override
	public void setViewResource(int layout) {
		super.setViewResource(layout);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing parent with attachToRoot false gives the row the parent's layout params without
		// adding it, leaving the list to add it.
		View v = mInflater.inflate(mItemLayoutId, parent, false);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Fallback for a null view: inflate the row here so the lookups below have something to
		// search.
		if (view == null) {
			view = mInflater.inflate(mItemLayoutId, null, false);
		}
		
		// Each column value passes through StringUtil.parseNull before use; the cursor must supply
		// all five columns.
		String num = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("num")));
		String name = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("name")));
		String pcode = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("pcode")));
		String muscle = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("muscles")));
		String part = StringUtil.parseNull(cursor.getString(cursor.getColumnIndex("part")));
		
		// Sets num and part joined by an underscore as the content description, e.g. num 3 and
		// part arm give 3_arm.
		view.setContentDescription(num+"_"+part);
		
		ImageView iv_pic=(ImageView) view.findViewById(R.id.iv_pic);
	
		// pcode names the drawable once its spaces are removed, e.g. "a02 cb" becomes a02cb, and
		// its id is looked up by name in this package.
		int id=  mContext.getResources().getIdentifier(pcode.replace(" ", ""),"drawable",mContext.getPackageName());
		String uri="drawable://"+id;
		ImageLoader.getInstance().displayImage(uri,  iv_pic,ops);
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(name);
		TextView tv_muscle=(TextView) view.findViewById(R.id.tv_muscle);
		tv_muscle.setText(muscle);

	}


}
