/*
 * Stores alarms in one SQLite table through SQLiteOpenHelper. toContentValues flattens an Alarm
 * into a row for insertAlarm and updateAlarm, and AlarmCursor.toAlarm rebuilds an Alarm from the
 * cursor's current row. Rows are keyed by the alarm's own id rather than a generated one.
 * queryAlarms filters rows by alarm kind and sorts them by hour and minute. onCreate builds the
 * full table, while onUpgrade adds whatever columns an older file lacks.
 */
package com.telnovio.alarmclocknew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Schema version 6. Flags are stored as 1 for true and -1 for false, and reads test only for 1, so
 * any other value means false.
 */
public class AlarmDatabase extends SQLiteOpenHelper {

    static final String ALARM_TABLE = "alarm";

    private static final String COL_ID = "_id";
    private static final String COL_LABEL = "label";
    /**
     * Holds Alarm.enabledState unchanged, not as a 1/-1 flag.
     */
    private static final String COL_IS_ON = "is_on";
    private static final String COL_IS_SNOOZE = "is_snooze"; // 1 for snooze alarms, -1 otherwise
    /**
     * Seven comma-terminated booleans, Sunday first.
     */
    private static final String COL_ACTIVE_DAYS = "active_days";
    private static final String COL_HOUR_OF_DAY = "hour_of_day";
    private static final String COL_MINUTE = "minute";
    private static final String COL_TONE = "tone";
    private static final String COL_TONE_TITLE = "toneTitle";
    private static final String COL_TONE_TYPE = "toneType";
    private static final String COL_VOLUME = "volume";
    private static final String COL_IS_SNOOZE_ALLOWED = "IsSnoozeAllowed";
    private static final String COL_IS_BUILT_IN_ALARM = "isBuiltInAlarm";
    /**
     * Holds Alarm.getQuickAlarm as is; queryAlarms treats only -1 as "not quick".
     */
    private static final String COL_IS_THIS_A_QUICK_ALARM = "is_it_quick_alarm";
    private static final String COL_NUM_OF_SNOOZES = "maxNumOfSnoozes";
    private static final String COL_SNOOZE_TIME = "timeBetweenSnoozes";
    private static final String COL_OVERRIDE = "override_day"; // Alarm's override, -1 for none

    private Context appContext;

    public AlarmDatabase(Context context){
        // Files with a version below 6 go through onUpgrade on first open.
        super (context , "alarms.sqlite" , null ,6);
        appContext = context.getApplicationContext();
    }

    private ContentValues toContentValues(Alarm alarm){
        ContentValues cv = new ContentValues();
        // The id is written explicitly, so each row's primary key equals Alarm.getId().
        cv.put(COL_ID,alarm.getId());
        cv.put(COL_LABEL,alarm.toString());

        // For Sunday and Saturday this builds "true,false,false,false,false,false,true,".
        // String.split in toAlarm drops the trailing empty entry, leaving seven.
        String activeDays = "";
        for (int counter = 0; counter<7; counter++) {
            activeDays+= (alarm.isDayActive(counter) + ",");
        }
        cv.put(COL_ACTIVE_DAYS,activeDays);

        cv.put(COL_VOLUME,alarm.getVolume());
        cv.put(COL_IS_ON,alarm.getEnabledState());
        if(alarm.isSnoozeAlarm()) cv.put(COL_IS_SNOOZE,1);
        else cv.put(COL_IS_SNOOZE,-1);

        cv.put(COL_HOUR_OF_DAY,alarm.getHourOfDay());
        cv.put(COL_MINUTE,alarm.getMinute());

        // A null tone leaves the column out, so an inserted row holds NULL there, which toAlarm
        // turns back into a null tone.
        if(alarm.getTone() != null)
            cv.put(COL_TONE,alarm.getTone().toString());

        cv.put(COL_TONE_TYPE,alarm.getToneType());
        cv.put(COL_TONE_TITLE,alarm.getToneTitle());
        if(alarm.isSnoozeAllowed()) cv.put(COL_IS_SNOOZE_ALLOWED,1);
        else cv.put(COL_IS_SNOOZE_ALLOWED,-1);
        if(alarm.isBuiltIn()) cv.put(COL_IS_BUILT_IN_ALARM,1);
        else cv.put(COL_IS_BUILT_IN_ALARM,-1);

        cv.put(COL_SNOOZE_TIME,alarm.getSnoozeTime());
        cv.put(COL_NUM_OF_SNOOZES,alarm.getMaxSnoozes());

        cv.put(COL_IS_THIS_A_QUICK_ALARM,alarm.getQuickAlarm());
        cv.put(COL_OVERRIDE,alarm.getOverride());
        return cv;
    }

