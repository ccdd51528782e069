/*
 * Covers the app's remaining screens, from the help pages and the daily reminder to the pushed
 * article, running log, pickers and web pages. Most tests launch one screen, act on its views and
 * check what it stores in preferences or tables, the toast it shows, the file it writes or the
 * intent it starts. Two helpers fake input: drag sends a horizontal touch gesture, and qr draws a
 * QR code bitmap that is handed back as a camera result. Tests that read or write the shared
 * tables start MobiService first; the others run without it.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.push.NotificationItemView;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AboutMuscleView;
import com.fentalix.muscle.view.AccountView;
import com.fentalix.muscle.view.AnimationView;
import com.fentalix.muscle.view.AttentionMuscleView;
import com.fentalix.muscle.view.BirthdayChooseView;
import com.fentalix.muscle.view.CircleDetailCommentView;
import com.fentalix.muscle.view.CircleLogView;
import com.fentalix.muscle.view.DownLoadYogaAppView;
import com.fentalix.muscle.view.EquipmentCateView;
import com.fentalix.muscle.view.FavoriteView;
import com.fentalix.muscle.view.HeightChooseView;
import com.fentalix.muscle.view.MuscleEquipListView;
import com.fentalix.muscle.view.NewCharacterView;
import com.fentalix.muscle.view.PlanChoiseView;
import com.fentalix.muscle.view.PushYogaView;
import com.fentalix.muscle.view.SavedPlanView;
import com.fentalix.muscle.view.SecondView;
import com.fentalix.muscle.view.SelfInfoView;
import com.fentalix.muscle.view.SettingView;
import com.fentalix.muscle.view.ShareAppView;
import com.fentalix.muscle.view.ShareCircleItemView;
import com.fentalix.muscle.view.ShareNotifyNewsView;
import com.fentalix.muscle.view.SkinChangeView;
import com.fentalix.muscle.view.TabMainView;
import com.fentalix.muscle.view.TestVideo;
import com.fentalix.muscle.view.UserAgreementView;
import com.fentalix.muscle.view.VersionUpdateLogView;
import com.fentalix.muscle.view.VideoViewer;
import com.fentalix.muscle.view.WebsiteView;
import com.fentalix.muscle.view.WeightChooseView;
import com.fentalix.muscle.view.running.CaptureActivity;
import com.fentalix.muscle.view.running.RunningLogView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Help pages, the daily reminder, the pushed article, the update check, and the other screens
 * (most of them started here as the host would start them).
 */
public class MiscJobsTest extends AppTestBase {

	/**
	 * Returns the resource a view's background was built from, read through its Robolectric
	 * shadow. It returns 0 when there is no background, so a bare view never matches a drawable
	 * id.
	 */
	private static int drawableRes(View v) {
		Drawable d = v.getBackground();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** A finger drag across the view, as the touch screen delivers it. */
	private static void drag(View v, float fromX, float toX, float y) {
		// One timestamp is the down time of every event, as in a real gesture stream.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves, 20 ms apart, each a tenth further on. With fromX 900 and toX 100 they land at
		// 820, 740, and so on down to 100, and the up event follows at 220 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void helpPagesFollowTheSwipeAndClose() {
		SettingView setting = launch(SettingView.class);
		click(setting, R.id.rl_new_character);
		NewCharacterView help = launch(NewCharacterView.class, nextStarted(setting, NewCharacterView.class));
		ViewGroup dots = help.findViewById(R.id.ll_littlepoint);
		// There are three pages, one dot each, and the first dot starts highlighted.
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.bg_img_item_true, drawableRes(dots.getChildAt(0)));

		View pages = help.findViewById(R.id.ScrollLayoutDemo);
		int w = pages.getWidth();
		// Dragging from 90% to 10% of the width turns to the next page, so the highlight passes to
		// the second dot; the reverse drag brings it back.
		drag(pages, w * 0.9f, w * 0.1f, 100);
		assertEquals(R.drawable.bg_img_item, drawableRes(dots.getChildAt(0)));
		assertEquals(R.drawable.bg_img_item_true, drawableRes(dots.getChildAt(1)));
		drag(pages, w * 0.1f, w * 0.9f, 100);
		assertEquals(R.drawable.bg_img_item_true, drawableRes(dots.getChildAt(0)));

		click(help, R.id.exitBtn);
		assertTrue(help.isFinishing());
	}

