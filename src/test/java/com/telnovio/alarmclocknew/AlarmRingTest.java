/*
 * Robolectric tests that drive saved alarms through scheduling, ringing, snoozing, dismissal, the
 * awake check and the test drive, then check the repository, the shadow AlarmManager and the
 * notifications. The save helper stores an alarm a set number of minutes from now. The
 * onlyScheduled and scheduledId helpers read the single pending alarm. The fire helper sends that
 * alarm's PendingIntent and builds whichever activity it started. The screen field carries the
 * last opened activity from one fire call to the next, so a test can chain several rings in order.
 * Most tests call AlarmUtils.refreshAlarmState after saving, because the helpers expect an alarm
 * to be pending.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import data.AlarmRepository;

/** Scheduling, ringing, waking and the awake check, from a saved alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    /**
     * Application context that every helper and test uses for system services, the database and
     * intents.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With SynchronousExecutor, work enqueued by the code under test runs on the calling
        // thread, so it finishes before the test's next assertion.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Granted so the notification checks below can read a posted notification instead of
        // depending on the runtime permission state.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /**
     * Creates and inserts an alarm at the clock minute minutesAhead from now; Calendar handles
     * rollover, so at 10:59 with minutesAhead 2 it stores 11:01. Seconds are dropped, so a ring
     * can come up to a minute before the offset. The quick value passes through unchanged, and
     * insertAlarm must return a positive id.
     */
    private Alarm save(int minutesAhead, boolean daily, int quick) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutesAhead);
        Alarm alarm = new Alarm(app, false);
        alarm.setHourOfDay(when.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(when.get(Calendar.MINUTE));
        // With daily false the condition fails at once and no day is set; with true all seven days
        // 0 to 6 become active.
        for (int day = 0; daily && day < 7; day++) {
            alarm.setDayActive(day, true);
        }
        alarm.setQuickAlarm(quick);
        assertTrue(new AlarmDatabase(app).insertAlarm(alarm) > 0);
        // Registers a 60000 ms duration with a 0 preparation delay for the alarm's tone, so the
        // shadow media player has media info when the ringing screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm.getTone()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return alarm;
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Asserting exactly one entry means every caller also checks that rescheduling replaced the
     * pending alarm rather than adding a second one.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyScheduled() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmManager().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private int scheduledId() {
        // The -99 default keeps a missing "id" extra apart from -1, which the test-drive intents
        // use as an id.
        return shadowOf(onlyScheduled().operation).getSavedIntent().getIntExtra("id", -99);
    }

    /**
     * Controller of the activity the last fire call opened, or null before the first call in a
     * test.
     */
    private ActivityController<? extends android.app.Activity> screen;

    /**
     * Fires the scheduled alarm through the receiver and the worker, and opens the screen it starts.
     * A screen that finished before is stopped first, as on a device.
     */
    private <T extends android.app.Activity> T fire(Class<T> expected) throws Exception {
        // A screen that already finished is paused, stopped and destroyed so its teardown runs
        // before the next ring starts a new one.
        if (screen != null && screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
        onlyScheduled().operation.send();
        // Idling the main looper delivers the broadcast and runs what it posts, so the started
        // activity exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup() drives the screen through creation and resume with the started intent, so its
        // extras such as the alarm id reach it.
        ActivityController<T> opened = Robolectric.buildActivity(expected, started).setup();
        screen = opened;
        return opened.get();
    }

    @Test
    public void nextAlarmIsScheduledAndItsNotificationCancelSkipsIt() throws Exception {
        // Two one-time alarms, 2 and 30 minutes ahead; only the nearer one may be pending.
        Alarm soon = save(2, false, -1);
        Alarm later = save(30, false, -1);
        AlarmUtils.refreshAlarmState(app);
        assertEquals(soon.getId(), scheduledId());

        AlarmUtils.showAlarmNotification(app);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // The first action of notification 0 is the cancel action; sending it marks the near alarm
        // -1 and moves scheduling to the later one.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, AlarmRepository.getInstance(app).getAlarm(soon.getId()).getEnabledState());
        assertEquals(later.getId(), scheduledId());
    }

    @Test
    public void notificationCancelSkipsOnlyTheNextOccurrenceOfARepeatingAlarm() throws Exception {
        // The daily alarm is nearer, so its notification is the one shown and cancelled first.
        Alarm daily = save(2, true, -1);
        Alarm later = save(30, false, -1);
        AlarmUtils.refreshAlarmState(app);
        AlarmUtils.showAlarmNotification(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(0).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Skipping a repeating alarm leaves its state at 1, unlike the one-time case above, which
        // drops to -1.
        assertEquals(1, AlarmRepository.getInstance(app).getAlarm(daily.getId()).getEnabledState());
        assertEquals(later.getId(), scheduledId());
        // The notification is reposted for the later alarm, and its action carries that alarm's id
        // under the extra key.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(later.getId(), shadowOf(shown.actions[0].actionIntent).getSavedIntent().getIntExtra("com.fux.alarmclock.alarm_id", -1));

        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(daily.getId(), scheduledId());
        // Cancelling the later alarm as well leaves only the daily one, whose skipped occurrence
        // puts the next trigger about a day away; an alarm due in two minutes now waits roughly 23
        // h 58 min, which is over 23 hours.
        assertTrue(onlyScheduled().triggerAtTime - Calendar.getInstance().getTimeInMillis() > TimeUnit.HOURS.toMillis(23));
    }

    @Test
    public void ringsSnoozesToItsLimitThenMathDismissLeadsToWokeUp() throws Exception {
        // Snooze is on, with at most 2 snoozes of 10 minutes each.
        prefs.edit().putBoolean("com.fux.alarmclock.snooze", true).putInt("com.fux.alarmclock.maxSnoozesNumber", 2)
                .putInt("com.fux.alarmclock.snoozeTime", 10).apply();
        Alarm alarm = save(2, false, -1);
        AlarmUtils.refreshAlarmState(app);

        // Each pass rings and snoozes; the pending trigger must equal now plus 10 minutes with
        // seconds zeroed, within 1000 ms. At 10:15:42 the expected trigger is 10:25:00.
        for (int snooze = 1; snooze <= 2; snooze++) {
            AlarmNotificationActivity ringing = fire(AlarmNotificationActivity.class);
            AlarmAlertFragment alert = (AlarmAlertFragment) ringing.getSupportFragmentManager().findFragmentByTag("alert");
            assertTrue(alert.alarmSoundPlaying);
            Button snoozeButton = ringing.findViewById(R.id.snoozeButton);
            assertEquals(View.VISIBLE, snoozeButton.getVisibility());
            Calendar snoozeEnd = Calendar.getInstance();
            snoozeEnd.set(Calendar.SECOND, 0);
            snoozeEnd.add(Calendar.MINUTE, 10);
            snoozeButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(snoozeEnd.getTimeInMillis(), onlyScheduled().triggerAtTime, 1000);
        }

        // After the two allowed snoozes the third ring hides the snooze button, and a math
        // question must be answered to dismiss.
        prefs.edit().putBoolean("com.fux.alarmclock.questionToDismissAlert", true).apply();
        AlarmNotificationActivity ringing = fire(AlarmNotificationActivity.class);
        assertEquals(View.GONE, ringing.findViewById(R.id.snoozeButton).getVisibility());

        AlarmAlertFragment alert = (AlarmAlertFragment) ringing.getSupportFragmentManager().findFragmentByTag("alert");
        // Works out the expected answer from the fragment's fields: operator 1 adds, 2 takes the
        // absolute difference, 3 multiplies, and any other value uses integer division.
        int answer = alert.operator == 1 ? alert.firstOperand + alert.secondOperand
                : alert.operator == 2 ? Math.abs(alert.firstOperand - alert.secondOperand)
                : alert.operator == 3 ? alert.firstOperand * alert.secondOperand
                : alert.firstOperand / alert.secondOperand;
        // The length of questionText sets how many digits are typed, and both answers are
        // zero-padded to it. With an answer of 7 and a length of 2, the wrong entry is "06" and
        // the right one is "07"; an answer of 0 uses 1 as the wrong value.
        int digits = alert.questionText.length();
        String wrong = String.format("%0" + digits + "d", answer == 0 ? 1 : answer - 1);
        for (char c : wrong.toCharArray()) {
            alert.fillAnswer(String.valueOf(c));
        }
        // Advancing 1.5 s lets any delayed check of the entry run; the wrong answer must leave the
        // screen open.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(ringing.isFinishing());
        for (char c : String.format("%0" + digits + "d", answer).toCharArray()) {
            alert.fillAnswer(String.valueOf(c));
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ringing.isFinishing());
        // A dismissed one-time alarm ends at -1.
        assertEquals(-1, AlarmRepository.getInstance(app).getAlarm(alarm.getId()).getEnabledState());
        assertEquals(1, AlarmRepository.getInstance(app).getAlarms(true, true).size());

        // Finishing the ringing screen starts WokeUp, whose greeting text must not be empty.
        Intent woke = shadowOf(ringing).getNextStartedActivity();
        assertEquals(WokeUp.class.getName(), woke.getComponent().getClassName());
        WokeUp wokeUp = Robolectric.buildActivity(WokeUp.class, woke).setup().get();
        assertTrue(((TextView) wokeUp.findViewById(R.id.greetingText)).getText().length() > 0);
    }

    @Test
    public void dismissedDailyAlarmMovesToTheNextDay() throws Exception {
        // An offset of 0 puts the daily alarm at the current minute, and the dismiss button is
        // clicked without a snooze first.
        Alarm daily = save(0, true, -1);
        AlarmUtils.refreshAlarmState(app);
        AlarmNotificationActivity ringing = fire(AlarmNotificationActivity.class);
        ringing.findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AlarmRepository.getInstance(app).getAlarm(daily.getId()).getEnabledState());
        assertEquals(daily.getId(), scheduledId());
        // After dismissal the same daily alarm stays enabled and is pending again more than 23
        // hours ahead.
        assertTrue(onlyScheduled().triggerAtTime - Calendar.getInstance().getTimeInMillis() > TimeUnit.HOURS.toMillis(23));
    }

    @Test
    public void unansweredAwakeCheckRingsTheBackupAlarm() throws Exception {
        // A quick value of 1 makes the ring open CheckIAmAwakeActivity, and the saved alarm is
        // gone from the repository by then.
        Alarm check = save(2, false, 1);
        AlarmUtils.refreshAlarmState(app);
        CheckIAmAwakeActivity awake = fire(CheckIAmAwakeActivity.class);
        assertNull(AlarmRepository.getInstance(app).getAlarm(check.getId()));

        // Sixteen minutes with no answer finish the check screen and leave one pending alarm whose
        // quick value is 2, and that alarm rings the normal screen.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertTrue(awake.isFinishing());
        assertEquals(2, AlarmRepository.getInstance(app).getAlarm(scheduledId()).getQuickAlarm());
        fire(AlarmNotificationActivity.class);
    }

    @Test
    public void awakeCheckRecreatedMidCountdownRingsOneBackupAlarm() throws Exception {
        save(2, false, 1);
        AlarmUtils.refreshAlarmState(app);
        fire(CheckIAmAwakeActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // Recreating the check screen one minute into its countdown must not make the new instance
        // add a second backup alarm.
        screen.recreate();
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        assertEquals(1, AlarmRepository.getInstance(app).queryAlarms(true, true).size());
    }

    @Test
    public void awakeCheckAnsweredAfterTheBackupAlarmKeepsALaterOneTimeAlarm() throws Exception {
        // With checkIWokeUp on, dismissing the normal ring leads to the awake check; that check
        // goes unanswered, and its backup alarm rings and is dismissed.
        prefs.edit().putBoolean("com.fux.alarmclock.checkIWokeUp", true).apply();
        Alarm wake = save(2, false, -1);
        // A one-time alarm 300 minutes ahead, which the later steps must leave enabled.
        Alarm lunch = save(300, false, -1);
        AlarmUtils.refreshAlarmState(app);
        fire(AlarmNotificationActivity.class).findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fire(CheckIAmAwakeActivity.class);
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        // Dismissing the backup ring shows a dialog, and its positive button is pressed next.
        fire(AlarmNotificationActivity.class).findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AlarmRepository.getInstance(app).getAlarm(wake.getId()).getEnabledState());
        assertEquals(1, AlarmRepository.getInstance(app).getAlarm(lunch.getId()).getEnabledState());
        // The alarm pending at the end has quick value 1.
        assertEquals(1, AlarmRepository.getInstance(app).getAlarm(scheduledId()).getQuickAlarm());
    }

    @Test
    public void gradualVolumeStopsRisingOnceTheAlarmIsDismissed() throws Exception {
        // With gradual volume on and the music stream at 4, five seconds into the ring the volume
        // must still be below 4.
        prefs.edit().putBoolean("com.fux.alarmclock.volumeIncreaseGradually", true).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        save(2, false, -1);
        AlarmUtils.refreshAlarmState(app);
        AlarmNotificationActivity ringing = fire(AlarmNotificationActivity.class);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 4);
        ringing.findViewById(R.id.dismissButton).performClick();
        // A minute after dismissal the stream must be back at exactly 4, so the rise does not
        // continue past dismissal.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void videoToneTestDriveOnASilentPhoneRingsInThePlainLayout() {
        // Tone type 3 with the ringer silent and workOnSilenceMode off; the test-drive intent uses
        // id -1, the snooze button stays hidden and dismissing finishes the screen.
        prefs.edit().putInt("com.fux.alarmclock.alarmToneType", 3).putBoolean("com.fux.alarmclock.workOnSilenceMode", false).apply();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent drive = new Intent(app, AlarmNotificationActivity.class).putExtra("id", -1).putExtra("isTestDrive", true);
        AlarmNotificationActivity ringing = Robolectric.buildActivity(AlarmNotificationActivity.class, drive).setup().get();
        assertEquals(View.GONE, ringing.findViewById(R.id.snoozeButton).getVisibility());
        ringing.findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void testDriveRingsWithoutTouchingSavedAlarms() {
        // The saved alarm 30 minutes ahead must keep state 1 and stay the pending alarm after a
        // test drive is dismissed.
        Alarm saved = save(30, false, -1);
        AlarmUtils.refreshAlarmState(app);
        Intent drive = new Intent(app, AlarmNotificationActivity.class).putExtra("id", -1).putExtra("isTestDrive", true);
        ActivityController<AlarmNotificationActivity> ringing = Robolectric.buildActivity(AlarmNotificationActivity.class, drive).setup();
        ringing.get().findViewById(R.id.dismissButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AlarmRepository.getInstance(app).getAlarm(saved.getId()).getEnabledState());
        assertEquals(saved.getId(), scheduledId());
    }

    @Test
    public void addMinutesCarriesWholeHoursAndWrapsPastMidnight() {
        Alarm alarm = new Alarm(app, false);
        alarm.setHourOfDay(10);
        alarm.setMinute(50);
        // 10:50 plus 90 minutes carries one whole hour plus 30 minutes to give 12:20; 23:30 plus
        // 45 minutes wraps past midnight to 00:15.
        AlarmUtils.addMinutes(alarm, 90);
        assertEquals(12, alarm.getHourOfDay());
        assertEquals(20, alarm.getMinute());
        alarm.setHourOfDay(23);
        alarm.setMinute(30);
        AlarmUtils.addMinutes(alarm, 45);
        assertEquals(0, alarm.getHourOfDay());
        assertEquals(15, alarm.getMinute());
    }
}
