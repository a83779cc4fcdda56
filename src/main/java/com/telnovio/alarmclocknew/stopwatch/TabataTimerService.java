/*
 * Runs an interval workout through a CountdownController while the service stays in the foreground
 * with a progress notification. A START_TIMER command turns the extras into milliseconds, builds
 * and starts the controller, marks the shared TimerStatusHolder as running and broadcasts the
 * first phase. The controller then calls onTick, onPhaseChanged and onFinished, which pass the
 * state on as local broadcasts and play countdown beeps. Bound clients get the instance through
 * TabataLocalBinder to read state, pause, skip, cancel or switch sound. A separate main-thread
 * runnable refreshes the notification every 500 ms until the timer pauses, and togglePause
 * restarts it on resume.
 */
package com.telnovio.alarmclocknew.stopwatch;

import app.timer.CountdownController;
import app.timer.CountdownController.TimerPhase;
import app.timer.TimerStatusHolder;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

public class TabataTimerService extends Service implements CountdownController.TimerListener {
    /**
     * Returned from onBind so a bound client can call this instance's public methods directly.
     */
    private final IBinder binder = new TabataLocalBinder();
    private CountdownController tabataTimer;
    private Handler handler;
    private Runnable tickRunnable;
    private ToneGenerator toneGenerator;
    /**
     * Starts as false and only setSoundEnabled changes it, so no beeps play until a bound client
     * turns sound on.
     */
    private boolean soundEnabled;
    private TimerStatusHolder wakeController;

    private Notification buildNotification(String text) {
        String title = getString(R.string.tabata_notification_title);

        String[] actionToExtraKeys = new String[] {"showFragment"};
        String[] actionToExtraDestinations = new String[] {"TabataFragment"};

        Notification notification = AlarmUtils.buildNotification(
                this, StopwatchTimerActivity.class, R.drawable.timer_notification_icon,
                title, text, actionToExtraKeys, actionToExtraDestinations, "TabataTimerChannel");

        return notification;
    }

    private void createChannel() {
        AlarmUtils.createNotificationChannel(this, getString(R.string.tabata_channel_name),
                getString(R.string.tabata_channel_description),
                "TabataTimerChannel", 2);
    }

    /**
     * Any phase not listed falls back to the prepare label.
     */
    private String phaseLabel(TimerPhase phase) {
        switch (phase) {
            case PREPARE: return getString(R.string.tabata_phase_prepare);
            case WORK:    return getString(R.string.tabata_phase_work);
            case REST:    return getString(R.string.tabata_phase_rest);
            case REST_BETWEEN_SETS: return getString(R.string.tabata_phase_rest_between_sets);
            default:      return getString(R.string.tabata_phase_prepare);
        }
    }

