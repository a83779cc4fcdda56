/*
 * Builds and runs the screen that creates or edits one alarm. onCreate loads the alarm by the id
 * in its arguments, or makes a new one, and may take a tone from text shared into the activity.
 * onCreateView inflates a night or light layout and fills the time, label, volume, day, tone and
 * snooze controls from that alarm. Tone choice has three modes, kept in ringtoneMode and the
 * alarm's tone type: 1 opens the system ringtone picker, 2 a list of audio files that
 * RingtoneLoader reads from MediaStore on a background thread after a storage permission check,
 * and 3 a YouTubeSearchDialog. The button held in previewButton reads every control back into the
 * alarm, writes it to AlarmDatabase and opens the alarm list. The delete button shows only when an
 * existing alarm is being edited.
 */
package com.telnovio.alarmclocknew;

import tones.PermissionPrefs;
import tones.RingtoneSelectionListener;
import tones.SelectionCallback;

import youtube.YouTubeSearchDialog;

import data.AlarmRepository;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.views.MyNumberPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlarmEditFragment extends Fragment implements RingtoneSelectionListener, SelectionCallback {

    /**
     * Registered in onCreate with the RequestPermission contract, so it exists before any launch.
     * Its result goes to onPermissionResult, which loads the tracks when the permission is
     * granted.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * True from a failed permission check until a grant arrives. While it is set, the loader skips
     * its own refresh and leaves that work to onPermissionResult. It is written on the loader
     * thread and read on the UI thread.
     */
    boolean waitingForPermission = false;
    /**
     * Set when the file tone dialog was asked for before the track list existed. The loader, or
     * onPermissionResult after a grant, shows the dialog once and clears the flag.
     */
    boolean pendingToneDialog = false;
    /**
     * Request code for the speech recognizer. onActivityResult tells it apart from code 1, which
     * the system ringtone picker uses.
     */
    private final int speechRequestCode = 100;

    /**
     * Display names of the audio files found by loadAudioTracks, index for index with youtubeUrls.
     * It stays null until a load has run.
     */
    private String[] toneTitles;
    /**
     * Holds the file path of each track found by loadAudioTracks, in step with toneTitles. The
     * alarm's tone URI is matched against these strings in findToneIndex.
     */
    private String[] youtubeUrls;
    /**
     * The seven day toggles. The digit in each name is the button's index into repeatDays.
     */
    Button dayButton0, dayButton1, dayButton2, dayButton3, dayButton4, dayButton5, dayButton6;
    /**
     * Shows the current tone title or a status text. Its in and out animations change with the
     * tone mode.
     */
    private TextSwitcher ringtoneSwitcher;

    /**
     * Current tone mode: 1 for the system ringtone picker, 2 for the audio file list, 3 for the
     * video search. It is seeded from the alarm's tone type in onCreateView and changed by the
     * tone radio clicks.
     */
    int ringtoneMode;

    private EditText labelEditText;
    /**
     * Collapse animations for the two time input styles. The end listener of each one reveals the
     * other style.
     */
    Animation pickerLayoutHideAnim, timePickerHideAnim;
    private SeekBar volumeSeekBar;

    /**
     * Holds the hosting activity, set in onCreate.
     */
    Context appContext;
    SharedPreferences prefs;
    TimePicker timePicker;
    MyNumberPicker minutePicker, fiveMinuteStepPicker, hourPicker, amPmPicker;
    private Calendar calendar;
    /**
     * False only when the stored time format code is 1. It picks the hour picker's range and hides
     * the AM/PM picker in 24-hour mode.
     */
    boolean use24Hour;
    /**
     * True when an existing alarm id was passed in. It decides between update and insert on save,
     * and whether the delete button is shown.
     */
    private boolean isEditingFlag = false;
    private AlarmDatabase alarmStorage;
    private Alarm alarm;
    /**
     * Video id pulled from shared text in onCreate. When it is longer than three characters,
     * openAlarmList also finishes the current activity.
     */
    String sharedYouTubeUrl;
    /**
     * Working copy of the alarm's active days. The day buttons change it, and it is written back
     * into the alarm on save.
     */
    private boolean[] repeatDays;
    Button deleteButton, previewButton;
    LinearLayout pickerLayout, snoozeLayout, individualSnoozeLayout, weekdayLayout;
    ImageButton plusButton, minusButton, snoozeExpandButton;
    TextView snoozeMinutesLabel, snoozeCountLabel;
    /**
     * Color resource ids chosen in onCreate from the theme color preference. They are not resolved
     * colors, so callers pass them through ContextCompat.getColor.
     */
    int themeTextColor, themeAccentColor;
    RadioButton fileRingtoneRadio, defaultRingtoneRadio, youtubeRingtoneRadio, fiveMinutesRadio, oneMinuteRadio;
    ImageView ringtoneIcon;
    SeekBar snoozeMinutesSeekBar, snoozeCountSeekBar;
    CheckBox snoozeCheckBox, timePickerToggle;
    /**
     * Set in onCreateView when the snooze detail panel is restored open with its arrow turned 180
     * degrees. The expand and check handlers read it to pick which of the two rotation animations
     * to play.
     */
    boolean individualSnoozeOpen = false;
    View rootView;
    /**
     * Landscape flag set in onCreateView and passed to YouTubeSearchDialog.
     */
    boolean isLandscape;
    /**
     * One loader per fragment. Its executor is shut down in onDestroy.
     */
    RingtoneLoader toneLoader = new RingtoneLoader();

    /**
     * Handles the three tone radios. ringtoneMode changes only when the user switches mode, but
     * the chooser for the clicked radio opens on every click. The alarm's tone type is set from
     * ringtoneMode at the end of every branch.
     */
    View.OnClickListener toneClickListener = view -> {
        if (view.getId() == R.id.defaultRingtoneRadio) {
            // Switching from file or video mode. alarm.setToneType runs only at the end of this
            // listener, so updateRingtoneTitle still sees the old type 2 or 3 and resets the tone
            // to the default ringtone before it shows the title.
            if (ringtoneMode == 2 || ringtoneMode == 3) {
                ringtoneMode = 1;
                ringtoneSwitcher.setInAnimation(getActivity().getApplicationContext(), R.anim.in_animation_top);
                ringtoneSwitcher.setOutAnimation(getActivity().getApplicationContext(), R.anim.out_animation_top);
                updateRingtoneTitle();
            }
            try {
                Intent systemToneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Request code 1 routes the picked URI to onActivityResult.
                startActivityForResultSafely(this, systemToneIntent, 1);
            } catch (android.content.ActivityNotFoundException ex) {
                ringtoneSwitcher.setText(getResources().getString(R.string.no_tone_selected));
            }
        } else if (view.getId() == R.id.fileRingtoneRadio) {
            // Switching from system or video mode. If tracks were loaded before, the matching one
            // is shown and written into the alarm.
            if (ringtoneMode == 1 || ringtoneMode == 3) {
                ringtoneMode = 2;
                ringtoneSwitcher.setInAnimation(getActivity().getApplicationContext(), R.anim.in_animation_bot);
                ringtoneSwitcher.setOutAnimation(getActivity().getApplicationContext(), R.anim.out_animation_bot);
                if (toneTitles != null) {        //refresh tracklist if chosen files before
                    refreshToneList();
                }
            }
            // With no loaded list, the background load starts, and pendingToneDialog lets the
            // dialog open once the list is loaded (after a permission grant if one is needed).
            if (fileRingtoneRadio == null || youtubeUrls == null) {
                pendingToneDialog = true;
                toneLoader.start();
            } else {
                // Both lists already exist, so the dialog opens at once.
                showToneDialog();
            }
        } else if (view.getId() == R.id.youtubeRingtoneRadio) {
            // Switching to video mode. The tone itself is set later, when onVideoSelected receives
            // a choice.
            if (ringtoneMode == 1 || ringtoneMode == 2) {
                ringtoneMode = 3;
            }
            showYouTubeSearch();
        }
        // Runs after every branch, so the alarm's tone type follows ringtoneMode after each click.
        alarm.setToneType(ringtoneMode);
    };

    /**
     * Paints the snooze check box in the theme text color: a tinted check icon when checked, or a
     * ring with a 2 dp stroke when not.
     */
    private void applyRepeatCheckStyle() {
        if (snoozeCheckBox.isChecked()) {
            Drawable unwrappedDrawable = appContext.getResources().getDrawable(R.drawable.ic_checked_circle);
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN));
            snoozeCheckBox.setButtonDrawable(unwrappedDrawable);
        } else {
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(appContext, R.drawable.circle);
            shape.setStroke((int) AlarmUtils.dpToPx(2, appContext), ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            snoozeCheckBox.setButtonDrawable(shape);
        }
    }

    /**
     * Wires the close button, if the layout has one, to finish the activity without saving.
     */
    private void setupCloseButton(View rootView) {
        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCancelClick);
        }
    }

    /**
     * Reorders the seven day buttons so the row starts at the locale's first day of the week, and
     * keeps each button's layout params. Example: a first day of 1 gives the order 0 to 6, and a
     * first day of 2 gives 1 to 6 and then 0.
     */
    private void arrangeWeekdayButtons() {
        if (weekdayLayout != null) {
            Button[] dayButtons = {dayButton0, dayButton1, dayButton2, dayButton3, dayButton4, dayButton5, dayButton6};
            // Params are read before removeAllViews, so each button keeps its size when it is
            // added back.
            ViewGroup.LayoutParams[] currentParams = new ViewGroup.LayoutParams[7];
            for (int i = 0; i < 7; i++) {
                currentParams[i] = dayButtons[i].getLayoutParams();
            }
            int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            weekdayLayout.removeAllViews();
            for (int i = 0; i < 7; i++) {
                // Calendar weekdays run from 1 to 7, so 1 is subtracted to get a zero-based start
                // and % 7 wraps the index.
                int idx = (firstDayOfWeek - 1 + i) % 7;
                weekdayLayout.addView(dayButtons[idx], currentParams[idx]);
            }
        }
    }

    /**
     * Builds the snooze count text as after_signing, a space and the count, and highlights only
     * the count. Counts under 10 show the number, in Arabic digits for ar. Counts of 10 and above
     * show the limit string instead. Example: progress 2 gives count 3 and a one-character span
     * right after the space.
     */
    private void updateSnoozeLabel() {
        // The + 1 skips the space that is put between the two parts.
        int textStartPosition = getResources().getString(R.string.after_signing).length() + 1;
        String limitString = getResources().getString(R.string.limit);
        int limitStringLength = (snoozeCountSeekBar.getProgress() + 1 >= 10) ? limitString.length() : 1;
        if (snoozeCountSeekBar.getProgress() + 1 < 10) {
            limitString = Integer.toString(snoozeCountSeekBar.getProgress() + 1);
            if (MyAppClass.languageCode.equals("ar")) {
                limitString = AlarmUtils.toArabicDigits(limitString);
            }
        }
        String finalText = getResources().getString(R.string.after_signing) + " " + limitString;
        Spannable spannable = new SpannableString(finalText);

        // The night theme colors everything from the count to the end of the text. The light theme
        // colors and bolds just the count.
        if (AlarmUtils.isNightTheme(prefs)) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeAccentColor)), textStartPosition, finalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeTextColor)), textStartPosition, textStartPosition + limitStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), textStartPosition, textStartPosition + limitStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        snoozeCountLabel.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds the snooze minutes text from the minutes format string and highlights the number. The
     * span starts at the length of the After string plus one (plus two for ar, minus eight for
     * sk). It covers one character under 10 minutes and two otherwise. Example: 12 minutes in a
     * language other than ar or sk gives a two-character span after the After text.
     */
    private void updateSnoozeAmountLabel(int minutes) {
        int minutesTextLength = getResources().getString(R.string.After).length();
        if (!MyAppClass.languageCode.equals("ar")) {
            minutesTextLength++;
        } else {
            minutesTextLength += 2;
        }
        if (MyAppClass.languageCode.equals("sk")) {
            minutesTextLength -= 8;
        }
        int minutesLengthPart = minutes >= 10 ? 2 : 1;
        String minutesString = Integer.toString(minutes);
        if (MyAppClass.languageCode.equals("ar")) {
            minutesString = AlarmUtils.toArabicDigits(minutesString);
        }
        String minutesFinal = getResources().getString(R.string.minutes, minutesString);

        Spannable spannable = new SpannableString(minutesFinal);
        if (AlarmUtils.isNightTheme(prefs)) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeAccentColor)), minutesTextLength, minutesFinal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeTextColor)), minutesTextLength, minutesTextLength + minutesLengthPart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), minutesTextLength, minutesTextLength + minutesLengthPart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        snoozeMinutesLabel.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Finds and styles the day buttons, the volume bar and the label field from the alarm. It
     * needs alarm, prefs and themeTextColor, so it can only run after onCreate.
     */
    private void bindViews(View rootView) {
        previewButton = rootView.findViewById(R.id.saveButton);
        dayButton0 = rootView.findViewById(R.id.mo);
        dayButton1 = rootView.findViewById(R.id.tu);
        dayButton2 = rootView.findViewById(R.id.we);
        dayButton3 = rootView.findViewById(R.id.th);
        dayButton4 = rootView.findViewById(R.id.fr);
        dayButton5 = rootView.findViewById(R.id.sa);
        dayButton6 = rootView.findViewById(R.id.so);
        weekdayLayout = rootView.findViewById(R.id.weekday_layout);

        if (AlarmUtils.isNightTheme(prefs) && AlarmUtils.isLocaleExcluded()) {
            dayButton0.setTypeface(null, Typeface.BOLD);
            dayButton1.setTypeface(null, Typeface.BOLD);
            dayButton2.setTypeface(null, Typeface.BOLD);
            dayButton3.setTypeface(null, Typeface.BOLD);
            dayButton4.setTypeface(null, Typeface.BOLD);
            dayButton5.setTypeface(null, Typeface.BOLD);
            dayButton6.setTypeface(null, Typeface.BOLD);
        }
        styleDayButton(dayButton0, 0);
        styleDayButton(dayButton1, 1);
        styleDayButton(dayButton2, 2);
        styleDayButton(dayButton3, 3);
        styleDayButton(dayButton4, 4);
        styleDayButton(dayButton5, 5);
        styleDayButton(dayButton6, 6);
        volumeSeekBar = rootView.findViewById(R.id.AlarmVolume);
        volumeSeekBar.setProgress(volumeSeekBar.getMax());
        // The stored volume is a percentage and is turned into a share of the bar's max. Example:
        // volume 40 with max 100 gives progress 40, and with max 15 it gives 6 after truncation.
        double tempVolume = (alarm.getVolume() / 100.);
        double tempSeekBarVolume = volumeSeekBar.getMax() * (tempVolume);
        volumeSeekBar.setProgress((int) tempSeekBarVolume);
        // Mirrors the volume icon for he, iw and ar.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
            ImageView imageView = rootView.findViewById(R.id.VolumeIcon);
            imageView.setRotation(180);
        }
        labelEditText = rootView.findViewById(R.id.label);
        // The alarm's string form fills the label field when it is not empty. Otherwise the
        // layout's own text stays.
        if (alarm.toString().length() > 0) {
            labelEditText.setText(alarm.toString());
        }
        if (AlarmUtils.isNightTheme(prefs)) {
            ((ImageView) rootView.findViewById(R.id.iconLabel)).setImageTintList(ContextCompat.getColorStateList(appContext, AlarmUtils.getThemeAccent(prefs)));
        }
        // Launches free-form speech recognition in the device locale. The result arrives in
        // onActivityResult under speechRequestCode.
        AppCompatImageButton speechButton = rootView.findViewById(R.id.speechInputButton);
        DrawableCompat.setTint(speechButton.getDrawable(), ContextCompat.getColor(appContext, themeTextColor));
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, java.util.Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                try {
                    startActivityForResultSafely(AlarmEditFragment.this, intent, speechRequestCode);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(appContext.getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Treats the tapToSet text as a placeholder: it is cleared when the field gains focus, and
        // put back when focus leaves an empty field. The save handler turns the placeholder into
        // an empty label.
        labelEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (labelEditText.getText().toString().equals(getResources().getString(R.string.tapToSet))) {
                        labelEditText.setText("");
                        labelEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightBackGround));
                    }
                } else {
                    if (labelEditText.getText().length() == 0) {
                        labelEditText.setText(getResources().getString(R.string.tapToSet));
                        labelEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighterGray));
                    }
                }
            }
        });
    }

    /**
     * Shows the title of alarm.getTone(). For tone type 2 or 3 (a file or a YouTube video, the
     * type still stored while switching to the system tone) it first resets the tone to the
     * default ringtone and clears the stored title. Any failure, including a null ringtone, shows
     * no_tone_selected.
     */
    protected void updateRingtoneTitle() {
        if (alarm.getToneType() == 2 || alarm.getToneType() == 3) {
            alarm.setTone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            alarm.setToneTitle("");
        }
        Ringtone tone;
        try {
            tone = RingtoneManager.getRingtone(getActivity(), alarm.getTone());
            ringtoneSwitcher.setText(tone.getTitle(getActivity()));
        } catch (Exception e) {
            ringtoneSwitcher.setText(getResources().getString(R.string.no_tone_selected));
        }
    }

    /**
     * Opens SongPickerDialog with the loaded tracks. It marks the alarm's tone, or the saved
     * default tone preference when the alarm has no tone. It does nothing until both lists are
     * loaded, and a pick comes back through onRingtonePicked.
     */
    protected void showToneDialog() {
        if (toneTitles == null || youtubeUrls == null) {
            return;
        }

        String defaultTone = prefs.getString("com.fux.alarmclock.alarmTone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
        Uri currentTone;
        if (alarm != null && alarm.getTone() != null) {
            currentTone = alarm.getTone();
        } else {
            currentTone = Uri.parse(defaultTone);
        }

        SongPickerDialog dialog = SongPickerDialog.newInstance(toneTitles, youtubeUrls, currentTone.toString());
        dialog.setListener(this);
        // The child fragment manager ties the dialog's life to this fragment.
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Opens the video search dialog. A choice comes back through onVideoSelected.
     */
    protected void showYouTubeSearch() {
        YouTubeSearchDialog searchDialog = new YouTubeSearchDialog(isLandscape);
        searchDialog.setSelectionCallback(this);
        searchDialog.show(getChildFragmentManager(), "searchYouTube");
    }


    /**
     * Runs the track load on one background thread. It posts the permission text to the UI, checks
     * the permission and reads MediaStore on the worker thread, and then posts the result handling
     * back to the UI. Each call to start queues another full load.
     */
    public class RingtoneLoader {
        private final java.util.concurrent.ExecutorService loadExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();
        private java.util.concurrent.Future loadTask;
        private boolean pendingSelect = false;

        public void start() {
            // After stop, the executor rejects new tasks with RejectedExecutionException, so start
            // must not be called after onDestroy.
            loadTask = loadExecutor.submit(this::loadInBackground);
        }

        public void stop() {
            loadExecutor.shutdown();
        }

        /**
         * The steps run in this order on the worker thread. Only the middle step does its work on
         * this thread; the other two post to the UI thread.
         */
        private Void loadInBackground() {
            postPermissionCheck();
            loadRingtones();
            postLoadDone();
            return null;
        }

        /**
         * Reads the tracks now, or asks for the permission; see checkAudioPermission.
         */
        private void loadRingtones() {
            checkAudioPermission();
        }

        /**
         * Hands the permission check to the UI thread, since it writes to ringtoneSwitcher.
         */
        private void postPermissionCheck() {
            getActivity().runOnUiThread(this::checkPermissionAsync);
        }

        /**
         * Runs on the UI thread and sets the tone text from the permission state:
         * permission_required when it is not granted, requesting_permission when it is. Android 13
         * (API 33) and later use READ_MEDIA_AUDIO; earlier versions use READ_EXTERNAL_STORAGE.
         */
        private void checkPermissionAsync() {
            String permission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // post queues the text change after the UI work already pending.
                ringtoneSwitcher.post(this::showNoPermissionText);
            } else {
                ringtoneSwitcher.post(this::showPermissionText);
            }
        }

        private void showNoPermissionText() {
            ringtoneSwitcher.setText(getResources().getString(R.string.permission_required));
        }

        private void showPermissionText() {
            ringtoneSwitcher.setText(getResources().getString(R.string.requesting_permission));
        }

        /**
         * Moves to the UI thread before reading waitingForPermission, which the worker set during
         * checkAudioPermission.
         */
        private void postLoadDone() {
            getActivity().runOnUiThread(this::postToneLoaded);
        }

        /**
         * Skipped while a permission request is open. onPermissionResult then does the refresh and
         * opens any pending dialog.
         */
        private void postToneLoaded() {
            if (!waitingForPermission) {
                // A second post to the main looper, so the refresh runs after the UI work already
                // queued.
                new Handler(Looper.getMainLooper()).post(this::onToneLoaded);
            }
        }

        /**
         * Shows the matching track, then opens the dialog asked for before the load, once.
         */
        private void onToneLoaded() {
            refreshToneList();
            if (pendingToneDialog) {
                showToneDialog();
                pendingToneDialog = false;
            }
        }
    }

    @Override
    public void onRingtonePicked(Intent intent) {
        if (intent.hasExtra("title") && intent.hasExtra("path")) {
            String selectedTitle = intent.getStringExtra("title");
            String selectedPath = intent.getStringExtra("path");
            try {
                setToneFromYouTube(selectedTitle, selectedPath);
            } catch (NullPointerException e) {
                ringtoneSwitcher.setText(getResources().getString(R.string.download_failed));
            }
        }
    }

    @Override
    public void onVideoSelected(Intent intent) {
        if (intent.hasExtra("videoId") && intent.hasExtra("title")) {
            String selectedTitle = intent.getStringExtra("title");
            String selectedId = intent.getStringExtra("videoId");
            try {
                setToneFromYouTube(selectedTitle, selectedId);
            } catch (NullPointerException e) {
                ringtoneSwitcher.setText(getResources().getString(R.string.download_failed));
            }
        }
    }

    /**
     * Returns the index of the alarm's tone in youtubeUrls. A null tone or one not in the list
     * gives -1, and refreshToneList then leaves the tone as it is.
     */
    private int findToneIndex() {
        if (alarm.getTone() != null) {
            String toneUri = alarm.getTone().toString();
            for (int i = 0; i < youtubeUrls.length; i++) {
                if (toneUri.equals(youtubeUrls[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shows the matching track and writes it into the alarm. A tone not in the list is kept and
     * its stored title shown. With null or empty lists it only shows download_failed_long.
     */
    public void refreshToneList() {
        if (toneTitles == null || toneTitles.length == 0 || youtubeUrls == null || youtubeUrls.length == 0) {
            ringtoneSwitcher.setText(getResources().getString(R.string.download_failed_long));
            return;
        }

        int tmp = findToneIndex();
        if (tmp == -1) {
            ringtoneSwitcher.setText(alarm.getToneTitle());
            return;
        }
        try {
            selectToneAt(tmp);
        } catch (NullPointerException e) {
            ringtoneSwitcher.setText(getResources().getString(R.string.download_failed));
        }
    }

    /**
     * Runs on the worker thread. With the permission, it fills both track arrays at once. Without
     * it, it marks the fragment as waiting and starts either the system request or the settings
     * prompt.
     */
    private void checkAudioPermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            waitingForPermission = true;
            requestAudioPermission();
        } else {
            waitingForPermission = false;
            toneTitles = loadAudioTracks();
        }
    }

    /**
     * Shows the track at this index and stores its path and title in the alarm. The index must be
     * valid for both arrays.
     */
    public void selectToneAt(int tmp) {
        ringtoneSwitcher.setText(toneTitles[tmp]);
        alarm.setTone(Uri.parse(youtubeUrls[tmp]));
        alarm.setToneTitle(toneTitles[tmp]);
    }

    /**
     * Stores any title together with a path or video id as the alarm's tone. Both file picks and
     * video picks use it.
     */
    public void setToneFromYouTube(String selectedTitle, String selectedPath) {
        ringtoneSwitcher.setText(selectedTitle);
        alarm.setTone(Uri.parse(selectedPath));
        alarm.setToneTitle(selectedTitle);
    }

    /**
     * Queries external audio for the display name and file path, sorted by lower-cased title. Rows
     * missing either value are skipped, so the two lists stay aligned. It returns the titles and,
     * as a side effect, replaces youtubeUrls with the matching paths. A null cursor returns null
     * and leaves youtubeUrls as it was.
     */
    private String[] loadAudioTracks() {
        String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        Cursor cursor = appContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC"
        );
        if (cursor == null) return null;
        // The two lists are filled together, so the same index gives a title and its path.
        List<String> songTitles = new ArrayList<>();
        List<String> songPaths = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                if (title != null && path != null) {
                    songTitles.add(title);
                    songPaths.add(path);
                }
            } while (cursor.moveToNext());
        }
        // Closed before the arrays are built, because the data is already copied into the lists.
        cursor.close();

        // An empty result gives two empty arrays, which refreshToneList reports as
        // download_failed_long.
        String[] tracks = new String[songTitles.size()];
        youtubeUrls = new String[songPaths.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = songTitles.get(i);
            youtubeUrls[i] = songPaths.get(i);
        }
        return tracks;
    }

    /**
     * Counts the requests in prefs, so the count carries across app runs. The first two calls
     * launch the system request. From the third call on (count above 2), a dialog offers the app
     * settings page instead. Example: the third call stores 3 and shows the dialog.
     */
    private void requestAudioPermission() {
        // apply writes to disk later but updates the in-memory value at once, so the read below
        // sees the new count.
        prefs.edit().putInt(PermissionPrefs.REQUEST_COUNT_KEY, prefs.getInt(PermissionPrefs.REQUEST_COUNT_KEY, 0) + 1).apply();
        if (prefs.getInt(PermissionPrefs.REQUEST_COUNT_KEY, 0) > 2) {
            // The dialog is built on the UI thread because this method can run on the loader
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogInterface.OnClickListener posListener = (dialog, which) -> {
                        dialog.dismiss();
                        // Opens this app's details page in the system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                        startActivitySafely(AlarmEditFragment.this, intent);
                    };
                    DialogInterface.OnClickListener negListener = (dialog, which) -> dialog.dismiss();

                    AlarmUtils.showThemedAlertDialog(
                            null,
                            getString(R.string.permission_denied_permanently,
                                    getString(R.string.go_to_settings)),
                            getString(R.string.go_to_settings),
                            appContext,
                            prefs,
                            posListener,
                            negListener
                    );
                }
            });
        } else {
            // 根据Android版本选择权限字符串
            String permission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            // The grant or denial arrives in onPermissionResult.
            permissionLauncher.launch(permission);
        }
    }


    /**
     * Pulls a video id out of shared text. The regex takes the text after one of the listed URL
     * markers, up to the first #, &, ? or newline. Example: watch?v=abc123&t=5 gives abc123. Blank
     * or unmatched input returns null.
     */
    private String extractYouTubeId(String url) {
        if (url != null && url.trim().length() > 0) {
            String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200c\u200b2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
            Matcher m = Pattern.compile(pattern).matcher(url);
            try {
                if (m.find())
                    return m.group();
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Callback for permissionLauncher, run on the UI thread. A grant loads the tracks here, shows
     * the match and opens any dialog asked for earlier. A denial changes nothing, and
     * waitingForPermission stays true.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            waitingForPermission = false;
            toneTitles = loadAudioTracks();
            refreshToneList();
            if (pendingToneDialog) {
                showToneDialog();
                pendingToneDialog = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // If the picked URI or its ringtone is null, the NullPointerException catch shows
                // noTone.
                alarm.setTone((Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
                try {
                    ringtoneSwitcher.setText(RingtoneManager.getRingtone(appContext, alarm.getTone()).getTitle(appContext));
                } catch (NullPointerException npe) {
                    ringtoneSwitcher.setText(getResources().getString(R.string.noTone));
                }
            } else if (requestCode == speechRequestCode && data != null) {
                java.util.ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first recognizer result becomes the label.
                labelEditText.setText(result.get(0));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Default accent. Themes 5 to 8 set their own accent, and themes 1 to 4 change only the
        // text color.
        themeAccentColor = R.color.lightPrimary;
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                themeTextColor = R.color.redAccent;
                break;
            case 2:
                themeTextColor = R.color.purpleAccent;
                break;
            case 3:
                themeTextColor = R.color.tealAccent;
                break;
            case 4:
                themeTextColor = R.color.limeAccent;
                break;
            case 5:
                themeTextColor = R.color.orangePrimary;
                themeAccentColor = R.color.orangeSecondary;
                break;
            case 6:
                themeTextColor = R.color.lightPrimary;
                themeAccentColor = R.color.lightPrimary;
                break;
            case 7:
                themeTextColor = R.color.bluePrimary;
                themeAccentColor = R.color.bluePrimary;
                break;
            case 8:
                themeTextColor = R.color.greenPrimary;
                themeAccentColor = R.color.greenSecondary;
                break;
        }

        // Format code 1 means 12-hour. Any other stored or default code gives 24-hour.
        use24Hour = (prefs.getInt("com.fux.alarmclock.timeFormat", AlarmUtils.getTimeFormatCode(getActivity())) != 1);
        // registerForActivityResult has to be called before the fragment is created or started, so
        // it runs here rather than at request time.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult
        );
        // A missing id, or an id of -1, means a new alarm. With no arguments at all, a new alarm
        // is made at once. The null check below also covers a null returned by AlarmRepository.
        Bundle args = getArguments();
        if (args != null) {
            int id = args.getInt("com.fux.alarmclock.alarm_id", -1);
            if (id != -1) {
                alarm = AlarmRepository.getInstance(getActivity()).getAlarm(id);
                isEditingFlag = true;
            }
        } else alarm = new Alarm(appContext,false);
        if (alarm == null) {
            alarm = new Alarm(appContext,false);
        }
        // repeatDays has 7 slots. The copy leaves the alarm's array unchanged until save calls
        // setActiveDays.
        repeatDays = new boolean[7];
        boolean[] activeDaysData = alarm.getActiveDays();
        System.arraycopy(activeDaysData, 0, repeatDays, 0, activeDaysData.length);
        alarmStorage = new AlarmDatabase(getActivity());
        calendar = Calendar.getInstance();
        // Extras come from the activity's intent, so text shared into the app can seed the tone.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String sharedText = extras.getString(Intent.EXTRA_TEXT);
            // Text of four or more characters is searched for a video id, which becomes a type 3
            // tone titled sound_added. Uri.parse throws NullPointerException on null, so text
            // without an id lands in the catch, which shows download_failed_help.
            if (sharedText != null && sharedText.length() > 3) {
                sharedYouTubeUrl = extractYouTubeId(sharedText);
                try {
                    alarm.setTone(Uri.parse(sharedYouTubeUrl));
                    alarm.setToneTitle(getString(R.string.sound_added));
                    alarm.setToneType(3);
                } catch (java.lang.NullPointerException e) {
                    if (sharedYouTubeUrl == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogRed))
                                .setMessage(getResources().getString(R.string.download_failed_help))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (AlarmUtils.isNightTheme(prefs)) {
            rootView = inflater.inflate(R.layout.alarm_edit_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.alarm_edit_fragment_material_light, container, false);
        }
        bindViews(rootView);
        setupCloseButton(rootView);
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        pickerLayout = rootView.findViewById(R.id.pickers);
        timePicker = rootView.findViewById(R.id.timePicker);
        // 12-hour mode only for time format code 1, matching use24Hour.
        if (prefs.getInt("com.fux.alarmclock.timeFormat",
                AlarmUtils.getTimeFormatCode(getActivity())) == 1) {
            timePicker.setIs24HourView(false);
        } else {
            timePicker.setIs24HourView(true);
        }
        // The platform TimePicker, shown when the timePickerStyle preference is 2.
        timePicker.setMinute(alarm.getMinute());
        timePicker.setHour(alarm.getHourOfDay());
        // Squashes the custom pickers vertically to zero in 200 ms. At the end it hides them and,
        // when the style is 2, grows the TimePicker back from zero in 350 ms.
        pickerLayoutHideAnim = new ScaleAnimation(1f, 1f, 1f, 0f);
        pickerLayoutHideAnim.setDuration(200L);
        pickerLayoutHideAnim.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
        pickerLayoutHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pickerLayout.setVisibility(View.GONE);

                ScaleAnimation am = new ScaleAnimation(1f, 1f, 0f, 1f);
                am.setDuration(350L);
                am.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                // The style is read when the animation ends, after the toggle listener has already
                // saved it.
                if (prefs.getInt("timePickerStyle", 1) == 2) {
                    timePicker.setVisibility(View.VISIBLE);
                    timePicker.startAnimation(am);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Squashes the TimePicker in 250 ms. At the end it hides it and, when the style is 1,
        // grows the custom pickers back in 350 ms.
        timePickerHideAnim = new ScaleAnimation(1f, 1f, 1f, 0f);
        timePickerHideAnim.setDuration(250L);
        timePickerHideAnim.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());
        timePickerHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timePicker.setVisibility(View.GONE);

                ScaleAnimation am = new ScaleAnimation(1f, 1f, 0f, 1f);
                am.setDuration(350L);
                am.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
                // Style 1 was saved by the toggle listener right after this animation started.
                if (prefs.getInt("timePickerStyle", 1) == 1) {
                    pickerLayout.setVisibility(View.VISIBLE);
                    pickerLayout.startAnimation(am);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        timePickerToggle = rootView.findViewById(R.id.usePickerToggle);
        // In the night layout the label text also toggles the box, and the box is drawn with the
        // check icons.
        if (AlarmUtils.isNightTheme(prefs)) {
            ((TextView) rootView.findViewById(R.id.use_picker_label)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerToggle.setChecked(!timePickerToggle.isChecked());
                }
            });
            applyTimePickerToggleStyle();
        }
        // Checked means the custom pickers (style 1): the TimePicker is hidden, and its end
        // listener shows the pickers. Unchecked means style 2.
        timePickerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (AlarmUtils.isNightTheme(prefs)) {
                        applyTimePickerToggleStyle();
                    }
                    timePicker.startAnimation(timePickerHideAnim);
                    prefs.edit().putInt("timePickerStyle", 1).apply();
                } else {
                    if (AlarmUtils.isNightTheme(prefs)) {
                        applyTimePickerToggleStyle();
                    }
                    // If the TimePicker is already visible, nothing runs and style 2 is not saved
                    // again.
                    if (timePicker.getVisibility() == View.GONE) {
                        pickerLayout.startAnimation(pickerLayoutHideAnim);
                        prefs.edit().putInt("timePickerStyle", 2).apply();
                    }
                }
            }
        });
        // Restores the saved style: 2 shows the TimePicker, and anything else shows the custom
        // pickers.
        if (prefs.getInt("timePickerStyle", 1) == 2) {
            timePicker.setVisibility(View.VISIBLE);
            pickerLayout.setVisibility(View.GONE);
            timePickerToggle.setChecked(false);
        } else {
            timePicker.setVisibility(View.GONE);
            pickerLayout.setVisibility(View.VISIBLE);
            timePickerToggle.setChecked(true);
        }
        // Five-minute picker: values 0 to 11 are shown as 0, 5 and so on up to 55, so the value
        // times 5 is the minute.
        fiveMinuteStepPicker = rootView.findViewById(R.id.fiveMinuteStepPicker);
        fiveMinuteStepPicker.setSaveFromParentEnabled(false);
        fiveMinuteStepPicker.setSaveEnabled(true);
        fiveMinuteStepPicker.setMaxValue(11);
        fiveMinuteStepPicker.setMinValue(0);
        fiveMinuteStepPicker.setDisplayedValues(new String[]{
                getResources().getString(R.string.zero),
                getResources().getString(R.string.five),
                getResources().getString(R.string.ten),
                getResources().getString(R.string.fifteen),
                getResources().getString(R.string.twenty),
                getResources().getString(R.string.twentyfive),
                getResources().getString(R.string.thirty),
                getResources().getString(R.string.thirtyfive),
                getResources().getString(R.string.fourty),
                getResources().getString(R.string.fourtyfive),
                getResources().getString(R.string.fifty),
                getResources().getString(R.string.fiftyfive),
        });

        // Gives the picker's text field a numeric keyboard when the field is found.
        TextView minuteText = findEditText(fiveMinuteStepPicker);
        if (minuteText != null) {
            minuteText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Minute picker: values 0 to 59, one for each minute.
        minutePicker = rootView.findViewById(R.id.minutePicker);
        minutePicker.setSaveFromParentEnabled(false);
        minutePicker.setSaveEnabled(true);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setDisplayedValues(new String[]{
                getResources().getString(R.string.zero),
                getResources().getString(R.string.one),
                getResources().getString(R.string.two),
                getResources().getString(R.string.three),
                getResources().getString(R.string.four),
                getResources().getString(R.string.five),
                getResources().getString(R.string.six),
                getResources().getString(R.string.seven),
                getResources().getString(R.string.eight),
                getResources().getString(R.string.nine),
                getResources().getString(R.string.ten),
                getResources().getString(R.string.eleven),
                getResources().getString(R.string.tvelfe),
                getResources().getString(R.string.thirteen),
                getResources().getString(R.string.fourteen),
                getResources().getString(R.string.fifteen),
                getResources().getString(R.string.sixteen),
                getResources().getString(R.string.seventeen),
                getResources().getString(R.string.eightteen),
                getResources().getString(R.string.nineteen),
                getResources().getString(R.string.twenty),
                getResources().getString(R.string.twentyone),
                getResources().getString(R.string.twentytwo),
                getResources().getString(R.string.twentythree),
                getResources().getString(R.string.twentyfour),
                getResources().getString(R.string.twentyfive),
                getResources().getString(R.string.twentysix),
                getResources().getString(R.string.twentyseven),
                getResources().getString(R.string.twentyeight),
                getResources().getString(R.string.twentynine),
                getResources().getString(R.string.thirty),
                getResources().getString(R.string.thirtyone),
                getResources().getString(R.string.thirtytwo),
                getResources().getString(R.string.thirtythree),
                getResources().getString(R.string.thirtyfour),
                getResources().getString(R.string.thirtyfive),
                getResources().getString(R.string.thirtysix),
                getResources().getString(R.string.thirtyseven),
                getResources().getString(R.string.thirtyeight),
                getResources().getString(R.string.thirtynine),
                getResources().getString(R.string.fourty),
                getResources().getString(R.string.fourtyone),
                getResources().getString(R.string.fourtytwo),
                getResources().getString(R.string.fourtythree),
                getResources().getString(R.string.fourtyfour),
                getResources().getString(R.string.fourtyfive),
                getResources().getString(R.string.fourtysix),
                getResources().getString(R.string.fourtyseven),
                getResources().getString(R.string.fourtyeight),
                getResources().getString(R.string.fourtynine),
                getResources().getString(R.string.fifty),
                getResources().getString(R.string.fiftyone),
                getResources().getString(R.string.fiftytwo),
                getResources().getString(R.string.fiftythree),
                getResources().getString(R.string.fiftyfour),
                getResources().getString(R.string.fiftyfive),
                getResources().getString(R.string.fiftysix),
                getResources().getString(R.string.fiftyseven),
                getResources().getString(R.string.fiftyeight),
                getResources().getString(R.string.fiftynine)
        });
        minuteText = findEditText(minutePicker);
        if (minuteText != null) {
            minuteText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        hourPicker = rootView.findViewById(R.id.hourPicker);
        hourPicker.setSaveFromParentEnabled(false);
        hourPicker.setSaveEnabled(true);
        hourPicker.setMinValue(0);
        // 12-hour mode: values 0 to 11 show 1 to 12, so the shown hour is the value plus 1.
        if (!use24Hour) {
            hourPicker.setMaxValue(11);
            hourPicker.setDisplayedValues(new String[]{
                    getResources().getString(R.string.one),
                    getResources().getString(R.string.two),
                    getResources().getString(R.string.three),
                    getResources().getString(R.string.four),
                    getResources().getString(R.string.five),
                    getResources().getString(R.string.six),
                    getResources().getString(R.string.seven),
                    getResources().getString(R.string.eight),
                    getResources().getString(R.string.nine),
                    getResources().getString(R.string.ten),
                    getResources().getString(R.string.eleven),
                    getResources().getString(R.string.tvelfe)
            });
        } else {
            // 24-hour mode: values 0 to 23 show the hour itself.
            hourPicker.setMaxValue(23);
            hourPicker.setDisplayedValues(new String[]{
                    getResources().getString(R.string.zero),
                    getResources().getString(R.string.one),
                    getResources().getString(R.string.two),
                    getResources().getString(R.string.three),
                    getResources().getString(R.string.four),
                    getResources().getString(R.string.five),
                    getResources().getString(R.string.six),
                    getResources().getString(R.string.seven),
                    getResources().getString(R.string.eight),
                    getResources().getString(R.string.nine),
                    getResources().getString(R.string.ten),
                    getResources().getString(R.string.eleven),
                    getResources().getString(R.string.tvelfe),
                    getResources().getString(R.string.thirteen),
                    getResources().getString(R.string.fourteen),
                    getResources().getString(R.string.fifteen),
                    getResources().getString(R.string.sixteen),
                    getResources().getString(R.string.seventeen),
                    getResources().getString(R.string.eightteen),
                    getResources().getString(R.string.nineteen),
                    getResources().getString(R.string.twenty),
                    getResources().getString(R.string.twentyone),
                    getResources().getString(R.string.twentytwo),
                    getResources().getString(R.string.twentythree)
            });
        }
        minuteText = findEditText(hourPicker);
        if (minuteText != null) {
            minuteText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        amPmPicker = rootView.findViewById(R.id.amPmPicker);
        amPmPicker.setSaveFromParentEnabled(false);
        amPmPicker.setSaveEnabled(true);
        // Hidden in 24-hour mode. cascadePicker checks its visibility before flipping AM and PM.
        if (use24Hour) {
            amPmPicker.setVisibility(View.GONE);
        }
        amPmPicker.setMaxValue(1);
        amPmPicker.setMinValue(0);
        amPmPicker.setDisplayedValues(new String[]{
                appContext.getString(R.string.am),
                appContext.getString(R.string.pm)
        });
        // Hours 12 to 23 start on PM.
        if (alarm.getHourOfDay() > 11) {
            amPmPicker.setValue(1);
        } else {
            amPmPicker.setValue(0);
        }
        // In 12-hour mode the value is the hour minus 1 for AM and minus 13 for PM. Example: 19:00
        // gives PM and value 6, shown as 7.
        if (!use24Hour) {
            if (amPmPicker.getValue() == 1) {
                hourPicker.setValue(alarm.getHourOfDay() - 13);
            } else {
                hourPicker.setValue(alarm.getHourOfDay() - 1);
            }
        } else {
            hourPicker.setValue(alarm.getHourOfDay());
        }
        // Both minute pickers start in step. Example: minute 37 gives 7 on the five-minute picker
        // (shown as 35) and 37 on the other.
        fiveMinuteStepPicker.setValue(alarm.getMinute() / 5);
        minutePicker.setValue(alarm.getMinute());
        fiveMinutesRadio = rootView.findViewById(R.id.fiveMinutesRadio);
        oneMinuteRadio = rootView.findViewById(R.id.oneMinuteRadio);
        getResources().getColor(R.color.lightText);
        // Light theme text color for the chosen interval radio. It is replaced by the window
        // background when the theme's windowBackground is a plain color.
        int textColor = getResources().getColor(R.color.radioText);
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            // windowBackground is a color
            textColor = typedValue.data;
        }
        final int textColor1 = textColor;
        // Both interval radios share one handler, and the color is captured once here.
        View.OnClickListener intervalClickListener = v -> onRepeatModeClick(textColor1, v);

        fiveMinutesRadio.setOnClickListener(intervalClickListener);
        oneMinuteRadio.setOnClickListener(intervalClickListener);
        // The five-minute picker is chosen only when the minute is a multiple of 5 and the
        // fiveMinutesInterval preference is on (default true). Otherwise the pickers keep the
        // visibility set by the layout.
        if (alarm.getMinute() % 5 == 0 && prefs.getBoolean("fiveMinutesInterval", true)) {
            fiveMinuteStepPicker.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.INVISIBLE);
            fiveMinutesRadio.setChecked(true);
            if (AlarmUtils.isNightTheme(prefs)) {
                fiveMinutesRadio.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
                oneMinuteRadio.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                fiveMinutesRadio.setTextColor(textColor);
                oneMinuteRadio.setTextColor(getResources().getColor(R.color.lighterGray));
                fiveMinutesRadio.setTypeface(fiveMinutesRadio.getTypeface(), Typeface.BOLD);
                oneMinuteRadio.setTypeface(oneMinuteRadio.getTypeface(), Typeface.ITALIC);
            }
        } else {
            if (AlarmUtils.isNightTheme(prefs)) {
                oneMinuteRadio.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
                fiveMinutesRadio.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
        plusButton = rootView.findViewById(R.id.upbutton);
        // Steps up whichever minute picker is visible. cascadePicker runs first because it checks
        // the value before the step, so 55 or 59 going up carries into the hour.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fiveMinuteStepPicker.getVisibility() == View.VISIBLE) {
                    incrementHourPicker();
                } else {
                    incrementMinutePicker();
                }
            }
        });
        minusButton = rootView.findViewById(R.id.downbutton);
        // Steps the visible minute picker down. A value of 0 going down borrows from the hour
        // first.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fiveMinuteStepPicker.getVisibility() == View.VISIBLE) {
                    cascadePicker(fiveMinuteStepPicker, false);
                    changePickerByOne(fiveMinuteStepPicker, false);
                } else {
                    cascadePicker(minutePicker, false);
                    changePickerByOne(minutePicker, false);
                }
            }
        });

        // Bound before the tone radios get their listener, which writes to it.
        ringtoneSwitcher = rootView.findViewById(R.id.dialogButton);
        defaultRingtoneRadio = rootView.findViewById(R.id.defaultRingtoneRadio);
        fileRingtoneRadio = rootView.findViewById(R.id.fileRingtoneRadio);
        youtubeRingtoneRadio = rootView.findViewById(R.id.youtubeRingtoneRadio);
        // Checks the radio for the stored tone type. A type outside 1 to 3 checks none here.
        if (alarm.getToneType() == 2) {
            fileRingtoneRadio.setChecked(true);
        } else if (alarm.getToneType() == 1) {
            defaultRingtoneRadio.setChecked(true);
        } else if (alarm.getToneType() == 3) {
            youtubeRingtoneRadio.setChecked(true);
        }
        defaultRingtoneRadio.setOnClickListener(toneClickListener);
        fileRingtoneRadio.setOnClickListener(toneClickListener);
        youtubeRingtoneRadio.setOnClickListener(toneClickListener);
        // Type 1 looks up the system tone's title. Types 2 and 3 show the stored title.
        ringtoneMode = alarm.getToneType();
        if (ringtoneMode == 1) {
            updateRingtoneTitle();
        } else if (ringtoneMode == 2 || ringtoneMode == 3) {
            ringtoneSwitcher.setText(alarm.getToneTitle());
        }
        ((RelativeLayout) rootView.findViewById(R.id.rLayout)).setOnClickListener(view -> onRingtoneClick(view)
        );
        // Mirrored for right-to-left languages, like the volume icon.
        ringtoneIcon = rootView.findViewById(R.id.ringtoneIcon);
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
            ringtoneIcon.setRotation(180);
        }
        // Checks that the tone can be opened, then saves every control into the alarm, stores it
        // and opens the alarm list. If neither MediaPlayer nor RingtoneManager can open the tone,
        // nothing is saved. In that case, unless the video radio is selected, an error dialog
        // shows for themes 1 to 4 and the tone is set to the default ringtone.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayer mp = null;
                Ringtone tone = null;
                boolean toneLoaded = true;
                try {
                    // MediaPlayer.create returns null when it cannot prepare the URI, and an
                    // exception is treated the same way.
                    mp = MediaPlayer.create(getActivity(), alarm.getTone());
                } catch (Exception e) {
                }
                if (mp == null) {
                    toneLoaded = false;
                    try {
                        Uri alarmTone = alarm.getTone();
                        // Fallback when MediaPlayer cannot open the tone. Any non-null Ringtone
                        // counts as playable.
                        tone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), alarmTone);
                        toneLoaded = true;
                    } catch (Exception e) {
                    }
                    if (tone == null) {
                        toneLoaded = false;
                    }
                }
                if (toneLoaded) {
                    int minute = 0;
                    int hour = 0;
                    // The time comes from whichever input is visible. If neither is visible, the
                    // time is 00:00.
                    if (pickerLayout.getVisibility() == View.VISIBLE) {
                        if (fiveMinuteStepPicker.getVisibility() == View.VISIBLE) {
                            minute = fiveMinuteStepPicker.getValue() * 5;
                        } else if (minutePicker.getVisibility() == View.VISIBLE) {
                            minute = minutePicker.getValue();
                        }
                        // Converts 12-hour to 24-hour: the hour is the value plus 1, plus 12 on PM
                        // except at value 11 (12 PM stays 12), and value 11 on AM becomes 0.
                        // Example: value 6 on PM gives 19.
                        if (!use24Hour) {
                            hour = hourPicker.getValue() + 1;
                            if (amPmPicker.getValue() == 1) {
                                if (hourPicker.getValue() != 11) {
                                    hour += 12;
                                }
                            } else if (hourPicker.getValue() == 11) {
                                hour = 0;
                            }
                        } else {
                            hour = hourPicker.getValue();
                        }
                    } else if (timePicker != null && timePicker.getVisibility() == View.VISIBLE) {
                        minute = timePicker.getMinute();
                        hour = timePicker.getHour();
                    }
                    // Year, month and date are passed as 0; only the hour and minute come from the
                    // inputs.
                    calendar.set(0, 0, 0, hour, minute);
                    alarm.setTimeFromDate(calendar.getTime());
                    // The placeholder text is stored as an empty label.
                    if (labelEditText.getText().toString().equals(getResources().getString(R.string.tapToSet))) {
                        alarm.setLabel("");
                    } else {
                        alarm.setLabel(labelEditText.getText().toString());
                    }
                    // Turns the progress back into a percentage of 0 to 100, truncated. Example: 6
                    // of 15 gives 40.
                    double temp = (double) volumeSeekBar.getProgress() / (double) volumeSeekBar.getMax() * 100;
                    alarm.setVolume((int) temp);
                    alarm.setActiveDays(repeatDays);

                    // Per-alarm snooze values are saved only when both the snooze and the
                    // individual snooze preferences are on. Minutes are progress plus 3, and the
                    // count is progress plus 1.
                    if (prefs.getBoolean("com.fux.alarmclock.snooze", false)) {
                        if (prefs.getBoolean("com.fux.individualSnoozeSettings", false)) {
                            alarm.setSnoozeAllowed(snoozeCheckBox.isChecked());
                            alarm.setSnoozeTime(snoozeMinutesSeekBar.getProgress() + 3);
                            alarm.setMaxSnoozes(snoozeCountSeekBar.getProgress() + 1);
                        }
                    }
                    // Scheduled alarms are cancelled before the database write.
                    AlarmUtils.cancelAllAlarms(appContext);
                    if (isEditingFlag) {
                        alarmStorage.updateAlarm(alarm);
                    } else {
                        alarmStorage.insertAlarm(alarm);
                    }
                    if (alarm.getEnabledState() == -1) {    //if need to activate finished alarm
                        // State 1 is written and the alarm saved a second time. refreshAlarmState
                        // then reschedules, and it is called only in this branch.
                        AlarmUtils.cancelAllAlarms(appContext);
                        alarm.setEnabledState(1);
                        alarmStorage.updateAlarm(alarm);
                        AlarmUtils.refreshAlarmState(appContext);
                    }
                    // Three preference writes for the saved alarm: showToast set to true, the
                    // alarm's id, and notification type 2.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("com.fux.alarmclock.showToast", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.alarmId", alarm.getId()).apply();
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("android.content.Intent.notificationType", 2).apply();
                    try {
                        alarm.getTone();
                    } catch (Exception e) {
                    }
                    openAlarmList();
                } else {
                    // Themes 1 to 4 each use their own dialog style; other themes show no dialog.
                    if (!youtubeRingtoneRadio.isSelected()) {
                        switch (
                                prefs.getInt(
                                        "com.fux.alarmclock.themeColor",
                                        6)
                        ) {
                            case 1:
                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogRed))
                                        .setMessage(getResources().getString(R.string.download_failed))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            case 2:
                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogPurple))
                                        .setMessage(getResources().getString(R.string.download_failed))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            case 3:
                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTeal))
                                        .setMessage(getResources().getString(R.string.download_failed))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            case 4:
                                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                                        .setMessage(getResources().getString(R.string.download_failed))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                        }
                        try {
                            // The alarm now holds the default ringtone, while its tone title and
                            // type stay as they were.
                            alarm.setTone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        // Each day button flips its own index in repeatDays and repaints itself.
        dayButton0.setOnClickListener(this::onFirstDayClick);
        dayButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton1, 1);
            }
        });
        dayButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton2, 2);
            }
        });
        dayButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton3, 3);
            }
        });
        dayButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton4, 4);
            }
        });
        dayButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton5, 5);
            }
        });
        dayButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDayButton(dayButton6, 6);
            }
        });
        // Runs after the listeners are attached; moving the buttons keeps their listeners.
        arrangeWeekdayButtons();
