/*
 * Shows the circle home screen: an auto-scrolling banner of top articles and four three-row
 * article lists for levels 0 to 3 (jianzhi, zengji, shuaku, jiankang). When offline it shows three
 * lists of locally bundled titles instead. Requests go out as "mobicustomUIAction" broadcasts from
 * getTopArticle, getTopThreeArticlesWithLevel and onCreate. Results come back through the public
 * methods refreshTopArticle, refreshArticleList, requestArticlesFail and stopRefresh, which take
 * the JSON text of a response. Per-level page counters, the row lists and the static
 * mCurrentPosition and mChangeZan pair are shared between the click handlers, the refresh methods
 * and onResume. Together they keep paging and counts in step.
 */
package com.fentalix.muscle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.adapter.MobiCircleFirstListAdapter;
import com.fentalix.muscle.adapter.MobiCircleFirstNativeArticleAdapter;
import com.fentalix.muscle.component.RefreshScrollView;
import com.fentalix.muscle.component.ViewFlow;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.ActionReceiver;
import com.fentalix.muscle.receiver.ActionType;
import com.fentalix.muscle.receiver.ReceiverFactory;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.search.MobiCircleSearchView;
import com.fentalix.muscle.view.user.RunLoginView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 圈子第一个界面
 * 
 */
