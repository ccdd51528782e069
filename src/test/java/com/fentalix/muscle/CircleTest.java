package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.view.CircleItemDetailView;
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.fentalix.muscle.view.MobiCircleView;
import com.fentalix.muscle.view.NativeCircleDetailView;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.service.action.ActionFactory;
import android.content.ContentValues;

import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Jobs 8 to 21: the article circle. */
public class CircleTest extends AppTestBase {

	@Before
	public void freshProcess() {
		// statics start as a new process has them
		CircleItemDetailView.isGetShare = false;
		MobiCircleFirstView.mChangeZan = false;
	}

	private static String title(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.tv_title)).getText().toString();
	}

	private static int rows(View list) {
		ListView l = (ListView) list;
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulling the view down by half the screen and letting go. */
	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 200, 600};
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, ys[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, ys[2], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, ys[2], 0));
		idle();
	}

	/** The device has no network. */
	private void offline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		cm.setActiveNetworkInfo(none);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	private ActivityController<MobiCircleFirstView> homeScreen;

	/** The footer of a list: a tap loads more, its hint tells whether all is loaded. */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private void loadMore(ListView list) {
		footer(list).findViewById(R.id.load_footer_content).performClick();
		idle();
	}

	/** Eight older 健康 posts, so that the list has two pages. */
	private void morePosts() {
		for (int id = 301; id <= 308 && !server.posts.containsKey(id); id++) {
			StubServer.Post p = new StubServer.Post();
			p.id = id;
			p.level = 3;
			p.tag = "补给";
			p.title = "补给小贴士" + id;
			p.body = "运动前后的补给。";
			p.time = LocalDateTime.of(2015, 1, 1, 8, 0).plusDays(id - 300);
			p.views = 10;
			server.posts.put(id, p);
		}
	}

	private MobiCircleFirstView home() {
		startService();
		homeScreen = Robolectric.buildActivity(MobiCircleFirstView.class).setup();
		MobiCircleFirstView home = homeScreen.get();
		waitFor("the four lists", () -> rows(home.findViewById(R.id.list_jiankang)) == 3);
		return home;
	}

	@Test
	public void homeShowsTopPostsAndThreePerCategory() {
		MobiCircleFirstView home = home();
		assertEquals(server.posts.get(1).title, text(home, R.id.banner_title));
		ListView jianzhi = home.findViewById(R.id.list_jianzhi);
		assertEquals(3, rows(jianzhi));
		assertEquals(server.posts.get(1).title, title(jianzhi, 0));
		assertEquals(server.posts.get(5).title, title(home.findViewById(R.id.list_zengji), 0));
		assertEquals(server.posts.get(9).title, title(home.findViewById(R.id.list_shuaku), 0));
		assertEquals(server.posts.get(13).title, title(home.findViewById(R.id.list_jiankang), 0));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_find_bar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.narmal_content).getVisibility());
	}

	@Test
	public void changeShowsTheNextThreeAndPullStartsOver() {
		MobiCircleFirstView home = home();
		ListView jianzhi = home.findViewById(R.id.list_jianzhi);
		click(home, R.id.change_01);
		waitFor("the next page of 减脂", () -> rows(jianzhi) == 1);
		assertEquals(server.posts.get(4).title, title(jianzhi, 0));

		pull(home.findViewById(R.id.narmal_content));
		waitFor("the first page again", () -> rows(jianzhi) == 3);
		assertEquals(server.posts.get(1).title, title(jianzhi, 0));
	}

	@Test
	public void findBarStoresTheCategoryAndRestoresIt() {
		MobiCircleFirstView home = home();
		click(home, R.id.tv_level_03);
		assertEquals(2, new com.fentalix.muscle.utils.Utils(app).getLevelFindBar());
		assertTrue(home.findViewById(R.id.tv_level_03).isSelected());
		assertFalse(home.findViewById(R.id.tv_level_01).isSelected());

		homeScreen.pause().stop().destroy();
		MobiCircleFirstView again = home();
		assertTrue(again.findViewById(R.id.tv_level_03).isSelected());
		assertFalse(again.findViewById(R.id.tv_level_01).isSelected());
	}

	@Test
	public void offlineHomeShowsTheBuiltInArticles() {
		offline();
		startService();
		MobiCircleFirstView home = launch(MobiCircleFirstView.class);
		assertEquals("请先连网！", lastToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.native_content).getVisibility());
		ListView first = home.findViewById(R.id.natice_articles01);
		String[] titles = app.getResources().getStringArray(R.array.jianzhi_title);
		assertEquals(titles.length, rows(first));
		assertEquals(titles[0], title(first, 0));

		first.performItemClick(null, 1, 1);
		NativeCircleDetailView article = launch(NativeCircleDetailView.class, nextStarted(home, NativeCircleDetailView.class));
		assertEquals(app.getResources().getStringArray(R.array.jianzhi_url)[1],
				shadowOf((WebView) article.findViewById(R.id.native_web)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.level_1), text(article, R.id.tv_title));

		ListView third = home.findViewById(R.id.natice_articles03);
		third.performItemClick(null, 0, 0);
		article = launch(NativeCircleDetailView.class, nextStarted(home, NativeCircleDetailView.class));
		assertFalse(article.isFinishing());
		assertEquals(app.getResources().getStringArray(R.array.shuaku_url)[0],
				shadowOf((WebView) article.findViewById(R.id.native_web)).getLastLoadedUrl());
	}

	@Test
	public void moreOpensItsCategoryNewestOrHottest() {
		MobiCircleFirstView home = home();
		click(home, R.id.more_03);
		MobiCircleView circle = launch(MobiCircleView.class, nextStarted(home, MobiCircleView.class));
		ListView list = circle.findViewById(R.id.pd_list);
		waitFor("the 耍酷 list", () -> rows(list) == 2 + 4 + 1 && title(list, 2).equals(server.posts.get(9).title));
		assertTrue(circle.findViewById(R.id.tv_shuaku).isSelected());
		assertFalse(circle.findViewById(R.id.tv_zengji).isSelected());
		waitFor("the banner", () -> text(circle, R.id.pdl_banner_title).equals(server.posts.get(9).title));

		click(circle, R.id.tv_hot);
		waitFor("the hottest first", () -> rows(list) == 7 && title(list, 2).equals(server.posts.get(10).title));
		assertEquals(4, count("select * from circle_hot"));

		// the request fails, as it does on a device whose network drops
		ContentValues failed = new ContentValues();
		failed.put("request", false);
		failed.put("type", 2);
		ActionFactory.handleAction(failed, 3, startService());
		String[] titles = app.getResources().getStringArray(R.array.shuaku_title);
		waitFor("the built-in list", () -> rows(list) == 2 + titles.length + 1);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 1);
		Intent nativeArticle = nextStarted(circle, NativeCircleDetailView.class);
		assertEquals(2, nativeArticle.getIntExtra("level", -1));
		assertEquals(1, nativeArticle.getIntExtra("position", -1));

		offline();
		loadMore(list);
		assertEquals("当前没有网络连接，请稍后再试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void categoryListPagesByTen() {
		morePosts();
		startService();
		Intent intent = new Intent(app, MobiCircleView.class).putExtra("level", 3);
		MobiCircleView circle = launch(MobiCircleView.class, intent);
		ListView list = circle.findViewById(R.id.pd_list);
		waitFor("the first page", () -> rows(list) == 2 + 10 + 1);
		assertEquals(server.posts.get(13).title, title(list, 2));
		assertEquals(server.posts.get(13).title, text(circle, R.id.pdl_banner_title));

		loadMore(list);
		waitFor("the second page", () -> rows(list) == 2 + 12 + 1);
		assertEquals("补给小贴士301", title(list, 13));
		String all = app.getString(R.string.xlistview_footer_hint_all);
		loadMore(list);
		assertEquals(all, ((TextView) footer(list).findViewById(R.id.load_footer_hint)).getText().toString());

		pull(list);
		waitFor("the first page again", () -> rows(list) == 2 + 10 + 1);
	}
}
