/*
 * Shows a dialog with two seek bars and a check box that edit three launch settings in the default
 * shared preferences, and each change is written as soon as it happens. onCreateDialog inflates
 * the layout and restores each control from its stored value before it attaches the listeners, so
 * restoring does not write anything back. Each seek bar listener saves the raw bar position and
 * then calls its update method. That method reads the position back from preferences, adds 2, and
 * shows the result in the label with the number in red bold. onStart runs after the view is built
 * and sets its layout direction from the app's language code.
 */
package alarm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;

public class LaunchTimeoutDialog extends DialogFragment {

    /**
     * Held so that onStart can set the layout direction of the inflated view after onCreateDialog
     * has built it.
     */
    View rootView;
    SharedPreferences preferences;

    TextView launchAppLabel;
    TextView launchAlarmLabel;
    SeekBar launchAppSeekBar;
    SeekBar launchAlarmSeekBar;
    CheckBox launchAfterSnoozeCheckBox;

    Context context;

    /**
     * Rebuilds the label from the stored position, not from the bar, so it must run after the
     * preference is written. The default stored 13 is shown as 15, which has two digits, so two
     * characters are styled.
     */
    void updateLaunchAlarmText() {
        int value = preferences.getInt("com.fux.alarmclock.timeTillLaunchAlarm",13) + 2;
        String str = getResources().getString(R.string.time_till_launch_alarm_x, value);
        int j;
        int wordLen = 1;
        if(value >= 10) {
            wordLen = 2;
        }
        // position of the first digit (ASCII or Extended Arabic-Indic)
        for (j = 0; j < str.length(); j++)
            if ((str.charAt(j) >= '0' && str.charAt(j) <= '9')
                    || (str.charAt(j) >= '\u06f0' && str.charAt(j) <= '\u06f9')) {
                break;
            }
            // The span starts at j, the first digit found. So the formatted string must contain
            // the value as digits, and no other digit may come before the number.
            Spannable spanStr = new SpannableString(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.redText));
            spanStr.setSpan(colorSpan, j, j + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            spanStr.setSpan(bss, j, j + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            launchAlarmLabel.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same steps as the alarm label, for the app launch value: the default stored 8 is shown as
     * 10, which is also two characters wide.
     */
    void updateLaunchAppText() {
        int value = preferences.getInt("com.fux.alarmclock.timeTillLaunchApp",8) + 2;
        String str = getResources().getString(R.string.launch_app_after_x, value);
        int j;
        int wordLen = 1;
        if(value >= 10) {
            wordLen = 2;
        }
        // position of the first digit (ASCII or Extended Arabic-Indic)
        for (j = 0; j < str.length(); j++)
            if ((str.charAt(j) >= '0' && str.charAt(j) <= '9')
                    || (str.charAt(j) >= '\u06f0' && str.charAt(j) <= '\u06f9')) {
                break;
            }
        Spannable spanStr = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.redText));
        spanStr.setSpan(colorSpan, j, j + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        spanStr.setSpan(bss, j, j + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        launchAppLabel.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view;

        view = getActivity().getLayoutInflater().inflate(R.layout.launch_properties_dialog, null);

        builder.setView(view)
                .setTitle(getResources().getString(R.string.removable_apps));
        rootView = view;

        // The label is filled before the bar is looked up, because its text comes from preferences
        // and not from the bar.
        launchAppLabel = view.findViewById(R.id.launchAppLabel);
        updateLaunchAppText();
        launchAppSeekBar = view.findViewById(R.id.launchAppSeek);
        // Restored before the listener is attached, so this call neither writes the preference nor
        // redraws the label.
        launchAppSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.timeTillLaunchApp",8));
        launchAppSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every change, during a drag as well as on release. The stored value is
                // the bar position; the +2 offset is added only for display.
                preferences.edit().putInt("com.fux.alarmclock.timeTillLaunchApp",
                        launchAppSeekBar.getProgress()).apply();
                updateLaunchAppText();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        launchAlarmLabel = view.findViewById(R.id.launchAlarmLabel);
        updateLaunchAlarmText();
        launchAlarmSeekBar = view.findViewById(R.id.launchAlarmSeek);
        launchAlarmSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.timeTillLaunchAlarm",13));
        launchAlarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt("com.fux.alarmclock.timeTillLaunchAlarm",
                        launchAlarmSeekBar.getProgress()).apply();
                updateLaunchAlarmText();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        launchAfterSnoozeCheckBox = view.findViewById(R.id.launchAfterSnooze);
        // Defaults to checked when the key has never been written; set before the listener is
        // attached, so restoring it does not write back.
        launchAfterSnoozeCheckBox.setChecked(preferences.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze",true));
        launchAfterSnoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze",
                        launchAfterSnoozeCheckBox.isChecked()).apply();
            }
        });

        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // he and iw (Hebrew) and ar (Arabic) get right-to-left. Every other code forces
        // left-to-right, replacing whatever direction the inflated layout had.
        if (MyAppClass.languageCode.equals("he")
                || MyAppClass.languageCode.equals("iw")
                || MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
