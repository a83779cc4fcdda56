/*
 * Record of one timed session: its id, the exercise it belongs to, total time, save date, comment
 * text and laps, all final and set once in the constructor. The lap list is kept as passed in, so
 * later changes to that list show through getLaps.
 */
package app.timer;

import java.util.List;

/**
 * One saved stopwatch session: a row of StopwatchSessions with the laps of LapTimes that belong
 * to it. Nothing writes comments, so the session is named by its date.
 */
public class Session {
    private final int id;
    private final int exerciseId;
    private final long totalTime;
    private final String date;
    private final String comments;
    private final List<TimerRecord> laps;

    public Session(int id, int exerciseId, long totalTime, String date, String comments, List<TimerRecord> laps) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.totalTime = totalTime;
        this.date = date;
        this.comments = comments;
        this.laps = laps;
    }

    public int getId() { return id; }

    /** The date the session was saved, "yyyy-MM-dd HH:mm:ss". */
    public String getName() { return date; }

    public long getTotalTime() { return totalTime; }

    public List<TimerRecord> getLaps() { return laps; }
}