// 删除按钮
        deleteButton = rootView.findViewById(R.id.deleteButton);
        // A new alarm has nothing to delete, so the button is hidden.
        if (isEditingFlag) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the scheduled alarms, deletes the row, then reschedules from both
                    // the activity and the application context.
                    AlarmUtils.cancelAllAlarms(appContext);
                    alarmStorage.deleteAlarm(alarm.getId());
                    AlarmUtils.refreshAlarmState(getActivity());
                    AlarmUtils.refreshAlarmState(getActivity().getApplicationContext());
                    openAlarmList();
                }
            });
        } else
            deleteButton.setVisibility(View.GONE);

// 贪睡设置区
        snoozeLayout = rootView.findViewById(R.id.snoozeLayout);
        individualSnoozeLayout = rootView.findViewById(R.id.individualSnoozeLayout);
        snoozeExpandButton = rootView.findViewById(R.id.snoozeExpandButton);
        snoozeExpandButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves the state the panel is about to have: true when it is about to open.
                prefs.edit().putBoolean("com.fux.isIndividualSnoozeSettingsOpen", individualSnoozeLayout.getVisibility() == View.GONE).apply();
                // The panel appears or disappears only when the arrow rotation ends. Which of the
                // two rotation animations plays is swapped when individualSnoozeOpen is set,
                // because the arrow then started at 180 degrees.
                if (individualSnoozeLayout.getVisibility() == View.GONE) {
                    Animation rotate;
                    if (individualSnoozeOpen) {
                        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180_alt);
                    } else {
                        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180);
                    }
                    rotate.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            individualSnoozeLayout.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    snoozeExpandButton.startAnimation(rotate);
                } else {
                    Animation rotate;
                    if (individualSnoozeOpen) {
                        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180);
                    } else {
                        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180_alt);
                    }
                    rotate.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            individualSnoozeLayout.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    snoozeExpandButton.startAnimation(rotate);
                }
            }
        });
        // With both the global and the individual snooze preferences on, the snooze section shows.
        // The detail panel is hidden if the alarm does not allow snooze.
        if (prefs.getBoolean("com.fux.alarmclock.snooze", false)) {
            if (prefs.getBoolean("com.fux.individualSnoozeSettings", false)) {
                snoozeLayout.setVisibility(LinearLayout.VISIBLE);
                if (!alarm.isSnoozeAllowed()) {
                    individualSnoozeLayout.setVisibility(LinearLayout.GONE);
                }
            }
        }
        // The checked state comes from the alarm. The listener is attached later, so this
        // setChecked plays no panel animation.
        snoozeCheckBox = rootView.findViewById(R.id.snoozeCheckBox);
        snoozeCheckBox.setChecked(alarm.isSnoozeAllowed());
        if (snoozeCheckBox.isChecked() && snoozeLayout.getVisibility() == View.VISIBLE) {
            individualSnoozeLayout.setVisibility(View.VISIBLE);
        }
        // Repaints the box, then opens the panel by clicking the arrow when checked, or collapses
        // it with the rotation when unchecked.
        snoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyRepeatCheckStyle();
                if (isChecked) {
                    snoozeExpandButton.performClick();
                } else {
                    if (individualSnoozeLayout.getVisibility() == View.VISIBLE) {
                        Animation rotate;
                        if (individualSnoozeOpen) {
                            rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180);
                        } else {
                            rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_from_0_to_180_alt);
                        }
                        rotate.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                individualSnoozeLayout.setVisibility(View.GONE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        snoozeExpandButton.startAnimation(rotate);
                    }
                }
            }
        });
        snoozeMinutesSeekBar = rootView.findViewById(R.id.snoozeMinutesSeekBar);
        snoozeMinutesLabel = rootView.findViewById(R.id.snoozeMinutesText);
        // Progress 0 means 3 minutes, and the label shows progress plus 3.
        snoozeMinutesSeekBar.setProgress(alarm.getSnoozeTime() - 3);
        snoozeMinutesLabel.setTextColor(ContextCompat.getColor(appContext, R.color.lightBackGround));
        updateSnoozeAmountLabel(alarm.getSnoozeTime());
        snoozeMinutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSnoozeAmountLabel(snoozeMinutesSeekBar.getProgress() + 3);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        snoozeCountSeekBar = rootView.findViewById(R.id.snoozeCountSeekBar);
        snoozeCountLabel = rootView.findViewById(R.id.snoozeCountText);
        // Progress 0 means one snooze.
        snoozeCountSeekBar.setProgress(alarm.getMaxSnoozes() - 1);
        updateSnoozeLabel();
        snoozeCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSnoozeLabel();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Restores the panel as open from the last session, turns the arrow to 180 degrees and
        // sets individualSnoozeOpen.
        if (snoozeCheckBox.isChecked() && snoozeLayout.getVisibility() == View.VISIBLE) {
            if (prefs.getBoolean("com.fux.isIndividualSnoozeSettingsOpen", false)) {
                if (prefs.getBoolean("com.fux.individualSnoozeSettings", false)) {
                    individualSnoozeLayout.setVisibility(View.VISIBLE);
                    snoozeExpandButton.setRotation(180);
                    individualSnoozeOpen = true;
                }
            }
        }
        // Forces left-to-right for right-to-left locales. onStart runs after this and sets RTL
        // again for he, iw and ar.
        if (AlarmUtils.isRtlUserLocale()) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            volumeSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Light theme accents by theme color, and every listed theme sets the interval radio
        // backgrounds. Themes 1 to 4 tint the save button and the tone icon; themes 5 to 8 tint
        // the label text and the delete button. The night theme block below overrides the save
        // button and icon tints.
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            default:
                break;
            case 1:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_red, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_red, null));
                ViewCompat.setBackgroundTintList(previewButton, ContextCompat.getColorStateList(appContext, R.color.redAccent));
                ringtoneIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.redAccent));
                break;
            case 2:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_purple, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_purple, null));
                ViewCompat.setBackgroundTintList(previewButton, ContextCompat.getColorStateList(appContext, R.color.purpleAccent));
                ringtoneIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.purpleAccent));
                break;
            case 3:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_teal, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_teal, null));
                ViewCompat.setBackgroundTintList(previewButton, ContextCompat.getColorStateList(appContext, R.color.tealAccent));
                ringtoneIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.tealAccent));
                break;
            case 4:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_lime, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_lime, null));
                ViewCompat.setBackgroundTintList(previewButton, ContextCompat.getColorStateList(appContext, R.color.limeAccent));
                ringtoneIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.limeAccent));
                break;
            case 5:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_orange, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_orange, null));
                labelEditText.setTextColor(ContextCompat.getColor(appContext, R.color.orangeAccent2));
                ViewCompat.setBackgroundTintList(deleteButton, ContextCompat.getColorStateList(appContext, R.color.orangeAccent));
                break;
            case 6:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_light, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_light, null));
                labelEditText.setTextColor(ContextCompat.getColor(appContext, R.color.lightAccent2));
                ViewCompat.setBackgroundTintList(deleteButton, ContextCompat.getColorStateList(appContext, R.color.lightAccent));
                break;
            case 7:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_blue, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_blue, null));
                labelEditText.setTextColor(ContextCompat.getColor(appContext, R.color.blueAccent2));
                ViewCompat.setBackgroundTintList(deleteButton, ContextCompat.getColorStateList(appContext, R.color.blueAccent));
                break;
            case 8:
                fiveMinutesRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_green, null));
                oneMinuteRadio.setBackground(getResources().getDrawable(R.drawable.radio_background_green, null));
                labelEditText.setTextColor(ContextCompat.getColor(appContext, R.color.greenAccent2));
                ViewCompat.setBackgroundTintList(deleteButton, ContextCompat.getColorStateList(appContext, R.color.greenAccent));
                break;
        }
        if (AlarmUtils.isNightTheme(prefs)) {
            ViewCompat.setBackgroundTintList(previewButton, ContextCompat.getColorStateList(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            ringtoneIcon.setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            plusButton.setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            minusButton.setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            previewButton.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
            deleteButton.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
            // One tint list for the buttons of all three tone radios.
            ColorStateList cl = ContextCompat.getColorStateList(appContext, AlarmUtils.getTextColorForTheme(prefs));
            fileRingtoneRadio.setButtonTintList(cl);
            defaultRingtoneRadio.setButtonTintList(cl);
            youtubeRingtoneRadio.setButtonTintList(cl);
            // In the night theme, bar tracks are tinted with MULTIPLY and thumbs with SRC_IN, both
            // in the theme text color.
            volumeSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.MULTIPLY);
            volumeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN);
            snoozeCountSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.MULTIPLY);
            snoozeCountSeekBar.getThumb().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN);
            snoozeMinutesSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.MULTIPLY);
            snoozeMinutesSeekBar.getThumb().setColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN);
            // Repaints the snooze box now that the night colors apply.
            applyRepeatCheckStyle();
            if (AlarmUtils.isLocaleExcluded()) {
                snoozeMinutesLabel.setTypeface(null, Typeface.BOLD);
                snoozeCountLabel.setTypeface(null, Typeface.BOLD);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Shuts down the loader's executor; a load that is already running still finishes.
        toneLoader.stop();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so this direction replaces the LTR set there: RTL for he, iw
        // and ar, LTR for all others.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Same drawing as applyRepeatCheckStyle, applied to the picker style toggle.
     */
    protected void applyTimePickerToggleStyle() {
        if (timePickerToggle.isChecked()) {
            Drawable unwrappedDrawable = appContext.getResources().getDrawable(R.drawable.ic_checked_circle);
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN));
            timePickerToggle.setButtonDrawable(unwrappedDrawable);
        } else {
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(appContext, R.drawable.circle);
            shape.setStroke((int) AlarmUtils.dpToPx(2, appContext), ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
            timePickerToggle.setButtonDrawable(shape);
        }
    }

    /**
     * INVISIBLE keeps the pickers' space in the layout, unlike GONE.
     */
    public void hideTimeSettings() {
        if (pickerLayout.getVisibility() == View.VISIBLE) {
            pickerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The id travels in the arguments, which survive fragment recreation. onCreate reads it back
     * and treats -1 as no id.
     */
    public static AlarmEditFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("com.fux.alarmclock.alarm_id", id);
        AlarmEditFragment fragment = new AlarmEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onFirstDayClick(View view) {
        toggleDayButton(dayButton0, 0);
    }

    /**
     * Finishes the host activity without saving anything.
     */
    private void onCancelClick(View view) {
        requireActivity().finish();
    }

    /**
     * Clicking the radio of the hidden picker switches to it, saves the choice in
     * fiveMinutesInterval and converts the value. Going from one-minute to five-minute divides by
     * 5 (37 gives 7, shown as 35); going back multiplies (7 gives 35). Clicking the radio of the
     * picker already shown steps that picker up by one.
     */
    private void onRepeatModeClick(final int textColor1, View view) {
        if (view.getId() == R.id.fiveMinutesRadio) {
            if (fiveMinuteStepPicker.getVisibility() != View.VISIBLE) {
                prefs.edit().putBoolean("fiveMinutesInterval", true).apply();
                if (AlarmUtils.isNightTheme(prefs)) {
                    fiveMinutesRadio.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
                    oneMinuteRadio.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    fiveMinutesRadio.setTypeface(fiveMinutesRadio.getTypeface(), Typeface.BOLD);
                    oneMinuteRadio.setTypeface(oneMinuteRadio.getTypeface(), Typeface.ITALIC);
                    fiveMinutesRadio.setTextColor(textColor1);
                    oneMinuteRadio.setTextColor(getResources().getColor(R.color.lighterGray));
                }
                fiveMinuteStepPicker.setValue(minutePicker.getValue() / 5);
                // Chain: the out animation's listener hides the old picker and starts pickerIn on
                // the new one. The end listener then sets the final visibilities.
                Animation pickerOut = AnimationUtils.loadAnimation(getActivity(), R.anim.enlarged_out);
                final Animation pickerIn = AnimationUtils.loadAnimation(getActivity(), R.anim.picker_in);
                pickerOut.setAnimationListener(new PickerSwitchListener(AlarmEditFragment.this, pickerIn));
                minutePicker.startAnimation(pickerOut);
            } else {
                incrementHourPicker();
            }
        } else if (view.getId() == R.id.oneMinuteRadio) {
            if (minutePicker.getVisibility() != View.VISIBLE) {
                prefs.edit().putBoolean("fiveMinutesInterval", false).apply();
                if (AlarmUtils.isNightTheme(prefs)) {
                    oneMinuteRadio.setTextColor(ContextCompat.getColor(appContext, AlarmUtils.getThemeAccent(prefs)));
                    fiveMinutesRadio.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    fiveMinutesRadio.setTypeface(fiveMinutesRadio.getTypeface(), Typeface.ITALIC);
                    oneMinuteRadio.setTypeface(oneMinuteRadio.getTypeface(), Typeface.BOLD);
                    oneMinuteRadio.setTextColor(textColor1);
                    fiveMinutesRadio.setTextColor(getResources().getColor(R.color.lighterGray));
                }
                minutePicker.setValue(fiveMinuteStepPicker.getValue() * 5);
                Animation pickerOut = AnimationUtils.loadAnimation(getActivity(), R.anim.shrinked_out);
                final Animation pickerIn = AnimationUtils.loadAnimation(getActivity(), R.anim.picker_in_reverse);
                pickerOut.setAnimationListener(new PickerSwitchReverseListener(AlarmEditFragment.this, pickerIn));
                fiveMinuteStepPicker.startAnimation(pickerOut);
            } else {
                incrementMinutePicker();
            }
        }
    }

    /**
     * Tapping the tone row reopens the chooser for the current mode. Mode 3 does nothing here.
     */
    private void onRingtoneClick(View view) {
        if (ringtoneMode == 1) {
            try {
                Intent systemToneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                startActivityForResultSafely(this, systemToneIntent, 1);
            } catch (android.content.ActivityNotFoundException ex) {
                ringtoneSwitcher.setText(getResources().getString(R.string.no_tone_selected));
            }
        } else if (ringtoneMode == 2) {
            if (fileRingtoneRadio == null || youtubeUrls == null) {
                pendingToneDialog = true;
                toneLoader.start();
            } else {
                showToneDialog();
            }
        }
    }

    /**
     * Steps the five-minute picker up, carrying into the hour first.
     */
    private void incrementHourPicker() {
        cascadePicker(fiveMinuteStepPicker, true);
        changePickerByOne(fiveMinuteStepPicker, true);
    }

    /**
     * Steps the minute picker up, carrying into the hour first.
     */
    private void incrementMinutePicker() {
        cascadePicker(minutePicker, true);
        changePickerByOne(minutePicker, true);
    }

    /**
     * Carries a minute wrap into the hour before the minute picker changes. At the top the hour
     * goes up or wraps to 0. At 0 going down it goes down or wraps to its max. When that picker
     * shows, AM/PM flips as the hour passes between 11 and 12. Example, 24-hour: hour 23 with the
     * minute at max, stepping up gives hour 0.
     */
    void cascadePicker(NumberPicker picker, boolean increase) {
        if (picker.getValue() == picker.getMaxValue() && increase) {
            if (hourPicker.getValue() == hourPicker.getMaxValue()) {
                hourPicker.setValue(0);
            } else {
                if (amPmPicker.getVisibility() == View.VISIBLE && hourPicker.getValue() == hourPicker.getMaxValue() - 1) {
                    if (amPmPicker.getValue() == 0) {
                        changePickerByOne(amPmPicker, true);
                    } else {
                        changePickerByOne(amPmPicker, false);
                    }
                }
                changePickerByOne(hourPicker, true);
            }
        } else if (picker.getValue() == 0 && !increase) {
            if (hourPicker.getValue() == 0) {
                hourPicker.setValue(hourPicker.getMaxValue());
            } else {
                if (amPmPicker.getVisibility() == View.VISIBLE && hourPicker.getValue() == hourPicker.getMaxValue()) {
                    if (amPmPicker.getValue() == 0) {
                        changePickerByOne(amPmPicker, true);
                    } else {
                        changePickerByOne(amPmPicker, false);
                    }
                }
                changePickerByOne(hourPicker, false);
            }
        }
    }

    /**
     * Calls NumberPicker's private changeValueByOne through reflection, so the step uses the
     * picker's own animation. getDeclaredMethod sees only methods declared in the runtime class
     * itself, so a subclass falls through to NumberPicker.class. Any other failure falls back to
     * setValue with a step of one.
     */
    void changePickerByOne(NumberPicker picker, boolean increase) {
        try {
            Method changeValueByOne = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            changeValueByOne.setAccessible(true);
            changeValueByOne.invoke(picker, increase);
        } catch (NoSuchMethodException e) {
            try {
                Method changeValueByOne = NumberPicker.class.getDeclaredMethod("changeValueByOne", boolean.class);
                changeValueByOne.setAccessible(true);
                changeValueByOne.invoke(picker, increase);
            } catch (Exception e1) {
                picker.setValue(picker.getValue() + (increase ? 1 : -1));
            }
        } catch (Exception e) {
            picker.setValue(picker.getValue() + (increase ? 1 : -1));
        }
    }

    /**
     * Paints a day button from repeatDays without changing it. Selected: a tinted solid circle in
     * the night theme, or a theme-color circle (themes 1 to 4) with the window background as text
     * color in the light theme, in bold. Unselected: a 2 dp ring or a gray circle, at normal
     * weight.
     */
    private void styleDayButton(Button button, int dayIndex) {
        if (repeatDays[dayIndex]) {
            if (AlarmUtils.isNightTheme(prefs)) {
                Drawable unwrappedDrawable = appContext.getResources().getDrawable(R.drawable.circle_solid);
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN));
                button.setBackground(unwrappedDrawable);
                button.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            } else {
                switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                    default:
                        break;
                    case 1:
                        button.setBackgroundResource(R.drawable.circle_red);
                        break;
                    case 2:
                        button.setBackgroundResource(R.drawable.circle_purple);
                        break;
                    case 3:
                        button.setBackgroundResource(R.drawable.circle_teal);
                        break;
                    case 4:
                        button.setBackgroundResource(R.drawable.circle_lime);
                        break;
                }
                int textColor = ContextCompat.getColor(appContext, R.color.lightBackGround);
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    textColor = typedValue.data;
                }
                button.setTextColor(textColor);
            }
            button.setTypeface(null, Typeface.BOLD);
        } else {
            if (AlarmUtils.isNightTheme(prefs)) {
                GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(appContext, R.drawable.circle_stroke);
                shape.setStroke((int) AlarmUtils.dpToPx(2, appContext), ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
                button.setBackground(shape);
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightBackGround));
            } else {
                button.setBackgroundResource(R.drawable.circle_gray);
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighterGray));
            }
            button.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Flips repeatDays at this index, then paints the button the same way as styleDayButton.
     */
    protected void toggleDayButton(Button button, int dayIndex) {
        if (repeatDays[dayIndex]) {
            repeatDays[dayIndex] = false;
            if (AlarmUtils.isNightTheme(prefs)) {
                GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(appContext, R.drawable.circle_stroke);
                shape.setStroke((int) AlarmUtils.dpToPx(2, appContext), ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)));
                button.setBackground(shape);
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightBackGround));
            } else {
                button.setBackgroundResource(R.drawable.circle_gray);
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.lighterGray));
            }
            button.setTypeface(null, Typeface.NORMAL);
        } else {
            repeatDays[dayIndex] = true;
            if (AlarmUtils.isNightTheme(prefs)) {
                Drawable unwrappedDrawable = appContext.getResources().getDrawable(R.drawable.circle_solid);
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(appContext, AlarmUtils.getTextColorForTheme(prefs)), PorterDuff.Mode.SRC_IN));
                button.setBackground(unwrappedDrawable);
                button.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            } else {
                switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                    default:
                        break;
                    case 1:
                        button.setBackgroundResource(R.drawable.circle_red);
                        break;
                    case 2:
                        button.setBackgroundResource(R.drawable.circle_purple);
                        break;
                    case 3:
                        button.setBackgroundResource(R.drawable.circle_teal);
                        break;
                    case 4:
                        button.setBackgroundResource(R.drawable.circle_lime);
                        break;
                }
                int textColor = ContextCompat.getColor(appContext, R.color.lightBackGround);
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    textColor = typedValue.data;
                }
                button.setTextColor(textColor);
            }
            button.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * When the screen was opened from shared text, the current activity is finished first. The
     * list activity then starts in a cleared new task with a scene transition.
     */
    protected void openAlarmList() {
        if (sharedYouTubeUrl != null && sharedYouTubeUrl.length() > 3) {
            getActivity().finish();
        }
        Intent intent = new Intent(getActivity(), AlarmListActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithOptionsSafely(this, intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    /**
     * Finds the EditText inside a picker so its input type can be set. It returns null if none is
     * found among the children, and callers check for null.
     */
    private EditText findEditText(ViewGroup root) {
        for (int i = 0, count = root.getChildCount(); i < count; i++) {
            View view = root.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEditText((ViewGroup) view);
            } else if (view instanceof EditText) {
                // We found it!
                return ((EditText) view);
            }
        }
        // The view wasn't found here...
        return null;
    }
    /**
     * Logs a tag line, skips a null intent, then starts the activity for a result from the
     * fragment. An ActivityNotFoundException reaches the caller, which catches it.
     */
    public static void startActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Logs a tag line, skips a null intent, then starts the activity from the fragment.
     */
    public static void startActivitySafely(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        fragment.startActivity(intent);
    }
    /**
     * Logs a tag line, skips a null intent, then starts the activity with the given options bundle
     * from the fragment.
     */
    public static void startActivityWithOptionsSafely(Fragment fragment, Intent intent, android.os.Bundle options) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
        if (intent == null) return;
        fragment.startActivity(intent, options);
    }
}
