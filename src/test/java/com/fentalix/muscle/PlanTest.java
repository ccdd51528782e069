/*
 * Drives the plan screens end to end under Robolectric and checks both what they show and the rows
 * they leave in the app's tables. The static helpers build a saved plan the way a user does: cells
 * are tapped in PlanChoiseView, generate is clicked, and PlanGenerateView's save returns the new
 * plan_id. Each test then launches other screens with that id through launchPlan. mediaHost
 * registers every raw clip with ShadowMediaPlayer and records each player the app creates, so it
 * runs before any video screen is launched. playClip, pass and the touch helpers stand in for
 * media callbacks, elapsed time and finger gestures.
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.fentalix.muscle.component.HoloCircularProgressBar;
import com.fentalix.muscle.service.MobiService;
import com.fentalix.muscle.view.CompleteOnePlanView;
import com.fentalix.muscle.view.PlanAtrrEditView;
import com.fentalix.muscle.view.PlanChoiseView;
import com.fentalix.muscle.view.PlanDetailView;
import com.fentalix.muscle.view.PlanGenerateView;
import com.fentalix.muscle.view.SavedPlanView;
import com.fentalix.muscle.view.TixingTimeEditView;
import com.fentalix.muscle.view.VideoViewerSavedPlanView;
import com.fentalix.muscle.view.VideoViewrPlan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Choosing, generating, editing, reminding, listing, viewing and doing plans. */
public class PlanTest extends AppTestBase {

	/** Taps grid cells of PlanChoiseView, as the user does. */
	private static void pick(AppTestBase t, AdapterView<?> grid, int... positions) {
		// Each position taps the view its adapter builds for it, passing the position as the id
		// too, and idles so the tap's toast and selection settle before the next. A repeated
		// position taps the same cell again.
		for (int p : positions) {
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
			t.idle();
		}
	}

	/** PlanChoiseView with the given muscle and equipment cells chosen, after generate. */
	private static Intent choose(AppTestBase t, int[] muscles, int[] equips) {
		// Every test starts the service before its first screen, either directly or through this
		// helper.
		t.startService();
		PlanChoiseView choise = t.launch(PlanChoiseView.class);
		pick(t, (AdapterView<?>) choise.findViewById(R.id.muscle_grid), muscles);
		pick(t, (AdapterView<?>) choise.findViewById(R.id.equip_grid), equips);
		t.click(choise, R.id.generate);
		// Returns the intent PlanChoiseView sent rather than a launched screen, so callers can
		// read extras such as plan_unixtime before launching PlanGenerateView, or without
		// launching it.
		return t.nextStarted(choise, PlanGenerateView.class);
	}

	/** A plan made through PlanChoiseView and PlanGenerateView's save; its id. */
	static int savedPlan(AppTestBase t, int[] muscles, int[] equips) {
		// The plan is saved by PlanGenerateView's save button, and its id is read from the
		// PlanAtrrEditView intent that follows; the id is 0 if that extra is missing.
		PlanGenerateView generate = t.launch(PlanGenerateView.class, choose(t, muscles, equips));
		t.click(generate, R.id.iv_save);
		return t.nextStarted(generate, PlanAtrrEditView.class).getIntExtra("plan_id", 0);
	}

