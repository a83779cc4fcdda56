/*
 * Keeps the app's SQLite schema of four tables (exercises, stopwatch sessions, their lap times and
 * interval timer settings) and offers read and write helpers for the timer and exercise tables.
 * Every public query method opens a readable or writable database from this helper and runs its
 * statement. It then closes its cursor and the database before returning. saveTimer uses the timer
 * name as a lookup key to choose between update and insert, although the schema does not make
 * names unique. Any change of DATABASE_VERSION runs onUpgrade, which drops every table and
 * recreates it empty.
 */
package app.db;

import app.timer.TabataConfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class StopwatchDatabase extends SQLiteOpenHelper {

    public StopwatchDatabase(Context context) {
        // Passing the application context keeps the helper from holding on to the caller's own
        // context, such as a short-lived screen.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Exercises (" +
                "    exerciseId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    exerciseName TEXT NOT NULL)");

        // Sessions point at an exercise row; date falls back to CURRENT_TIMESTAMP only when an
        // insert leaves it out.
        db.execSQL("CREATE TABLE StopwatchSessions (" +
                "    sessionId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    exerciseId INTEGER," +
                "    totalTime INTEGER," +
                "    date DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "    comments TEXT," +
                "    FOREIGN KEY(exerciseId) REFERENCES Exercises(exerciseId))");

        // Each lap row belongs to one session and stores both its own duration and the running
        // total reached at that lap.
        db.execSQL("CREATE TABLE LapTimes (" +
                "    lapId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    sessionId INTEGER," +
                "    lapNumber INTEGER," +
                "    lapDuration INTEGER," +
                "    totalTime INTEGER," +
                "    FOREIGN KEY(sessionId) REFERENCES StopwatchSessions(sessionId))");

        // isMinutesSelected holds a boolean as 0 or 1, written by insertDefaultTimers and
        // saveTimer and read back by getAllTimers.
        db.execSQL("CREATE TABLE TabataTimers (" +
                "    timerId INTEGER PRIMARY KEY AUTOINCREMENT," +
                "    timerName TEXT NOT NULL," +
                "    prepTime INTEGER," +
                "    workTime INTEGER," +
                "    restTime INTEGER," +
                "    cycles INTEGER," +
                "    sets INTEGER," +
                "    restBetweenSets INTEGER," +
                "    isMinutesSelected INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped children first, laps before sessions before exercises, so no
        // referencing table outlives the one it points at; all stored rows are lost.
        db.execSQL("DROP TABLE IF EXISTS LapTimes");
        db.execSQL("DROP TABLE IF EXISTS StopwatchSessions");
        db.execSQL("DROP TABLE IF EXISTS Exercises");
        db.execSQL("DROP TABLE IF EXISTS TabataTimers");
        onCreate(db);
    }

    /**
     * Returns the stored timers as TabataConfig objects ordered by name; an empty table gives an
     * empty list because moveToFirst returns false.
     */
    public List getAllTimers() {
        List list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("TabataTimers", null, null, null, null, null, "timerName ASC");

        if (cursor.moveToFirst()) {
            do {
                // Only a stored value of exactly 1 becomes true; 0 or any other number becomes
                // false.
                TabataConfig config = new TabataConfig(
                        cursor.getLong(cursor.getColumnIndexOrThrow("timerId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("timerName")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("prepTime")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("workTime")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("restTime")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("cycles")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("sets")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("restBetweenSets")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("isMinutesSelected")) == 1
                );
                list.add(config);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public List getTimerNames() {
        List timerNames = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("TabataTimers", new String[]{"timerName"},
                null, null, null, null, "timerName ASC");
        if (cursor.moveToFirst()) {
            do {
                // Index 0 is timerName because it is the only column in the projection.
                timerNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return timerNames;
    }

    /**
     * Inserts three preset timers under the given names, one insert per preset with no check for
     * existing rows, so calling this twice stores each preset twice.
     */
    public void insertDefaultTimers(String stretchName, String muscleTensionName, String tabataName) {
        SQLiteDatabase db = this.getWritableDatabase();

        TabataConfig[] defaultTimers = {
                new TabataConfig(tabataName, 20, 20, 10, 8, 4, 60, false),
                new TabataConfig(muscleTensionName, 0, 45, 15, 4, 1, 0, false),
                new TabataConfig(stretchName, 0, 25, 5, 4, 2, 30, false)
        };

        for (TabataConfig timer : defaultTimers) {
            ContentValues values = new ContentValues();
            values.put("timerName", timer.getName());
            values.put("prepTime", timer.getPrepTime());
            values.put("workTime", timer.getWorkTime());
            values.put("restTime", timer.getRestTime());
            values.put("cycles", timer.getCycles());
            values.put("sets", timer.getSets());
            values.put("restBetweenSets", timer.getRestBetweenSets());
            // isEnabled is what fills the isMinutesSelected column, as 1 or 0.
            values.put("isMinutesSelected", timer.isEnabled() ? 1 : 0);
            db.insert("TabataTimers", null, values);
        }
        db.close();
    }

    public long saveTimer(TabataConfig config) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timerName", config.getName());
        values.put("prepTime", config.getPrepTime());
        values.put("workTime", config.getWorkTime());
        values.put("restTime", config.getRestTime());
        values.put("cycles", config.getCycles());
        values.put("sets", config.getSets());
        values.put("restBetweenSets", config.getRestBetweenSets());
        values.put("isMinutesSelected", config.isEnabled() ? 1 : 0);

        // Looks for an existing row with the same name; when several rows share it, only the first
        // one returned is updated.
        Cursor cursor = db.query("TabataTimers", new String[]{"timerId"},
                "timerName = ?", new String[]{config.getName()}, null, null, null);
        long resultId;
        if (cursor.moveToFirst()) {
            int timerId = cursor.getInt(cursor.getColumnIndexOrThrow("timerId"));
            // db.update returns the number of rows changed, not an id, so for an existing name the
            // result is usually 1, while the insert branch returns the new row id, or -1 when the
            // insert fails.
            resultId = db.update("TabataTimers", values, "timerId = ?",
                    new String[]{String.valueOf(timerId)});
        } else {
            resultId = db.insert("TabataTimers", null, values);
        }
        cursor.close();
        db.close();
        return resultId;
    }

    /**
     * Returns the number of rows removed, 0 when no timer has that id.
     */
    public int deleteTimer(long timerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsAffected = db.delete("TabataTimers", "timerId = ?", new String[]{String.valueOf(timerId)});
        db.close();
        return rowsAffected;
    }

    // Exercise methods
    public long findExerciseId(String exerciseName) {
        // Returns -1 when no exercise has this exact name; getOrCreateExerciseId in
        // ExerciseRepository relies on that value to decide to insert.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("Exercises", new String[]{"exerciseId"},
                "exerciseName = ?", new String[]{exerciseName}, null, null, null);

        long exerciseId = -1;

        int columnIndex = cursor.getColumnIndex("exerciseId");
        if (columnIndex != -1 && cursor.moveToFirst()) {
            exerciseId = cursor.getLong(columnIndex);
        }

        cursor.close();
        db.close();
        return exerciseId;
    }

    public long insertExercise(String exerciseName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("exerciseName", exerciseName);
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written.
        long exerciseId = db.insert("Exercises", null, values);
        db.close();
        return exerciseId;
    }

    // Constants
    private static final String DATABASE_NAME = "Stopwatch.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which wipes all
     * tables.
     */
    private static final int DATABASE_VERSION = 1;
}
