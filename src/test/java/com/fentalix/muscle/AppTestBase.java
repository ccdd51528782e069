package com.fentalix.muscle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/**
 * What the host gives the app under Robolectric: the app's data folder (empty at each test), the
 * stand-in server (one per JVM, the app pointed at it through mobi.server), MobiService built when
 * the app asks for it, and waits on the main looper for work the app does on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RegistrantContext.class)
public abstract class AppTestBase {
	protected static final File APP_DIR = new File("/data/data/com.fentalix.muscle");
	protected static StubServer server;
	protected Application app;
	private ServiceController<MobiService> service;
	private Set<Thread> threadsBefore;

	@Before
	public void setUpHost() throws Exception {
		// each screen gets a context of its own, as on the device
		System.setProperty("robolectric.createActivityContexts", "true");
		if (server == null) {
			server = StubServer.start(0);
		}
		// each Robolectric sandbox (another @Config or @GraphicsMode) has its own server and HttpUrls
		System.setProperty("mobi.server", server.address());
		MobiService.mTabCollection = null;
		delete(APP_DIR);
		new File(APP_DIR, "databases").mkdirs();
		app = RuntimeEnvironment.getApplication();
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	@After
	public void tearDownHost() throws InterruptedException {
		if (service != null) {
			service.destroy();
		}
		// the app's work still running on its threads would post into the next test: it ends here
		long end = System.currentTimeMillis() + 10000;
		while (appThreadBusy() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		if (MobiService.mTabCollection != null) {
			MobiService.mTabCollection.closeDataBase();
			MobiService.mTabCollection = null;
		}
	}

	/** Whether a thread started in the test runs (not sleeping or waiting) in the app's or its libraries' code. */
	private boolean appThreadBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			if (!threadsBefore.contains(t.getKey()) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().matches("com\\.(fentalix|nostra13|qiniu|loopj)\\..*")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Builds MobiService as the system does when the app starts it, and waits for its tables. */
	protected MobiService startService() {
		if (service == null) {
			service = Robolectric.buildService(MobiService.class);
			// and so does the service
			Context own = app.createConfigurationContext(app.getResources().getConfiguration());
			ReflectionHelpers.callInstanceMethod(own, "setOuterContext",
					ReflectionHelpers.ClassParameter.from(Context.class, service.get()));
			ReflectionHelpers.setField(service.get(), "mBase", own);
			service.create().startCommand(0, 1);
			waitFor("tables", () -> MobiService.mTabCollection != null
					&& MobiService.mTabCollection.favoriteTable != null
					&& count("select * from course_list") > 0
					&& !new File(APP_DIR, "databases/course_temp.db").exists());
		}
		return service.get();
	}

	/** Starts MobiService if the app has asked for it, then runs the main looper's due tasks. */
	protected void idle() {
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null && started.getComponent() != null
				&& started.getComponent().getClassName().equals(MobiService.class.getName())) {
			startService();
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idles the main looper until the condition holds (the app's threads and the server run meanwhile).
	 * A condition that throws is asked again; its last exception is reported if the time runs out.
	 */
	protected void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(what, e);
			}
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/** Reads the server's state under its lock, so that a request it is answering is seen whole. */
	protected static boolean onServer(Callable<Boolean> read) throws Exception {
		synchronized (server) {
			return read.call();
		}
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent(app, screen));
	}

	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** The screen the activity started last, or fails. */
	protected Intent nextStarted(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null
				|| !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return next;
	}

	protected void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null) {
			fail("no view " + activity.getResources().getResourceEntryName(id));
		}
		v.performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Stores what a successful login stores, through the app's Utils. */
	protected Utils loggedIn(int userId, String phone, String password, boolean profileUploaded) {
		Utils u = new Utils(app);
		u.setUserLoginStatus(true);
		u.setUserId(userId);
		u.setUserPhoneNumber(phone);
		u.setUserPassword(password);
		u.setUploadedUserInfoStatus(profileUploaded);
		return u;
	}

	/** A user the stand-in server knows, with the password "pw" + phone. */
	protected static StubServer.User serverUser(String phone, boolean profileUploaded) {
		StubServer.User u = new StubServer.User();
		synchronized (server) {
			u.id = server.nextUserId++;
			u.phone = phone;
			u.password = "pw" + phone;
			u.uploaded = profileUploaded;
			server.users.put(phone, u);
		}
		return u;
	}

	protected int count(String sql, String... args) {
		Cursor c = MobiService.mTabCollection.db.rawQuery(sql, args);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	protected static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	protected static boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** As the device does, a registered receiver gets the screen or service that registered it as its context. */
	@Implements(BroadcastReceiver.class)
	public static class RegistrantContext extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			Context registrant = null;
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.broadcastReceiver == real) {
					registrant = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				}
			}
			// one no longer registered (here, as a screen of an earlier test) gets nothing
			if (registrant != null) {
				super.onReceive(registrant, intent, abort);
			}
		}
	}
}
