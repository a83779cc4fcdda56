/*
 * Models one alarm: its ring time, the weekdays it repeats on, tone, volume, snooze settings and
 * several kind flags, with defaults read from the app's default shared preferences. The core is
 * schedule arithmetic. nextActiveDay picks the Calendar weekday of the next occurrence.
 * nextTriggerMillis turns that into milliseconds from now, using cyclicDistance for the day, hour
 * and minute gaps, and lets a stored override push a repeating alarm past a skipped day.
 * compareTo, describeNextDay and skipNextOccurrence all build on nextTriggerMillis, so their
 * results change as the clock moves. Day flags are indexed by Calendar weekday minus one, with
 * Sunday at 0.
 */
package com.telnovio.alarmclocknew;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import data.AlarmRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not an Alarm.
 */
public class Alarm implements Comparable{

    /**
     * Length of activeDays; nextActiveDay wraps a candidate day of daysCount+1 back to Sunday (1).
     */
    private final int daysCount = 7;
    /**
     * One flag per weekday, index Calendar.DAY_OF_WEEK minus one (Sunday 0, Saturday 6). All false
     * means the alarm is scheduled for the next occurrence of its time, today or tomorrow.
     */
    private boolean activeDays[];
    private int alarmId;
    private String label;

    private boolean snoozeAllowed;
    private boolean builtIn;
    private int quickAlarm; // -1 by default
    private boolean silenced;

    /**
     * Kept as a plain int and written unchanged to the database's on-state column; both
     * constructors start it at 1.
     */
    private int enabledState;
    private boolean snoozeAlarm;
    /**
     * hourOfDay (0..23) and minute are the ring time that every schedule calculation compares with
     * the clock.
     */
    private int hourOfDay;
    private int minute;
    private int volume;
    private Uri tone;
    private String toneTitle;
    private int toneType;
    private int snoozeTime;
    private int maxSnoozes;
    private int override = -1; // last skipped day of a repeating alarm (dayNumber); -1 for none

    private Context context; // use the ApplicationContext provided
    /**
     * Default shared preferences, read for defaults by the first constructor and read on every
     * call to isLocked.
     */
    SharedPreferences prefs;

    /**
     * With isNew true the id stays -1 and the repository is not queried; AlarmCursor.toAlarm
     * relies on this and sets the stored id afterwards. With false the id comes from nextFreeId.
     */
    public Alarm(Context context, boolean isNew) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        if (isNew)
            this.alarmId = -1;
        else
            this.alarmId = nextFreeId();

        this.activeDays = new boolean[daysCount];
        this.label = "";
        this.enabledState = 1;
        this.hourOfDay = 7;
        this.minute = 0;
        this.volume = 100;
        this.silenced = false;
        // The tone defaults to the saved alarm tone, or to the system default ringtone URI when
        // none is saved; toneType and toneTitle come from the same group of preferences.
        this.tone = Uri.parse(prefs.getString("com.fux.alarmclock.alarmTone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()));
        this.toneType = prefs.getInt("com.fux.alarmclock.alarmToneType", 1);
        this.toneTitle = prefs.getString("com.fux.alarmclock.alarmToneTitle", "");
        this.snoozeAlarm = false;
        this.quickAlarm = -1;

        // Snooze settings are copied from the global preferences at construction; alarms loaded by
        // AlarmCursor.toAlarm overwrite them with their stored values.
        this.snoozeAllowed = prefs.getBoolean("com.fux.alarmclock.snooze", false);
        this.snoozeTime = prefs.getInt("com.fux.alarmclock.snoozeTime", 10);
        this.maxSnoozes = prefs.getInt("com.fux.alarmclock.maxSnoozesNumber", 10);

        this.builtIn = false;
    }

    /**
     * Duplicates an alarm under a fresh id from nextFreeId. The label comes from toString,
     * enabledState is reset to 1 and builtIn to false, and the override is not copied, so the copy
     * starts with no skipped day.
     */
    public Alarm(Alarm oldAlarm, Context context) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        this.alarmId = nextFreeId();
        this.label = oldAlarm.toString();
        this.volume = oldAlarm.getVolume();
        this.hourOfDay = oldAlarm.getHourOfDay();
        this.minute = oldAlarm.getMinute();
        this.tone = oldAlarm.getTone();
        this.toneType = oldAlarm.getToneType();
        this.toneTitle = oldAlarm.getToneTitle();
        this.enabledState = 1;
        this.snoozeAlarm = oldAlarm.isSnoozeAlarm();
        this.silenced = oldAlarm.isSilenced();
        this.quickAlarm = oldAlarm.getQuickAlarm();
        this.snoozeAllowed = oldAlarm.snoozeAllowed;
        this.snoozeTime = oldAlarm.snoozeTime;
        this.maxSnoozes = oldAlarm.maxSnoozes;

        // A new array is filled element by element, so the copy's day flags stay independent of
        // the original's.
        this.activeDays = new boolean[daysCount];
        boolean[] activeDaysOld = oldAlarm.getActiveDays();
        for (int i = 0; i < activeDaysOld.length; i++) {
            this.activeDays[i] = activeDaysOld[i];
        }

        this.builtIn = false;
    }

