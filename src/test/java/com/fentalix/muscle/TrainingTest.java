package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.component.wavepager.MuscleWavePager;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.utils.DateUtil;
import com.fentalix.muscle.view.CallTrainerView;
import com.fentalix.muscle.view.FavorView;
import com.fentalix.muscle.view.MuscleEquipListView;
import com.fentalix.muscle.view.MuscleListView;
import com.fentalix.muscle.view.PartDescriptionView;
import com.fentalix.muscle.view.SearchView;
import com.fentalix.muscle.view.SecondView;
import com.fentalix.muscle.view.ShakeILikeView;
import com.fentalix.muscle.view.VideoViewer;
import com.fentalix.muscle.view.VideoViewerCourseView;
import com.fentalix.muscle.view.VideoViewerEquipView;
import com.fentalix.muscle.view.VideoViewerSavedPlanView;
import com.fentalix.muscle.view.VideoViewerSearchView;
import com.fentalix.muscle.view.VideoViewerShakeView;
import com.fentalix.muscle.view.VideoViewrFavor;
import com.fentalix.muscle.view.VideoViewrPlan;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Jobs 31 to 45: the wave pager, exercise lists, videos, favourites, search, shake, daily practice, tones, trainer. */
public class TrainingTest extends AppTestBase {

	/** The host's media: every raw resource plays for a second, by name (videos) or by id (MediaPlayer.create). */
	@Before
	public void hostMedia() throws Exception {
		for (Field f : R.raw.class.getFields()) {
			MediaInfo info = new MediaInfo(1000, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fentalix.muscle/raw/" + f.getName()), info);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fentalix.muscle/" + f.getInt(null)), info);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The pager's surface as the host gives it: its size, then frames drawn by the render thread. */
	private static void frames(MuscleWavePager pager, int n) throws Exception {
		Method draw = MuscleWavePager.class.getDeclaredMethod("drawWave", Canvas.class);
		draw.setAccessible(true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			draw.invoke(pager, canvas);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wavePagerOpensTheCentredMuscleOrEquipment() throws Exception {
		startService();
		SecondView second = launch(SecondView.class);
		MuscleWavePager pager = SecondView.mMobiWavePager;
		pager.onSurfaceChanged(320, 240);
		DisplayMetrics dm = second.getResources().getDisplayMetrics();
		float tapX = dm.widthPixels * 5 / 8f, tapY = dm.heightPixels * 5 / 8f;

		touch(pager, MotionEvent.ACTION_DOWN, 250, 10);
		touch(pager, MotionEvent.ACTION_MOVE, 200, 10);
		touch(pager, MotionEvent.ACTION_UP, 200, 10);
		frames(pager, 40);
		touch(pager, MotionEvent.ACTION_DOWN, tapX, tapY);
		touch(pager, MotionEvent.ACTION_UP, tapX, tapY);
		Intent list = nextStarted(second, MuscleListView.class);
		assertEquals("3", list.getStringExtra("muscle_talename"));
		assertEquals(second.getString(R.string.muscle_3), list.getStringExtra("muscle_name"));

		click(second, R.id.tv_logo_page);
		touch(pager, MotionEvent.ACTION_DOWN, tapX, tapY);
		touch(pager, MotionEvent.ACTION_UP, tapX, tapY);
		assertEquals(1, nextStarted(second, MuscleEquipListView.class).getIntExtra("equipment", 0));

		String[] tips = second.getResources().getStringArray(R.array.sijiao_words);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		TextView tip = second.findViewById(R.id.sijiao_msg);
		assertEquals(tips[day % 26], tip.getText().toString());
		click(second, R.id.sijiao_msg);
		assertEquals(tips[(day % 26 + 1) % 26], tip.getText().toString());

		click(second, R.id.sijiao_img);
		nextStarted(second, CallTrainerView.class);
		click(second, R.id.rl_exit_search);
		nextStarted(second, SearchView.class);
		click(second, R.id.bt_quick_start);
		nextStarted(second, ShakeILikeView.class);
		click(second, R.id.ib_share);
		nextStarted(second, FavorView.class);
	}
	/** A tap on the row the list shows at a position; a header takes the tap itself. */
	private static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		if (position < list.getHeaderViewsCount()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	private Intent intent(Class<?> screen, Object... extras) {
		Intent it = new Intent(app, screen);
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

	@Test
	public void muscleListShowsThePartsExercisesAndOpensThem() {
		startService();
		MuscleListView chest = launch(MuscleListView.class, intent(MuscleListView.class,
				"muscle_talename", "2", "muscle_name", app.getString(R.string.muscle_1)));
		assertEquals(app.getString(R.string.muscle_1), ((TextView) chest.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) ((android.view.ViewGroup) chest.findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals("header and the 4 rows of part 1", 5, list.getCount());
		clickRow(list, 0);
		Intent des = nextStarted(chest, PartDescriptionView.class);
		assertEquals("1", des.getStringExtra("part"));
		assertEquals("muscle", des.getStringExtra("category"));
		clickRow(list, 2);
		Intent video = nextStarted(chest, VideoViewer.class);
		assertEquals("1", video.getStringExtra("muscle_lid"));
		assertEquals("1", video.getStringExtra("muscle_talename"));

		MuscleListView back = launch(MuscleListView.class, intent(MuscleListView.class, "muscle_talename", "9"));
		list = (ListView) ((android.view.ViewGroup) back.findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals("parts 9 and 2 together", 7, list.getCount());
		clickRow(list, 1);
		video = nextStarted(back, VideoViewer.class);
		assertEquals("0", video.getStringExtra("muscle_lid"));
		assertEquals("2", video.getStringExtra("muscle_talename"));
	}

	@Test
	public void equipmentListShowsItsExercisesAndOpensThem() {
		startService();
		MuscleEquipListView dumbbell = launch(MuscleEquipListView.class, intent(MuscleEquipListView.class, "equipment", 2));
		assertEquals(app.getString(R.string.equipment2), ((TextView) dumbbell.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) ((android.view.ViewGroup) dumbbell.findViewById(R.id.ll_content)).getChildAt(0);
		assertEquals(10, list.getCount());
		clickRow(list, 0);
		Intent des = nextStarted(dumbbell, PartDescriptionView.class);
		assertEquals("2", des.getStringExtra("part"));
		assertEquals("equip", des.getStringExtra("category"));
		clickRow(list, 3);
		Intent video = nextStarted(dumbbell, VideoViewerEquipView.class);
		assertEquals(2, video.getIntExtra("equipment_position", -1));
		assertEquals("3", video.getStringExtra("muscle_talename"));
		assertEquals("1", video.getStringExtra("muscle_lid"));
	}

	@Test
	public void partDescriptionShowsMuscleOrEquipment() {
		PartDescriptionView muscle = launch(PartDescriptionView.class, intent(PartDescriptionView.class, "part", "7", "category", "muscle"));
		assertEquals(app.getString(R.string.muscle_7), ((TextView) muscle.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("　　" + app.getString(R.string.muscles_des7), ((TextView) muscle.findViewById(R.id.tv_part_show)).getText().toString());
		PartDescriptionView equip = launch(PartDescriptionView.class, intent(PartDescriptionView.class, "part", "3", "category", "equip"));
		assertEquals(app.getString(R.string.equipment3), ((TextView) equip.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("　　" + app.getString(R.string.equip_des3), ((TextView) equip.findViewById(R.id.tv_part_show)).getText().toString());
		click(equip, R.id.iv_back);
		assertTrue(equip.isFinishing());
	}
	/** The VideoView's player as the host runs it: the clip prepared, then played through `runs` times. */
	private void play(VideoView vv, int runs) throws Exception {
		ShadowVideoView sv = shadowOf(vv);
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(app, Uri.parse(sv.getVideoURIString()));
		mp.prepare();
		sv.getOnPreparedListener().onPrepared(mp);
		for (int i = 0; i < runs; i++) {
			sv.getOnCompletionListener().onCompletion(mp);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The video logs the server received since `from`, waited for until there are `n`. */
	private List<Map<String, Object>> logsAfter(int from, int n) {
		waitFor(n + " video logs", () -> server.videoLogs.size() >= from + n);
		return server.videoLogs.subList(from, from + n);
	}

	@Test
	public void videoPlaysTheListCountsRepsAndLogsTheView() throws Exception {
		startService();
		prefs("PrefName").edit().putBoolean("zhufu", true).putString("android_id", "a1b2").commit();
		int logs = server.videoLogs.size();
		VideoViewer video = launch(VideoViewer.class, intent(VideoViewer.class, "muscle_lid", "1", "muscle_talename", "1"));
		VideoView vv = video.findViewById(R.id.videoWindow);
		assertEquals("android.resource://com.fentalix.muscle/raw/a701pushup", shadowOf(vv).getVideoURIString());
		assertEquals("宽距俯卧撑", text(video, R.id.tv_title));
		assertEquals("胸大肌外侧、三角肌前束", text(video, R.id.tv_muscle_name));
		play(vv, 2);
		assertEquals("2次", text(video, R.id.tv_action_cishu));
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		Map<String, Object> log = logsAfter(logs, 1).get(0);
		assertEquals("view", log.get("log"));
		assertEquals("2", log.get("video_id"));
		assertEquals("1", log.get("video_category"));
		assertEquals("http://cdn.muscle.example/a701pushup.mp4", log.get("video_url"));
		assertEquals("a1b2", log.get("androidId"));

		click(video, R.id.rl_next);
		assertEquals("哑铃卧推", text(video, R.id.tv_title));
		assertEquals("0次", text(video, R.id.tv_action_cishu));
		assertEquals("android.resource://com.fentalix.muscle/raw/a702dumbbellbenchpress", shadowOf(vv).getVideoURIString());
		waitFor("the clock restarted", () -> text(video, R.id.tv_timelong).equals("00:00:01"));
		click(video, R.id.rl_next);
		click(video, R.id.rl_next);
		assertEquals("past the last comes the first", "俯卧撑", text(video, R.id.tv_title));
		click(video, R.id.rl_last);
		assertEquals("健身球俯卧撑", text(video, R.id.tv_title));

		assertFalse("the festive flowers show once", prefs("PrefName").getBoolean("zhufu", true));
		assertEquals(DateUtil.getSpecial(), video.findViewById(R.id.flower).getVisibility() == View.VISIBLE);
	}

	@Test
	public void everyVideoScreenPlaysItsOwnListAndLogsTheExercise() throws Exception {
		startService();
		SQLiteDatabase db = MobiService.mTabCollection.db;
		db.execSQL("insert into favorite (id, part, position) values ('3', '1', 1), ('1', '11', 2)");
		db.execSQL("insert into plan_list (_id, name, all_num, position) values (700, '测试计划', 2, 1)");
		db.execSQL("insert into plan_saved (_id, muscle_id, plan_id, position) values (901, 25, 700, 0), (902, 36, 700, 1)");
		db.execSQL("insert into plan_saved_temp (_id, muscle_id, plan_id, position) values (801, 10, 0, 0), (802, 13, 0, 1)");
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
		for (Object[] screen : screens) {
			Intent it = (Intent) screen[0];
			String name = it.getComponent().getShortClassName();
			int logs = server.videoLogs.size();
			Activity video = launch(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
			assertEquals(name, screen[1], text(video, R.id.tv_title));
			assertEquals(name, "view", logsAfter(logs, 1).get(0).get("log"));
			assertEquals(name, screen[2], logsAfter(logs, 1).get(0).get("video_id"));
			click(video, R.id.rl_next);
			assertEquals(name, screen[3], text(video, R.id.tv_title));
		}
	}
}
