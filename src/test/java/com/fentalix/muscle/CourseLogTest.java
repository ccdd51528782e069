/*
 * Drives the course screens, the exercise calendar, its weather strip and the single-day record
 * through Robolectric, reusing PlanTest's helpers to launch plans, read rows and play clips. Each
 * test starts the service when it needs the shared tables, launches one screen, then checks the
 * intents it fires rather than running every target screen. Dates come from a calendar read once
 * when the class loads. Log rows are matched on that year, the zero-based Calendar month and the
 * day of month.
 */
package com.fentalix.muscle;

import static com.fentalix.muscle.PlanTest.clip;
import static com.fentalix.muscle.PlanTest.launchPlan;
import static com.fentalix.muscle.PlanTest.listIn;
import static com.fentalix.muscle.PlanTest.playClip;
import static com.fentalix.muscle.PlanTest.rowName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentalix.muscle.component.calendar.DateWidgetDayCell;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.view.CompleteOnePlanView;
import com.fentalix.muscle.view.CourseDetailView;
import com.fentalix.muscle.view.CourseView;
import com.fentalix.muscle.view.ExerciseLogView;
import com.fentalix.muscle.view.PlanCompletedCertainDayView;
import com.fentalix.muscle.view.PlanDetailView;
import com.fentalix.muscle.view.SavedPlanView;
import com.fentalix.muscle.view.VideoViewerCourseView;
import com.fentalix.muscle.view.HowToAddPlanView;
import com.fentalix.muscle.view.mobitest.MobiTestPreView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.List;

/** Courses, the exercise calendar, the weather and a day's record. */
public class CourseLogTest extends AppTestBase {

	/**
	 * Read once when the class loads; every test compares stored log rows and intent extras with
	 * the three fields below.
	 */
	private static final Calendar TODAY = Calendar.getInstance();
	private static final int YEAR = TODAY.get(Calendar.YEAR);
	/**
	 * Zero-based like Calendar.MONTH, which is how the log table and the day intents hold it; the
	 * month title adds one before formatting.
	 */
	private static final int MONTH = TODAY.get(Calendar.MONTH);
	private static final int DAY = TODAY.get(Calendar.DAY_OF_MONTH);

	/**
	 * A ListView only has child views for visible rows, so the adapter position becomes a child
	 * index by subtracting the first visible position; a row scrolled out of view gives a null
	 * child.
	 */
	private String rowText(ListView list, int position, int id) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a row the way the framework does, passing the row's own id, then idles so work the
	 * click posts has run before the test looks at the started activity.
	 */
	private void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	@Test
	public void coursesAreListedByLevel() {
		startService();
		CourseView courses = launch(CourseView.class);
		ListView list = (ListView) listIn(courses);
		// The count includes one leading row before the courses, which is why the first course is
		// read at position 1.
		assertEquals(1 + 3, list.getCount());
		assertEquals("晨起唤醒", rowText(list, 1, R.id.tv_course_name));
		assertEquals("共4个动作，适合清晨唤醒身体，动作舒缓。", rowText(list, 1, R.id.tv_course_des));
		assertEquals("2组10次", rowText(list, 1, R.id.tv_zuci));
		assertEquals("10分钟", rowText(list, 1, R.id.tv_minutes));

		// Switching the level reloads the same ListView, so the checks below read the new rows
		// through the list kept above.
		courses.findViewById(R.id.rl_nandu3).performClick();
		idle();
		assertEquals(1 + 2, list.getCount());
		assertEquals("全身力量挑战", rowText(list, 1, R.id.tv_course_name));
		tapRow(list, 2);
		assertEquals(10008, nextStarted(courses, CourseDetailView.class).getIntExtra("plan_id", 0));
		// The go icon on row 1 skips the detail page and starts the workout directly, flagged as
		// started from the exercise button.
		list.getChildAt(1).findViewById(R.id.iv_go).performClick();
		Intent go = nextStarted(courses, VideoViewerCourseView.class);
		assertEquals(10007, go.getIntExtra("plan_id", 0));
		assertEquals(4, go.getIntExtra("total_zushu", 0));
		assertEquals(10, go.getIntExtra("total_cishu", 0));
		assertTrue(go.getBooleanExtra("is_from_start_exercise", false));

		com.fentalix.muscle.component.ViewFlow banner = courses.findViewById(R.id.viewflow);
		banner.getSelectedView().performClick();
		nextStarted(courses, MobiTestPreView.class);
		banner.setSelection(3 * 1000 + 2);
		banner.getSelectedView().performClick();
		HowToAddPlanView guide = launch(HowToAddPlanView.class, nextStarted(courses, HowToAddPlanView.class));
		click(guide, R.id.iv_back);
		assertTrue(guide.isFinishing());
		click(courses, R.id.iv_back);
		nextStarted(courses, SavedPlanView.class);
		click(courses, R.id.iv_choice);
		nextStarted(courses, ExerciseLogView.class);
	}

