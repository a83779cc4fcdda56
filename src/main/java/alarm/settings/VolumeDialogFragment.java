/*
 * Shows a dialog of seven radio buttons that each pick one stored duration value, 15, 30, 45, 60,
 * 300, 600 or 3600, under a single preference key. onCreateDialog chooses a day or night look from
 * the stored theme, inflates the matching layout, wires every button to one shared click listener
 * and checks the button for the stored value. Each click writes the new value and re-runs the same
 * selection routine, so what is checked is read back from the preference. onStart, which runs once
 * the dialog window exists, clears the night background and sets the layout direction from the app
 * language.
 */
package alarm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

public class VolumeDialogFragment extends DialogFragment{
    RadioButton button15Seconds, button30Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour;
    SharedPreferences prefs;
    Activity activity;
    View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        activity = getActivity();
        AlertDialog.Builder builder;
        // Night mode picks a dialog style by stored theme color: 5, 7 and 8 have their own styles,
        // while 6, the default, shares its branch with every other value, so a stored 3 also uses
        // theme 6.
        if(AlarmUtils.isNightTheme(prefs)){
            // dialog theme matching the selected theme color
            int themeResId;
            switch(prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 8:
                    themeResId = R.style.NightAlertDialogTheme8;
                    break;
                case 7:
                    themeResId = R.style.NightAlertDialogTheme7;
                    break;
                default:
                case 6:
                    themeResId = R.style.NightAlertDialogTheme6;
                    break;
                case 5:
                    themeResId = R.style.NightAlertDialogTheme5;
                    break;
            }

            // Wrapping the activity context applies the chosen style to the builder without
            // changing the activity's own theme.
            ContextThemeWrapper themedContext;
            themedContext = new ContextThemeWrapper(activity, themeResId);
            builder = new AlertDialog.Builder(themedContext);
        } else{
            builder = new AlertDialog.Builder(activity);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView;
        // The same night check selects the dark or light layout.
        if(AlarmUtils.isNightTheme(prefs))
            dialogView = inflater.inflate(R.layout.volume_increase_dialog_night, null);
        else
            dialogView = inflater.inflate(R.layout.volume_increase_dialog_day, null);

        builder.setView(dialogView)
                .setTitle(getResources().getString(R.string.volume_increase_time_title));
        rootView = dialogView;

        // Buttons 1 to 7 in the layout map in order to the values 15, 30, 45, 60, 300, 600 and
        // 3600 that the listener stores.
        button15Seconds = dialogView.findViewById(R.id.button1);
        button15Seconds.setOnClickListener(volumeClickListener);
        button30Seconds = dialogView.findViewById(R.id.button2);
        button30Seconds.setOnClickListener(volumeClickListener);
        button45Seconds = dialogView.findViewById(R.id.button3);
        button45Seconds.setOnClickListener(volumeClickListener);
        button1Minute = dialogView.findViewById(R.id.button4);
        button1Minute.setOnClickListener(volumeClickListener);
        button5Minutes = dialogView.findViewById(R.id.button5);
        button5Minutes.setOnClickListener(volumeClickListener);
        button10Minutes = dialogView.findViewById(R.id.button6);
        button10Minutes.setOnClickListener(volumeClickListener);
        button1Hour = dialogView.findViewById(R.id.button7);
        button1Hour.setOnClickListener(volumeClickListener);

        // Runs after all seven fields are assigned, since the selection code reads each of them.
        updateSelection();

        if (AlarmUtils.isRtlUserLocale()) {
            dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // In night mode every radio button gets the same tint, taken from the color the theme
        // helper returns for text.
        if(AlarmUtils.isNightTheme(prefs)) {
            ColorStateList colorList = ContextCompat.getColorStateList(activity,
                    AlarmUtils.getTextColorForTheme(prefs));
            button15Seconds.setButtonTintList(colorList);
            button30Seconds.setButtonTintList(colorList);
            button45Seconds.setButtonTintList(colorList);
            button1Minute.setButtonTintList(colorList);
            button5Minutes.setButtonTintList(colorList);
            button10Minutes.setButtonTintList(colorList);
            button1Hour.setButtonTintList(colorList);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done here because the dialog and its window only exist after onCreateDialog returns; in
        // night mode the window behind the layout is made transparent.
        if(getDialog() != null && getDialog().getWindow() != null && AlarmUtils.isNightTheme(prefs)){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Overrides the left-to-right direction set during creation: only he, iw and ar give
        // right-to-left, and all other codes give left-to-right.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Checks only the first element; the rest of the array is ignored, so callers put the wanted
     * button first.
     */
    private void checkFirstButton(RadioButton[] buttons){
        buttons[0].setChecked(true);
    }

    /**
     * An unset preference counts as 30. A value outside the seven cases, such as 90, leaves every
     * button as it was.
     */
    private void updateSelection() {
        switch(prefs.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30)) {
            case 15:
                checkFirstButton(new RadioButton[]{button15Seconds, button30Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 30:
                checkFirstButton(new RadioButton[]{button30Seconds, button15Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 45:
                checkFirstButton(new RadioButton[]{button45Seconds, button15Seconds, button30Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 60:
                checkFirstButton(new RadioButton[]{button1Minute, button15Seconds, button30Seconds, button45Seconds, button5Minutes, button10Minutes, button1Hour});
                break;
            case 300:
                checkFirstButton(new RadioButton[]{button5Minutes, button15Seconds, button45Seconds, button1Minute, button30Seconds, button10Minutes, button1Hour});
                break;
            case 600:
                checkFirstButton(new RadioButton[]{button10Minutes, button15Seconds, button30Seconds, button1Minute, button5Minutes, button45Seconds, button1Hour});
                break;
            case 3600:
                checkFirstButton(new RadioButton[]{button1Hour, button15Seconds, button30Seconds, button45Seconds, button5Minutes, button10Minutes, button1Minute});
                break;
        }
    }

    /**
     * A click on an ID outside button1 to button7 stores nothing but still refreshes the
     * selection. For a known ID, apply updates the in-memory preferences at once, so the following
     * updateSelection already reads the new value.
     */
    View.OnClickListener volumeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Check which radio button was clicked and select the appropriate setting

            if (v.getId() == R.id.button1) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 15).apply();
            } else if (v.getId() == R.id.button2) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 30).apply();
            } else if (v.getId() == R.id.button3) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 45).apply();
            } else if (v.getId() == R.id.button4) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 60).apply();
            } else if (v.getId() == R.id.button5) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 300).apply();
            } else if (v.getId() == R.id.button6) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 600).apply();
            } else if (v.getId() == R.id.button7) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 3600).apply();
            }

            updateSelection();
        }
    };
}
