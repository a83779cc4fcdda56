/*
 * Shows a dialog where the user picks a duration of up to 12 hours on a circular seek bar, then
 * either reports that duration back to a target fragment or turns it into a one-off alarm. The
 * seek bar's progress is the single source of truth: the step buttons, the sign toggle and
 * dragging all change it, and updateTimeLabels turns it into the zero-padded hour and minute
 * labels. The "fromFallAsleepFragment" argument, read in onCreate, decides the confirm path and
 * which preference key stores the last progress. Without it, confirming checks that the default
 * tone can be played, adds the duration to the current time with wrap-around, replaces all alarms
 * with the new one and opens the alarm list. Colours come from a stored theme number, and layout
 * direction is adjusted per language in onCreateDialog and again in onStart.
 */
package com.telnovio.alarmclocknew;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class SleepTimerDialogFragment extends DialogFragment {

    /**
     * Set to the hosting activity in onCreateDialog and used for colour lookups and for building
     * the Alarm, so it is null before the dialog is created.
     */
    private Context appContext;

    /**
     * Root of the inflated day or night layout; onStart reuses it to set layout direction and, in
     * night theme, to resize its parents.
     */
    View dialogView;
    CircularSeekBar seekBar;

    TextView hoursText;
    TextView minutesText;

    SharedPreferences prefs;

    Button setAlarmButton;

    /**
     * The day layout uses signButton (text "+" or "-") and the night layout uses signToggleButton
     * (plus or minus image); each lookup may return null, hence the null checks where listeners
     * are attached.
     */
    Button signButton;
    ImageButton signToggleButton;
    Button button1, button5, button15, button30;

    /**
     * Tells whether minutes are added or subtracted
     */
    boolean addMode;

    int lastStep;

    // Set when the one-minute step button was used
    boolean oneMinuteSelected;

    // Used to store the new alarm
    AlarmDatabase alarmScheduler;

    /**
     * Wheel cannot be turned endlessly beyond this value.
     */
    public static int maxProgress = 720;

    /**
     * Written when an alarm is set: addWrapped(hour, ..., 24) assigns it, then addWrapped(minute,
     * ..., 60) may advance it by one through its carry.
     */
    int alarmHour;
    int alarmMinute;
    /**
     * Read from the fragment arguments in onCreate; it picks the confirm behaviour and the
     * preference key for the remembered progress.
     */
    boolean fromFallAsleep;

    /**
     * Maps the four step buttons to 1, 5, 15 and 30 minutes applied in the current sign mode; both
     * sign views flip that mode.
     */
    private View.OnClickListener onButtonClick = (View v) -> {

        if (v.getId() == R.id.meow) {
            adjustProgress(1, addMode);
            oneMinuteSelected = true;
        } else if (v.getId() == R.id.meow4) {
            adjustProgress(5, addMode);
        } else if (v.getId() == R.id.meow5) {
            adjustProgress(15, addMode);
        } else if (v.getId() == R.id.signButton) {
            toggleSign();
        } else if (v.getId() == R.id.meow6) {
            adjustProgress(30, addMode);
        } else if (v.getId() == R.id.signButton2) {
           toggleSign();
        }

    };
    /**
     * Closes the dialog without saving progress or creating an alarm.
     */
    private View.OnClickListener onCloseClick = (View v) -> {
       dismiss();
    };

    /**
     * The flag is stored in the fragment arguments rather than a field, so onCreate can read it
     * again when the fragment is recreated.
     */
    public static SleepTimerDialogFragment newInstance(boolean fromFallAsleepFragment) {

        SleepTimerDialogFragment f = new SleepTimerDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("fromFallAsleepFragment", fromFallAsleepFragment);
        f.setArguments(args);

        return f;
    }

    /**
     * Attaches the listener only if the inflated layout contains a close button.
     */
    private void setupCloseButton(View dialogView) {
        ImageButton button = dialogView.findViewById(R.id.closeButton);
        if (button != null) {
            button.setOnClickListener(onCloseClick);
        }
    }

    /**
     * Add y to x, wrapping at wrapAt
     * @param x Addend 1
     * @param y Addend 2
     * @return x + y wrapped at wrapAt value
     */
    protected int addWrapped(int x, int y, int wrapAt) {
        // A single subtraction is enough for the inputs used here: hours are at most 23 + 12 = 35
        // < 48, and minutes at most 59 + 59 = 118 < 120. Only the minute wrap carries into
        // alarmHour, so the hour must be assigned before the minutes are added, or the carry would
        // be overwritten.
        int result = x + y;
        if (result >= wrapAt) {
            result -= wrapAt;
            if (wrapAt == 60) {
                // Increment hour here
                alarmHour = (alarmHour + 1) % 24;
            }
        }
        return result;
    }

    /**
     * Wrap parent view(s) content around current view
     * @param view View to wrap parents around
     */
    protected void wrapContentParents(View view) {
        // Walks up from the given view, making each ancestor centred horizontally and as wide as
        // its content, until there is no parent or the parent is not a View.
        while (true) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                break;
            }
            // The top of a window's hierarchy is a ViewParent that is not a View; the failed cast
            // is what ends the walk there.
            try {
                view = (View) parent;
            } catch (ClassCastException e) {
                break;
            }
            try {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                } else if (params instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                }
            } catch (ClassCastException e) {
                break;
            }
            // Applied to every ancestor reached, whatever type its layout params have.
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A single layout request on the highest view reached lets the new widths and gravities
        // take effect together.
        view.requestLayout();
    }

    protected void forceLeftToRight(View view) {
        // Keeps both step-button rows ordered left to right under a right-to-left locale; the
        // explicit direction on the rows is not replaced when onStart later sets the root's
        // direction.
        LinearLayout firstButtonRow = view.findViewById(R.id.relativeLayout);
        LinearLayout secondButtonRow = view.findViewById(R.id.relativeLayout2);
        firstButtonRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        secondButtonRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    protected void toggleSign() {
        // Only the mode flag decides whether steps add or subtract; the views below just show it.
        addMode = !addMode;

            // The day layout shows the sign as button text and the night layout as an image,
            // matching which view each layout provides.
            if (!(AlarmUtils.isNightTheme(prefs))) {

                if (!addMode) {
                    signButton.setText("-");
                } else {
                    signButton.setText("+");
                }
            } else {
                if (!addMode) {
                    signToggleButton.setImageResource(R.drawable.minus);
                } else {
                    signToggleButton.setImageResource(R.drawable.plus);
                }

        }
    }

    /**
     * Labels show progress + 1 minutes, so the default progress 419 gives 420 minutes, displayed
     * as "07" and "00".
     */
    protected void updateTimeLabels() {
        // Convert progress minutes to hours and minutes and show them in the TextViews

        int hours = (seekBar.getProgress() + 1) / 60;
        // Update Hour Label
        String hoursLabel = Integer.toString(hours);
        // Both fields are padded to two digits, for example 5 hours becomes "05".
        if (hours < 10) {
            hoursLabel = "0" + hoursLabel;
        }
        // Digits are converted only after padding, so the added zero is converted as well.
        if (MyAppClass.languageCode.equals("ar")) {
            hoursLabel = AlarmUtils.toArabicDigits(hoursLabel);
        }
        hoursText.setText(hoursLabel);

        // Update Minute Label

        String minutesLabel = Integer.toString((seekBar.getProgress() + 1) %60);

            if (minutesLabel.length() < 2) {
                minutesLabel = "0" + minutesLabel;
            }
            if (MyAppClass.languageCode.equals("ar")) {
                minutesLabel = AlarmUtils.toArabicDigits(minutesLabel);
            }

        minutesText.setText(minutesLabel);
    }

    /**
     * This is called whenever you increase or decrease the progress of the circular seek bar.
     * @param amount Number of minutes to add or subtract, depending on value of @param increase.
     * @param increase If true, increase minutes by the value of @param amount; otherwise decrease.
     */
    protected void adjustProgress(int amount, boolean increase) {
        // Records the step size, then moves the progress by it in the direction given by the flag,
        // which callers take from addMode.
        lastStep = amount;
        // increase false subtracts, true adds; the step is applied in the current sign mode and the
        // labels are refreshed right after.
        if (!increase) {
            seekBar.setProgress(seekBar.getProgress() - amount);
        } else {
            seekBar.setProgress(seekBar.getProgress() + amount);
        }
        updateTimeLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, fromFallAsleep keeps its default of false.
        if (getArguments() != null)
            fromFallAsleep = getArguments().getBoolean("fromFallAsleepFragment", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Resets the sign mode to adding and clears the step state each time a dialog is
            // built, so a recreated dialog starts fresh.
            appContext = getActivity();

            addMode = true;
            lastStep = 0;
            oneMinuteSelected = false;
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            // Needed to add an alarm
            alarmScheduler = new AlarmDatabase(getActivity());

            // build alert dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            // Each theme has its own layout; the views looked up below must exist under the same
            // ids in both.
            if (AlarmUtils.isNightTheme(prefs)) {
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer_night, null);
                alertDialogBuilder.setView(dialogView);
            } else {
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
                alertDialogBuilder.setView(dialogView);
            }

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Set on the window's attributes before the dialog is shown, so the fade is used when
            // it appears.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_DialogFade;
            if (AlarmUtils.isNightTheme(prefs)) {
                // In night theme the window background is cleared so only the layout's own
                // background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }



        // The layout's sign view is found here; the other lookup returns null.
        signButton = dialogView.findViewById(R.id.signButton);
        signToggleButton = dialogView.findViewById(R.id.signButton2);
        setupCloseButton(dialogView);

        button1 = dialogView.findViewById(R.id.meow);
        button5 = dialogView.findViewById(R.id.meow4);
        button15 = dialogView.findViewById(R.id.meow5);
        button30 = dialogView.findViewById(R.id.meow6);
        button1.setOnClickListener(onButtonClick);
        button5.setOnClickListener(onButtonClick);
        button15.setOnClickListener(onButtonClick);
        button30.setOnClickListener(onButtonClick);
        if (signButton != null) {
            signButton.setOnClickListener(onButtonClick);
        }
        if (signToggleButton != null) {
            signToggleButton.setOnClickListener(onButtonClick);
        }

        hoursText = dialogView.findViewById(R.id.textView13);
        minutesText = dialogView.findViewById(R.id.textView14);

        seekBar = dialogView.findViewById(R.id.custom_progressBar);
        // Labels add one minute to the progress, so reaching this maximum would read 12:01.
        seekBar.setMax(maxProgress); // 720 min = 12 h

        if (fromFallAsleep) {
            // Each mode remembers its own last value under a separate key; 60 * 7 - 1 = 419 makes
            // a first-time dialog show 07:00.
            seekBar.setProgress(prefs.getInt("timerProgress", 60 * 7 - 1));
        } else {
            seekBar.setProgress(prefs.getInt("progressBarProgress", 60 * 7 - 1));
        }
        updateTimeLabels();

        // Only progress changes matter; every drag refreshes the labels so they match the pointer.
        CircularSeekBar.ProgressListener progressListener = new CircularSeekBar.ProgressListener() {
            @Override
            public void onStartTracking(CircularSeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                updateTimeLabels();
            }

            @Override
            public void onStopTracking(CircularSeekBar seekBar) {

            }

        };

        seekBar.setOnSeekBarChangeListener(progressListener);
        setAlarmButton = dialogView.findViewById(R.id.button);

        // Bold text on the confirm button only when the night theme is on and
        // AlarmUtils.isLocaleExcluded returns true.
        if (AlarmUtils.isNightTheme(prefs) && AlarmUtils.isLocaleExcluded()) {
            setAlarmButton.setTypeface(null, Typeface.BOLD);
        }

        setAlarmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves the chosen value, then hands the duration back as whole hours and minutes.
                // For example, progress 89 gives 90 minutes, which is sent as hours 1 and minutes
                // 30.
                if (fromFallAsleep) {
                    prefs.edit().putInt("timerProgress", seekBar.getProgress()).apply();
                    int hours = (seekBar.getProgress() + 1) / 60;
                    int minutes = (seekBar.getProgress() + 1) %60;
                    Intent returnIntent = new Intent().putExtra("rCode",0)
                            .putExtra("hours", hours).putExtra("minutes", minutes);
                    // Delivers the result directly to the target fragment's onActivityResult, with
                    // "rCode" 0 and RESULT_OK.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    dismiss();
                } else {

                    // Creating a dummy alarm and getting the tone from it
                    Alarm dummyAlarm = new Alarm(appContext, false);
                    Ringtone r = null;
                    MediaPlayer mp = null;
                    boolean setAlarm = true;
                    // Tests whether the default alarm's tone can be played: MediaPlayer.create
                    // returns null on failure, and a thrown exception is also treated as failure.
                    try {
                        mp = MediaPlayer.create(getActivity(), dummyAlarm.getTone());
                        setAlarm = true;
                    } catch (Exception e) {
                        mp = null;
                        setAlarm = false;
                    }
                    // Fallback: if no player could be made, a Ringtone lookup for the same URI
                    // decides. The alarm is set only if that returns a ringtone without throwing.
                    if (mp == null) {
                        try {
                            Uri toneURI = dummyAlarm.getTone();
                            r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), toneURI);
                            setAlarm = true;
                        } catch (Exception e) {
                            setAlarm = false;
                        }
                        if (r == null) {
                            setAlarm = false;
                        }
                    }
                    // Target time = now + duration. Example: at 22:50 with progress 79 (80
                    // minutes), hours 1 and minutes 20 give alarmHour 23, then 50 + 20 = 70 wraps
                    // to 10 and carries the hour to 0, so the alarm rings at 00:10.
                    if (setAlarm) {
                        int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        int minuteNow = Calendar.getInstance().get(Calendar.MINUTE);
                        int hours = (seekBar.getProgress() + 1) / 60;
                        int minutes = (seekBar.getProgress() + 1) % 60;
                        // The order matters: hour first, then minutes, because the minute call may
                        // increment alarmHour.
                        alarmHour = addWrapped(hourNow, hours, 24);
                        alarmMinute = addWrapped(minuteNow, minutes, 60);

                        // Hours has to wrap
                        dummyAlarm.setHourOfDay(alarmHour);

                        // Minutes has to wrap as well
                        dummyAlarm.setMinute(alarmMinute);

                        // All existing alarms are cancelled before the new one is stored, so this
                        // timer becomes the only scheduled alarm.
                        AlarmUtils.cancelAllAlarms(appContext);
                        alarmScheduler.insertAlarm(dummyAlarm);
                        // Three preference flags for the alarm list: show a toast, the new alarm's
                        // id, and notification type 1. Each is written with its own apply.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("com.fux.alarmclock.showToast", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.alarmId", dummyAlarm.getId()).apply();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.notificationType", 1).apply();

                        // Also save the progress so the next time creating a Sleep timer, we directly have the last settings
                        prefs.edit().putInt("progressBarProgress", seekBar.getProgress()).apply();

                        // The clear-task flag replaces the current task with the alarm list, so
                        // Back does not return to this dialog.
                        Intent myIntent = new Intent(getActivity(), AlarmListActivityMaterial.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // The options bundle gives the transition animation from the current
                            // activity.
                            startActivity(myIntent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());


                    } else {
                        // No usable alarm tone, show a note on the button
                        setAlarmButton.setText(getResources().getString(R.string.text_removeProFlag));
                    }
                }
            }
        });
        // The checks below fix direction and text sizes after the listeners are set; onStart sets
        // the root's direction again.
        if (AlarmUtils.isRtlUserLocale())  {
            forceLeftToRight(dialogView);
        }
        // For Japanese, the examples text gets its own font size
        if (getResources().getBoolean(R.bool.rtlEnabled)) {
            // The dimension is returned in pixels, hence the pixel unit; this applies only when
            // the rtlEnabled resource is true and the language is Japanese.
            if (MyAppClass.languageCode.equals("ja")) {
                TextView examplesText = dialogView.findViewById(R.id.textView22);
                examplesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeExamples));
            }
        }

        // Theme number 6 is the default when none is stored; numbers outside 1 to 8 leave the
        // layout's own colours.
        int currentColor = prefs.getInt("com.fux.alarmclock.themeColor",6);
        switch (currentColor) {
            // Themes 1 to 4 only tint the pointer, its halo, the text sign button and the confirm
            // button.
            case 1:
                // Light Blue
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.color_material_blue_light_primary));
                seekBar.setPointerHaloColor(ContextCompat.getColor(appContext, R.color.color_material_blue_light_gradient));
                signButton.setTextColor(ContextCompat.getColor(appContext, R.color.color_material_blue_light_primary));
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.color_material_blue_light_primary));
                break;
            case 2:
                // Yellow
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.color_material_yellow_primary));
                seekBar.setPointerHaloColor(ContextCompat.getColor(appContext, R.color.color_material_yellow_gradient));
                signButton.setTextColor(ContextCompat.getColor(appContext, R.color.color_material_yellow_primary));
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.color_material_yellow_primary));
                break;
            case 3:
                // Orange
                seekBar.setPointerColor((ContextCompat.getColor(appContext, R.color.color_material_orange_primary)));
                seekBar.setPointerHaloColor((ContextCompat.getColor(appContext, R.color.color_material_orange_gradient)));
                signButton.setTextColor((ContextCompat.getColor(appContext, R.color.color_material_orange_primary)));
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.color_material_orange_primary));
                break;
            case 4:
                // Red
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.color_material_red_primary));
                seekBar.setPointerHaloColor(ContextCompat.getColor(appContext, R.color.color_material_red_gradient));
                signButton.setTextColor(ContextCompat.getColor(appContext, R.color.color_material_red_primary));
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.color_material_red_primary));
                break;
            // Themes 5 to 8 also recolour the dialog background and seek bar circle, turn on the
            // gradient design and tint the image sign button.
            case 5:
                // Wallpaper Mountains
                dialogView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_gradient));
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_primary));
                seekBar.setCircleColor(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_gradient_2));
                seekBar.setStrokeColor(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_primary));
                seekBar.setGradientDesign(true);
                signToggleButton.setColorFilter(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_signToggleButton), PorterDuff.Mode.SRC_IN);
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.wallpaper_mountains_setAlarmButton));
                setAlarmButton.setTextColor(ContextCompat.getColor(appContext, R.color.wallpaper_mountains_buttonTextAlarm));
                break;
            case 6:
                // Wallpaper Galaxy
                dialogView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_gradient));
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_primary));
                seekBar.setCircleColor(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_gradient_2));
                seekBar.setGradientDesign(true);
                seekBar.setStrokeColor(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_primary));
                signToggleButton.setColorFilter(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_signToggleButton), PorterDuff.Mode.SRC_IN);
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.wallpaper_galaxy_setAlarmButton));
                setAlarmButton.setTextColor(ContextCompat.getColor(appContext, R.color.wallpaper_galaxy_buttonTextAlarm));
                break;
            case 7:

                dialogView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.wallpaper_nature_gradient));
                seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.wallpaper_nature_primary));
                seekBar.setCircleColor(ContextCompat.getColor(appContext, R.color.wallpaper_nature_gradient_2));
                seekBar.setGradientDesign(true);
                seekBar.setStrokeColor(ContextCompat.getColor(appContext, R.color.wallpaper_nature_primary));
                signToggleButton.setColorFilter(ContextCompat.getColor(appContext, R.color.wallpaper_nature_signToggleButton), PorterDuff.Mode.SRC_IN);
                ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.wallpaper_nature_setAlarmButton));
                setAlarmButton.setTextColor(ContextCompat.getColor(appContext, R.color.wallpaper_nature_buttonTextAlarm));
                break;
            case 8:
                                    dialogView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.wallpaper_forest_gradient));
                    seekBar.setPointerColor(ContextCompat.getColor(appContext, R.color.wallpaper_forest_primary));
                    seekBar.setCircleColor(ContextCompat.getColor(appContext, R.color.wallpaper_forest_gradient_2));
                    seekBar.setGradientDesign(true);
                    seekBar.setStrokeColor(ContextCompat.getColor(appContext, R.color.wallpaper_forest_primary));
                    signToggleButton.setColorFilter(ContextCompat.getColor(appContext, R.color.wallpaper_forest_signToggleButton), PorterDuff.Mode.SRC_IN);
                    ViewCompat.setBackgroundTintList(setAlarmButton, ContextCompat.getColorStateList(appContext, R.color.wallpaper_forest_setAlarmButton));
                    setAlarmButton.setTextColor(ContextCompat.getColor(appContext, R.color.wallpaper_forest_buttonTextAlarm));
                break;
        }

        // Every step button gets the same background drawable, which AlarmUtils.getDrawableRes
        // chooses from the preferences, whatever the theme number.
        Button[] buttonArrays = {button1, button5, button15, button30};
        for (int i = 0; i < 4; i++) {
            buttonArrays[i].setBackground(ContextCompat.getDrawable(requireContext().getApplicationContext(), AlarmUtils.getDrawableRes(prefs)));

        }
        // The progress arc colour comes from AlarmUtils.getPanelColor, independent of the theme
        // switch above.
        seekBar.setCircleProgressColor(ContextCompat.getColor(appContext, AlarmUtils.getPanelColor(prefs)));

        // The timer mode hides the examples text view.
        if (fromFallAsleep) {
            TextView minutesHeadline = dialogView.findViewById(R.id.textView22);
            minutesHeadline.setVisibility(View.GONE);
        }

        return alertDialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so dialogView is attached to the window
        // and its parent chain is available for wrapContentParents.
        AlertDialog dialog = (AlertDialog) getDialog();

            // Add color to the positive Button
            Button b = dialog.getButton(Dialog.BUTTON_POSITIVE);
            b.setBackgroundResource(R.drawable.ripple);
            b.setTextAppearance(getActivity(), R.style.StyleButtonPositive);

            // Hebrew (both "he" and "iw") and Arabic get right-to-left, all other languages
            // left-to-right; this overrides any direction inherited at creation.
            if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
                dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            // Shrinks the night dialog's enclosing views to their content width and centres them,
            // which works with the transparent window background set in onCreateDialog.
            if (AlarmUtils.isNightTheme(prefs)) {
                wrapContentParents(dialogView);
            }

    }
 }
