/*
 * Process-wide singleton that holds two lazily built lists of FilterResItem: filter entries, which
 * pair a display name with a GPUFilterType for the filter bar, and mix entries keyed by an icon
 * file name. Each list is created on its first get and kept, together with any preview bitmaps
 * stored on its items, until dismiss recycles those bitmaps and clears both lists. The next get
 * after a dismiss rebuilds a list from scratch.
 */
package com.fentalix.muscle.view.show;

import android.content.Context;

import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.show.lib.filter.gpu.GPUFilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
	
	private static final String TAG = "FilterManager";
	/**
	 * The single instance is held statically, so it outlives any one activity.
	 */
	private static FilterManager mFilterManager = null;
	private List<FilterResItem> mFilterItems = null;
	private List<FilterResItem> mMixItems = null;
	
	private Context mContext = null;
	
	private FilterManager(Context context) {
		mContext = context;
	}
	
	private void setContext(Context context) {
		mContext = context;
	}
	
	public static FilterManager getFilterManager(Context context) {
		if (mFilterManager == null) {
			mFilterManager = new FilterManager(context);
			MyLog.d(TAG, "new FilterManager");
		}
		// Each call rebinds the instance to the latest caller's context.
		mFilterManager.setContext(context);
		return mFilterManager;
	}
	
	
	private void addFilterItem(String fname, GPUFilterType ftype, int fdbmpid) {
		FilterResItem item = new FilterResItem();
		item.setFilterName(fname);
		// Every entry shown passes 0 as the default resource id.
		item.setFilterResId(fdbmpid);
		item.setFilterType(ftype);
		mFilterItems.add(item);
	}
	
	private void initFilterItems() {
		mFilterItems = new ArrayList<FilterResItem>();
		// The order of these calls is the order of the filter bar, and the first entry is the one
		// FilterImageActivity selects initially.
		addFilterItem("原图", GPUFilterType.NOFILTER, 0);
		addFilterItem("蓝调", GPUFilterType.DAT_LANDIAO, 0);
		addFilterItem("阿宝色", GPUFilterType.ABAO, 0);
		addFilterItem("乡情", GPUFilterType.DAT_XIAOZHEN, 0);
		addFilterItem("LOMO", GPUFilterType.DAT_LOMO, 0);
		addFilterItem("日系", GPUFilterType.RIXI, 0);
		addFilterItem("黑白", GPUFilterType.DAT_HEIBAI, 0);
		addFilterItem("优雅", GPUFilterType.DAT_WEIMEI, 0);
		addFilterItem("清新", GPUFilterType.DAT_QINGXIN, 0);
		addFilterItem("水润", GPUFilterType.DAT_FENNEN, 0);
		addFilterItem("光泽", GPUFilterType.AMARO, 0);
		addFilterItem("冬至", GPUFilterType.HUDSON, 0);
		addFilterItem("神秘", GPUFilterType.BRANNAN, 0);
		addFilterItem("寂寥", GPUFilterType.KELVIN, 0);
		addFilterItem("原生", GPUFilterType.LOFI, 0);
		addFilterItem("70年代", GPUFilterType.Y1970, 0);
	}
	
	/**
	 * Returns the same list on each call until dismiss, so preview bitmaps stored on the items
	 * persist between uses.
	 */
	public List<FilterResItem> getFilterItems() {
		if (mFilterItems == null)
			initFilterItems();
		return mFilterItems;
	}
	
	
	public List<FilterResItem> getMixItems() {
		if (mMixItems == null) {
			this.initMixItems();
		}
		
		return mMixItems;
	}
	
	private void initMixItems() {
		mMixItems = new ArrayList<FilterResItem>();		
		// Mix entries have an empty name and a null filter type; the icon names run "01" to "30"
		// and then "32".
		addMixItem("", null, "01");
		addMixItem("", null, "02");
		addMixItem("", null, "03");
		addMixItem("", null, "04");
		addMixItem("", null, "05");
		addMixItem("", null, "06");
		addMixItem("", null, "07");
		addMixItem("", null, "08");
		addMixItem("", null, "09");
		addMixItem("", null, "10");
		addMixItem("", null, "11");
		addMixItem("", null, "12");
		addMixItem("", null, "13");
		addMixItem("", null, "14");
		addMixItem("", null, "15");
		addMixItem("", null, "16");
		addMixItem("", null, "17");
		addMixItem("", null, "18");
		addMixItem("", null, "19");
		addMixItem("", null, "20");
		addMixItem("", null, "21");
		addMixItem("", null, "22");
		addMixItem("", null, "23");
		addMixItem("", null, "24");
		addMixItem("", null, "25");
		addMixItem("", null, "26");
		addMixItem("", null, "27");
		addMixItem("", null, "28");
		addMixItem("", null, "29");
		addMixItem("", null, "30");
		addMixItem("", null, "32");
	}
	
	private void addMixItem(String fname, GPUFilterType ftype, String iconFileName) {
		FilterResItem item = new FilterResItem();
		item.setFilterName(fname);
		item.setIconFileName(iconFileName);
		item.setFilterType(ftype);
		mMixItems.add(item);
	}
	
	/**
	 * Recycles each item's bitmap and then clears and nulls each list; when both lists are already
	 * null, the call does nothing.
	 */
	public void dismiss() {
		if (mFilterItems != null) {
			for (FilterResItem item : mFilterItems) {
				item.dismiss();
			}
			mFilterItems.clear();
			mFilterItems = null;
		}
		
		if (mMixItems != null) {
			for (FilterResItem item : mMixItems) {
				item.dismiss();
			}
			mMixItems.clear();
			mMixItems = null;
		}
	}
}
