/*
 * Runs the app under Robolectric to check rules that its screens and MobiService's database depend
 * on: login number checks, JSON getter defaults, run-log time parsing, reply colouring, plan
 * generation, endurance scoring, and how the database survives restarts, legacy files and old
 * schema versions. Most tests call the inherited startService first, then launch a screen or read
 * MobiService.mTabCollection, which the service fills in. Tests that add rows to the server's
 * shared lists do so under the server's lock and remove them in finally, so the seeded data is
 * unchanged for other tests. Helpers at the end build rows, read single values and collect
 * coloured spans.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.table.TableCollection;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.StringUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.CircleItemDetailView;
import com.fentalix.muscle.view.PlanGenerateView;
import com.fentalix.muscle.view.mobitest.MobiTestEnduranceView;
import com.fentalix.muscle.view.running.RunningLogView;
import com.fentalix.muscle.view.user.RunLoginView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Rules of the core classes that the jobs rest on, through the code that calls them, and the rules
 * of MobiService's table opening that StartTest leaves out.
 */
public class CoreRulesTest extends AppTestBase {

	/**
	 * The app's databases directory, where tests plant legacy and older database files before the
	 * service first opens them.
	 */
	private static final File DB_DIR = new File(APP_DIR, "databases");

	@Test
	public void loginAcceptsOnlyElevenDigitNumbersStartingWithOne() {
		startService();
		RunLoginView login = launch(RunLoginView.class);
		EditText phone = login.findViewById(R.id.login_phone_number);
		// Ten digits, twelve digits, a leading 2, and a letter; each must be refused with the
		// toast.
		String[] bad = {"1380000000", "138000000012", "23800000001", "1380000000a"};
		for (String number : bad) {
			phone.setText(number);
			click(login, R.id.rl_get_identifying_code);
			assertEquals(number, login.getString(R.string.input_right_phone_number), lastToast());
		}
		// Eleven digits starting with 1, the only form the screen sends on.
		phone.setText("17055501234");
		click(login, R.id.rl_get_identifying_code);
		waitFor("PIN requested", () -> server.pins.containsKey("17055501234"));
		// Checked after the valid request has reached the server, so a request sent earlier for
		// any rejected number would already be recorded.
		for (String number : bad) {
			assertFalse(number, server.pins.containsKey(number));
		}
	}

	@Test
	public void jsonGettersGiveDefaultsForMissingKeys() throws Exception {
		// UploadConn unboxes getJsonDouble and calls length() on getJsonArray at once; the stand-in
		// server always sends every key, so the misses are made here.
		JSONObject answer = new JSONObject("{\"status_code\":200}");
		// A missing key gives 0.0, not null, so the caller's unboxing cannot throw.
		assertEquals(0.0, StringUtil.getJsonDouble(answer, "pbf"), 0);
		// A missing array comes back empty, not null, so length() is safe to call.
		assertEquals(0, StringUtil.getJsonArray(answer, "posts").length());
		assertEquals(0, StringUtil.getJsonInt(answer, "user_info"));
		assertEquals("", StringUtil.getJsonString(answer, "reason"));
	}

