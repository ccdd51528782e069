/*
 * Exercises the training screens against the base class's database and its server record of video
 * logs. Covered are the second tab's wave pager and its buttons, the muscle and equipment lists,
 * the descriptions, and every video player variant with rep counting and logs. So are the bell
 * tone, favourites (stored, reordered, swiped out, saved as a plan), keyword search, shake picks,
 * the daily practice dialog, the tone chooser and the trainer question. Before each test, every
 * raw resource is registered with the MediaPlayer shadow so clips can be prepared. Helpers build
 * intents from key/value pairs, tap rows, run players, poll logs and fake sensors and networks.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.component.wavepager.MuscleWavePager;
import com.fentalix.muscle.dialog.DailyPracticeDialog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.table.DBConst;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.BackGroundMusicChooseView;
import com.fentalix.muscle.view.CallTrainerView;
import com.fentalix.muscle.view.FavorView;
import com.fentalix.muscle.view.MuscleEquipListView;
import com.fentalix.muscle.view.MuscleListView;
import com.fentalix.muscle.view.PartDescriptionView;
import com.fentalix.muscle.view.SearchView;
import com.fentalix.muscle.view.SecondView;
import com.fentalix.muscle.view.ShakeILikeView;
import com.fentalix.muscle.view.ShareVideoView;
import com.fentalix.muscle.view.VideoViewer;
import com.fentalix.muscle.view.VideoViewerCourseView;
import com.fentalix.muscle.view.VideoViewerEquipView;
import com.fentalix.muscle.view.VideoViewerSavedPlanView;
import com.fentalix.muscle.view.VideoViewerSearchView;
import com.fentalix.muscle.view.VideoViewerShakeView;
import com.fentalix.muscle.view.VideoViewrFavor;
import com.fentalix.muscle.view.VideoViewrPlan;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;
import com.fentalix.muscle.view.mobitest.MobiTestResultView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The wave pager, exercise lists, videos, favourites, search, shake, daily practice, tones, trainer. */
public class TrainingTest extends AppTestBase {

