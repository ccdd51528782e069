/*
 * Lets the user pick a skin from a grid and saves the choice in the private "PrefName"
 * preferences. onCreate opens those preferences and inflates the grid before
 * autoLoad_learnggridview wires the header, adds the grid to ll_content and attaches the adapter,
 * so that order must hold. Tapping a cell other than the saved one writes skin_position and three
 * derived strings, then refreshes the adapter, whose getView reads skin_position again to place
 * the check mark. The back key and the header back icon both close the screen.
 */
package com.fentalix.muscle.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.BitmapUtil;

public class SkinChangeView extends AbstractView {
	private static final String TAG = "SkinChangeView";
	
	/**
	 * Set to this activity in onCreate; the adapter's initializer reads resources through it, so
	 * the adapter must be built after that assignment.
	 */
	private SkinChangeView mContext = null;
	
	private RelativeLayout learngrid_headview;
	private ImageView iv_back,iv_choice;
	private TextView tv_title;
	private LinearLayout ll_content;
	private GridView mGridView;
	private MyAdapter myAdapter;
	
	private SharedPreferences mPrefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.learnggridview);
		
		mContext=this;
		
		mPrefs = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
		// Inflated without a parent, so the grid takes its layout parameters from ll_content when
		// it is added there.
		mGridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.gridview_custom, null);
		
		autoLoad_learnggridview();
	}
	
	public void autoLoad_learnggridview(){

		learngrid_headview = (RelativeLayout)this.findViewById(R.id.learngrid_headview);
		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("主题皮肤");
		iv_choice = (ImageView)this.findViewById(R.id.iv_choice);
		
		ll_content = (LinearLayout)this.findViewById(R.id.ll_content);
		ll_content.addView(mGridView);
		mGridView.setPadding(15, 20, 15, 0);
		mGridView.setVerticalSpacing(20);
		myAdapter = new MyAdapter();
		mGridView.setAdapter(myAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the cell that is already selected writes nothing and skips the refresh.
				int nowPos = mPrefs.getInt("skin_position", 0);
				if(nowPos != position){
					mPrefs.edit().putInt("skin_position", position).commit();
					/**
					 * 皮肤文件号码对应position，path为：skin+position+/drawable/
					 * properties路径：skin+position+/res.properties
					 * 恢复默认皮肤使用if语句，更换皮肤用else
					 */
					if(position == 0){
						// Position 0 stores empty strings in all three keys instead of derived
						// paths.
						mPrefs.edit().putString("skin_path", "").commit();
						mPrefs.edit().putString("properties_path", "").commit();
						mPrefs.edit().putString("pictrue_persinal", "").commit();
					}else{
						// For example, position 3 stores "skin3/drawable/", "skin3/res.properties"
						// and "_skin3".
						mPrefs.edit().putString("skin_path", "skin"+position+"/drawable/").commit();
						mPrefs.edit().putString("properties_path", "skin"+position+"/res.properties").commit();
						mPrefs.edit().putString("pictrue_persinal", "_skin"+position).commit();
					}
					
					// Redraws the cells so getView moves the check mark to the new position.
					myAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.gc();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
		boolean result = false;
		// Only the back key's down event calls onBackPressed, and it returns false; every other
		// event, including the back key's up event, goes to the default dispatch.
		if (paramKeyEvent.getKeyCode()==KeyEvent.KEYCODE_BACK && ((paramKeyEvent.getAction()==KeyEvent.ACTION_DOWN))) {
			onBackPressed();
	 	}else{
			result=super.dispatchKeyEvent(paramKeyEvent);
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	public class MyAdapter extends BaseAdapter{
		
		String[] skinName;
		{
			// Runs once per adapter; the names array fixes the cell count and the text shown for
			// each position.
			skinName = mContext.getResources().getStringArray(R.array.skin_names);
		}

		@Override
		public int getCount() {
			return skinName.length;
		}
		@Override
		public String getItem(int position) {
			return skinName[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so every child below is set on each call, which keeps a
			// stale check mark or image from carrying over.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_skinchange, null);
			}
			ImageView iv_skin_pic = (ImageView) convertView.findViewById(R.id.iv_skin_pic);
			// The preview is looked up by name, for example "iv_skin2" for position 2, in this
			// package's drawables.
			iv_skin_pic.setImageResource(mContext.getResources().getIdentifier("iv_skin"+position, "drawable", getPackageName()));
			
			TextView tv_skin_name = (TextView) convertView.findViewById(R.id.tv_skin_name);
			tv_skin_name.setText(getItem(position));
			
			ImageView select_iv = (ImageView) convertView.findViewById(R.id.select_iv);
			int selectPos = mPrefs.getInt("skin_position", 0);
			if(selectPos == position){
				select_iv.setVisibility(View.VISIBLE);
			}else{
				select_iv.setVisibility(View.GONE);
			}
			
			// With a screen 1080 pixels wide and a 20 dp margin of 60 pixels, w is 480, the cell
			// height is 480*231/290 = 382 and the image height is 480*17/29 = 281, with integer
			// division truncating.
			int w = (mContext.getResources().getDisplayMetrics().widthPixels/2) - BitmapUtil.getPixel(20.0f, mContext);
			int h = w*231/290;
			convertView.setLayoutParams(new AbsListView.LayoutParams(w,h));
			iv_skin_pic.setLayoutParams(new RelativeLayout.LayoutParams(w, w*17/29));
			return convertView;
		}
		
	}
	
}
