/*
 * Checks how the app starts and routes. After its delay, the splash opens the intro on a first run
 * and records the version, the zhufu flag and the shipped tables. Otherwise it opens login,
 * profile creation or the tabs, depending on the stored login. Back during the splash opens
 * nothing. The tests also check the intro's exit button, the contents and switching of the four
 * tabs, and the tab screen's double back press that exits. splash() is shared by every test that
 * needs the delayed routing to have run.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.view.FeatureIntroView;
import com.fentalix.muscle.view.MobiCircleFirstView;
import com.fentalix.muscle.view.SecondView;
import com.fentalix.muscle.view.SettingView;
import com.fentalix.muscle.view.TabMainView;
import com.fentalix.muscle.view.WelcomeView;
import com.fentalix.muscle.view.show.ShowMainView;
import com.fentalix.muscle.view.user.CreateUserInfoView;
import com.fentalix.muscle.view.user.RunLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;


/** Launch and routing, the intro once per version and the four tabs. */
public class StartTest extends AppTestBase {

	/**
	 * Launches the splash, advances the looper 2600 ms and idles, so whatever the splash posts
	 * with a delay has started before the caller reads the next started activity.
	 */
	private WelcomeView splash() {
		WelcomeView welcome = launch(WelcomeView.class);
		ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
		idle();
		return welcome;
	}

	@Test
	public void firstStartShowsIntroAndOpensTheTables() {
		WelcomeView welcome = splash();
		assertNotNull("the splash starts MobiService", MobiService.mTabCollection);
		nextStarted(welcome, FeatureIntroView.class);
		assertEquals(1, prefs("PrefName").getInt("version_code", 0));
		assertTrue(prefs("PrefName").getBoolean("zhufu", false));
		assertTrue("shipped exercises copied", count("select * from muscles") > 30);
		assertEquals("courses imported", 8, count("select * from course_list where _id > 9999"));
	}

	@Test
	public void returningUsersAreRoutedByLoginAndProfile() {
		// A stored version code of 1 means the intro was already seen, so the splash routes by
		// login state instead.
		prefs("PrefName").edit().putInt("version_code", 1).commit();
		nextStarted(splash(), RunLoginView.class);

		// Logged in with the last argument false the splash opens profile creation; with true, the
		// tabs.
		loggedIn(10001, "13800000001", "seed10001", false);
		nextStarted(splash(), CreateUserInfoView.class);

		loggedIn(10001, "13800000001", "seed10001", true);
		nextStarted(splash(), TabMainView.class);
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<WelcomeView> c = Robolectric.buildActivity(WelcomeView.class).setup();
		c.get().onBackPressed();
		// The splash is torn down before its delay runs out; the delayed post must then start
		// nothing.
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
		idle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void introLeadsToLoginOrTabs() {
		FeatureIntroView intro = launch(FeatureIntroView.class);
		click(intro, R.id.exitBtn);
		nextStarted(intro, RunLoginView.class);

		loggedIn(10001, "13800000001", "seed10001", true);
		intro = launch(FeatureIntroView.class);
		click(intro, R.id.exitBtn);
		nextStarted(intro, TabMainView.class);
	}

	@Test
	public void tabsHoldTheFourScreens() {
		// A fixed secure ANDROID_ID, which the tab screen is expected to copy into prefs under
		// android_id, as checked at the end.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d2c0a9f");
		TabMainView tabs = launch(TabMainView.class);
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		String[] tags = {"category_second", "category_show", "category_first", "category_account"};
		Class<?>[] screens = {MobiCircleFirstView.class, ShowMainView.class, SecondView.class, SettingView.class};
		for (int i = 0; i < 4; i++) {
			// Tags are string resources looked up by name, so the tag text comes from resources
			// while the arrays fix which screen each tag must hold.
			String tag = tabs.getString(tabs.getResources().getIdentifier(tags[i], "string", tabs.getPackageName()));
			Intent content = shadowOf(host.getSpecByTag(tag)).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		// TAB_TAG_SECOND selects the tab whose tag is the category_first string, as the next
		// assertion records.
		TabMainView.setCurrentTabByTag(TabMainView.TAB_TAG_SECOND);
		assertEquals(tabs.getString(R.string.category_first), tabs.getTabHost().getCurrentTabTag());
		assertEquals("5d2c0a9f", prefs("PrefName").getString("android_id", null));
	}

	/** The status the app passes to System.exit while the action runs (-1: none); the test JVM stays. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable action) {
		// A one-element array lets the anonymous manager pass the exit code back out of its
		// callback.
		int[] status = {-1};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so installing the manager changes nothing but
			// exit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops System.exit from ending the test JVM; the exception unwinds out
				// of action.run and is caught below.
				throw new SecurityException("System.exit(" + code + ")");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			// The previous manager is put back even when the action fails in another way.
			System.setSecurityManager(before);
		}
		return status[0];
	}

	@Test
	public void backWarnsThenASecondWithinTwoSecondsExits() throws Exception {
		TabMainView tabs = launch(TabMainView.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns with the exit toast; -1 means exit was never called.
		assertEquals(-1, exitStatus(() -> tabs.dispatchKeyEvent(back)));
		assertEquals(tabs.getString(R.string.exit), lastToast());
		Thread.sleep(2100); // TabMainView reads the wall clock
		// Clearing the recorded toasts makes sure the next warning read is a new one, not the
		// first.
		ShadowToast.reset();
		assertEquals("2 s later it warns again", -1, exitStatus(() -> tabs.dispatchKeyEvent(back)));
		assertEquals(tabs.getString(R.string.exit), lastToast());
		// This press follows the second warning well inside the two-second window, so it exits
		// with status 0.
		assertEquals("a second press within 2 s exits", 0, exitStatus(() -> tabs.dispatchKeyEvent(back)));
	}
}
