/*
 * Shows a permission guide whose content depends on a screen state: 1 for battery optimisation, 2
 * for drawing over other apps, 3 for a device-specific battery screen. newInstance stores the
 * checked flag and screen state as arguments, and onCreate reads them back. onCreateDialog
 * inflates and themes the layout, then updateContent fills the texts and wires the confirm button
 * to the matching settings launcher. Every dismissal, including those the launchers trigger, is
 * reported through the optional DismissListener.
 */
package com.telnovio.alarmclocknew;

import analytics.implementation.AnalyticsConfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreate; newInstance reads them through the new
     * instance because they are instance fields.
     */
    private final String checkedKey = "isChecked";
    private final String screenStateKey = "screenState";
    private SharedPreferences prefs;
    private AnalyticsConfig appConfig;
    /**
     * Selects the alternate title and subtitle in each content method; in the battery variant it
     * also hides the extra and hidden texts.
     */
    private boolean checked;
    private DismissListener dismissListener;
    int screenState;
    private AppCompatButton confirmButton;
    TextView messageText, titleText, subtitleText, descriptionText, extraText, labelText,
            hiddenText, stepTwoText, stepThreeText;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * The package: URI opens the overlay permission page for this app rather than the general
     * list; the dialog closes once the settings screen is launched.
     */
    private void startOverlayPermission(View view) {
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName())));
        dismiss();
    }

    private void openBatterySettings(View view) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        dismiss();
    }


    /**
     * Targets one explicit activity by package and class name. Devices without it throw
     * ActivityNotFoundException, which is caught, and unlike the other launchers this one leaves
     * the dialog open.
     */
    private void openSamsungBatterySettings(View view) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.samsung.android.sm",
                "com.samsung.android.sm.ui.battery.BatteryActivity"));

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Ignored when the Samsung battery screen is not available
        }
    }


    /**
     * Arguments go through a Bundle so they are kept when the system recreates the fragment.
     */
    public static PermissionDialogFragment newInstance(boolean bool, int screen) {
        PermissionDialogFragment newInstance = new PermissionDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(newInstance.checkedKey, bool);
        args.putInt(newInstance.screenStateKey, screen);
        newInstance.setArguments(args);
        return newInstance;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys default to checked true and screen 1. With no arguments at all, the fields
        // stay false and 0, so updateContent matches no case and leaves the inflated texts and an
        // unwired confirm button.
        if (getArguments() != null) {
            checked = getArguments().getBoolean(checkedKey, true);
            screenState = getArguments().getInt(screenStateKey, 1);
        }
        // Requires the application object to be MyAppClass; otherwise the cast throws
        // ClassCastException.
        appConfig =
                ((MyAppClass) (getActivity().getApplication())).getTracker();
    }

    private void updateContent() {
        // The app's visible label is inserted into the battery and overlay descriptions.
        String appName = getActivity().getApplicationInfo()
                .loadLabel(getActivity().getPackageManager()).toString();
        switch (screenState) {

            case 3://samsung device
                showSamsungContent();
                break;
            case 1://battery
                showBatteryContent(appName);
                break;
            case 2:
                showOverlayContent(appName);
                break;
        }
    }

    private void showSamsungContent() {

        if (!checked) {
            titleText.setText(getString(R.string.title_for_samsung_prompt));
            subtitleText.setText(getString(R.string.samsung_subtitle));
        } else {
            titleText.setText(getString(R.string.title_for_samsung_prompt_checked));
            subtitleText.setText(getString(R.string.samsung_subtitle_checked));

        }
        // This variant does not use the extra and hidden texts, and its step badges read 2 and 3.
        extraText.setVisibility(View.GONE);
        hiddenText.setVisibility(View.GONE);
        stepTwoText.setText("2");
        stepThreeText.setText("3");
        messageText.setText(getString(R.string.samsung_note_title, getString(R.string.samsung_battery_permission)));
        descriptionText.setText(getString(R.string.samsung_description, getString(R.string.samsung_battery_permission)));
        confirmButton.setText(getString(R.string.samsung_battery_permission));
        confirmButton.setOnClickListener(this::openSamsungBatterySettings);

    }

    private void showOverlayContent(String appName) {

        if (!checked) {
            titleText.setText(getString(R.string.title_for_overlay_prompt));
            subtitleText.setText(getString(R.string.overlay_subtitle));
        } else {
            titleText.setText(getString(R.string.title_for_overlay_prompt_checked));
            subtitleText.setText(getString(R.string.overlay_subtitle_checked));

        }
        extraText.setVisibility(View.GONE);
        hiddenText.setVisibility(View.GONE);
        stepTwoText.setText("2");
        stepThreeText.setText("3");
        messageText.setText(getString(R.string.overlay_note_title, getString(R.string.overlay_permission)));
        descriptionText.setText(getString(R.string.overlay_description, appName));
        confirmButton.setText(getString(R.string.overlay_permission));
        confirmButton.setOnClickListener(this::startOverlayPermission);
    }

    private void showBatteryContent(String appName) {
        // Unlike the other two variants, the unchecked battery screen keeps extraText and
        // hiddenText visible and leaves the step badges as inflated; only the checked branch hides
        // them and sets the numbers.
        if (!checked) {
            titleText.setText(getString(R.string.title_for_battery_prompt));
            subtitleText.setText(getString(R.string.battery_subtitle, getString(R.string.battery_permission_default)));

        } else {
            titleText.setText(getString(R.string.title_for_battery_prompt_checked));
            subtitleText.setText(getString(R.string.battery_subtitle, getString(R.string.battery_permission_samsung)));
            extraText.setVisibility(View.GONE);
            hiddenText.setVisibility(View.GONE);
            stepTwoText.setText("2");
            stepThreeText.setText("3");
        }
        messageText.setText(getString(R.string.battery_note_title, getString(R.string.battery_permission)));
        // extraText is always filled, though in the checked case it is already hidden.
        extraText.setText(getString(R.string.battery_subtitle_again, getString(R.string.battery_subtitle_again_value)));
        descriptionText.setText(getString(R.string.battery_description, appName));
        confirmButton.setText(getString(R.string.battery_permission));
        confirmButton.setOnClickListener(this::openBatterySettings);

    }


    /**
     * Views are bound and themed before updateContent writes to them, and the window animation and
     * background are set on the created dialog before it is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.permission_layout, null);
        confirmButton = dialogView.findViewById(R.id.done_btn);

        titleText = dialogView.findViewById(R.id.title);
        messageText = dialogView.findViewById(R.id.message);
        extraText = dialogView.findViewById(R.id.message2);
        descriptionText = dialogView.findViewById(R.id.description);
        subtitleText = dialogView.findViewById(R.id.subtitle);

        labelText = dialogView.findViewById(R.id.layer_one);
        hiddenText = dialogView.findViewById(R.id.hidden_switch_text);
        stepTwoText = dialogView.findViewById(R.id.number_two);
        stepThreeText = dialogView.findViewById(R.id.number_three);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        // In night theme the window is transparent, so the view's own colour, set below, forms the
        // visible background.
        if (AlarmUtils.isNightTheme(prefs)) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(),
                    AlarmUtils.getTextColorForTheme(prefs)));

        } else {
            ViewCompat.setBackgroundTintList(confirmButton, ContextCompat.getColorStateList(getActivity(),
                    AlarmUtils.getTitleColor(prefs)));
        }
        // The theme colour picks the button text colour, dialog background and badge tint. Colours
        // 1 to 4 keep dialogBackground3. Colour 6 falls through into default, so it gets
        // colorNight3 text plus stepTint3. Any value outside 1 to 8 gets stepTint3 with no text
        // colour change.
        int color = prefs.getInt("com.fux.alarmclock.themeColor", 6);
        int backgroundColor = R.color.dialogBackground3;
        int tintColor;

        switch (color) {

            case 1:
            case 2:
            case 3:
            case 4:
                confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNight1));
                tintColor = R.color.stepTint1;
                break;
            case 5:
                confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNight2));
                backgroundColor = R.color.dialogBackground2;
                tintColor = R.color.stepTint2;
                break;
            case 6:
                confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNight3));
                // theme 6 shares the default tint
            default:
                tintColor = R.color.stepTint3;
                break;
            case 7:
                confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNight4));
                backgroundColor = R.color.dialogBackground4;
                tintColor = R.color.stepTint4;
                break;
            case 8:
                confirmButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorNight5));
                backgroundColor = R.color.dialogBackground5;
                tintColor = R.color.stepTint5;
                break;
        }

        if (AlarmUtils.isNightTheme(prefs)) {
            dialogView.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), backgroundColor));

            // In night mode the badge texts use the dialog background colour, over the tinted
            // badge backgrounds set below.
            labelText.setTextColor(ContextCompat.getColor(getActivity(), backgroundColor));
            hiddenText.setTextColor(ContextCompat.getColor(getActivity(), backgroundColor));
            stepTwoText.setTextColor(ContextCompat.getColor(getActivity(), backgroundColor));
            stepThreeText.setTextColor(ContextCompat.getColor(getActivity(), backgroundColor));
        }

        // Badge tints apply in both themes.
        ViewCompat.setBackgroundTintList(labelText, ContextCompat.getColorStateList(getActivity(), tintColor));
        ViewCompat.setBackgroundTintList(hiddenText, ContextCompat.getColorStateList(getActivity(), tintColor));
        ViewCompat.setBackgroundTintList(stepTwoText, ContextCompat.getColorStateList(getActivity(), tintColor));
        ViewCompat.setBackgroundTintList(stepThreeText, ContextCompat.getColorStateList(getActivity(), tintColor));


        updateContent();

        return dialog;
    }

    /**
     * Notifies the listener on every dismissal, whether from a launcher's dismiss() or from the
     * user; without a listener nothing more happens.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

}
