/*
 * Robolectric tests that drive the show screens against a stub server held by the test base: the
 * wall, a tag's list, a show's detail page with its remarks and likes, sharing, and the route from
 * camera or gallery through crop, filter and tag to publishing. Each test starts the service,
 * often logs a user in, launches a screen from an intent, then clicks, pulls or feeds results. It
 * checks the views, the local show_hot_show table and the server's shows, remarks and uploads. The
 * server's data persists between tests, so helpers seed it only when needed and expected counts
 * are computed from its current contents. Two nested classes let the photo test decode real
 * pictures: a media provider that answers a scan with a file uri, and a shadow that routes
 * getBitmap back to the framework code.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.view.show.CropImageActivity;
import com.fentalix.muscle.view.show.FilterImageActivity;
import com.fentalix.muscle.view.show.ShowDetailCommentView;
import com.fentalix.muscle.view.show.ShowItemDetailView;
import com.fentalix.muscle.view.show.ShowMainView;
import com.fentalix.muscle.view.show.ShowShareView;
import com.fentalix.muscle.view.show.ShowTagDetailView;
import com.fentalix.muscle.view.show.ShowUploadView;
import com.fentalix.muscle.view.show.tag.TouchView;
import com.fentalix.muscle.view.user.RunLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Map;

import stubserver.StubServer;

/** The show wall, tags, a show and its remarks, sharing, the photo and its publishing. */
public class ShowTest extends AppTestBase {

	/** Eleven shows of 户外 on the server (once per JVM), so that lists have a second page. */
	private static void outdoorShows() {
		// Eleven or more such shows means an earlier call already seeded them, so repeated calls
		// add none.
		if (server.shows.values().stream().filter(s -> s.label.equals("户外")).count() >= 11) {
			return;
		}
		for (int i = 0; i < 11; i++) {
			StubServer.Show s = new StubServer.Show();
			// Ids come from the server's counter and advance it, so each seeded show gets a fresh
			// key.
			s.id = server.nextShowId++;
			s.mobiId = 10001;
			s.nickname = "小林";
			s.label = "户外";
			s.describe = "户外 " + i;
			s.imageUrl = "/img/show_o" + i + ".png";
			s.thumbUrl = "/img/show_o" + i + "_thumb.png";
			// Times step back one minute per index, so show 0 of this batch is the newest and show
			// 10 the oldest.
			s.time = LocalDateTime.of(2015, 12, 1, 8, 10 - i);
			server.shows.put(s.id, s);
		}
	}

