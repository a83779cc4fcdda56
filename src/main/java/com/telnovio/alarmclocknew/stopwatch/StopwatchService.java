/*
 * Shows the elapsed time of a running stopwatch in an ongoing notification while the service stays
 * in the foreground. onCreate creates the channel, goes to the foreground with a starting text and
 * takes the shared SessionState instance. onStartCommand then posts a main-thread runnable that
 * adds the time since the run start to the banked milliseconds and reposts the notification every
 * 100 ms. The loop stops rescheduling itself once the clock reports it is not running, and
 * onDestroy removes any pending tick.
 */
package com.telnovio.alarmclocknew.stopwatch;

import app.timer.SessionState;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

import java.util.Locale;

public class StopwatchService extends Service {
    private Handler handler;
    private Runnable tickRunnable;
    SessionState clock;

    private Notification buildNotification(String time) {
        String title = getString(R.string.stopwatch_notification_title);
        String text = getString(R.string.stopwatch_notification_text, time);

        String[] actionToExtraKeys = new String[] {"showFragment"};
        String[] actionToExtraDestinations = new String[] {
                "StopwatchFragment"};

        Notification notification = AlarmUtils.buildNotification(
                this, StopwatchTimerActivity.class, R.drawable.stopwatch_notification_icon,
                title, text, actionToExtraKeys, actionToExtraDestinations, "StopwatchChannel");

        return notification;
    }

    private void createChannel() {
        AlarmUtils.createNotificationChannel(this, getString(R.string.stopwatch_service_channel_name),
                getString(R.string.stopwatch_service_channel_description), "StopwatchChannel", 2);
    }

    /**
     * Hours wrap at 24 and are dropped when zero: 90,061,000 ms (25 h 1 min 1 s) gives 01:01:01,
     * while 61,000 ms gives 01:01.
     */
    private String formatElapsed(long millis) {
        long hours = (millis / 3600000) % 24;
        long minutes = (millis / 60000) % 60;
        long seconds = (millis / 1000) % 60;

        if (hours > 0) {
            return String.format(Locale.getDefault(),
                    "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(),
                    "%02d:%02d", minutes, seconds);
        }
    }

    private void updateNotification(String time) {
        AlarmUtils.showNotification(this, 11, buildNotification(time));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();
        // Uses the same id 11 as updateNotification, so each tick replaces this notification
        // instead of adding a new one.
        startForeground(11, buildNotification("00:00.00"));
        handler = new Handler(Looper.getMainLooper());
        clock = SessionState.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The runnable reads the clock again on every pass, so changes to the shared state are
        // picked up on the next tick.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (clock.isRunning()) {
                    // stored time plus the time passed since the stored timestamp
                    final long elapsed = clock.getBankedMillis()
                            + (System.currentTimeMillis() - (clock.getRunStartMillis()));

                    updateNotification(formatElapsed(elapsed));

                    // Reschedules only while the clock is running; once it stops, the loop ends
                    // and only a new start command begins another one.
                    handler.postDelayed(this, 100);
                }
            }
        };

        handler.post(tickRunnable);

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read, so a restart simply starts the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the runnable cannot keep posting notifications after the
        // service is destroyed.
        handler.removeCallbacks(tickRunnable);
    }
}
