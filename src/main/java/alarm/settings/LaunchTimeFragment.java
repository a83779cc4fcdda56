/*
 * Shows two slider settings and one checkbox that read and write the default shared preferences
 * directly. onCreate loads the preferences, which onCreateView needs to seed each control before
 * its listener is attached, so seeding does not trigger a write. Each slider change stores the raw
 * progress and redraws its label, which shows that value plus two with the number in bold and the
 * theme color. onStart later sets the layout direction from the app's language code, overriding
 * the direction chosen while the view was built.
 */
package alarm.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

public class LaunchTimeFragment extends Fragment{
    SharedPreferences prefs;
    TextView appLaunchLabel, alarmLaunchLabel;
    SeekBar appLaunchSeekBar, alarmLaunchSeekBar;
    CheckBox afterSnoozeCheckBox;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.launch_time_settings, null);
        rootView = view;

        appLaunchLabel = view.findViewById(R.id.textView1);
        updateAppLabel();
        appLaunchSeekBar = view.findViewById(R.id.seekBar1);
        // An unset preference starts the slider at 8, which the label shows as 10.
        appLaunchSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.timeTillLaunchApp", 8));
        appLaunchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the progress from the bar rather than the argument; both hold the same
                // value here, and the listener also fires for changes made in code.
                prefs.edit().putInt("com.fux.alarmclock.timeTillLaunchApp", appLaunchSeekBar.getProgress()).apply();
                updateAppLabel();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }});

        alarmLaunchLabel = view.findViewById(R.id.textView2);
        updateAlarmLabel();
        alarmLaunchSeekBar = view.findViewById(R.id.seekBar2);
        alarmLaunchSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13));
        alarmLaunchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillLaunchAlarm", alarmLaunchSeekBar.getProgress()).apply();
                updateAlarmLabel();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }});
        
        afterSnoozeCheckBox = view.findViewById(R.id.checkBox1);
        // Defaults to checked when nothing has been stored.
        afterSnoozeCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true));
        afterSnoozeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", afterSnoozeCheckBox.isChecked()).apply();
            }});

        // A right-to-left user locale gets a left-to-right layout here; onStart runs after this
        // and sets the final direction.
        if (AlarmUtils.isRtlUserLocale()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the codes he, iw and ar switch to right-to-left; any other code, including other
        // right-to-left languages, gets left-to-right.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Builds the alarm label from the stored value plus two: a stored 13, the default, becomes 15,
     * and a stored 5 becomes 7. The highlight covers two characters of the number, or one when the
     * shown value is below 10.
     */
    void updateAlarmLabel() {
        String text;
        int lengthOfSeconds = 2; //two digits by default
        int timeToLaunch = prefs.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2;
        text = getResources().getString(R.string.launch_alarm_time_label, timeToLaunch);
        if (timeToLaunch < 10) //single digit below 10
            lengthOfSeconds = 1;

        // Finds the first digit, counting both ASCII 0 to 9 and the extended Arabic-Indic digits
        // U+06F0 to U+06F9, so a translation may place the number anywhere in the text.
        int index = 0;
        while (index < text.length() && ((text.charAt(index) < '0' || text.charAt(index) > '9') &&
                (text.charAt(index) < '\u06F0' || text.charAt(index) > '\u06F9')) ) {
            index++;
        }

        //highlight the seconds in color and bold
        Spannable spanString = new SpannableString(text);
        Object span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme1_main_color));
        // Both spans share the range that starts at the first digit and covers the counted digits.
        spanString.setSpan(span, index, index + lengthOfSeconds, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + lengthOfSeconds, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        alarmLaunchLabel.setText(spanString, TextView.BufferType.SPANNABLE);
    }

    void updateAppLabel() {
        String text;
        int lengthOfSeconds = 2; //two digits by default
        // Same scheme as the alarm label but with the app default of 8: an unset value shows 10
        // with two highlighted digits, and a stored 3 shows 5 with one.
        int timeToLaunch = prefs.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2;
        text = getResources().getString(R.string.launch_app_time_label, timeToLaunch);
        if (timeToLaunch < 10) //single digit below 10
            lengthOfSeconds = 1;

        int index = 0;
        while (index < text.length() && ((text.charAt(index) < '0' || text.charAt(index) > '9') &&
                (text.charAt(index) < '\u06F0' || text.charAt(index) > '\u06F9')) ) {
            index++;
        }

        //highlight the seconds in color and bold
        Spannable spanString = new SpannableString(text);
        Object span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.theme1_main_color));
        spanString.setSpan(span, index, index + lengthOfSeconds, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + lengthOfSeconds, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        appLaunchLabel.setText(spanString, TextView.BufferType.SPANNABLE);
    }
}
