/*
 * Drives the alarm app end to end under Robolectric. The launcher opens the alarm list, rows and
 * the new-alarm button open the editor, and saving returns to the list. Results are checked in the
 * stored alarms, the list rows, the latest toast and the shadow AlarmManager. A content provider
 * registered under the "media" authority serves the device's audio files, and a media-info
 * provider makes every tone playable. Helpers follow each started intent into the next activity,
 * idle the main looper so posted work runs, and poll with await for results produced in the
 * background.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.telnovio.alarmclocknew.views.JustifyTextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.upgrade.UpgradeDialogFragment;
import data.AlarmRepository;
import youtube.YouTubeSearchDialog;

/** The alarm list, its drawer, creating, editing and deleting alarms, and tone choice. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListEditTest {
    /**
     * Set in setUp before each test; every helper reaches preferences, system services and the
     * repository through it.
     */
    private Application app;

    /** The device's audio files, as the MediaStore query reads them (name, path). */
    public static class AudioFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. setUp assigns the
         * default three names, and a test may replace them before the first query.
         */
        static String[] names;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Selection and sort order are ignored, and each row fills the requested columns with
            // the name and then its path. For example, "Rain.mp3" yields "/sdcard/Music/Rain.mp3",
            // which is the tone path the first test expects to be saved.
            MatrixCursor cursor = new MatrixCursor(columns);
            Arrays.stream(names).forEach(name -> cursor.addRow(new Object[]{name, "/sdcard/Music/" + name}));
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every tone plays, so saving is not refused for an unplayable tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With value 2 the list shows 24-hour rows such as "22:15" with no AM/PM picker; the
        // twelve-hour test switches this to 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("com.fux.alarmclock.timeFormat", 2).apply();
        // Reset on every run because the audio-file test replaces this static list with twelve
        // names.
        AudioFiles.names = new String[]{"Birds.mp3", "Morning.mp3", "Rain.mp3"};
        // MediaStore content URIs use the "media" authority, so the app's audio query reaches this
        // provider.
        Robolectric.setupContentProvider(AudioFiles.class, "media");
    }

    /**
     * Runs the main-looper tasks that are due now, such as posted UI work and dialog callbacks.
     */
    private static void idle() { ShadowLooper.idleMainLooper(); }

    /** Idles the main looper, and lets looper time pass, until background work or an animation has given a result. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        // Up to 500 rounds, each giving 20 ms of looper time and 10 ms of real sleep, so the wait
        // gives up after about five real seconds and ten seconds of looper time.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T value = found.get();
            if (value != null) {
                return value;
            }
            // The real sleep gives work on other threads time to finish, since advancing the
            // looper clock does not run it.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static long now() { return Calendar.getInstance().getTimeInMillis(); }

    /**
     * Takes the intent the previous screen started, checks that it targets the expected class, and
     * builds that activity with the same intent, so the new screen gets the extras the app put in.
     * getNextStartedActivity removes the intent from the queue, so a second call for the same
     * start fails on null.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T shown = Robolectric.buildActivity(expected, next).setup().visible().get();
        idle();
        return shown;
    }

    /**
     * Starts the launcher activity from the package's own launch intent and requires it to start
     * the alarm list, which is returned.
     */
    private AlarmListActivityMaterial launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get(), AlarmListActivityMaterial.class);
    }

    /**
     * Builds the editor directly, without going through the list. The int overload below adds the
     * id extra that tells the editor which stored alarm to load.
     */
    private AlarmActivity open(Intent intent) {
        AlarmActivity editor = Robolectric.buildActivity(AlarmActivity.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    private AlarmActivity open(int alarmId) { return open(new Intent(app, AlarmActivity.class).putExtra("com.fux.alarmclock.alarm_id", alarmId)); }

    /**
     * Clicks save and requires the editor to start the alarm list, which is returned so that later
     * steps can continue on it.
     */
    private static AlarmListActivityMaterial save(AlarmActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        idle();
        return follow(editor, AlarmListActivityMaterial.class);
    }

    /** Clicks a button, then draws the screen once its pickers' step animations have run, so their values land. */
    private static void tap(Activity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Both repository flags are false. The tests read index 0 as the first alarm saved and index 1
     * as the second.
     */
    private List<Alarm> stored() { return AlarmRepository.getInstance(app).queryAlarms(false, false); }

    /**
     * Returns null once the alarm has been deleted, which the delete check relies on.
     */
    private Alarm stored(int id) { return AlarmRepository.getInstance(app).getAlarm(id); }

    /**
     * Hour and minute are not padded, so 8:00 reads "8:0" and 0:37 reads "0:37".
     */
    private static String time(Alarm alarm) { return alarm.getHourOfDay() + ":" + alarm.getMinute(); }

    /**
     * The tests expect type 1 after the system ringtone picker, 2 for an audio file and 3 for a
     * YouTube video.
     */
    private static String tone(Alarm alarm) { return "type " + alarm.getToneType() + " " + alarm.getTone() + " '" + alarm.getToneTitle() + "'"; }

    /**
     * A ListView creates its row views only during layout, so measuring and laying it out at 480
     * by 800 px makes getChildAt return the rows on screen.
     */
    private static ListView rows(AlarmListActivityMaterial list) {
        ListView rows = list.findViewById(R.id.alarm_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Each row as "time label on|off|", as the list shows it. */
    private static String shown(AlarmListActivityMaterial list) {
        ListView rows = rows(list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // An empty label leaves two spaces between the time and the switch state, as in "22:15
            // on|".
            text.append(((TextView) row.findViewById(R.id.alarm_time)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.alarm_label)).getText()).append(' ')
                    .append(((SwitchCompat) row.findViewById(R.id.alarm_switch)).isChecked() ? "on|" : "off|");
        }
        return text.toString();
    }

    /**
     * The time text must match exactly, so "07:30" has to include the leading zero the list shows.
     */
    private static View row(AlarmListActivityMaterial list, String time) {
        ListView rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.alarm_time)).getText().toString().equals(time)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + time);
    }

    private static AlarmActivity tapRow(AlarmListActivityMaterial list, String time) {
        ListView rows = rows(list);
        int position = rows.indexOfChild(row(list, time));
        // The click passes the adapter's item id, and the next assert requires the editor intent
        // to carry that same value as the alarm id.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        // peek leaves the started intent queued, so follow can still take it.
        assertEquals(rows.getItemIdAtPosition(position), shadowOf(list).peekNextStartedActivity().getIntExtra("com.fux.alarmclock.alarm_id", -1));
        return follow(list, AlarmActivity.class);
    }

    private static AlarmActivity tapNewAlarm(AlarmListActivityMaterial list) {
        list.findViewById(R.id.new_alarm_button).performClick();
        // Unlike a row tap, the new-alarm button must start the editor without any alarm id extra.
        assertFalse(shadowOf(list).peekNextStartedActivity().hasExtra("com.fux.alarmclock.alarm_id"));
        return follow(list, AlarmActivity.class);
    }

    /**
     * Day buttons are found by their short-name text, so the lookup does not depend on the order
     * of the layout's children.
     */
    private static void tapDay(AlarmActivity editor, int shortName) {
        ViewGroup days = editor.findViewById(R.id.weekday_layout);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().equals(editor.getString(shortName))) {
                days.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no day button " + editor.getString(shortName));
    }

    /** The start of the alarm's minute on its next active day (any day when it has none) after the given time. */
    private static long nextRing(long after, Alarm alarm) {
        // Example: just after Monday 09:00, an alarm at 7:30 on Monday and Wednesday gives Monday
        // 7:30, which is not later, then Tuesday, which is inactive, and then Wednesday 7:30.
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(after);
        ring.set(Calendar.HOUR_OF_DAY, alarm.getHourOfDay());
        ring.set(Calendar.MINUTE, alarm.getMinute());
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK is 1 for Sunday while isDayActive counts Sunday as 0, hence the minus one.
        // An alarm with no active days stops at the first day whose ring time is strictly later.
        while (ring.getTimeInMillis() <= after || !alarm.hasNoActiveDays() && !alarm.isDayActive(ring.get(Calendar.DAY_OF_WEEK) - 1)) {
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        return ring.getTimeInMillis();
    }

    /** AlarmManager holds one alarm, due when the soonest enabled stored alarm rings, counted from `since` or from now. */
    private void assertSoonestScheduled(long since) {
        long now = now();
        // The next ring is computed both from `since` and from now, so the check still holds if a
        // minute boundary passes between the action and this check.
        long soonestThen = Long.MAX_VALUE;
        long soonestNow = Long.MAX_VALUE;
        for (Alarm alarm : stored()) {
            // Only state 1 counts as on; the switch test stores -1 for off, and those alarms are
            // left out.
            if (alarm.getEnabledState() == 1) {
                soonestThen = Math.min(soonestThen, nextRing(since, alarm));
                soonestNow = Math.min(soonestNow, nextRing(now, alarm));
            }
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one entry is expected, so every save, switch or delete must replace the pending
        // alarm rather than add another one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // The trigger passes when it falls within 2 seconds of either computed ring time.
        assertTrue(trigger + " vs " + soonestThen, Math.abs(trigger - soonestThen) < 2000 || Math.abs(trigger - soonestNow) < 2000);
    }

    /** The list's "alarm set" message gives the time left until the alarm rings, in whole minutes rounded up. */
    private void assertToastSaysTimeLeft(Alarm alarm, long since) {
        long ring = nextRing(since, alarm);
        List<String> allowed = new ArrayList<>();
        // Every whole-minute count is allowed from the floor of the time left now up to one more
        // than the floor of the time left at `since`. Example: the ring is 90.5 minutes after
        // `since` and the check runs one minute later, so the range is 89 to 91, shown as 1 hour
        // and 29, 30 or 31 minutes.
        for (long minutes = (ring - now()) / 60000; minutes <= (ring - since) / 60000 + 1; minutes++) {
            // Hours come first and minutes second, so 91 minutes gives 1 and 31.
            allowed.add(app.getString(R.string.time_left_format, minutes / 60, minutes % 60));
        }
        assertTrue(ShadowToast.getTextOfLatestToast() + " not in " + allowed, allowed.contains(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The picker is a child fragment of the editor's form, tagged "dialog", and it only appears
     * after its file list has loaded, so it is polled for.
     */
    private static SongPickerDialog songPicker(AlarmActivity editor) throws InterruptedException {
        return await(() -> (SongPickerDialog) editor.alarmFragment.getChildFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Closes the picker through its positive button, as the user's OK would, and then runs the
     * main-thread work that follows.
     */
    private static void ok(SongPickerDialog picker) {
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Songs are matched by the adapter's item value, which is the file's display name. The click
     * passes the position as the id.
     */
    private static void tapSong(SongPickerDialog picker, String title) {
        ListView songs = picker.getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            if (songs.getAdapter().getItem(i).equals(title)) {
                // getView builds a fresh row, so the click does not depend on the dialog's list
                // having been laid out.
                songs.performItemClick(songs.getAdapter().getView(i, null, songs), i, i);
                return;
            }
        }
        throw new AssertionError("no song " + title);
    }

    @Test
    public void alarmsMadeEditedSwitchedAndDeletedFromTheLauncher() throws Exception {
        // Granting the permission first lets audio-file mode open the picker straight away; the
        // audio-file test shows the request made when it is missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        AlarmListActivityMaterial list = launch();

        AlarmActivity editor = tapNewAlarm(list);
        // The five-minute picker holds steps of five minutes, so 6 means 30 and 3 means 15, giving
        // 7:30 here and 22:15 below.
        editor.alarmFragment.hourPicker.setValue(7);
        editor.alarmFragment.fiveMinuteStepPicker.setValue(6);
        tapDay(editor, R.string.day_short_mon);
        tapDay(editor, R.string.day_short_wed);
        ((EditText) editor.findViewById(R.id.label)).setText("Gym");
        // Taken just before saving, so the toast and alarm-manager checks can bound the time left.
        long since = now();
        list = save(editor);
        // The list starts empty, so the first stored alarm is the one just saved.
        Alarm gym = stored().get(0);
        // Days are stored in Calendar order from Sunday.
        assertEquals("7:30 Gym [false, true, false, true, false, false, false]", time(gym) + " " + gym + " " + Arrays.toString(gym.getActiveDays()));
        assertToastSaysTimeLeft(gym, since);
        assertSoonestScheduled(since);

        editor = tapNewAlarm(list);
        editor.alarmFragment.hourPicker.setValue(22);
        editor.alarmFragment.fiveMinuteStepPicker.setValue(3);
        editor.alarmFragment.fileRingtoneRadio.performClick();
        SongPickerDialog picker = songPicker(editor);
        assertFalse("no search for 10 files or fewer", picker.getDialog().findViewById(R.id.search_btn).isShown());
        tapSong(picker, "Rain.mp3");
        ok(picker);
        since = now();
        list = save(editor);
        assertEquals("07:30 Gym on|22:15  on|", shown(list));
        assertEquals(2, stored().size());
        Alarm late = stored().get(1);
        // With no weekday tapped the alarm rings once. Its tone is the file's path, with the file
        // name as title.
        assertEquals("22:15 once type 2 /sdcard/Music/Rain.mp3 'Rain.mp3'", time(late) + (late.hasNoActiveDays() ? " once " : " days ") + tone(late));
        assertToastSaysTimeLeft(late, since);
        assertSoonestScheduled(since);

        // Editing an existing row keeps its id, so the same stored alarm moves to 8:00 and no
        // third alarm is added.
        editor = tapRow(list, "07:30");
        editor.alarmFragment.hourPicker.setValue(8);
        editor.alarmFragment.fiveMinuteStepPicker.setValue(0);
        since = now();
        list = save(editor);
        assertEquals("08:00 Gym on|22:15  on|", shown(list));
        assertEquals("8:0", time(stored(gym.getId())));
        assertSoonestScheduled(since);

        // The first tap turns the gym alarm off and the second turns it back on. Each time, the
        // row, the stored state (1 or -1) and the single scheduled alarm must follow.
        for (String state : new String[]{"off", "on"}) {
            since = now();
            row(list, "08:00").findViewById(R.id.alarm_switch).performClick();
            idle();
            assertEquals("08:00 Gym " + state + "|22:15  on|", shown(list));
            assertEquals(state.equals("on") ? 1 : -1, stored(gym.getId()).getEnabledState());
            assertSoonestScheduled(since);
        }

        // Deleting from the editor removes the stored alarm and returns to the list, after which
        // only the 08:00 alarm is left and scheduled.
        editor = tapRow(list, "22:15");
        since = now();
        editor.findViewById(R.id.deleteButton).performClick();
        idle();
        assertNull(stored(late.getId()));
        assertSoonestScheduled(since);
        assertEquals("08:00 Gym on|", shown(follow(editor, AlarmListActivityMaterial.class)));
    }

    @Test
    public void youTubeSearchListsMatchingVideosAndThePickIsSavedWithAnEmptyLabel() throws Exception {
        AlarmActivity editor = tapNewAlarm(launch());
        // A new alarm's label field starts out holding the tap-to-set text, yet the label saved at
        // the end must be empty.
        assertEquals(editor.getString(R.string.tapToSet), ((EditText) editor.findViewById(R.id.label)).getText().toString());
        editor.alarmFragment.youtubeRingtoneRadio.performClick();
        idle();
        // The search dialog is a child fragment of the form, tagged "searchYouTube".
        YouTubeSearchDialog search = (YouTubeSearchDialog) editor.alarmFragment.getChildFragmentManager().findFragmentByTag("searchYouTube");
        EditText query = search.getDialog().findViewById(R.id.editTextSearchId);
        query.setText("rain");
        // The search action on the query field starts the search, and its results arrive in the
        // background.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.getDialog().findViewById(R.id.listViewId);
        await(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE ? results : null);
        // Rows come in the order their detail requests finish.
        List<String> found = new ArrayList<>();
        // Remembers the position of the row whose title starts with "Gentle", so that row can be
        // clicked later.
        int gentle = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View row = results.getAdapter().getView(i, null, results);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            found.add(title + " | " + ((TextView) row.findViewById(R.id.length)).getText() + " | " + ((TextView) row.findViewById(R.id.views)).getText());
            gentle = title.startsWith("Gentle") ? i : gentle;
        }
        // Sorting removes any dependence on the order in which requests finish.
        found.sort(null);
        // Lengths show as m:ss or h:mm:ss, and view counts are shortened, as in "1M" and "873K".
        assertEquals("[Gentle Rain Sounds for Waking Up | 10:00 | 1M views, Thunderstorm and Heavy Rain | 1:00:00 | 873K views]", found.toString());

        // The IFrame player never gets ready in the host, so the dialog's own ready listener is given a stand-in player.
        Field ready = YouTubeSearchDialog.class.getDeclaredField("playerReadyListener");
        ready.setAccessible(true);
        // The dynamic proxy records the video id of every loadVideo call; methods that return
        // boolean answer false, and all others return null.
        List<String> loaded = new ArrayList<>();
        ((AbstractYouTubePlayerListener) ready.get(search)).onReady((YouTubePlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{YouTubePlayer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("loadVideo")) {
                        loaded.add((String) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        View select = search.getDialog().findViewById(R.id.selectButtonId);
        // The select button stays hidden until a video has been tapped.
        assertEquals(View.GONE, select.getVisibility());
        // Tapping the Gentle row must load exactly that video into the player and reveal the
        // select button.
        results.performItemClick(results.getAdapter().getView(gentle, null, results), gentle, gentle);
        assertEquals("[rA1nSoUnd01]", loaded.toString());
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        idle();

        save(editor);
        Alarm saved = stored().get(0);
        // The saved tone is type 3, with the video id and the video's title, and the label is
        // empty despite the hint text shown at the start.
        assertEquals("type 3 rA1nSoUnd01 'Gentle Rain Sounds for Waking Up' label ''", tone(saved) + " label '" + saved + "'");
    }

    @Test
    public void drawerItemsOpenWhatTheyName() throws Exception {
        AlarmListActivityMaterial list = launch();
        NavigationView drawer = list.findViewById(R.id.nv);
        // Unpaid: the billing stand-in reports no subscription and the free menu offers one.
        await(() -> drawer.getMenu().findItem(R.id.subscribe));
        StringBuilder opened = new StringBuilder();
        // Each item must start one activity. The intent is recorded as its class, as a chooser
        // with its inner action and MIME type, or as an action with its data URI.
        for (int item : new int[]{R.id.settings, R.id.stopwatch, R.id.fall_asleep, R.id.troubleshooting, R.id.faq, R.id.read_tips,
                R.id.share_this_app, R.id.send_feedback, R.id.privacy_policy, R.id.terms}) {
            assertTrue(drawer.getMenu().performIdentifierAction(item, 0));
            idle();
            Intent started = shadowOf(list).getNextStartedActivity();
            if (started.getComponent() != null) {
                // The greedy pattern drops everything up to the last dot, leaving the simple class
                // name.
                opened.append(started.getComponent().getClassName().replaceAll(".*\\.", ""));
            } else if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                opened.append("chooser ").append(inner.getAction()).append(' ').append(inner.getType());
            } else {
                opened.append(started.getAction()).append(' ').append(started.getData());
            }
            opened.append('\n');
        }
        assertEquals("SettingsActivity\nStopwatchTimerActivity\nFallAsleepActivity\nTroubleshootingActivity\nFaqActivity\n"
                + "android.intent.action.VIEW https://www.instagram.com/example_account/\n"
                + "chooser android.intent.action.SEND text/plain\nchooser android.intent.action.SEND message/rfc822\n"
                + "android.intent.action.VIEW https://www.iubenda.com/privacy-policy/1000002\n"
                + "android.intent.action.VIEW https://www.iubenda.com/terms-and-conditions/1000002\n", opened.toString());
        // Subscribe starts no activity; it shows the upgrade dialog fragment tagged
        // "subscribeDialog".
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.subscribe, 0));
        idle();
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("subscribeDialog") instanceof UpgradeDialogFragment);
    }

    @Test
    public void twelveHourPickersOneMinuteStepAndTimePickerSaveTheTimeShown() throws Exception {
        // Format 1 brings up the twelve-hour pickers with AM/PM, and the two snooze flags show the
        // per-alarm snooze controls.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("com.fux.alarmclock.timeFormat", 1)
                .putBoolean("com.fux.alarmclock.snooze", true).putBoolean("com.fux.individualSnoozeSettings", true).apply();
        AlarmActivity editor = open(new Intent(app, AlarmActivity.class));
        AlarmEditFragment form = editor.alarmFragment;
        assertEquals(View.VISIBLE, form.amPmPicker.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.snoozeLayout).getVisibility());
        form.fiveMinuteStepPicker.setValue(7);
        // Switching to one-minute steps swaps the pickers with an animation, so the test waits
        // until the minute picker is visible.
        form.oneMinuteRadio.performClick();
        await(() -> form.minutePicker.getVisibility() == View.VISIBLE ? form : null);
        assertEquals("the 5-minute value carries over", 35, form.minutePicker.getValue());
        form.minutePicker.setValue(37);
        // The hour picker's value is one less than the hour shown (value 11 shows 12, as checked
        // further on). Value 9 is 10 o'clock, and with PM (1) the alarm saves as 22:37.
        form.hourPicker.setValue(9);
        form.amPmPicker.setValue(1);
        editor.findViewById(R.id.speechInputButton).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The first recognition result becomes the label, so "Morning run" is stored and "Morning
        // fun" is ignored.
        shadowOf(editor).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Morning run", "Morning fun"))));
        ((SeekBar) editor.findViewById(R.id.AlarmVolume)).setProgress(7);
        // Volume progress 7 is stored as 70. Snooze-minutes progress 2 is stored as 5 minutes, and
        // snooze-count progress 4 as 5 times, as the assertion below requires.
        form.snoozeCheckBox.setChecked(true);
        form.snoozeMinutesSeekBar.setProgress(2);
        form.snoozeCountSeekBar.setProgress(4);
        save(editor);
        Alarm alarm = stored().get(0);
        assertEquals("22:37 'Morning run' volume 70 snooze true 5 min 5 times", time(alarm) + " '" + alarm + "' volume " + alarm.getVolume()
                + " snooze " + alarm.isSnoozeAllowed() + " " + alarm.getSnoozeTime() + " min " + alarm.getMaxSnoozes() + " times");

        // The hour wheel's last value is 12: 12 PM is noon, 12 AM midnight, and midnight loads back as 12 AM.
        String[][] steps = {{"PM", "12:37"}, {"AM", "0:37"}, {"unchanged", "0:37"}};
        for (String[] step : steps) {
            editor = open(alarm.getId());
            if (!step[0].equals("unchanged")) {
                editor.alarmFragment.hourPicker.setValue(11);
                editor.alarmFragment.amPmPicker.setValue(step[0].equals("PM") ? 1 : 0);
            }
            save(editor);
            // The AM/PM step name doubles as the assertion message.
            assertEquals(step[0], step[1], time(stored(alarm.getId())));
        }

        AlarmEditFragment clock = open(alarm.getId()).alarmFragment;
        // The toggle swaps the wheel pickers for the TimePicker; the wait covers the swap
        // animation.
        clock.timePickerToggle.performClick();
        await(() -> clock.timePicker.getVisibility() == View.VISIBLE && clock.pickerLayout.getVisibility() == View.GONE ? clock : null);
        // The TimePicker opens on the stored time in 24-hour form.
        assertEquals("0:37", clock.timePicker.getHour() + ":" + clock.timePicker.getMinute());
        clock.timePicker.setHour(6);
        clock.timePicker.setMinute(41);
        save((AlarmActivity) clock.getActivity());
        assertEquals("6:41", time(stored(alarm.getId())));

        // The plus button at 11:55 AM steps into noon, and minus steps back: AM/PM turns between 11 and 12.
        AlarmActivity stepped = open(alarm.getId());
        AlarmEditFragment steps12 = stepped.alarmFragment;
        steps12.timePickerToggle.performClick();
        await(() -> steps12.pickerLayout.getVisibility() == View.VISIBLE ? steps12 : null);
        steps12.fiveMinutesRadio.performClick();
        await(() -> steps12.fiveMinuteStepPicker.getVisibility() == View.VISIBLE ? steps12 : null);
        // Value 10 is 11 o'clock, AM is 0, and step 11 is 55 minutes, which gives 11:55 AM.
        steps12.hourPicker.setValue(10);
        steps12.amPmPicker.setValue(0);
        steps12.fiveMinuteStepPicker.setValue(11);
        // tap draws the screen, so the stepped values are applied before they are read.
        tap(stepped, R.id.upbutton);
        // Adding 1 turns the picker value back into the hour shown.
        assertEquals("12 PM", steps12.hourPicker.getValue() + 1 + " " + (steps12.amPmPicker.getValue() == 1 ? "PM" : "AM"));
        // Minus from 12:00 PM returns to 11:55 AM, which saves as 11:55.
        tap(stepped, R.id.downbutton);
        save(stepped);
        assertEquals("11:55", time(stored(alarm.getId())));
    }

    @Test
    public void audioFilePickerKeepsAToneNoLongerOnTheDeviceThenSearchesPreviewsAndSetsAnother() throws Exception {
        // Twelve files is more than the ten that hide search. Two names contain "rain" in any
        // letter case: Brainstorm and Rain drops.
        AudioFiles.names = new String[]{"Alpha.mp3", "Birds.mp3", "Brainstorm.mp3", "Calm.mp3", "Drums.mp3", "Echo.mp3",
                "Forest.mp3", "Gong.mp3", "Harp.mp3", "Rain drops.mp3", "Sunrise.mp3", "Waves.mp3"};
        // The alarm is written straight to the database with a type 2 file tone that is not among
        // the files the provider serves. The id read next must be the stored one.
        Alarm old = new Alarm(app, false);
        old.setTone(Uri.parse("/sdcard/Old/Gone.mp3"));
        old.setToneTitle("Gone.mp3");
        old.setToneType(2);
        new AlarmDatabase(app).insertAlarm(old);
        AlarmActivity editor = open(old.getId());
        editor.alarmFragment.fileRingtoneRadio.performClick();
        // The permission is not granted here, so choosing audio-file mode requests it before the
        // picker opens.
        ShadowActivity.PermissionsRequest request = await(() -> shadowOf(editor).getLastRequestedPermission());
        assertEquals("[" + Manifest.permission.READ_MEDIA_AUDIO + "]", Arrays.toString(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The shadow only records the permission request, so the result is delivered to the editor
        // by hand after granting.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Neither the loaded list nor OK without a tap replaces a tone that is not in the list.
        ok(songPicker(editor));
        save(editor);
        assertEquals("type 2 /sdcard/Old/Gone.mp3 'Gone.mp3'", tone(stored(old.getId())));

        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the most recent one is the preview started by
        // tapping a song.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlarmActivity again = open(old.getId());
        // Tapping the tone row reopens the picker while audio-file mode is already selected.
        again.findViewById(R.id.rLayout).performClick();
        SongPickerDialog picker = songPicker(again);
        ListView songs = picker.getDialog().findViewById(android.R.id.list);
        assertEquals(12, songs.getAdapter().getCount());
        assertTrue("search is offered for more than 10 files", picker.getDialog().findViewById(R.id.search_btn).isShown());
        // Typing "RAIN" must leave Brainstorm and Rain drops, so the filter matches any part of
        // the name regardless of case.
        picker.getDialog().findViewById(R.id.search_btn).performClick();
        ((EditText) picker.getDialog().findViewById(R.id.search_src_text)).setText("RAIN");
        assertEquals("2: Brainstorm.mp3, Rain drops.mp3", songs.getAdapter().getCount() + ": " + songs.getAdapter().getItem(0) + ", " + songs.getAdapter().getItem(1));
        tapSong(picker, "Rain drops.mp3");
        MediaPlayer preview = players.get(players.size() - 1);
        // Tapping a song starts a preview of that file's path straight away.
        assertTrue(preview.isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/Music/Rain drops.mp3"), shadowOf(preview).getDataSource());
        ok(picker);
        assertFalse("the preview stops with the dialog", preview.isPlaying());

        // Reopened on the chosen song, OK without a tap keeps it and its title.
        again.findViewById(R.id.rLayout).performClick();
        SongPickerDialog reopened = songPicker(again);
        // Each opening creates a new dialog instance instead of showing the old one again.
        assertNotSame(picker, reopened);
        ok(reopened);
        save(again);
        assertEquals("type 2 /sdcard/Music/Rain drops.mp3 'Rain drops.mp3'", tone(stored(old.getId())));
    }

    @Test
    public void sharedYouTubeLinkIsTheToneUntilTheSystemToneIsChosen() throws Exception {
        // A plain-text share containing a YouTube watch link opens the editor in YouTube mode. The
        // saved tone must be just the value of the v parameter, without the trailing "&t=3".
        AlarmActivity editor = open(new Intent(Intent.ACTION_SEND).setClass(app, AlarmActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Wake up to this https://www.youtube.com/watch?v=b1rdsM0rn01&t=3"));
        assertTrue(editor.alarmFragment.youtubeRingtoneRadio.isChecked());
        save(editor);
        // As well as starting the list, the editor finishes itself after saving a shared alarm.
        assertTrue(editor.isFinishing());
        Alarm shared = stored().get(0);
        // The title is the app's "sound added" string, not a fetched video title.
        assertEquals("type 3 b1rdsM0rn01 '" + app.getString(R.string.sound_added) + "'", tone(shared));

        // Leaving YouTube mode drops the video for the default ringtone, even when the picker is cancelled.
        editor = open(shared.getId());
        // Choosing the default ringtone opens the system ringtone picker. The cancelled result
        // below must still leave type 1 with the default ringtone URI.
        editor.alarmFragment.defaultRingtoneRadio.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        save(editor);
        assertEquals(1, stored(shared.getId()).getToneType());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), stored(shared.getId()).getTone());

        // The tone row reopens the system picker, and its choice is stored.
        editor = open(shared.getId());
        // With type 1 stored, the tone row opens the system ringtone picker again.
        editor.findViewById(R.id.rLayout).performClick();
        pick = shadowOf(editor).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // The picked URI comes back in EXTRA_RINGTONE_PICKED_URI and must be stored as the tone.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        save(editor);
        assertEquals(chosen, stored(shared.getId()).getTone());
    }

    @Test
    public void justifiedTextKeepsEveryCharacterAfterATwoSpaceIndent() throws Exception {
        // The two leading spaces are the indent. The layout below splits the text into characters
        // 0 to 24 and the rest.
        String text = "  An indented first line then the last line.";
        JustifyTextView view = new JustifyTextView(app, null);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        // The host measures text as zero wide and never wraps it, so the view is given its two lines.
        Field laidOut = TextView.class.getDeclaredField("mLayout");
        laidOut.setAccessible(true);
        laidOut.set(view, new Layout(text, view.getPaint(), 200, Layout.Alignment.ALIGN_NORMAL, 1, 0) {
            @Override public int getLineCount() { return 2; }
            @Override public int getLineStart(int line) { return new int[]{0, 25, text.length()}[line]; }
            @Override public int getLineTop(int line) { return line * 20; }
            @Override public int getLineDescent(int line) { return 0; }
            @Override public int getParagraphDirection(int line) { return DIR_LEFT_TO_RIGHT; }
            @Override public boolean getLineContainsTab(int line) { return false; }
            @Override public Directions getLineDirections(int line) { return null; }
            @Override public int getTopPadding() { return 0; }
            @Override public int getBottomPadding() { return 0; }
            @Override public int getEllipsisStart(int line) { return 0; }
            @Override public int getEllipsisCount(int line) { return 0; }
        });
        StringBuilder drawn = new StringBuilder();
        // A Canvas that only collects the strings passed to drawText. Joined in order, they must
        // rebuild the whole text, indent included.
        view.draw(new Canvas() {
            @Override
            public void drawText(String piece, float x, float y, Paint paint) {
                drawn.append(piece);
            }
        });
        assertEquals(text, drawn.toString());
    }
}
