/*
 * Builds an alert dialog from the language notice layout with one OK button that dismisses it. Its
 * checkbox writes the inverse of its state to the default preferences, so checking it records that
 * the notice should no longer be shown.
 */
package alarm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.R;

public class LanguageNoticeDialogFragment extends DialogFragment{
    Context context;
    SharedPreferences prefs;
    View dialogView;
    CheckBox dontShowAgainCheckBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.language_notice_dialog, null);
        builder.setView(dialogView);

        this.dialogView = dialogView;
        dontShowAgainCheckBox = dialogView.findViewById(R.id.dontShowAgainCheckBox);
        dontShowAgainCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the negation, so checked gives false and unchecked gives true; it is
                // written on every toggle, not only when OK is pressed.
                prefs.edit().putBoolean("com.fux.alarmclock.shouldShowedLanguageSupportMessage", !isChecked).apply();
            }
        });

        builder.setPositiveButton(getString(R.string.language_notice_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the fragment rather than the dialog handle, so the fragment is
                // removed as well.
                LanguageNoticeDialogFragment.this.dismiss();
            }});

        return builder.create();
    }
}