    public int deleteAlarm(long id) {
        // Returns the number of rows removed, 0 when no row has the id.
        return getWritableDatabase().delete(ALARM_TABLE,COL_ID+" = ?",new String[] { String.valueOf(id)});
    }

    long insertAlarm(Alarm alarm) {
        ContentValues cv = toContentValues(alarm);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // when a row with the same id already exists.
        return getWritableDatabase().insert(ALARM_TABLE, null, cv);
    }

    public AlarmCursor getAlarmById(int alarmId){
        // The returned cursor starts before its single row. Callers must move onto it first,
        // because toAlarm returns null while the cursor is before the first row.
        Cursor wrapped = getReadableDatabase().query(ALARM_TABLE, /* select all columns: */null, COL_ID + "= ?",
                new String[] { String.valueOf(alarmId) }, // select args
                null, // group by
                null, // having
                null, // order by
                "1"); // limit

        return new AlarmCursor(wrapped,appContext);
    }

    /**
     * Both true: every row. Only isQuickAlarm false: drops snooze and quick rows but keeps
     * built-in ones. Only isBuiltInAlarm false: drops built-in rows but keeps snooze and quick
     * ones. Both false: only plain alarms. Columns are compared with -1, so any other stored value
     * counts as set.
     */
    public AlarmCursor queryAlarms(boolean isQuickAlarm, boolean isBuiltInAlarm) {
            // conditions := snooze? , quickAlarm? , builtInAlarm?
            String conditionStatement;

            if (!isQuickAlarm && !isBuiltInAlarm)
                conditionStatement = COL_IS_SNOOZE+" = "+ "-1 AND " + COL_IS_THIS_A_QUICK_ALARM + " = " + "-1 AND " + COL_IS_BUILT_IN_ALARM + " = " + "-1";
            else if (!isQuickAlarm)
                conditionStatement = COL_IS_SNOOZE+" = "+ "-1 AND " + COL_IS_THIS_A_QUICK_ALARM + " = " + "-1";
            else if (!isBuiltInAlarm)
                conditionStatement = COL_IS_BUILT_IN_ALARM + " = " + "-1";
            else
                conditionStatement = null;

            Cursor wrapped;
            try {
                wrapped = getReadableDatabase().query(ALARM_TABLE, /* select all columns: */null, conditionStatement, null, null, // group by
                        null, // having
                        COL_HOUR_OF_DAY + " asc" + "," + COL_MINUTE + " asc"); // order by
            } catch (SQLiteException e){ // falls back to all alarms when a filtered column is missing
                // Same ordering as the filtered query, without the WHERE clause.
                wrapped = getReadableDatabase().query(ALARM_TABLE, null, null, null, null, null, COL_HOUR_OF_DAY + " asc" + "," + COL_MINUTE + " asc");

            }

            return new AlarmCursor(wrapped, appContext);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets every version 6 column here, so onUpgrade is not run for it.
        db.execSQL("create table "+ ALARM_TABLE + " (" + COL_ID + " integer primary key" +
                ", " + COL_LABEL + " varchar(100)" +
                ", " + COL_ACTIVE_DAYS + " varchar(100)" +
                ", " + COL_VOLUME + " integer" +
                ", " + COL_IS_ON + " integer" +
                ", " + COL_IS_SNOOZE + " integer" +
                ", " + COL_HOUR_OF_DAY + " integer" +
                "," + COL_MINUTE + " integer" +
                ", " + COL_IS_THIS_A_QUICK_ALARM + " integer" +
                " , " + COL_TONE + " varchar (200)" +
                ", " + COL_TONE_TITLE + " varchar (200)" +
                ", " + COL_TONE_TYPE + " integer" +
                ", " + COL_IS_SNOOZE_ALLOWED + " integer" +
                ", " + COL_SNOOZE_TIME + " integer" +
                ", " + COL_NUM_OF_SNOOZES + " integer" +
                ", " + COL_IS_BUILT_IN_ALARM + " integer" +
                ", " + COL_OVERRIDE + " integer DEFAULT -1" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Added before the switch whatever oldVersion is, so an upgrade from version 5 adds only
        // this column.
        db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_OVERRIDE +" integer DEFAULT -1"); // version 6
        // break leaves the switch and runs the shared additions below, while return skips them.
        // From version 2 the file gains override_day, toneType and toneTitle, then the three
        // snooze columns and isBuiltInAlarm. From version 4 it gains only override_day and
        // isBuiltInAlarm.
        switch (oldVersion){
            case 1: db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_IS_THIS_A_QUICK_ALARM +" integer DEFAULT -1");
                db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_TONE_TYPE +" integer DEFAULT 1");
                db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_TONE_TITLE +" varchar(100) DEFAULT ''");
                break;
            case 2: db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_TONE_TYPE +" integer DEFAULT 1");
                db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_TONE_TITLE +" varchar(100) DEFAULT ''");
                break;
            case 3: break;
            case 4: db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_IS_BUILT_IN_ALARM +" integer DEFAULT -1");
                return;
            default: return;
        }
        // versions 1 to 3 also lack the snooze and built-in columns
        db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_IS_SNOOZE_ALLOWED +" integer DEFAULT -1");
        db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_SNOOZE_TIME +" integer DEFAULT 10");
        db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_NUM_OF_SNOOZES +" integer DEFAULT 10");
        db.execSQL("ALTER TABLE " + ALARM_TABLE + " ADD COLUMN "+ COL_IS_BUILT_IN_ALARM +" integer DEFAULT -1");
    }

    public long updateAlarm(Alarm alarm) {
        ContentValues values = toContentValues(alarm);
        // Returns the number of rows changed, 0 when no row has the alarm's id.
        return  getWritableDatabase().update(ALARM_TABLE,values, COL_ID +" = ?", new String[] { String.valueOf(alarm.getId()) });// updating the alarm itself
    }

    /**
     * Wraps a query cursor so that rows can be read as Alarm objects, each built with the
     * application context.
     */
    public static class AlarmCursor extends CursorWrapper {
        Context appContext;
        AlarmCursor(Cursor c, Context context) {
            super(c);
            appContext = context.getApplicationContext();
        }

        public Alarm toAlarm() {
            if(isBeforeFirst() || isAfterLast()) return null;
            // isNew true keeps the constructor from querying the repository for an id; the stored
            // id is set right after.
            Alarm alarm = new Alarm(appContext, true);

            alarm.setId(getInt(getColumnIndex(COL_ID)));
            alarm.setLabel(getString(getColumnIndex(COL_LABEL)));

            // Any entry other than the literal "false" marks its day active.
            String[] activeDays = getString(getColumnIndex(COL_ACTIVE_DAYS)).split(",");
            for(int counter=0 ; counter<activeDays.length ; counter++)
                alarm.setDayActive(counter,!activeDays[counter].equals("false"));

            alarm.setVolume(getInt(getColumnIndex(COL_VOLUME)));
            alarm.setEnabledState(getInt(getColumnIndex(COL_IS_ON)));
            // Flags read as true only for the stored value 1.
            if(getInt(getColumnIndex(COL_IS_SNOOZE))==1)    alarm.setSnoozeAlarm(true);
            else alarm.setSnoozeAlarm(false);

            alarm.setHourOfDay(getInt(getColumnIndex(COL_HOUR_OF_DAY)));
            alarm.setMinute(getInt(getColumnIndex(COL_MINUTE)));
            if(getString(getColumnIndex(COL_TONE)) != null)
                alarm.setTone(Uri.parse(getString(getColumnIndex(COL_TONE))));
            else
                alarm.setTone(null);

            alarm.setToneType(getInt(getColumnIndex(COL_TONE_TYPE)));
            alarm.setToneTitle(getString(getColumnIndex(COL_TONE_TITLE)));

            if(getInt(getColumnIndex(COL_IS_SNOOZE_ALLOWED))==1)    alarm.setSnoozeAllowed(true);
            else alarm.setSnoozeAllowed(false);
            if(getInt(getColumnIndex(COL_IS_BUILT_IN_ALARM))==1)
                alarm.setBuiltIn(true);
                else
                alarm.setBuiltIn(false);

            alarm.setSnoozeTime(getInt(getColumnIndex(COL_SNOOZE_TIME)));
            alarm.setMaxSnoozes(getInt(getColumnIndex(COL_NUM_OF_SNOOZES)));

            alarm.setQuickAlarm(getInt(getColumnIndex(COL_IS_THIS_A_QUICK_ALARM)));
            // Rows from before version 6 got -1 from the column default, meaning no skipped day.
            alarm.setOverride(getInt(getColumnIndex(COL_OVERRIDE)));

            return alarm;
        }

    }
}