	@Test
	public void choosingMusclesAndEquipmentStartsAPlan() {
		startService();
		PlanChoiseView choise = launch(PlanChoiseView.class);
		// With nothing chosen, generate only shows a toast and starts no screen.
		click(choise, R.id.generate);
		assertEquals(choise.getString(R.string.nothing_choose), lastToast());

		AdapterView<?> muscles = (AdapterView<?>) choise.findViewById(R.id.muscle_grid);
		AdapterView<?> equips = (AdapterView<?>) choise.findViewById(R.id.equip_grid);
		// Tapping all six of positions 0 to 5 ends with the too-many toast; the later taps then
		// shape the final choice the extras below pin down.
		pick(this, muscles, 0, 1, 2, 3, 4, 5);
		assertEquals(choise.getString(R.string.muscle_choose_tomore), lastToast());
		pick(this, muscles, 4, 4, 3);
		pick(this, equips, 0, 1, 2, 3);
		assertEquals(choise.getString(R.string.equip_choose_tomore), lastToast());

		// The plan row is counted before generate because the click on generate, not the save,
		// adds it.
		int before = count("select * from plan_list");
		click(choise, R.id.generate);
		Intent next = nextStarted(choise, PlanGenerateView.class);
		// Both extras are comma-led lists, one entry per chosen cell.
		assertEquals(",2,3,4,6", next.getStringExtra("muscle_string"));
		assertEquals(",1,2,3", next.getStringExtra("equip_string"));
		long t = next.getLongExtra("plan_unixtime", 0);
		// The new row is found by the unixtime extra and by a name ending in the default plan
		// name.
		assertEquals(before + 1, count("select * from plan_list where unixtime=? and name like ?",
				String.valueOf(t), "%" + choise.getString(R.string.plan_default_name)));
	}