	@Test
	public void courseDetailLeadsToItsWorkout() throws Exception {
		// Taken before the service and player start; PlanTest.bells later reads the bell count
		// from this list.
		List<ShadowMediaPlayer> players = PlanTest.mediaHost(app);
		startService();
		CourseDetailView detail = launchPlan(this, CourseDetailView.class, 10001);
		assertEquals("晨起唤醒", text(detail, R.id.tv_plan_name));
		assertEquals("2组10次", text(detail, R.id.zu_ci));
		assertEquals("有氧运动", text(detail, R.id.yundong_leixing));
		assertEquals("10分钟", text(detail, R.id.tv_minutes));
		assertEquals("休闲", text(detail, R.id.tv_day_of_month));
		ListView list = (ListView) listIn(detail);
		assertEquals(4, list.getCount());
		assertEquals("俯卧撑", rowName(list, 0));
		tapRow(list, 1);
		Intent free = nextStarted(detail, VideoViewerCourseView.class);
		// Tapping one exercise opens the player at that row, not flagged as a full workout.
		assertEquals(1, free.getIntExtra("list_position", -1));
		assertFalse(free.getBooleanExtra("is_from_start_exercise", true));

		click(detail, R.id.start_exercise);
		ActivityController<VideoViewerCourseView> player = Robolectric.buildActivity(
				VideoViewerCourseView.class, nextStarted(detail, VideoViewerCourseView.class)).setup();
		// Idles so work posted during setup has run before the loop reads the first clip.
		idle();
		VideoView video = (VideoView) player.get().findViewById(R.id.videoWindow);
		String[] clips = {"a701pushup", "a707stabilityballcrunch", "a704bodyweightsquat", "a704bodyweightsquat"};
		// Two sets of four exercises of ten repetitions each: 2 × 4 × 10 = 80 clips, which is the
		// bell total checked after the loop. The squat clip appears twice because two exercises
		// use it.
		for (int set = 0; set < 2; set++) {
			for (String c : clips) {
				for (int rep = 0; rep < 10; rep++) {
					assertEquals(c, clip(video));
					playClip(video);
				}
			}
		}
		// Finishing the last clip starts the completion screen for the same plan.
		Intent done = nextStarted(player.get(), CompleteOnePlanView.class);
		assertEquals(10001, done.getIntExtra("plan_id", 0));
		player.pause();
		assertEquals("the bell is on for every clip", 80, PlanTest.bells(players));
		CompleteOnePlanView complete = launch(CompleteOnePlanView.class, done);
		// Completing the plan writes exactly one log row, keyed by today's date and the plan id.
		assertEquals(1, count("select * from exercise_log where year=? and month=? and day=? and plan_id=10001",
				String.valueOf(YEAR), String.valueOf(MONTH), String.valueOf(DAY)));
		// back (a touch outside the overlay) closes the course's player too
		complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(complete.isFinishing());
		// The player is brought back only after the completion screen has closed, and then it must
		// be finishing as well.
		player.resume();
		assertTrue(player.get().isFinishing());

		// a course without exercises
		MobiService.mTabCollection.mCourseItemSavedTable.delete("plan_id=10002", null);
		detail = launchPlan(this, CourseDetailView.class, 10002);
		assertEquals(detail.getString(R.string.none_item), lastToast());
		assertTrue(detail.isFinishing());
	}