	/** The host's media: every raw resource plays for a second, by name (videos) or by id (MediaPlayer.create). */
	@Before
	public void hostMedia() throws Exception {
		// Each public field of R.raw is one raw resource; its name and its int id give the two URI
		// forms a player may be given.
		for (Field f : R.raw.class.getFields()) {
			// A 1000 ms clip with a preparation delay of 0, so prepare completes at once.
			MediaInfo info = new MediaInfo(1000, 0);
			// The name form matches the URIs the video screens set, such as .../raw/a701pushup;
			// the numeric form matches a player created from a resource id.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fentalix.muscle/raw/" + f.getName()), info);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fentalix.muscle/" + f.getInt(null)), info);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, so every call is dispatched as its
		// own point with no elapsed gesture time; the event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Frames drawn on the pager's surface by its render thread; the last frame. */
	private static Bitmap frames(MuscleWavePager pager, int n) throws Exception {
		// drawWave is private, so it is reached by reflection; calling it here draws each frame
		// synchronously on the test thread instead of waiting for them.
		Method draw = MuscleWavePager.class.getDeclaredMethod("drawWave", Canvas.class);
		draw.setAccessible(true);
		// One bitmap sized to the pager receives all n frames, drawn over each other; a new bitmap
		// starts fully transparent, which the wave test uses to find undrawn pixels.
		Bitmap frame = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++) {
			draw.invoke(pager, new Canvas(frame));
		}
		return frame;
	}

	/** A tap on the row the list shows at a position; a header takes the tap itself. */
	private static void clickRow(ListView list, int position) {
		// The adapter builds a fresh row with no recycled view; that row is enough both for a
		// header's own click and for performItemClick.
		View row = list.getAdapter().getView(position, null, list);
		// Positions below the header count are header views, which take the tap themselves; other
		// positions go through the list's item click with the adapter's id for that position.
		if (position < list.getHeaderViewsCount()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	private Intent intent(Class<?> screen, Object... extras) {
		Intent it = new Intent(app, screen);
		// Extras come as key, value pairs, so an odd count throws at the missing value; Integer
		// and Boolean keep their types, and anything else is cast to String.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				it.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else if (extras[i + 1] instanceof Boolean) {
				it.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			} else {
				it.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return it;
	}

	/** The list a screen puts in its ll_content. */
	private static ListView content(Activity a) {
		// Assumes the list is the first child of ll_content; the search screen puts a ScrollView
		// there for a blank keyword, where this cast would fail.
		return (ListView) ((ViewGroup) a.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** The VideoView's player as the host runs it: the clip prepared, then played through `runs` times. */
	private void play(VideoView vv, int runs) throws Exception {
		ShadowVideoView sv = shadowOf(vv);
		// A real MediaPlayer, run by its shadow with the MediaInfo from hostMedia, is prepared on
		// the view's URI and handed to the view's prepared listener, which is when the screens
		// start playback.
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(app, Uri.parse(sv.getVideoURIString()));
		mp.prepare();
		sv.getOnPreparedListener().onPrepared(mp);
		// Each completion stands for one pass through the clip; runs 0 gives preparation only, and
		// 2 gives the rep count of 2 checked in the video test.
		for (int i = 0; i < runs; i++) {
			sv.getOnCompletionListener().onCompletion(mp);
		}
	}

	/** The server's log of that kind and video, received since the `from`th, waited for. */
	private Map<String, Object> videoLog(int from, String kind, String videoId) {
		// The lambda can only write through a final holder; if several logs match, the last one
		// seen is kept.
		AtomicReference<Map<String, Object>> found = new AtomicReference<Map<String, Object>>();
		waitFor(kind + " log of video " + videoId, () -> {
			// The range from `from` on is copied before the scan, so entries added while it runs
			// cannot break the iteration, and older logs are never matched.
			for (Map<String, Object> log : new ArrayList<Map<String, Object>>(server.videoLogs.subList(from, server.videoLogs.size()))) {
				// Kind (view, collect or share here) and video id are both compared as strings.
				if (kind.equals(log.get("log")) && videoId.equals(log.get("video_id"))) {
					found.set(log);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	private void favourites() {
		// Three favourites with explicit _id and positions 1 to 3; rows 1 and 3 have the same id
		// under different parts.
		MobiService.mTabCollection.db.execSQL("insert into favorite (_id, id, part, position) values"
				+ " (1, '1', '1', 1), (2, '2', '4', 2), (3, '1', '11', 3)");
	}

	/** The accelerometer as the host reports it. */
	private void accelerate(float x, float y, float z) {
		// One accelerometer reading goes to every registered listener, then the looper runs 1500
		// ms so any delayed reaction to it has happened before the caller checks.
		SensorEvent e = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(e);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network; otherwise a connected, available NetworkInfo
		// of that type with subtype 0 is installed.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wavePagerOpensTheCentredMuscleOrEquipment() throws Exception {
		startService();
		SecondView second = launch(SecondView.class);
		// The pager is read from a static field of SecondView, set when the screen was launched.
		MuscleWavePager pager = SecondView.mMobiWavePager;
		int w = pager.getWidth(), h = pager.getHeight();
		// Called by hand with the view's own size, as the surface would report it, so drawing uses
		// the laid-out dimensions.
		pager.onSurfaceChanged(w, h);

		// a swipe to the left moves on one group once the frames have carried it out
		touch(pager, MotionEvent.ACTION_DOWN, 250, h - 10);
		// A 50-pixel move to the left close to the bottom edge, then release.
		touch(pager, MotionEvent.ACTION_MOVE, 200, h - 10);
		touch(pager, MotionEvent.ACTION_UP, 200, h - 10);
		Bitmap frame = frames(pager, 40);
		// the centred picture, where the pager draws it: a tap near either corner opens its list
		Bitmap picture = BitmapFactory.decodeResource(second.getResources(), R.drawable.muscle_3);
		// The box of the centred picture, placed where the pager draws it: centred on 5/8 of the
		// width, with its bottom at 8/9 of the height less h/15 and 55 pixels. For w = 800, h =
		// 900 and a picture 100 wide, left = 500 - 50 = 450 and bottom = 800 - 60 - 55 = 685.
		int left = w * 5 / 8 - picture.getWidth() / 2, bottom = h * 8 / 9 - h / 15 - 55;
		// Taps land 2 pixels inside the top-left and the bottom-right corner, so both ends of the
		// hit area are checked.
		float[][] corners = { { left + 2, bottom - picture.getHeight() + 2 }, { left + picture.getWidth() - 2, bottom - 2 } };
		for (float[] tap : corners) {
			touch(pager, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
			touch(pager, MotionEvent.ACTION_UP, tap[0], tap[1]);
			Intent list = nextStarted(second, MuscleListView.class);
			// After the swipe the centre is group 3, so the list gets table name 3 and the
			// muscle_3 title.
			assertEquals("3", list.getStringExtra("muscle_talename"));
			assertEquals(second.getString(R.string.muscle_3), list.getStringExtra("muscle_name"));
		}
		// nothing of the wave is drawn over the trainer row or the shake button
		int[] at = new int[2], own = new int[2];
		// Control positions are taken relative to the pager's, so loop coordinates index the frame
		// bitmap directly.
		pager.getLocationInWindow(own);
		for (View control : new View[] { (View) second.findViewById(R.id.sijiao_img).getParent(), second.findViewById(R.id.bt_quick_start) }) {
			control.getLocationInWindow(at);
			for (int y = at[1] - own[1]; y < at[1] - own[1] + control.getHeight(); y++) {
				for (int x = at[0] - own[0]; x < at[0] - own[0] + control.getWidth(); x++) {
					// Alpha 0 means no frame touched the pixel, since the bitmap started
					// transparent.
					assertEquals("drawn at " + x + "," + y, 0, Color.alpha(frame.getPixel(x, y)));
				}
			}
		}

		// After a click on the logo text, the same corner opens equipment list 1 instead of a
		// muscle list.
		click(second, R.id.tv_logo_page);
		float[] tap = corners[0];
		touch(pager, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
		touch(pager, MotionEvent.ACTION_UP, tap[0], tap[1]);
		assertEquals(1, nextStarted(second, MuscleEquipListView.class).getIntExtra("equipment", 0));

		String[] tips = second.getResources().getStringArray(R.array.sijiao_words);
		// The tip shown is tips[day of year mod 26], and each tap moves on one, wrapping 25 to 0;
		// on day 100 that is tip 22, then tip 23.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		TextView tip = second.findViewById(R.id.sijiao_msg);
		assertEquals(tips[day % 26], tip.getText().toString());
		click(second, R.id.sijiao_msg);
		assertEquals(tips[(day % 26 + 1) % 26], tip.getText().toString());

		// Each control is clicked and its screen checked before the next click, so every started
		// intent is matched to its own button.
		click(second, R.id.sijiao_img);
		nextStarted(second, CallTrainerView.class);
		click(second, R.id.rl_exit_search);
		nextStarted(second, SearchView.class);
		click(second, R.id.bt_quick_start);
		nextStarted(second, ShakeILikeView.class);
		click(second, R.id.ib_share);
		nextStarted(second, FavorView.class);
	}

	@Test
	public void muscleListShowsThePartsExercisesAndOpensThem() {
		startService();
		// Table name 2 lists part 1 under the muscle_1 title: a header plus four rows gives a
		// count of 5.
		MuscleListView chest = launch(MuscleListView.class, intent(MuscleListView.class,
				"muscle_talename", "2", "muscle_name", app.getString(R.string.muscle_1)));
		assertEquals(app.getString(R.string.muscle_1), text(chest, R.id.tv_title));
		ListView list = content(chest);
		assertEquals("header and the 4 rows of part 1", 5, list.getCount());
		// Row 0 is the header, which opens the part description with category muscle.
		clickRow(list, 0);
		Intent des = nextStarted(chest, PartDescriptionView.class);
		assertEquals("1", des.getStringExtra("part"));
		assertEquals("muscle", des.getStringExtra("category"));
		// Row 2 is the second exercise, so list id 1, and the player gets table name 1, not the 2
		// the list was opened with.
		clickRow(list, 2);
		Intent video = nextStarted(chest, VideoViewer.class);
		assertEquals("1", video.getStringExtra("muscle_lid"));
		assertEquals("1", video.getStringExtra("muscle_talename"));

		// Table name 9 lists parts 9 and 2 together; row 1, the first after the header, plays list
		// id 0 of part 2.
		MuscleListView back = launch(MuscleListView.class, intent(MuscleListView.class, "muscle_talename", "9"));
		list = content(back);
		assertEquals("parts 9 and 2 together", 7, list.getCount());
		clickRow(list, 1);
		video = nextStarted(back, VideoViewer.class);
		assertEquals("0", video.getStringExtra("muscle_lid"));
		assertEquals("2", video.getStringExtra("muscle_talename"));
	}

	@Test
	public void equipmentListShowsItsExercisesAndOpensThem() {
		startService();
		// Equipment goes in as an int extra, unlike the string extras of the muscle list.
		MuscleEquipListView dumbbell = launch(MuscleEquipListView.class, intent(MuscleEquipListView.class, "equipment", 2));
		assertEquals(app.getString(R.string.equipment2), text(dumbbell, R.id.tv_title));
		ListView list = content(dumbbell);
		assertEquals(10, list.getCount());
		clickRow(list, 0);
		Intent des = nextStarted(dumbbell, PartDescriptionView.class);
		assertEquals("2", des.getStringExtra("part"));
		assertEquals("equip", des.getStringExtra("category"));
		// Row 3 opens the equipment player at position 2 (3 less the header) with table 3 and list
		// id 1.
		clickRow(list, 3);
		Intent video = nextStarted(dumbbell, VideoViewerEquipView.class);
		assertEquals(2, video.getIntExtra("equipment_position", -1));
		assertEquals("3", video.getStringExtra("muscle_talename"));
		assertEquals("1", video.getStringExtra("muscle_lid"));
	}

	@Test
	public void partDescriptionShowsMuscleOrEquipment() {
		PartDescriptionView muscle = launch(PartDescriptionView.class, intent(PartDescriptionView.class, "part", "7", "category", "muscle"));
		assertEquals(app.getString(R.string.muscle_7), text(muscle, R.id.tv_title));
		// The screen indents the description with two full-width spaces.
		assertEquals("　　" + app.getString(R.string.muscles_des7), text(muscle, R.id.tv_part_show));
		PartDescriptionView equip = launch(PartDescriptionView.class, intent(PartDescriptionView.class, "part", "3", "category", "equip"));
		assertEquals(app.getString(R.string.equipment3), text(equip, R.id.tv_title));
		assertEquals("　　" + app.getString(R.string.equip_des3), text(equip, R.id.tv_part_show));
		// The back image finishes the screen.
		click(equip, R.id.iv_back);
		assertTrue(equip.isFinishing());
	}

	@Test
	public void videoPlaysTheListCountsRepsAndLogsTheView() throws Exception {
		startService();
		// zhufu true lets the festive flowers show on this launch, and android_id must reach the
		// view log.
		prefs("PrefName").edit().putBoolean("zhufu", true).putString("android_id", "a1b2").commit();
		// Logs are counted before launch so videoLog only looks at what this screen sent.
		int logs = server.videoLogs.size();
		VideoViewer video = launch(VideoViewer.class, intent(VideoViewer.class, "muscle_lid", "1", "muscle_talename", "1"));
		VideoView vv = video.findViewById(R.id.videoWindow);
		// List id 1 of table 1 is the clip a701pushup, in the name form hostMedia registered.
		assertEquals("android.resource://com.fentalix.muscle/raw/a701pushup", shadowOf(vv).getVideoURIString());
		assertEquals("宽距俯卧撑", text(video, R.id.tv_title));
		assertEquals("胸大肌外侧、三角肌前束", text(video, R.id.tv_muscle_name));
		// Preparation starts playback and two completions count two reps; after them the view is
		// still in START.
		play(vv, 2);
		assertEquals("2次", text(video, R.id.tv_action_cishu));
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		// The view log carries video id 2 for this exercise, with its category, its clip URL and
		// the device id from prefs.
		Map<String, Object> log = videoLog(logs, "view", "2");
		assertEquals("1", log.get("video_category"));
		assertEquals("http://cdn.muscle.example/a701pushup.mp4", log.get("video_url"));
		assertEquals("a1b2", log.get("androidId"));

		// Next loads the following clip, resets the count to 0 and restarts the elapsed clock,
		// which waitFor polls until it reads one second.
		click(video, R.id.rl_next);
		assertEquals("哑铃卧推", text(video, R.id.tv_title));
		assertEquals("0次", text(video, R.id.tv_action_cishu));
		assertEquals("android.resource://com.fentalix.muscle/raw/a702dumbbellbenchpress", shadowOf(vv).getVideoURIString());
		waitFor("the clock restarted", () -> text(video, R.id.tv_timelong).equals("00:00:01"));
		// The list started at index 1; after next it is at 2, and two more steps pass the last
		// (index 3) and wrap to 0, so it has four exercises. rl_last then wraps back to index 3.
		click(video, R.id.rl_next);
		click(video, R.id.rl_next);
		assertEquals("past the last comes the first", "俯卧撑", text(video, R.id.tv_title));
		click(video, R.id.rl_last);
		assertEquals("健身球俯卧撑", text(video, R.id.tv_title));

		// The flag is cleared on the first player's launch whatever the date, while the flowers
		// show only when DateUtil.getSpecial() is true.
		assertFalse("the festive flowers show once", prefs("PrefName").getBoolean("zhufu", true));
		assertEquals(DateUtil.getSpecial(), video.findViewById(R.id.flower).getVisibility() == View.VISIBLE);
	}

	@Test
	public void everyVideoScreenPlaysItsOwnListAndLogsTheExercise() throws Exception {
		startService();
		SQLiteDatabase db = MobiService.mTabCollection.db;
		// Two favourites, plan 700 holding exercises 25 then 36, and a temporary plan (plan_id 0)
		// holding 10 then 13, for the favourite, plan and saved-plan players below.
		db.execSQL("insert into favorite (id, part, position) values ('3', '1', 1), ('1', '11', 2)");
		db.execSQL("insert into plan_list (_id, name, all_num, position) values (700, '测试计划', 2, 1)");
		db.execSQL("insert into plan_saved (_id, muscle_id, plan_id, position) values (901, 25, 700, 0), (902, 36, 700, 1)");
		db.execSQL("insert into plan_saved_temp (_id, muscle_id, plan_id, position) values (801, 10, 0, 0), (802, 13, 0, 1)");
		// the intent each starter sends (plan and course screens in free mode), the exercise shown,
		// the exercise id logged, the exercise after "next"
		Object[][] screens = {
				{ intent(VideoViewerEquipView.class, "equipment_position", 2, "muscle_talename", "3", "muscle_lid", "1"), "哑铃推举", "7", "哑铃弯举" },
				{ intent(VideoViewerSearchView.class, "muscle_lid", "2", "muscle_talename", "俯卧撑"), "健身球俯卧撑", "4", "派克俯卧撑" },
				{ intent(VideoViewerShakeView.class, "position", 1, "random_string", ",4,0,7,", "cate_type", 1), "俯卧撑", "1", "俄罗斯转体" },
				{ intent(VideoViewrFavor.class, "position", 0), "徒手深蹲", "32", "哑铃卧推" },
				{ intent(VideoViewrPlan.class, "list_position", 0), "哑铃弯举", "10", "拉力器下压" },
				{ intent(VideoViewerSavedPlanView.class, "plan_id", 700, "list_position", 0, "total_zushu", 3,
						"total_cishu", 10, "is_from_start_exercise", false), "杠铃划船", "25", "哑铃直腿硬拉" },
				{ intent(VideoViewerCourseView.class, "plan_id", 10001, "list_position", 1, "total_zushu", 3,
						"total_cishu", 10, "is_from_start_exercise", false), "卷腹", "18", "臀桥" },
		};
		// For each row: launch, check the title, wait for a view log of the expected exercise id,
		// then check that next shows the expected title.
		for (Object[] screen : screens) {
			Intent it = (Intent) screen[0];
			String name = it.getComponent().getShortClassName();
			// Counted per screen, so a log sent by an earlier screen cannot satisfy this one.
			int logs = server.videoLogs.size();
			// The class is loaded from the intent and launched with that intent, so the screen
			// gets its extras just as the starter would send them.
			Activity video = launch(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
			assertEquals(name, screen[1], text(video, R.id.tv_title));
			videoLog(logs, "view", (String) screen[2]);
			click(video, R.id.rl_next);
			assertEquals(name, screen[3], text(video, R.id.tv_title));
		}
	}

	@Test
	public void bellRingsTheChosenToneAtEachClipStart() throws Exception {
		startService();
		// The tone is kept as a raw resource id under music_path, the key the tone chooser writes.
		prefs("PrefName").edit().putInt("music_path", R.raw.yp005).commit();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created from here on is recorded, so the tone's player can be found by
		// its source id.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		VideoViewer video = launch(VideoViewer.class, intent(VideoViewer.class, "muscle_lid", "0", "muscle_talename", "5"));
		VideoView vv = video.findViewById(R.id.videoWindow);
		// The bell starts off; one click turns it on, stores bell_on and marks the icon selected.
		click(video, R.id.iv_bell);
		assertTrue(prefs("PrefName").getBoolean("bell_on", false));
		assertTrue(video.findViewById(R.id.iv_bell).isSelected());
		// Zero completions: only preparation, the moment the tone should ring.
		play(vv, 0);
		// Exactly one player of the chosen tone must be STARTED after the clip began.
		assertEquals(1, players.stream().filter(p -> p.getSourceResId() == R.raw.yp005
				&& p.getState() == ShadowMediaPlayer.State.STARTED).count());

		VideoViewerEquipView next = launch(VideoViewerEquipView.class, intent(VideoViewerEquipView.class,
				"equipment_position", 0, "muscle_talename", "5", "muscle_lid", "1"));
		// bell_on lives in prefs, so another player screen reads it on launch.
		assertTrue("the bell stays on", next.findViewById(R.id.iv_bell).isSelected());
		click(next, R.id.iv_bell);
		assertFalse(prefs("PrefName").getBoolean("bell_on", true));
		play(next.findViewById(R.id.videoWindow), 0);
		// Still one tone player: with the bell off, starting the second clip created no new one.
		assertEquals("no tone with the bell off", 1, players.stream().filter(p -> p.getSourceResId() == R.raw.yp005).count());
	}

	@Test
	public void favouringAnExerciseStoresItAndUnfavouringDropsIt() {
		startService();
		// A favourite already at position 5, so a new one must be appended at 6.
		MobiService.mTabCollection.db.execSQL("insert into favorite (_id, id, part, position) values (5, '1', '1', 5)");
		int logs = server.videoLogs.size();
		VideoViewer video = launch(VideoViewer.class, intent(VideoViewer.class, "muscle_lid", "2", "muscle_talename", "7"));
		assertEquals("平板支撑", text(video, R.id.tv_title));
		// List id 2 of table 7 has no tips, so the tips row is gone.
		assertEquals("no tips, no tips row", View.GONE, video.findViewById(R.id.rl_tips).getVisibility());
		click(video, R.id.iv_favor);
		assertEquals(app.getString(R.string.favored), lastToast());
		assertTrue(video.findViewById(R.id.iv_favor).isSelected());
		// Stored with id 3 and part 7 at the highest position plus one, 5 + 1 = 6.
		assertEquals(1, count("select * from favorite where id='3' and part='7' and position=6"));
		// The collect log names video 20 for this exercise.
		videoLog(logs, "collect", "20");

		VideoViewerSearchView found = launch(VideoViewerSearchView.class, intent(VideoViewerSearchView.class,
				"muscle_lid", "0", "muscle_talename", "平板支撑"));
		// The search player finds the same exercise by name and shows it starred, so favourite
		// state comes from the table, not from the screen that set it.
		assertTrue("another screen shows the star", found.findViewById(R.id.iv_favor).isSelected());
		click(found, R.id.iv_favor);
		assertEquals(app.getString(R.string.unfavored), lastToast());
		assertFalse(found.findViewById(R.id.iv_favor).isSelected());
		// Unfavouring deletes the row.
		assertEquals(0, count("select * from favorite where id='3' and part='7'"));
	}

	@Test
	public void sharingAVideoHandsItsPageToTheChosenApp() throws Exception {
		startService();
		VideoViewer video = launch(VideoViewer.class, intent(VideoViewer.class, "muscle_lid", "0", "muscle_talename", "13"));
		// Counted after launch so the wait below finds the share log rather than the view log.
		int logs = server.videoLogs.size();
		click(video, R.id.iv_share);
		Intent share = nextStarted(video, ShareVideoView.class);
		assertEquals("提踵", share.getStringExtra("video_description"));
		assertEquals("a704bodyweightsquat", share.getStringExtra("thumb_data"));
		// The share URL is built from the title, the clip URL and four label/content pairs without
		// encoding; the vurl form below starts with the encoded title.
		assertEquals("http://203.0.113.20:9999/client/build_video_share?video_title=提踵"
				+ "&movie_url=http://cdn.muscle.example/a704bodyweightsquat.mp4&var1_key=肌肉:&var1_content=腓肠肌、比目鱼肌"
				+ "&var2_key=准备:&var2_content=双脚前掌站在台阶边缘，脚跟悬空。&var3_key=过程:&var3_content=踮起脚尖至最高点，稍停后慢慢下放。"
				+ "&var4_key=提示:&var4_content=下放时让脚跟低于台阶，充分拉伸。", share.getStringExtra("video_share_url"));
		assertTrue(share.getStringExtra("video_share_vurl").startsWith("http://203.0.113.20:9999/client/build_video_share?video_title="
				+ URLEncoder.encode("提踵", "utf-8") + "&movie_url="));
		videoLog(logs, "share", "37");

		// The thumbnail is expected in the share folder under external storage, named after
		// thumb_data.
		File thumb = new File(Environment.getExternalStorageDirectory(), DBConst.PATH_IMAGE + "/share/a704bodyweightsquat.png");
		for (int app : new int[] { R.id.iv_weixin, R.id.iv_circle, R.id.iv_qq, R.id.iv_sina }) {
			// The sheet is launched again for each target, since a click finishes it.
			ShareVideoView sheet = launch(ShareVideoView.class, share);
			click(sheet, app);
			assertTrue(sheet.isFinishing());
		}
		// After the four targets the thumbnail file exists and is not empty.
		assertTrue("QQ takes the thumbnail from a file", thumb.length() > 0);
	}

	@Test
	public void favouritesAreReorderedRemovedAndOpened() {
		startService();
		// With no favourites the screen toasts no_favor.
		launch(FavorView.class);
		assertEquals(app.getString(R.string.no_favor), lastToast());
		favourites();
		FavorView favor = launch(FavorView.class);
		ListView list = content(favor);
		assertEquals(3, list.getCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// The press lands a quarter across, at the middle of the first row.
		float x = list.getWidth() / 4f, y = first.getTop() + first.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// The looper runs past the long-press timeout (plus 50 ms), so the press turns into a
		// drag.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		// The drop point is three quarters down the second row, past its middle.
		touch(list, MotionEvent.ACTION_MOVE, x, second.getTop() + second.getHeight() * 3 / 4f);
		touch(list, MotionEvent.ACTION_UP, x, second.getTop() + second.getHeight() * 3 / 4f);
		// The list shows the highest position first (_id 3, then _id 2), so dragging the top row
		// onto the second swaps positions 3 and 2.
		assertEquals("the dragged rows swap places", 1, count("select * from favorite where _id=3 and position=2"));
		assertEquals(1, count("select * from favorite where _id=2 and position=3"));

		View third = list.getChildAt(2);
		y = third.getTop() + third.getHeight() / 2f;
		// A horizontal swipe from x = 10 past 70% of the width removes the third row, _id 1 at
		// position 1.
		touch(list, MotionEvent.ACTION_DOWN, 10, y);
		touch(list, MotionEvent.ACTION_MOVE, 40, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.7f, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.7f, y);
		assertEquals("swiped out", 0, count("select * from favorite where _id=1"));
		assertEquals(2, list.getCount());

		// Row 0 opens the favourite player at position 0, which shows 锤式弯举.
		clickRow(list, 0);
		Intent open = nextStarted(favor, VideoViewrFavor.class);
		assertEquals(0, open.getIntExtra("position", -1));
		assertEquals("锤式弯举", text(launch(VideoViewrFavor.class, open), R.id.tv_title));
		// the last one unfavoured in its player, then the player shown again: the first is shown
		clickRow(list, 1);
		ActivityController<VideoViewrFavor> last = Robolectric.buildActivity(VideoViewrFavor.class,
				nextStarted(favor, VideoViewrFavor.class)).setup();
		click(last.get(), R.id.iv_favor);
		assertEquals(app.getString(R.string.unfavored), lastToast());
		// Pausing and resuming makes the player reload the favourites; the one just removed is
		// gone, so it falls back to the first.
		last.pause().resume();
		assertEquals("锤式弯举", text(last.get(), R.id.tv_title));
	}

	@Test
	public void favouritesAreSavedAsAPlan() {
		startService();
		FavorView none = launch(FavorView.class);
		// Saving an empty list only toasts; no plan is created.
		click(none, R.id.iv_choice);
		assertEquals("收藏内容为空，保存无效", lastToast());
		assertEquals(0, count("select * from plan_list"));
		favourites();
		// Kept as a controller so the list can be paused and resumed after the player changes the
		// table.
		ActivityController<FavorView> shown = Robolectric.buildActivity(FavorView.class).setup();
		FavorView favor = shown.get();
		// the first is unfavoured in its player; back on the list, the save takes the two left
		clickRow(content(favor), 0);
		click(launch(VideoViewrFavor.class, nextStarted(favor, VideoViewrFavor.class)), R.id.iv_favor);
		assertEquals(app.getString(R.string.unfavored), lastToast());
		// Resuming reloads the list, so the save sees the two favourites left.
		shown.pause().resume();
		click(favor, R.id.iv_choice);
		assertEquals("保存完成，可以在计划列表中查看", lastToast());
		Cursor plan = MobiService.mTabCollection.db.rawQuery("select _id, name, all_num from plan_list", null);
		assertEquals(1, plan.getCount());
		plan.moveToFirst();
		// The plan name ends with the default plan name; all_num counts its two exercises.
		assertTrue(plan.getString(1).endsWith(app.getString(R.string.plan_default_name)));
		assertEquals(2, plan.getInt(2));
		String id = plan.getString(0);
		plan.close();
		// Two plan rows in list order: muscle 11 at position 0, muscle 1 at position 1.
		assertEquals(1, count("select * from plan_saved where plan_id=? and muscle_id=11 and position=0", id));
		assertEquals(1, count("select * from plan_saved where plan_id=? and muscle_id=1 and position=1", id));
		assertEquals(2, count("select * from plan_saved where plan_id=?", id));
	}

	@Test
	public void searchFindsExercisesByKeywordAndOpensThem() {
		startService();
		SearchView search = launch(SearchView.class);
		ViewGroup content = search.findViewById(R.id.ll_content);
		EditText field = search.findViewById(R.id.et_search);
		// Setting the text searches at once; one character matches six exercises.
		field.setText("胸");
		ListView list = (ListView) content.getChildAt(0);
		assertEquals(6, list.getCount());
		// Surrounding spaces are trimmed; the same list object now holds five matches, still the
		// only child of the content.
		field.setText(" 俯卧撑 ");
		assertEquals(1, content.getChildCount());
		assertEquals(5, list.getCount());
		View row = list.getAdapter().getView(3, null, list);
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tv_name)).getText();
		assertEquals("派克俯卧撑", name.toString());
		// The first coloured span starts at 2, where the keyword begins inside 派克俯卧撑.
		assertEquals("the keyword is marked", 2, name.getSpanStart(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));
		clickRow(list, 3);
		Intent open = nextStarted(search, VideoViewerSearchView.class);
		// The intent carries the row's list id 3 and the keyword as talename instead of a table
		// name.
		assertEquals("3", open.getStringExtra("muscle_lid"));
		assertEquals("俯卧撑", open.getStringExtra("muscle_talename"));
		assertEquals("派克俯卧撑", text(launch(VideoViewerSearchView.class, open), R.id.tv_title));
		// Spaces alone count as blank.
		field.setText("  ");
		assertTrue("a blank keyword brings back the chooser", content.getChildAt(0) instanceof ScrollView);
	}

	@Test
	public void shakingDrawsThreeDifferentExercisesOfTheChosenKind() {
		startService();
		ShakeILikeView shake = launch(ShakeILikeView.class);
		// tv_yaling picks the kind checked below as equipment '2'.
		click(shake, R.id.tv_yaling);
		// A gentle reading with gravity on y does not count as a shake, so no result is shown.
		accelerate(3, 9.8f, 1);
		assertEquals("no shake, no result", View.GONE, shake.findViewById(R.id.ll_shake_result).getVisibility());
		// A strong x of -16 counts as a shake and shows the three results.
		accelerate(-16, 9.8f, 0);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.ll_shake_result).getVisibility());
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (int id : new int[] { R.id.tv_name, R.id.tv_name01, R.id.tv_name02 }) {
			names.add(text(shake, id));
			// Each name must be exactly one exercise of equipment 2.
			assertEquals(text(shake, id), 1, count("select * from muscles where equipment='2' and name=?", text(shake, id)));
		}
		assertEquals("three different ones", 3, names.size());
		// another kind chosen after the shake: the results keep theirs
		click(shake, R.id.tv_jianshenqiu);
		click(shake, R.id.rl_item02);
		Intent open = nextStarted(shake, VideoViewerShakeView.class);
		// rl_item02 is the second result, position 1, and its player shows the name in tv_name01.
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals(2, open.getIntExtra("cate_type", 0));
		assertEquals(text(shake, R.id.tv_name01), text(launch(VideoViewerShakeView.class, open), R.id.tv_title));
	}

	@Test
	public void dailyPracticePlaysTodaysVoiceAndVideo() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Wi-Fi first, so the video can start without the mobile-data toast.
		network(ConnectivityManager.TYPE_WIFI);
		DailyPracticeDialog daily = launch(DailyPracticeDialog.class);
		Utils u = new Utils(app);
		// A first run starts at voice 0, the raw dd0 that must be playing.
		assertEquals(0, u.getLastDailyPracticeVoice());
		int video = u.getLastDailyPracticeVideo();
		assertEquals(app.getResources().getStringArray(R.array.daily_practice_video_name)[video], text(daily, R.id.daily_doing_name));
		VideoView vv = daily.findViewById(R.id.vv_daily);
		// The clip URL comes from the daily URL array through HttpUrls.url; it is fetched below to
		// check the server streams it as mp4.
		assertEquals(HttpUrls.url(app.getResources().getStringArray(R.array.daily_practice_video_url)[video]), shadowOf(vv).getVideoURIString());
		HttpURLConnection clip = (HttpURLConnection) new URL(shadowOf(vv).getVideoURIString()).openConnection();
		assertEquals("the server streams the clip", 200, clip.getResponseCode());
		assertEquals("video/mp4", clip.getContentType());
		clip.disconnect();
		ShadowMediaPlayer voice = players.stream().filter(p -> p.getSourceResId() == R.raw.dd0).findFirst().get();
		assertEquals(ShadowMediaPlayer.State.STARTED, voice.getState());
		// A tap on the voice row pauses the voice and hides its icon.
		click(daily, R.id.rl_voice);
		assertEquals(ShadowMediaPlayer.State.PAUSED, voice.getState());
		assertEquals(View.INVISIBLE, daily.findViewById(R.id.daily_voice).getVisibility());

		// Firing the prepared listener by hand hides the loading text.
		shadowOf(vv).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(View.GONE, daily.findViewById(R.id.tv_loading).getVisibility());
		click(daily, R.id.iv_start_playvideo);
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		assertEquals(View.GONE, daily.findViewById(R.id.iv_start_playvideo).getVisibility());

		// On mobile data the start button still plays, and it also toasts liuliang.
		network(ConnectivityManager.TYPE_MOBILE);
		DailyPracticeDialog again = launch(DailyPracticeDialog.class);
		assertEquals("the same video all day", video, u.getLastDailyPracticeVideo());
		VideoView vv2 = again.findViewById(R.id.vv_daily);
		shadowOf(vv2).getOnPreparedListener().onPrepared(new MediaPlayer());
		click(again, R.id.iv_start_playvideo);
		assertEquals(app.getString(R.string.liuliang), lastToast());
		assertEquals(ShadowVideoView.START, shadowOf(vv2).getCurrentVideoState());
		network(-1);
		// The start button is shown again by hand; with no network the tap only toasts
		// non_network.
		again.findViewById(R.id.iv_start_playvideo).setVisibility(View.VISIBLE);
		click(again, R.id.iv_start_playvideo);
		assertEquals(app.getString(R.string.non_network), lastToast());

		// tv_yao opens the shake screen and closes the dialog.
		click(again, R.id.tv_yao);
		nextStarted(again, ShakeILikeView.class);
		assertTrue(again.isFinishing());
		DailyPracticeDialog ask = launch(DailyPracticeDialog.class);
		click(ask, R.id.tv_question_fb);
		nextStarted(ask, CallTrainerView.class);
		DailyPracticeDialog test = launch(DailyPracticeDialog.class);
		assertEquals(View.VISIBLE, test.findViewById(R.id.ll_totest).getVisibility());
		click(test, R.id.ll_totest);
		nextStarted(test, MobiTestPreView.class);
		// Once the test status is set, the dialog stops offering the test.
		u.setTestStatus(true);
		assertEquals("no test offered once done", View.GONE, launch(DailyPracticeDialog.class).findViewById(R.id.ll_totest).getVisibility());

		// back from another screen, a tap on the voice plays it again
		ActivityController<DailyPracticeDialog> shown = Robolectric.buildActivity(DailyPracticeDialog.class).setup();
		shown.pause().resume();
		// a released player refuses to play, as on the device
		players.get(players.size() - 1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		click(shown.get(), R.id.rl_voice);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	@Test
	public void dailyPracticeMovesToTheNextVoiceOnANewDay() {
		launch(DailyPracticeDialog.class);
		Utils u = new Utils(app);
		// Moving the stored time back a full day makes the next launch a new day.
		u.setLastDailyPracticeTime(u.getLastDailyPracticeTime() - 24 * 3600 * 1000L);
		u.setLastDailyPracticeVoice(6);
		u.setLastDailyPracticeVideo(25);
		launch(DailyPracticeDialog.class);
		// Voice 6 is followed by 0, so the voices wrap after dd6.
		assertEquals("after dd6 comes dd0", 0, u.getLastDailyPracticeVoice());
		assertTrue("never yesterday's video", u.getLastDailyPracticeVideo() != 25);
	}

	@Test
	public void tipToneIsPreviewedAndKept() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		BackGroundMusicChooseView tones = launch(BackGroundMusicChooseView.class);
		ListView list = tones.findViewById(R.id.music_choose_list);
		// Thirteen rows; row 0 stores countdown_over, row 3 yp003 and row 12 yp012.
		assertEquals(13, list.getCount());
		clickRow(list, 3);
		assertEquals(R.raw.yp003, prefs("PrefName").getInt("music_path", 0));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		ShadowMediaPlayer first = players.get(players.size() - 1);
		clickRow(list, 12);
		assertEquals(R.raw.yp012, prefs("PrefName").getInt("music_path", 0));
		assertEquals(12, prefs("PrefName").getInt("music_position", 0));
		// Choosing another tone ends the previous preview's player (END) before the new one plays.
		assertEquals("one preview at a time", ShadowMediaPlayer.State.END, first.getState());
		assertEquals(R.raw.yp012, players.get(players.size() - 1).getSourceResId());
		clickRow(list, 0);
		assertEquals(R.raw.countdown_over, prefs("PrefName").getInt("music_path", 0));
		// the back key held down: its key-down comes twice, the preview ends and the screen closes;
		// a released player refuses a reset, as on the device
		players.get(players.size() - 1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		tones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tones.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the two key-downs the last preview's player is ended and the screen finishing.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		assertTrue(tones.isFinishing());

		// A stored position of 7 must be marked when the list is built again.
		prefs("PrefName").edit().putInt("music_position", 7).commit();
		list = launch(BackGroundMusicChooseView.class).findViewById(R.id.music_choose_list);
		ImageView mark = list.getAdapter().getView(7, null, list).findViewById(R.id.iv_select);
		// The mark is matched by the drawable resource it was created from.
		assertEquals("the kept choice is marked", R.drawable.music_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void askingTheTrainerSendsTheQuestionWithTheChosenApp() {
		startService();
		Utils u = new Utils(app);
		// Test results are set through Utils so the result screen has data to show before its ask
		// button is used.
		u.setActionCompleteCase("0,1,2,2,1,0");
		u.setMobiTestEndurance(1);
		u.setMobiTestTranslation(2);
		u.setMobiTestOccupation(6);
		MobiTestResultView result = launch(MobiTestResultView.class);
		click(result, R.id.iv_enter_ask);
		CallTrainerView trainer = launch(CallTrainerView.class, nextStarted(result, CallTrainerView.class));
		assertEquals(app.getString(R.string.sijiao), text(trainer, R.id.tv_title));
		((EditText) trainer.findViewById(R.id.et_question)).setText(" 深蹲时膝盖疼怎么办？ ");
		// The question is sent trimmed, as plain text, inside a chooser intent.
		click(trainer, R.id.tv_ask);
		Intent chooser = shadowOf(trainer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent is read from the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("深蹲时膝盖疼怎么办？", send.getStringExtra(Intent.EXTRA_TEXT));
		click(trainer, R.id.iv_back);
		assertTrue(trainer.isFinishing());
	}
}