    /**
    * @param from index in a cyclic list containing n elements (0...n-1); n is treated as 0
    * @param to index in a cyclic list containing n elements (0...n-1)
    * @param n number of indexes in the cyclic list
    * @return number of steps from from to to in a cyclic list of size n, or -1 if to is not reached
      e.g. 2,4,5 return 2. 3,1,5 return 3
    */
    private  int cyclicDistance(int from,int to,int n){
        int counter;
        // Trace of 3,1,5: 3→4→5, which wraps to 0, →1, found after 3 steps. from must lie in 0..n,
        // because only the exact value n wraps.
        for(counter=0;counter<n;counter++) {
            if(from==n) from=0; // wrap around (saturday -> sunday, 23 -> 00, 59 -> 00)
            if(from==to) break;
            else from++;
        }
        // All n steps passed without a match, for example when to lies outside 0..n-1.
        if(counter==n) {
            return -1;
        }
        else return counter;
    }


    /**
     * Returns one above the largest id among the alarms that queryAlarms(true, true) returns, or 1
     * when that list is empty. Ids freed by deleted alarms below the maximum are not reused.
     */
    private int nextFreeId() {
        AlarmRepository repository = AlarmRepository.getInstance(context);
        int nextFreeId = 1;
        List<Alarm> alarms = repository.queryAlarms(true,true);
        if(!alarms.isEmpty()) {
            ArrayList<Integer> ids = new ArrayList<>();
            for(Alarm alarm : alarms){
                ids.add(alarm.getId());
            }
            // Ascending sort puts the largest id last.
            Collections.sort(ids);

            nextFreeId = 1 + ids.get(ids.size() - 1); // one above the largest existing id
        }
        return nextFreeId;
    }

    @Override
    public int compareTo(Object o) {
        return compareTriggerTime((Alarm)o);
    }

    public int compareTriggerTime(Alarm otherAlarm){ // orders alarms by next trigger time
        long triggerThis = nextTriggerMillis();
        long triggerOther = otherAlarm.nextTriggerMillis();
        if(triggerThis == triggerOther) {
            return Long.compare(this.getId(), otherAlarm.getId()); // same trigger time: order by id
        }
        else return Long.compare(triggerThis,triggerOther);
    }

    /**
     * Returns the Calendar weekday (1 Sunday..7 Saturday) of the next occurrence when the clock
     * reads nextHour:nextMinute on currentDay. With active days it walks forward through eight
     * candidates, so today is seen again a week later. Today qualifies on the first pass only if
     * the given time is not later than the alarm time. Example: Monday 08:00, a 07:00 alarm active
     * only on Mondays; the first Monday is passed over and the eighth candidate, Monday again, is
     * returned.
     */
    private int nextActiveDay(int currentDay,int nextHour, int nextMinute) {
        int candidateDay=currentDay;
        int dayOfWeek=0;
        if(this.hasNoActiveDays() == false){
            for ( int dayCount = 0; dayCount <= (activeDays.length) ; dayCount++ ) {
                if ( candidateDay == (daysCount+1)) candidateDay = 1; // move to start of week
                if(activeDays[candidateDay-1]){
                    // the current day counts only if the alarm time has not passed yet
                    if ( ! (candidateDay == currentDay && dayCount == 0 && (nextHour > hourOfDay || nextHour == hourOfDay && nextMinute > minute) ) ){
                        dayOfWeek = candidateDay;
                        break;
                    }
                }
                candidateDay++;
            }
            if(dayOfWeek == 0) dayOfWeek = -1; // no active day found
        }
        else {
            // no active days: today, or tomorrow if the alarm time has passed
            if ( nextHour > hourOfDay || nextHour == hourOfDay && nextMinute > minute ){
                // Saturday is the last Calendar weekday, so the next day wraps to Sunday.
                if(candidateDay==Calendar.SATURDAY) candidateDay=Calendar.SUNDAY;
                else candidateDay++;
            }
            dayOfWeek=candidateDay;
        }
        return dayOfWeek;
    }



