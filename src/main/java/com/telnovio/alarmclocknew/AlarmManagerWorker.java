/*
 * Runs when an alarm's background job fires and decides whether and how to ring it. doWork reads
 * the alarm id from the job input, clears any earlier alert notification under the shared id 1337,
 * and loads the alarm from the repository. Silenced or built-in alarms only get
 * AlarmUtils.refreshAlarmState. Otherwise, when the ringer is not silent or the silent-mode
 * setting allows it, it may lift Do Not Disturb and pick the alert screen. On Android Q and later
 * it posts a high-priority full-screen notification, and on every version it also starts the
 * screen directly, passing the earlier interruption filter along so the screen can restore it.
 */
package com.telnovio.alarmclocknew;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.safedk.android.utils.Logger;

import data.AlarmRepository;

/**
 * Run by WorkManager; it expects an int under "alarmIdKey" in its input data.
 */
public class AlarmManagerWorker extends Worker {

    public AlarmManagerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent;
        Context context = getApplicationContext();
        Data inputData = getInputData();
        // Falls back to -1 when the key is absent; the id is then passed on as it is to the
        // repository and to both alert intents.
        int alarmId = inputData.getInt("alarmIdKey", -1);
        Alarm alarm;

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The same id 1337 is used when posting the alert below, and AlarmNotificationActivity
            // cancels it again when it opens, so a new alert replaces an earlier one instead of
            // stacking on it.
            notificationManager.cancel(1337);
        }
        alarm = AlarmRepository.getInstance(context).getAlarm(alarmId);

        // Silenced and built-in alarms never ring here; only the state refresh runs for them, and
        // the job still returns success below.
        if (alarm.isSilenced() || alarm.isBuiltIn()) {
            AlarmUtils.refreshAlarmState(getApplicationContext());
        } else {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Stays -1 unless the filter is recorded below; -1 matches no case in the alert
            // screen's restore switch, so nothing is restored there.
            int interruptionFilter = -1;
            // ring only if the phone isn't silenced, unless the alarm is set to work in silent mode
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT || preferences.getBoolean("com.fux.alarmclock.workOnSilenceMode", MyAppClass.workOnSilenceMode)) {
                try {
                    // Only runs on Q and later, with the silent-mode setting on and a filter other
                    // than ALL active. For example, with Do Not Disturb on PRIORITY, PRIORITY is
                    // stored and the filter is then switched to ALL so the alarm can be heard.
                    if (preferences.getBoolean("com.fux.alarmclock.workOnSilenceMode", MyAppClass.workOnSilenceMode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
                        // remember the current filter so the alert screen can restore it
                        switch (notificationManager.getCurrentInterruptionFilter()) {
                            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALARMS;
                                break;
                            case NotificationManager.INTERRUPTION_FILTER_ALL:
                                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
                                break;
                            case NotificationManager.INTERRUPTION_FILTER_NONE:
                                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_NONE;
                                break;
                            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_PRIORITY;
                                break;
                            case NotificationManager.INTERRUPTION_FILTER_UNKNOWN:
                                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
                                break;
                        }


                        // change the interruption filter only if notification policy access is granted
                        try {
                            // Without policy access the filter is left as it was, and any
                            // SecurityException is swallowed, but the alarm still goes on to ring.
                            if (notificationManager.isNotificationPolicyAccessGranted()) {
                                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                            }
                        } catch (SecurityException ignored) {
                        }

                    }
                } catch (NoSuchMethodError ignored) {

                }


                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK drops any activities already in that task so the alert starts fresh.
                intent = new Intent(getApplicationContext(), AlarmNotificationActivity.class);
                intent.putExtra("id", alarmId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                // quick alarms open the wake-up check screen instead
                if (alarm.getQuickAlarm() == 1) {
                    // Replaces the whole intent, so the id extra and the flags have to be set
                    // again on the new one.
                    intent = new Intent(getApplicationContext(), CheckIAmAwakeActivity.class);
                    intent.putExtra("id", alarmId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                // pass the previous interruption filter so the alert screen can restore it
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Sent only on Q and later, matching the alert screen, which also restores the
                    // filter only on Q and later.
                    intent.putExtra("interruptionFilter", interruptionFilter);

                    // A channel's sound is fixed once the channel exists, so the tone of the alarm
                    // that first created it stays on the channel even when later alarms use other
                    // tones.
                    if (notificationManager.getNotificationChannel("channel_whateverC") == null) {   // create the channel only if doesn't exist

                        NotificationChannel notificationChannel = new NotificationChannel("channel_whateverC", getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setSound(alarm.getTone(), new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
                        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);


                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    // set the alarm stream volume to max
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Raises the alarm stream to its maximum before posting; the flag asks the
                    // system to drop any queued sound or vibration for this change.
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    try {
                        // buildNotification wraps the same intent as a full-screen intent, so the
                        // system can also open the alert screen from the notification.
                        notificationManager.notify(1337, buildNotification(context, intent, alarm).build());
                    } catch (Exception e) {
                        // Any exception from the first post triggers one retry after clearing the
                        // sound on the channel; if the retry also fails, the alert screen is still
                        // started directly below.
                        NotificationChannel existingChannel = notificationManager.getNotificationChannel("channel_whateverC");
                        existingChannel.setSound(null, new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
                        notificationManager.createNotificationChannel(existingChannel);
                        try {
                            notificationManager.notify(1337, buildNotification(context, intent, alarm).build());
                        } catch (Exception ignored) {
                        }
                    }
                }

                // also start the alert screen directly
                startActivitySafely(context, intent);

                // Marks the alert screen as open; AlarmNotificationActivity sets this flag back to
                // false in onStop.
                preferences.edit().putBoolean("alertScreenIsOpen", true).apply();

            }
        }
        // Success is returned on every path, including when the alarm is skipped for silent mode,
        // so WorkManager does not retry the job.
        return Result.success();
    }

    /**
     * Builds, but does not post, the alert notification on the channel id created in doWork. The
     * sound, priority and defaults set here take effect before Android O; from Android O on, the
     * channel's settings govern. The body text and big text hold the same formatted isAwake
     * string.
     */
    private NotificationCompat.Builder buildNotification(Context context, Intent intent, Alarm alarm) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_whateverC");
        notificationBuilder
                .setAutoCancel(true)
                .setSound(alarm.getTone())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.isAwake, context.getString(R.string.app_name))))
                .setContentText(context.getString(R.string.isAwake, context.getString(R.string.app_name)))
                .setFullScreenIntent(createAlarmPendingIntent(context, intent), true);
        return notificationBuilder;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means calls for the same target activity return one
     * PendingIntent whose extras are replaced by the latest intent's, so the newest alarm id wins;
     * FLAG_IMMUTABLE stops others from filling in its intent.
     */
    private PendingIntent createAlarmPendingIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts the activity unless the intent is null; the log line is written first on every call,
     * null or not.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
