/*
 * Walks the fitness test from its intro through the six movement videos and the figure and
 * lifestyle answers, to the result that is shown, posted and shared. Answers live in the Utils
 * preferences and in static fields on MobiTestActionView. Tests therefore reset that static state,
 * or fill the preferences directly, before launching the screen under test. Server-side checks use
 * the test server's maps: body-fat records are seeded before launch, and posted checkups or
 * profiles are awaited with waitFor. Wheel dialogs are answered through the latest dialog, its
 * WheelView and its OK button.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.component.VideoView;
import com.fentalix.muscle.component.ViewFlow;
import com.fentalix.muscle.component.WheelView;
import com.fentalix.muscle.dialog.MobiTestActionTestCompleteDialog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.TabMainView;
import com.fentalix.muscle.view.mobitest.MobiTestActionVideoView;
import com.fentalix.muscle.view.mobitest.MobiTestActionView;
import com.fentalix.muscle.view.mobitest.MobiTestEnduranceView;
import com.fentalix.muscle.view.mobitest.MobiTestFigureView;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;
import com.fentalix.muscle.view.mobitest.MobiTestResultView;
import com.fentalix.muscle.view.mobitest.TestResultShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The fitness test, from its intro to the shared result. */
public class FitnessTestTest extends AppTestBase {

	/** A user of the stand-in server made for one test, with a body-fat record when pbf is given. */
	private Utils user(String phone, Double pbf) {
		// Registers the phone with the test server, then logs the app in as that user. The
		// returned Utils reads and writes the preferences the screens use.
		StubServer.User u = serverUser(phone, true);
		if (pbf != null) {
			// The map is written while holding the server object's lock.
			synchronized (server) {
				server.pbf.put(phone, pbf);
			}
		}
		return loggedIn(u.id, phone, u.password, true);
	}

	/** Turns the dialog's wheel to an item and confirms it, as a user's swipe and tap would. */
	private void wheel(int item) {
		// Every wheel dialog here reuses the height WheelView id, so this one helper serves
		// height, weight, sport place, transport and occupation.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.height)).setCurrentItem(item);
		d.findViewById(R.id.button_ok).performClick();
		// Idles so the OK handler's posted work has updated the screen before the caller checks
		// it.
		idle();
	}

	/** The answers a user gave to the movement tests, the figure and the lifestyle questions. */
	private Utils answered(String phone) {
		// Filled so the result and share screens have every answer without running the earlier
		// screens. Height item 65 and weight item 45 mean 175 cm and 70 kg, as the figure test
		// shows.
		Utils u = user(phone, null);
		u.setUserNickname("阿强");
		// One digit per movement, from 0 to 2, in the order the six videos are answered.
		u.setActionCompleteCase("0,1,2,2,1,0");
		u.setUserHeight(65);
		u.setUserWeight(45);
		u.setUserSex(Constants.SEX_MAN);
		u.setUserBirthday(64);
		u.setUserTizhiStatus(18f);
		u.setMobiTestBMI(22);
		u.setMobiTestEndurance(1);
		u.setMobiTestExerciseStye(1);
		u.setUserSportFrequence(3);
		u.setMobiTestTranslation(2);
		u.setMobiTestOccupation(6);
		u.setMobiTestInjuries(",2,5,");
		return u;
	}

	@Test
	public void preViewShowsHowManyTookTheTest() {
		startService();
		MobiTestPreView pre = launch(MobiTestPreView.class);
		View num = pre.findViewById(R.id.ll_complete_num);
		waitFor("count", () -> num.getVisibility() == View.VISIBLE);
		// The number shown and the number cached in preferences both equal the server's total.
		assertEquals("" + server.checkupTotal(), ((TextView) pre.findViewById(R.id.tv_num)).getText().toString());
		assertEquals(server.checkupTotal(), prefs("PrefName").getInt("mobitest_complete_number", 0));

		ViewFlow banner = pre.findViewById(R.id.viewflow);
		// Advancing the clock 2.5 seconds lets the banner move on to its second image by itself.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		ImageView page = (ImageView) banner.getSelectedView();
		assertEquals(R.drawable.mobi_test_banner_2, shadowOf(page.getDrawable()).getCreatedFromResId());

		click(pre, R.id.ll_test_info);
		assertEquals(View.VISIBLE, pre.findViewById(R.id.rl_defination).getVisibility());
		click(pre, R.id.rl_start);
		nextStarted(pre, MobiTestActionView.class);
	}

