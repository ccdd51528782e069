package com.fentalix.muscle.view.show;

import android.graphics.Bitmap;

import com.fentalix.muscle.show.lib.filter.gpu.GPUFilterType;

/**
 * Holds one filter-bar or mix entry: display name, default resource id, GPUFilterType (NOFILTER by
 * default), icon file name and a preview bitmap that the item owns and recycles when it is
 * replaced or dismissed.
 */
public class FilterResItem {

	private String filter_name = "";
	
	private Bitmap filter_bmp = null;
	private int filter_defaultBmpid = 0;
	private GPUFilterType filter_type = GPUFilterType.NOFILTER;
	
	private String filter_iconFileName;
	
	public void setFilterName(String name) {
		this.filter_name = name;
	}
	
	public String getFilterName() {
		return this.filter_name;
	}
	
	/**
	 * Recycles the bitmap held before storing bmp, so callers must not keep using the old one.
	 */
	public void setFilterBitmap(Bitmap bmp) {
		if (this.filter_bmp != null && !this.filter_bmp.isRecycled()) {
			this.filter_bmp.recycle();
		}
		this.filter_bmp = null;
		this.filter_bmp = bmp;
	}
	
	public Bitmap getFilterBitmap() {
		return this.filter_bmp;
	}
	
	public void setFilterResId(int resId) {
		this.filter_defaultBmpid = resId;
	}
	
	public int getFilteResId() {
		return this.filter_defaultBmpid;
	}
	
	public void setFilterType(GPUFilterType type) {
		this.filter_type = type;
	}
	
	public GPUFilterType getFilterType() {
		return this.filter_type;
	}
	
	/**
	 * Recycles the preview and clears it; afterwards getFilterBitmap returns null, so a later
	 * initFilterBar renders the preview again.
	 */
	public void dismiss() {
		if (this.filter_bmp != null && !this.filter_bmp.isRecycled()) {
			this.filter_bmp.recycle();
		}
		this.filter_bmp = null;
	}

	public void setIconFileName(String iconFileName) {
		this.filter_iconFileName = iconFileName;
	}

	public String getIconFileName() {
		return this.filter_iconFileName;
	}
}
