/*
 * Counts down a single timer with CountDownTimer while the service stays in the foreground,
 * keeping the remaining time in the shared TimerStateNotifier. Each start command fetches that
 * instance, marks it active and starts a countdown from its stored remaining milliseconds, ticking
 * every 40 ms. The notification and beeps update only when the whole-second value changes. On
 * finish the state is set to zero and inactive, and the service stops itself one second later. The
 * sound setting is read once from the default shared preferences in onCreate.
 */
package com.telnovio.alarmclocknew.stopwatch;

import app.timer.TimerStateNotifier;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.util.Locale;

public class TimerService extends Service {
    private final IBinder binder = new TimerLocalBinder();
    private CountDownTimer countDownTimer;
    private TimerStateNotifier timerState;
    /**
     * Starts at -1 so the first tick always counts as a new second.
     */
    private long lastSecond = -1;
    ToneGenerator toneGenerator;
    SharedPreferences preferences;
    private boolean soundOn;

    private Notification buildNotification(String time) {
        String title = getString(R.string.timer_notification_title);
        String text = getString(R.string.timer_notification_text, time);
        String[] actionToExtraKeys = new String[] {"showFragment"};
        String[] actionToExtraDestinations = new String[] {
                "TimerFragment"};

        Notification notification = AlarmUtils.buildNotification(
                this, StopwatchTimerActivity.class, R.drawable.timer_notification_icon,
                title, text, actionToExtraKeys, actionToExtraDestinations, "TimerChannel");

        return notification;
    }

    private void createChannel() {
        AlarmUtils.createNotificationChannel(this, getString(R.string.timer_channel_name),
                getString(R.string.timer_channel_description), "TimerChannel", 2);
    }

    /**
     * Beeps only under four seconds left: 2,500 ms splits into second 2 and gives a short pip, and
     * 999 ms gives second 0 and the long final pip. onTick calls this once per distinct second.
     */
    private void beepOnCountdown(long remainingMillis) {
        int hours = (int) (remainingMillis / 3_600_000);
        int minutes = (int) ((remainingMillis % 3_600_000) / 60_000);
        int seconds = (int) ((remainingMillis % 60_000) / 1_000);
        if (hours == 0 && minutes == 0 && seconds <= 3 && seconds >= 0) {
            if (soundOn) {
                if (seconds == 0) {
                    playFinalBeep();
                } else {
                    playBeep();
                }
            }
        }
    }

    private void playFinalBeep() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP, 1_000);
        // The release is delayed one second so the final one-second tone can finish first; the
        // no-argument Handler posts on the calling thread's looper.
        new Handler().postDelayed(toneGenerator::release, 1_000);
    }

    private void playBeep() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_PIP, 200);
    }

    private void startCountdown() {
        TimerStateNotifier.getInstance().setActive(true);

        // Starts from whatever remaining time the shared state holds, so a new start command
        // resumes from the stored value rather than a fixed duration.
        countDownTimer = new CountDownTimer(timerState.getRemainingMillis(), 40) {
            private void finishService() {
                stopForeground(true);
                stopSelf();
            }

            @Override
            public void onFinish() {
                timerState.setRemainingMillis(0);
                timerState.setActive(false);

                // Waiting one second before stopping gives the final beep time to play with the
                // service still alive.
                new Handler().postDelayed(() -> finishService(), 1_000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                timerState.setRemainingMillis(millisUntilFinished);
                long currentSeconds = millisUntilFinished / 1_000;
                // Ticks at 4,960 ms and 4,920 ms both give 4, so only the first updates the
                // notification and checks the beeps.
                if (currentSeconds != lastSecond) {
                    lastSecond = currentSeconds;
                    updateNotification(timerState.getRemainingMillis());
                    beepOnCountdown(timerState.getRemainingMillis());
                }
            }
        }.start();
    }

    private void updateNotification(long remainingMillis) {
        int hours = (int) (remainingMillis / 3_600_000);
        int minutes = (int) ((remainingMillis % 3_600_000) / 60_000);
        int seconds = (int) ((remainingMillis % 60_000) / 1_000);

        // Hours are not wrapped: 3,723,000 ms shows as 1:02:03.
        String text = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        AlarmUtils.showNotification(this, 22, buildNotification(text));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
        // Uses id 22, the same as updateNotification, so countdown updates replace this starting
        // notification.
        startForeground(22, buildNotification("0:00.00"));

        toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sound stays on unless the "soundPRef" preference is set to false.
        soundOn = preferences.getBoolean("soundPRef", true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timerState = TimerStateNotifier.getInstance();
        timerState.setActive(true);
        startCountdown();

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerState.setActive(false);
    }

    /**
     * Has no methods; onBind returns it only so that binding succeeds.
     */
    public class TimerLocalBinder extends Binder {

    }
}
