/*
 * Robolectric tests drive FallAsleepActivity and its SleepSoundsFragment through clicks, then move
 * the main looper's clock forward to check noise playback, sleep timers, play/pause intervals, the
 * deep-sleep stages, the warning dialogs and wake locks. Tests seed default shared preferences
 * before opening the activity, and some read back what the app stored there. The helpers find
 * fragments by tag, tap carousel entries, read the fragment's private sound pool by reflection and
 * parse the countdown shown on a timer button. The RecordingPowerManager shadow records every wake
 * lock the app creates, so a test can check that none is still held once playback stops. setUp
 * empties that static record before each test.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** Sleep sounds, the sleep timer and the deep-sleep sequence, from the drawer's fall-asleep entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepSoundsTest.RecordingPowerManager.class)
public class SleepSoundsTest {
    /** Robolectric's PowerManager, also keeping every wake lock the app creates. */
    @Implements(PowerManager.class)
    public static class RecordingPowerManager extends ShadowPowerManager {
        /**
         * Static, so it is shared by all tests in this class. newWakeLock appends to it, setUp
         * clears it and anyWakeLockHeld scans it.
         */
        static final List<PowerManager.WakeLock> created = new ArrayList<>();

        @Implementation
        @Override
        protected PowerManager.WakeLock newWakeLock(int levelAndFlags, String tag) {
            // The lock still comes from Robolectric's own shadow, so isHeld follows the app's
            // acquire and release calls.
            PowerManager.WakeLock lock = super.newWakeLock(levelAndFlags, tag);
            created.add(lock);
            return lock;
        }
    }

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Without this, locks created by an earlier test would still be in the list and could be
        // reported as held.
        RecordingPowerManager.created.clear();
        // The same store the tests seed with flags such as shouldShowPlugInBatteryMessage and read
        // back, for example timerProgress.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static FallAsleepActivity open() {
        // setup() runs create, start and resume. Idling then runs the posted work, such as
        // fragment transactions, so sleepSounds can find the fragment.
        FallAsleepActivity activity = Robolectric.buildActivity(FallAsleepActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SleepSoundsFragment sleepSounds(FallAsleepActivity activity) {
        // Returns null if no fragment carries the tag "SleepSounds".
        return (SleepSoundsFragment) activity.getSupportFragmentManager().findFragmentByTag("SleepSounds");
    }

    /** Taps the carousel entry of a mode (1 white noise, 2 pink noise, 3 deep sleep). */
    private static void chooseMode(SleepSoundsFragment sleep, int mode) {
        RecyclerView menu = sleep.requireView().findViewById(R.id.recycler_menu);
        // The mode is an adapter position. findViewHolderForAdapterPosition gives null for a row
        // that has not been laid out, and the click then throws NullPointerException.
        menu.findViewHolderForAdapterPosition(mode).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The fragment's sound pool: null while no noise plays (it is private, and Robolectric keeps no list of pools). */
    private static SoundPool soundPool(SleepSoundsFragment sleep) throws Exception {
        // Throws NoSuchFieldException, which fails the test, if the field is not named soundPool.
        // Tests read a non-null pool as "playing" and null as "stopped or paused".
        Field field = SleepSoundsFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(sleep);
    }

    private static void idle(Duration duration) {
        // Advances the looper clock by the duration and runs every task that falls due on the way,
        // including delayed timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean anyWakeLockHeld() {
        // Also returns false when no lock was ever created, which is why one test checks
        // separately that the list is not empty.
        for (PowerManager.WakeLock lock : RecordingPowerManager.created) {
            if (lock.isHeld()) {
                return true;
            }
        }
        return false;
    }

    /** The countdown a timer button shows (HH:MM:SS), in seconds. */
    private static int secondsLeft(Button timer) {
        String[] parts = timer.getText().toString().split(":");
        // For example, "00:01:00" gives 0*3600 + 1*60 + 0 = 60. Text without two colons or with
        // non-digits throws, which fails the test.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    private static SleepTimerDialogFragment timerDialog(FallAsleepActivity activity) {
        // Returns null once the dialog has been dismissed, which one test asserts after
        // confirming.
        return (SleepTimerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyTimerDialog");
    }

    @Test
    public void whiteNoiseWithOneMinuteTimerPlaysThenStopsWhenTheTimerEnds() throws Exception {
        // Set before any activity is built, so that activity already sees the message turned off.
        prefs.edit().putBoolean("shouldShowPlugInBatteryMessage", false).commit();
        AlarmListActivityMaterial list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = list.findViewById(R.id.nv);
        drawer.getMenu().performIdentifierAction(R.id.fall_asleep, 0);
        // Robolectric only records the start of an activity. The test takes the recorded intent
        // and builds FallAsleepActivity from it itself.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FallAsleepActivity.class.getName(), next.getComponent().getClassName());
        FallAsleepActivity activity = Robolectric.buildActivity(FallAsleepActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        SleepSoundsFragment sleep = sleepSounds(activity);
        chooseMode(sleep, 1);
        CheckBox timerBox = activity.findViewById(R.id.activate_white_noise_timer_checkbox);
        // Ticks the white-noise timer so that its button sets a countdown.
        timerBox.performClick();
        Button timer = activity.findViewById(R.id.button_white_noise_timer);
        timer.performClick();
        ShadowLooper.idleMainLooper();
        SleepTimerDialogFragment dialog = timerDialog(activity);
        ((CircularSeekBar) dialog.getDialog().findViewById(R.id.custom_progressBar)).setProgress(0);
        // Wheel progress 0 stands for one minute, so confirming is expected to show 00:01:00 on
        // the timer button.
        dialog.getDialog().findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("00:01:00", timer.getText().toString());

        Button startStop = activity.findViewById(R.id.button_start_playing);
        startStop.performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric's SoundPool reports no load until told to. The test marks white_noise as
        // loaded successfully, and only after that does the play call get recorded.
        shadowOf(soundPool(sleep)).notifyResourceLoaded(R.raw.white_noise, true);
        assertTrue(shadowOf(soundPool(sleep)).wasResourcePlayed(R.raw.white_noise));
        // While noise plays, the start button shows the stop label.
        assertEquals(activity.getString(R.string.stop_alarm_string), startStop.getText().toString());
        assertTrue(anyWakeLockHeld());

        // Unticking and ticking the timer again within the second keeps one countdown, not two.
        timerBox.performClick();
        timerBox.performClick();
        // 60 s were set and 30 s pass, so about 30 s should be left, within 2 s.
        idle(Duration.ofSeconds(30));
        assertEquals(30, secondsLeft(timer), 2);
        assertNotNull(soundPool(sleep));

        // 30 + 35 = 65 s, which is past the one-minute timer. Playback must have stopped, the pool
        // must be released and no wake lock may be held.
        idle(Duration.ofSeconds(35));
        assertEquals(activity.getString(R.string.start_alarm_string), startStop.getText().toString());
        assertNull(soundPool(sleep));
        assertFalse(anyWakeLockHeld());
    }

    @Test
    public void pinkNoiseIntervalsPauseAndResumeAndTheTimerStopReleasesEveryWakeLock() throws Exception {
        // Timer progress 2 is one more than the minutes expected (three). Interval values of 1
        // give the one-minute play and pause spans that the assertions below check.
        prefs.edit().putBoolean("shouldShowPlugInBatteryMessage", false).putInt("timerProgress", 2)
                .putInt("playIntervalsValues", 1).putInt("pauseIntervalsValues", 1).commit();
        FallAsleepActivity activity = open();
        SleepSoundsFragment sleep = sleepSounds(activity);
        activity.findViewById(R.id.button_expand).performClick();
        ((CheckBox) activity.findViewById(R.id.play_intervals_checkbox)).performClick();
        ((CheckBox) activity.findViewById(R.id.activate_pink_noise_timer_checkbox)).performClick();
        Button timer = activity.findViewById(R.id.button_pink_noise_timer);
        // Shown as soon as the pink-noise timer is ticked, without opening the dialog, so the
        // stored progress is read when the timer is ticked.
        assertEquals("00:03:00", timer.getText().toString());

        // No mode is tapped here, so this relies on the fragment's default mode for the pink-noise
        // controls. Only the pool's presence is checked, so no load needs to be simulated.
        activity.findViewById(R.id.button_start_playing).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(soundPool(sleep));
        assertTrue(anyWakeLockHeld());

        // 61 s is just past the one-minute play interval. During the pause the pool is released.
        idle(Duration.ofSeconds(61));
        assertNull("paused after the 1-minute play interval", soundPool(sleep));
        // Reaches 121 s, past the one-minute pause, so a new pool exists.
        idle(Duration.ofSeconds(60));
        assertNotNull("playing again after the 1-minute pause", soundPool(sleep));

        // The timer set 3 minutes; a few seconds more for the frames Robolectric adds to its clock.
        idle(Duration.ofSeconds(65));
        // 61 + 60 + 65 = 186 s, a little beyond the three-minute timer, so the timer's stop has
        // run.
        assertEquals(activity.getString(R.string.start_alarm_string),
                ((Button) activity.findViewById(R.id.button_start_playing)).getText().toString());
        assertNull(soundPool(sleep));
        // Keeps the following wake-lock check from passing only because no lock was ever made.
        assertFalse(RecordingPowerManager.created.isEmpty());
        assertFalse(anyWakeLockHeld());
    }

    @Test
    public void timerDialogSetToOneHourThirtyHandsBackNinetyMinutesInTheThemeColours() throws Exception {
        // No preferences are seeded, so the dialog opens at its initial value, asserted below as 7
        // hours and 0 minutes.
        FallAsleepActivity activity = open();
        activity.findViewById(R.id.button_expand).performClick();
        ((CheckBox) activity.findViewById(R.id.activate_pink_noise_timer_checkbox)).performClick();
        Button timer = activity.findViewById(R.id.button_pink_noise_timer);
        timer.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = timerDialog(activity).getDialog();
        CircularSeekBar wheel = dialog.findViewById(R.id.custom_progressBar);
        TextView hours = dialog.findViewById(R.id.textView13);
        TextView minutes = dialog.findViewById(R.id.textView14);
        assertEquals("07", hours.getText().toString());
        assertEquals("00", minutes.getText().toString());

        wheel.setProgress(60);                                // shows 01:01 (the wheel counts from 1 minute)
        dialog.findViewById(R.id.meow6).performClick();       // +30 minutes
        dialog.findViewById(R.id.signButton2).performClick(); // switch to subtracting
        dialog.findViewById(R.id.meow).performClick();        // -1 minute
        // Traced: the wheel shows 01:01, +30 gives 01:31, and -1 in subtract mode gives 01:30.
        assertEquals("01", hours.getText().toString());
        assertEquals("30", minutes.getText().toString());

        // The wheel's outline gets the theme colour itself, not its resource id (the wheel has no getter).
        Field stroke = CircularSeekBar.class.getDeclaredField("strokeColor");
        // The field is private, so it has to be made accessible before getInt can read it.
        stroke.setAccessible(true);
        assertEquals(ContextCompat.getColor(activity, R.color.wallpaper_galaxy_primary), stroke.getInt(wheel));

        dialog.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("01:30:00", timer.getText().toString());
        // 90 minutes is stored as progress 89. As in the other tests, the stored progress is the
        // minutes minus one.
        assertEquals(89, prefs.getInt("timerProgress", -1));
        // Confirming dismisses and removes the dialog.
        assertNull(timerDialog(activity));
    }

    @Test
    public void deepSleepWarningShowsOnceThenTheBatteryDialogAndNotAfterDontShowAgain() {
        // No flags are seeded, so deep sleep starts with the warning dialog, and the charger
        // dialog waits until the warning is dismissed.
        FallAsleepActivity activity = open();
        SleepSoundsFragment sleep = sleepSounds(activity);
        chooseMode(sleep, 3);
        Button startStop = activity.findViewById(R.id.button_start_playing);
        startStop.performClick();
        ShadowLooper.idleMainLooper();
        DeepSleepWarningDialog warning = (DeepSleepWarningDialog) activity.getSupportFragmentManager().findFragmentByTag("deepSleepWarningsDialog");
        assertNotNull(warning);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));
        ((CheckBox) warning.getDialog().findViewById(R.id.deep_sleep_warning_checkbox)).performClick();
        warning.getDialog().findViewById(R.id.deep_sleep_warning_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deepSleepWarningsDialog"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("plugInChargerDialog"));
        // The default of true makes the check meaningful: only a stored false passes.
        assertFalse(prefs.getBoolean("shouldShowDeepSleepWarnings", true));
        // Stops the deep-sleep run before a second activity is opened.
        startStop.performClick();

        // A new activity reads the stored flag, so starting deep sleep skips the warning and
        // playback begins at once.
        FallAsleepActivity again = open();
        chooseMode(sleepSounds(again), 3);
        again.findViewById(R.id.button_start_playing).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("deepSleepWarningsDialog"));
        assertEquals(again.getString(R.string.stop_alarm_string),
                ((Button) again.findViewById(R.id.button_start_playing)).getText().toString());
    }

    @Test
    public void deepSleepStepsThroughItsStagesWithBackgroundMusicThenGoesOnWithPinkNoise() throws Exception {
        // Warnings and the battery message are off, so start begins playing at once. Background
        // music and noise after deep sleep are both turned on.
        prefs.edit().putBoolean("shouldShowDeepSleepWarnings", false).putBoolean("shouldShowPlugInBatteryMessage", false)
                .putBoolean("shouldPlayDeepSleepBackgroundMusic", true).putBoolean("shouldPlayNoiseAfterDeepSleep", true).commit();
        // Every media source reports a 60000 ms duration and a preparation delay of 0, so players
        // prepare without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records the players in creation order. The first one is the one expected to be playing
        // during the stages.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        FallAsleepActivity activity = open();
        SleepSoundsFragment sleep = sleepSounds(activity);
        chooseMode(sleep, 3);
        ((RadioButton) activity.findViewById(R.id.radio_pink_noise)).performClick();
        activity.findViewById(R.id.button_start_playing).performClick();
        ShadowLooper.idleMainLooper();

        TextView message = activity.findViewById(R.id.text_message);
        // The assertion message is the actual text, so a failure shows which stage was displayed.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith(activity.getString(R.string.sleep_sound_status_alpha)));
        assertTrue(players.get(0).isPlaying());
        // Default stage lengths: alpha 2 min, levels 1 to 4 for 5, 10, 10 and 10 min; the sequence ends at 37 min.
        idle(Duration.ofSeconds(150));
        assertTrue(message.getText().toString().endsWith(activity.getString(R.string.sleep_sound_status_one)));
        // 2.5 + 25 = 27.5 min. Level 2 ends at 17 and level 3 at 27, so level 4 is showing.
        idle(Duration.ofMinutes(25));
        assertTrue(message.getText().toString().endsWith(activity.getString(R.string.sleep_sound_status_four)));

        // 37.5 min is past the end at 37. The music player has stopped, but playing goes on with
        // pink noise, so the button still shows the stop label.
        idle(Duration.ofMinutes(10));
        assertFalse(players.get(0).isPlaying());
        assertEquals(activity.getString(R.string.status_pink_noise), ((TextView) activity.findViewById(R.id.text_status)).getText().toString());
        assertEquals(activity.getString(R.string.stop_alarm_string),
                ((Button) activity.findViewById(R.id.button_start_playing)).getText().toString());
        // As with white noise, the load must be reported before the pink-noise play is recorded.
        shadowOf(soundPool(sleep)).notifyResourceLoaded(R.raw.pink_noise, true);
        assertTrue(shadowOf(soundPool(sleep)).wasResourcePlayed(R.raw.pink_noise));
    }

    @Test
    public void volumeKeysMoveTheModesVolumeAndBackReturnsToTheAlarmList() {
        FallAsleepActivity activity = open();
        SeekBar pink = activity.findViewById(R.id.seekbarPinkNoise);
        pink.setProgress(5);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Sent through the activity, which moves the seek bar of the shown mode, stores the value
        // and sets the stream volume.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, pink.getProgress());
        assertEquals(4, prefs.getInt("pinkNoiseVolume", -1));
        // Progress 4 is expected to give 0.4 of the stream's maximum, cut down to an int.
        assertEquals((int) (0.4f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, pink.getProgress());

        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), next.getComponent().getClassName());
        // Masking compares only these two flags, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