	@Test
	public void runLogShowsStartTimesAndSurvivesBadOnes() {
		startService();
		// A start time the parser cannot read; the next row has no start_time key at all.
		Map<String, String> bad = run("昨天早上");
		Map<String, String> missing = run(null);
		// Added under the server's lock, the same lock the finally block takes to remove them.
		synchronized (server) {
			server.runLogs.add(bad);
			server.runLogs.add(missing);
		}
		try {
			RunningLogView screen = launch(RunningLogView.class);
			ListView list = screen.findViewById(R.id.list_log);
			// Waits until the adapter holds as many rows as the server list, so both added rows
			// are present.
			waitFor("run log", () -> list.getAdapter() != null && list.getAdapter().getCount() == server.runLogs.size());
			// Unreadable or absent starts fall back to time 0 in the default zone; under UTC that
			// is 01月01日 and 00:00.
			String epochDay = new SimpleDateFormat("MM月dd日").format(0L);
			String epochTime = new SimpleDateFormat("HH:mm").format(0L);
			boolean seeded = false;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				String start = server.runLogs.get(i).get("start_time");
				// Rows are matched to server entries by index, so this relies on the list keeping
				// the server's order.
				if ("2015-12-14 18:45:00".equals(start)) {
					seeded = true;
					assertEquals("12月14日", text(row, R.id.tv_time));
					assertEquals("18:45", text(row, R.id.tv_t));
				} else if (start == null || start.equals("昨天早上")) {
					assertEquals(epochDay, text(row, R.id.tv_time));
					assertEquals(epochTime, text(row, R.id.tv_t));
				}
			}
			assertTrue(seeded);
			int last = list.getAdapter().getCount() - 1;
			// The last row is the one with no start_time, so the detail dialog must show the same
			// epoch fallback.
			list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
			Dialog detail = ShadowDialog.getLatestDialog();
			assertEquals(epochDay, ((TextView) detail.findViewById(R.id.tv_month_day)).getText().toString());
			assertEquals(epochTime, ((TextView) detail.findViewById(R.id.tv_hour_minutes)).getText().toString());
		} finally {
			// Removed even when an assertion fails, so later tests see the seeded run log
			// unchanged.
			synchronized (server) {
				server.runLogs.remove(bad);
				server.runLogs.remove(missing);
			}
		}
	}

	@Test
	public void commentRepliesColourEachQuotedNickname() {
		startService();
		// Post 10 from the server's seed data; the added comments are taken off again in finally.
		StubServer.Post post = server.posts.get(10);
		// The first line is the commenter's own text; each later line starting with //@name:
		// quotes an earlier reply.
		StubServer.Comment chain = comment(9101, "赞同\n//@小林:对，能说话就行\n//@阿杰:配速多少合适？");
		// A colon inside the own text must not be taken for the end of a reply marker.
		StubServer.Comment colon = comment(9102, "注意:别太快\n//@阿杰:配速多少合适？");
		// reply markers with no colon after them
		StubServer.Comment bare = comment(9103, "早\n//@阿杰"), late = comment(9104, "注意:别太快:\n//@阿杰");
		synchronized (server) {
			post.comments.add(chain);
			post.comments.add(colon);
			post.comments.add(bare);
			post.comments.add(late);
		}
		try {
			// Points the detail screen at the server's endpoint for post 10.
			Intent intent = new Intent(app, CircleItemDetailView.class)
					.putExtra("circle_item_url", "http://" + server.address() + "/client/post_two?postid=10")
					.putExtra("circle_item_title", post.title).putExtra("level", 2);
			CircleItemDetailView detail = launch(CircleItemDetailView.class, intent);
			ListView list = detail.findViewById(R.id.list_new_comment);
			waitFor("new comments", () -> list.getAdapter() != null);
			// Keyed by the shown comment text, so the checks do not depend on row order.
			Map<String, CharSequence> replies = new HashMap<String, CharSequence>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				replies.put(text(row, R.id.comment_content), ((TextView) row.findViewById(R.id.reply_content)).getText());
			}
			CharSequence reply = replies.get("赞同");
			assertNotNull("the chained reply's row in " + replies.keySet(), reply);
			// The reply part keeps the // markers and line break, while the own text is split off.
			assertEquals("//@小林:对，能说话就行\n//@阿杰:配速多少合适？", reply.toString());
			// Only each @name: is coloured, one span per quoted nickname, not the // or the quoted
			// words.
			assertEquals(Arrays.asList("@小林:", "@阿杰:"), coloured(reply));
			assertEquals(Arrays.asList("@阿杰:"), coloured(replies.get("注意:别太快")));
			// With no colon after the marker, the whole body stays as the comment text.
			assertTrue("the bare marker's row in " + replies.keySet(), replies.containsKey("早\n//@阿杰"));
			// Here the own text ends with a colon, and the body is split at the marker, unlike the
			// bare case.
			assertEquals("//@阿杰", replies.get("注意:别太快:").toString());
		} finally {
			synchronized (server) {
				post.comments.remove(chain);
				post.comments.remove(colon);
				post.comments.remove(bare);
				post.comments.remove(late);
			}
		}
	}

	@Test
	public void generatedPlanHoldsTheChosenPartsAndEquipment() {
		startService();
		// Part 2 (the grid's chest cell) lists part 1, part 9 also part 2; equipment 2 is dumbbells.
		assertEquals(Arrays.asList("哑铃卧推", "哑铃耸肩", "单臂哑铃划船"), generated(",2,9", ",2"));
		// An empty string on either side leaves that side open: part 13 alone gives both calf
		// raises, equipment 7 alone the kettlebell moves.
		assertEquals(Arrays.asList("提踵", "哑铃提踵"), generated(",13", ""));
		assertEquals(Arrays.asList("壶铃推举", "壶铃摆荡", "壶铃高翻"), generated("", ",7"));
	}

	@Test
	public void enduranceIsJudgedAgainstTheBandOfAgeAndSex() {
		// sex, age, cm, kg, activity index -> endurance level (0 bad, 2 good), BMI picture
		assertEquals(2, endurance(Constants.SEX_MAN, 25, 170, 64, 7, R.drawable.red));
		assertEquals(1, endurance(Constants.SEX_MAN, 45, 170, 70, 3, R.drawable.red2));
		assertEquals(0, endurance(Constants.SEX_WOMAN, 55, 170, 87, 0, R.drawable.red2));
		assertEquals(2, endurance(Constants.SEX_WOMAN, 16, 170, 52, 2, R.drawable.red0));
	}

	@Test
	public void restartedServiceKeepsUserRowsAndReimportsCourses() {
		// Creating and starting the service is what opens the tables and imports the courses.
		ServiceController<MobiService> first = Robolectric.buildService(MobiService.class).create().startCommand(0, 1);
		waitFor("tables", () -> MobiService.mTabCollection.favoriteTable != null && courseImportDone());
		TableCollection tables = MobiService.mTabCollection;
		// the columns the screens write
		assertTrue(tables.favoriteTable.insert(values("id", "1", "part", "3", "position", 1)) > 0);
		assertTrue(tables.mPlanListTable.insert(values("unixtime", 1450000000000L, "name", "12/13计划", "all_num", 2,
				"plan_description", "部位有：肩部。", "position", 1, "zushu", 3, "cishu", 12, "youyang", 0,
				"param1", "08:00", "param2", "1")) > 0);
		assertTrue(tables.mPlanSavedTable.insert(values("plan_id", 1, "muscle_id", 7, "position", 0)) > 0);
		assertTrue(tables.mPlanTempSaveTable.insert(values("plan_id", 1, "muscle_id", 8, "position", 0)) > 0);
		assertTrue(tables.mExerciseLogTable.insert(values("year", 2015, "month", 11, "day", 14, "plan_id", 1,
				"complete_cishu", 1)) > 0);
		assertTrue(tables.mCircleFavorTable.insert(values("thumb", "t", "share_thumb", "s", "title", "标题",
				"url", "http://x/client/post_two?postid=1", "unixtime", 1L)) > 0);
		// Course item count before the restart; the reimport must give the same number, not double
		// it.
		int items = count("select * from courseitem_saved");
		// A course in the imported id range (above 9999) that the import did not create; a
		// reimport must drop it.
		tables.mCourseListTable.insert(values("_id", 10099, "name", "旧课程"));

		// Destroying the service asks for it to be started again, checked through the next
		// started-service intent.
		first.destroy();
		assertEquals(MobiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ServiceController<MobiService> second = Robolectric.buildService(MobiService.class).create().startCommand(0, 1);
		try {
			// Waits for a new table collection, so the checks read the second service's tables,
			// not the stale ones.
			waitFor("tables again", () -> MobiService.mTabCollection != tables
					&& MobiService.mTabCollection.favoriteTable != null && courseImportDone());
			// Each user table keeps exactly the one row written before the restart.
			for (String table : new String[] {"favorite", "plan_list", "plan_saved", "exercise_log", "circle_favor"}) {
				assertEquals(table, 1, count("select * from " + table));
			}
			assertEquals(0, count("select * from course_list where _id=10099"));
			assertEquals(items, count("select * from courseitem_saved"));
			// The text column keeps "08:00" unchanged across the restart.
			assertEquals("08:00", string("select param1 from plan_list where name='12/13计划'"));
		} finally {
			// Stops the second service so it does not outlive this test.
			second.destroy();
		}
	}

	@Test
	public void firstStartMigratesLegacyFavouritesAndDropsLeftovers() throws Exception {
		// The legacy favourites database, which the first start copies in and then deletes.
		File legacy = new File(DB_DIR, "exercises_data_new.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
		old.execSQL("create table favorite (_id integer primary key, id text, part text)");
		old.execSQL("insert into favorite (id, part) values ('1', '3'), ('3', '7')");
		old.close();
		// A leftover file the first start must delete.
		File leftover = new File(DB_DIR, "c.db");
		assertTrue(leftover.createNewFile());

		startService();
		assertFalse(legacy.exists());
		assertFalse(leftover.exists());
		// The migrated database is at schema version 7.
		assertEquals(7, MobiService.mTabCollection.db.getVersion());
		// Both legacy favourites arrive with their id and part.
		assertEquals(2, count("select * from favorite where (id='1' and part='3') or (id='3' and part='7')"));
		// a closed database is opened again by the next query
		MobiService.mTabCollection.closeDataBase();
		Cursor favourites = MobiService.mTabCollection.getFavoriteList();
		assertEquals(2, favourites.getCount());
		favourites.close();
	}

	@Test
	public void olderDatabaseIsUpgradedToTheCurrentTables() {
		// A database at schema version 3 (set below), with tables in their older column layouts.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(DB_DIR, "data1.db"), null);
		old.execSQL("create table muscles (_id integer primary key, num text, part text, equipment text, muscles text,"
				+ " name text, code text, pcode text, ready text, procedure text, tips text)");
		// A custom exercise row that must not survive the reload of the 41 seeded exercises.
		old.execSQL("insert into muscles (_id, num, part, name) values (999, '9', '99', '旧动作')");
		old.execSQL("create table favorite (_id integer primary key, id text, part text)");
		old.execSQL("insert into favorite (_id, id, part) values (5, '2', '3')");
		// Only the old columns; the insert below with the new ones shows the upgrade rebuilt this
		// table.
		old.execSQL("create table exercise_log (_id integer primary key, plan_id integer, times integer)");
		// The three circle tables start with only post_title, so the later insert proves their new
		// columns.
		for (String t : new String[] {"circle_new", "circle_hot", "circle_comment"}) {
			old.execSQL("create table " + t + " (_id integer primary key, post_title text)");
		}
		old.setVersion(3);
		old.close();

		startService();
		TableCollection tables = MobiService.mTabCollection;
		assertEquals(7, tables.db.getVersion());
		assertEquals("favourite kept, old id as position", 1, count("select * from favorite where id='2' and part='3' and position=5"));
		assertEquals("exercises reloaded", 41, count("select * from muscles"));
		assertEquals(0, count("select * from muscles where _id=999"));
		assertTrue(tables.mExerciseLogTable.insert(values("year", 2015, "month", 11, "day", 14, "plan_id", 10001,
				"complete_cishu", 1)) > 0);
		assertTrue(tables.mCircleNewTable.insert(values("post_title", "标题", "post_url", "http://x/client/post_two?postid=1",
				"share_thumb", "s", "tag", "跑步", "post_background_url", "b", "post_view_counts", 3)) > 0);
	}

	/**
	 * Course import counts as finished when exactly 8 courses sit above id 9999 and the temporary
	 * import database is gone.
	 */
	private boolean courseImportDone() {
		return count("select * from course_list where _id > 9999") == 8 && !new File(DB_DIR, "course_temp.db").exists();
	}

	/**
	 * Opens the generator with the chosen ids, then reads back the names it wrote to the choice
	 * list, in cursor order.
	 */
	private List<String> generated(String muscles, String equips) {
		launch(PlanGenerateView.class, new Intent(app, PlanGenerateView.class)
				.putExtra("muscle_string", muscles).putExtra("equip_string", equips));
		List<String> names = new ArrayList<String>();
		Cursor c = MobiService.mTabCollection.getChoiseList();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return names;
	}

	/**
	 * Stores a profile in the offsets the Utils setters take: birthday as current year minus age
	 * minus 1926, height as cm minus 110, weight as kg minus 25, so 170 cm is stored as 60 and 64
	 * kg as 39.
	 */
	private int endurance(int sex, int age, int cm, int kg, int activity, int bmiPicture) {
		Utils u = new Utils(app);
		u.setUserSex(sex);
		u.setUserBirthday(Calendar.getInstance().get(Calendar.YEAR) - age - 1926);
		u.setUserHeight(cm - 110);
		u.setUserWeight(kg - 25);
		u.setUserSportFrequence(activity);
		// Fixed action results, so only the profile varies between cases.
		u.setActionCompleteCase("2,2,1,2,1,2");
		MobiTestEnduranceView screen = launch(MobiTestEnduranceView.class);
		ImageView red = screen.findViewById(R.id.strangle_red);
		// Compares the resource id the shown drawable was created from with the expected BMI
		// picture.
		assertEquals(bmiPicture, shadowOf(red.getDrawable()).getCreatedFromResId());
		// The level the test screen saved to Utils.
		return u.getMobiTestEndurance();
	}

	/**
	 * A run-log row; a null start leaves start_time out altogether rather than storing null.
	 */
	private static Map<String, String> run(String start) {
		Map<String, String> m = new HashMap<String, String>();
		if (start != null) {
			m.put("start_time", start);
		}
		m.put("calories", "100");
		m.put("duration", "600");
		m.put("distance", "1000");
		return m;
	}

	/**
	 * A comment with a fixed nickname and the current time with nanoseconds dropped.
	 */
	private static StubServer.Comment comment(int id, String body) {
		StubServer.Comment c = new StubServer.Comment();
		c.id = id;
		c.nickname = "小林";
		c.body = body;
		c.time = LocalDateTime.now().withNano(0);
		return c;
	}

	/**
	 * Collects the text under each ForegroundColorSpan in getSpans order; plain non-Spanned text
	 * fails the cast.
	 */
	private static List<String> coloured(CharSequence text) {
		Spanned s = (Spanned) text;
		List<String> out = new ArrayList<String>();
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
			out.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
		}
		return out;
	}

	private static String text(View row, int id) {
		TextView v = row.findViewById(id);
		// Null when the row lacks the view, so a missing field shows up in the assertion.
		return v == null ? null : v.getText().toString();
	}

	private String string(String sql) {
		Cursor c = MobiService.mTabCollection.db.rawQuery(sql, null);
		try {
			// Fails the test when the query returns no rows; otherwise gives the first column of
			// the first row.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Takes alternating key and value: values("id", "1", "position", 1) puts text "1" and integer
	 * 1.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Integer) {
				cv.put((String) pairs[i], (Integer) v);
			} else if (v instanceof Long) {
				cv.put((String) pairs[i], (Long) v);
			} else {
				// Any value that is neither Integer nor Long is cast to String, so other types
				// throw here.
				cv.put((String) pairs[i], (String) v);
			}
		}
		return cv;
	}
}
