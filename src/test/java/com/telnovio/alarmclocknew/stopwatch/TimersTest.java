/*
 * Robolectric tests drive StopwatchTimerActivity's three pages (stopwatch, countdown timer,
 * tabata) and ResultsActivity through clicks, toolbar items and dialogs, moving time by idling the
 * main looper. They check screen texts, notifications and their tap targets, started and stopped
 * services, tones, and what ExerciseRepository and SessionRepository store. Robolectric only
 * records startService, so a test takes the recorded intent, builds the service with a
 * ServiceController, and destroys it once the page has stopped it. setUp grants permissions and
 * resets the timer singletons. The helpers flatten visible texts, force list layout so rows exist,
 * and find dialog inputs.
 */
package com.telnovio.alarmclocknew.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.telnovio.alarmclocknew.AlarmListActivityMaterial;
import com.telnovio.alarmclocknew.LauncherActivity;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.stopwatch.UI.ResultsActivity;
import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import app.repo.ExerciseRepository;
import app.repo.SessionRepository;
import app.timer.IndexedLabel;
import app.timer.Session;
import app.timer.SessionState;
import app.timer.TimerRecord;
import app.timer.TimerStateNotifier;
import app.timer.TimerStatusHolder;

/**
 * Stopwatch, results, countdown timer and tabata, from the drawer's stopwatch entry.
 * The stopwatch reads System.currentTimeMillis; instrumenting its package makes that Robolectric's
 * clock, which idling advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telnovio.alarmclocknew.stopwatch")
public class TimersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the permission checks made when posting notifications and starting
        // foreground services pass.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.FOREGROUND_SERVICE_SPECIAL_USE");
        // The three timer states are process singletons; each test starts from a fresh one.
        for (Class<?> type : new Class<?>[] {SessionState.class, TimerStateNotifier.class, TimerStatusHolder.class}) {
            // Each class must hold its singleton in a static field named instance. Otherwise
            // ReflectionHelpers throws and every test fails in setUp.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }

    private static void idle(long millis) {
        // Moves the looper clock by the given milliseconds and runs every task that falls due on
        // the way.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, each row's visible texts joined by "|". */
    private static List<String> rows(RecyclerView list) {
        // A list that is never laid out has no child rows. The exact 1080x4000 size makes the list
        // bind and place the rows of these short lists. Rows that do not fit would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i), new StringBuilder()).toString());
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Puts a "|" only between texts, so a lap row reads like "#1|03.00|03.00". Texts are
            // taken depth first, in child order.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // The instanceof check is part of the loop condition, so a plain view adds nothing more.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private Notification notification(int id) {
        // Gives null when no notification with that id is posted, which tests use to check a
        // cancel.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String opensPage(Notification notification) {
        // The showFragment extra names the page that tapping the notification opens.
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("showFragment");
    }

    private Intent nextStarted(Class<?> service) {
        // Consumes the oldest recorded start. If nothing was started, it throws
        // NullPointerException and the test fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Whether the service was stopped since the last look (the timer page also stops its own on creation). */
    private boolean stopped(Class<?> service) {
        boolean found = false;
        // Consumes every pending stop record, so the next call sees only newer stops. Tests also
        // call it only to clear old records before an action.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= service.getName().equals(stopped.getComponent().getClassName());
        }
        return found;
    }

    /** Opens the stopwatch screen as the drawer's stopwatch entry does. */
    private ActivityController<StopwatchTimerActivity> openFromDrawer() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // LauncherActivity hands off to the alarm list, and its recorded intent is followed.
        Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get()).getNextStartedActivity();
        AlarmListActivityMaterial list = Robolectric.buildActivity(AlarmListActivityMaterial.class, next).setup().get();
        idle(100);
        // Throws away everything the alarm list started during setup, so the next recorded start
        // is the drawer's.
        while (shadowOf(list).getNextStartedActivity() != null) { }
        ((NavigationView) list.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.stopwatch, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(StopwatchTimerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<StopwatchTimerActivity> controller = Robolectric.buildActivity(StopwatchTimerActivity.class, open).setup();
        idle(100);
        return controller;
    }

    /** Switches page with the bottom navigation and returns the page's view. */
    private static View showPage(StopwatchTimerActivity activity, int navItem, int index) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).setSelectedItemId(navItem);
        // The second of idling lets the pager finish its switch and create the page's fragment.
        // ViewPager2's fragment adapter tags fragments "f" plus the item id, which here is the
        // page index.
        idle(1000);
        assertEquals(index, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        return activity.getSupportFragmentManager().findFragmentByTag("f" + index).getView();
    }

    private static void toolbarAction(StopwatchTimerActivity activity, int item) {
        // performIdentifierAction is true only if the item was found and handled.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
        idle(200);
    }

    private static AlertDialog latestDialog() {
        // Throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types a name into the latest dialog's text box and confirms it. */
    private static void confirmName(String name) {
        AlertDialog dialog = latestDialog();
        // The first AutoCompleteTextView found depth first. If there is none, setText throws.
        AutoCompleteTextView input = find(dialog.getWindow().getDecorView());
        input.setText(name);
        // The dialog can stay open when the name is refused, as the blank-name check shows.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    private static AutoCompleteTextView find(View view) {
        AutoCompleteTextView found = view instanceof AutoCompleteTextView ? (AutoCompleteTextView) view : null;
        // Stops at the first match, because found must still be null for the loop to go on.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void stopwatchRunWithThreeLapsIsSavedAsRunShownInResultsFoundBySearchAndKeptWhenAnotherIsDeleted() {
        ActivityController<StopwatchTimerActivity> controller = openFromDrawer();
        StopwatchTimerActivity activity = controller.get();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        View toggle = page.findViewById(R.id.stTimer_Toggle);
        View lap = page.findViewById(R.id.stTimer_Lap);

        toggle.performClick();
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<StopwatchService> service = Robolectric.buildService(StopwatchService.class, nextStarted(StopwatchService.class)).create().startCommand(0, 1);
        idle(3000);
        lap.performClick();
        idle(4000);
        lap.performClick();
        // Lap 1 comes at 3 s and lap 2 at 7 s. At 8 s the running notification shows 00:08.
        idle(1000);
        Notification running = notification(11);
        assertTrue(running.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), running.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("00:08"));
        assertEquals("StopwatchFragment", opensPage(running));

        // Two pauses before the third lap: neither paused span counts, both running spans do.
        toggle.performClick();
        // Pausing stops the service. The test destroys it, since Robolectric does not.
        assertTrue(stopped(StopwatchService.class));
        service.destroy();
        Notification paused = notification(1);
        assertTrue(paused.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("00:08."));
        assertEquals("StopwatchFragment", opensPage(paused));
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        controller.newIntent(shadowOf(paused.contentIntent).getSavedIntent());
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
        idle(2000);
        toggle.performClick();
        // Resuming cancels the paused notification.
        assertNull(notification(1));
        idle(1000);
        toggle.performClick();
        idle(5000);
        toggle.performClick();
        idle(4000);
        lap.performClick();
        toggle.performClick();
        // Running spans: 3 + 4 + 1 + 1 + 4 = 13 s, shown as 00:13.
        assertEquals("00:13.", text(page, R.id.timeText).substring(0, 6));

        toolbarAction(activity, R.id.action_add_label);
        // Saves the laps as a session of the exercise named Run.
        confirmName("Run");
        assertEquals(app.getString(R.string.save_laps_success), ShadowToast.getTextOfLatestToast());

        ExerciseRepository exercises = new ExerciseRepository(app);
        SessionRepository sessions = new SessionRepository(app);
        for (String other : new String[] {"Swim", "Rugby", "Bike", "Yoga", "Row", "Squat", "Plank"}) {
            // Seven more exercises, each with one 60 s session and no laps, so results list eight
            // rows.
            sessions.saveSession(exercises.getOrCreateExerciseId(other), 60_000, new ArrayList<>());
        }
        // Run already exists, so this returns its id and creates nothing.
        int runId = (int) exercises.getOrCreateExerciseId("Run");
        List<Session> saved = sessions.getSessionsForExercise(runId);
        assertEquals(1, saved.size());
        assertEquals(13_000, saved.get(0).getTotalTime(), 150);
        // Lap 3 is 1 + 1 + 4 = 6 s of running, spread over two pauses.
        long[] expected = {3000, 4000, 6000};
        assertEquals(3, saved.get(0).getLaps().size());
        for (TimerRecord record : saved.get(0).getLaps()) {
            // Lap numbers start at 1, which is why the index is lapNumber - 1.
            assertEquals("lap " + record.getLapNumber(), expected[record.getLapNumber() - 1], record.getLapDuration(), 100);
        }

        toolbarAction(activity, R.id.action_results);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        ResultsActivity resultsScreen = Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
        idle(100);
        RecyclerView list = resultsScreen.findViewById(R.id.resultsList);
        assertEquals(8, rows(list).size());
        SearchView search = resultsScreen.findViewById(R.id.searchView);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Submits "ru", which matches Run and Rugby whatever the case. They appear in the order
        // they were created.
        search.setQuery("ru", true);
        idle(100);
        assertEquals("[Run, Rugby]", rows(list).toString());

        // Row 1 is Rugby. Its delete asks first, and the positive button confirms.
        list.getChildAt(1).findViewById(R.id.item_delete_button).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        List<String> left = new ArrayList<>();
        for (IndexedLabel exercise : exercises.getAllExercises()) {
            left.add(exercise.getLabel());
        }
        // Rugby is gone from the repository, and the other exercises keep their order.
        assertEquals("[Run, Swim, Bike, Yoga, Row, Squat, Plank]", left.toString());
        assertEquals("[Run]", rows(list).toString());

        // Tapping a row opens its sessions in the detail list and puts the exercise name in the
        // toolbar.
        list.getChildAt(0).performClick();
        idle(500);
        assertEquals("Run", ((Toolbar) resultsScreen.findViewById(R.id.toolbar)).getTitle().toString());
        List<String> shown = rows(resultsScreen.findViewById(R.id.resultsDetailList));
        // Each click moves Robolectric's clock 15 ms, hence the free hundredths.
        assertEquals(1, shown.size());
        // (?s) lets .* match across line breaks. Each lap line reads number, time so far and
        // +split, with free hundredths.
        assertTrue(shown.get(0), shown.get(0).matches("(?s).*\\|Total: 13\\.\\d\\d\\|.*"
                + "#1   03\\.\\d\\d   \\+03\\.\\d\\d\n#2   07\\.\\d\\d   \\+04\\.\\d\\d\n#3   13\\.\\d\\d   \\+06\\.\\d\\d\n"));
    }

    @Test
    public void resultsSessionShowsItsFirstThreeLapsAndMoreLapsOpensThemAll() {
        List<TimerRecord> laps = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // Five laps of 10 s each, ending at 10, 20, 30, 40 and 50 s.
            laps.add(new TimerRecord(i, 10_000, 10_000L * i));
        }
        new SessionRepository(app).saveSession(new ExerciseRepository(app).getOrCreateExerciseId("Swim"), 50_000, laps);
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        idle(100);
        // With a single exercise, the search box is gone, whereas with eight it showed.
        assertEquals(View.GONE, results.findViewById(R.id.searchView).getVisibility());
        RecyclerView list = results.findViewById(R.id.resultsList);
        assertEquals("[Swim]", rows(list).toString());

        list.getChildAt(0).performClick();
        idle(500);
        RecyclerView detail = results.findViewById(R.id.resultsDetailList);
        String row = rows(detail).get(0);
        // The row stops after lap 3 with "..." and does not show lap 4.
        assertTrue(row, row.contains("Total: 50.00") && row.contains("#3   30.00   +10.00\n...") && !row.contains("#4"));
        // Opens the "session_details" dialog, which lists every lap.
        detail.getChildAt(0).findViewById(R.id.more_laps).performClick();
        idle(100);
        DialogFragment details = (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("session_details");
        String shown = texts(details.getDialog().getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("Total Time: 50.00") && shown.contains("#4   40.00   +10.00\n#5   50.00   +10.00"));
        details.dismiss();
        idle(100);

        // The first back leaves the detail view and shows the list again. Only the second back
        // finishes the activity.
        results.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(results.isFinishing());
        results.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(results.isFinishing());
    }

    @Test
    public void autoLapOnStopCountsEachRunOnceSavesUnderAnExistingExerciseAndResetClears() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AutoLapEnabled", true).commit();
        // Built directly, not through the drawer, since only the stopwatch page is needed.
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        idle(100);
        View page = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        View toggle = page.findViewById(R.id.stTimer_Toggle);
        toggle.performClick();
        idle(3000);
        toggle.performClick();
        toggle.performClick();
        idle(2000);
        // 3 s running, then a pause, then 2 s more. With auto-lap, each stop adds one lap, so
        // there are two laps.
        toggle.performClick();
        List<String> laps = rows(page.findViewById(R.id.chronometer_lap_list));
        assertEquals(2, laps.size());
        // The newest lap comes first: #2 is +2 s, reaching 5 s, and #1 is 3 s.
        assertTrue(laps.toString(), laps.get(0).matches("#2\\|\\+ 02\\.0\\d\\|05\\.0\\d") && laps.get(1).matches("#1\\|03\\.0\\d\\|03\\.0\\d"));
        // Pausing leaves the paused notification, id 1, in place.
        assertNotNull(notification(1));

        // Saved under an exercise that already exists: a blank name is refused first.
        ExerciseRepository exercises = new ExerciseRepository(app);
        long swim = exercises.getOrCreateExerciseId("Swim");
        toolbarAction(activity, R.id.action_add_label);
        confirmName("  ");
        // The blank name is refused, so the same dialog is still open for the next attempt.
        assertTrue(latestDialog().isShowing());
        confirmName("Swim");
        assertFalse(latestDialog().isShowing());
        // Saving under "Swim" reuses the existing exercise instead of adding a second one.
        assertEquals(1, exercises.getAllExercises().size());
        List<Session> saved = new SessionRepository(app).getSessionsForExercise((int) swim);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getLaps().size());
        assertEquals(5000, saved.get(0).getTotalTime(), 100);

        // Pressing lap while paused resets: laps are cleared, the time is zeroed and the paused
        // notification is cancelled.
        page.findViewById(R.id.stTimer_Lap).performClick();
        idle(100);
        assertEquals(0, rows(page.findViewById(R.id.chronometer_lap_list)).size());
        assertEquals("00:00.00", text(page, R.id.timeText));
        assertNull(notification(1));
    }

    @Test
    public void countdownOfOneMinutePausedTenSecondsFinishesTenSecondsLaterWithItsBeepAndNotification() {
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        View page = showPage(activity, R.id.navigation_timer, 1);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);

        // Grabbing a dial handle holds the pager still until it is let go.
        View clock = page.findViewById(R.id.clock);
        float x = clock.getWidth() / 2f;
        // Touches straight above the dial's centre, at the distance secondsRadius.
        float y = clock.getHeight() / 2f - (float) ReflectionHelpers.getField(clock, "secondsRadius");
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // While touched, the pager ignores swipes. Letting go turns them back on.
        assertFalse(pager.isUserInputEnabled());
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(pager.isUserInputEnabled());

        page.findViewById(R.id.addMinute).performClick();
        assertEquals("0:01:00", text(page, R.id.timeText));
        // Only clears earlier stop records, so the check after pausing sees just this stop.
        stopped(TimerService.class);
        long start = SystemClock.elapsedRealtime();
        page.findViewById(R.id.startStop).performClick();
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, nextStarted(TimerService.class)).create().startCommand(0, 1);
        // After 20 s of a one-minute countdown, 40 s are left.
        idle(20_000);
        assertEquals("0:00:40", text(page, R.id.timeText));
        Notification running = notification(22);
        assertEquals("Time left: 0:00:40", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("TimerFragment", opensPage(running));

        page.findViewById(R.id.startStop).performClick();
        // Pausing stops the service and posts paused notification 2 with the time left.
        assertTrue(stopped(TimerService.class));
        service.destroy();
        Notification paused = notification(2);
        assertEquals(app.getString(R.string.timer_paused, "00:40"), paused.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("TimerFragment", opensPage(paused));
        String shown = text(page, R.id.timeText);
        idle(10_000);
        // 10 s pass while paused and the shown time stays the same.
        assertEquals(shown, text(page, R.id.timeText));

        page.findViewById(R.id.startStop).performClick();
        assertNull(notification(2));
        // Resuming cancels notification 2 and starts a new service, which is built here.
        service = Robolectric.buildService(TimerService.class, nextStarted(TimerService.class)).create().startCommand(0, 1);
        // Idles in 100 ms steps until the countdown ends. The 120 s cap keeps the loop from
        // running for ever if it never ends.
        while (TimerStateNotifier.getInstance().isActive() && SystemClock.elapsedRealtime() - start < 120_000) {
            idle(100);
        }
        // 60 s of countdown plus 10 s paused gives 70 s after start, within 200 ms.
        assertEquals(70_000, SystemClock.elapsedRealtime() - start, 200);
        assertEquals("0:00:00", text(page, R.id.timeText));
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        List<Long> beeps = new ArrayList<>();
        // Only the last four tones are compared. Earlier tones do not affect the check.
        for (ShadowToneGenerator.Tone tone : tones.subList(Math.max(0, tones.size() - 4), tones.size())) {
            beeps.add(tone.duration().toMillis());
        }
        assertEquals("[200, 200, 200, 1000]", beeps.toString());
        idle(1500);
        // Within 1.5 s of finishing, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The order here is the order of fill's arguments and of form's output.
     */
    private static final int[] FORM = {R.id.prepInput, R.id.workInput, R.id.restInput, R.id.cyclesInput, R.id.setsInput, R.id.restBetweenInput};

    /** Types prep, work, rest, rounds, sets and rest between sets into the tabata form. */
    private static void fill(View page, int... values) {
        // values needs at least six entries, or indexing past the end throws.
        for (int i = 0; i < FORM.length; i++) {
            ((EditText) page.findViewById(FORM[i])).setText(String.valueOf(values[i]));
        }
        // Idles after typing so the page has handled the new texts before the next action.
        idle(400);
    }

    private static String form(View page) {
        StringBuilder out = new StringBuilder();
        for (int id : FORM) {
            out.append(out.length() > 0 ? " " : "").append(text(page, id));
        }
        return out.toString();
    }

    private ServiceController<TabataTimerService> startTabata(View page) {
        ServiceController<TabataTimerService> service = Robolectric.buildService(TabataTimerService.class).create();
        // Robolectric does not bind services by itself. The binder of this instance is registered
        // before the start click, so the page's bindService connects to the same service that then
        // gets the start intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TabataTimerService.class), service.get().onBind(null));
        page.findViewById(R.id.fab).performClick();
        service.withIntent(nextStarted(TabataTimerService.class)).startCommand(0, 1);
        idle(10);
        return service;
    }

    private static String phase(View page) {
        return text(page, R.id.phaseLabel) + " " + text(page, R.id.instructionText);
    }

    @Test
    public void tabataOfTwoRoundsRunsItsPhasesInOrderAndSkippingTheLastOneFinishes() {
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        View page = showPage(activity, R.id.navigation_tabata, 2);
        // Prep 0, work 20, rest 10, 2 rounds, 1 set, no rest between sets.
        fill(page, 0, 20, 10, 2, 1, 0);
        ServiceController<TabataTimerService> service = startTabata(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.runningContainer).getVisibility());
        String work = app.getString(R.string.tabata_work_label);
        String rest = app.getString(R.string.descansar);
        idle(1000);
        // cycle_instruction takes set, total sets, round and total rounds, which fits the values
        // used in both tabata tests.
        assertEquals(work + " " + app.getString(R.string.cycle_instruction, 1, 1, 1, 2), phase(page));
        idle(20_000);
        assertEquals(rest + " " + app.getString(R.string.cycle_instruction, 1, 1, 1, 2), phase(page));
        idle(10_000);
        // 1 + 20 + 10 = 31 s: round 2's work has begun.
        assertEquals(work + " " + app.getString(R.string.cycle_instruction, 1, 1, 2, 2), phase(page));
        assertEquals("00:18", text(page, R.id.totalTimeLeft));

        // Skipping the last work phase ends the workout: the service stops, the form comes back
        // and the completion snackbar shows.
        page.findViewById(R.id.skipButton).performClick();
        idle(100);
        assertTrue(stopped(TabataTimerService.class));
        service.destroy();
        idle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.container).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView(), new StringBuilder()).toString().contains(app.getString(R.string.workout_complete_snackbar)));
    }

    @Test
    public void tabataRestBetweenSetsNamesTheSetJustFinished() {
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        View page = showPage(activity, R.id.navigation_tabata, 2);
        // One round per set, two sets, and 10 s of rest between sets.
        fill(page, 0, 20, 10, 1, 2, 10);
        startTabata(page);
        idle(21_000);
        // After the 20 s of work in set 1, the page goes straight to the rest between sets, which
        // names set 1.
        assertEquals(app.getString(R.string.tabata_rest_between_sets_label) + " Rest after set 1/2", phase(page));
        idle(10_000);
        // After that 10 s rest, set 2's only round starts.
        assertEquals(app.getString(R.string.tabata_work_label) + " " + app.getString(R.string.cycle_instruction, 2, 2, 1, 1), phase(page));
    }

    @Test
    public void tabataPauseLeavesTheTotalAloneAndStopEndsTheWorkout() {
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        View page = showPage(activity, R.id.navigation_tabata, 2);
        fill(page, 0, 20, 10, 2, 1, 0);
        ServiceController<TabataTimerService> service = startTabata(page);
        idle(5000);
        // Total time left and time left in the current phase.
        assertEquals("00:44 15", text(page, R.id.totalTimeLeft) + " " + text(page, R.id.currentPhaseTime));
        page.findViewById(R.id.pauseButton).performClick();
        assertEquals("TabataFragment", opensPage(notification(3)));
        // 10 s pass while paused. Resuming then cancels pause notification 3.
        idle(10_000);
        page.findViewById(R.id.pauseButton).performClick();
        assertNull(notification(3));
        idle(5000);
        // Only the 5 s of running count: 44 - 5 = 39 and 15 - 5 = 10, so the paused span changed
        // neither counter.
        assertEquals("00:39 10", text(page, R.id.totalTimeLeft) + " " + text(page, R.id.currentPhaseTime));

        // Only clears older stop records before pressing stop.
        stopped(TabataTimerService.class);
        page.findViewById(R.id.stopButton).performClick();
        assertTrue(stopped(TabataTimerService.class));
        service.destroy();
        idle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.runningContainer).getVisibility());
    }

    @Test
    public void tabataPresetSavedAsShortLoadsBack() {
        StopwatchTimerActivity activity = Robolectric.buildActivity(StopwatchTimerActivity.class).setup().get();
        View page = showPage(activity, R.id.navigation_tabata, 2);
        fill(page, 5, 30, 15, 3, 2, 45);
        toolbarAction(activity, R.id.action_reset);
        // This toolbar item opens a name dialog that saves the current form as a preset.
        confirmName("Short");
        assertEquals(app.getString(R.string.toast_preset_saved, "Short"), ShadowToast.getTextOfLatestToast());

        fill(page, 0, 99, 15, 9, 1, 0);
        // This item opens the list of saved presets.
        toolbarAction(activity, R.id.action_start);
        AlertDialog presets = latestDialog();
        RecyclerView list = presets.findViewById(R.id.presetRecyclerView);
        List<String> names = rows(list);
        // indexOf gives -1 if "Short" is missing, and getChildAt(-1) then gives null, which fails
        // the click.
        list.getChildAt(names.indexOf("Short")).performClick();
        idle(200);
        // The whole form is restored from the preset, replacing the values typed just before.
        assertEquals("5 30 15 3 2 45", form(page));
        assertEquals(app.getString(R.string.toast_preset_loaded, "Short"), ShadowToast.getTextOfLatestToast());
        assertFalse(presets.isShowing());
    }
}
