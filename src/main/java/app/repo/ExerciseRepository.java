/*
 * Reads and changes rows of the Exercises table through its own StopwatchDatabase helper,
 * returning exercises as IndexedLabel id and name pairs. Each method opens the database, runs its
 * query or transaction and closes the database before returning. getOrCreateExerciseId delegates
 * to the helper's findExerciseId and insertExercise. deleteExercise also removes that exercise's
 * sessions.
 */
package app.repo;

import app.db.StopwatchDatabase;
import app.timer.IndexedLabel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Central repository for exercise CRUD and lookup.
 */
public class ExerciseRepository {

    /**
     * Each repository builds its own helper, all on the same database file.
     */
    private final StopwatchDatabase database;

    public ExerciseRepository(Context context) {
        this.database = new StopwatchDatabase(context);
    }

    // ------------------------------------------------------------------ reads

    public List<IndexedLabel> searchExercises(String query) {
        // Prefix match: a query of push becomes the pattern push% and finds names starting with
        // push; SQLite LIKE ignores ASCII case by default, and a % or _ typed in the query acts as
        // a wildcard.
        List<IndexedLabel> results = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        String sql = "SELECT exerciseId, exerciseName FROM Exercises WHERE exerciseName LIKE ?";
        Cursor cursor = db.rawQuery(sql, new String[]{query + "%"});
        while (cursor.moveToNext()) {
            int idIdx = cursor.getColumnIndex("exerciseId");
            int nameIdx = cursor.getColumnIndex("exerciseName");
            results.add(new IndexedLabel(cursor.getInt(idIdx), cursor.getString(nameIdx)));
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    public List<IndexedLabel> getAllExercises() {
        List<IndexedLabel> exercises = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("Exercises",
                new String[]{"exerciseId", "exerciseName"},
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                // Indexes 0 and 1 follow the projection, id then name.
                exercises.add(new IndexedLabel(
                        cursor.getInt(0),
                        cursor.getString(1)
                ));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return exercises;
    }

    /**
     * Returns null when no row has this id, or when the name column is missing from the cursor.
     */
    public IndexedLabel getExercise(int id) {
        IndexedLabel exercise = null;
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("Exercises",
                new String[]{"exerciseId", "exerciseName"},
                "exerciseId = ?",
                new String[]{Integer.toString(id)}, null, null, null);

        if (cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("exerciseName");
            if (nameIndex != -1) {
                String name = cursor.getString(nameIndex);
                exercise = new IndexedLabel(id, name);
            }
        }

        cursor.close();
        db.close();
        return exercise;
    }

    /** Returns the distinct exercise names. */
    public List<String> getExerciseNames() {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        // DISTINCT matters because the schema does not make exerciseName unique, so the same name
        // can sit in several rows.
        Cursor cursor = db.rawQuery("SELECT DISTINCT exerciseName FROM Exercises", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    // ------------------------------------------------------------------ writes

    public void deleteExercise(int exerciseId) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Sessions of the exercise are removed before the exercise row, inside one
            // transaction.
            db.delete("StopwatchSessions", "exerciseId = ?",
                    new String[]{String.valueOf(exerciseId)});
            db.delete("Exercises", "exerciseId = ?",
                    new String[]{String.valueOf(exerciseId)});
            // Without this mark endTransaction rolls back both deletes, which is what happens when
            // either delete throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Finds or creates an exercise row and returns its id. */
    public long getOrCreateExerciseId(String exerciseName) {
        // -1 from findExerciseId means no row has this name and leads to an insert; the returned
        // id can itself be -1 if that insert fails.
        long exerciseId = database.findExerciseId(exerciseName);
        if (exerciseId == -1) {
            exerciseId = database.insertExercise(exerciseName);
        }
        return exerciseId;
    }
}
