/*
 * Loads and stores stopwatch sessions with their lap times through its own StopwatchDatabase
 * helper. saveSession writes one session row and then one lap row per TimerRecord in a single
 * transaction, linking the laps by the new session id. getSessionsForExercise and getSession turn
 * session rows into Session objects, calling getLapTimes once per session to attach its laps.
 * deleteSessionAsync starts a new thread that removes a session's laps and then the session row in
 * one transaction.
 */
package app.repo;

import app.db.StopwatchDatabase;
import app.timer.Session;
import app.timer.TimerRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Central repository for session / lap CRUD.
 */
public class SessionRepository {

    private final StopwatchDatabase database;

    public SessionRepository(Context context) {
        this.database = new StopwatchDatabase(context);
    }

    // ------------------------------------------------------------------ sessions

    public List<Session> getSessionsForExercise(int exerciseId) {
        List<Session> sessions = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        // Newest first: dates written by saveSession use yyyy-MM-dd HH:mm:ss, so sorting the text
        // also sorts by time.
        Cursor cursor = db.query("StopwatchSessions",
                new String[]{"sessionId", "totalTime", "date", "comments"},
                "exerciseId = ?", new String[]{String.valueOf(exerciseId)},
                null, null, "date DESC");

        // Indexes are looked up once; if any column were missing, the loop would skip every row
        // and return an empty list.
        int sessionIdIndex = cursor.getColumnIndex("sessionId");
        int totalTimeIndex = cursor.getColumnIndex("totalTime");
        int dateIndex = cursor.getColumnIndex("date");
        int commentsIndex = cursor.getColumnIndex("comments");

        while (cursor.moveToNext()) {
            if (sessionIdIndex != -1 && totalTimeIndex != -1 && dateIndex != -1 && commentsIndex != -1) {
                int sessionId = cursor.getInt(sessionIdIndex);
                long totalTime = cursor.getLong(totalTimeIndex);
                String date = cursor.getString(dateIndex);
                String comments = cursor.getString(commentsIndex);

                // getLapTimes runs one extra query per session row and does not close the
                // database; this method closes it after the loop.
                List<TimerRecord> laps = getLapTimes(sessionId);
                sessions.add(new Session(sessionId, exerciseId, totalTime, date, comments, laps));
            }
        }

        cursor.close();
        db.close();
        return sessions;
    }

    /**
     * Returns one session's laps ordered by lapNumber, or an empty list when it has none; unlike
     * the other readers, it leaves the database open.
     */
    public List<TimerRecord> getLapTimes(int sessionId) {
        List<TimerRecord> laps = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("LapTimes",
                new String[]{"lapId", "lapNumber", "lapDuration", "totalTime"},
                "sessionId = ?", new String[]{String.valueOf(sessionId)},
                null, null, "lapNumber ASC");

        int lapIdIndex = cursor.getColumnIndex("lapId");
        int lapNumberIndex = cursor.getColumnIndex("lapNumber");
        int lapDurationIndex = cursor.getColumnIndex("lapDuration");
        int totalTimeIndex = cursor.getColumnIndex("totalTime");

        while (cursor.moveToNext()) {
            if (lapIdIndex != -1 && lapNumberIndex != -1 && lapDurationIndex != -1 && totalTimeIndex != -1) {
                int lapNumber = cursor.getInt(lapNumberIndex);
                long lapDuration = cursor.getLong(lapDurationIndex);
                long totalTime = cursor.getLong(totalTimeIndex);
                laps.add(new TimerRecord(lapNumber, lapDuration, totalTime));
            }
        }

        cursor.close();
        return laps;
    }

    /**
     * Returns null when no row matches, a column is missing or any exception is thrown;
     * try-with-resources closes the cursor before finally closes the database.
     */
    public Session getSession(int sessionId) {
        SQLiteDatabase db = database.getReadableDatabase();
        try (Cursor cursor = db.query("StopwatchSessions",
                new String[]{"sessionId", "exerciseId", "totalTime", "date", "comments"},
                "sessionId = ?", new String[]{String.valueOf(sessionId)},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                int sessionIdIndex = cursor.getColumnIndex("sessionId");
                int exerciseIdIndex = cursor.getColumnIndex("exerciseId");
                int totalTimeIndex = cursor.getColumnIndex("totalTime");
                int dateIndex = cursor.getColumnIndex("date");
                int commentsIndex = cursor.getColumnIndex("comments");

                // Check if all indices are valid before accessing cursor values
                if (sessionIdIndex != -1 && exerciseIdIndex != -1 && totalTimeIndex != -1 && dateIndex != -1 && commentsIndex != -1) {
                    int exerciseId = cursor.getInt(exerciseIdIndex);
                    long totalTime = cursor.getLong(totalTimeIndex);
                    String date = cursor.getString(dateIndex);
                    String comments = cursor.getString(commentsIndex);

                    // Uses the sessionId argument rather than reading the sessionId column.
                    List<TimerRecord> laps = getLapTimes(sessionId);
                    return new Session(sessionId, exerciseId, totalTime, date, comments, laps);
                }
            }
        } catch (Exception e) {
            // Errors are ignored; null is returned
        } finally {
            db.close();
        }
        return null; // Return null if session is not found, indices are invalid or the query failed
    }

    /**
     * Stores a session and all its laps in one transaction.
     */
    public void saveSession(long exerciseId, long totalElapsedTime, List<TimerRecord> laps) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues sessionValues = new ContentValues();
            sessionValues.put("exerciseId", exerciseId);
            sessionValues.put("totalTime", totalElapsedTime);
            // The date comes from the device clock in local time and is written explicitly, so the
            // column's CURRENT_TIMESTAMP default is not used for these rows.
            String currentDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            sessionValues.put("date", currentDate);

            // The new row id links every lap row below to this session.
            long sessionIdNew = db.insert("StopwatchSessions", null, sessionValues);

            // An empty lap list stores the session alone; a null list throws before
            // setTransactionSuccessful, so the session insert is rolled back too.
            for (TimerRecord lap : laps) {
                ContentValues lapValues = new ContentValues();
                lapValues.put("sessionId", sessionIdNew);
                // The mapping getLapNumber → lapNumber, getLapDuration → lapDuration,
                // getTotalElapsed → totalTime must stay in step with getLapTimes, which passes
                // lapNumber, lapDuration, totalTime to the TimerRecord constructor.
                lapValues.put("lapNumber", lap.getLapNumber());
                lapValues.put("lapDuration", lap.getLapDuration());
                lapValues.put("totalTime", lap.getTotalElapsed());
                db.insert("LapTimes", null, lapValues);
            }

            // Only after this call does endTransaction commit; reaching finally without it rolls
            // back the session and all its laps.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    // ------------------------------------------------------------------ delete

    private void deleteSessionData(int sessionId) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Laps go first so that no lap row is left pointing at a deleted session.
            db.delete("LapTimes", "sessionId = ?", new String[]{String.valueOf(sessionId)});
            db.delete("StopwatchSessions", "sessionId = ?", new String[]{String.valueOf(sessionId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Rollback handled by endTransaction
        } finally {
            // Runs whether or not a delete failed, and the database is closed afterwards.
            db.endTransaction();
            db.close();
        }
    }

    /** Deletes a session in a background thread. */
    public void deleteSessionAsync(int sessionId) {
        // Each call starts a new thread and returns at once, so a read made right after may still
        // find the session; failures stay inside deleteSessionData and are not reported to the
        // caller.
        new Thread(() -> deleteSessionData(sessionId)).start();
    }
}
