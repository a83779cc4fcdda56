/*
 * Dialog for the global snooze preferences: snooze length, maximum number of snoozes, snooze
 * button size and two checkboxes, each written to the default shared preferences as soon as it
 * changes. onCreateDialog picks colors and a dialog theme from the stored theme color, inflates
 * the day or night layout, binds each control to its stored value and wires its listeners. The two
 * label updaters rebuild highlighted text from the seek bar values. The seek bars store offset
 * values: snooze minutes are progress plus 3, and the snooze count is progress plus 1, with counts
 * of 10 and above shown as the unlimited text. onStart then sets the window background and the
 * root view's layout direction.
 */
package com.telnovio.alarmclocknew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

public class SnoozeSettingsDialog extends DialogFragment {


    SharedPreferences preferences;
    Context context;
    /**
     * Holds color resource ids, not resolved colors; they are set in onCreateDialog and resolved
     * with ContextCompat wherever they are used.
     */
    int accentColor;
    int tintColor;

    TextView maxSnoozesLabel;
    TextView snoozeTimeLabel;

    CheckBox allowCancelSnoozeCheckBox;
    CheckBox individualSettingsCheckBox;

    Button maxSnoozesIncreaseButton;
    Button maxSnoozesDecreaseButton;
    Button snoozeTimeIncreaseButton;
    Button snoozeTimeDecreaseButton;

    SeekBar snoozeTimeSeekBar;
    SeekBar maxSnoozesSeekBar;

    RadioButton smallSnoozeRadio;
    RadioButton mediumSnoozeRadio;
    RadioButton largeSnoozeRadio;
    View rootView;

