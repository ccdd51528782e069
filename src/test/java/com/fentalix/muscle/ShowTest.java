package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.view.show.ShowItemDetailView;
import com.fentalix.muscle.view.show.ShowMainView;
import com.fentalix.muscle.view.show.ShowTagDetailView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;

import stubserver.StubServer;

/** Jobs 22 to 30: the show wall, tags, a show and its remarks, sharing, the photo and its publishing. */
public class ShowTest extends AppTestBase {

	/** Eleven shows of 户外 on the server (once per JVM), so that lists have a second page. */
	private static void outdoorShows() {
		if (server.shows.values().stream().filter(s -> s.label.equals("户外")).count() >= 11) {
			return;
		}
		for (int i = 0; i < 11; i++) {
			StubServer.Show s = new StubServer.Show();
			s.id = server.nextShowId++;
			s.mobiId = 10001;
			s.nickname = "小林";
			s.label = "户外";
			s.describe = "户外 " + i;
			s.imageUrl = "/img/show_o" + i + ".png";
			s.thumbUrl = "/img/show_o" + i + "_thumb.png";
			s.time = LocalDateTime.of(2015, 12, 1, 8, 10 - i);
			server.shows.put(s.id, s);
		}
	}

	/** The list scrolled to its top (or end), then a finger drawn down (or up) over it. */
	private static void pull(View v, boolean down) {
		View list = ((ViewGroup) v).getChildAt(1);
		list.scrollTo(0, down ? 0 : 100000);
		float fromY = down ? 20 : v.getHeight() - 20;
		float toY = down ? v.getHeight() - 20 : 20;
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		float step = toY > fromY ? 30 : -30;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, fromY + step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void showWallLoadsTopAndHotShowsAndPages() {
		outdoorShows();
		startService();
		ShowMainView wall = launch(ShowMainView.class);
		GridView grid = (GridView) wall.findViewById(R.id.gd_show);
		waitFor("hot shows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		assertEquals(9, count("select * from show_hot_show"));
		String top = server.shows.values().stream()
				.max((a, b) -> a.likes != b.likes ? a.likes - b.likes : a.id - b.id).get().describe;
		assertEquals(top, ((TextView) wall.findViewById(R.id.tv_banner)).getText().toString());

		View pull = wall.findViewById(R.id.show_view_content);
		pull(pull, false);
		int total = Math.min(18, server.shows.size());
		waitFor("second page", () -> grid.getAdapter().getCount() == total);
		pull(pull, true);
		waitFor("first page again", () -> grid.getAdapter().getCount() == 9);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = nextStarted(wall, ShowItemDetailView.class);
		assertEquals(server.shows.get(detail.getIntExtra("show_id", 0)).describe, detail.getStringExtra("describe"));
		click(wall, R.id.rl_tag_06);
		assertEquals(5, nextStarted(wall, ShowTagDetailView.class).getIntExtra("tag_position", -1));
	}

	/** The show of a row's left cell, read from the show_url it carries. */
	private static int leftShow(ListView list, int row) {
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		String url = v.findViewById(R.id.tag_01).getContentDescription().toString();
		return Integer.parseInt(url.substring(url.indexOf("show_id=") + 8));
	}

	@Test
	public void tagListShowsHotOrNewAndLoadsMore() {
		outdoorShows();
		startService();
		Intent intent = new Intent(app, ShowTagDetailView.class).putExtra("tag_position", 5);
		ShowTagDetailView tag = launch(ShowTagDetailView.class, intent);
		ListView list = (ListView) tag.findViewById(R.id.pds);
		assertEquals("#户外#", tag.tv_title.getText().toString());
		waitFor("first page", () -> count("select * from show_tag_detail") == 10);
		long outdoor = server.shows.values().stream().filter(s -> s.label.equals("户外")).count();
		StubServer.Show hot = server.shows.values().stream().filter(s -> s.label.equals("户外"))
				.max((a, b) -> a.likes != b.likes ? a.likes - b.likes : a.id - b.id).get();
		assertEquals(hot.id, leftShow(list, 0));

		tag.findViewById(R.id.load_footer_content).performClick();
		waitFor("second page", () -> count("select * from show_tag_detail") == outdoor);
		assertEquals((outdoor + 1) / 2, list.getAdapter().getCount() - list.getHeaderViewsCount() - 1);
		assertEquals("已全部加载", ((TextView) tag.findViewById(R.id.load_footer_hint)).getText().toString());

		tag.rl_new.performClick();
		StubServer.Show newest = server.shows.values().stream().filter(s -> s.label.equals("户外"))
				.max((a, b) -> a.time.compareTo(b.time)).get();
		waitFor("new shows", () -> count("select * from show_tag_detail") == 10 && leftShow(list, 0) == newest.id);
		assertTrue(tag.rl_new.isSelected());

		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.tag_01).performClick();
		assertEquals(newest.id, nextStarted(tag, ShowItemDetailView.class).getIntExtra("show_id", 0));
	}

	@Test
	public void showOpensWithItsRemarksAndPage() {
		startService();
		StubServer.Show show = server.shows.get(1);
		String url = "http://" + server.address() + "/show/show_page?show_id=1";
		Intent intent = new Intent(app, ShowItemDetailView.class).putExtra("show_id", 1)
				.putExtra("thumb_url", "t").putExtra("describe", show.describe).putExtra("show_url", url)
				.putExtra("show_like", show.likes);
		ShowItemDetailView detail = launch(ShowItemDetailView.class, intent);
		WebView page = (WebView) detail.findViewById(R.id.item_detail_ww);
		waitFor("page asked for", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
		ListView hot = (ListView) detail.findViewById(R.id.list_hot_comment);
		ListView fresh = (ListView) detail.findViewById(R.id.list_new_comment);
		long liked = show.remarks.stream().filter(c -> c.likes > 0).count();
		assertEquals(Math.min(3, liked), hot.getAdapter().getCount());
		assertEquals(show.remarks.size(), fresh.getAdapter().getCount());
		View first = hot.getAdapter().getView(0, null, hot);
		assertEquals("太厉害了！", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
		int loading = 1000;
		assertTrue(ShadowDialog.getLatestDialog() == shadowOf(detail).getDialogById(loading));

		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertNull("the loading dialog goes", shadowOf(detail).getDialogById(loading));
	}
}