	@Test
	public void sixMovementsAreRatedFromTheirVideos() {
		// Both fields are static and outlive activities, so they are reset to "no answer" before
		// the list is built.
		Arrays.fill(MobiTestActionView.actionABC, -1);
		MobiTestActionView.isFromActionVideo = false;
		for (int n = 1; n <= 6; n++) {
			// The shadow media player only prepares sources it knows about, so each of the six
			// videos is given a 30000 ms duration.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpUrls.MOBITEST_VIDEO + n + ".mp4"),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
		ActivityController<MobiTestActionView> list = Robolectric.buildActivity(MobiTestActionView.class).setup();
		MobiTestActionView actions = list.get();
		// Next, with no movement rated, shows a toast and starts nothing.
		click(actions, R.id.tv_next);
		assertEquals(actions.getString(R.string.toast_01), lastToast());
		assertNull(shadowOf(actions).getNextStartedActivity());

		click(actions, R.id.start_play_01);
		MobiTestActionVideoView video = launch(MobiTestActionVideoView.class, nextStarted(actions, MobiTestActionVideoView.class));
		VideoView player = video.findViewById(R.id.videoWindow);
		assertEquals(HttpUrls.MOBITEST_VIDEO + "1.mp4", shadowOf(player).getVideoURIString());
		// A prepared player is handed to the view's prepared listener, which hides the loading
		// overlay and starts playback on it.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(shadowOf(player).getVideoURIString());
			mp.prepare();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(player).getOnPreparedListener().onPrepared(mp);
		assertEquals(View.GONE, video.findViewById(R.id.rl_loading).getVisibility());
		assertTrue(mp.isPlaying());

		// A, B and C map to 0, 1 and 2, so answering A, B, C, C, B, A stores "0,1,2,2,1,0". Each
		// answer moves the same view on to the next video URL.
		int[] answers = { R.id.rl_a, R.id.rl_b, R.id.rl_c, R.id.rl_c, R.id.rl_b, R.id.rl_a };
		for (int i = 0; i < 6; i++) {
			assertEquals(HttpUrls.MOBITEST_VIDEO + (i + 1) + ".mp4", shadowOf(player).getVideoURIString());
			click(video, answers[i]);
		}
		// The sixth answer closes the video screen.
		assertTrue(video.isFinishing());

		// Pausing and resuming runs the list's resume path. That path reads the stored answers
		// back into the triangle image, the chosen-answer markers and the completion dialog.
		list.pause().resume();
		assertEquals("0,1,2,2,1,0", new Utils(app).getActionCompleteCase());
		assertEquals(R.drawable.triangle_green4,
				shadowOf(((ImageView) actions.findViewById(R.id.strangle_green)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, actions.findViewById(R.id.rl_choose_result_03_c).getVisibility());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done instanceof MobiTestActionTestCompleteDialog && done.isShowing());
		done.findViewById(R.id.rl_login).performClick();
		nextStarted(actions, MobiTestFigureView.class);
	}

	@Test
	public void videoNetworkErrorClosesTheVideo() {
		// Opens the first video without any source registered for it.
		Intent first = new Intent(app, MobiTestActionVideoView.class).putExtra("current_position", 0);
		MobiTestActionVideoView video = launch(MobiTestActionVideoView.class, first);
		VideoView player = video.findViewById(R.id.videoWindow);
		shadowOf(player).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN,
				MediaPlayer.MEDIA_ERROR_IO);
		// The error does not close the screen at once. After a second on the main looper, the
		// screen shows the no-network toast and finishes.
		assertFalse(video.isFinishing());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(video.getString(R.string.no_network), lastToast());
		assertTrue(video.isFinishing());
	}

	@Test
	public void figureIsEnteredAndBodyFatFetched() {
		Utils u = user("13900000062", 21.37);
		u.setActionCompleteCase("0,1,2,2,1,0");
		startService();
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma before the decimals
		MobiTestFigureView figure;
		try {
			figure = launch(MobiTestFigureView.class);
			waitFor("body fat", () -> u.getUserTizhiStatusF() > 0);
		} finally {
			// Restored in finally so that a failing wait does not leave the German locale in place
			// for later tests.
			Locale.setDefault(before);
		}
		// The server's 21.37 becomes 21.3: one decimal is kept and the rest is dropped rather than
		// rounded, even under the comma locale.
		assertEquals(21.3f, u.getUserTizhiStatusF(), 0.001f);
		click(figure, R.id.tv_next);
		// Next, before a height is chosen, shows a toast.
		assertEquals("请选择您的身高", lastToast());

		click(figure, R.id.rl_height);
		// Wheel items are offsets. Height item 60 is 170 cm and weight item 29 is 54 kg, so 54 /
		// 1.7² = 18.69, which the red marker shows.
		wheel(60);
		click(figure, R.id.rl_weight);
		wheel(29);
		assertEquals("170 cm, 54 kg: BMI 18.69", R.drawable.red,
				shadowOf(((ImageView) figure.findViewById(R.id.strangle_red)).getDrawable()).getCreatedFromResId());

		click(figure, R.id.rl_height);
		// Item 65 is 175 cm and item 45 is 70 kg. The BMI 70 / 1.75² = 22.86 is stored as 22, so
		// the fraction is dropped.
		wheel(65);
		click(figure, R.id.rl_weight);
		wheel(45);
		assertEquals("175 cm", ((TextView) figure.findViewById(R.id.tv_height)).getText().toString());
		assertEquals(65, u.getUserHeight());
		assertEquals(45, u.getUserWeight());
		assertEquals(22, u.getMobiTestBMI());
		// The male body-type panel and its third option set the sex and a body-fat status of 18.
		click(figure, R.id.tv_tizhi_man);
		click(figure, R.id.rl_male03);
		assertEquals(Constants.SEX_MAN, u.getUserSex());
		assertEquals(18f, u.getUserTizhiStatus(), 0f);

		click(figure, R.id.tv_next);
		nextStarted(figure, MobiTestEnduranceView.class);
		StubServer.User s = server.users.get("13900000062");
		// The profile goes to the server after Next. Its height and weight are 65 + 110 = 175 and
		// 45 + 25 = 70.
		waitFor("profile posted", () -> onServer(() -> s.height == 175));
		assertEquals(70, s.weight);
	}

	@Test
	public void lifestyleQuestionsAreAnswered() {
		Utils u = user("13900000063", null);
		u.setActionCompleteCase("0,1,2,2,1,0");
		u.setUserHeight(65);
		u.setUserWeight(45);
		u.setUserSex(Constants.SEX_MAN);
		u.setUserBirthday(64);
		MobiTestEnduranceView life = launch(MobiTestEnduranceView.class);
		click(life, R.id.tv_next);
		// Next, with no sport place chosen, shows a toast.
		assertEquals(life.getString(R.string.please_choose_sport_place), lastToast());

		click(life, R.id.rl_exercise_style);
		wheel(1);
		click(life, R.id.rl_exercise_frequency);
		AbsListView levels = ShadowDialog.getLatestDialog().findViewById(R.id.sport_frequence_choose);
		// The frequency dialog holds a plain list, so its item is clicked rather than wheeled.
		shadowOf(levels).performItemClick(3);
		click(life, R.id.rl_translation);
		wheel(2);
		click(life, R.id.rl_occupation);
		wheel(6);
		click(life, R.id.rl_injuries);
		Dialog injuries = ShadowDialog.getLatestDialog();
		AbsListView grid = injuries.findViewById(R.id.injuries_grid);
		shadowOf(grid).performItemClick(2);
		shadowOf(grid).performItemClick(4);
		shadowOf(grid).performItemClick(5);
		// The injury dialog's next button stores the chosen injuries; idling lets that work run.
		injuries.findViewById(R.id.rl_next).performClick();
		idle();

		assertEquals(1, u.getMobiTestExerciseStyle());
		assertEquals(3, u.getUserSportFrequence());
		assertEquals(2, u.getMobiTestTranslation());
		assertEquals(6, u.getMobiTestOccupation());
		assertEquals(",2,5,", u.getMobiTestInjuries());
		String[] injuryNames = life.getResources().getStringArray(R.array.injuries);
		// The injuries shown are the names at the stored indexes 2 and 5, one per line.
		assertEquals(injuryNames[2] + "\n" + injuryNames[5],
				((TextView) life.findViewById(R.id.tv_injuries)).getText().toString());
		assertTrue(u.getMobiTestEndurance() >= 0);

		// reopened, the transport wheel starts at the transport chosen, not at the sport place
		click(life, R.id.rl_translation);
		assertEquals(2, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.height)).getCurrentItem());
		ShadowDialog.getLatestDialog().dismiss();

