/*
 * Handles one broadcast that withdraws a single stored alarm ahead of time. It reads the alarm
 * through AlarmRepository, writes the change through a new AlarmDatabase, and then reschedules.
 */
package com.telnovio.alarmclocknew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import data.AlarmRepository;

/**
 * Receives the cancel action of the next-alarm notification (AlarmUtils.showAlarmNotification),
 * which names the alarm under "com.fux.alarmclock.alarm_id". That alarm is skipped: a snooze or
 * quick alarm is deleted, a repeating alarm skips only its next occurrence (its override, cleared
 * when it next rings), any other alarm is switched off. Then the alarms are rescheduled, so the
 * one after it is set, and the notification is brought up to date for that one.
 */
public class CreateNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1. getAlarm returns null whenever no stored row has the id, and
        // then nothing is cancelled or changed.
        int alarmId = intent.getIntExtra("com.fux.alarmclock.alarm_id", -1);
        Alarm alarm = AlarmRepository.getInstance(context).getAlarm(alarmId);
        if (alarm == null) {
            return;
        }

        // Cancelled while the alarm is still stored, so its PendingIntent is rebuilt and matched.
        AlarmUtils.cancelAllAlarms(context);
        AlarmDatabase database = new AlarmDatabase(context);
        // The snooze and quick test comes first, so such an alarm is deleted even when it has
        // active days.
        if (alarm.isSnoozeAlarm() || alarm.getQuickAlarm() != -1) {
            database.deleteAlarm(alarm.getId());
        } else if (!alarm.hasNoActiveDays()) {
            alarm.skipNextOccurrence();
            database.updateAlarm(alarm);
        } else {
            alarm.setEnabledState(-1);
            database.updateAlarm(alarm);
        }
        // This runs after the database write, so rescheduling and the notification see the skipped
        // or removed alarm.
        AlarmUtils.refreshAlarmState(context);
        AlarmUtils.showAlarmNotification(context);
    }
}
