/*
 * Shows a themed dialog with a checkbox and an OK button; ticking the box saves that the plug-in
 * battery message should stop appearing. Preferences are loaded in onCreate. onCreateDialog then
 * builds and colours the views from the stored theme index and the night-theme flag. Each time the
 * dialog becomes visible, onStart and onResume adjust the window background, layout direction and
 * size. The activity, preferences and inflated root view are kept in fields so the listeners and
 * later lifecycle callbacks can reach them.
 */
package com.telnovio.alarmclocknew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

public class BatteryMessageDialog extends DialogFragment {
    View rootView;
    CheckBox batteryCheckBox;
    Button dismissButton;
    SharedPreferences prefs;
    boolean isRightToLeft;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        isRightToLeft = MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("he");
        // Loaded before onCreateDialog runs, because the theme switches and the checkbox listener
        // there read this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog hosts the view. The reference is
        // kept for onStart, which sets its layout direction.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.battery_dialog, null);

        AlertDialog.Builder dialogBuilder;
        int dialogStyle;
        // An unset theme index falls back to 6, which gives NightDialogRed. Values 5 to 8 pick a
        // matching night style, and any other value uses plain NightDialog whether or not the
        // night theme is on.
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5: dialogStyle = R.style.NightDialogYellow; break;
            case 6: dialogStyle = R.style.NightDialogRed; break;
            case 7: dialogStyle = R.style.NightDialogOrange; break;
            case 8: dialogStyle = R.style.NightDialogPurple; break;
            default: dialogStyle = R.style.NightDialog; break;
        }
        dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, dialogStyle));

        dialogBuilder.setView(rootView);

        batteryCheckBox = rootView.findViewById(R.id.battery_checkbox);
        batteryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the checked state. Ticking the box writes false, so the
                // battery message is suppressed, and unticking writes true again.
                prefs.edit().putBoolean("shouldShowPlugInBatteryMessage",
                        !batteryCheckBox.isChecked()).apply();
                if (AlarmUtils.isNightTheme(prefs)) {
                    AlarmUtils.tintCheckBox(batteryCheckBox, activity, prefs);
                }
            }
        });

        // Night theme only: 8 dp of padding goes on the right edge for the he, iw and ar codes and
        // on the left edge otherwise. The cast truncates the converted value to whole pixels.
        if (AlarmUtils.isNightTheme(prefs)) {
            if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw")
                    || MyAppClass.languageCode.equals("ar")) {
                batteryCheckBox.setPadding(0, 0, (int) AlarmUtils.dpToPx(8, activity), 0);
            } else {
                batteryCheckBox.setPadding((int) AlarmUtils.dpToPx(8, activity), 0, 0, 0);
            }
        }

        dismissButton = rootView.findViewById(R.id.ok_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. The checkbox choice is already saved when toggled, so
                // nothing is written here.
                dismiss();
            }
        });

        int tintColor;
        // This switch covers more indices than the style switch above. Indices 2 to 8 each have a
        // colour, and any other value uses purple_oneplus. The default 6 gives red_normal.
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 2: tintColor = R.color.purple_700; break;
            case 3: tintColor = R.color.orange_600; break;
            case 4: tintColor = R.color.green_600; break;
            case 5: tintColor = R.color.yellow_dim; break;
            case 6: tintColor = R.color.red_normal; break;
            case 7: tintColor = R.color.orange_normal; break;
            case 8: tintColor = R.color.purple_normal; break;
            default: tintColor = R.color.purple_oneplus; break;
        }

        // Applied before the theme check, so the OK button background carries the tint colour in
        // both day and night themes.
        ViewCompat.setBackgroundTintList(dismissButton, ContextCompat.getColorStateList(activity, tintColor));
        if (AlarmUtils.isNightTheme(prefs)) {
            // Stored index 6 pairs the red button with red_text, and every other night index uses
            // white text.
            int textColor = prefs.getInt("com.fux.alarmclock.themeColor", 6) == 6
                    ? R.color.red_text : R.color.white;
            dismissButton.setTextColor(ContextCompat.getColor(activity, textColor));
            AlarmUtils.tintCheckBox(batteryCheckBox, activity, prefs);
        } else {
            // The unchecked state (the negated attribute) and the checked state map to the same
            // colour, so the box keeps the theme tint whether ticked or not.
            ColorStateList colorList = new ColorStateList(
                    new int[][] { new int[] { -android.R.attr.state_checked },
                            new int[] { android.R.attr.state_checked } },
                    new int[] { ContextCompat.getColor(activity, tintColor),
                            ContextCompat.getColor(activity, tintColor) });
            CompoundButtonCompat.setButtonTintList(batteryCheckBox, colorList);
        }

        return dialogBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart on every resume, so the dialog_width size is reapplied each
        // time the dialog returns to the foreground, with a height that wraps the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replaces the window's default background so only the inflated layout draws behind
            // the content.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Direction follows the app's language code rather than the device locale: he, iw and ar
        // give right-to-left, and anything else gives left-to-right.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
