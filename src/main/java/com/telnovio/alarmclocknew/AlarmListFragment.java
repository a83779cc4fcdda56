/*
 * Shows the user's alarms in a ListView backed by an adapter over the alarms list, which
 * loadAlarms refills from AlarmRepository on every resume. Taps, the new-alarm button and the
 * subscribe button are all forwarded to the host activity through AlarmListFragmentListener, so
 * the fragment itself opens nothing. Toggling a row's switch writes the new enabled state to the
 * database and reschedules. On resume, a flag left in the default shared preferences by a saving
 * screen triggers one rescheduling pass and a one-time confirmation toast.
 */
package com.telnovio.alarmclocknew;

import data.AlarmRepository;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The saved alarms, one row each with its time, label, days and an on/off switch. Tapping a row
 * opens the alarm through the host, the new-alarm button opens an empty one (id -20). After a save
 * (AlarmEditFragment, SleepTimerDialogFragment) the alarms are scheduled again and an "alarm set"
 * message is shown, as the preferences com.fux.alarmclock.showToast,
 * android.content.Intent.alarmId and android.content.Intent.notificationType ask.
 */
public class AlarmListFragment extends Fragment {

    /**
     * Implemented by the host activity, which opens the alarm screen and the upgrade dialog.
     */
    public interface AlarmListFragmentListener {
        /**
         * alarmId -20 asks for a new alarm.
         */
        void openAlarm(int alarmId);

        void onSubscribeClicked();
    }

    /**
     * While true the host ignores taps on alarms.
     */
    public boolean editMode = false;

    /**
     * Null when the host does not implement the interface, and after detach; every click handler
     * checks it, so clicks then do nothing.
     */
    AlarmListFragmentListener listener;
    /**
     * The default shared preferences, read for the subscription state and the alarm-set flag and
     * its id and type.
     */
    SharedPreferences prefs;
    ListView alarmList;
    TextView emptyText;
    Button subscribeButton;
    AlarmAdapter adapter;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    final List<Alarm> alarms = new ArrayList<>();

