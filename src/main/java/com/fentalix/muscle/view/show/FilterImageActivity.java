/*
 * Shows a source image taken from the application memory cache under "memcache_tag", lets the user
 * pick a colour filter from a horizontal bar of previews and a tag overlay from a list, then
 * flattens the image box to two files and passes their paths to ShowUploadView. onResume loads the
 * cached bitmap and builds the filter bar, and onPause recycles the working bitmaps and empties
 * the bar, so the bar is rebuilt on each resume. A filter click runs GPUFilter asynchronously on
 * the original bitmap and swaps the displayed bitmap in the callback. Filter items and their
 * preview bitmaps come from the shared FilterManager, which is dismissed on back and on destroy.
 */
package com.fentalix.muscle.view.show;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.ShowTagListAdapter;
import com.fentalix.muscle.component.HorizontalListView;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.show.lib.filter.GPUFilter;
import com.fentalix.muscle.show.lib.filter.gpu.GPUFilterType;
import com.fentalix.muscle.show.lib.filter.listener.OnPostFilteredListener;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.PushApplication;
import com.fentalix.muscle.view.show.tag.TouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterImageActivity extends AbstractView implements
		View.OnClickListener {
	private static final String TAG = "FilterImageView";
	private FilterImageActivity mContext;
	private PushApplication appContext;
	/**
	 * Directory on external storage that receives both exported files; saveBitmap creates it when
	 * it is missing.
	 */
	public final static String FILE_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + DBConst.PATH_IMAGE + File.separator + "show"
			+ File.separator + "upload";

	private LayoutInflater mListInflater = null;
	private ImageView iv_back;
	private TextView tv_continue;
	private RelativeLayout ll_imagebox;
	private ImageView mFilterImage;
	/**
	 * Source bitmap from the memory cache; every filter starts from it, so filters never stack on
	 * one another.
	 */
	private Bitmap mOrgBitmap = null;
	/**
	 * Bitmap on screen: a copy of the source at first, then the latest filter result.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Thumbnail fed to the filter previews; it is built at most once per resume because onPause
	 * nulls it.
	 */
	private Bitmap mSmallBitmap = null;

	private HorizontalScrollView hsv_filterBar;
	private LinearLayout ll_hsv_filterBar;
	
	private HorizontalListView tag_list;
	/**
	 * Selection-highlight view of the chosen filter item; initFilterBar sets it to the first item,
	 * and OnFilterItemClick dereferences it.
	 */
	private View mCurrentFilter = null;
	/**
	 * Throttle timestamp for filter clicks; it starts at construction, so a click in the first
	 * second after the activity is created is ignored.
	 */
	private long lastSeekBarChangeTime = System.currentTimeMillis();

	private List<FilterResItem> mFilterItems = null;
	private List<View> mFilterBarViews = new ArrayList<View>();
	/**
	 * Lets releaseViews touch the bar only after initFilterBar has filled it.
	 */
	private boolean isFilterBarInited = false;

	
	private ShowTagListAdapter mShowTagListAdapter = null;
	
	private TouchView mTagView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filterimage);
		
		mContext = this;
		appContext = (PushApplication) getApplication();

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The source arrives through the application cache rather than the intent; the view
			// shows mBitmap and keeps mOrgBitmap as the filter input.
			mOrgBitmap = (Bitmap) appContext.getMemCache("memcache_tag");
			if (mOrgBitmap != null) {
				mBitmap = Bitmap.createBitmap(mOrgBitmap);
				mFilterImage.setImageBitmap(mBitmap);
				MyLog.d(TAG, "onResume mOrgBitmap" + mOrgBitmap.toString());
			} else {
				this.onBackPressed();
			}
		} catch (OutOfMemoryError e) {
			MyLog.e(TAG, e.toString());
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
		}

		// Reached when no source bitmap was obtained. initFilterBar still runs after this, and
		// with mBitmap null it skips building the small previews.
		if (mOrgBitmap == null) {
			BitmapUtil.showToast(this, ":( 图片加载失败, 请重试...");
			this.onBackPressed();
		}
		
		// Runs on every resume because onPause removes the previous set of bar views.
		initFilterBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the bitmap from the ImageView before it is recycled, so the view does not draw
		// a recycled bitmap.
		mFilterImage.setImageBitmap(null);
		BitmapUtil.recycleBitmap(mBitmap);
		BitmapUtil.recycleBitmap(mSmallBitmap);
		mBitmap = null;
		mSmallBitmap = null;
		// Empties the bar so the next onResume does not append a second row of filter items.
		this.releaseViews();
	}

	private void releaseViews() {
		if (isFilterBarInited) {
			// Drops only this reference; the items and their preview bitmaps stay in FilterManager
			// and are reused by the next initFilterBar.
			mFilterItems = null;
			ll_hsv_filterBar.removeAllViews();
			mFilterBarViews.clear();
			isFilterBarInited = false;
		}
	}

	private void initViews() {	
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		tv_continue = (TextView) findViewById(R.id.tv_continue);
		tv_continue.setOnClickListener(this);
		
		ll_imagebox = (RelativeLayout) findViewById(R.id.ll_imagebox);
		
		mFilterImage = (ImageView)findViewById(R.id.filter_image);
		
		hsv_filterBar = (HorizontalScrollView) findViewById(R.id.hlv_filter_bar);
		ll_hsv_filterBar = (LinearLayout) findViewById(R.id.ll_hsc_filter_bar);
		
		tag_list = (HorizontalListView) findViewById(R.id.tag_list);
		mShowTagListAdapter = new ShowTagListAdapter(mContext);
		tag_list.setAdapter(mShowTagListAdapter);
		tag_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mShowTagListAdapter.setCurrentSelectPosition(position);
				mShowTagListAdapter.notifyDataSetChanged();
				// only one tag overlay is kept above the image
				if(ll_imagebox.getChildCount() > 1)
					ll_imagebox.removeView(ll_imagebox.getChildAt(1));
				// The drawable is looked up by name from the list position; for example, position
				// 3 resolves "show_tag_3".
				int resID = getResources().getIdentifier("show_tag_" + String.valueOf(position), "drawable", getPackageName());
				
				// The overlay is sized to the box's current size and inserted at index 1, so it is
				// drawn above the image at index 0.
				mTagView = new TouchView(mContext, ll_imagebox.getWidth(), ll_imagebox.getHeight());
				mTagView.setImageResource(resID);
				ll_imagebox.addView(mTagView, 1);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_continue:
			// A position below zero means no tag has been chosen, and export requires one.
			if(mShowTagListAdapter.getCurrentSelectPosition() < 0) {
				BitmapUtil.showToast(mContext, R.string.please_selecet_a_tag);
			} else {
				// The drawing cache captures the image together with the tag overlay, exactly as
				// laid out on screen.
				ll_imagebox.setDrawingCacheEnabled(true);   
				ll_imagebox.buildDrawingCache();   
				Bitmap b1 = ll_imagebox.getDrawingCache();
				
				File file = saveBitmap(b1, 100, "show.png");
				// The thumbnail is b1 scaled by BitmapUtil.scaleImage with 300 by 300 bounds and
				// saved at quality 40; the full image is saved at 100.
				File file_thumb = saveBitmap(BitmapUtil.scaleImage(b1, 300f, 300f), 40, "show_thumb.png");
				// Both files are written before the cache is destroyed and b1 is recycled.
				ll_imagebox.destroyDrawingCache();
				b1.recycle();
	
				// The upload screen opens only when both writes returned a file; otherwise the
				// click has no visible effect.
				if (file != null && file_thumb != null) {
					Intent showIntent = new Intent(mContext, ShowUploadView.class);
					showIntent.putExtra("file_path", file.getAbsolutePath());
					showIntent.putExtra("file_thumb_path", file_thumb.getAbsolutePath());
					showIntent.putExtra("tag_position", mShowTagListAdapter.getCurrentSelectPosition());
					startActivity(showIntent);
				}
			}
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * Creates FILE_PATH if needed, overwrites filename there and compresses WEBP at the given
	 * quality (0 to 100) whatever extension the name carries. Any exception is printed and gives
	 * null.
	 */
	private File saveBitmap(Bitmap bitmap, int quality, String filename) {
		try {
			File sddir= new File( FILE_PATH );
			Boolean status = true;
			if(!sddir.exists())
				status = sddir.mkdirs();
			// The mkdirs result is only logged; a directory that still does not exist makes the
			// FileOutputStream constructor throw, which returns null.
			MyLog.e(TAG, String.valueOf(status));
			File file = new File(FILE_PATH, filename);
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.WEBP, quality,
						fos);
				fos.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Click handler bound to one filter item and to that item's selection view, which it moves the
	 * highlight to.
	 */
	public class OnFilterItemClick implements View.OnClickListener {

		private FilterResItem item = null;
		private View mFilterView = null;

		public OnFilterItemClick(FilterResItem item, View v) {
			this.item = item;
			this.mFilterView = v;
		}

		@Override
		public void onClick(View v) {
			// ignore clicks within one second of the previous one
			if (System.currentTimeMillis() - lastSeekBarChangeTime >= 1000) {
				lastSeekBarChangeTime = System.currentTimeMillis();
				// Moves the highlight from the previous item to this one before starting the
				// render.
				mCurrentFilter.setSelected(false);
				mCurrentFilter = mFilterView;
				mCurrentFilter.setSelected(true);
				asyncFilterForType(item.getFilterType());
				MyLog.d(TAG, item.getFilterName() + "Clicked ");
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initFilterBar() {
		// The thumbnail is 80 by 80 units converted to pixels by BitmapUtil.getPixel.
		if (mBitmap != null && mSmallBitmap == null)
			mSmallBitmap = BitmapUtil.getSmallBitmap(mBitmap, BitmapUtil.getPixel(80, mContext),
					BitmapUtil.getPixel(80, mContext));
		
		mListInflater = LayoutInflater.from(this);
		mFilterItems = FilterManager.getFilterManager(this).getFilterItems();
		hsv_filterBar.setHorizontalScrollBarEnabled(false);
		
		for (final FilterResItem item : mFilterItems) {
			View v = mListInflater.inflate(R.layout.item_filterbar, null);
			RelativeLayout filter_selected = (RelativeLayout) v
					.findViewById(R.id.rl_filter_selected);
			TextView filter_name = (TextView) v.findViewById(R.id.tv_filter);
			final ImageView filter_image = (ImageView) v.findViewById(R.id.iv_filter);
			filter_name.setText(item.getFilterName());

			v.findViewById(R.id.rl_filter).setOnClickListener(
					new OnFilterItemClick(item, filter_selected));
			
			MyLog.e(TAG, (item.getFilterBitmap() == null ? "item.getFilterBitmap() == null" : "item.getFilterBitmap() != null"));
			MyLog.e(TAG, (mSmallBitmap != null ? "mSmallBitmap != null" : "mSmallBitmap == null"));
			
			// A preview is rendered only for items without one; setFilterBitmap recycles any older
			// preview when the result arrives.
			if(item.getFilterBitmap() == null && mSmallBitmap != null) {
				GPUFilter.asyncFilterForType(this, mSmallBitmap,
						item.getFilterType(), new OnPostFilteredListener() {
	
							@Override
							public void postFiltered(Bitmap result) {
								if(result == null)
									MyLog.e(TAG, "渲染失败 " + item.getFilterName());
								else {
									item.setFilterBitmap(result);
									if (item.getFilterBitmap() != null) {
										filter_image.setImageBitmap(item
												.getFilterBitmap());
									}
								}
							}						 
						});
			} else if (item.getFilterBitmap() != null) {
				filter_image.setImageBitmap(item.getFilterBitmap());
			}
			mFilterBarViews.add(filter_selected);
			ll_hsv_filterBar.addView(v);
		}
		// The first item, NOFILTER, starts selected; the list must not be empty, or get(0) throws.
		mCurrentFilter = mFilterBarViews.get(0);
		mCurrentFilter.setSelected(true);
		isFilterBarInited = true;
	}

	private void asyncFilterForType(GPUFilterType filtertype) {
		GPUFilter.asyncFilterForType(this, mOrgBitmap, filtertype,
				new OnPostFilteredListener() {

					@Override
					public void postFiltered(Bitmap result) {
						if(result != null) {
							// Under the activity lock, the previously shown bitmap is recycled
							// before the new result replaces it and is displayed.
							synchronized(FilterImageActivity.this) {
								if (mBitmap != null && !mBitmap.isRecycled())
									mBitmap.recycle();
								mBitmap = null;
								mBitmap = result;
								mFilterImage.setImageBitmap(mBitmap);
							}
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		MyLog.d(TAG, "onDestroy()");
		// Recycles every preview bitmap and drops the lists, so the next getFilterItems builds
		// fresh items.
		FilterManager.getFilterManager(this).dismiss();
		BitmapUtil.recycleBitmap(mBitmap);
		BitmapUtil.recycleBitmap(mOrgBitmap);
		BitmapUtil.recycleBitmap(mSmallBitmap);
		// Removes the cached source so it is not found again after this screen ends.
		appContext.removeMemCache("memcache_tag");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Performs most of onDestroy's cleanup at once; onResume also calls this when no source
		// bitmap could be loaded.
		super.onBackPressed();
		FilterManager.getFilterManager(this).dismiss();
		BitmapUtil.recycleBitmap(mBitmap);
		BitmapUtil.recycleBitmap(mOrgBitmap);
		appContext.removeMemCache("memcache_tag");
		this.finish();
	}
}