	@Test
	public void reminderPostsOneNotificationAMinuteOpeningThePlans() throws Exception {
		long now = System.currentTimeMillis();
		// Only a time two hours ahead is stored at first, so nothing is due when the service
		// checks.
		String later = "," + DateUtil.unixtimeToPointHourMinute(now + 7200000);
		prefs("PrefName").edit().putString("tixing_time", later).commit();
		MobiService service = startService();
		// Gives the running service real time to check the stored times before the test asserts
		// that nothing was posted.
		Thread.sleep(2500);
		idle();
		assertNull("not the time yet", shadowOf(service).getLastForegroundNotification());
		// The list now also holds this minute and the next one, so the check still matches if the
		// clock moves into a new minute during the wait.
		prefs("PrefName").edit().putString("tixing_time", later + "," + DateUtil.unixtimeToPointHourMinute(now)
				+ "," + DateUtil.unixtimeToPointHourMinute(now + 60000)).commit();
		waitFor("reminder", () -> shadowOf(service).getLastForegroundNotification() != null);
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("今天您完成健身计划了吗？", n.tickerText);
		assertEquals("莫比健身", shadowOf(n).getContentTitle());
		// The notification opens a back stack of three screens: the saved plans on top of the plan
		// choice, on top of the main tabs.
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		Class<?>[] screens = {TabMainView.class, PlanChoiseView.class, SavedPlanView.class};
		assertEquals(3, stack.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(screens[i].getName(), stack[i].getComponent().getClassName());
		}
		// Another check in the same minute must not post again, so the same Notification object is
		// still the last one.
		Thread.sleep(2500); // a tick later, in the same minute
		idle();
		assertSame(n, shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void pushOpensTheArticleWithShareTextCountsAndFavour() throws Exception {
		String url = HttpUrls.CIRCLE_ITEM_PAGE + 6;
		Intent push = new Intent(app, NotificationItemView.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT,
				new JSONObject().put("circle_item_url", url).put("circle_item_title", "增肌吃什么")
						.put("circle_item_thumb_url", "http://" + server.address() + "/img/post_6_thumb.png")
						.put("circle_item_share_thumb_url", "share6").toString());
		// A static flag shared across launches. It is cleared so the wait below sees this page
		// fetch the share text.
		NotificationItemView.isGetShare = false;
		// Without the service, no share text is available, and the share button only shows a
		// toast.
		NotificationItemView cold = launch(NotificationItemView.class, push); // the service not yet running
		click(cold, R.id.iv_share);
		assertEquals(cold.getString(R.string.no_share), lastToast());

		// A listed post with zero views. After the page closes, its count should match the
		// server's view count.
		ContentValues listed = new ContentValues();
		listed.put("post_url", url);
		listed.put("post_view_counts", 0);
		MobiService.mTabCollection.mCircleNewTable.insert(listed);
		NotificationItemView page = launch(NotificationItemView.class, push);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.item_detail_ww)).getLastLoadedUrl());
		// The title comes from a string resource, not from the pushed title.
		assertEquals(page.getString(R.string.level_2), text(page, R.id.tv_page_title));
		// The share text is fetched in the background, so both the flag and the stored thumbnail
		// must be present before the body is read.
		waitFor("share text", () -> NotificationItemView.isGetShare && prefs("PrefName").contains("circle_item_share_thumb"));
		String body = prefs("PrefName").getString("circle_item_share_body", "");
		assertTrue(body, body.contains(server.posts.get(6).body));
		click(page, R.id.iv_share);
		Intent share = nextStarted(page, ShareCircleItemView.class);
		assertEquals(url, share.getStringExtra("video_share_url"));
		assertEquals("增肌吃什么", share.getStringExtra("video_title"));
		assertEquals(body, share.getStringExtra("description"));
		assertEquals("share6", share.getStringExtra("thumb_data"));

		click(page, R.id.iv_favor);
		assertEquals(page.getString(R.string.favored), lastToast());
		// Favouring stores one row holding the page URL and the pushed title.
		assertEquals(1, count("select * from circle_favor where url=? and title=?", url, "增肌吃什么"));
		click(page, R.id.detail_comment);
		assertEquals(url, nextStarted(page, CircleDetailCommentView.class).getStringExtra("url"));