@SuppressLint("InflateParams")
public class MobiCircleFirstView extends AbstractView implements
		View.OnClickListener {
	/**
	 * Log tag passed to MyLog when a page counter is logged before each change request.
	 */
	private static final String TAG = "MobiCircleFirstView";
	
	/**
	 * This activity itself, assigned first in onCreate. It serves as the Context for views,
	 * intents, the image loader and receiver unregistration, so it is null until onCreate runs.
	 */
	private MobiCircleFirstView mContext = null;
	/**
	 * Created lazily by registerReceiver. It is set back to null after unregistering, so a second
	 * unregisterReceiver call does nothing.
	 */
	private ActionReceiver mReceiver = null;

	/**
	 * The two scroll views take turns being visible. narmal_content wraps the network content
	 * (rl_content) and native_content wraps the local titles (ll_native). refreshArticleList and
	 * requestArticlesFail switch between them.
	 */
	private RefreshScrollView narmal_content;
	private RefreshScrollView native_content;
	private LinearLayout rl_content;
	private LinearLayout ll_native;

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_choice;

	/**
	 * Banner rows, replaced by every refreshTopArticle call. AutoScrollAdapter indexes this list
	 * by position % mPageCount, so it is read at indexes 0 to mPageCount - 1.
	 */
	private List<Map<String, String>> topArticleList = new ArrayList<Map<String, String>>();
	/**
	 * One list of rows per level. The level numbers 0 to 3 map to jianzhi, zengji, shuaku and
	 * jiankang everywhere in this class: switch cases, intent extras, mCurrentPosition and the
	 * find bar setting.
	 */
	private List<Map<String, String>> jianzhiList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> zengjiList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> shuakuList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> jiankangList = new ArrayList<Map<String, String>>();

	/**
	 * A new adapter is created only when the level's page counter is 0; otherwise the existing one
	 * gets changeData. onResume and refreshCount therefore touch an adapter only after a response
	 * for that level has filled its list.
	 */
	private MobiCircleFirstListAdapter jianzhiAdapter = null;
	private MobiCircleFirstListAdapter zengjiAdapter = null;
	private MobiCircleFirstListAdapter shuakuAdapter = null;
	private MobiCircleFirstListAdapter jiankangAdapter = null;

	private ListView list_jianzhi;
	private ListView list_zengji;
	private ListView list_shuaku;
	private ListView list_jiankang;

	/**
	 * Each change_0N button asks for the next three articles of level N-1, and each more_0N button
	 * opens MobiCircleView for that level. For example, change_01 and more_01 both act on level 0.
	 */
	private RelativeLayout change_02;
	private RelativeLayout more_02;
	private RelativeLayout change_01;
	private RelativeLayout more_01;
	private RelativeLayout change_04;
	private RelativeLayout more_04;
	private RelativeLayout change_03;
	private RelativeLayout more_03;

	/**
	 * Counts the full three-row batches received for a level, and the next change request starts
	 * at page * 3. Trace: the first response has 3 rows, so the counter goes from 0 to 1; a change
	 * request then sends start_position 3; another full batch brings the counter to 2. A batch
	 * with fewer than 3 rows leaves the counter unchanged, so the same start position is asked for
	 * again. Pull-to-refresh resets all four counters to 0.
	 */
	private int jianzhiPage = 0;
	private int zengjiPage = 0;
	private int shuakuPage = 0;
	private int jiankangPage = 0;

	/**
	 * Lists of the local titles, shown only inside native_content. Their item clicks open
	 * NativeCircleDetailView.
	 */
	private ListView native_articles01;
	private ListView native_articles02;
	private ListView native_articles03;

	/**
	 * Bottom bar of four level tabs. tv_level_01 stands for level 1 (zengji) and tv_level_02 for
	 * level 0 (jianzhi); tv_level_03 and tv_level_04 stand for levels 2 and 3.
	 */
	private LinearLayout ll_find_bar;
	private TextView tv_level_01;
	private TextView tv_level_02;
	private TextView tv_level_03;
	private TextView tv_level_04;
	/**
	 * True after onCreate and after a pull-to-refresh; false after a change button. Only while it
	 * is true does the arrival of the level 3 list show the find bar and restore the saved tab and
	 * scroll.
	 */
	public boolean isSequentialFefresh = true;

	/**
	 * Number of banner pages and indicator dots. It is also the modulus that maps the endless
	 * banner position onto topArticleList.
	 */
	private int mPageCount = 3;
	/**
	 * Built with this activity instance during field initialization. It stores the login status,
	 * user fields and the last chosen find bar level.
	 */
	Utils mUtils = new Utils(this);
	/**
	 * Display options for banner images, built in onCreate. head_default is shown while loading,
	 * for an empty URI and on failure. Images are cached on disk but not in memory and are decoded
	 * as RGB_565.
	 */
	private DisplayImageOptions ops;

	/**
	 * The dots go in ll_dot. The title, view-count and like-count texts are shared by every banner
	 * page, and each AutoScrollAdapter.getView call overwrites them.
	 */
	private LinearLayout ll_dot;
	private ViewFlow viewflow;
	private TextView banner_title;
	private TextView banner_tv_scan;
	private TextView banner_tv_zan;

	// "level,position" of the last opened article, "-1,-1" when none
	private static String mCurrentPosition = "-1,-1";
	/**
	 * Read and always cleared by refreshCount; nothing in this class sets it to true. Being
	 * static, it is shared by every instance of this activity, just like mCurrentPosition.
	 */
	public static boolean mChangeZan = false;

	/**
	 * Creates the receiver once through ReceiverFactory and registers it for five actions.
	 * onCreate calls it before any request is broadcast, so the receiver is already listening when
	 * the first replies come back.
	 */
	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_CIRCLR_LIST_FIRST);
		}
		IntentFilter filter = new IntentFilter(
				"mobicustomActionNetworkFail");
		filter.addAction("mobicustomactionrefreshcirclelistfirst");
		filter.addAction("mobicustomactionrefreshcircleitemcountsinfo");
		filter.addAction("mobicustomactionrefreshcircletoparticle");
		filter.addAction("mobicustomactionrefreshgetuserinfo");
		// This two-argument call is the Activity's registerReceiver, not this no-argument method,
		// so there is no recursion.
		registerReceiver(mReceiver, filter);
	}

	/** 取消广播 */
	public void unregisterReceiver() {
		// Any exception from unregistering, such as the receiver not being registered, is printed
		// and swallowed so that onDestroy can finish.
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
	 * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED. It returns
	 * false when there is no connectivity service, the array is null, or none is connected. Each
	 * entry's state and type name is printed to standard output along the way.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears the stored login: status false, empty phone number and password, user id 0 and
	 * uploaded flag false. It then opens RunLoginView with NEW_TASK and CLEAR_TASK, so the current
	 * task, this activity included, is cleared and the login screen starts a fresh one.
	 */
	public void newLogin() {
		mUtils.setUserLoginStatus(false);
		mUtils.setUserPhoneNumber("");
		mUtils.setUserPassword("");
		mUtils.setUserId(0);
		mUtils.setUploadedUserInfoStatus(false);

		Intent myIntent = new Intent(mContext, RunLoginView.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(myIntent);
	}

	/**
	 * Restores the level saved through setLevelFindBar by selecting its tab and scrolling
	 * narmal_content so the list's top sits 100 px below the visible top. For example, a
	 * list_zengji top of 900 for level 1 gives a scroll offset of 800. Values other than 0 to 3
	 * change nothing.
	 */
	private void initFindBar() {
		int level = mUtils.getLevelFindBar();
		switch (level) {
		case 0:
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(true);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_jianzhi.getTop() - 100);
			break;
		case 1:
			tv_level_01.setSelected(true);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_zengji.getTop() - 100);
			break;
		case 2:
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(true);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_shuaku.getTop() - 100);
			break;
		case 3:
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(true);
			narmal_content.scrollTo(0, list_jiankang.getTop() - 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: mContext must be set before registerReceiver and the image setup,
		// and setContentView must run before autoLoad_mobi_circle_first looks up views. Those
		// views must exist before requestArticlesFail runs or any reply arrives.
		super.onCreate(savedInstanceState);

		mContext = this;
		registerReceiver();

		ImageLoader.getInstance()
				.init(ImageLoaderConfiguration.createDefault(mContext));

		// Options used by every banner image that AutoScrollAdapter displays.
		ops = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(false)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		setContentView(R.layout.mobi_circle_first);
		autoLoad_mobi_circle_first();

		// When online, the banner articles are requested, and user info page 1 is requested too if
		// the user is logged in and the info was uploaded. When offline, a toast is shown and the
		// bundled titles fill the native lists.
		if (isNetworkAvailable(mContext)) {
			getTopArticle();
			if (mUtils.getUserLoginStatus() && mUtils.getUploadedUserInfoStatus()) {
				Intent bdIntent = new Intent("mobicustomUIAction");
				bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_INFO);
				bdIntent.putExtra("get_page", 1);
				sendBroadcast(bdIntent);
			}
		} else {
			BitmapUtil.showToast(mContext, "请先连网！");
			requestArticlesFail();
		}
	}

	/**
	 * Inflates the two content layouts without a parent and hands each one to its
	 * RefreshScrollView through setupContainer. Content views are looked up inside rl_content or
	 * ll_native; the title bar, scroll views and find bar come from the activity layout.
	 */
	public void autoLoad_mobi_circle_first() {
		rl_content = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.mobi_circle_normal_content, null);
		ll_native = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.mobi_circle_native_content, null);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.category_second);

		iv_choice = (ImageView) findViewById(R.id.iv_choice);
		iv_choice.setVisibility(View.VISIBLE);
		iv_choice.setOnClickListener(this);

		// viewFlow
		viewflow = (ViewFlow) rl_content.findViewById(R.id.viewflow);
		banner_tv_scan = (TextView) rl_content.findViewById(R.id.banner_tv_scan);
		banner_tv_zan = (TextView) rl_content.findViewById(R.id.banner_tv_zan);
		// The banner takes the full screen width with a 16:9 height. For example, a width of 1080
		// gives 1080 * 9 / 16 = 607 after integer division.
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		RelativeLayout.LayoutParams banner_params = (RelativeLayout.LayoutParams) viewflow
				.getLayoutParams();
		banner_params.width = dm.widthPixels;
		banner_params.height = dm.widthPixels * 9 / 16;
		viewflow.setLayoutParams(banner_params);
		ll_dot = (LinearLayout) rl_content.findViewById(R.id.ll_dot);
		banner_title = (TextView) rl_content.findViewById(R.id.banner_title);

		// 减脂
		list_jianzhi = (ListView) rl_content.findViewById(R.id.list_jianzhi);
		change_01 = (RelativeLayout) rl_content.findViewById(R.id.change_01);
		change_01.setOnClickListener(this);
		more_01 = (RelativeLayout) rl_content.findViewById(R.id.more_01);
		more_01.setOnClickListener(this);

		// 增肌
		list_zengji = (ListView) rl_content.findViewById(R.id.list_zengji);
		change_02 = (RelativeLayout) rl_content.findViewById(R.id.change_02);
		change_02.setOnClickListener(this);
		more_02 = (RelativeLayout) rl_content.findViewById(R.id.more_02);
		more_02.setOnClickListener(this);

		// 耍酷
		list_shuaku = (ListView) rl_content.findViewById(R.id.list_shuaku);
		change_03 = (RelativeLayout) rl_content.findViewById(R.id.change_03);
		change_03.setOnClickListener(this);
		more_03 = (RelativeLayout) rl_content.findViewById(R.id.more_03);
		more_03.setOnClickListener(this);

		// 健康
		list_jiankang = (ListView) rl_content.findViewById(R.id.list_jiankang);
		change_04 = (RelativeLayout) rl_content.findViewById(R.id.change_04);
		change_04.setOnClickListener(this);
		more_04 = (RelativeLayout) rl_content.findViewById(R.id.more_04);
		more_04.setOnClickListener(this);

		narmal_content = (RefreshScrollView) findViewById(R.id.narmal_content);
		narmal_content.setupContainer(mContext, rl_content);
		narmal_content.setVisibility(View.VISIBLE);
		narmal_content.setEnableRefresh(true);
		// Resets every page counter so the next list reply for each level builds a fresh adapter,
		// then requests the banner articles. Setting the flag after the request still works,
		// because the broadcast reply is handled on the main thread only after this callback
		// returns.
		narmal_content
				.setOnRefreshScrollViewListener(new RefreshScrollView.OnRefreshScrollViewListener() {
					@Override
					public void onRefresh() {
						jianzhiPage = 0;
						zengjiPage = 0;
						shuakuPage = 0;
						jiankangPage = 0;
						getTopArticle();
						isSequentialFefresh = true;
					}
				});

		// 网络不可用时
		native_content = (RefreshScrollView) findViewById(R.id.native_content);
		native_content.setupContainer(mContext, ll_native);
		native_content.setEnableRefresh(true);

		native_articles01 = (ListView) ll_native
				.findViewById(R.id.natice_articles01);
		// Each native list gets its own ListItemClick, which tells the lists apart by the parent's
		// id.
		native_articles01.setOnItemClickListener(new ListItemClick());
		native_articles02 = (ListView) ll_native
				.findViewById(R.id.natice_articles02);
		native_articles02.setOnItemClickListener(new ListItemClick());
		native_articles03 = (ListView) ll_native
				.findViewById(R.id.natice_articles03);
		native_articles03.setOnItemClickListener(new ListItemClick());

		native_content.setVisibility(View.INVISIBLE);
		native_content
				.setOnRefreshScrollViewListener(new RefreshScrollView.OnRefreshScrollViewListener() {
					@Override
					public void onRefresh() {
						jianzhiPage = 0;
						zengjiPage = 0;
						shuakuPage = 0;
						jiankangPage = 0;
						isSequentialFefresh = true;
						getTopArticle();
					}
				});

		// 底部查找框
		ll_find_bar = (LinearLayout) findViewById(R.id.ll_find_bar);
		// Stays hidden until the level 3 list arrives during a sequential refresh.
		ll_find_bar.setVisibility(View.GONE);
		tv_level_01 = (TextView) findViewById(R.id.tv_level_01);
		tv_level_01.setOnClickListener(this);
		tv_level_02 = (TextView) findViewById(R.id.tv_level_02);
		tv_level_02.setOnClickListener(this);
		tv_level_03 = (TextView) findViewById(R.id.tv_level_03);
		tv_level_03.setOnClickListener(this);
		tv_level_04 = (TextView) findViewById(R.id.tv_level_04);
		tv_level_04.setOnClickListener(this);

		// State lists are matched in order: pressed gives white, selected gives white, and the
		// empty set matches anything else with ll_find_bar_normal. The empty set must therefore
		// come last.
		ColorStateList csl = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { getResources().getColor(R.color.white),
						getResources().getColor(R.color.white),
						getResources().getColor(R.color.ll_find_bar_normal) });
		tv_level_01.setTextColor(csl);
		tv_level_02.setTextColor(csl);
		tv_level_03.setTextColor(csl);
		tv_level_04.setTextColor(csl);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides SecondView's pager whenever this screen returns to the front.
		if (SecondView.mMobiWavePager != null)
			SecondView.mMobiWavePager.setVisibility(View.GONE);

		// Redraws lists whose rows were changed while another screen was open, such as the view
		// count that ListItemClick raises before opening a detail page. The size check skips
		// levels that have no reply yet.
		if (jianzhiList.size() > 0)
			jianzhiAdapter.notifyDataSetChanged();

		if (zengjiList.size() > 0)
			zengjiAdapter.notifyDataSetChanged();

		if (shuakuList.size() > 0)
			shuakuAdapter.notifyDataSetChanged();

		if (jiankangList.size() > 0)
			jiankangAdapter.notifyDataSetChanged();

		refreshCount();
	}

	/**
	 * Reads the "level,position" pair. "-1,-1" gives level -1, so nothing changes. For example,
	 * "2,1" with mChangeZan true and post_like "5" sets shuakuList row 1 to "6" and redraws that
	 * list.
	 */
	private void refreshCount() {
		int level = Integer.parseInt(mCurrentPosition.split(",")[0]);
		int position = Integer.parseInt(mCurrentPosition.split(",")[1]);

		if (level >= 0 && mChangeZan) {
			switch (level) {
			case 0:// 减脂
				int post_like = Integer
						.parseInt(jianzhiList.get(position).get("post_like"));
				jianzhiList
						.get(position)
						.put("post_like", String.valueOf((post_like + 1)));
				jianzhiAdapter.notifyDataSetChanged();
				break;
			case 1:// 增肌
				post_like = Integer
						.parseInt(zengjiList.get(position).get("post_like"));
				zengjiList.get(position)
						.put("post_like", String.valueOf((post_like + 1)));
				zengjiAdapter.notifyDataSetChanged();
				break;
			case 2:// 耍酷
				post_like = Integer
						.parseInt(shuakuList.get(position).get("post_like"));
				shuakuList.get(position)
						.put("post_like", String.valueOf(post_like + 1));
				shuakuAdapter.notifyDataSetChanged();
				break;
			case 3:// 健康
				post_like = Integer
						.parseInt(jiankangList.get(position).get("post_like"));
				jiankangList.get(position)
						.put("post_like", String.valueOf(post_like + 1));
				jiankangAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		// Both statics are cleared even when nothing was applied, so one like is counted at most
		// once.
		mChangeZan = false;
		mCurrentPosition = "-1,-1";
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters the receiver so it is not left attached after the activity is gone. System.gc
	 * only asks the runtime to collect garbage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();

		System.gc();
	}

	/**
	 * Opens the full list for one level, passing it as the "level" extra.
	 */
	private void skipToCircle(int level) {
		Intent myIntent = new Intent(mContext, MobiCircleView.class);
		myIntent.putExtra("level", level);
		startActivity(myIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choice:
			startActivity(new Intent(mContext, MobiCircleSearchView.class));
			break;

		case R.id.tv_level_01:
			mUtils.setLevelFindBar(1);
			tv_level_01.setSelected(true);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_zengji.getTop() - 100);
			break;
		case R.id.tv_level_02:
			mUtils.setLevelFindBar(0);
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(true);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_jianzhi.getTop() - 100);
			break;
		case R.id.tv_level_03:
			mUtils.setLevelFindBar(2);
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(true);
			tv_level_04.setSelected(false);
			narmal_content.scrollTo(0, list_shuaku.getTop() - 100);
			break;
		case R.id.tv_level_04:
			mUtils.setLevelFindBar(3);
			tv_level_01.setSelected(false);
			tv_level_02.setSelected(false);
			tv_level_03.setSelected(false);
			tv_level_04.setSelected(true);
			narmal_content.scrollTo(0, list_jiankang.getTop() - 100);
			break;

		case R.id.change_02:
			isSequentialFefresh = false;
			getTopThreeArticlesWithLevel(1);
			break;
		case R.id.more_02:
			skipToCircle(1);
			break;

		case R.id.change_01:
			isSequentialFefresh = false;
			getTopThreeArticlesWithLevel(0);
			break;
		case R.id.more_01:
			skipToCircle(0);
			break;

		case R.id.change_03:
			isSequentialFefresh = false;
			getTopThreeArticlesWithLevel(2);
			break;
		case R.id.more_03:
			skipToCircle(2);
			break;

		case R.id.change_04:
			isSequentialFefresh = false;
			// Sends the request only when the current level 3 batch has exactly three rows;
			// otherwise the click only clears the flag.
			if (jiankangList.size() == 3) {
				getTopThreeArticlesWithLevel(3);
			}
			break;
		case R.id.more_04:
			skipToCircle(3);
			break;
		}
	}

	/** 刷新顶部轮播文章 */
	public void refreshTopArticle(String jsonStr) {
		// Rebuilds the banner from scratch: it clears the old dots, hides the find bar and parses
		// the new rows.
		ll_dot.removeAllViews();
		ll_find_bar.setVisibility(View.GONE);
		topArticleList = jsonToList(jsonStr);
		mAutoScrollAdapter = new AutoScrollAdapter();
		viewflow.setAdapter(mAutoScrollAdapter);
		// Pages advance every 3500 ms. Starting at mPageCount * 1000 = 3000 shows row 0, because
		// 3000 % 3 = 0, and leaves room to swipe backward, since the adapter's count is
		// Integer.MAX_VALUE.
		viewflow.setTimeSpan(3500);
		viewflow.setSelection(mPageCount * 1000);
		viewflow.startAutoFlowTimer();

		// Dots are built only when there is more than one page. The dot at mNowBannerPos gets
		// icon_point and the others get icon_point_ov.
		if (mPageCount > 1) {
			dotImageViews = new ImageView[mPageCount];
			for (int i = 0; i < mPageCount; i++) {
				ImageView imageView = new ImageView(mContext);
				dotImageViews[i] = imageView;
				if (i == mNowBannerPos) {
					dotImageViews[i]
							.setBackgroundResource(R.drawable.icon_point);
				} else {
					dotImageViews[i]
							.setBackgroundResource(R.drawable.icon_point_ov);
				}

				ll_dot.addView(dotImageViews[i]);

			}
		}

		viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				// Reduces the endless position to a page index. For example, position 3004 gives
				// 3004 % 3 = 1, so dot 1 is highlighted and the rest are dimmed.
				mNowBannerPos = position % mPageCount;
				for (int i = 0; i < mPageCount; i++) {
					if (i == position % mPageCount) {
						dotImageViews[i]
								.setBackgroundResource(R.drawable.icon_point);
					} else {
						dotImageViews[i]
								.setBackgroundResource(R.drawable.icon_point_ov);
					}
				}
			}
		});
	}

	/**
	 * Ends the refresh animation on both scroll views, whichever one is visible.
	 */
	public void stopRefresh() {
		native_content.stopRefresh();
		narmal_content.stopRefresh();
	}

	/** 刷新文章列表 */
	public void refreshArticleList(int level, String jsonStr) {
		// Any list reply switches back to the network content and ends its refresh.
		narmal_content.setVisibility(View.VISIBLE);
		native_content.setVisibility(View.INVISIBLE);

		narmal_content.stopRefresh();
		// Each level's block parses the rows, builds or updates the adapter, advances the page
		// counter on a full batch and then fixes the ListView height. A fixed height lets every
		// row show inside the outer scroll view without the list scrolling on its own.
		int totalHeight = 0;
		LinearLayout.LayoutParams params;
		switch (level) {
		case 0:
			jianzhiList = jsonToList(jsonStr);
			// A blank body or a missing "posts" field makes jsonToList return null; an empty list
			// takes its place so the adapter code below can run.
			if (jianzhiList == null)
				jianzhiList = new ArrayList<Map<String, String>>();
			if (jianzhiPage == 0) {
				jianzhiAdapter = new MobiCircleFirstListAdapter(mContext,
						jianzhiList);
				list_jianzhi.setAdapter(jianzhiAdapter);
				if (jianzhiList.size() == 3) {
					jianzhiPage = 1;
				}
			} else {
				jianzhiAdapter.changeData(jianzhiList);
				if (jianzhiList.size() == 3) {
					jianzhiPage++;
				}
			}

			// Builds each row through the adapter and measures it with a 0 (unspecified) spec to
			// total the natural heights. For example, three 200 px rows with a 2 px divider give
			// 600 + getPixel(30) + 2 * 2.
			for (int i = 0; i < jianzhiAdapter.getCount(); i++) {
				View listItem = jianzhiAdapter
						.getView(i, null, list_jianzhi);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			params = (LinearLayout.LayoutParams) list_jianzhi
					.getLayoutParams();
			params.height = totalHeight
					+ BitmapUtil.getPixel(30, mContext)
					+ (list_jianzhi.getDividerHeight() * (jianzhiAdapter
							.getCount() - 1));
			list_jianzhi.setLayoutParams(params);
			list_jianzhi.setOnItemClickListener(new ListItemClick());
			break;
		case 1:
			zengjiList = jsonToList(jsonStr);
			if (zengjiList == null)
				zengjiList = new ArrayList<Map<String, String>>();
			if (zengjiPage == 0) {
				zengjiAdapter = new MobiCircleFirstListAdapter(mContext,
						zengjiList);
				list_zengji.setAdapter(zengjiAdapter);
				if (zengjiList.size() == 3) {
					zengjiPage = 1;
				}
			} else {
				zengjiAdapter.changeData(zengjiList);
				if (zengjiList.size() == 3) {
					zengjiPage++;
				}
			}

			for (int i = 0; i < zengjiAdapter.getCount(); i++) {
				View listItem = zengjiAdapter
						.getView(i, null, list_zengji);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			params = (LinearLayout.LayoutParams) list_zengji.getLayoutParams();
			params.height = totalHeight
					+ BitmapUtil.getPixel(30, mContext)
					+ (list_zengji.getDividerHeight() * (zengjiAdapter
							.getCount() - 1));
			list_zengji.setLayoutParams(params);
			list_zengji.setOnItemClickListener(new ListItemClick());
			break;
		case 2:
			shuakuList = jsonToList(jsonStr);
			if (shuakuList == null)
				shuakuList = new ArrayList<Map<String, String>>();
			if (shuakuPage == 0) {
				shuakuAdapter = new MobiCircleFirstListAdapter(mContext,
						shuakuList);
				list_shuaku.setAdapter(shuakuAdapter);
				if (shuakuList.size() == 3) {
					shuakuPage = 1;
				}
			} else {
				shuakuAdapter.changeData(shuakuList);
				if (shuakuList.size() == 3) {
					shuakuPage++;
				}
			}

			for (int i = 0; i < shuakuAdapter.getCount(); i++) {
				View listItem = shuakuAdapter
						.getView(i, null, list_shuaku);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			params = (LinearLayout.LayoutParams) list_shuaku.getLayoutParams();
			params.height = totalHeight
					+ BitmapUtil.getPixel(30, mContext)
					+ (list_shuaku.getDividerHeight() * (shuakuAdapter
							.getCount() - 1));
			list_shuaku.setLayoutParams(params);
			list_shuaku.setOnItemClickListener(new ListItemClick());
			break;
		case 3:
			// Unlike the other levels, level 3 replaces a null result with an empty list only on
			// page 0. On later pages a null result returns right away and leaves the list, adapter
			// and find bar untouched.
			jiankangList = jsonToList(jsonStr);
			if (jiankangPage == 0) {
				if (jiankangList == null)
					jiankangList = new ArrayList<Map<String, String>>();
				jiankangAdapter = new MobiCircleFirstListAdapter(mContext,
						jiankangList);
				list_jiankang.setAdapter(jiankangAdapter);
				if (jiankangList.size() == 3) {
					jiankangPage = 1;
				}
			} else {
				if (jiankangList == null)
					return;
				jiankangAdapter.changeData(jiankangList);
				if (jiankangList.size() == 3) {
					jiankangPage++;
				}
			}

			for (int i = 0; i < jiankangAdapter.getCount(); i++) {
				View listItem = jiankangAdapter.getView(i, null,
						list_jiankang);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			params = (LinearLayout.LayoutParams) list_jiankang
					.getLayoutParams();
			params.height = totalHeight
					+ BitmapUtil.getPixel(30, mContext)
					+ (list_jiankang.getDividerHeight() * (jiankangAdapter
							.getCount() - 1));
			list_jiankang.setLayoutParams(params);
			list_jiankang.setOnItemClickListener(new ListItemClick());

			// Level 3 is the last list handled, so a sequential refresh shows the find bar here
			// and restores the saved tab and scroll.
			if (isSequentialFefresh) {
				ll_find_bar.setVisibility(View.VISIBLE);
				initFindBar();
			}

			break;

		default:
			break;
		}
	}

	/** 请求文章列表数据失败 */
	public void requestArticlesFail() {
		// Swaps to the native content and fills its three lists from the jianzhi_title,
		// zengji_title and shuaku_title string arrays.
		narmal_content.setVisibility(View.INVISIBLE);
		native_content.setVisibility(View.VISIBLE);
		native_content.stopRefresh();
		String[] titleList01;
		String[] titleList02;
		String[] titleList03;

		titleList01 = mContext.getResources().getStringArray(
				R.array.jianzhi_title);
		titleList02 = mContext.getResources().getStringArray(
				R.array.zengji_title);
		titleList03 = mContext.getResources().getStringArray(
				R.array.shuaku_title);
		native_articles01
				.setAdapter(new MobiCircleFirstNativeArticleAdapter(mContext,
						titleList01));
		native_articles02
				.setAdapter(new MobiCircleFirstNativeArticleAdapter(mContext,
						titleList02));
		native_articles03
				.setAdapter(new MobiCircleFirstNativeArticleAdapter(mContext,
						titleList03));

		// The total row height is measured from native_articles01 only and is reused for all three
		// lists. Each list adds dividers for its own item count, using native_articles01's divider
		// height.
		int totalHeight = 0;
		for (int i = 0; i < native_articles01.getAdapter().getCount(); i++) {
			View listItem = native_articles01.getAdapter().getView(i, null,
					native_articles01);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) native_articles01
				.getLayoutParams();
		params1.height = totalHeight
				+ (native_articles01.getDividerHeight() * (native_articles01
						.getAdapter().getCount() - 1));
		native_articles01.setLayoutParams(params1);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) native_articles02
				.getLayoutParams();
		params2.height = totalHeight
				+ (native_articles01.getDividerHeight() * (native_articles02
						.getAdapter().getCount() - 1));
		native_articles02.setLayoutParams(params2);

		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) native_articles03
				.getLayoutParams();
		params3.height = totalHeight
				+ (native_articles01.getDividerHeight() * (native_articles03
						.getAdapter().getCount() - 1));
		native_articles03.setLayoutParams(params3);
	}

	/** 根据获取计算前三个文章 */
	public void getTopThreeArticlesWithLevel(int circle_level) {
		// Broadcasts a request for one level's next batch, with start_position set to the level's
		// page counter times 3. For example, zengjiPage 2 sends start_position 6. A level outside
		// 0 to 3 sends no start_position but still sends circle_level.
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_CIRCLE_FIRST);

		switch (circle_level) {
		case 0:
			bdIntent.putExtra("start_position", jianzhiPage * 3);
			MyLog.e(TAG, "jianzhiPage=" + jianzhiPage);
			break;
		case 1:
			bdIntent.putExtra("start_position", zengjiPage * 3);
			MyLog.e(TAG, "zengjiPage=" + zengjiPage);
			break;
		case 2:
			bdIntent.putExtra("start_position", shuakuPage * 3);
			MyLog.e(TAG, "shuakuPage=" + shuakuPage);
			break;
		case 3:
			bdIntent.putExtra("start_position", jiankangPage * 3);
			MyLog.e(TAG, "jiankangPage=" + jiankangPage);
			break;
		default:
			break;
		}

		bdIntent.putExtra("circle_level", circle_level);
		sendBroadcast(bdIntent);
	}

	public void getTopArticle() {
		// Asks for the banner articles, with the "top_article" extra set to 3.
		Intent bdIntent = new Intent("mobicustomUIAction");
		bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_CIRCLE_TOP_ARTICLE);
		bdIntent.putExtra("top_article", 3);
		sendBroadcast(bdIntent);
	}

	/**
	 * Turns the "posts" array of a JSON object into one map per element, holding every key with
	 * its value from StringUtil.getJsonString. For example,
	 * {"posts":[{"post_title":"a","post_like":"2"}]} gives one map with two entries. It returns
	 * null for a blank input or blank "posts". If a JSONException is thrown, it returns whatever
	 * rows were added before the failure.
	 */
	private List<Map<String, String>> jsonToList(String jsonstr) {
		JSONObject json;
		JSONArray mJsonArray;
		Map<String, String> m;
		List<Map<String, String>> myList = new ArrayList<Map<String, String>>();
		if (StringUtil.isNotBlank(jsonstr)) {
			try {
				String postsJson = StringUtil.getJsonString(
						new JSONObject(jsonstr), "posts");
				if (StringUtil.isNotBlank(postsJson)) {
					mJsonArray = new JSONArray(postsJson);
					for (int i = 0; i < mJsonArray.length(); i++) {
						json = StringUtil.getJsonObject(mJsonArray, i);
						m = new HashMap<String, String>();
						for (Iterator<String> it = json.keys(); it.hasNext();) {
							String key = it.next();
							String value = StringUtil.getJsonString(json, key);
							m.put(key, value);
						}
						myList.add(m);
					}
					return myList;
				}
				myList = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			myList = null;
		}
		return myList;
	}

	/**
	 * Banner state shared with refreshTopArticle: the current adapter, the dot views (null until
	 * more than one page exists) and the highlighted page index.
	 */
	private AutoScrollAdapter mAutoScrollAdapter = null;
	private ImageView[] dotImageViews = null;
	private int mNowBannerPos = 0;

	/**
	 * Reports Integer.MAX_VALUE items so ViewFlow can scroll without end, and maps each position
	 * to row position % mPageCount. Item views are reused through ViewHolder, and each call also
	 * rewrites the shared banner texts with the row being built.
	 */
	public class AutoScrollAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.imageView = new ImageView(mContext);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With mPageCount 3, position 3001 reads row 1. Each row is expected to hold
			// post_image_url, post_title, post_view_counts and post_like, and the click handler
			// also reads post_url, post_thumb and level.
			final Map<String, String> m = topArticleList.get(position
					% mPageCount);
			String img_url = m.get("post_image_url").toString();
			ImageLoader.getInstance().displayImage(img_url, holder.imageView,
					ops);
			
			String title = m.get("post_title").toString();
			banner_title.setText(title);
			
			banner_tv_scan.setText(m.get("post_view_counts").toString());
			banner_tv_zan.setText(m.get("post_like").toString());
			
			// Each tap opens CircleItemDetailView with the row's url, title and thumb, and with
			// the level parsed from the row's "level" value.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = m.get("post_title").toString();
					String url = m.get("post_url").toString();
					String thumb = m.get("post_thumb").toString();
					int level = Integer.parseInt(m.get("level"));

					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", url);
					it.putExtra("circle_item_title", title);
					it.putExtra("circle_item_thumb_url", thumb);
					it.putExtra("level", level);
					startActivity(it);
				}
			});

			return convertView;

		}
	}

	/**
	 * Holds the single ImageView that makes up each banner page.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * Native list taps open NativeCircleDetailView with a level from 0 to 2 and the tapped
	 * position. Network list taps store the level for the find bar and select its tab, then read
	 * the row's fields. When post_url is not blank, they raise the local view count, record
	 * "level,position" for refreshCount and open CircleItemDetailView.
	 */
	private class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, String> m;
			switch (parent.getId()) {
			case R.id.natice_articles01:
				Intent nativeViewIntent = new Intent(mContext,
						NativeCircleDetailView.class);
				// The three local lists are levels 0 to 2, as in NativeCircleDetailView.
				nativeViewIntent.putExtra("level", 0);
				nativeViewIntent.putExtra("position", position);
				startActivity(nativeViewIntent);
				break;
			case R.id.natice_articles02:
				nativeViewIntent = new Intent(mContext,
						NativeCircleDetailView.class);
				nativeViewIntent.putExtra("level", 1);
				nativeViewIntent.putExtra("position", position);
				startActivity(nativeViewIntent);
				break;
			case R.id.natice_articles03:
				nativeViewIntent = new Intent(mContext,
						NativeCircleDetailView.class);
				nativeViewIntent.putExtra("level", 2);
				nativeViewIntent.putExtra("position", position);
				startActivity(nativeViewIntent);
				break;
			case R.id.list_zengji:
				mUtils.setLevelFindBar(1);
				tv_level_01.setSelected(true);
				tv_level_02.setSelected(false);
				tv_level_03.setSelected(false);
				tv_level_04.setSelected(false);
				m = zengjiList.get(position);
				String url = StringUtil.parseNull(m.get("post_url"));
				String thumb = StringUtil.parseNull(m.get("post_thumb"));
				String title = StringUtil.parseNull(m.get("post_title"));
				String share_thumb = StringUtil.parseNull(m
						.get("share_thumb"));
				// The view count is read before the url check; a blank url leaves only the tab
				// selection changed.
				String post_view_counts = m.get("post_view_counts")
						.toString();
				if (StringUtil.isNotBlank(url)) {
					zengjiList
							.get(position)
							.put("post_view_counts",
									String.valueOf((Integer
											.parseInt(post_view_counts) + 1)));
					// For example, tapping row 2 of this list stores "1,2", so refreshCount raises
					// that row's like count when this screen resumes with mChangeZan set.
					mCurrentPosition = "1," + position;
					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", url);
					it.putExtra("circle_item_title", title);
					it.putExtra("circle_item_thumb_url", thumb);
					it.putExtra("circle_item_share_thumb_url", share_thumb);
					it.putExtra("level", 1);
					startActivity(it);
				}
				break;
			case R.id.list_jianzhi:
				mUtils.setLevelFindBar(0);
				tv_level_02.setSelected(true);
				tv_level_01.setSelected(false);
				tv_level_03.setSelected(false);
				tv_level_04.setSelected(false);
				m = jianzhiList.get(position);
				url = StringUtil.parseNull(m.get("post_url"));
				thumb = StringUtil.parseNull(m.get("post_thumb"));
				title = StringUtil.parseNull(m.get("post_title"));
				share_thumb = StringUtil.parseNull(m.get("share_thumb"));
				post_view_counts = m.get("post_view_counts")
						.toString();
				if (StringUtil.isNotBlank(url)) {
					jianzhiList
							.get(position)
							.put("post_view_counts",
									String.valueOf((Integer
											.parseInt(post_view_counts) + 1)));
					// Level 0 matches tv_level_02, as in initFindBar.
					mCurrentPosition = "0," + position;
					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", url);
					it.putExtra("circle_item_title", title);
					it.putExtra("circle_item_thumb_url", thumb);
					it.putExtra("circle_item_share_thumb_url", share_thumb);
					it.putExtra("level", 0);
					startActivity(it);
				}
				break;
			case R.id.list_shuaku:
				mUtils.setLevelFindBar(2);
				tv_level_03.setSelected(true);
				tv_level_01.setSelected(false);
				tv_level_02.setSelected(false);
				tv_level_04.setSelected(false);
				m = shuakuList.get(position);
				url = StringUtil.parseNull(m.get("post_url"));
				thumb = StringUtil.parseNull(m.get("post_thumb"));
				title = StringUtil.parseNull(m.get("post_title"));
				share_thumb = StringUtil.parseNull(m.get("share_thumb"));
				post_view_counts = m.get("post_view_counts")
						.toString();
				if (StringUtil.isNotBlank(url)) {
					shuakuList
							.get(position)
							.put("post_view_counts",
									String.valueOf((Integer
											.parseInt(post_view_counts) + 1)));
					mCurrentPosition = "2," + position;
					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", url);
					it.putExtra("circle_item_title", title);
					it.putExtra("circle_item_thumb_url", thumb);
					it.putExtra("circle_item_share_thumb_url", share_thumb);
					it.putExtra("level", 2);
					startActivity(it);
				}
				break;
			case R.id.list_jiankang:
				mUtils.setLevelFindBar(3);
				tv_level_04.setSelected(true);
				tv_level_01.setSelected(false);
				tv_level_02.setSelected(false);
				tv_level_03.setSelected(false);
				m = jiankangList.get(position);
				url = StringUtil.parseNull(m.get("post_url"));
				thumb = StringUtil.parseNull(m.get("post_thumb"));
				title = StringUtil.parseNull(m.get("post_title"));
				share_thumb = StringUtil.parseNull(m.get("share_thumb"));
				post_view_counts = m.get("post_view_counts")
						.toString();
				if (StringUtil.isNotBlank(url)) {
					jiankangList
							.get(position)
							.put("post_view_counts",
									String.valueOf((Integer
											.parseInt(post_view_counts) + 1)));
					// Records which level 3 row was opened, so refreshCount can update its like
					// count after the detail screen closes.
					mCurrentPosition = "3," + position;
					Intent it = new Intent(mContext,
							CircleItemDetailView.class);
					it.putExtra("circle_item_url", url);
					it.putExtra("circle_item_title", title);
					it.putExtra("circle_item_thumb_url", thumb);
					it.putExtra("circle_item_share_thumb_url", share_thumb);
					it.putExtra("level", 3);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}
	}
}
