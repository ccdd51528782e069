/*
 * Binds rows of a news cursor to list items. newView inflates the item_muscle_news layout, and
 * bindView reads the at_aid, at_title and at_summary columns. It stores the id as the row view's
 * content description and writes the title and summary into two text views. The layout id given to
 * the constructor goes only to the superclass; newView inflates item_muscle_news no matter what
 * was passed.
 */
package com.fentalix.muscle.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.utils.StringUtil;

import java.util.HashMap;

public class MuscleNewsAdapter extends ResourceCursorAdapter {

	public HashMap<String, HashMap<String, Object>> mItemMap = new HashMap<String, HashMap<String, Object>>();

	private LayoutInflater mInflater = null;
	private Activity mContext = null;
	private int mItemLayoutId = 0;

	public MuscleNewsAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);

		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException at construction.
		mContext = (Activity) context;
		mInflater = mContext.getLayoutInflater();
		mItemLayoutId = R.layout.item_muscle_news;
	}

	@Override
	public void setViewResource(int layout) {
		super.setViewResource(layout);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(mItemLayoutId, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (view == null) {
			view = mInflater.inflate(mItemLayoutId, null, false);
		}

		// All three columns must be in the cursor's projection, since getColumnIndex yields -1 for
		// a missing one.
		String at_aid = StringUtil.parseNull(cursor.getString(cursor
				.getColumnIndex("at_aid")));
		String at_title = StringUtil.parseNull(cursor.getString(cursor
				.getColumnIndex("at_title")));
		String at_summary = StringUtil.parseNull(cursor.getString(cursor
				.getColumnIndex("at_summary")));

		view.setContentDescription(at_aid);
		TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
		tv_id.setText(at_title);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(at_summary);

	}

}
