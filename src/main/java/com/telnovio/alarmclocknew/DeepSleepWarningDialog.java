/*
 * Builds a themed alert dialog from a layout that holds a checkbox and an OK button. The checkbox
 * writes the preference straight away on every change. Both ways of closing, OK and cancel, send
 * the same result to the fragment that was set as target.
 */
package com.telnovio.alarmclocknew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/**
 * Warning shown before deep sleep starts, with a "don't show again" box whose state is saved
 * inverted under "shouldShowDeepSleepWarnings". Closing it tells the target fragment, with rCode 1,
 * that the battery message may follow.
 */
public class DeepSleepWarningDialog extends DialogFragment {
    CheckBox dontShowAgainCheckBox;
    Button okButton;
    /**
     * These are the default shared preferences, read in onCreate. onCreateDialog runs after
     * onCreate, so this field is set before the dialog uses it.
     */
    SharedPreferences prefs;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, AlarmUtils.getDialogTheme(prefs)));

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_deep_sleep_warning, null);
        dialogBuilder.setView(dialogView);

        dontShowAgainCheckBox = dialogView.findViewById(R.id.deep_sleep_warning_checkbox);
        // A missing preference reads as true, so on first show the box starts unticked.
        dontShowAgainCheckBox.setChecked(!prefs.getBoolean("shouldShowDeepSleepWarnings", true));
        // A ticked box saves false, so ticking means the warning should not show again.
        dontShowAgainCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("shouldShowDeepSleepWarnings", !isChecked).apply());

        okButton = dialogView.findViewById(R.id.deep_sleep_warning_ok_button);
        // reportClosed runs before dismiss. A dismiss from code does not pass through onCancel, so
        // without this call OK would report nothing.
        okButton.setOnClickListener(v -> {
            reportClosed();
            dismiss();
        });
        // The button's tint and text colour come from the stored theme, like the dialog's own
        // theme wrapper.
        ViewCompat.setBackgroundTintList(okButton,
                ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(prefs)));
        okButton.setTextColor(ContextCompat.getColor(activity, AlarmUtils.getThemeAccent(prefs)));

        return dialogBuilder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside cancels the dialog without reaching the OK listener, so the
        // result is reported here too.
        super.onCancel(dialog);
        reportClosed();
    }

    /** Hands rCode 1 to the target fragment, which then decides on the battery message. */
    private void reportClosed() {
        // If no target fragment was set, closing reports nothing.
        Fragment target = getTargetFragment();
        if (target != null) {
            // The same RESULT_OK and rCode 1 are sent for OK and for cancel, so the target cannot
            // tell them apart.
            Intent result = new Intent().putExtra("rCode", 1);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
    }
}