		// Going back starts the asynchronous view-count update, which is why the test waits for
		// the row to hold the server's count.
		page.onBackPressed();
		String views = String.valueOf(server.posts.get(6).views);
		waitFor("counts", () -> count("select * from circle_new where post_url=? and post_view_counts=?", url, views) == 1);
	}

	@Test
	public void updateCheckByHandSaysNoUpdate() {
		SettingView setting = launch(SettingView.class);
		// The manual check reports no update in a toast and closes its progress dialog.
		click(setting, R.id.rl_check_update);
		assertEquals(setting.getString(R.string.update_noupdate), lastToast());
		assertFalse("progress dialog closed", ShadowDialog.getLatestDialog().isShowing());

		AboutMuscleView about = launch(AboutMuscleView.class);
		// Clears earlier toasts so the assertion reads the toast from the about screen's own
		// check.
		ShadowToast.reset();
		click(about, R.id.rl_check_update);
		assertEquals(about.getString(R.string.update_noupdate), lastToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutRowsOpenTheirScreens() throws Exception {
		SettingView setting = launch(SettingView.class);
		click(setting, R.id.rl_about_muscle);
		AboutMuscleView about = launch(AboutMuscleView.class, nextStarted(setting, AboutMuscleView.class));
		// Reads versionName from the package manager, so the expected text follows the manifest.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals(about.getString(R.string.app_name) + " v" + version, text(about, R.id.tv_version_info));

		click(about, R.id.rl_like_to_goals);
		// The rating row opens the store page for the app's package with an ACTION_VIEW intent.
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.fentalix.muscle", market.getDataString());
		click(about, R.id.rl_attention_muscle);
		launch(AttentionMuscleView.class, nextStarted(about, AttentionMuscleView.class));
		click(about, R.id.rl_official_website);
		Intent site = nextStarted(about, WebsiteView.class);
		assertEquals(HttpUrls.MOBI_OFFICIAL_WEBSITE, site.getStringExtra("page_url"));
		WebsiteView web = launch(WebsiteView.class, site);
		assertEquals(app.getString(R.string.official_website), text(web, R.id.tv_title));
		assertEquals(HttpUrls.MOBI_OFFICIAL_WEBSITE,
				shadowOf((WebView) web.findViewById(R.id.webview_page)).getLastLoadedUrl());
		click(about, R.id.rl_user_agreement);
		UserAgreementView agreement = launch(UserAgreementView.class, nextStarted(about, UserAgreementView.class));
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.wv_agreement)).getLastLoadedUrl());
		click(about, R.id.rl_upgrade_instructions);
		VersionUpdateLogView log = launch(VersionUpdateLogView.class, nextStarted(about, VersionUpdateLogView.class));
		// The version list is the first child of the content layout, and its rows pair the
		// version_name and version_info arrays by index.
		ListView rows = (ListView) ((ViewGroup) log.findViewById(R.id.ll_content)).getChildAt(0);
		String[] names = log.getResources().getStringArray(R.array.version_name);
		assertEquals(names.length, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(names[0], ((TextView) row.findViewById(R.id.version_name)).getText().toString());
		assertEquals(log.getResources().getStringArray(R.array.version_info)[0],
				((TextView) row.findViewById(R.id.version_info)).getText().toString());
	}

	@Test
	public void appAndNewsSharesGoToQq() {
		SettingView setting = launch(SettingView.class);
		click(setting, R.id.rl_share_app);
		ShareAppView shareApp = launch(ShareAppView.class, nextStarted(setting, ShareAppView.class));
		// Sharing to QQ writes the thumbnail into the share folder under external storage, then
		// closes the screen.
		click(shareApp, R.id.iv_qq);
		assertTrue(shareApp.isFinishing());
		File dir = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE + "/share");
		assertTrue("thumbnail handed to QQ", new File(dir, "thumb.png").length() > 0);

		ShareNotifyNewsView news = launch(ShareNotifyNewsView.class, new Intent(app, ShareNotifyNewsView.class)
				.putExtra("lid", 3).putExtra("title", "新闻").putExtra("summary", "摘要"));
		click(news, R.id.iv_qq);
		assertTrue(news.isFinishing());
		// The news thumbnail's file name carries the same 3 as the lid extra.
		assertTrue(new File(dir, "item_muscle_news_head3.png").length() > 0);
	}

	@Test
	public void runningLogListsTheRunsAndTheScanSendsItsLink() throws Exception {
		startService();
		RunningLogView log = launch(RunningLogView.class);
		ListView list = log.findViewById(R.id.list_log);
		// Runs arrive from the server asynchronously. The wait ends once the adapter exists and
		// holds as many rows as the server has.
		waitFor("runs", () -> list.getAdapter() != null && list.getAdapter().getCount() == server.runLogs.size());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("5000m", ((TextView) row.findViewById(R.id.tv_diatance)).getText().toString());
		// Clicking a row opens a dialog with that run's duration and calories.
		list.performItemClick(row, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("1800s", ((TextView) detail.findViewById(R.id.tv_duration)).getText().toString());
		assertEquals("320cal", ((TextView) detail.findViewById(R.id.tv_cal)).getText().toString());

		click(log, R.id.rl_scanner);
		Intent scan = nextStarted(log, CaptureActivity.class);
		String link = "http://" + server.address() + "/fitclass/scan_over?club=7";
		CaptureActivity capture = launch(CaptureActivity.class, scan);
		// The capture screen asks the camera for a picture at launch. The test answers that
		// request with a bitmap in the "data" extra.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qr(link)));
		// The decoded link goes out as the last broadcast, with ActionType 13 and the link in
		// scan_over_link.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(13, last.getIntExtra("ActionType", 0));
		assertEquals(link, last.getStringExtra("scan_over_link"));
		assertTrue(capture.isFinishing());

		// The same screen gets a blank bitmap, where nothing decodes, so it shows a toast.
		capture = launch(CaptureActivity.class, scan);
		Intent blank = shadowOf(capture).getNextStartedActivityForResult().intent;
		shadowOf(capture).receiveResult(blank, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		assertEquals(capture.getString(R.string.qr_not_found), lastToast());
	}

	/** The camera's picture of a QR code. */
	private static Bitmap qr(String text) throws Exception {
		// ZXing encodes the text into a 160 by 160 matrix. Each set cell becomes a black pixel and
		// each clear cell a white one, so the bitmap decodes back to the same text.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return b;
	}

	@Test
	public void skinChoiceIsStored() {
		SkinChangeView skins = launch(SkinChangeView.class);
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) skins.findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals(skins.getResources().getStringArray(R.array.skin_names).length, grid.getAdapter().getCount());
		// Choosing position 2 stores that position and three paths built from skin2. Choosing
		// position 0 later sets the drawable path to an empty string.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, prefs("PrefName").getInt("skin_position", 0));
		assertEquals("skin2/drawable/", prefs("PrefName").getString("skin_path", null));
		assertEquals("skin2/res.properties", prefs("PrefName").getString("properties_path", null));
		assertEquals("_skin2", prefs("PrefName").getString("pictrue_persinal", null));
		// A freshly built cell for position 2 shows the selection mark.
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.select_iv).getVisibility());
		grid.performItemClick(null, 0, 0);
		assertEquals("", prefs("PrefName").getString("skin_path", null));
	}

	@Test
	public void yogaTapOpensTheDownloadPageWhenTheAppIsAbsent() {
		PushYogaView yoga = launch(PushYogaView.class);
		View pager = yoga.findViewById(R.id.yoga_wp);
		int w = yoga.getResources().getDisplayMetrics().widthPixels;
		int h = yoga.getResources().getDisplayMetrics().heightPixels;
		long t = SystemClock.uptimeMillis();
		// A tap: down and up at the same point, 80 ms apart, at 60% of the screen's width and
		// height.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.6f, h * 0.6f, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, w * 0.6f, h * 0.6f, 0));
		// The yoga app is not installed in the test environment, so the tap opens the download
		// page.
		DownLoadYogaAppView download = launch(DownLoadYogaAppView.class, nextStarted(yoga, DownLoadYogaAppView.class));
		click(download, R.id.tv_download);
		assertEquals("market://details?id=com.fentalix.yoga", shadowOf(download).getNextStartedActivity().getDataString());
	}

	@Test
	public void equipmentRowOpensItsExercises() {
		EquipmentCateView cates = launch(EquipmentCateView.class);
		// The equipment list is the last child of the layout.
		ListView list = (ListView) ((ViewGroup) cates.findViewById(R.id.ll_layout)).getChildAt(
				((ViewGroup) cates.findViewById(R.id.ll_layout)).getChildCount() - 1);
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(cates.getString(R.string.equipment3), ((TextView) row.findViewById(R.id.tv_word)).getText().toString());
		// Row 2 shows equipment3 and opens the exercise list with equipment 3, one more than its
		// position.
		list.performItemClick(row, 2, 2);
		assertEquals(3, nextStarted(cates, MuscleEquipListView.class).getIntExtra("equipment", 0));
	}

	@Test
	public void youkuVideoShowsPointsFavoursAndShares() {
		startService();
		// trick_content is a list of quoted items separated by commas, and each item becomes its
		// own point view.
		TestVideo video = launch(TestVideo.class, new Intent(app, TestVideo.class).putExtra("youku_id", "XMTQ2NzA1")
				.putExtra("video_name", "平板支撑").putExtra("trick_content", "'收紧腹部','身体成直线'"));
		assertEquals("平板支撑", text(video, R.id.tv_title));
		ViewGroup points = video.findViewById(R.id.ll_points);
		assertEquals(2, points.getChildCount());
		assertEquals("身体成直线", ((TextView) points.getChildAt(1)).getText().toString());
		// The player is HTML loaded as data, with the video id written into it as vid:'…'.
		assertTrue(shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadData().data.contains("vid:'XMTQ2NzA1'"));

		// Favour toggles: the first tap stores one row under the video id, and the second removes
		// it.
		click(video, R.id.iv_favor);
		assertEquals(video.getString(R.string.favored), lastToast());
		assertEquals(1, count("select * from favorite where id=?", "XMTQ2NzA1"));
		click(video, R.id.iv_favor);
		assertEquals(video.getString(R.string.unfavored), lastToast());
		assertEquals(0, count("select * from favorite where id=?", "XMTQ2NzA1"));

		click(video, R.id.iv_share);
		Intent chooser = shadowOf(video).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing goes through a chooser whose wrapped send intent ends with the video's page
		// link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://v.youku.com/v_show/id_XMTQ2NzA1"));

		// Favoured a third time, so a new launch with the same intent finds the stored row and
		// opens already selected; tapping there removes it again.
		click(video, R.id.iv_favor);
		TestVideo again = launch(TestVideo.class, video.getIntent());
		assertTrue("a stored favourite opens as one", again.findViewById(R.id.iv_favor).isSelected());
		click(again, R.id.iv_favor);
		assertEquals(0, count("select * from favorite where id=?", "XMTQ2NzA1"));
	}

	@Test
	public void webPageShowsLoadingUntilTheHostFinishesAndHandsDownloadsOn() {
		String url = HttpUrls.MOBI_WEIGHT_MACHINE_USERWEIGHT_PAGE + "13800000001/";
		WebsiteView web = launch(WebsiteView.class, new Intent(app, WebsiteView.class)
				.putExtra("page_title", "体重记录").putExtra("page_url", url));
		assertEquals("体重记录", text(web, R.id.tv_title));
		WebView view = web.findViewById(R.id.webview_page);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// The test calls the client's callbacks itself. Page start shows the dialog registered as
		// LOADING, and page finish removes it, so the activity no longer has it.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		assertTrue("loading dialog", shadowOf(web).getDialogById(WebsiteView.LOADING).isShowing());
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertNull(shadowOf(web).getDialogById(WebsiteView.LOADING));

		// A download started inside the page is handed on with an ACTION_VIEW intent for the
		// download URL.
		shadowOf(view).getDownloadListener().onDownloadStart(url + "app.apk", "", "", "application/vnd.android.package-archive", 10);
		Intent download = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(url + "app.apk", download.getDataString());
	}

	@Test
	public void meCentreRowsAndItsFavourites() {
		Utils u = new Utils(app);
		u.setUserNickname("小莫");
		u.setUserProvince("北京市");
		u.setUserCity("海淀区");
		launch(SecondView.class); // the tab beside it, whose pager it hides
		SelfInfoView me = launch(SelfInfoView.class);
		assertEquals("小莫", text(me, R.id.user_nickname_tv));
		assertEquals("北京市", text(me, R.id.province_name_tv));
		assertEquals("海淀区", text(me, R.id.city_name_tv));
		// The activity row is not open yet and only shows a toast.
		click(me, R.id.rl_mobi_activity);
		assertEquals(me.getString(R.string.not_open), lastToast());
		click(me, R.id.rl_user_info);
		nextStarted(me, AccountView.class);
		click(me, R.id.rl_mobi_circlelog);
		nextStarted(me, CircleLogView.class);
		click(me, R.id.rl_setting);
		nextStarted(me, SettingView.class);
		click(me, R.id.rl_favor);
		Intent favorites = nextStarted(me, FavoriteView.class);

		startService();
		launch(FavoriteView.class, favorites);
		// With an empty favourite table, the screen shows a toast.
		assertEquals(app.getString(R.string.no_favor), lastToast());
		// One stored favourite. The row it produces and the video screen it opens must show the
		// same exercise name.
		ContentValues fav = new ContentValues();
		fav.put("id", "2");
		fav.put("part", "9");
		fav.put("position", 1);
		MobiService.mTabCollection.favoriteTable.insert(fav);
		FavoriteView list = launch(FavoriteView.class, favorites);
		ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		rows.performItemClick(row, 0, 0);
		VideoViewer video = launch(VideoViewer.class, nextStarted(list, VideoViewer.class));
		assertEquals("the favourite's own exercise", name, text(video, R.id.tv_title));
	}

	@Test
	public void rulerPickersShowAndStoreTheUsersValues() {
		Utils u = new Utils(app);
		// Values the pickers start from; on leaving, each picker stores an offset, as the checks
		// below trace.
		u.setUserBirthday(1990f);
		u.setUserHeight(1.80f);
		u.setUserWeight(80f);
		BirthdayChooseView birthday = launch(BirthdayChooseView.class);
		assertEquals("1990", text(birthday, R.id.year_value_tv));
		View years = birthday.findViewById(R.id.year_scrollview);
		// Scrolling the year ruler 632 dp shows 2015. Trying to leave there gives a toast and
		// keeps the screen open.
		years.scrollTo(Utils.dip2pixel(birthday, 632), 0);
		assertEquals("2015", text(birthday, R.id.year_value_tv));
		birthday.onBackPressed();
		assertEquals(birthday.getString(R.string.activity_birthday_choose_not_reach), lastToast());
		assertFalse(birthday.isFinishing());
		// Scrolling to 75/90 of that distance plus one pixel, then leaving, stores 74, written as
		// 2000 − 1926 in the check.
		years.scrollTo(Utils.dip2pixel(birthday, 632) * 75 / 90 + 1, 0);
		click(birthday, R.id.back_icon_iv);
		assertTrue(birthday.isFinishing());
		assertEquals(2000 - 1926, u.getUserBirthday());

		HeightChooseView height = launch(HeightChooseView.class);
		assertEquals("1.80", text(height, R.id.height_value_tv));
		// A third of the 1262 dp height ruler changes 1.80 to 1.70, which is stored as 170 − 110 =
		// 60.
		height.findViewById(R.id.height_scrollview).scrollTo(0, Utils.dip2pixel(height, 1262) * 6 / 18);
		assertEquals("1.70", text(height, R.id.height_value_tv));
		click(height, R.id.back_icon_iv);
		assertEquals(170 - 110, u.getUserHeight());

		WeightChooseView weight = launch(WeightChooseView.class);
		assertEquals("80", text(weight, R.id.weight_value_tv));
		// 40/180 of the weight ruler plus one pixel shows 65 kg, which is stored as 65 − 25 = 40.
		weight.findViewById(R.id.weight_scrollview).scrollTo(Utils.dip2pixel(weight, 1262) * 40 / 180 + 1, 0);
		assertEquals("65", text(weight, R.id.weight_value_tv));
		click(weight, R.id.back_icon_iv);
		assertEquals(65 - 25, u.getUserWeight());
	}

	@Test
	public void animationScreenShowsItsLayout() {
		AnimationView a = launch(AnimationView.class);
		ViewGroup content = a.findViewById(android.R.id.content);
		// The screen's layout root has two children, and the second holds the loading text.
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		assertEquals(2, root.getChildCount());
		assertEquals("加载中…", ((TextView) root.getChildAt(1)).getText().toString());
	}
}
