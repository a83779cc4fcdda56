/*
 * Reads alarms through AlarmDatabase cursors, which are always closed in finally. It keeps three
 * values in a private preferences file: the scheduled alarm's id, its absolute trigger time, and
 * the id of the alarm that rang. getNextAlarm(true) writes the first two, a preference listener
 * writes the third when the alert screen opens, getCurrentAlarm reads all three, and finishAll
 * clears them. Nothing counts as ringing until getNextAlarm(true) has run.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.Alarm;
import com.telnovio.alarmclocknew.AlarmDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The alarms stored in AlarmDatabase, read as Alarm objects, plus the bookkeeping of the alarm
 * that is scheduled. Only one alarm is handed to AlarmManager at a time (AlarmUtils.scheduleNextAlarm
 * takes it from getNextAlarm(true)); it is remembered here with its trigger time, so that once it
 * has fired, finishAll and resetAll know which alarm rang.
 */
public class AlarmRepository {

    /**
     * The bookkeeping lives in its own file. The default preferences are only read here, for
     * alertScreenIsOpen.
     */
    private static final String STATE_PREFS = "alarm_repository";
    private static final String KEY_SCHEDULED_ID = "scheduledAlarmId";
    private static final String KEY_SCHEDULED_TIME = "scheduledAlarmTime";
    /**
     * This is the id of the alarm whose alert screen opened. An absent value reads as -1, meaning
     * none has rung.
     */
    private static final String KEY_RANG_ID = "rangAlarmId";

    private static AlarmRepository instance;

    private final Context appContext;
    private final AlarmDatabase database;
    private final SharedPreferences state;
    private final SharedPreferences preferences;

