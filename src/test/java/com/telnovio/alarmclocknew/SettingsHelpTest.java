/*
 * Robolectric tests drive the alarm app's drawer destinations (Settings, FAQ, Troubleshooting,
 * Fall asleep) and check what they write to default shared preferences and which activities and
 * dialogs they open. Each test begins at the alarm list's navigation drawer through fromDrawer, or
 * builds Settings directly, then follows started intents with follow. Work on the main looper runs
 * only when idle or animate advance it, so every click that posts work must be followed by one of
 * them before asserting. The phone layout opens platform dialogs, read through gearDialog and
 * close. The tablet qualifiers open side-panel fragments instead, read through panel.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.upgrade.UpgradeDialogFragment;

/** Settings with their dialogs and side panels, the FAQ and troubleshooting, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
    /**
     * Prefix joined to most preference keys the app writes; a few keys, such as the user version
     * and the charger-notice flag, are read without it.
     */
    private static final String P = "com.fux.alarmclock.";
    /**
     * Smallest width 800dp in landscape selects the tablet layout, where gear buttons open pages
     * in the side panel instead of dialogs.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // WorkManager must be initialised before app code enqueues work; the synchronous executor
        // runs any enqueued work inline on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The system is set to 12-hour time so that the app's own time-format check is seen to
        // override it: the ringing screen must then show no AM or PM.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
    }

    /**
     * Runs every task already due on the paused main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the side-panel slide animations and their delayed swaps run, frame by frame. */
    private static void animate() {
        // 95 frames of 16 ms advance the main clock by 1520 ms, enough for the slide animation and
        // its delayed fragment swap to finish.
        for (int frame = 0; frame < 95; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Opens a drawer entry of the alarm list and starts the activity it asks for. */
    private static <T extends Activity> T fromDrawer(int item, Class<T> type) {
        // setup() takes the list through create, start and resume, so the drawer menu exists
        // before its item is triggered.
        AlarmListActivityMaterial list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        idle();
        ((NavigationView) list.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        idle();
        return follow(list, type);
    }

    /**
     * Reads the intent the source activity started, checks its target class, then builds the
     * activity from that intent so its extras and action carry over.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().visible().get();
        idle();
        return activity;
    }

    /** Clicks a check box's gear and returns the platform dialog it opened (phone layout). */
    private static View gearDialog(Activity settings, int gear, String tag) {
        // On phones the gear shows a platform (android.app) DialogFragment, so it is looked up in
        // the platform fragment manager by tag; its decor view lets callers find views inside the
        // dialog.
        settings.findViewById(gear).performClick();
        idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void close(Activity settings, String tag) {
        ((android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag(tag)).dismiss();
        idle();
    }

    /** Clicks a gear on the tablet layout and returns the page that slid into the side panel. */
    private static View panel(SettingsActivity settings, int gear, String tag) {
        // The click starts an animated swap, so the clock must be advanced, not just idled, before
        // the fragment is attached.
        settings.findViewById(gear).performClick();
        animate();
        Fragment page = settings.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, page);
        // Being found by tag is not enough: the page must also be the fragment currently in the
        // side-panel container.
        assertEquals(page, settings.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container));
        return page.requireView();
    }

    /** Robolectric's TextSwitcher fills one child and alternates the shown one: the filled child holds the text. */
    private static String switcherText(TextSwitcher switcher) {
        // Keeps the last non-empty child text; if no child has text, the result stays empty.
        String text = "";
        for (int i = 0; i < switcher.getChildCount(); i++) {
            CharSequence child = ((TextView) switcher.getChildAt(i)).getText();
            text = child.length() > 0 ? child.toString() : text;
        }
        return text;
    }

    private static boolean checked(Activity activity, int box) {
        return ((CheckBox) activity.findViewById(box)).isChecked();
    }

    @Test
    public void phoneSettingsCarryIntoTheLightThemeAndTheRingingAlarmUsesThem() {
        SettingsActivity settings = fromDrawer(R.id.settings, SettingsActivity.class);
        // Ticks snooze so its gear is enabled and the stored snooze choices are used when the
        // alarm rings.
        settings.findViewById(R.id.snooze_check).performClick();
        View snooze = gearDialog(settings, R.id.snooze_settings_button, "Snooze settings");
        snooze.findViewById(R.id.snoozeTimeDecreaseButton).performClick();
        // The snooze time starts at 10 minutes, so one decrease stores 9 and the following
        // increase restores 10.
        assertEquals(9, prefs.getInt(P + "snoozeTime", 0));
        snooze.findViewById(R.id.snoozeTimeIncreaseButton).performClick();
        assertEquals(10, prefs.getInt(P + "snoozeTime", 0));
        // Lowers the bar until its progress is at most 1; progress 1 is stored as 2 snoozes, so
        // the stored count is the progress plus one.
        while (((SeekBar) snooze.findViewById(R.id.maxSnoozesSeekBar)).getProgress() > 1) {
            snooze.findViewById(R.id.maxSnoozesDecreaseButton).performClick();
        }
        assertEquals(2, prefs.getInt(P + "maxSnoozesNumber", 0));
        close(settings, "Snooze settings");

        settings.findViewById(R.id.vibrate_check).performClick();
        settings.findViewById(R.id.auto_dismiss_check).performClick();
        View autoDismiss = gearDialog(settings, R.id.auto_dismiss_settings_button, "Auto snooze dismiss");
        autoDismiss.findViewById(R.id.radioDisable).performClick();
        // Choosing disable stores -1 as the timeout, which the ringing screen later reads as never
        // turning the alarm off.
        assertEquals(-1, prefs.getInt(P + "autoAutoDismissTimeout", 0));
        close(settings, "Auto snooze dismiss");
        assertFalse(checked(settings, R.id.times_format_check));
        // The box starts unticked under the 12-hour system setting; ticking it stores format 2.
        settings.findViewById(R.id.times_format_check).performClick();
        assertEquals(2, prefs.getInt(P + "timeFormat", 0));

        // The light theme restarts Settings, which must show every choice again.
        settings.findViewById(R.id.theme_radio_1).performClick();
        // Theme 1 is the light theme; picking it stores the index and starts a new Settings.
        assertEquals(1, prefs.getInt(P + "themeColor", 0));
        SettingsActivity light = follow(settings, SettingsActivity.class);
        // Only one restart is started: after follow consumed it, no further intent is queued.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(checked(light, R.id.snooze_check) && checked(light, R.id.vibrate_check)
                && checked(light, R.id.auto_dismiss_check) && checked(light, R.id.times_format_check));
        snooze = gearDialog(light, R.id.snooze_settings_button, "Snooze settings");
        // The stored 10-minute snooze reappears as progress 7, so this bar's progress is not the
        // minute count itself.
        assertEquals(7, ((SeekBar) snooze.findViewById(R.id.snoozeTimeSeekBar)).getProgress());
        assertEquals(1, ((SeekBar) snooze.findViewById(R.id.maxSnoozesSeekBar)).getProgress());
        close(light, "Snooze settings");
        autoDismiss = gearDialog(light, R.id.auto_dismiss_settings_button, "Auto snooze dismiss");
        assertTrue(((RadioButton) autoDismiss.findViewById(R.id.radioDisable)).isChecked());
        close(light, "Auto snooze dismiss");

        // An alarm saved now rings with these settings.
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer the app creates so the one actually playing the tone can be
        // found later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // An alarm set to the minute just past is used, so opening the ringing screen for it
        // matches a real ring.
        Calendar justPassed = Calendar.getInstance();
        justPassed.add(Calendar.MINUTE, -1);
        Alarm alarm = new Alarm(app, false);
        alarm.setHourOfDay(justPassed.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(justPassed.get(Calendar.MINUTE));
        new AlarmDatabase(app).insertAlarm(alarm);
        // Registers the alarm's tone with a 60000 ms duration so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm.getTone()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The ringing screen receives only the saved alarm's id and must load everything else from
        // the database and preferences.
        Intent ring = new Intent(app, AlarmNotificationActivity.class).putExtra("id", alarm.getId());
        AlarmNotificationActivity ringing = Robolectric.buildActivity(AlarmNotificationActivity.class, ring).setup().get();
        idle();
        TextView snoozeButton = ringing.findViewById(R.id.snoozeButton);
        // The label ends in the snooze count out of the stored maximum: first snooze of 2.
        assertTrue(snoozeButton.getText().toString(), snoozeButton.getText().toString().endsWith("(1/2)"));
        // Vibration is on because the vibrate box was ticked in Settings.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        String time = ((TextView) ringing.findViewById(R.id.timeView)).getText().toString();
        // Stored format 2 beats the 12-hour system setting, so no AM or PM marker appears.
        assertFalse(time, time.contains("AM") || time.contains("PM"));
        MediaPlayer tone = players.stream().filter(MediaPlayer::isPlaying).findFirst().orElseThrow();
        assertFalse("don't turn off plays the tone once", tone.isLooping());
        // The snooze rings 10 minutes after the start of the minute it was pressed in.
        long before = System.currentTimeMillis();
        snoozeButton.performClick();
        idle();
        long after = System.currentTimeMillis();
        // The snooze is read from the next alarm scheduled with the shadow AlarmManager.
        long snoozeAt = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime;
        // The minute start lies in the 60 s before the click, so the trigger is over 9 minutes
        // after before and at most 10 after after; a click at 12:00:40 gives 12:10:00, 9 min 20 s
        // later.
        assertTrue(snoozeAt > before + TimeUnit.MINUTES.toMillis(9) && snoozeAt <= after + TimeUnit.MINUTES.toMillis(10));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSidePanelsUnderTheDefaultThemeStoreWhatTheRingingScreenReads() {
        // The user-version key is stored unprefixed and before Settings opens, the same value the
        // talking-alarm test seeds.
        prefs.edit().putString("versionOfTheUSer", "speaking_alarm").commit();
        SettingsActivity settings = fromDrawer(R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.snooze_check).performClick();
        View snooze = panel(settings, R.id.snooze_settings_button, "SSTAG");
        // The page shows the default snooze time, so its label contains 10.
        assertTrue(((TextView) snooze.findViewById(R.id.textSnoozeTime)).getText().toString().contains("10"));
        while (((SeekBar) snooze.findViewById(R.id.maxSnoozesSeekBar)).getProgress() > 1) {
            snooze.findViewById(R.id.maxSnoozesDecreaseButton).performClick();
        }
        assertEquals(2, prefs.getInt(P + "maxSnoozesNumber", 0));

        settings.findViewById(R.id.auto_dismiss_check).performClick();
        View autoDismiss = panel(settings, R.id.auto_dismiss_settings_button, "ADSTAG");
        // The tablet page has its own "don't turn off" button, which stores the same -1 as the
        // phone's disable choice.
        autoDismiss.findViewById(R.id.turnOffAfter_dontTurnOff).performClick();
        assertEquals("the value AlarmAlertFragment tests", -1, prefs.getInt(P + "autoAutoDismissTimeout", 0));

        // Ticking talking alarm opens the platform language dialog, which must be dismissed before
        // the gear is clicked.
        settings.findViewById(R.id.talking_alarm_check).performClick();
        idle();
        close(settings, "languageNotSupported");
        View speech = panel(settings, R.id.speaking_alarm_settings_button, "TATAG");
        assertTrue(((TextView) speech.findViewById(R.id.startTalkingLabel)).getText().length() > 0);

        // Reopened, the panel shows the stored "don't turn off" with its extra options.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        idle();
        autoDismiss = panel(again, R.id.auto_dismiss_settings_button, "ADSTAG");
        assertTrue(((RadioButton) autoDismiss.findViewById(R.id.turnOffAfter_dontTurnOff)).isChecked());
        // With "don't turn off" stored, the panel shows its extra options layout.
        assertEquals(View.VISIBLE, autoDismiss.findViewById(R.id.autoDismissLayout).getVisibility());
        assertEquals(-1, prefs.getInt(P + "autoAutoDismissTimeout", 0));

        snooze = panel(again, R.id.snooze_settings_button, "SSTAG");
        assertEquals(1, ((SeekBar) snooze.findViewById(R.id.maxSnoozesSeekBar)).getProgress());
        // Unticking snooze hides the side-panel container once the closing animation has run.
        again.findViewById(R.id.snooze_check).performClick();
        animate();
        assertEquals("unticking snooze closes its open panel", View.GONE, again.findViewById(R.id.top_fragment_container).getVisibility());
    }

    @Test
    public void talkingDialogPremiumPermissionRowsAndResetToDefaults() {
        // Every option is seeded away from its default, so the reset below is seen to change each
        // one.
        prefs.edit().putString("versionOfTheUSer", "speaking_alarm").putBoolean(P + "snooze", true).putInt(P + "maxSnoozesNumber", 2)
                .putBoolean(P + "vibrate", true).putBoolean(P + "autoSnoozeDismiss", true).putInt(P + "autoAutoDismissTimeout", -1)
                .putInt(P + "timeFormat", 2).commit();
        SettingsActivity settings = fromDrawer(R.id.settings, SettingsActivity.class);

        // The tick is saved to preferences straight away; the language dialog it opens does not
        // block the save.
        settings.findViewById(R.id.talking_alarm_check).performClick();
        idle();
        assertTrue(prefs.getBoolean(P + "talkingAlarm", false));
        close(settings, "languageNotSupported");
        View talking = gearDialog(settings, R.id.speaking_alarm_settings_button, "Talking alarm");
        // The talking dialog's delay label contains 5.
        assertTrue(((TextView) talking.findViewById(R.id.textTalkingAfter)).getText().toString().contains("5"));
        close(settings, "Talking alarm");

        // The premium row opens the upgrade dialog in the support fragment manager under the tag
        // "dialog".
        settings.findViewById(R.id.pro_features_row).performClick();
        idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UpgradeDialogFragment);
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        idle();

        // The permission instruction dialogs are children of the settings list fragment, so they
        // are looked up in its child manager.
        Fragment list = settings.getSupportFragmentManager().findFragmentById(R.id.settings_list_fragment);
        // Pairs each row by index with the system settings action its instruction dialog must
        // start once done is tapped.
        String[] opens = {Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION};
        int[] rows = {R.id.battery_row, R.id.overlay_row};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            idle();
            // Both rows reuse one tag, so each pass finds the dialog just opened by its own row.
            DialogFragment permission = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("instructions_dialog_tag");
            assertTrue(permission instanceof PermissionDialogFragment);
            permission.getDialog().findViewById(R.id.done_btn).performClick();
            idle();
            assertEquals(opens[i], shadowOf(settings).getNextStartedActivity().getAction());
        }

        // Reset asks for confirmation in an AndroidX AlertDialog; only the positive button applies
        // the defaults.
        settings.findViewById(R.id.reset_button).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean(P + "snooze", true) || prefs.getBoolean(P + "vibrate", true) || prefs.getBoolean(P + "talkingAlarm", true)
                || prefs.getBoolean(P + "autoSnoozeDismiss", true));
        // Defaults after reset: 10 snoozes, a 300000 ms timeout (five minutes), time format 1, and
        // all checks off both in storage and on screen.
        assertEquals(10, prefs.getInt(P + "maxSnoozesNumber", 0));
        assertEquals(300000, prefs.getInt(P + "autoAutoDismissTimeout", 0));
        assertEquals(1, prefs.getInt(P + "timeFormat", 0));
        assertFalse(checked(settings, R.id.snooze_check) || checked(settings, R.id.vibrate_check)
                || checked(settings, R.id.auto_dismiss_check) || checked(settings, R.id.times_format_check));
        // A toast confirms the reset with the reset_done text.
        assertEquals(settings.getString(R.string.reset_done), ShadowToast.getTextOfLatestToast());
    }

    /** The device's audio files, as MediaStore lists them; counts the queries. */
    public static class AudioFiles extends ContentProvider {
        /**
         * Static so a test can read it after the provider handled queries; the test that uses it
         * zeroes it first, because static state is not reset for each test.
         */
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever the URI, projection or selection.
            queries++;
            // Columns are a display name and a file path, which the custom-tone list shows and
            // stores.
            MatrixCursor files = new MatrixCursor(new String[] {"_display_name", "_data"});
            files.addRow(new Object[] {"Birds.mp3", "/sdcard/Music/Birds.mp3"});
            files.addRow(new Object[] {"Waves.mp3", "/sdcard/Music/Waves.mp3"});
            return files;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void defaultToneFromTheSystemPickerAndACustomToneOnlyOnceTheUserPicksIt() {
        // Registered under the authority "media", so the app's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(AudioFiles.class, "media");
        AudioFiles.queries = 0;
        // Registers the Waves file with 1000 ms so playing it after it is picked does not fail in
        // the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/Music/Waves.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTask background work is held on this executor until runAll, so the test controls
        // when the loader runs and can count it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();

        // The tone row starts the system ringtone picker, and the test answers it with the system
        // alarm tone.
        settings.findViewById(R.id.tone_row).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        String systemTone = "content://settings/system/alarm_alert";
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(systemTone)));
        idle();
        // The picked URI is stored as a string under the alarm-tone key.
        assertEquals(systemTone, prefs.getString(P + "alarmTone", ""));

        settings.findViewById(R.id.custom_tone_radio).performClick();
        // runAll returns how many held tasks ran; exactly one shows a single tap starts a single
        // loader.
        assertEquals("one loader for one tap", 1, background.runAll());
        // The permission request is posted to the main thread, so nothing is requested until the
        // looper idles.
        assertNull("no permission request from the loader's thread", shadowOf(settings).getLastRequestedPermission());
        idle();
        // Choosing the custom tone stores tone type 2 at once, before any file is picked.
        assertEquals(2, prefs.getInt(P + "alarmToneType", 0));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // The audio-read permission is requested; it is granted and the result is delivered by
        // hand, as the system would.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // The provider was queried once in all, across the tap and the grant.
        assertEquals(1, AudioFiles.queries);
        // Listing files leaves the system tone stored; only confirming a pick changes it.
        assertEquals("nothing is stored before the pick", systemTone, prefs.getString(P + "alarmTone", ""));

        Fragment list = settings.getSupportFragmentManager().findFragmentById(R.id.settings_list_fragment);
        // The song list is a child dialog of the settings list fragment, tagged "dialog".
        DialogFragment songs = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("dialog");
        ListView rows = songs.getDialog().findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second row, Waves.mp3; the selection only counts when the positive
        // button is clicked.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ((androidx.appcompat.app.AlertDialog) songs.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file path is stored as the tone and the display name as its title, and the title
        // also appears in the tone switcher.
        assertEquals("/sdcard/Music/Waves.mp3", prefs.getString(P + "alarmTone", ""));
        assertEquals("Waves.mp3", prefs.getString(P + "alarmToneTitle", ""));
        assertEquals("Waves.mp3", switcherText(settings.findViewById(R.id.tone_switcher)));
    }

    @Test
    public void faqShowsEachQuestionWithItsAnswerAndBackOpensTheAlarmList() {
        FaqActivity faq = fromDrawer(R.id.faq, FaqActivity.class);
        ViewGroup list = faq.findViewById(R.id.faq_list);
        // The FAQ list holds 20 rows, each with text; the first row is the not-ringing question.
        assertEquals(20, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((TextView) list.getChildAt(i)).getText().length() > 0);
        }
        assertEquals(faq.getString(R.string.faq_question_alarm_not_ringing), ((TextView) list.getChildAt(0)).getText().toString());
        // Back does not just finish: it starts the alarm list, and the mask checks that both flags
        // are among the intent's flags.
        faq.onBackPressed();
        Intent back = shadowOf(faq).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void troubleshootingStepsShowTheirTextOpenTheirLinksAndEndInAFeedbackMail() {
        TroubleshootingActivity help = fromDrawer(R.id.troubleshooting, TroubleshootingActivity.class);
        TextSwitcher message = help.findViewById(R.id.message_Switcher);
        // Buttons read from the troubleshooting screen; next is the screen's secondary button.
        int start = R.id.start_button, helpFlow = R.id.help_button, manual = R.id.manual_button;
        int primary = R.id.primary_button, next = R.id.secondary_button;
        // Each flow: the button that opens it, then each tap with the text it must show.
        int[][] flows = {
                {start, R.string.batteryHelpIntro, next, 0, primary, -1, next, R.string.batteryHelpSomethingElse,
                        next, R.string.batteryHelpBackgrounds, next, R.string.batteryHelpOptimize,
                        next, R.string.batteryHelpOtherwise, next, R.string.batteryHelpFeedback2},
                {helpFlow, R.string.batteryHelpProcess, next, R.string.permission, next, R.string.autostart,
                        next, R.string.autostartHelp, next, R.string.batteryHelpOtherwise, next, R.string.batteryHelpFeedback2},
                {manual, R.string.batteryHelpOptimize, next, R.string.batteryHelpOtherDevice, next, R.string.batteryHelpOtherwise,
                        next, R.string.batteryHelpFeedback2},
        };
        for (int[] flow : flows) {
            // Each flow is laid out as pairs: the button to tap, then the expected text or a
            // marker; 0 and -1 cannot be resource ids, which are nonzero and positive.
            for (int step = 0; step < flow.length; step += 2) {
                help.findViewById(flow[step]).performClick();
                idle();
                // Marker 0: the manufacturer choice is shown and the test picks one manufacturer's
                // radio button.
                if (flow[step + 1] == 0) {
                    assertEquals(View.VISIBLE, help.findViewById(R.id.manufacturer_rg).getVisibility());
                    ((RadioButton) help.findViewById(R.id.xiaomi_rb)).setChecked(true);
                } else if (flow[step + 1] == -1) {
                    // Marker -1: the message is the solution text built around the picked device's
                    // name, and the solution button opens that manufacturer's solution page.
                    String device = help.getString(R.string.batteryDevice, "Xiaomi");
                    assertEquals(help.getString(R.string.batterySolution, device), switcherText(message));
                    help.findViewById(R.id.solution_button).performClick();
                    assertEquals("https://dontkillmyapp.com/xiaomi#user-solution", shadowOf(help).getNextStartedActivity().getDataString());
                } else {
                    // Otherwise the switcher must show exactly the string resource given for this
                    // step.
                    assertEquals(help.getString(flow[step + 1]), switcherText(message));
                }
                // The autostart step also gives a solution button that opens the app's Settings.
                if (flow[step + 1] == R.string.autostartHelp) {
                    help.findViewById(R.id.solution_button).performClick();
                    assertEquals(SettingsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
                }
            }
            // At the end of a flow, primary sends feedback: a chooser wrapping an ACTION_SEND
            // intent.
            help.findViewById(primary).performClick();
            Intent mail = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
            assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            String body = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // The mail body must contain the app version line followed by a digit; the flag lets
            // the pattern span lines.
            assertTrue(body, body.matches("(?s).*App version: \\d.*"));
            // Back from the feedback mail returns to the result layout and starts nothing, so the
            // next flow starts from the same screen.
            help.onBackPressed();
            idle();
            assertEquals(View.VISIBLE, help.findViewById(R.id.result_layout).getVisibility());
            assertNull(shadowOf(help).getNextStartedActivity());
        }

        // Start followed by primary goes to the manufacturer question; a second primary ends with
        // the finished title.
        help.findViewById(start).performClick();
        help.findViewById(primary).performClick();
        assertEquals(help.getString(R.string.batteryHelpManufacturer), switcherText(message));
        help.findViewById(primary).performClick();
        assertEquals(help.getString(R.string.batteryHelpFinished), ((TextView) help.findViewById(R.id.title_text)).getText().toString());
        // The first back returns within the screen; the second leaves for the alarm list.
        help.onBackPressed();
        help.onBackPressed();
        assertEquals(AlarmListActivityMaterial.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargerNoticeFromFallAsleepRemembersDontShowAgain() {
        // Fall asleep hosts the sleep sounds list as a fragment tagged "SleepSounds".
        FallAsleepActivity sleep = fromDrawer(R.id.fall_asleep, FallAsleepActivity.class);
        SleepSoundsFragment sounds = (SleepSoundsFragment) sleep.getSupportFragmentManager().findFragmentByTag("SleepSounds");
        ((RecyclerView) sounds.requireView().findViewById(R.id.recycler_menu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Selecting the sound at position 1 enables playback; starting it shows the
        // plug-in-charger notice.
        idle();
        sleep.findViewById(R.id.button_start_playing).performClick();
        idle();
        // The notice is a BatteryMessageDialog in the support fragment manager.
        DialogFragment notice = (DialogFragment) sleep.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog");
        assertTrue(notice instanceof BatteryMessageDialog);
        ((CheckBox) notice.getDialog().findViewById(R.id.battery_checkbox)).performClick();
        TextView ok = notice.getDialog().findViewById(R.id.ok_button);
        // The OK text must differ from red, the colour the assertion message says OK sits on, so
        // the word stays readable.
        assertNotEquals("OK's word shows on its red", app.getColor(R.color.red_normal), ok.getCurrentTextColor());
        ok.performClick();
        idle();
        // Ticking "don't show again" and pressing OK stores false under the unprefixed key and
        // dismisses the notice.
        assertFalse(prefs.getBoolean("shouldShowPlugInBatteryMessage", true));
        assertNull(sleep.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));
    }
}