		click(life, R.id.tv_next);
		nextStarted(life, MobiTestResultView.class);
	}

	@Test
	public void resultIsShownPostedAndClosed() {
		Utils u = answered("13900000064");
		int before = server.checkups.size();
		startService();
		// Static movement state set before the result opens; leaving the result resets it to -1.
		MobiTestActionView.actionABC[0] = 2;
		MobiTestResultView result = launch(MobiTestResultView.class);
		// The result screen posts the checkup on launch. The size recorded before launch lets the
		// wait tell the new post from earlier ones.
		waitFor("result posted", () -> server.checkups.size() > before);
		Map<String, Object> posted = server.checkups.get(server.checkups.size() - 1);
		assertEquals("" + u.getUserId(), "" + posted.get("mobi_id"));
		assertEquals("0,1,2,2,1,0", posted.get("movement_str"));
		// The lifestyle answers are joined with semicolons in this order: exercise style 1,
		// frequency 3, transport 2, occupation 6, then the injury string ",2,5," as stored.
		assertEquals("1;3;2;6;,2,5,", posted.get("life_str"));

		assertEquals("阿强", ((TextView) result.findViewById(R.id.tv_nickname)).getText().toString());
		// The stored body-fat status 18f is shown with one decimal.
		assertEquals("18.0", ((TextView) result.findViewById(R.id.tv_pbf_value)).getText().toString());
		assertEquals(result.getString(R.string.middle), ((TextView) result.findViewById(R.id.value_endurance)).getText().toString());
		assertEquals(result.getString(R.string.even_bad), ((TextView) result.findViewById(R.id.value_action)).getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_injuries).getVisibility());
		click(result, R.id.icon_bmi);
		assertEquals(View.VISIBLE, result.findViewById(R.id.bmi_def).getVisibility());

		click(result, R.id.iv_back);
		// Leaving the result opens the main tabs and marks the test as done.
		nextStarted(result, TabMainView.class);
		assertTrue(u.getTestStatus());
		assertEquals(-1, MobiTestActionView.actionABC[0]);
	}

	@Test
	public void resultIsSharedToQq() {
		answered("13900000065");
		TestResultShareView share = launch(TestResultShareView.class);
		// The share card shows the BMI of 22 that comes from the stored answers.
		assertEquals("22", ((TextView) share.findViewById(R.id.value02)).getText().toString());
		assertEquals(share.getString(R.string.even_bad), ((TextView) share.findViewById(R.id.value01)).getText().toString());
		assertEquals("阿强", ((TextView) share.findViewById(R.id.tv_nickname)).getText().toString());
		click(share, R.id.share_to_qzone);
		// Sharing to QQ zone writes the result card as a PNG under the app's image folder in
		// external storage, then the screen finishes.
		File image = new File(Environment.getExternalStorageDirectory() + "/" + DBConst.PATH_IMAGE + "/share/chufang_share.png");
		assertTrue(image.length() > 0);
		assertTrue(share.isFinishing());
	}
}
