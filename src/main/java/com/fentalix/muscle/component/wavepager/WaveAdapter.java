package com.fentalix.muscle.component.wavepager;

/**
 * The items of a wave pager and its current index. Read by the render thread and the UI thread,
 * so every member is synchronized. This base has no items; subclasses give getCount and
 * getItemMark.
 */
public class WaveAdapter {

	private int mCurrentIndex = 0;
	private boolean mDirty = false;

	public synchronized int getCount() {
		return 0;
	}

	public synchronized WaveMark getItemMark(int position) {
		return null;
	}

	/**
	 * Called from the render thread once the pager has come to rest on an item.
	 */
	public void onSelected() {
	}

	public synchronized int getCurrentIndex() {
		return mCurrentIndex;
	}

	public synchronized void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	/**
	 * Marks the items changed: the pager reloads its marks at its next frame.
	 */
	public synchronized void notifyDataSetChanged() {
		mDirty = true;
	}

	/**
	 * True once after notifyDataSetChanged, false otherwise.
	 */
	public synchronized boolean cleanDirt() {
		boolean dirty = mDirty;
		mDirty = false;
		return dirty;
	}
}
