package com.fentalix.muscle.component.dragsortlistview;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * CursorAdapter for DragSortListView: rows come from a layout resource, and rows swapped by a
 * drag stay swapped on screen until reset() (after the cursor was requeried in the new order).
 */
public abstract class ResourceDragSortCursorAdapter extends CursorAdapter {

	private int mLayout;
	private final LayoutInflater mInflater;
	/** list position -> cursor position, null while the order is the cursor's */
	private int[] mOrder;

	public ResourceDragSortCursorAdapter(Context context, int layout, Cursor c) {
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
	}

	public void setViewResource(int layout) {
		mLayout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(mLayout, parent, false);
	}

	/** Drops the drag order: the cursor now holds the rows in their order. */
	public void reset() {
		mOrder = null;
		notifyDataSetChanged();
	}

	void swap(int a, int b) {
		int count = getCount();
		if (a < 0 || b < 0 || a >= count || b >= count) {
			return;
		}
		if (mOrder == null || mOrder.length != count) {
			mOrder = new int[count];
			for (int i = 0; i < count; i++) {
				mOrder[i] = i;
			}
		}
		int t = mOrder[a];
		mOrder[a] = mOrder[b];
		mOrder[b] = t;
		notifyDataSetChanged();
	}

	private int map(int position) {
		return mOrder != null && position >= 0 && position < mOrder.length ? mOrder[position] : position;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(map(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(map(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(map(position), convertView, parent);
	}
}