	/** The list scrolled to its top (or end), then a finger drawn down (or up) over it. */
	private static void pull(View v, boolean down) {
		// Child 1 is the scrolling list. It is scrolled to 0 before a pull down, or to a large
		// offset past any content before a pull up, so the gesture starts at the edge it pulls
		// from.
		View list = ((ViewGroup) v).getChildAt(1);
		list.scrollTo(0, down ? 0 : 100000);
		// Fingers start and stop 20 pixels inside the view: a pull down runs from y=20 to
		// height-20, a pull up the other way.
		float fromY = down ? 20 : v.getHeight() - 20;
		float toY = down ? v.getHeight() - 20 : 20;
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// A short 30-pixel move in the pull's direction comes before the jump to the target. For a
		// pull down on a 600-pixel view the moves are to y=50, then to y=580.
		float step = toY > fromY ? 30 : -30;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, fromY + step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void showWallLoadsTopAndHotShowsAndPages() {
		outdoorShows();
		// one show alone on the last row
		synchronized (server) {
			// Adds running shows until the total leaves 1 over a multiple of 3. From 12 it adds
			// one to reach 13; from 14 it adds two to reach 16. The size check and the puts run
			// under the server's lock.
			while (server.shows.size() % 3 != 1) {
				StubServer.Show s = new StubServer.Show();
				s.id = server.nextShowId++;
				s.nickname = "阿杰";
				s.label = "跑步";
				s.describe = "晨跑 " + s.id;
				s.imageUrl = "/img/show_3.png";
				s.thumbUrl = "/img/show_3_thumb.png";
				s.time = LocalDateTime.of(2015, 11, 1, 7, 0);
				server.shows.put(s.id, s);
			}
		}
		startService();
		ShowMainView wall = launch(ShowMainView.class);
		GridView grid = (GridView) wall.findViewById(R.id.gd_show);
		// The first page holds nine shows, and the same nine are written to show_hot_show.
		waitFor("hot shows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		assertEquals(9, count("select * from show_hot_show"));
		// The banner shows the show with the most likes, ties going to the higher id.
		String top = server.shows.values().stream()
				.max((a, b) -> a.likes != b.likes ? a.likes - b.likes : a.id - b.id).get().describe;
		waitFor("top show", () -> top.equals(((TextView) wall.findViewById(R.id.tv_banner)).getText().toString()));

		View pull = wall.findViewById(R.id.show_view_content);
		pull(pull, false);
		// Pulling up at the end loads a second page of up to nine more, so the grid holds at most
		// 18. With 13 shows on the server it holds 13.
		int total = Math.min(18, server.shows.size());
		waitFor("second page", () -> grid.getAdapter().getCount() == total);
		idle();
		// After idle() lays the grid out, the last position must be visible and its cell's bottom
		// inside the grid, so the lone show on the last row is reachable and whole.
		assertEquals("the last show is laid out", total - 1, grid.getLastVisiblePosition());
		assertTrue("and not cut off", grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
		pull(pull, true);
		waitFor("first page again", () -> grid.getAdapter().getCount() == 9);

		// The detail intent's describe must match the server's show with the id it carries.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent detail = nextStarted(wall, ShowItemDetailView.class);
		assertEquals(server.shows.get(detail.getIntExtra("show_id", 0)).describe, detail.getStringExtra("describe"));
		// The seventh tag view opens the tag list with tag_position 5, the position counted from
		// zero.
		click(wall, R.id.rl_tag_06);
		assertEquals(5, nextStarted(wall, ShowTagDetailView.class).getIntExtra("tag_position", -1));
	}

	/** The list's rows of shows, without its header and footer. */
	private static int rows(ListView list) {
		// Each row holds two shows, so this counts pairs of shows, not shows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The show of a row's left cell, read from the show_url it carries. */
	private static int leftShow(ListView list, int row) {
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		String url = v.findViewById(R.id.tag_01).getContentDescription().toString();
		// The id is everything after "show_id=", whose 8 characters are skipped:
		// "…/show_page?show_id=12" gives 12. Anything after the id would break the parse.
		return Integer.parseInt(url.substring(url.indexOf("show_id=") + 8));
	}

	@Test
	public void tagListShowsHotOrNewAndLoadsMore() {
		outdoorShows();
		startService();
		Intent intent = new Intent(app, ShowTagDetailView.class).putExtra("tag_position", 5);
		ShowTagDetailView tag = launch(ShowTagDetailView.class, intent);
		ListView list = (ListView) tag.findViewById(R.id.pds);
		// Position 5 is the 户外 tag. Its first page fills five rows, that is up to ten shows.
		assertEquals("#户外#", tag.tv_title.getText().toString());
		waitFor("first page", () -> rows(list) == 5);
		long outdoor = server.shows.values().stream().filter(s -> s.label.equals("户外")).count();
		StubServer.Show hot = server.shows.values().stream().filter(s -> s.label.equals("户外"))
				.max((a, b) -> a.likes != b.likes ? a.likes - b.likes : a.id - b.id).get();
		// The hot order matches the wall's banner: most likes first, then the higher id.
		assertEquals(hot.id, leftShow(list, 0));

		tag.findViewById(R.id.load_footer_content).performClick();
		// The footer's click loads the rest. Eleven shows give (11+1)/2 = 6 rows, the last with
		// one cell, and the hint then reads that all are loaded.
		waitFor("second page", () -> rows(list) == (outdoor + 1) / 2);
		assertEquals("已全部加载", ((TextView) tag.findViewById(R.id.load_footer_hint)).getText().toString());

		// The new tab reloads a first page of five rows ordered by time, newest in the first row's
		// left cell.
		tag.rl_new.performClick();
		StubServer.Show newest = server.shows.values().stream().filter(s -> s.label.equals("户外"))
				.max((a, b) -> a.time.compareTo(b.time)).get();
		waitFor("new shows", () -> rows(list) == 5 && leftShow(list, 0) == newest.id);
		assertTrue(tag.rl_new.isSelected());

		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.tag_01).performClick();
		assertEquals(newest.id, nextStarted(tag, ShowItemDetailView.class).getIntExtra("show_id", 0));
	}

	/**
	 * Builds the intent the wall sends for a show: absolute image and page urls on the stub
	 * server's address, its describe and its like count.
	 */
	private Intent openShow(int id) {
		StubServer.Show show = server.shows.get(id);
		return new Intent(app, ShowItemDetailView.class).putExtra("show_id", id)
				.putExtra("thumb_url", "http://" + server.address() + show.thumbUrl)
				.putExtra("describe", show.describe).putExtra("show_like", show.likes)
				.putExtra("show_url", "http://" + server.address() + "/show/show_page?show_id=" + id);
	}

	@Test
	public void showOpensWithItsRemarksAndPage() {
		startService();
		StubServer.Show show = server.shows.get(1);
		Intent intent = openShow(1);
		String url = intent.getStringExtra("show_url");
		ShowItemDetailView detail = launch(ShowItemDetailView.class, intent);
		WebView page = (WebView) detail.findViewById(R.id.item_detail_ww);
		// The detail page is taken as loaded once its WebView has been asked for the show's page
		// url.
		waitFor("page asked for", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
		ListView hot = (ListView) detail.findViewById(R.id.list_hot_comment);
		ListView fresh = (ListView) detail.findViewById(R.id.list_new_comment);
		// The hot list holds at most three remarks, each with at least one like. The new list
		// holds every remark.
		long liked = show.remarks.stream().filter(c -> c.likes > 0).count();
		assertEquals(Math.min(3, liked), hot.getAdapter().getCount());
		assertEquals(show.remarks.size(), fresh.getAdapter().getCount());
		View first = hot.getAdapter().getView(0, null, hot);
		assertEquals("太厉害了！", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
		// The test looks up the screen's loading dialog under id 1000 and expects it to be the
		// dialog shown last.
		int loading = 1000;
		assertTrue(ShadowDialog.getLatestDialog() == shadowOf(detail).getDialogById(loading));

		// Calling the page client's onPageFinished must remove that dialog.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertNull("the loading dialog goes", shadowOf(detail).getDialogById(loading));
	}

	@Test
	public void likingAShowNeedsLoginAndCountsOnce() {
		startService();
		ShowMainView wall = launch(ShowMainView.class);
		GridView grid = (GridView) wall.findViewById(R.id.gd_show);
		waitFor("hot shows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent open = nextStarted(wall, ShowItemDetailView.class);
		int id = open.getIntExtra("show_id", 0);
		int likes = open.getIntExtra("show_like", -1);
		ShowItemDetailView detail = launch(ShowItemDetailView.class, open);
		// Without a user, a like only shows the login toast and opens the login screen with
		// page_type 3.
		click(detail, R.id.iv_like);
		assertEquals(app.getString(R.string.login_first), lastToast());
		assertEquals(3, nextStarted(detail, RunLoginView.class).getIntExtra("page_type", 0));

		// Once logged in, one like raises the server count by one, records the user, and rewrites
		// the local hot row with the new count.
		loggedIn(10001, "13800000001", "seed10001", true);
		click(detail, R.id.iv_like);
		waitFor("liked", () -> detail.findViewById(R.id.iv_like).isSelected());
		assertEquals(likes + 1, server.shows.get(id).likes);
		assertTrue(server.shows.get(id).likedBy.contains(10001));
		assertEquals(1, count("select * from show_hot_show where show_id=? and show_like=?", "" + id, "" + (likes + 1)));

		// The relaunch reuses the old intent, whose like count is stale. The selected icon must
		// therefore come from the user's like as read back, not from the intent.
		ShowItemDetailView again = launch(ShowItemDetailView.class, open);
		waitFor("the user's like read back", () -> again.findViewById(R.id.iv_like).isSelected());
	}

	@Test
	public void remarkAndReplyReachTheShow() {
		startService();
		loggedIn(10001, "13800000001", "seed10001", true);
		StubServer.Show show = server.shows.get(3);
		int before = show.remarks.size();
		ShowItemDetailView detail = launch(ShowItemDetailView.class, openShow(3));
		ListView fresh = (ListView) detail.findViewById(R.id.list_new_comment);
		waitFor("remarks read", () -> shadowOf((WebView) detail.findViewById(R.id.item_detail_ww)).getLastLoadedUrl() != null);
		click(detail, R.id.detail_comment);
		ShowDetailCommentView box = launch(ShowDetailCommentView.class, nextStarted(detail, ShowDetailCommentView.class));
		// Whitespace-only text is not sent, and the box stays open.
		box.et_comment.setText("  ");
		click(box, R.id.send_comment);
		assertFalse("a blank remark is dropped", box.isFinishing());
		box.et_comment.setText("十公里用了多久？");
		click(box, R.id.send_comment);
		assertTrue(box.isFinishing());
		waitFor("remark listed", () -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == before + 1);
		assertEquals("十公里用了多久？", show.remarks.get(before).body);

		int row = 0;
		// The new remark's row is found by its body in the adapter's map items, since its position
		// is not fixed. If no item matched, the loop would run past the adapter's end.
		while (!"十公里用了多久？".equals(((Map<?, ?>) fresh.getAdapter().getItem(row)).get("remark_body"))) {
			row++;
		}
		// Clicking a remark opens a box hinting "//@name:body". The sent body is the typed reply,
		// a newline, then that hint.
		fresh.performItemClick(fresh.getAdapter().getView(row, null, fresh), row, row);
		ShowDetailCommentView reply = launch(ShowDetailCommentView.class, nextStarted(detail, ShowDetailCommentView.class));
		assertEquals("//@小林:十公里用了多久？", reply.et_comment.getHint().toString());
		reply.et_comment.setText("五十分钟");
		click(reply, R.id.send_comment);
		waitFor("reply listed", () -> fresh.getAdapter().getCount() == before + 2);
		assertEquals("五十分钟\n//@小林:十公里用了多久？", show.remarks.get(before + 1).body);

		// remarks typed with a reply marker and no colon after it are listed too
		for (String typed : new String[] { "早\n//@阿杰", "注意:别太快:\n//@阿杰" }) {
			click(detail, R.id.detail_comment);
			ShowDetailCommentView more = launch(ShowDetailCommentView.class, nextStarted(detail, ShowDetailCommentView.class));
			more.et_comment.setText(typed);
			click(more, R.id.send_comment);
		}
		// The two typed bodies are listed after the first remark and its reply, four more rows in
		// all.
		waitFor("both listed", () -> fresh.getAdapter().getCount() == before + 4);
	}

	@Test
	public void remarksNeedAUserAndAShortText() {
		startService();
		ShowItemDetailView detail = launch(ShowItemDetailView.class, openShow(4));
		// Without a user, the box does not open: a toast shows and the login screen starts. A
		// guest gets the tip dialog instead.
		click(detail, R.id.detail_comment);
		assertEquals(app.getString(R.string.login_first), lastToast());
		nextStarted(detail, RunLoginView.class);
		loggedIn(StubServer.GUEST_ID, "mobi1234567", "666", true);
		click(detail, R.id.detail_comment);
		assertTrue("a guest gets the tip", ShadowDialog.getLatestDialog() instanceof TravelTipDialog);

		int before = server.shows.get(4).remarks.size();
		loggedIn(10001, "13800000001", "seed10001", true);
		// The box is opened directly for show 4 with an empty reply_content, so nothing is quoted.
		ShowDetailCommentView box = launch(ShowDetailCommentView.class,
				new Intent(app, ShowDetailCommentView.class).putExtra("show_id", 4).putExtra("reply_content", ""));
		// A 200-character text built from an all-'\0' char array with each char replaced. With one
		// more character it is refused and left in the box; at exactly 200 it is sent.
		String text = new String(new char[200]).replace('\0', '练');
		box.et_comment.setText(text + "!");
		click(box, R.id.send_comment);
		assertFalse("201 characters are dropped", box.isFinishing());
		assertEquals("and stay to be cut", text + "!", box.et_comment.getText().toString());
		box.et_comment.setText(text);
		click(box, R.id.send_comment);
		assertTrue(box.isFinishing());
		waitFor("remark", () -> server.shows.get(4).remarks.size() == before + 1);
	}

	@Test
	public void likingARemarkCountsItAndLocksIt() {
		startService();
		ShowItemDetailView detail = launch(ShowItemDetailView.class, openShow(1));
		ListView fresh = (ListView) detail.findViewById(R.id.list_new_comment);
		waitFor("remarks", () -> fresh.getAdapter() != null && fresh.getAdapter().getCount() > 0);
		Map<?, ?> m = (Map<?, ?>) fresh.getAdapter().getItem(0);
		// The server's remark is matched by comparing its id as a string with the item's remarkid.
		StubServer.Comment remark = server.shows.get(1).remarks.stream()
				.filter(c -> ("" + c.id).equals(m.get("remarkid"))).findFirst().get();
		int likes = remark.likes;
		fresh.getAdapter().getView(0, null, fresh).findViewById(R.id.icon_zan).performClick();
		// The item's "zan" becomes "1" when liked. A fresh row then shows likes+1, and its like
		// icon has no listener, so the remark cannot be liked twice.
		waitFor("liked", () -> "1".equals(m.get("zan")));
		assertEquals(likes + 1, remark.likes);
		View row = fresh.getAdapter().getView(0, null, fresh);
		assertEquals("" + (likes + 1), ((TextView) row.findViewById(R.id.tv_comment_zan)).getText().toString());
		assertFalse(row.findViewById(R.id.icon_zan).hasOnClickListeners());
	}

	@Test
	public void sharingAShowSendsItAndCloses() {
		startService();
		Intent open = openShow(2);
		ShowItemDetailView detail = launch(ShowItemDetailView.class, open);
		// The share panel gets the same show_url and describe. Both targets close the panel, so it
		// is launched again for the second one.
		click(detail, R.id.iv_share);
		Intent share = nextStarted(detail, ShowShareView.class);
		assertEquals(open.getStringExtra("show_url"), share.getStringExtra("show_url"));
		assertEquals(server.shows.get(2).describe, share.getStringExtra("describe"));
		ShowShareView panel = launch(ShowShareView.class, share);
		click(panel, R.id.iv_circle);
		assertTrue(panel.isFinishing());
		panel = launch(ShowShareView.class, share);
		click(panel, R.id.iv_sina);
		assertTrue(panel.isFinishing());
	}

	/** The media provider's scan of the file a camera is to write: a uri of that file (a device's is a content uri). */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// A file uri's getPath() is the plain filesystem path that was given.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device decodes the picture behind the uri; Robolectric hands back a blank 100x100. */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodedMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			// The reflector's direct call reaches MediaStore's own getBitmap, not Robolectric's
			// shadow, so the picture behind the uri is decoded from its bytes. This needs the
			// native graphics mode the photo test sets.
			return reflector(Framework.class).getBitmap(cr, uri);
		}

		@ForType(MediaStore.Images.Media.class)
		interface Framework {
			@Static
			@Direct
			Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = DecodedMedia.class)
	public void photoIsCroppedFilteredAndTagged() throws Exception {
		startService();
		loggedIn(10001, "13800000001", "seed10001", true);
		// Storage is reported mounted and the provider registered under the media authority before
		// the wall opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ShowMainView wall = launch(ShowMainView.class);
		click(wall, R.id.btn_add);
		// Item 0 of the add dialog must start the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes its photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 60, 40));
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written as JPEG to the EXTRA_OUTPUT path the wall gave the camera. The
		// result carries no data, so the wall must read that file.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);

		CropImageActivity crop = launch(CropImageActivity.class, nextStarted(wall, CropImageActivity.class));
		click(crop, R.id.tv_continue);
		FilterImageActivity filter = launch(FilterImageActivity.class, nextStarted(crop, FilterImageActivity.class));
		ImageView shown = (ImageView) filter.findViewById(R.id.filter_image);
		Bitmap cropped = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		int w = cropped.getWidth(), h = cropped.getHeight();
		// A center pixel with red above 150 shows the crop came from the photo.
		assertTrue("a crop of the photo", w > 0 && h > 0 && Color.red(cropped.getPixel(w / 2, h / 2)) > 150);
		ViewGroup bar = (ViewGroup) filter.findViewById(R.id.ll_hsc_filter_bar);
		// The filter bar holds 16 entries, and the wait lasts until each has drawn its preview.
		assertEquals(16, bar.getChildCount());
		waitFor("previews", () -> {
			for (int i = 0; i < bar.getChildCount(); i++) {
				if (((ImageView) bar.getChildAt(i).findViewById(R.id.iv_filter)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		Thread.sleep(1000); // the screen takes taps a second apart
		// Entry 6 is expected to give gray: a new bitmap whose center pixel has equal red, green
		// and blue.
		bar.getChildAt(6).performClick();
		waitFor("black and white", () -> {
			Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return b != cropped && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
		});

		// Continuing without a tag only shows a toast. Picking tag 4 adds a TouchView as the image
		// box's second child.
		click(filter, R.id.tv_continue);
		assertEquals(app.getString(R.string.please_selecet_a_tag), lastToast());
		AdapterView<?> tags = (AdapterView<?>) filter.findViewById(R.id.tag_list);
		tags.performItemClick(tags.getAdapter().getView(4, null, tags), 4, 4);
		ViewGroup box = (ViewGroup) filter.findViewById(R.id.ll_imagebox);
		assertTrue(box.getChildAt(1) instanceof TouchView);
		click(filter, R.id.tv_continue);
		Intent upload = nextStarted(filter, ShowUploadView.class);
		assertEquals(4, upload.getIntExtra("tag_position", -1));
		ImageView thumb = (ImageView) launch(ShowUploadView.class, upload).findViewById(R.id.iv_thumb);
		// The upload screen shows a thumbnail 300 pixels wide. The saved picture is as wide as the
		// image box was on the filter screen.
		assertEquals(300, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		byte[] picture = Files.readAllBytes(Paths.get(upload.getStringExtra("file_path")));
		Bitmap saved = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		assertEquals(box.getWidth(), saved.getWidth());
	}

	/** The screen as FilterImageActivity opens it, with a picture and its thumbnail. */
	private Intent upload(int tag) throws IOException {
		// Both files hold short text, not images. The publish tests compare the bytes the server
		// stored, so the content only needs to be recognizable.
		File picture = new File(app.getCacheDir(), "show.png");
		File thumb = new File(app.getCacheDir(), "show_thumb.png");
		Files.write(picture.toPath(), "picture bytes".getBytes());
		Files.write(thumb.toPath(), "thumb bytes".getBytes());
		return new Intent(app, ShowUploadView.class).putExtra("file_path", picture.getPath())
				.putExtra("file_thumb_path", thumb.getPath()).putExtra("tag_position", tag);
	}

	@Test
	public void publishingUploadsBothPicturesAndLandsOnTheTag() throws Exception {
		startService();
		loggedIn(10001, "13800000001", "seed10001", true);
		int shows = server.shows.size();
		ShowUploadView publish = launch(ShowUploadView.class, upload(1));
		((EditText) publish.findViewById(R.id.et_content)).setText("雨中十公里");
		click(publish, R.id.tv_continue);
		assertEquals(app.getString(R.string.uploading_holdon), lastToast());
		waitFor("published", () -> "发布成功..".equals(lastToast()));

		// The show just added is the last id the server handed out.
		StubServer.Show show = server.shows.get(server.nextShowId - 1);
		assertEquals(shows + 1, server.shows.size());
		assertEquals("跑步", show.label);
		assertEquals("雨中十公里", show.describe);
		assertEquals(10001, show.mobiId);
		// Upload keys begin at "show/", so the text before it in each url is cut off.
		String key = show.imageUrl.substring(show.imageUrl.indexOf("show/"));
		assertEquals("picture bytes", new String(server.uploads.get(key)));
		assertEquals("thumb bytes", new String(server.uploads.get(show.thumbUrl.substring(show.thumbUrl.indexOf("show/")))));

		// The app then lands on tag position 1 (跑步) with tag_type 2, the new tab selected and the
		// new show first.
		Intent land = nextStarted(publish, ShowTagDetailView.class);
		assertEquals(2, land.getIntExtra("tag_type", 0));
		ShowTagDetailView list = launch(ShowTagDetailView.class, land);
		assertEquals("#跑步#", list.tv_title.getText().toString());
		assertTrue(list.rl_new.isSelected());
		waitFor("the new show first", () -> leftShow((ListView) list.findViewById(R.id.pds), 0) == show.id);
	}

	@Test
	public void publishingWithAStalePasswordAsksForLogin() throws Exception {
		startService();
		// A wrong password is refused before any picture is stored: a toast shows, the login
		// screen opens, and the upload count stays the same.
		loggedIn(10001, "13800000001", "old-password", true);
		int uploads = server.uploads.size();
		ShowUploadView publish = launch(ShowUploadView.class, upload(0));
		click(publish, R.id.tv_continue);
		waitFor("refused", () -> "您需要重新登录，才能发布图片！".equals(lastToast()));
		assertEquals(3, nextStarted(publish, RunLoginView.class).getIntExtra("page_type", 0));
		assertEquals(uploads, server.uploads.size());
	}

	@Test
	public void photoNeedsAUserAndAPicture() {
		startService();
		loggedIn(StubServer.GUEST_ID, "mobi1234567", "666", true);
		ShowMainView wall = launch(ShowMainView.class);
		click(wall, R.id.btn_add);
		assertTrue("a guest gets the tip", ShadowDialog.getLatestDialog() instanceof TravelTipDialog);

		loggedIn(10001, "13800000001", "seed10001", true);
		click(wall, R.id.btn_add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// a gallery that answers with the picture itself
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(wall).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
		File saved = new File(ShowMainView.cachDir(), "ShowResultPic.jpg");
		assertEquals(Uri.fromFile(saved).toString(), nextStarted(wall, CropImageActivity.class).getStringExtra("uri"));
		assertTrue(saved.length() > 0);

		// Opened with no picture, the crop screen and then the filter screen each show their error
		// toast and finish.
		CropImageActivity crop = launch(CropImageActivity.class, new Intent(app, CropImageActivity.class));
		assertEquals(":( 图片太大了,请清理内存后,重试", lastToast());
		assertTrue(crop.isFinishing());
		FilterImageActivity filter = launch(FilterImageActivity.class);
		assertEquals(":( 图片加载失败, 请重试...", lastToast());
		assertTrue(filter.isFinishing());
	}
}