	/**
	 * Searches the view tree depth first for the first day cell whose day number matches,
	 * returning null when none does.
	 */
	private DateWidgetDayCell cell(View v, int day) {
		if (v instanceof DateWidgetDayCell && ((DateWidgetDayCell) v).iDateDay == day) {
			return (DateWidgetDayCell) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DateWidgetDayCell c = cell(((ViewGroup) v).getChildAt(i), day);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	@Test
	public void calendarMarksTheDaysWithExercise() {
		startService();
		// Completing plan 10002 stores today's record.
		launchPlan(this, CompleteOnePlanView.class, 10002);
		// a record whose plan is gone
		int other = DAY == 1 ? 2 : 1;
		ContentValues cv = new ContentValues();
		cv.put("year", YEAR);
		cv.put("month", MONTH);
		cv.put("day", other);
		cv.put("plan_id", 9999);
		cv.put("complete_cishu", 1);
		MobiService.mTabCollection.mExerciseLogTable.insert(cv);

		ExerciseLogView log = launch(ExerciseLogView.class);
		// With no place set, the weather strip stays hidden.
		assertEquals("no place, no weather", View.GONE, log.findViewById(R.id.rl_sun).getVisibility());
		View month = log.findViewById(R.id.ll_month_data);
		assertEquals(String.format("%04d年%02d月", YEAR, MONTH + 1), text(log, R.id.tv_month));
		assertTrue(cell(month, DAY).status);
		assertTrue(cell(month, other).status);
		// A day with no record: 15, or 16 when today is the 15th. The other day can only be 1 or
		// 2.
		assertFalse(cell(month, 15 == DAY || 15 == other ? 16 : 15).status);

		// This record's plan no longer exists, so the marked day shows a toast instead of opening
		// the day view.
		cell(month, other).performClick();
		assertEquals(log.getString(R.string.no_exercise_log), lastToast());
		cell(month, DAY).performClick();
		Intent day = nextStarted(log, PlanCompletedCertainDayView.class);
		assertEquals(YEAR, day.getIntExtra("year", 0));
		assertEquals(MONTH, day.getIntExtra("month", -1));
		assertEquals(DAY, day.getIntExtra("day", 0));

		click(log, R.id.iv_pre);
		// A clone of TODAY moved back one month gives the expected title, including the change of
		// year when today is in January.
		Calendar before = (Calendar) TODAY.clone();
		before.add(Calendar.MONTH, -1);
		assertEquals(String.format("%04d年%02d月", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1),
				text(log, R.id.tv_month));
		// Capping at 28 keeps the day inside every month. The earlier month has no records, so its
		// cell is unmarked.
		assertFalse(cell(log.findViewById(R.id.ll_month_data), DAY > 28 ? 28 : DAY).status);
		DateWidgetDayCell first = cell(log.findViewById(R.id.ll_month_data), 1);
		assertEquals(before.get(Calendar.MONTH), first.iDateMonth);
	}

	@Test
	public void weatherOfThePlaceIsShown() {
		// The service reads the place from this system property. Clearing it in finally keeps
		// later tests without a place, which the calendar test's hidden strip depends on.
		System.setProperty("mobi.location", "北京市,北京市,海淀区");
		try {
			startService();
			ExerciseLogView log = launch(ExerciseLogView.class);
			// The weather arrives asynchronously, so the test waits for the strip to show before
			// reading its text.
			waitFor("weather", () -> log.findViewById(R.id.rl_sun).getVisibility() == View.VISIBLE);
			assertEquals("多云\t\t2℃", text(log, R.id.tv_sun));
			assertEquals(log.getString(R.string.aqi_level3), text(log, R.id.tv_air));
			assertEquals(log.getString(R.string.sug_level3), text(log, R.id.tv_suggestion));
		} finally {
			System.clearProperty("mobi.location");
		}
	}

	@Test
	public void aDaysPlansAndCoursesAreShown() {
		// A saved plan and course 10003 are both completed today, so each of the day view's two
		// lists has one entry.
		int planId = PlanTest.savedPlan(this, new int[] {0}, new int[] {0});
		launchPlan(this, CompleteOnePlanView.class, planId);
		launchPlan(this, CompleteOnePlanView.class, 10003);
		Intent intent = new Intent(app, PlanCompletedCertainDayView.class)
				.putExtra("year", YEAR).putExtra("month", MONTH).putExtra("day", DAY);
		PlanCompletedCertainDayView day = launch(PlanCompletedCertainDayView.class, intent);
		assertEquals(View.VISIBLE, day.findViewById(R.id.ll_select).getVisibility());
		ListView list = (ListView) listIn(day);
		// The list starts on courses, which holds only 10003.
		assertEquals(1, list.getCount());
		assertEquals("入门燃脂", rowText(list, 0, R.id.tv_course_name));
		assertEquals("3组12次", rowText(list, 0, R.id.tv_zuci));
		tapRow(list, 0);
		assertEquals(10003, nextStarted(day, CourseDetailView.class).getIntExtra("plan_id", 0));
		list.getChildAt(0).findViewById(R.id.iv_go).performClick();
		Intent go = nextStarted(day, VideoViewerCourseView.class);
		assertEquals(10003, go.getIntExtra("plan_id", 0));
		assertTrue(go.getBooleanExtra("is_from_start_exercise", false));

		// This tab swaps the same list to the saved plans, so row 0 now describes the saved plan.
		click(day, R.id.tv_featrue_plan);
		assertEquals("共2个动作，部位有：胸部。器械有：徒手。", rowText(list, 0, R.id.tv_plan_description));
		tapRow(list, 0);
		assertEquals(planId, nextStarted(day, PlanDetailView.class).getIntExtra("plan_id", 0));

		// A day without records makes the screen finish right after launch.
		intent.putExtra("day", DAY == 1 ? 2 : 1);
		assertTrue(launch(PlanCompletedCertainDayView.class, intent).isFinishing());
	}
}