	/** A long press on row from, then a move onto row to (a neighbour). */
	private void drag(ListView list, int from, int to) {
		// getChildAt indexes visible rows only, so both rows must be on screen.
		View a = list.getChildAt(from);
		View b = list.getChildAt(to);
		float x = a.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
		// Idling 50 ms past the long-press timeout lets the long press fire before any move, so
		// the list treats the move as a drag.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		// The drop point lies 2 px past the target's centre in the direction of travel. For a 100
		// px row whose top is at 100, moving down gives y = 152, just over its midpoint.
		float y = b.getTop() + b.getHeight() / 2f + (to > from ? 2 : -2);
		// The move and up events are timed after the long press, at 600 and 650 ms from the down
		// event.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A horizontal swipe of the row across most of the list. */
	private void swipe(ListView list, int row) {
		View a = list.getChildAt(row);
		// The swipe starts at x = 10 and moves to a quarter, then 0.7, of the list width within
		// 150 ms. For a width of 480 that is 10, 130, then 346.
		float y = a.getTop() + a.getHeight() / 2f;
		float x = 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + list.getWidth() / 4f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.7f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth() * 0.7f, y, 0));
		idle();
	}

	/** The list (or the empty-list layout) a screen puts last into its ll_content. */
	static View listIn(Activity a) {
		// The last child of ll_content is either a ListView or, with no rows, the empty layout,
		// which tests check with instanceof.
		ViewGroup content = (ViewGroup) a.findViewById(R.id.ll_content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	static String rowName(ListView list, int row) {
		// This reads the tv_name text of a visible row.
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void generatedExercisesAreReviewedAndSaved() throws Exception {
		// 胸部 and 肩部 without equipment: 俯卧撑, 宽距俯卧撑 (part 1), 派克俯卧撑 (part 3)
		Intent intent = choose(this, new int[] {0, 1}, new int[] {0});
		PlanGenerateView generate = launch(PlanGenerateView.class, intent);
		ListView list = (ListView) listIn(generate);
		// Two chest cells and one shoulder cell are expected from the chosen parts, with 俯卧撑
		// first.
		assertEquals(3, list.getCount());
		assertEquals("俯卧撑", rowName(list, 0));

		// Dropping row 0 onto row 1 swaps them, and the new order is written into plan_saved_temp
		// at once.
		drag(list, 0, 1);
		assertEquals("宽距俯卧撑", rowName(list, 0));
		assertEquals(1, count("select * from plan_saved_temp where muscle_id=2 and position=0"));
		// Swiping the third row removes it from the temp table, leaving two rows.
		swipe(list, 2);
		assertEquals(2, count("select * from plan_saved_temp"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = nextStarted(generate, VideoViewrPlan.class);
		assertEquals(1, play.getIntExtra("list_position", -1));
		// The clips are registered before the viewer opens so the player can prepare them.
		mediaHost(app);
		VideoViewrPlan viewer = launch(VideoViewrPlan.class, play);
		VideoView video = (VideoView) viewer.findViewById(R.id.videoWindow);
		assertEquals("俯卧撑", text(viewer, R.id.tv_title));
		// One prepared-then-completed play raises the rep text to 1次.
		playClip(video);
		assertEquals("a701pushup", clip(video));
		assertEquals("1次", text(viewer, R.id.tv_action_cishu));

		// Save copies the remaining temp rows into plan_saved under the new plan id, keeping the
		// dragged order and setting all_num to 2.
		click(generate, R.id.iv_save);
		Intent edit = nextStarted(generate, PlanAtrrEditView.class);
		int planId = edit.getIntExtra("plan_id", 0);
		assertEquals(1, count("select * from plan_list where _id=? and all_num=2 and plan_description=?",
				String.valueOf(planId), "部位有：胸部,肩部。器械有：徒手。"));
		assertEquals(1, count("select * from plan_saved where plan_id=? and muscle_id=2 and position=0", String.valueOf(planId)));
		assertEquals(1, count("select * from plan_saved where plan_id=? and muscle_id=1 and position=1", String.valueOf(planId)));
		assertTrue(generate.isFinishing());

		// back leaves the new plan out
		intent = choose(this, new int[] {0}, new int[] {});
		generate = launch(PlanGenerateView.class, intent);
		// Back closes the screen and drops the plan row that generate made, found again by its
		// unixtime.
		generate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(generate.isFinishing());
		assertEquals(0, count("select * from plan_list where unixtime=?", String.valueOf(intent.getLongExtra("plan_unixtime", 0))));

		// 小腿 with 壶铃: nothing matches, the new plan row goes again
		intent = choose(this, new int[] {11}, new int[] {6});
		// The unixtime is read before launch because with no match the screen deletes the row and
		// finishes during launch.
		long t = intent.getLongExtra("plan_unixtime", 0);
		generate = launch(PlanGenerateView.class, intent);
		assertEquals(generate.getString(R.string.nothing_result), lastToast());
		assertEquals(0, count("select * from plan_list where unixtime=?", String.valueOf(t)));
		assertTrue(generate.isFinishing());
	}

	static <T extends Activity> T launchPlan(AppTestBase t, Class<T> screen, int planId) {
		// Every plan screen here is opened with only the plan_id extra.
		return t.launch(screen, new Intent(t.app, screen).putExtra("plan_id", planId));
	}

	/** Types the text at the cursor, one character at a time, as the keyboard does. */
	private void type(EditText e, String text) {
		// Each character is a separate insert at the cursor, so a watcher on the field sees the
		// text grow by one and can refuse the character that passes its limit.
		for (char c : text.toCharArray()) {
			e.getText().insert(e.getSelectionStart(), String.valueOf(c));
		}
	}

	@Test
	public void planAttributesAreEdited() {
		int planId = savedPlan(this, new int[] {0}, new int[] {0});
		PlanAtrrEditView edit = launchPlan(this, PlanAtrrEditView.class, planId);
		// A new plan opens with 5 sets, 10 reps and the unlimited choice selected.
		assertEquals("5", text(edit, R.id.group_number));
		assertEquals("10", text(edit, R.id.times_number));
		assertTrue(edit.findViewById(R.id.tv_unlimit).isSelected());

		EditText name = (EditText) edit.findViewById(R.id.name);
		// Clearing first puts the cursor at 0, so typing fills the field from the start.
		name.setText("");
		type(name, "一二三四五六七八九十多");
		// Eleven characters are typed; the eleventh is refused with a toast, and the cursor stays
		// after the tenth.
		assertEquals("名称最多可以输10个字", lastToast());
		assertEquals("一二三四五六七八九十", name.getText().toString());
		assertEquals("the cursor stays at the end", 10, name.getSelectionStart());
		EditText goal = (EditText) edit.findViewById(R.id.goal_des);
		goal.setText("");
		// Five runs of ten characters plus five more make 55; one over the limit is refused,
		// leaving 54.
		type(goal, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五");
		assertEquals("你输入的字数已经超过了限制！", lastToast());
		assertEquals(54, goal.getText().length());
		assertEquals(54, goal.getSelectionStart());
		goal.setText("");
		type(goal, "练胸");
		((SeekBar) edit.findViewById(R.id.sk_group_number)).setProgress(3);
		((SeekBar) edit.findViewById(R.id.sk_times_number)).setProgress(12);
		// tv_wu is chosen, which the saved row shows as youyang=2.
		click(edit, R.id.tv_wu);
		// Save writes name, goal, sets and reps into the plan row and closes the screen.
		click(edit, R.id.tv_save_atrri);
		assertTrue(edit.isFinishing());
		assertEquals(1, count("select * from plan_list where _id=? and name=? and plan_description=?"
				+ " and zushu=3 and cishu=12 and youyang=2", String.valueOf(planId), "一二三四五六七八九十", "练胸"));
	}

	@Test
	public void dailyReminderIsSet() {
		int planId = savedPlan(this, new int[] {0}, new int[] {0});
		// A controller is kept so this screen can be paused, stopped and brought back while the
		// time screen covers it.
		ActivityController<PlanAtrrEditView> attr = Robolectric.buildActivity(PlanAtrrEditView.class,
				new Intent(app, PlanAtrrEditView.class).putExtra("plan_id", planId)).setup();
		PlanAtrrEditView edit = attr.get();
		// The time row stays hidden until the switch is turned on.
		assertEquals(View.GONE, edit.findViewById(R.id.everyday_tixing_time).getVisibility());
		// Turning the switch on marks the plan with param2 '1' and stores the default time,
		// comma-led, in the preferences.
		click(edit, R.id.tixing_switch);
		assertEquals(1, count("select * from plan_list where _id=? and param2='1'", String.valueOf(planId)));
		assertEquals(",20:00", prefs("PrefName").getString("tixing_time", null));

		click(edit, R.id.everyday_tixing_time);
		// The time row starts TixingTimeEditView with the current time as param1, which sets the
		// picker's starting hour.
		Intent intent = nextStarted(edit, TixingTimeEditView.class);
		assertEquals("20:00", intent.getStringExtra("param1"));
		attr.pause().stop();
		TixingTimeEditView time = launch(TixingTimeEditView.class, intent);
		TimePicker picker = (TimePicker) time.findViewById(R.id.tp_tixing);
		assertEquals(20, (int) picker.getCurrentHour());
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		// Sure saves the time zero-padded, so 7 and 5 become '07:05', then closes.
		click(time, R.id.tv_sure);
		assertTrue(time.isFinishing());
		assertEquals(1, count("select * from plan_list where _id=? and param1='07:05'", String.valueOf(planId)));
		// The preference is checked only after the edit screen comes back to the front and the
		// looper idles.
		attr.restart().start().resume();
		idle();
		assertEquals(",07:05", prefs("PrefName").getString("tixing_time", null));

		PlanDetailView detail = launchPlan(this, PlanDetailView.class, planId);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tixing_time).getVisibility());
		assertEquals("07:05", text(detail, R.id.tixing_time));
		edit = launchPlan(this, PlanAtrrEditView.class, planId);
		assertEquals("07:05", text(edit, R.id.everyday_tixing_time));
		// Turning the switch off leaves the stored time string empty.
		click(edit, R.id.tixing_switch);
		assertEquals("", prefs("PrefName").getString("tixing_time", null));
	}

	@Test
	public void planIsDeletedWithItsRecords() {
		int planId = savedPlan(this, new int[] {0}, new int[] {0});
		String id = String.valueOf(planId);
		// Opening the completion screen alone writes an exercise_log row for the plan.
		launchPlan(this, CompleteOnePlanView.class, planId);
		assertEquals(1, count("select * from exercise_log where plan_id=?", id));
		PlanAtrrEditView edit = launchPlan(this, PlanAtrrEditView.class, planId);
		// iv_choice asks for confirmation in a dialog; its positive button deletes the plan, its
		// saved exercises and its log rows, then closes the screen.
		click(edit, R.id.iv_choice);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals(0, count("select * from plan_list where _id=?", id));
		assertEquals(0, count("select * from plan_saved where plan_id=?", id));
		assertEquals(0, count("select * from exercise_log where plan_id=?", id));
	}

	@Test
	public void plansAreListedAndReordered() {
		startService();
		SavedPlanView saved = launch(SavedPlanView.class);
		// With no plans the empty layout is shown, and its iv_choice leads to PlanChoiseView.
		assertFalse(listIn(saved) instanceof ListView);
		click(saved, R.id.iv_choice);
		nextStarted(saved, PlanChoiseView.class);

		int first = savedPlan(this, new int[] {0}, new int[] {0});
		// Muscle position 1 without equipment gives the shoulder plan.
		int second = savedPlan(this, new int[] {1}, new int[] {});
		saved = launch(SavedPlanView.class);
		ListView list = (ListView) listIn(saved);
		assertEquals(2, list.getCount());
		// Row 0 shows the second, newer plan, whose description names only 肩部.
		TextView description = (TextView) list.getChildAt(0).findViewById(R.id.tv_plan_description);
		assertEquals("共3个动作，部位有：肩部。", description.getText().toString());

		// After the drag the first plan holds the higher position and shows on top, so rows run
		// from high position to low.
		drag(list, 0, 1);
		assertEquals(1, count("select * from plan_list where _id=? and position>"
				+ "(select position from plan_list where _id=?)", String.valueOf(first), String.valueOf(second)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(first, nextStarted(saved, PlanDetailView.class).getIntExtra("plan_id", 0));

		// Swiping a row deletes the plan and its saved exercises, and the list shrinks to one row.
		swipe(list, 0);
		assertEquals(0, count("select * from plan_list where _id=?", String.valueOf(first)));
		assertEquals(0, count("select * from plan_saved where plan_id=?", String.valueOf(first)));
		assertEquals(1, list.getCount());
	}

	@Test
	public void planDetailShowsAndEditsItsExercises() {
		int planId = savedPlan(this, new int[] {0}, new int[] {0});
		String id = String.valueOf(planId);
		PlanDetailView detail = launchPlan(this, PlanDetailView.class, planId);
		// A new plan shows its default 5 sets and 10 reps.
		assertEquals("5组10次", text(detail, R.id.zu_ci));
		assertEquals("共2个动作，部位有：胸部。器械有：徒手。", text(detail, R.id.plan_des));
		assertEquals(View.GONE, detail.findViewById(R.id.tixing_time).getVisibility());
		ListView list = (ListView) listIn(detail);
		assertEquals("俯卧撑", rowName(list, 0));

		// Dragging here reorders the plan's rows in plan_saved directly, with no temp table.
		drag(list, 0, 1);
		assertEquals(1, count("select * from plan_saved where plan_id=? and muscle_id=2 and position=0", id));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = nextStarted(detail, VideoViewerSavedPlanView.class);
		assertEquals(1, play.getIntExtra("list_position", -1));
		// The default of true proves a row click sends is_from_start_exercise as false.
		assertFalse(play.getBooleanExtra("is_from_start_exercise", true));
		click(detail, R.id.start_exercise);
		play = nextStarted(detail, VideoViewerSavedPlanView.class);
		assertTrue(play.getBooleanExtra("is_from_start_exercise", false));
		// Start also sends the plan's sets and reps, read from its row.
		assertEquals(5, play.getIntExtra("total_zushu", 0));
		assertEquals(10, play.getIntExtra("total_cishu", 0));
		click(detail, R.id.iv_save);
		assertEquals(planId, nextStarted(detail, PlanAtrrEditView.class).getIntExtra("plan_id", 0));

		// Each swipe removes one exercise, lowers all_num and refreshes the description; removing
		// the last one deletes the plan and closes the screen.
		swipe(list, 0);
		assertEquals(1, count("select * from plan_list where _id=? and all_num=1", id));
		assertTrue(text(detail, R.id.plan_des).startsWith("共1个动作"));
		swipe(list, 0);
		assertEquals(0, count("select * from plan_list where _id=?", id));
		assertTrue(detail.isFinishing());

		// a plan left without exercises
		int empty = savedPlan(this, new int[] {0}, new int[] {0});
		// The plan's saved exercises are deleted through the service's table, leaving a plan with
		// none; detail then shows a toast and finishes.
		MobiService.mTabCollection.mPlanSavedTable.delete("plan_id=?", new String[] {String.valueOf(empty)});
		detail = launchPlan(this, PlanDetailView.class, empty);
		assertEquals(detail.getString(R.string.none_item), lastToast());
		assertTrue(detail.isFinishing());
	}

	/** Time passes on the device, frame by frame. */
	static void pass(int ms) {
		// Time moves in 50 ms steps, so a count that is not a multiple of 50 rounds up. pass(2100)
		// runs 42 steps, and pass(2030) would run 41, which is 2050 ms.
		for (int t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The host's media part: every clip in res/raw and the bell are known to the player. */
	static List<ShadowMediaPlayer> mediaHost(Context app) {
		// Each raw resource is registered under both its name URI and its numeric-id URI, with
		// 3000 ms of length and no preparation delay.
		for (Field f : R.raw.class.getFields()) {
			try {
				String uri = "android.resource://" + app.getPackageName() + "/";
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri + "raw/" + f.getName()), info);
				// getInt(null) reads the static resource id of the field.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri + f.getInt(null)), info);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener records the shadow of each player created after this call, so the returned
		// list fills as the app plays sounds.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** How many bell sounds the app has played. */
	static int bells(List<ShadowMediaPlayer> players) {
		int n = 0;
		for (ShadowMediaPlayer p : players) {
			// Only players whose source is countdown_over are counted.
			n += p.getSourceResId() == R.raw.countdown_over ? 1 : 0;
		}
		return n;
	}

	/** The host's video view plays its clip once: prepared, then completed. */
	static void playClip(VideoView video) throws Exception {
		ShadowVideoView shadow = shadowOf(video);
		// A player is prepared on the view's own URI, so the listeners receive a prepared player
		// for the clip the view holds.
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(video.getContext(), Uri.parse(shadow.getVideoURIString()));
		mp.prepare();
		// Prepared and completed are called in that order, as one full play; idling then runs
		// whatever the app posted in response.
		shadow.getOnPreparedListener().onPrepared(mp);
		shadow.getOnCompletionListener().onCompletion(mp);
		ShadowLooper.idleMainLooper();
	}

	static String clip(VideoView video) {
		String uri = shadowOf(video).getVideoURIString();
		// The clip name is the last path segment, so ".../raw/a701pushup" gives "a701pushup".
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	/** Sets and reps saved through PlanAtrrEditView; the intent PlanDetailView's start sends. */
	private Intent startIntent(int planId, int sets, int reps) {
		// Sets and reps are set on the seek bars and saved, then detail's start button is clicked,
		// and its intent is returned without launching.
		PlanAtrrEditView edit = launchPlan(this, PlanAtrrEditView.class, planId);
		((SeekBar) edit.findViewById(R.id.sk_group_number)).setProgress(sets);
		((SeekBar) edit.findViewById(R.id.sk_times_number)).setProgress(reps);
		click(edit, R.id.tv_save_atrri);
		PlanDetailView detail = launchPlan(this, PlanDetailView.class, planId);
		click(detail, R.id.start_exercise);
		return nextStarted(detail, VideoViewerSavedPlanView.class);
	}

	@Test
	public void guidedWorkoutCountsRepsAndSets() throws Exception {
		List<ShadowMediaPlayer> players = mediaHost(app);
		// 腹部 without equipment: 卷腹 (a707...), 平板支撑 (a712...)
		int planId = savedPlan(this, new int[] {5}, new int[] {0});
		Intent start = startIntent(planId, 2, 3);
		// the ring's frames come as time passes, as on a device
		ShadowChoreographer.setPaused(true);
		VideoViewerSavedPlanView player = launch(VideoViewerSavedPlanView.class, start);
		VideoView video = (VideoView) player.findViewById(R.id.videoWindow);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_countdown).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.rl_next).getVisibility());
		// Two seconds in, the ring is partly run down and the countdown reads 2.
		pass(2000);
		float progress = ((HoloCircularProgressBar) player.findViewById(R.id.hpb)).getProgress();
		assertTrue("ring runs down: " + progress, progress > 0.2f && progress < 0.8f);
		assertEquals("2", text(player, R.id.tv_countdown));
		// A further 2100 ms, 4100 ms in all, ends the countdown and loads the first clip.
		pass(2100);
		assertEquals(View.GONE, player.findViewById(R.id.rl_countdown).getVisibility());
		assertEquals("a707stabilityballcrunch", clip(video));
		assertEquals("卷腹", text(player, R.id.tv_title));

		// With 3 reps, the second completion shows 2次 and the third moves on to the next exercise.
		playClip(video);
		playClip(video);
		assertEquals("2次", text(player, R.id.tv_action_cishu));
		playClip(video);
		assertEquals("a712bodyweightplank", clip(video));
		assertEquals("平板支撑", text(player, R.id.tv_title));
		// The remaining nine plays are 3 plank, 3 crunch and 3 plank, finishing 2 sets of 2
		// exercises of 3 reps; no screen starts until the last one.
		for (int i = 0; i < 3 * 3; i++) {
			assertEquals(i < 3 ? "a712bodyweightplank" : i < 6 ? "a707stabilityballcrunch" : "a712bodyweightplank", clip(video));
			assertEquals(null, shadowOf(player).peekNextStartedActivity());
			playClip(video);
		}
		assertEquals(planId, nextStarted(player, CompleteOnePlanView.class).getIntExtra("plan_id", 0));
		// The 12 bells are the 3 plays before the loop plus the 9 inside it.
		assertEquals("the bell is on for every clip", 12, bells(players));
	}

	@Test
	public void finishedWorkoutIsRecordedOrRestarted() throws Exception {
		mediaHost(app);
		int planId = savedPlan(this, new int[] {5}, new int[] {0});
		ActivityController<VideoViewerSavedPlanView> player = Robolectric.buildActivity(
				VideoViewerSavedPlanView.class, startIntent(planId, 1, 1)).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.videoWindow);
		// The choreographer is not paused here, so one 4100 ms idle passes the whole countdown.
		ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
		// With 1 set of 1 rep, two plays cover both exercises and start the completion screen.
		playClip(video);
		playClip(video);
		Intent done = nextStarted(player.get(), CompleteOnePlanView.class);
		player.pause();

		CompleteOnePlanView complete = launch(CompleteOnePlanView.class, done);
		Calendar today = Calendar.getInstance();
		// The month is the zero-based Calendar.MONTH value, so the log row must hold it in that
		// form for the count to be 1.
		String[] day = {String.valueOf(today.get(Calendar.YEAR)), String.valueOf(today.get(Calendar.MONTH)),
				String.valueOf(today.get(Calendar.DAY_OF_MONTH)), String.valueOf(planId)};
		assertEquals(1, count("select * from exercise_log where year=? and month=? and day=? and plan_id=?"
				+ " and complete_cishu=1", day));
		// Restart closes the completion screen; the resumed player shows its countdown again and
		// replays the plan from the first exercise.
		click(complete, R.id.complete_restart);
		assertTrue(complete.isFinishing());
		player.resume();
		assertFalse(player.get().isFinishing());
		assertEquals(View.VISIBLE, player.get().findViewById(R.id.rl_countdown).getVisibility());
		ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
		assertEquals("a707stabilityballcrunch", clip(video));
		playClip(video);
		playClip(video);
		done = nextStarted(player.get(), CompleteOnePlanView.class);
		player.pause();

		complete = launch(CompleteOnePlanView.class, done);
		// The second finish updates the same day's row to complete_cishu=2 instead of adding a
		// row.
		assertEquals(1, count("select * from exercise_log where year=? and month=? and day=? and plan_id=?"
				+ " and complete_cishu=2", day));
		// Back closes the completion screen, and the player finishes once it resumes.
		click(complete, R.id.complete_back);
		assertTrue(complete.isFinishing());
		player.resume();
		assertTrue(player.get().isFinishing());

		// a touch outside the overlay is back
		complete = launch(CompleteOnePlanView.class, done);
		long t = SystemClock.uptimeMillis();
		// An ACTION_OUTSIDE touch closes the completion screen just as back does.
		complete.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(complete.isFinishing());
	}
}