    public AlarmListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlarmListFragmentListener) {
            listener = (AlarmListFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView and onResume rely on it being set.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        alarmList = rootView.findViewById(R.id.alarm_list);
        emptyText = rootView.findViewById(R.id.alarm_list_empty);
        // The ListView shows emptyText instead whenever the adapter reports zero alarms.
        alarmList.setEmptyView(emptyText);
        adapter = new AlarmAdapter();
        alarmList.setAdapter(adapter);
        alarmList.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The position indexes the alarms list directly, which matches the adapter because
                // both read the same list.
                listener.openAlarm(alarms.get(position).getId());
            }
        });
        rootView.findViewById(R.id.new_alarm_button).setOnClickListener(view -> {
            if (listener != null) {
                listener.openAlarm(-20);
            }
        });
        subscribeButton = rootView.findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSubscribeClicked();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only users without a subscription are offered one.
        subscribeButton.setVisibility(AlarmUtils.isSubscriptionExpiredOrNone(prefs) ? View.VISIBLE : View.GONE);
        if (prefs.getBoolean("com.fux.alarmclock.showToast", false)) {
            // The flag is cleared before the message is shown, so the message appears once per
            // save even if the fragment resumes again.
            prefs.edit().putBoolean("com.fux.alarmclock.showToast", false).apply();
            // The saving screens cancel every alarm before they store theirs, so all are
            // scheduled again here, before the message reads the saved alarm's time.
            AlarmUtils.refreshAlarmState(getActivity());
            // Defaults are alarm -1 when no id was stored and type 2 (time left) when no type was.
            showAlarmSetMessage(prefs.getInt("android.content.Intent.alarmId", -1),
                    prefs.getInt("android.content.Intent.notificationType", 2));
        }
        // Reloaded on every resume, so edits made on other screens show when the user returns.
        loadAlarms();
    }

    /**
     * notificationType 1 (a sleep timer, set as a duration) names the time the alarm rings;
     * 2 (an alarm set in the editor, by clock time) says how long until it rings.
     */
    private void showAlarmSetMessage(int alarmId, int notificationType) {
        Alarm alarm = AlarmRepository.getInstance(getActivity()).getAlarm(alarmId);
        // An id with no stored alarm shows nothing.
        if (alarm == null) {
            return;
        }
        String text;
        if (notificationType == 1) {
            text = AlarmUtils.getAlarmStatusText(alarm, alarm.getEnabledState(), getActivity());
        } else {
            text = AlarmUtils.getTimeLeftText(alarm, alarm.getEnabledState(), getActivity());
        }
        // An empty text shows no toast.
        if (text.length() > 0) {
            AlarmUtils.showToast(text, Toast.LENGTH_LONG, Gravity.BOTTOM, 0, 0, getActivity(), prefs, null);
        }
    }

    /**
     * The user's alarms (no snooze, quick or built-in alarms), by time of day.
     */
    void loadAlarms() {
        alarms.clear();
        // The list is replaced in place, then the adapter is told to redraw every row.
        alarms.addAll(AlarmRepository.getInstance(getActivity()).queryAlarms(false, false));
        adapter.notifyDataSetChanged();
    }

    /**
     * On stores state 1 and off state -1. Every alarm is cancelled first, while this one still has
     * its old state, and then the next enabled alarm is scheduled.
     */
    void setAlarmEnabled(Alarm alarm, boolean enabled) {
        Context context = getActivity();
        AlarmUtils.cancelAllAlarms(context);
        // The alarm object in the list is changed directly, so its row shows the new state without
        // a reload.
        alarm.setEnabledState(enabled ? 1 : -1);
        new AlarmDatabase(context).updateAlarm(alarm);
        AlarmUtils.refreshAlarmState(context);
    }

    /**
     * Short names of the active days, in the locale's week order, or the next day ("Today",
     * "Tomorrow") for an alarm that rings once.
     */
    String describeDays(Alarm alarm) {
        // One-time alarms have no active days; when describeNextDay gives null, the row shows an
        // empty string.
        if (alarm.hasNoActiveDays()) {
            String nextDay = alarm.describeNextDay(getActivity());
            return nextDay != null ? nextDay : "";
        }
        // getShortWeekdays is indexed by the Calendar day constants, 1 (Sunday) through 7
        // (Saturday); index 0 is empty.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Rotates the week to start at the locale's first day. With Monday first (firstDay 2),
            // i = 0 gives day 2, i = 5 gives 7 (Saturday) and i = 6 wraps to 1 (Sunday).
            int day = (firstDay - 1 + i) % 7 + 1;
            // isDayActive takes the Calendar day minus one, so 0 is Sunday and 6 is Saturday.
            if (alarm.isDayActive(day - 1)) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(dayNames[day]);
            }
        }
        return days.toString();
    }

    /**
     * Adapter over the fragment's alarms list. Rows are recycled, so every view in a row is reset
     * for its alarm on each getView call.
     */
    private class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The alarm's database id serves as the row id.
            return alarms.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the parent for its layout params but not attached; the ListView
                // attaches it.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_list_row, parent, false);
            }
            final Alarm alarm = alarms.get(position);
            ((TextView) convertView.findViewById(R.id.alarm_time)).setText(AlarmUtils.formatAlarmTime(alarm, getActivity(), false));
            ((TextView) convertView.findViewById(R.id.alarm_label)).setText(alarm.toString());
            ((TextView) convertView.findViewById(R.id.alarm_days)).setText(describeDays(alarm));
            SwitchCompat enabledSwitch = convertView.findViewById(R.id.alarm_switch);
            // The listener is removed while the recycled switch is set, so only user changes act.
            enabledSwitch.setOnCheckedChangeListener(null);
            // Only state 1 shows as on; -1 and any other state show as off.
            enabledSwitch.setChecked(alarm.getEnabledState() == 1);
            // The listener captures this row's alarm, so a recycled row acts on the alarm it
            // currently shows.
            enabledSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
                    setAlarmEnabled(alarm, isChecked));
            return convertView;
        }
    }
}