    /**
     * The worker sets alertScreenIsOpen once it has opened the alert screen for the scheduled
     * alarm: that alarm is then the one that rang. Held here, as the preferences keep their
     * listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener alertScreenListener;

    private AlarmRepository(Context appContext) {
        this.appContext = appContext;
        this.database = new AlarmDatabase(appContext);
        this.state = appContext.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.alertScreenListener = (prefs, key) -> {
            // Only a change to true counts. The rang id copies whatever is scheduled at that
            // moment, or -1 if nothing is.
            if ("alertScreenIsOpen".equals(key) && prefs.getBoolean(key, false)) {
                state.edit().putInt(KEY_RANG_ID, state.getInt(KEY_SCHEDULED_ID, -1)).apply();
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(alertScreenListener);
    }

    /**
     * One instance per application context (a new application, as in a fresh test, gets a new
     * one).
     */
    public static synchronized AlarmRepository getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity. A different application context gets a new repository
        // with its own database, state and listener.
        if (instance == null || instance.appContext != appContext) {
            instance = new AlarmRepository(appContext);
        }
        return instance;
    }

    /**
     * The stored alarm with this id, or null when there is none.
     */
    public Alarm getAlarm(int id) {
        AlarmDatabase.AlarmCursor cursor = database.getAlarmById(id);
        try {
            // Only the first row is used. The finally block closes the cursor even when toAlarm
            // throws.
            if (cursor.moveToFirst()) {
                return cursor.toAlarm();
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored alarms in the database's order (hour, then minute). The flags filter as in
     * AlarmDatabase.queryAlarms: false leaves out snooze and quick alarms, or built-in alarms.
     */
    public List<Alarm> queryAlarms(boolean quickAlarms, boolean builtInAlarms) {
        List<Alarm> alarms = new ArrayList<>();
        AlarmDatabase.AlarmCursor cursor = database.queryAlarms(quickAlarms, builtInAlarms);
        try {
            while (cursor.moveToNext()) {
                alarms.add(cursor.toAlarm());
            }
        } finally {
            cursor.close();
        }
        return alarms;
    }

    /**
     * Same alarms as queryAlarms, soonest next trigger first.
     */
    public List<Alarm> getAlarms(boolean quickAlarms, boolean builtInAlarms) {
        List<Alarm> alarms = queryAlarms(quickAlarms, builtInAlarms);
        // The sort is in place, but queryAlarms builds a new list on every call, so no caller's
        // list is reordered.
        Collections.sort(alarms);
        return alarms;
    }

    /**
     * The enabled alarm that triggers soonest, or null. refreshAll true takes every alarm and
     * records the result as the scheduled alarm (AlarmUtils schedules exactly this one). false
     * leaves built-in alarms out, which setAlarm schedules on their own exact path, and records
     * nothing, so looking up the next alarm for display never changes what is scheduled.
     */
    public Alarm getNextAlarm(boolean refreshAll) {
        Alarm next = null;
        // The second flag is refreshAll, so built-in alarms are included only when refreshing. The
        // list is sorted, so the first alarm with state 1 is the soonest enabled one.
        for (Alarm alarm : getAlarms(true, refreshAll)) {
            if (alarm.getEnabledState() == 1) {
                next = alarm;
                break;
            }
        }
        if (refreshAll) {
            SharedPreferences.Editor editor = state.edit();
            if (next != null) {
                editor.putInt(KEY_SCHEDULED_ID, next.getId())
                        .putLong(KEY_SCHEDULED_TIME, now() + next.nextTriggerMillis());
            } else {
                editor.remove(KEY_SCHEDULED_ID).remove(KEY_SCHEDULED_TIME);
            }
            // state.getInt still reads the stored rang id, because this editor's changes are not
            // applied yet. The rang id survives only when the same alarm is scheduled again.
            if (next == null || next.getId() != state.getInt(KEY_RANG_ID, -1)) {
                editor.remove(KEY_RANG_ID); // another alarm is scheduled: it has not rung yet
            }
            editor.apply();
        }
        return next;
    }

    /**
     * The profile alarm is the built-in alarm, if one is stored.
     */
    public Alarm getProfileAlarm() {
        // Returns the first built-in alarm in database order; any further built-in alarms are
        // ignored.
        for (Alarm alarm : queryAlarms(true, true)) {
            if (alarm.isBuiltIn()) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * True when a profile alarm is stored and switched on.
     */
    public boolean isProfileActive() {
        Alarm profileAlarm = getProfileAlarm();
        return profileAlarm != null && profileAlarm.getEnabledState() == 1;
    }

    /**
     * The alarm that is ringing: the scheduled alarm once its time has come, or while the alert
     * screen the worker opened for it is open. Null otherwise (nothing scheduled, or it is still
     * ahead, as in a test drive, or it was scheduled after the alarm that rang was finished).
     */
    public Alarm getCurrentAlarm() {
        int id = state.getInt(KEY_SCHEDULED_ID, -1);
        if (id == -1) {
            return null;
        }
        // A missing time reads as Long.MAX_VALUE, which now() never reaches. In that case the
        // alarm counts as ringing only through the rang id while the alert screen is open.
        boolean due = now() >= state.getLong(KEY_SCHEDULED_TIME, Long.MAX_VALUE)
                || (id == state.getInt(KEY_RANG_ID, -1) && preferences.getBoolean("alertScreenIsOpen", false));
        return due ? getAlarm(id) : null;
    }

    /**
     * Ends the alarm that rang, and every other alarm set for the same minute: a snooze or quick
     * alarm is deleted, an alarm without repeat days is switched off. Repeating alarms stay on,
     * their next trigger is simply their next active day.
     */
    public void finishAll() {
        Alarm current = getCurrentAlarm();
        if (current == null) {
            return;
        }
        for (Alarm alarm : queryAlarms(true, true)) {
            // The current alarm is matched by id whatever its state. Other alarms at the same hour
            // and minute are finished only when enabled, so a switched-off alarm at that minute is
            // left alone.
            if (alarm.getId() == current.getId()
                    || (alarm.getEnabledState() == 1 && alarm.getHourOfDay() == current.getHourOfDay()
                    && alarm.getMinute() == current.getMinute())) {
                finish(alarm);
            }
        }
        // All three keys are removed, so getCurrentAlarm returns null until getNextAlarm(true)
        // runs again.
        state.edit().remove(KEY_SCHEDULED_ID).remove(KEY_SCHEDULED_TIME).remove(KEY_RANG_ID).apply();
    }

    /**
     * Before a snooze or launch-app alarm is added: the alarm that rang is finished as in
     * finishAll, and every other snooze and quick alarm is deleted, so the one added next is the
     * only follow-up.
     */
    public void resetAll() {
        finishAll();
        // This is a fresh query after finishAll, so alarms it already deleted are not seen again.
        for (Alarm alarm : queryAlarms(true, true)) {
            if (alarm.isSnoozeAlarm() || alarm.getQuickAlarm() != -1) {
                database.deleteAlarm(alarm.getId());
            }
        }
    }

    private void finish(Alarm alarm) {
        if (alarm.isSnoozeAlarm() || alarm.getQuickAlarm() != -1) {
            database.deleteAlarm(alarm.getId());
        } else if (alarm.hasNoActiveDays() && !alarm.isBuiltIn()) {
            alarm.setEnabledState(-1);
            database.updateAlarm(alarm);
        }
    }

    private static long now() {
        // Returns wall-clock milliseconds, the same scale as the absolute times stored under
        // KEY_SCHEDULED_TIME.
        return Calendar.getInstance().getTimeInMillis();
    }
}