    /**
     * Shared by the three size radios: it stores 1, 2 or 3 for small, medium and large, then
     * checks the matching radio again from the stored value.
     */
    View.OnClickListener snoozeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.standard_size) {
                preferences.edit().putInt("com.fux.snoozeButtonSize", 1).apply();
            } else if (v.getId() == R.id.standard_large_size) {
                preferences.edit().putInt("com.fux.snoozeButtonSize", 2).apply();
            } else if (v.getId() == R.id.large_size) {
                preferences.edit().putInt("com.fux.snoozeButtonSize", 3).apply();
            }
            selectSnoozeButtonSize();
        }
    };

    /**
     * Builds "<maximumSnoozes> <n>", where n is progress + 1, or the unlimited string once that
     * reaches 10; for example, progress 4 gives "... 5" and progress 9 gives the unlimited text.
     * The highlight starts after the label and its space (label length + 1) and spans one
     * character for a digit or the whole unlimited word.
     */
    private void updateMaxSnoozesLabel() {
        int indexOfTimes = getResources().getString(R.string.maximumSnoozes).length() + 1;
        String maxSnoozesNumberString = getResources().getString(R.string.unlimited);
        int unlimitedTextLength = maxSnoozesSeekBar.getProgress() + 1 >= 10 ? maxSnoozesNumberString.length() : 1;

        if (maxSnoozesSeekBar.getProgress() + 1 < 10) {
            maxSnoozesNumberString = Integer.toString(maxSnoozesSeekBar.getProgress() + 1);
            if (MyAppClass.languageCode.equals("ar")) {
                maxSnoozesNumberString = AlarmUtils.toArabicDigits(maxSnoozesNumberString);
            }
        }

        Spannable spannedText = new SpannableString(getResources().getString(R.string.maximumSnoozes) + " " + maxSnoozesNumberString);

        // The night theme colors everything from the number to the end without bold; the day theme
        // colors and bolds only the number's span.
        if (AlarmUtils.isNightTheme(preferences)) {
            spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), indexOfTimes, (getResources().getString(R.string.maximumSnoozes) + " " + maxSnoozesNumberString).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), indexOfTimes, indexOfTimes + unlimitedTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new StyleSpan(Typeface.BOLD), indexOfTimes, indexOfTimes + unlimitedTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        maxSnoozesLabel.setText(spannedText, TextView.BufferType.SPANNABLE);


    }


    /**
     * i is the snooze length in minutes. The highlight starts at the length of snoozeTimeText plus
     * a per-language offset: 0 for ja and zh, +12 for pl, -7 for sk, +2 for ar and ro, and +1 for
     * every other language. It covers 2 characters when i is 10 or more, otherwise 1; for example,
     * i = 15 in English starts one character past snoozeTimeText and covers "15".
     */
    private void updateSnoozeTimeLabel(int i) {
        int indexOfTimes = getResources().getString(R.string.snoozeTimeText).length();


        if (MyAppClass.languageCode.equals("ja") || MyAppClass.languageCode.equals("zh")) {
            // no offset for these languages
        } else if (MyAppClass.languageCode.equals("ar") || MyAppClass.languageCode.equals("pl") || MyAppClass.languageCode.equals("ro") || MyAppClass.languageCode.equals("sk")) {
            if (MyAppClass.languageCode.equals("pl")) {
                indexOfTimes = indexOfTimes + 12;
            } else if (MyAppClass.languageCode.equals("sk")) {
                indexOfTimes = indexOfTimes - 7;
            } else {
                indexOfTimes = indexOfTimes + 2;
            }
        } else {
            indexOfTimes++;
        }

        int timesTextLength = i >= 10 ? 2 : 1;
        String iString = Integer.toString(i);
        if (MyAppClass.languageCode.equals("ar")) {
            iString = AlarmUtils.toArabicDigits(iString);
        }

        // The shown text comes from snoozeTime formatted with the number, while the offset above
        // is measured on snoozeTimeText, so the two strings have to line up in each language.
        Spannable spannedText = new SpannableString(getResources().getString(R.string.snoozeTime, iString));

        if (AlarmUtils.isNightTheme(preferences)) {
            spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), indexOfTimes, getResources().getString(R.string.snoozeTime, iString).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), indexOfTimes, indexOfTimes + timesTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new StyleSpan(Typeface.BOLD), indexOfTimes, indexOfTimes + timesTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        snoozeTimeLabel.setText(spannedText, TextView.BufferType.SPANNABLE);


    }

    /**
     * Checks only the first radio in the array; callers put the selected size first, and the other
     * entries are not touched here.
     */
    private void checkFirstRadioButton(RadioButton radioButtons[]) {
        radioButtons[0].setChecked(true);

    }

    private void selectSnoozeButtonSize() {
        // Values other than 1, 2 and 3 (including a default size outside that range) leave
        // the radios as they are.
        switch (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize)) {
            case 1:
                checkFirstRadioButton(new RadioButton[]{smallSnoozeRadio, mediumSnoozeRadio, largeSnoozeRadio});
                break;
            case 2:
                checkFirstRadioButton(new RadioButton[]{mediumSnoozeRadio, smallSnoozeRadio, largeSnoozeRadio});
                break;
            case 3:
                checkFirstRadioButton(new RadioButton[]{largeSnoozeRadio, mediumSnoozeRadio, smallSnoozeRadio});
                break;

        }


    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The hosting activity, used below for themes, colors and drawables.
        context = getActivity();
        // accent color for the labels, tint color for the buttons and seek bar thumbs
        accentColor = R.color.white;
        tintColor = R.color.defaultTint;
        switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                accentColor = R.color.white;
                tintColor = R.color.white;
                break;
            case 2:
                accentColor = R.color.lightgray;
                tintColor = R.color.lightgray;
                break;
            case 3:
                accentColor = R.color.lightGrey;
                tintColor = R.color.lightGrey;
                break;
            case 4:
                accentColor = R.color.blue_interaction_normal;
                tintColor = R.color.blue_interaction_normal;
                break;
            case 5:
                accentColor = R.color.magenta;
                tintColor = R.color.teal;
                break;
            case 6:
                accentColor = R.color.blue;
                tintColor = R.color.defaultTint;
                break;
            case 7:
                accentColor = R.color.magenta;
                tintColor = R.color.lightBlue;
                break;
            case 8:
                accentColor = R.color.amarilloFuerte;
                tintColor = R.color.amarillo;
                break;
            default:
                break;
        }
        AlertDialog.Builder builder;

        if (AlarmUtils.isNightTheme(preferences)) {
            // The night dialog theme follows the theme color: 5 gives teal, 7 magenta and 8 amber,
            // while 6 and any other value give blue.
            int themeInt = R.style.AppThemeNight_Dialog_Blue;
            switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {

                case 5:
                    themeInt = R.style.AppThemeNight_Dialog_Teal;
                    break;

                case 6:
                    themeInt = R.style.AppThemeNight_Dialog_Blue;
                    break;

                case 7:
                    themeInt = R.style.AppThemeNight_Dialog_Magenta;
                    break;
                case 8:
                    themeInt = R.style.AppThemeNight_Dialog_Amber;
                    break;


            }
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, themeInt);
            builder = new AlertDialog.Builder(ctw);


        } else {
            builder = new AlertDialog.Builder(context);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;
        if (AlarmUtils.isNightTheme(preferences)) {
            // Both the night and the day layout must define every id looked up below.
            view = inflater.inflate(R.layout.snooze_settings_night, null);
        } else {
            view = inflater.inflate(R.layout.snooze_settings, null);
        }
        builder.setView(view)
                .setTitle(getResources().getString(R.string.snooze));

        rootView = view;

        snoozeTimeLabel = view.findViewById(R.id.snoozeTimesTextView);
        // The label is drawn from the stored minutes before the seek bar is set up; the default is
        // 10 minutes.
        updateSnoozeTimeLabel(preferences.getInt("com.fux.alarmclock.snoozeTime", 10));

        snoozeTimeSeekBar = view.findViewById(R.id.snoozeTimeSeekBar);
        // Progress is minutes minus 3, so the default 10 minutes gives progress 7 and progress 0
        // means 3 minutes.
        snoozeTimeSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.snoozeTime", 10) - 3);

        snoozeTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only refreshes the label while dragging; the value is saved once in
                // onStopTrackingTouch.
                updateSnoozeTimeLabel(snoozeTimeSeekBar.getProgress() + 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves when the drag ends, turning progress back into minutes with + 3.
                preferences.edit().putInt("com.fux.alarmclock.snoozeTime", snoozeTimeSeekBar.getProgress() + 3).apply();
            }
        });

        snoozeTimeIncreaseButton = view.findViewById(R.id.snoozeTimeIncreaseButton);
        snoozeTimeDecreaseButton = view.findViewById(R.id.snoozeTimeDecreaseButton);

        ViewCompat.setBackgroundTintList(snoozeTimeIncreaseButton, ContextCompat.getColorStateList(context, tintColor));
        ViewCompat.setBackgroundTintList(snoozeTimeDecreaseButton, ContextCompat.getColorStateList(context, tintColor));

        snoozeTimeIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one while below max. setProgress also fires onProgressChanged, which
                // refreshes the label, and the new value is saved at once because no drag ends
                // here.
                int currentProgress = snoozeTimeSeekBar.getProgress();
                if (currentProgress < snoozeTimeSeekBar.getMax()) {
                    snoozeTimeSeekBar.setProgress(currentProgress + 1);
                    preferences.edit().putInt("com.fux.alarmclock.snoozeTime", snoozeTimeSeekBar.getProgress() + 3).apply();
                }

            }
        });

        snoozeTimeDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the increase button, bounded at progress 0 (3 minutes).
                int currentProgress = snoozeTimeSeekBar.getProgress();
                if (currentProgress > 0) {
                    snoozeTimeSeekBar.setProgress(currentProgress - 1);
                    preferences.edit().putInt("com.fux.alarmclock.snoozeTime", snoozeTimeSeekBar.getProgress() + 3).apply();
                }
            }
        });


        maxSnoozesLabel = view.findViewById(R.id.maxSnoozesTextView);
        maxSnoozesSeekBar = view.findViewById(R.id.maxSnoozesSeekBar);
        // Progress is the stored count minus 1; the default 10 gives progress 9, which the label
        // shows as unlimited.
        maxSnoozesSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) - 1);
        // Must follow setProgress so the label reflects the stored value.
        updateMaxSnoozesLabel();
        maxSnoozesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateMaxSnoozesLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves progress + 1, so a saved count of 10 is what the label calls unlimited.
                preferences.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", maxSnoozesSeekBar.getProgress() + 1).apply();
            }
        });

        maxSnoozesIncreaseButton = view.findViewById(R.id.maxSnoozesIncreaseButton);
        maxSnoozesDecreaseButton = view.findViewById(R.id.maxSnoozesDecreaseButton);

        ViewCompat.setBackgroundTintList(maxSnoozesIncreaseButton, ContextCompat.getColorStateList(context, tintColor));
        ViewCompat.setBackgroundTintList(maxSnoozesDecreaseButton, ContextCompat.getColorStateList(context, tintColor));


        maxSnoozesIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one within 0..max like the snooze time buttons; onProgressChanged
                // refreshes the label, and the value is saved immediately.
                int currentProgress = maxSnoozesSeekBar.getProgress();
                if (currentProgress < maxSnoozesSeekBar.getMax()) {
                    maxSnoozesSeekBar.setProgress(currentProgress + 1);
                    preferences.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", maxSnoozesSeekBar.getProgress() + 1).apply();
                }

            }
        });

        maxSnoozesDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentProgress = maxSnoozesSeekBar.getProgress();
                if (currentProgress > 0) {
                    maxSnoozesSeekBar.setProgress(currentProgress - 1);
                    preferences.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", maxSnoozesSeekBar.getProgress() + 1).apply();
                }
            }
        });

        smallSnoozeRadio = view.findViewById(R.id.standard_size);
        mediumSnoozeRadio = view.findViewById(R.id.standard_large_size);
        largeSnoozeRadio = view.findViewById(R.id.large_size);

        smallSnoozeRadio.setOnClickListener(snoozeButtonClickListener);
        mediumSnoozeRadio.setOnClickListener(snoozeButtonClickListener);
        largeSnoozeRadio.setOnClickListener(snoozeButtonClickListener);

        // The radios are looked up first because selectSnoozeButtonSize checks them directly.
        selectSnoozeButtonSize();

        // In right-to-left locales the content and both seek bars are forced left-to-right, so
        // dragging right always raises the value; onStart later sets the root view's direction
        // again by language.
        if (AlarmUtils.isRtlUserLocale()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            maxSnoozesSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            snoozeTimeSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }

        individualSettingsCheckBox = view.findViewById(R.id.individualSettingsCheckbox);
        if (AlarmUtils.isNightTheme(preferences)) {
            AlarmUtils.tintCheckBox(individualSettingsCheckBox, context, preferences);
        }
        individualSettingsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("com.fux.individualSnoozeSettings", isChecked).apply();

                if (AlarmUtils.isNightTheme(preferences)) {
                    AlarmUtils.tintCheckBox(individualSettingsCheckBox, context, preferences);
                }
            }
        });
        // The listener is attached before setChecked, so if the stored value differs from the
        // layout's state the listener runs, writes the same value back and tints the box again in
        // the night theme.
        individualSettingsCheckBox.setChecked(preferences.getBoolean("com.fux.individualSnoozeSettings", false));

        allowCancelSnoozeCheckBox = view.findViewById(R.id.allowCancelSnoozeCheckbox);
        if (AlarmUtils.isNightTheme(preferences)) {
            AlarmUtils.tintCheckBox(allowCancelSnoozeCheckBox, context, preferences);
        }
        allowCancelSnoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("com.fux.isAllowedToCancelSnooze", isChecked).apply();
                if (AlarmUtils.isNightTheme(preferences)) {
                    AlarmUtils.tintCheckBox(allowCancelSnoozeCheckBox, context, preferences);
                }
            }
        });
        // Same order as the box above; this setting defaults to true.
        allowCancelSnoozeCheckBox.setChecked(preferences.getBoolean("com.fux.isAllowedToCancelSnooze", true));

        // sliderColor is the night-theme text color for the plus and minus buttons: cyan for theme
        // 6, otherwise night_button_text_color. Themes 5 to 8 also swap the seek bar progress
        // drawables, and other values keep the layout's.
        int sliderColor = R.color.night_button_text_color;
        switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                maxSnoozesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_cyan));
                snoozeTimeSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_cyan));
                break;
            case 7:
                maxSnoozesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_magenta));
                snoozeTimeSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_magenta));
                break;
            case 6:
                sliderColor = R.color.cyan;
                maxSnoozesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_teal));
                snoozeTimeSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_teal));
                break;
            case 8:
                maxSnoozesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_amber));
                snoozeTimeSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_style_amber));
                break;

        }
        // Night theme only: the radios take the theme's text color, the plus and minus buttons
        // take sliderColor and the seek bar thumbs take tintColor.
        if (AlarmUtils.isNightTheme(preferences)) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(context, AlarmUtils.getTextColorForTheme(preferences));
            smallSnoozeRadio.setButtonTintList(colorStateList);
            mediumSnoozeRadio.setButtonTintList(colorStateList);
            largeSnoozeRadio.setButtonTintList(colorStateList);

            maxSnoozesIncreaseButton.setTextColor(ContextCompat.getColor(getActivity(), sliderColor));
            snoozeTimeIncreaseButton.setTextColor(ContextCompat.getColor(getActivity(), sliderColor));
            maxSnoozesDecreaseButton.setTextColor(ContextCompat.getColor(getActivity(), sliderColor));
            snoozeTimeDecreaseButton.setTextColor(ContextCompat.getColor(getActivity(), sliderColor));


            maxSnoozesSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), tintColor), PorterDuff.Mode.SRC_IN);
            snoozeTimeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), tintColor), PorterDuff.Mode.SRC_IN);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog or its window may be null, hence the checks; in the night theme the window
        // background is cleared so only the night layout's own background shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (AlarmUtils.isNightTheme(preferences)) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }


        // Runs after onCreateDialog, so for he, iw and ar this overrides the left-to-right
        // direction set there on the root view; the seek bars keep their own left-to-right
        // direction.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
