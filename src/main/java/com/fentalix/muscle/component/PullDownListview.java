/*
 * A PullLoadListView with the pull header, plus one more header row inflated from
 * pull_down_list_header that holds a search bar and a banner. The base constructor has already
 * added the pull header, so this row comes second, before the data. The getters expose the row's
 * views so callers can fill them and set their listeners.
 */
package com.fentalix.muscle.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;

/**
 * 圈子列表：下拉刷新、底部加载更多，列表头是下拉头和自带的搜索栏加横幅（数据前共两行）。
 */
public class PullDownListview extends PullLoadListView {

	private final RelativeLayout mBanner;
	private final RelativeLayout mSearch;
	private final ImageView mBannerImage;
	private final TextView mBannerTitle;
	private final TextView mBannerLook;

	public PullDownListview(Context context, AttributeSet attrs) {
		super(context, attrs, true);
		View banner = LayoutInflater.from(context).inflate(R.layout.pull_down_list_header, this, false);
		mBanner = (RelativeLayout) banner.findViewById(R.id.pdl_banner);
		mSearch = (RelativeLayout) banner.findViewById(R.id.rl_exit_search);
		mBannerImage = (ImageView) banner.findViewById(R.id.pdl_banner_image);
		mBannerTitle = (TextView) banner.findViewById(R.id.pdl_banner_title);
		mBannerLook = (TextView) banner.findViewById(R.id.pdl_banner_look);
		// Added with no data and not selectable, so the list's item click listener does not fire
		// for it.
		addHeaderView(banner, null, false);
	}

	public RelativeLayout getRelativeLayoutOne() {
		return mBanner;
	}

	public RelativeLayout getCircleSearchExit() {
		return mSearch;
	}

	public ImageView getImageView() {
		return mBannerImage;
	}

	public TextView getTextView() {
		return mBannerTitle;
	}

	public TextView getBannerLookTv() {
		return mBannerLook;
	}
}
