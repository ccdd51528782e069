/*
 * Tests the article circle screens under Robolectric: the circle home, a category list, article
 * detail, the comment and share sheets, search, and the log of favoured and shared articles. Each
 * test starts MobiService through the base class and drives screens with clicks, touch events and
 * item clicks. It then polls the main looper until the server's answer shows up in list rows,
 * views, toasts, preferences or the app's database tables. Expected titles, counts and ids are
 * read back from `server.posts`, so the tests depend on the server's seeded posts and not on
 * literal text. The helpers read rows straight from adapters, add extra posts, cut the network,
 * and load an article page over HTTP to fire `onPageFinished`.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.service.action.ActionFactory;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.CircleDetailCommentView;
import com.fentalix.muscle.view.CircleItemDetailView;
import com.fentalix.muscle.view.CircleLogView;
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.fentalix.muscle.view.MobiCircleView;
import com.fentalix.muscle.view.NativeCircleDetailView;
import com.fentalix.muscle.view.ShareCircleItemView;
import com.fentalix.muscle.view.search.MobiCircleSearchView;
import com.fentalix.muscle.view.user.RunLoginView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The article circle. */
public class CircleTest extends AppTestBase {
	/**
	 * Kept so a test can pause, stop, destroy or restart the same home screen and check what
	 * survives; it is set only by `home()`.
	 */
	private ActivityController<MobiCircleFirstView> homeScreen;

	/**
	 * These statics are set by the app's screens and live for the whole JVM, so an earlier test
	 * would otherwise leave them true. `finishPage` waits for `isGetShare` to become true, so it
	 * must start false for each test's page.
	 */
	@Before
	public void freshProcess() {
		// statics start as a new process has them
		CircleItemDetailView.isGetShare = false;
		MobiCircleFirstView.mChangeZan = false;
	}

	/** The text of a view in a list row. */
	private static String cell(ListView list, int row, int id) {
		// Asks the adapter for a new row view, with no view to reuse, rather than the list's
		// laid-out child, so the row's current text is read even if the list never drew it. An id
		// missing from the row throws a NullPointerException.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String title(ListView list, int row) {
		return cell(list, row, R.id.tv_title);
	}

