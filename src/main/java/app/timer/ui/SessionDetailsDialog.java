/*
 * Shows a session summary in an alert dialog. The factory packs the date, total time, lap text and
 * styling into fragment arguments, and onCreateDialog reads them back to build a titled message
 * with one OK button. The accent color and gradient flag are cached in fields so that onStart,
 * which runs after onCreateDialog, can restyle that button.
 */
package app.timer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class SessionDetailsDialog extends DialogFragment {

    boolean isGradient;
    int style;
    /**
     * Passed to ContextCompat.getColor, so it holds a color resource id, not an ARGB value.
     */
    int accentColor;

    /**
     * The Bundle keys written here must match the keys read back in onCreateDialog.
     */
    public static SessionDetailsDialog newInstance(String sessionDate, String totalTime, String lapRecords,
                                                   int accentColor, boolean isGradient, int style) {
        SessionDetailsDialog dialog = new SessionDetailsDialog();
        Bundle args = new Bundle();
        args.putString("session_date", sessionDate);
        args.putString("total_time", totalTime);
        args.putString("lap_details", lapRecords);
        args.putInt("accent_color", accentColor);
        args.putBoolean("is_gradient", isGradient);
        args.putInt("style", style);
        dialog.setArguments(args);
        return dialog;
    }

    private void onDismissClick(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme id is read before the builder is made so that the AlertDialog uses it; without
        // arguments, style stays 0.
        if (getArguments() != null) {
            style = getArguments().getInt("style");
            setStyle(STYLE_NORMAL, style);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);

        builder.setTitle("Session Details");

        Bundle args = getArguments();
        if (args != null) {
            String sessionDate = args.getString("session_date");
            String totalTime = args.getString("total_time");
            String lapDetails = args.getString("lap_details");
            accentColor = args.getInt("accent_color");
            isGradient = args.getBoolean("is_gradient");

            // A missing string is appended as the text null.
            StringBuilder message = new StringBuilder();
            message.append("Date: ").append(sessionDate).append("\n\n")
                    .append("Total Time: ").append(totalTime).append("\n\n")
                    .append("Laps:\n").append(lapDetails);

            builder.setMessage(message.toString());
        }

        builder.setPositiveButton("OK", this::onDismissClick);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // getButton returns a button only once the dialog has been shown, which super.onStart
        // does, so the styling cannot move into onCreateDialog.
        if(isGradient) {
            TextView buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonPositive.setTextColor(ContextCompat.getColor(getActivity(), accentColor));
            buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            buttonPositive.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }
}
