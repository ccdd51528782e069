/*
 * A list for the tag show screen that adds one inflated header on top of PullLoadListView's
 * pull-to-refresh and load-more. The header holds a background image, a back button, a title and
 * hot/new switches. These views are looked up once in the constructor and handed out through
 * getters, so the owning screen fills them and attaches their listeners.
 */
package com.fentalix.muscle.view.show;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.component.PullLoadListView;

/**
 * 标签秀列表：下拉刷新、底部加载更多，列表头是下拉头和自带的标签头图与最热/最新切换。
 */
public class PullDownShowListView extends PullLoadListView {

	private final ImageView mHeadBg;
	private final RelativeLayout mBack;
	private final TextView mTitle;
	private final RelativeLayout mHot;
	private final RelativeLayout mNew;
	private final TextView mHotText;
	private final TextView mNewText;

	public PullDownShowListView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
		// Inflated against this list for its layout parameters but not attached; addHeaderView
		// below adds it.
		View head = LayoutInflater.from(context).inflate(R.layout.show_list_header, this, false);
		mHeadBg = (ImageView) head.findViewById(R.id.psl_head_bg);
		mBack = (RelativeLayout) head.findViewById(R.id.rl_back);
		mTitle = (TextView) head.findViewById(R.id.psl_title);
		mHot = (RelativeLayout) head.findViewById(R.id.rl_hot);
		mNew = (RelativeLayout) head.findViewById(R.id.rl_new);
		mHotText = (TextView) head.findViewById(R.id.psl_tv_hot);
		mNewText = (TextView) head.findViewById(R.id.psl_tv_new);
		// Null data and isSelectable false keep taps on the header from arriving as list item
		// clicks.
		addHeaderView(head, null, false);
	}

	public ImageView getHeadBg() {
		return mHeadBg;
	}

	public RelativeLayout getRLBack() {
		return mBack;
	}

	public TextView getTitle() {
		return mTitle;
	}

	public RelativeLayout getHotRl() {
		return mHot;
	}

	public RelativeLayout getNewRl() {
		return mNew;
	}

	public TextView getTextViewHot() {
		return mHotText;
	}

	public TextView getTextViewNew() {
		return mNewText;
	}

	/** Everything is loaded (setAll). */
	public void loadAll() {
		setAll();
	}
}