    /**
     * Only this beep checks soundEnabled and a null generator itself; playBeepFor and playTickBeep
     * are reached only from onTick after its soundEnabled check.
     */
    private void playStartBeep() {
        if (!soundEnabled) return;
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1_000);
        }
    }

    private void playBeepFor(int duration) {
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, duration);
    }

    private void playTickBeep() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
    }

    /**
     * Removing the previous runnable first keeps a single refresh loop alive, so calling this
     * again on every resume does not stack loops.
     */
    private void startTicking() {
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // While paused the runnable returns without reposting, which ends the loop until
                // togglePause calls startTicking again.
                if (!tabataTimer.isPaused()) {
                    updateNotification(getString(R.string.tabata_notification_text,
                            phaseLabel(tabataTimer.getPhase()),
                            AlarmUtils.formatDuration(tabataTimer.getMillisRemaining())));
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.post(tickRunnable);
    }

    /**
     * All four durations share one unit chosen by isMinutes: workTime 20 becomes 20,000 ms, or
     * 1,200,000 ms when isMinutes is true. Sets and cycles are passed unscaled, and missing long
     * or int keys read as 0.
     */
    private void initTimer(Bundle values) {
        final long prepTime = values.getLong("prepTime");
        final long workTime = values.getLong("workTime");
        final long restTime = values.getLong("restTime");
        final long restBetweenSets = values.getLong("restBetweenSets");
        final int sets = values.getInt("sets");
        final int cycles = values.getInt("cycles");
        final boolean minutes = values.getBoolean("isMinutes", false);
        final long multiplier = minutes ? 60_000L : 1_000L;

        tabataTimer = new CountdownController(
                prepTime * multiplier, workTime * multiplier, restTime * multiplier,
                restBetweenSets * multiplier, sets, cycles);
        // Registers this service for the callbacks below, which carry the broadcasts and beeps.
        tabataTimer.setListener(this);
    }

    private void startForegroundNotification() {
        // Passes null as the text; the loop started in startTicking replaces it on its first pass.
        startForeground(33, buildNotification(null));
    }

    private void updateNotification(String time) {
        AlarmUtils.showNotification(this, 33, buildNotification(time));
    }

    @Override
    public void onFinished() {
        // Plays the one-second beep, which still respects soundEnabled. It then marks the status
        // holder as not running and reset, tells listeners with TABATA_FINISH, removes the
        // notification and stops the service, which leads to onDestroy.
        playStartBeep();

        wakeController.setRunningData(false);
        wakeController.setResetData(true);

        Intent finishIntent = new Intent("TABATA_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);

        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onTick(long totalTimeLeft, long totalTimeElapsed, long phaseTimeLeft) {
        Intent intent = new Intent("TABATA_TICK");
        intent.putExtra("totalTimeLeft", totalTimeLeft);
        intent.putExtra("elapsedTime", totalTimeElapsed);
        intent.putExtra("currentPhaseTimeLeft", phaseTimeLeft);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (soundEnabled) {
            // short ticks during the last seconds of a phase, a longer beep at its end
            long secLeft = (phaseTimeLeft + 1000) / 1000;
            if (secLeft <= 4 && secLeft > 1) {
                playTickBeep();
            } else if (secLeft == 1) {
                // Phase time equal to total time means this is the last phase, so the end of the
                // whole workout gets a 2-second beep instead of 500 ms.
                if (phaseTimeLeft == totalTimeLeft) {
                    playBeepFor(2_000);
                } else {
                    playBeepFor(500);
                }
            }
        }
    }

    @Override
    public void onPhaseChanged(TimerPhase phase) {
        // Reads the set and cycle from the controller at the moment of the change, so receivers
        // see the values for the new phase.
        Intent phaseIntent = new Intent("TABATA_PHASE_CHANGE");
        phaseIntent.putExtra("phase", phase.name());
        phaseIntent.putExtra("currentSet", tabataTimer.getCurrentSet());
        phaseIntent.putExtra("currentCycle", tabataTimer.getCurrentCycle());
        LocalBroadcastManager.getInstance(this).sendBroadcast(phaseIntent);
    }

    /**
     * Returns null before the first START_TIMER; otherwise the bundle holds enough for a client
     * that rebinds to redraw the phase, counters, remaining times and pause state.
     */
    public Bundle getState() {
        if (tabataTimer == null) {
            return null;
        }
        Bundle state = new Bundle();
        state.putString("currentPhase", tabataTimer.getPhase().name());
        state.putInt("currentSet", tabataTimer.getCurrentSet());
        state.putInt("currentCycle", tabataTimer.getCurrentCycle());
        state.putLong("currentPhaseTimeLeft", tabataTimer.getMillisRemaining());
        state.putLong("totalTimeLeft", tabataTimer.getTotalRemaining());
        state.putInt("initialSets", tabataTimer.getSets());
        state.putInt("initialCycles", tabataTimer.getCycles());
        state.putBoolean("isPaused", tabataTimer.isPaused());
        return state;
    }

    /**
     * Yields 0 before a controller exists.
     */
    public long getTotalDuration() {
        return (tabataTimer != null) ? tabataTimer.getTotalDuration() : 0L;
    }

    /**
     * Does nothing before the first START_TIMER has created a controller.
     */
    public void cancelTimer() {
        if (tabataTimer != null) {
            tabataTimer.reset();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createChannel();

        handler = new Handler(Looper.getMainLooper());
        // One generator on the alarm stream at full volume serves every beep for this instance and
        // is released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

        wakeController = TimerStatusHolder.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or the null intent that follows a START_STICKY restart, leaves the
        // timer untouched.
        if (intent != null && "START_TIMER".equals(intent.getAction())) {
            if (tabataTimer != null) {
                // Releases the old controller before initTimer replaces it, so a second
                // START_TIMER does not leave two running.
                tabataTimer.release();
            }
            // Goes to the foreground before reading extras, so the service is in the foreground
            // even when no extras arrive.
            startForegroundNotification();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                initTimer(extras);
                tabataTimer.start();
                wakeController.setRunningData(true);
                wakeController.setResetData(false);

                // The first phase is derived from the extras rather than read from the controller:
                // PREPARE when prepTime is above 0, otherwise WORK, with set and cycle both 1.
                TimerPhase phase = extras.getLong("prepTime") > 0
                        ? TimerPhase.PREPARE : TimerPhase.WORK;

                Intent startIntent = new Intent("TABATA_PHASE_CHANGE");
                startIntent.putExtra("phase", phase.name());
                startIntent.putExtra("currentSet", 1);
                startIntent.putExtra("currentCycle", 1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent);
            }
            startTicking();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        // Both flags are cleared here, after onFinished has already set reset to true.
        wakeController.setRunningData(false);
        wakeController.setResetData(false);
        if (tabataTimer != null) {
            tabataTimer.release();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void skipPhase() {
        if (tabataTimer != null) {
            tabataTimer.skipPhase();
        }
    }

    /**
     * After toggling, the new pause state is broadcast. Pausing leaves the foreground and removes
     * the notification; resuming re-enters the foreground with id 33 and starts the refresh loop
     * again, since that loop stopped itself while paused.
     */
    public void togglePause() {
        if (tabataTimer != null) {
            tabataTimer.toggle();
            Intent pauseIntent = new Intent("TABATA_PAUSE_STATE_CHANGED");
            pauseIntent.putExtra("isPaused", tabataTimer.isPaused());
            LocalBroadcastManager.getInstance(this).sendBroadcast(pauseIntent);

            if (tabataTimer.isPaused()) {
                stopForeground(true);
            } else {
                startForeground(33, buildNotification(null));
                startTicking();
            }
        }
    }

    /**
     * Binder handed out by onBind; getService exposes the running service itself.
     */
    public class TabataLocalBinder extends Binder {
        public TabataTimerService getService() {
            return TabataTimerService.this;
        }
    }
}