	/**
	 * Counts adapter items, and in the category and search lists that includes the header and
	 * footer rows. A list whose adapter is not set yet counts 0, so `waitFor` conditions can poll
	 * before any data arrives.
	 */
	private static int rows(View list) {
		ListView l = (ListView) list;
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** A finger pulling the view down by half the screen and letting go. */
	private void pull(View v) {
		// All four events share the down time `t`, so they form one gesture: down at y 10, moves
		// to 200 and then 600, 50 ms apart, and release at 600. That is a 590-pixel drag downward,
		// and `idle()` then runs whatever the release posted.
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
		// Sets the active network and both the Wi-Fi and mobile entries to DISCONNECTED. The app
		// then sees no network whether it asks for the active network or checks each type. Call it
		// before the screen checks the network.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		cm.setActiveNetworkInfo(none);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	/** The footer of a list: a tap loads more, its hint tells whether all is loaded. */
	private static View footer(ListView list) {
		// The last adapter item is taken as the footer. Clicking its content view asks for the
		// next page, and its hint text changes once no more posts remain.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private void loadMore(ListView list) {
		footer(list).findViewById(R.id.load_footer_content).performClick();
		idle();
	}

	/** Eight older 健康 posts, so that the list has two pages. */
	private void morePosts() {
		// The loop stops at the first id already on the server, which is kept for the whole JVM,
		// so a second call adds nothing and never duplicates posts. Each added post is one day
		// newer than the last, so 308 is the newest of the eight and 301 the oldest. All of them
		// have level 3; with the four seeded level-3 posts that makes twelve, which is why
		// `categoryListPagesByTen` expects pages of 10 and then 2.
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

	/** The intent a list row of the circle home sends for a post. */
	private Intent articleIntent(int postId) {
		// Builds the same extras a home list row sends: the server's page URL with the post id,
		// the title, and one thumbnail URL used as both the thumb and the share thumb. The
		// server's address is read at call time.
		StubServer.Post p = server.posts.get(postId);
		String thumb = "http://" + server.address() + "/img/post_" + postId + "_thumb.png";
		return new Intent(app, CircleItemDetailView.class)
				.putExtra("circle_item_url", "http://" + server.address() + "/client/post_two?postid=" + postId)
				.putExtra("circle_item_title", p.title).putExtra("circle_item_thumb_url", thumb)
				.putExtra("circle_item_share_thumb_url", thumb).putExtra("level", p.level);
	}

	/** Opens an article and waits until its comments are in and its page is asked for. */
	private CircleItemDetailView article(Intent intent) {
		// The service goes first because the detail screen reads its tables, for favours and
		// shares. Robolectric's WebView only records the URL it was asked to load and never
		// fetches it, so the wait ends once a URL is recorded.
		startService();
		CircleItemDetailView article = launch(CircleItemDetailView.class, intent);
		WebView web = article.findViewById(R.id.item_detail_ww);
		waitFor("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		return article;
	}

	/** The WebView loads the page from the server and finishes it, as on a device. */
	private void finishPage(CircleItemDetailView article) {
		// Fetches the recorded URL itself, so the server answers the page request as it would for
		// a device's WebView. An IOException is rethrown as an AssertionError that keeps its
		// cause.
		WebView web = article.findViewById(R.id.item_detail_ww);
		String url = shadowOf(web).getLastLoadedUrl();
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			page.getInputStream().readAllBytes();
			page.disconnect();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// The WebView never finishes a page here, so the client's callback is called by hand. The
		// wait then holds until the share flag is set and the share thumbnail is stored in
		// "PrefName".
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		waitFor("the share text", () -> CircleItemDetailView.isGetShare
				&& prefs("PrefName").contains("circle_item_share_thumb"));
	}

	private MobiCircleFirstView home() {
		startService();
		// Built through a controller instead of `launch` so `homeScreen` keeps hold of it. The
		// wait checks only the 健康 list reaching three rows.
		homeScreen = Robolectric.buildActivity(MobiCircleFirstView.class).setup();
		MobiCircleFirstView home = homeScreen.get();
		waitFor("the four lists", () -> rows(home.findViewById(R.id.list_jiankang)) == 3);
		return home;
	}

	@Test
	public void homeShowsTopPostsAndThreePerCategory() {
		MobiCircleFirstView home = home();
		// The banner shows post 1, and each category list starts with posts 1, 5, 9 and 13, one
		// category per block of four seeded ids.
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
	public void homeSendsAnExpiredLoginBackToTheLoginScreen() {
		loggedIn(10001, "13800000001", "an-old-password", true);
		startService();
		MobiCircleFirstView home = launch(MobiCircleFirstView.class);
		waitFor("the login to be dropped", () -> !new Utils(app).getUserLoginStatus());
		assertEquals("您的登录已过期，请重新登录", lastToast());
		nextStarted(home, RunLoginView.class);
		assertEquals("", new Utils(app).getUserPassword());
	}

	@Test
	public void changeShowsTheNextThreeAndPullStartsOver() {
		MobiCircleFirstView home = home();
		ListView jianzhi = home.findViewById(R.id.list_jianzhi);
		click(home, R.id.change_01);
		// The 减脂 category has four posts, so after a first page of three the change button shows
		// one row, post 4. The pull then reloads from the first page.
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
		// The third level button is stored as 2, so the stored value is zero-based. The page
		// scrolls so the list's top sits 100 pixels below the visible top, so the scroll is
		// `getTop() - 100`.
		assertEquals(2, new Utils(app).getLevelFindBar());
		View list = home.findViewById(R.id.list_shuaku);
		assertTrue("the page scrolls to the list", list.getTop() > 100);
		assertEquals(list.getTop() - 100, home.findViewById(R.id.narmal_content).getScrollY());
		assertTrue(home.findViewById(R.id.tv_level_03).isSelected());
		assertFalse(home.findViewById(R.id.tv_level_01).isSelected());

		// Destroying the screen and building a new one shows the selection is restored from the
		// stored value and not from the old screen's views.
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

		// Position 1 of the first built-in list must open `jianzhi_url[1]`. Position 0 of the
		// third list opens `shuaku_url[0]`, and the new screen must not finish at once.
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
		// Seven rows are two leading rows, the four 耍酷 posts and the footer, with post 9 first, in
		// row 2.
		waitFor("the 耍酷 list", () -> rows(list) == 2 + 4 + 1 && title(list, 2).equals(server.posts.get(9).title));
		assertTrue(circle.findViewById(R.id.tv_shuaku).isSelected());
		assertFalse(circle.findViewById(R.id.tv_zengji).isSelected());
		waitFor("the banner", () -> text(circle, R.id.pdl_banner_title).equals(server.posts.get(9).title));

		click(circle, R.id.tv_hot);
		waitFor("the hottest first", () -> rows(list) == 7 && title(list, 2).equals(server.posts.get(10).title));
		// The hottest list puts post 10 first, and its four posts are also written to the
		// `circle_hot` table.
		assertEquals(4, count("select * from circle_hot"));

		// the request fails, as it does on a device whose network drops
		ContentValues failed = new ContentValues();
		failed.put("request", false);
		failed.put("type", 2);
		// The service is already started, so `startService()` only returns it. The list should
		// then fall back to the built-in titles, again with two leading rows and one footer.
		ActionFactory.handleAction(failed, 3, startService());
		String[] titles = app.getResources().getStringArray(R.array.shuaku_title);
		waitFor("the built-in list", () -> rows(list) == 2 + titles.length + 1);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 1);
		Intent nativeArticle = nextStarted(circle, NativeCircleDetailView.class);
		// Row 3, less the two leading rows, is built-in article 1, and it is sent with level 2.
		assertEquals(2, nativeArticle.getIntExtra("level", -1));
		assertEquals(1, nativeArticle.getIntExtra("position", -1));

		offline();
		// Asking for more while offline shows a dialog instead of sending a request.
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
		// Page size ten: the first page shows 2 + 10 + 1 rows, newest first, starting with post
		// 13.
		waitFor("the first page", () -> rows(list) == 2 + 10 + 1);
		assertEquals(server.posts.get(13).title, title(list, 2));
		assertEquals(server.posts.get(13).title, text(circle, R.id.pdl_banner_title));

		loadMore(list);
		waitFor("the second page", () -> rows(list) == 2 + 12 + 1);
		// After the second page there are twelve posts. Row 13, which is two leading rows plus
		// eleven posts, is the twelfth and oldest post, 301. A further load adds nothing and the
		// footer hint switches to the all-loaded text.
		assertEquals("补给小贴士301", title(list, 13));
		String all = app.getString(R.string.xlistview_footer_hint_all);
		loadMore(list);
		assertEquals(all, ((TextView) footer(list).findViewById(R.id.load_footer_hint)).getText().toString());

		pull(list);
		waitFor("the first page again", () -> rows(list) == 2 + 10 + 1);
	}

	@Test
	public void articleShowsCommentsRelatedAndShareTextAndCountsOnLeaving() {
		startService();
		MobiCircleView circle = launch(MobiCircleView.class, new Intent(app, MobiCircleView.class).putExtra("level", 0));
		ListView list = circle.findViewById(R.id.pd_list);
		waitFor("the 减脂 list", () -> rows(list) == 2 + 4 + 1 && title(list, 2).equals(server.posts.get(1).title));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 1);
		// Row 2 is the first post of level 0, post 1. Its hot comments list shows two entries, and
		// its new comments list shows every comment the server holds for it.
		CircleItemDetailView article = article(nextStarted(circle, CircleItemDetailView.class));
		assertEquals(app.getString(R.string.level_1), text(article, R.id.tv_page_title));
		ListView hot = article.findViewById(R.id.list_hot_comment);
		ListView fresh = article.findViewById(R.id.list_new_comment);
		assertEquals(2, rows(hot));
		assertEquals("跑步的猫", cell(hot, 0, R.id.user_nickname));
		assertEquals(server.posts.get(1).comments.size(), rows(fresh));

		int views = server.posts.get(1).views;
		// The view count is read before the page is fetched. After leaving, the category list's
		// row for the post must show exactly one more view.
		finishPage(article);
		waitFor("the related article", () -> article.findViewById(R.id.tv_ralate_01).getVisibility() == View.VISIBLE);
		assertEquals(server.posts.get(3).title, text(article, R.id.tv_ralate_01));
		// Post 1 has only one related article, post 3, so the second slot stays hidden. The share
		// body in "PrefName" is the post's body.
		assertEquals(View.GONE, article.findViewById(R.id.tv_ralate_02).getVisibility());
		assertEquals(server.posts.get(1).body, prefs("PrefName").getString("circle_item_share_body", null));

		click(article, R.id.iv_back);
		assertTrue(article.isFinishing());
		waitFor("the counts shown", () -> cell(list, 2, R.id.tv_scan).equals("" + (views + 1)));
	}

	@Test
	public void likeAsksForLoginThenCountsOnTheHomeList() {
		MobiCircleFirstView home = home();
		ListView zengji = home.findViewById(R.id.list_zengji);
		String likes = cell(zengji, 2, R.id.tv_like);
		// Row 2 of the 增肌 list is post 7, the third of posts 5 to 7.
		zengji.performItemClick(null, 2, 2);
		Intent intent = nextStarted(home, CircleItemDetailView.class);
		homeScreen.pause().stop();
		CircleItemDetailView article = article(intent);
		click(article, R.id.iv_like);
		assertEquals(app.getString(R.string.login_first), lastToast());
		// With no login, a like shows a toast and opens the login screen with `page_type` 3.
		assertEquals(3, nextStarted(article, RunLoginView.class).getIntExtra("page_type", 0));

		// The login is stored directly with the password the server knows, so the second tap is
		// sent as this user.
		loggedIn(10001, "13800000001", "seed10001", true);
		int before = server.posts.get(7).likes;
		click(article, R.id.iv_like);
		waitFor("the like", () -> article.findViewById(R.id.iv_like).isSelected());
		assertTrue(server.posts.get(7).likedBy.contains(10001));
		assertEquals(before + 1, server.posts.get(7).likes);

		// Restarting the home screen brings it back without a new build, and its row must show the
		// like count plus one. Opening the article again shows the like as already set.
		homeScreen.restart().start().resume();
		assertEquals("" + (Integer.parseInt(likes) + 1), cell(zengji, 2, R.id.tv_like));
		CircleItemDetailView again = article(intent);
		waitFor("the liked state", () -> again.findViewById(R.id.iv_like).isSelected());
	}

	@Test
	public void commentAndReply() {
		loggedIn(10001, "13800000001", "seed10001", true);
		CircleItemDetailView article = article(articleIntent(10));
		click(article, R.id.detail_comment);
		Intent intent = nextStarted(article, CircleDetailCommentView.class);
		CircleDetailCommentView sheet = launch(CircleDetailCommentView.class, intent);
		int comments = server.posts.get(10).comments.size();
		click(sheet, R.id.send_comment);
		// A blank comment and one of 201 characters are both kept back. The sheet stays open and
		// the long text stays in the field.
		assertFalse("a blank comment is dropped", sheet.isFinishing());
		String tooLong = new String(new char[201]).replace('\0', '练');
		sheet.et_comment.setText(tooLong);
		click(sheet, R.id.send_comment);
		assertFalse("201 characters are not sent", sheet.isFinishing());
		assertEquals("and stay to be cut", tooLong, sheet.et_comment.getText().toString());

		sheet.et_comment.setText("说得对，要先减脂");
		click(sheet, R.id.send_comment);
		assertTrue(sheet.isFinishing());
		ListView fresh = article.findViewById(R.id.list_new_comment);
		waitFor("the new comment", () -> rows(fresh) == comments + 1);
		assertEquals("说得对，要先减脂", cell(fresh, 0, R.id.comment_content));
		// The new comment is stored last on the server, under the logged-in user's id, but shown
		// first, in row 0, of the new comments list.
		assertEquals(10001, server.posts.get(10).comments.get(comments).mobiId);

		fresh.performItemClick(null, 1, 1);
		sheet = launch(CircleDetailCommentView.class, nextStarted(article, CircleDetailCommentView.class));
		sheet.et_comment.setText("同意");
		click(sheet, R.id.send_comment);
		waitFor("the reply", () -> rows(fresh) == comments + 2);
		// Replying to row 1 sends the typed text, a new line, then "//@", the nickname, a colon
		// and the replied comment's text.
		assertEquals("同意\n//@阿杰:原来是脂肪太厚……", server.posts.get(10).comments.get(comments + 1).body);
	}

	@Test
	public void likeAComment() {
		CircleItemDetailView article = article(articleIntent(5));
		ListView hot = article.findViewById(R.id.list_hot_comment);
		assertEquals("健身小白", cell(hot, 0, R.id.user_nickname));
		int likes = server.posts.get(5).comments.get(0).likes;
		assertEquals("" + likes, cell(hot, 0, R.id.tv_comment_zan));
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.icon_zan).performClick();
		// No login is set up here, and the count shown and the server's count must both rise by
		// one.
		waitFor("the liked comment", () -> cell(hot, 0, R.id.tv_comment_zan).equals("" + (likes + 1)));
		assertEquals(likes + 1, server.posts.get(5).comments.get(0).likes);
	}

	@Test
	public void relatedArticleOpensWithItsCategory() {
		CircleItemDetailView article = article(articleIntent(5));
		finishPage(article);
		waitFor("the related article", () -> article.findViewById(R.id.tv_ralate_01).getVisibility() == View.VISIBLE);
		assertEquals(server.posts.get(8).title, text(article, R.id.tv_ralate_01));
		click(article, R.id.tv_ralate_01);
		CircleItemDetailView related = article(nextStarted(article, CircleItemDetailView.class));
		// Post 8 is a level-2 post, so the related article opens with the second level's title and
		// loads the URL for post 8.
		assertEquals(app.getString(R.string.level_2), text(related, R.id.tv_page_title));
		assertTrue(shadowOf((WebView) related.findViewById(R.id.item_detail_ww)).getLastLoadedUrl().endsWith("postid=8"));
	}

	@Test
	public void favourAndUnfavour() {
		CircleItemDetailView article = article(articleIntent(2));
		click(article, R.id.iv_favor);
		assertEquals(app.getString(R.string.favored), lastToast());
		assertTrue(article.findViewById(R.id.iv_favor).isSelected());
		// The first tap adds one `circle_favor` row for the title; the second tap removes it and
		// the table is empty again.
		assertEquals(1, count("select * from circle_favor where title = ?", server.posts.get(2).title));
		click(article, R.id.iv_favor);
		assertEquals(app.getString(R.string.unfavored), lastToast());
		assertEquals(0, count("select * from circle_favor"));
	}

	@Test
	public void shareToWeChatQQAndWeibo() {
		CircleItemDetailView article = article(articleIntent(6));
		click(article, R.id.iv_share);
		// Before the page finishes there is no share text, so sharing only shows a toast.
		assertEquals(app.getString(R.string.no_share), lastToast());
		finishPage(article);
		click(article, R.id.iv_share);
		Intent intent = nextStarted(article, ShareCircleItemView.class);
		assertEquals(server.posts.get(6).body, intent.getStringExtra("description"));

		ShareCircleItemView sheet = launch(ShareCircleItemView.class, intent);
		click(sheet, R.id.iv_weixin);
		assertTrue(sheet.isFinishing());
		assertEquals(1, count("select * from circle_share where title = ?", server.posts.get(6).title));
		sheet = launch(ShareCircleItemView.class, intent);
		String since = "" + System.currentTimeMillis();
		click(sheet, R.id.iv_qq);
		// Only rows written since `since` are counted. This separates the QQ share's row from the
		// WeChat share's row for the same URL.
		assertEquals("QQ's answer records the share again", 1, count("select * from circle_share where url = ? and unixtime >= ?",
				intent.getStringExtra("video_share_url"), since));

		sheet = launch(ShareCircleItemView.class, intent);
		click(sheet, R.id.iv_sina);
		assertTrue(sheet.isFinishing());
		String weibo = "" + System.currentTimeMillis();
		// back from the Weibo app, the sheet is created again and reads its answer
		Robolectric.buildActivity(ShareCircleItemView.class, intent).setup(new Bundle());
		assertEquals(app.getString(R.string.errcode_success), lastToast());
		assertEquals(1, count("select * from circle_share where url = ? and unixtime >= ?",
				intent.getStringExtra("video_share_url"), weibo));
	}

	@Test
	public void searchByTitleTagsAndLevels() {
		startService();
		MobiCircleFirstView home = launch(MobiCircleFirstView.class);
		click(home, R.id.iv_choice);
		MobiCircleSearchView search = launch(MobiCircleSearchView.class, nextStarted(home, MobiCircleSearchView.class));
		EditText words = search.findViewById(R.id.et_search_keywords);
		// a device's window gives its first field the focus
		shadowOf(search).setCurrentFocus(words);
		click(search, R.id.btn_search);
		// With no keywords and no tags selected, the search only shows a toast.
		assertEquals(app.getString(R.string.choose_condition_keywords), lastToast());

		ListView results = search.findViewById(R.id.list_result);
		words.setText("跑");
		click(search, R.id.btn_search);
		// Three titles contain the keyword, plus one footer row. Search results have no leading
		// rows.
		waitFor("the titles with 跑", () -> rows(results) == 3 + 1);
		assertEquals(server.posts.get(1).title, cell(results, 0, R.id.title));

		words.setText("");
		GridView tags = search.findViewById(R.id.tag_grid);
		for (int cell : new int[] {0, 1, 2}) {
			tags.performItemClick(null, cell, cell);
		}
		click(search, R.id.btn_search);
		// Selecting tag cells 0 to 2 covers three categories, or twelve posts, paged as ten and
		// then two.
		waitFor("the first ten of three categories", () -> rows(results) == 10 + 1);
		loadMore(results);
		waitFor("the last two", () -> rows(results) == 12 + 1);
		assertEquals(app.getString(R.string.xlistview_footer_hint_all),
				((TextView) footer(results).findViewById(R.id.load_footer_hint)).getText().toString());

		// Tapping cells 0 to 2 again, plus cell 5, gives three results. The three-row answer
		// implies the repeated taps cleared those three tags, leaving only cell 5. Row 2 is post
		// 16, sent with level 3.
		for (int cell : new int[] {0, 1, 2, 5}) {
			tags.performItemClick(null, cell, cell);
		}
		click(search, R.id.btn_search);
		waitFor("the 饮食 posts", () -> rows(results) == 3 + 1);
		results.performItemClick(null, 2, 2);
		Intent article = nextStarted(search, CircleItemDetailView.class);
		assertEquals(server.posts.get(16).title, article.getStringExtra("circle_item_title"));
		assertEquals(3, article.getIntExtra("level", -1));

		// Switches to searching by content and taps cell 5 once more; a keyword no post contains
		// leaves only the footer and shows the empty-result toast.
		click(search, R.id.label);
		click(search, R.id.tv_by_content);
		tags.performItemClick(null, 5, 5);
		words.setText("没有这样的文章");
		click(search, R.id.btn_search);
		waitFor("the empty answer", () -> app.getString(R.string.search_result_null).equals(lastToast()));
		assertEquals(1, rows(results));
	}

	@Test
	public void myFavouredAndSharedArticles() {
		startService();
		CircleLogView log = launch(CircleLogView.class);
		// With nothing favoured or shared yet, the log shows its empty view.
		assertEquals(View.VISIBLE, log.findViewById(R.id.rl_no_log).getVisibility());

		CircleItemDetailView article = article(articleIntent(12));
		click(article, R.id.iv_favor);
		finishPage(article);
		click(article, R.id.iv_share);
		click(launch(ShareCircleItemView.class, nextStarted(article, ShareCircleItemView.class)), R.id.iv_circle);

		// A new log screen is launched so it reads the favour and share rows just written. The
		// shared row must reopen the same article URL that `articleIntent(12)` builds.
		log = launch(CircleLogView.class);
		ListView favoured = log.findViewById(R.id.list_favor);
		assertEquals(1, rows(favoured));
		assertEquals(server.posts.get(12).title, cell(favoured, 0, R.id.title));
		click(log, R.id.tv_share_circle_item);
		ListView shared = log.findViewById(R.id.list_share);
		assertEquals(View.VISIBLE, shared.getVisibility());
		assertEquals(1, rows(shared));
		shared.performItemClick(shared.getAdapter().getView(0, null, shared), 0, 1);
		assertEquals(articleIntent(12).getStringExtra("circle_item_url"),
				nextStarted(log, CircleItemDetailView.class).getStringExtra("circle_item_url"));
	}
}
