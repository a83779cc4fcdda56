/*
 * Lets the user pick an auto-dismiss timeout from radio buttons and set two checkbox options,
 * writing each change at once into the default shared preferences. A radio choice is stored twice:
 * as an index that reselects the button next time, and as a duration in milliseconds, with -1 for
 * the disable button. onCreateDialog inflates the light or dark layout, wires the listeners and
 * applies the theme. onStart then sets the layout direction from the app language.
 */
package com.telnovio.alarmclocknew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class AutoDismissDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog; the listeners and onStart read them afterwards.
     */
    Context activity;
    SharedPreferences prefs;
    RadioGroup dismissGroup;
    View rootView;
    LinearLayout optionsLayout;
    ImageButton closeButton;
    CheckBox snoozeCheckBox, screenOffCheckBox;


    /**
     * 15 s has index 6, after 10 min, and the disable button has -1; an unknown id maps to 4, the
     * 5-minute choice.
     */
    private int radioIdToIndex(int id) {
        switch (id) {
            case R.id.radio30s:return 0;
            case R.id.radio60s: return 1;
            case R.id.radio2m:return 2;
            case R.id.radio3m: return 3;
            case R.id.radio5m:return 4;
            case R.id.radio10m: return 5;
            case R.id.radio15s: return 6;
            case R.id.radioDisable: return -1;

            default:
                return 4;
        }
    }

    /**
     * Inverse of radioIdToIndex; index 4 and any unlisted index select the 5-minute button.
     */
    private  int indexToRadioId(int radioIndex) {

        switch (radioIndex) {
            case 0:
                return R.id.radio30s;
            case 1:
                return R.id.radio60s;
            case 2:
                return R.id.radio2m;
            case 3:
                return R.id.radio3m;
            case 5:
                return R.id.radio10m;
            case 6:
                return R.id.radio15s;
            case -1:
                return R.id.radioDisable;
            default:
                return R.id.radio5m;

        }

    }

    public void saveAutoDismissTimeout(int radioIndex) {

        // The index and the milliseconds go in two separate edits.
        prefs.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", radioIndex).apply();

        // Index 2 gives 120000, 6 gives 15000 and -1 gives -1; index 4 and any unlisted index keep
        // this 300000.
        int milliseconds = 5*60000;

        switch (radioIndex) {
            case 0: milliseconds = 30000; break;
            case 1: milliseconds = 60000; break;
            case 2: milliseconds = 2*60000; break;
            case 3: milliseconds = 3*60000; break;
            case 5: milliseconds = 10*60000; break;
            case 6: milliseconds = 15000; break;
            case -1: milliseconds = -1; break;

        }

        prefs.edit().putInt("com.fux.alarmclock.autoAutoDismissTimeout", milliseconds).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read first, because the layout choice, the theme and every listener depend on it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        activity = getActivity();
        View view;
        if(AlarmUtils.isNightTheme(prefs))
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_autodismissoptions_dark, null);
        else
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_autodismissoptions_light, null);

        AlertDialog.Builder dialog_builder;
        // In night theme the builder gets a ContextThemeWrapper with the dark style chosen by the
        // themeColor preference (5 to 8), falling back to the dark green style.
        if (AlarmUtils.isNightTheme(prefs)) {
            int theme;
            switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 5:theme = R.style.AppThemeDark_Red; break;
                case 6:theme = R.style.AppThemeDark_Green; break;
                case 7:theme = R.style.AppThemeDark_Blue; break;
                case 8:theme = R.style.AppThemeDark_Yellow; break;
                default:
                    theme = R.style.AppThemeDark_Green;
                    break;
            }
            ContextThemeWrapper newContext = new ContextThemeWrapper(activity, theme);
            dialog_builder = new AlertDialog.Builder(newContext);
        }
        else {
            dialog_builder = new AlertDialog.Builder(activity);
        }

        rootView = view;
        dismissGroup = view.findViewById(R.id.dismissRadiogroup);
        // Registered before the initial check below, so that check runs it too. optionsLayout is
        // still null then, hence the null tests, and opening with disable already stored leaves
        // the options layout as inflated.
        dismissGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                saveAutoDismissTimeout(radioIdToIndex(checkedId));
                if (checkedId == R.id.radioDisable) {
                    if(optionsLayout != null)
                    optionsLayout.setVisibility(View.VISIBLE);
                }
                else {
                    if (optionsLayout != null && optionsLayout.getVisibility() == View.VISIBLE) {
                        optionsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The stored index defaults to 4 (5 min). check is called only when another button is
        // checked, so the listener does not fire without a change.
        int idToCheck = indexToRadioId(prefs.getInt("com.fux.alarmclock.autoAutoDismissTimeoutIndex", 4));

        if(idToCheck != dismissGroup.getCheckedRadioButtonId())
            dismissGroup.check(idToCheck);

    RadioButton r15s = view.findViewById(R.id.radio15s);
    RadioButton r30s = view.findViewById(R.id.radio30s);
    RadioButton r60s = view.findViewById(R.id.radio60s);
    RadioButton r2m = view.findViewById(R.id.radio2m);
    RadioButton r3m = view.findViewById(R.id.radio3m);
    RadioButton r5m = view.findViewById(R.id.radio5m);
    RadioButton r10m = view.findViewById(R.id.radio10m);
    RadioButton r15m = view.findViewById(R.id.radioDisable);

    // For Arabic the digits in the timeout labels are converted; the disable label is left
    // unchanged.
    if (MyAppClass.languageCode.equals("ar")) {
            r15s.setText(AlarmUtils.toArabicDigits(r15s.getText().toString()));
            r30s.setText(AlarmUtils.toArabicDigits(r30s.getText().toString()));
            r60s.setText(AlarmUtils.toArabicDigits(r60s.getText().toString()));
            r2m.setText(AlarmUtils.toArabicDigits(r2m.getText().toString()));
            r3m.setText(AlarmUtils.toArabicDigits(r3m.getText().toString()));
            r5m.setText(AlarmUtils.toArabicDigits(r5m.getText().toString()));
            r10m.setText(AlarmUtils.toArabicDigits(r10m.getText().toString()));
        }

        TextView additionalHint = view.findViewById(R.id.disableDescriptionTextView);

        // The hint is filled with the current translations of the snooze and retry button names.
        String textToDisplay = getResources().getString(R.string.autodismiss_disable_additional_hint,getString(R.string.snooze),getString(R.string.retry_alarm_immediately));
        additionalHint.setText(textToDisplay);
        optionsLayout = view.findViewById(R.id.autoDismissOptionsLayout);
        closeButton = view.findViewById(R.id.closeAutoDismissLayout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsLayout.setVisibility(View.GONE);
            }
        });
        snoozeCheckBox = view.findViewById(R.id.snoozeAfterAutoDismissCheckBox);
        // Defaults to on when never set; the screen option below defaults to off.
        snoozeCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true));
        snoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss",isChecked).apply();
                if(AlarmUtils.isNightTheme(prefs))
                    AlarmUtils.tintCheckBox(snoozeCheckBox,activity,prefs);
            }
        });

        screenOffCheckBox = view.findViewById(R.id.doNotTurnOnScreenAutodismiss);
        screenOffCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss", false));
        screenOffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss",isChecked).apply();
                if(AlarmUtils.isNightTheme(prefs))
                    AlarmUtils.tintCheckBox(screenOffCheckBox,activity,prefs);
            }
        });

        // Forces left-to-right for right-to-left locales. onStart runs after onCreateDialog and
        // sets the direction again by app language, so its choice is the one shown.
        if(AlarmUtils.isRtlUserLocale())
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        if (AlarmUtils.isNightTheme(prefs)) {
            // In night theme, every radio button and both checkboxes take the theme's text colour
            // as their tint.
            ColorStateList colorStateList=ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(prefs));
            r15s.setButtonTintList(colorStateList);
            r30s.setButtonTintList(colorStateList);
            r60s.setButtonTintList(colorStateList);
            r2m.setButtonTintList(colorStateList);
            r3m.setButtonTintList(colorStateList);
            r5m.setButtonTintList(colorStateList);
            r10m.setButtonTintList(colorStateList);
            r15m.setButtonTintList(colorStateList);

            AlarmUtils.tintCheckBox(snoozeCheckBox,activity,prefs);
            AlarmUtils.tintCheckBox(screenOffCheckBox,activity,prefs);

        }
        return dialog_builder.setView(view).setTitle(getResources().getString(R.string.autodismiss_full)).create();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Hebrew (both codes he and iw) and Arabic get right-to-left; every other language,
        // including other right-to-left ones, gets left-to-right.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else // ltr languages or other rtl languages
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Recorded each time the dialog starts, not only the first time.
        prefs.edit().putBoolean("isUserWatchedAutoDismissSettings",true).apply();
    }
}
