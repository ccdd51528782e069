/*
 * Searches circle posts by keyword (title or content mode), level and tag, and shows results in a
 * pull-to-load list that opens a post's detail screen. The search button resets paging and calls
 * startSearch, which broadcasts the query with the current page number. refreshResult appends each
 * returned page to jsonStringList and rebuilds resultList from all stored pages, and onLoadMore
 * asks for the next page. mNowPage, currentSearchAll, the page and row lists and the tag selection
 * array are shared state read by startSearch and updated by the click handlers and refreshResult.
 * loadingDialog is shown per search and dismissed on a result, a failure or an empty query.
 */
package com.fentalix.muscle.view.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.MobiSearchResultAdapter;
import com.fentalix.muscle.component.DownListView;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.view.AbstractView;
import com.fentalix.muscle.view.CircleItemDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MobiCircleSearchView extends AbstractView implements View.OnClickListener,
		DownListView.PullDownListViewListener {

	private static final String TAG = "MobiCircleSearchView";

	private MobiCircleSearchView mContext = null;

	private ActionReceiver mReceiver = null;

	/* XML */
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_choice;
	private TextView label;
	private EditText et_search_keywords;
	private GridView tag_grid;
	private RelativeLayout btn_search;
	private TextView tv_search;
	private DownListView list_result;
	private RelativeLayout rl_choise;
	private TextView tv_by_title;
	private TextView tv_by_content;

	/* Data */
	private boolean[] isTagsChoise = new boolean[8];
	/**
	 * Supplies the tag names; startSearch reads names at indexes 4 and up through getItem.
	 */
	private SearchTagsAdapter mSearchTagsAdapter = null;

	/**
	 * Holds the flattened rows of every loaded page. refreshResult replaces it with a fresh list,
	 * and the adapter receives it through changeData.
	 */
	private List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
	/**
	 * Holds one raw JSON array string per loaded page. Its size is the page count, and mNowPage is
	 * taken from it.
	 */
	private List<String> jsonStringList = new ArrayList<String>();
	private MobiSearchResultAdapter mMobiSearchResultAdapter = null;

	/**
	 * 0 searches titles and 1 searches content; it is set by the mode options and sent as the
	 * "type" extra.
	 */
	private int mSearchType = 0;

	/* 当前已加载的页数，作为下一次查询的页码 */
	private int mNowPage = 0;

	/* 该类变量只用来标记查询是否已查到所有数据 */
	private boolean currentSearchAll = false;

	/**
	 * The receiver is created once and reused, and it listens for the network-failure and
	 * search-result refresh actions.
	 */
	public void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_MOBI_CIRCLE_SEARCH);
		}
		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshmobicirclesearchresult");
		// 注册具体广播接收者
		registerReceiver(mReceiver, filter);
	}

	public void unregisterReceiver() {
		try {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created last in onCreate; onClick shows it for a search, and refreshResult, requestFail or
	 * an empty query dismisses it.
	 */
	private Dialog loadingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.mobi_circle_search);
		// The views must be looked up before initView attaches adapters to them.
		autoLoad_mobi_circle_search();
		initView();
		registerReceiver();
		loadingDialog = BitmapUtil.createLoadingDialog(mContext);
	}

	public void autoLoad_mobi_circle_search() {
		/* 获取XMl文件各对象 */
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.btn_search);

		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.GONE);

		label = (TextView) findViewById(R.id.label);
		label.setOnClickListener(this);

		et_search_keywords = (EditText) findViewById(R.id.et_search_keywords);
		et_search_keywords.setOnClickListener(this);

		tag_grid = (GridView) findViewById(R.id.tag_grid);

		btn_search = (RelativeLayout) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		tv_search = (TextView) findViewById(R.id.tv_search);
		// The first matching state set wins, so the pressed entry must come before the empty set,
		// which matches every state: white while pressed, the search colour otherwise.
		ColorStateList colors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] {
						this.getResources().getColor(R.color.white),
						this.getResources().getColor(R.color.mobi_search_btn) });
		tv_search.setTextColor(colors);

		list_result = (DownListView) findViewById(R.id.list_result);

		rl_choise = (RelativeLayout) findViewById(R.id.rl_choise);
		rl_choise.setOnClickListener(this);
		rl_choise.setVisibility(View.GONE);

		// A selected label means the mode panel is closed; clicking the label flips this.
		label.setSelected(true);

		tv_by_title = (TextView) findViewById(R.id.tv_by_title);
		tv_by_title.setOnClickListener(this);

		tv_by_content = (TextView) findViewById(R.id.tv_by_content);
		tv_by_content.setOnClickListener(this);
	}

	private void initView() {
		mSearchTagsAdapter = new SearchTagsAdapter();
		tag_grid.setAdapter(mSearchTagsAdapter);
		tag_grid.setOnItemClickListener(new ListItemClick());

		// One listener class serves both the tag grid and the result list and tells them apart by
		// the parent view id.
		list_result.setOnItemClickListener(new ListItemClick());

		mMobiSearchResultAdapter = new MobiSearchResultAdapter(mContext,
				resultList);
		list_result.setPullLoadEnable(true);
		list_result.setXListViewListener(this);
		list_result.setAdapter(mMobiSearchResultAdapter);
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

		unregisterReceiver();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.onBackPressed();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Selections at indexes 0 to 3 become the "level" extra as a list of indexes, and those from 4
	 * up become the "tag" extra as a list of tag names. For example, choices at 0, 2 and 5 give
	 * level "0,2" and the name at index 5 as the tag. The leading comma is cut off with
	 * substring(1). If keywords, levels and tags are all blank, a toast is shown, the dialog is
	 * closed and nothing is broadcast.
	 */
	private void startSearch() {
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_MOBI_CIRCLE_SEARCH);
		bdIntent.putExtra("type", mSearchType);
		bdIntent.putExtra("page", mNowPage);

		String search_keywords = et_search_keywords.getText()
				.toString();
		StringBuffer levelString = new StringBuffer();
		StringBuffer tagString = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			if (isTagsChoise[i]) {
				levelString.append(",").append(i);
			}
		}

		for (int i = 4; i < isTagsChoise.length; i++) {
			if (isTagsChoise[i]) {
				tagString.append(",").append(
						mSearchTagsAdapter.getItem(i).toString());
			}
		}

		if (StringUtil.isBlank(search_keywords)
				&& StringUtil.isBlank(levelString.toString())
				&& StringUtil.isBlank(tagString.toString())) {
			BitmapUtil.showToast(mContext, R.string.choose_condition_keywords);
			loadingDialog.dismiss();
		} else {
			bdIntent.putExtra("key_words", et_search_keywords.getText()
					.toString());

			if (StringUtil.isNotBlank(tagString.toString())) {
				// An empty string is sent when nothing is chosen, so the "tag" and "level" extras
				// are always present.
				bdIntent.putExtra("tag",
						tagString.substring(1, tagString.length()).toString());
			} else {
				bdIntent.putExtra("tag", "");
			}
			if (StringUtil.isNotBlank(levelString.toString())) {
				bdIntent.putExtra("level",
						levelString.substring(1, levelString.length())
								.toString());
			} else {
				bdIntent.putExtra("level", "");
			}
			MyLog.e(TAG, "key_words" + et_search_keywords.getText().toString());
			sendBroadcast(bdIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.label:
			if (label.isSelected()) {
				label.setSelected(false);
				rl_choise.setVisibility(View.VISIBLE);
			} else {
				label.setSelected(true);
				rl_choise.setVisibility(View.GONE);
			}
			break;
		case R.id.et_search_keywords:
			label.setSelected(true);
			rl_choise.setVisibility(View.GONE);
			break;
		case R.id.btn_search:
			// Paging state is reset before startSearch so the query goes out as page 0 with an
			// empty result list. The keyboard is then hidden using the window token of the view
			// that has focus.
			loadingDialog.show();
			
			jsonStringList.clear();
			resultList.clear();
			mMobiSearchResultAdapter.changeData(resultList);
			mNowPage = 0;
			currentSearchAll = false;
			startSearch();

			rl_choise.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mContext.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.rl_choise:
			label.setSelected(true);
			rl_choise.setVisibility(View.GONE);
			break;
		case R.id.tv_by_title:
			mSearchType = 0;
			label.setSelected(true);
			label.setText(R.string.title);
			et_search_keywords
					.setHint(R.string.search_circle_hint_title);
			rl_choise.setVisibility(View.GONE);
			break;
		case R.id.tv_by_content:
			mSearchType = 1;
			label.setSelected(true);
			label.setText(R.string.content);
			et_search_keywords
					.setHint(R.string.search_circle_hint_content);
			rl_choise.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.tag_grid:

				// Tapping a tag flips its flag, and the redraw applies the selected or unselected
				// style.
				if (isTagsChoise[position]) {
					isTagsChoise[position] = false;
				} else {
					isTagsChoise[position] = true;
				}
				mSearchTagsAdapter.notifyDataSetChanged();

				break;
			case R.id.list_result:
				Map<String, String> m = resultList.get(position);
				String url = m.get("post_url").toString();
				// The row's "level" must hold an integer string; it is passed on as an int extra
				// together with the url, title and thumbnail fields read above.
				int level = Integer.parseInt(m.get("level").toString());

				String title = m.get("post_title").toString();

				String share_thumb = m.get("post_forward_url").toString();

				String thumb = m.get("post_thumb").toString();

				/* 跳转到详情页面 */
				Intent mIntent = new Intent(mContext, CircleItemDetailView.class);
				mIntent.putExtra("circle_item_url", url);
				mIntent.putExtra("circle_item_title", title);
				mIntent.putExtra("circle_item_thumb_url", thumb);
				mIntent.putExtra("circle_item_share_thumb_url", share_thumb);
				mIntent.putExtra("level", level);
				startActivity(mIntent);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * The names come from the search_tags array resource, loaded when the adapter is built in
	 * initView, after mContext is set. Both branches set colour and background, so a reused row
	 * view always shows the current selection.
	 */
	public class SearchTagsAdapter extends BaseAdapter {

		String[] tagsName = mContext.getResources().getStringArray(
				R.array.search_tags);

		@Override
		public int getCount() {
			return tagsName.length;
		}

		@Override
		public String getItem(int position) {
			return tagsName[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_choise_word, null);
			}
			TextView mTextView = (TextView) convertView
					.findViewById(R.id.muscle_name_choise);
			mTextView.setText(tagsName[position]);

			if (isTagsChoise[position]) {
				mTextView
						.setTextColor(MobiCircleSearchView.this.getResources()
								.getColor(R.color.white));
				convertView
						.setBackgroundResource(R.drawable.search_bg_label_ov);
			} else {
				mTextView
						.setTextColor(MobiCircleSearchView.this.getResources()
								.getColor(R.color.mobi_search_tag));
				convertView.setBackgroundResource(R.drawable.search_bg_label);
			}
			return convertView;
		}
	}

	/**
	 * A page with fewer than 10 posts, or a blank "list_posts", marks the search as complete. For
	 * example, pages of 10, 10 and 4 posts leave mNowPage at 3 and call setAll after the third. A
	 * toast is shown when no rows have been loaded at all.
	 */
	public void refreshResult(String json) {
		loadingDialog.dismiss();
		String str;
		try {
			str = StringUtil.getJsonString(new JSONObject(json), "list_posts");
			if (StringUtil.isNotBlank(str)) {
				JSONArray mJsonArray = new JSONArray(str);
				if (mJsonArray.length() < 10) {
					currentSearchAll = true;
				}

				jsonStringList.add(str);
				resultList = jsonToList(jsonStringList);
				mMobiSearchResultAdapter.changeData(resultList);
			} else {
				currentSearchAll = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The count is taken from stored pages even after a JSONException, so a page that failed
		// to parse is not counted and is requested again on the next load-more.
		mNowPage = jsonStringList.size();
		if (currentSearchAll) {
			/* 全部数据已经加载完成 */
			list_result.setAll();
		}
		if (resultList.size() == 0) {
			BitmapUtil.showToast(mContext, R.string.search_result_null);
		}
	}
	
	public void requestFail() {
		loadingDialog.dismiss();
	}

	@Override
	public void onLoadMore() {
		// The next page uses mNowPage and whatever keywords, mode and tags are set now.
		startSearch();
	}

	/**
	 * Every call rebuilds all rows from all stored pages and skips blank page strings. A null
	 * argument returns null. A JSONException keeps the rows parsed before it.
	 */
	private List<Map<String, String>> jsonToList(List<String> jsonStringList) {
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		if (jsonStringList != null) {
			String str;
			try {
				for (int j = 0; j < jsonStringList.size(); j++) {
					str = jsonStringList.get(j).toString();
					if (StringUtil.isNotBlank(str)) {
						JSONArray mJsonArray = new JSONArray(str);
						JSONObject json;
						Map<String, String> m;
						Iterator<String> keys;
						for (int i = 0; i < mJsonArray.length(); i++) {
							json = StringUtil.getJsonObject(mJsonArray, i);
							m = new HashMap<String, String>();
							keys = json.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = StringUtil.getJsonString(json,
										key);
								m.put(key, value);
							}
							myList.add(m);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myList = null;
		}
		return myList;
	}
}