    public boolean hasNoActiveDays() {
        for (boolean b : activeDays) { if(b) return false; }
        return true;
    }

    /**
     * pos is the zero-based weekday index, Sunday 0. Values outside 0..6 throw
     * ArrayIndexOutOfBoundsException, unlike isDayActive.
     */
    void setDayActive(int pos, boolean checked) {
        activeDays[pos] = checked;
    }

    /**
     * Copies into the existing array rather than keeping the caller's array. An argument longer
     * than 7 throws past index 6, and a shorter one leaves the remaining days unchanged.
     */
    void setActiveDays(boolean[] activeDaysCopy) {
        for(int counter=0; counter<activeDaysCopy.length; counter++) {
            activeDays[counter] = activeDaysCopy[counter];
        }
    }

    void setTone(Uri tone) {
        this.tone = tone;
    }

    void setSnoozeAllowed(boolean snoozeAllowed){
        this.snoozeAllowed = snoozeAllowed;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    void setQuickAlarm(int qAlarm) {
        this.quickAlarm = qAlarm;
    }

    public void setHourOfDay(int hourOfDay) { // hours of 24 and above wrap around
        // 24 is subtracted once, so 25 becomes 1.
        if(hourOfDay>=24) this.hourOfDay=hourOfDay-24;
        else this.hourOfDay = hourOfDay;
    }

    public void setId(int id) {
        alarmId = id;
    }

    public void setSilenced(boolean silence) {
        this.silenced = silence;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    void setMaxSnoozes(int maxSnoozes) { this.maxSnoozes = maxSnoozes;}

    void setVolume(int volume) { this.volume = volume; }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setEnabledState(int enabledState) {
        this.enabledState = enabledState;

    }

    public void setSnoozeAlarm(boolean snoozeAlarm) { this.snoozeAlarm = snoozeAlarm; }

    void setSnoozeTime(int snoozeTime) { this.snoozeTime = snoozeTime; }

    /**
     * Keeps only the hour and minute of the date in the device's default time zone; the day part
     * is dropped.
     */
    public void setTimeFromDate(Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        this.hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
    }

    void setToneTitle(String toneTitle) { this.toneTitle = toneTitle; }

    void setToneType(int toneType) { this.toneType = toneType; }

    /**
     * True only when exactly Sunday through Thursday are active and Friday and Saturday are not.
     */
    boolean isWeekdaysOnly() {
        return activeDays[Calendar.SUNDAY-1] && activeDays[Calendar.MONDAY-1] && activeDays[Calendar.TUESDAY-1] && activeDays[Calendar.WEDNESDAY-1] && activeDays[Calendar.THURSDAY-1]
                && !activeDays[Calendar.FRIDAY-1] && !activeDays[Calendar.SATURDAY-1];
    }

    /**
     * True only when exactly Friday and Saturday are active.
     */
    boolean isWeekendsOnly() {
        return !activeDays[Calendar.SUNDAY-1] && !activeDays[Calendar.MONDAY-1] && !activeDays[Calendar.TUESDAY-1] && !activeDays[Calendar.WEDNESDAY-1] && !activeDays[Calendar.THURSDAY-1]
                && activeDays[Calendar.FRIDAY-1] && activeDays[Calendar.SATURDAY-1];
    }

    boolean isEveryDay() {
        for (boolean b : activeDays) { if(!b) return false; }
        return true;
    }

    /**
     * Returns the alarm's own array, not a copy, so writes through it change this alarm.
     */
    boolean[] getActiveDays() {
        return activeDays;
    }

    Uri getTone() {
        return tone;
    }

    public int getHourOfDay() {
        return hourOfDay; // 0..23
    }

    public int getId() {
        return alarmId;
    }

    int getMaxSnoozes() {return maxSnoozes;}

    int getVolume() { return volume; }

    public int getMinute() {
        return minute;
    }

    String describeNextDay(Context context) { // returns null when there is no next day

        String result = null;

        Calendar calendarForActiveDays = Calendar.getInstance();

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The extra minute makes the alarm's own minute count as already passed, matching
        // nextTriggerMillis, which moves to the next occurrence during that minute. For example,
        // at 07:00 with a 07:00 alarm, today no longer qualifies.
        int currentMinute = Calendar.getInstance().get(Calendar.MINUTE)+1;

        calendarForActiveDays.add(Calendar.DAY_OF_YEAR, 1);
        int tomorrow = calendarForActiveDays.get(Calendar.DAY_OF_WEEK);

        int nextDay=nextActiveDay(currentDay,currentHour,currentMinute);
        if (hasOverride() && !hasNoActiveDays()) { // after a skipped occurrence, the day it now triggers
            nextDay = nextTrigger().get(Calendar.DAY_OF_WEEK);
        }

        // Today is named only while the real time is before the alarm minute. A next day equal to
        // today but already passed means a week later, so it falls through to the weekday name.
        if(currentDay==nextDay && (currentHour < hourOfDay || currentHour == hourOfDay && currentMinute <= minute))
            result = context.getString(R.string.today);
        else if(tomorrow==nextDay)
            result = context.getString(R.string.tomorrow);
        else {
            switch(nextDay) {
                case Calendar.SUNDAY:
                    result =  context.getResources().getString(R.string.sunday);
                    break;
                case Calendar.MONDAY:
                    result =  context.getResources().getString(R.string.monday);
                    break;
                case Calendar.TUESDAY:
                    result =  context.getResources().getString(R.string.tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    result =  context.getResources().getString(R.string.wednesday);
                    break;
                case Calendar.THURSDAY:
                    result =  context.getResources().getString(R.string.thursday);
                    break;
                case Calendar.FRIDAY:
                    result =  context.getResources().getString(R.string.friday);
                    break;
                case Calendar.SATURDAY:
                    result =  context.getResources().getString(R.string.saturday);
                    break;
                // A nextDay of -1 from nextActiveDay lands here and yields null.
                default :
                    result = null;
                    break;
            }
        }
        return result;
    }

    public long nextTriggerMillis() { // milliseconds until the alarm next triggers; also used to compare alarms

            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int currentMinutes = Calendar.getInstance().get(Calendar.MINUTE);
            int currentSeconds = Calendar.getInstance().get(Calendar.SECOND);
            int hours,minutes,days,millis=0;

            int nextDay = nextActiveDay(currentDay,currentHour,currentMinutes);
            boolean isAdd1Minute = false;
            // During the alarm's own minute nextActiveDay still picks today, which would give a
            // result of zero minus the seconds. Moving the search one minute on pushes it to the
            // next occurrence.
            if(nextDay==currentDay && this.hourOfDay == currentHour && this.minute == currentMinutes){
                isAdd1Minute = true;
                currentMinutes=currentMinutes+1; // begin the search at the next minute
                nextDay = nextActiveDay(currentDay,currentHour,currentMinutes);
            }

            // days until the next active day
            if (currentHour < hourOfDay || currentHour == hourOfDay && currentMinutes <= minute) {
                // cyclicDistance to nextDay-1 counts the whole days before the target day. Monday
                // (2) to Wednesday (4) measures 2→3 = 1, so 2 days when the alarm time is still
                // ahead today. It stays 1 day when the time has passed, because the hour part then
                // already spans midnight.
                if (currentDay == nextDay)
                    days = 0;
                else
                    days = 1 + cyclicDistance(currentDay, nextDay-1, daysCount);
            }
            else
                days = cyclicDistance(currentDay, nextDay-1, daysCount);

            // adjust hours.
            if(currentHour == hourOfDay)
                hours = ( currentMinutes > minute ) ? 23 : 0;
            else {
                // Minutes past the alarm minute borrow an hour. For example, from 06:50:30 to
                // 07:00 on the same day: hours 1-1 = 0, minutes 50→0 = 10, millis 600000-30000 =
                // 570000.
                if (currentMinutes > minute)
                    hours = cyclicDistance(currentHour, hourOfDay, 24) - 1;
                else
                    hours = cyclicDistance(currentHour, hourOfDay, 24);
            }
            // currentMinutes may be 60 after the bump above; cyclicDistance treats 60 as 0.
            minutes=cyclicDistance(currentMinutes,minute,60);

            // compensate for the minute skipped above
            if(isAdd1Minute)
                minutes = minutes+1;

            // Minutes are counted from the start of the current minute, so the elapsed seconds are
            // subtracted. Sub-second milliseconds are ignored.
            millis = (days*24*60*60*1000) + (hours*60*60*1000) + (minutes*60*1000) - (currentSeconds*1000) ;

            // A skipped occurrence (skipNextOccurrence) moves a repeating alarm on to its first
            // active day after the skipped one.
            if (hasOverride() && !hasNoActiveDays()) {
                Calendar trigger = Calendar.getInstance();
                trigger.add(Calendar.MILLISECOND, millis);
                // Steps forward a day at a time until the trigger falls after the skipped day and
                // on an active weekday. Once the skipped day has passed, the plain result already
                // satisfies this and nothing is added.
                while (dayNumber(trigger) <= override || !activeDays[trigger.get(Calendar.DAY_OF_WEEK) - 1]) {
                    trigger.add(Calendar.DAY_OF_YEAR, 1);
                    millis += 24*60*60*1000;
                }
            }

        return millis;
    }

    int getSnoozeTime(){
        return snoozeTime;
    }

    public String getToneTitle() { return toneTitle; }

    public int getToneType() { return toneType; }

    /**
     * Positions outside 0..6 return false instead of throwing.
     */
    boolean isDayActive (int pos){
        if(pos>=0 && pos<=6)
            return activeDays[pos];
        else
            return false;
    }

    /**
     * The label is the alarm's string form; the copy constructor and the database label column
     * both read it through toString.
     */
    @Override
    public String toString() {
        return label;
    }

    boolean isSnoozeAllowed() {
        return snoozeAllowed;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public int getQuickAlarm() {
        return quickAlarm;
    }

    boolean isSilenced() {
        return silenced;
    }

    public int getEnabledState() {
        return enabledState;
    }

    public boolean isSnoozeAlarm() { return snoozeAlarm; }

    /**
     * A snooze (or the awake check's backup, quick alarm 2, which is its automatic snooze) is
     * locked when the snooze settings do not allow cancelling a snooze: the next-alarm
     * notification then offers no cancel action for it.
     */
    public boolean isLocked() {
        return (snoozeAlarm || quickAlarm == 2) && !prefs.getBoolean("com.fux.isAllowedToCancelSnooze", true);
    }

    public boolean hasOverride() { return override != -1; }

    public int getOverride() { return override; }

    /**
     * Skips the next occurrence of a repeating alarm: the override keeps the day it falls on, and
     * occurrences up to that day are passed over until the override is cleared.
     */
    public void skipNextOccurrence() { override = dayNumber(nextTrigger()); }

    /**
     * Because nextTriggerMillis already applies any override, a second skip moves past the
     * following occurrence as well.
     */
    private Calendar nextTrigger() {
        Calendar trigger = Calendar.getInstance();
        trigger.add(Calendar.MILLISECOND, (int) nextTriggerMillis());
        return trigger;
    }

    /**
     * Year times 1000 plus day of year, so day 45 of year Y is Y*1000+45. Day of year never
     * exceeds 366, so the numbers grow with the date, also across New Year.
     */
    private static int dayNumber(Calendar day) { return day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR); }

    /**
     * Set from the database on load; -1 clears the skip.
     */
    public void setOverride(int override) { this.override = override; }
}
