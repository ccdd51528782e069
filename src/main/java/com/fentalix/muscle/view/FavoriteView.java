/*
 * Lists the user's favorite exercises from the collection held by MobiService and opens
 * VideoViewer for a tapped row. refreshGrid replaces the content area with a fresh ListView,
 * queries the favorites cursor and, when it has rows, binds it through MuscleListAdapter. onResume
 * later swaps in a fresh cursor so that changes made elsewhere appear. Each row stores its part
 * and id in its content description, which the click handler splits to find the exercise's
 * position in that part's list.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.TabCollectionUtil;

public class FavoriteView extends AbstractView implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private LinearLayout ll_content;
	/**
	 * Same object as this; kept so the inner listener and adapter can name the activity directly.
	 */
	private FavoriteView mContext;
	private LayoutInflater mInflater;
	private ListView mGridView;
	/**
	 * Stays null until a non-empty favorites cursor is loaded, and onResume refreshes only when it
	 * is set, so a first empty load is not refreshed on return.
	 */
	private MuscleListAdapter videoAdapter=null;
	@Override
	public void onCreate(Bundle bd) {
		super.onCreate(bd);
		this.setContentView(R.layout.favorite);
		mContext=this;
		mInflater = getLayoutInflater();
		ll_content=(LinearLayout)findViewById(R.id.ll_content);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_favor);
		refreshGrid();
		iv_back.setOnClickListener(this);
	}
	@SuppressLint("InflateParams")
	public void refreshGrid(){
		mGridView = null;
		// A new ListView is inflated on every call and replaces whatever ll_content held, so
		// repeated calls never stack lists.
		mGridView = (ListView) mInflater.inflate(R.layout.listview_custom,null);
		ll_content.removeAllViews();
		ll_content.addView(mGridView);
		// The service is started before mTabCollection is read; if it is still null afterwards,
		// the list stays empty and no message is shown.
		TabCollectionUtil.startService(mContext);
		if(MobiService.mTabCollection!=null){
			Cursor videos=MobiService.mTabCollection.getFavoriteList();
			// An empty cursor is closed here because no adapter will own it; a non-empty one is
			// handed to the adapter, which closes it when changeCursor later replaces it.
			if(videos.getCount()==0){
				videos.close();
				BitmapUtil.showToast(mContext, R.string.no_favor);
			}else{
				videoAdapter=new MuscleListAdapter(mContext, R.layout.item_muscle_list, videos);
				mGridView.setAdapter(videoAdapter);
				mGridView.setDivider(null);
				mGridView.setDividerHeight(8);
				mGridView.getLayoutParams().height=ViewGroup.LayoutParams.FILL_PARENT;
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,int arg2, long arg3) {
						// The description is written by bindView as part_id, so a description of
						// P_12 gives part P and lid 12.
						String s=view.getContentDescription().toString();
						String part=s.split("_")[0];
						String lid=s.split("_")[1];
						Intent mIntent=new Intent(mContext,VideoViewer.class);
						// VideoViewer takes the exercise's index in the part's list
						Cursor c=MobiService.mTabCollection.getMuscle(part);
						// Advances until a row's num equals lid and its part equals part; with no
						// match the loop ends past the last row, and getPosition then equals the
						// row count.
						while(c.moveToNext()&&!(lid.equals(c.getString(c.getColumnIndex("num")))&&part.equals(c.getString(c.getColumnIndex("part"))))){
						}
						mIntent.putExtra("muscle_lid", String.valueOf(c.getPosition()));
						c.close();
						mIntent.putExtra("muscle_talename", part);
						mContext.startActivity(mIntent);
					}
				});
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		if(videoAdapter!=null){
			TabCollectionUtil.startService(mContext);
			if(MobiService.mTabCollection!=null){
				Cursor videos=MobiService.mTabCollection.getFavoriteList();
				// changeCursor closes the previous cursor, so each resume releases the earlier
				// query.
				videoAdapter.changeCursor(videos);//重新设定游标
				videoAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
	public class MuscleListAdapter extends ResourceCursorAdapter{
		// 声明LayoutInflater
		private LayoutInflater mInflater = null;
		// 声明Activity
		private Activity mContext = null;
		// 声明存储资源文件的变量
		private int mItemLayoutId = 0;
		@SuppressWarnings("deprecation")
		public MuscleListAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
			// The context must be an Activity, since it is cast here for its inflater and
			// resources; the layout argument goes only to the superclass, as mItemLayoutId is
			// always item_muscle_list.
			mContext = (Activity) context;
			mInflater = mContext.getLayoutInflater();
			mItemLayoutId = R.layout.item_muscle_list;
		}
		@Override
		public void setViewResource(int layout) {
			super.setViewResource(layout);
		}
		// 创建列表项视图
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated against the parent for its layout params but not attached, since the list
			// adds the row itself.
			return mInflater.inflate(mItemLayoutId, parent, false);
		}
		// 将游标中的数据绑定到视图上
		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
			if (arg0 == null) {
				arg0 = mInflater.inflate(mItemLayoutId, null, false);
			}
			StringUtil.parseNull(Integer.valueOf(arg2.getInt(arg2.getColumnIndex("_id"))));
			String id=StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("id")));
			String name=StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("name")));
			String pcode=StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("pcode")));
			String muscle=StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("muscles")));
			String part=StringUtil.parseNull(arg2.getString(arg2.getColumnIndex("part")));
			// Read back by the item click listener, which splits on the underscore to recover the
			// part and the id.
			arg0.setContentDescription(part+"_"+id);
			ImageView iv_pic=(ImageView)arg0.findViewById(R.id.iv_pic);
			// The drawable is looked up by name: pcode with spaces removed, so a code of "ab c"
			// resolves to the drawable named abc.
			Bitmap bitmap=BitmapFactory.decodeResource(mContext.getResources(), 
					mContext.getResources().getIdentifier(pcode.replace(" ", ""), "drawable", mContext.getPackageName())); 
			// The value BitmapUtil.getPixel gives for 5.0 in this context is passed as the
			// rounding argument of getRoundedCornerBitmap.
			int width=BitmapUtil.getPixel(5.0F, mContext);
			iv_pic.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap,width));
			TextView tv_name=(TextView)arg0.findViewById(R.id.tv_name);
			tv_name.setText(name);
			TextView tv_muscle=(TextView)arg0.findViewById(R.id.tv_muscle);
			tv_muscle.setText(muscle);
		}
	}
}
