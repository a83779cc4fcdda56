/*
 * Runs a stopwatch screen whose timing lives in the shared SessionState: a running flag, the
 * wall-clock start of the current run, and the milliseconds banked from finished runs. While
 * running, a main-thread ticker redraws banked plus current-run time every 10 ms. start() and
 * stop() switch the foreground StopwatchService, the screen-on flag and a status notification,
 * while recordLap() turns run-relative times, and time carried across stops, into lap records.
 * Setup must follow the fragment lifecycle: repositories are created in onAttach, state in
 * onCreate, views and adapter in onCreateView, then preferences, gestures and the restored display
 * in onViewCreated.
 */
package com.telnovio.alarmclocknew.stopwatch.UI;

import ads.InterstitialAdManager;

import settings.AppSettings;

import adapters.LapAdapter;

import app.repo.ExerciseRepository;
import app.repo.SessionRepository;

import app.timer.SessionState;
import app.timer.TimerRecord;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.stopwatch.StopwatchService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StopwatchFragment extends Fragment {
    /**
     * Negative-button handler for the label dialog; cancelling leaves the laps unsaved.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Bound to the main looper, so the ticker and every view update it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    RecyclerView lapList;
    SharedPreferences prefs;
    /**
     * Process-wide singleton, so the running state and banked time outlive this fragment's views,
     * while the lap list and lap offsets below belong to this instance.
     */
    SessionState stopwatch;
    private Button toggleButton;
    private Button lapButton;
    private TextView timeText;
    private boolean autoLapEnabled;
    private boolean confirmResetEnabled;
    private boolean hintShown = false;
    private LapAdapter adapter;
    /**
     * Newest lap first: recordLap inserts at index 0 and numbers each lap as the list size plus
     * one.
     */
    private List<TimerRecord> laps = new ArrayList<>();
    private GestureDetector gestureDetector;
    private SessionRepository lapStore;
    private ExerciseRepository labelStore;
    /**
     * Run-relative time (ms since runStartMillis) of the latest lap in the current run; 0 means no
     * lap yet in this run.
     */
    private long lastLapTime = 0;
    // Carries elapsed time from a stop() that hasn't been closed by a lap() yet
    private long pendingLapOffset = 0;
    /**
     * Recomputes elapsed time from timestamps rather than counting ticks, so a delayed tick shows
     * no drift. Example: 5,000 ms banked and a run that started 1,500 ms ago shows 6,500 ms as
     * "00:06.50". It reposts itself only while running, so a stop ends the loop even if
     * removeCallbacks were missed.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (stopwatch.isRunning()) {
                long now = System.currentTimeMillis();
                long currentMillis = stopwatch.getBankedMillis() + (now - stopwatch.getRunStartMillis());
                showTime(currentMillis);
                handler.postDelayed(this, 10);
            }
        }
    };


    /**
     * Uses notification id 1, the same id showRunningNotification posts under.
     */
    private void cancelNotification() {
        NotificationManagerCompat.from(getContext()).cancel(1);
    }

    /**
     * A single tap anywhere on the screen toggles start/stop; a long press resets at once, without
     * the confirmation dialog even when confirmResetEnabled is set.
     */
    private void setupGestures(View view) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggle();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                reset();
            }
        });

        view.setOnTouchListener(this::handleTimeTouch);
        lapList.setOnTouchListener(this::handleListTouch);
    }

    private void createNotificationChannel() {
        AlarmUtils.createNotificationChannel(getContext(), getString(R.string.stopwatch_channel_name), getString(R.string.stopwatch_channel_description), "StopwatchChannel", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Splits the time into fields, with hours wrapping at 24. Example: 3,723,450 ms gives 1 h, 2
     * min, 3 s and 45 hundredths, so "01:02:03.45"; under an hour the hours field is dropped, for
     * instance "02:03.45".
     */
    private String formatTime(long milliseconds) {
        long hours = (milliseconds / 3_600_000) % 24;
        long minutes = (milliseconds / 60_000) % 60;
        long seconds = (milliseconds / 1000) % 60;
        long cents = (milliseconds % 1000) / 10;

        if (hours > 0) {
            // Switches the time text to uniform auto-sizing the first time hours appear, so the
            // longer string fits; hintShown is never cleared, so this runs once per fragment
            // instance.
            if (!hintShown) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                        timeText,
                        120, 280, 2, TypedValue.COMPLEX_UNIT_DIP
                );
                hintShown = true;
            }
            return String.format(Locale.getDefault(), "%02d:%02d:%02d.%02d", hours, minutes, seconds, cents);
        }
        return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, cents);
    }

    private void bindViews(View view) {
        timeText = view.findViewById(R.id.timeText);
        toggleButton = view.findViewById(R.id.stTimer_Toggle);
        lapButton = view.findViewById(R.id.stTimer_Lap);
        lapList = view.findViewById(R.id.chronometer_lap_list);

        // Forces the lap/reset button visible whatever the layout sets.
        lapButton.setVisibility(View.VISIBLE);

        bindButtons();
    }

    /**
     * Always consumes the touch so gestures reach the detector; an ACTION_UP the detector did not
     * handle is forwarded as a click for accessibility.
     */
    private boolean handleTimeTouch(View v, MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        // always consumed
        return true;
    }

    /**
     * Feeds taps on the list to the same detector but returns false so the RecyclerView still
     * scrolls.
     */
    private boolean handleListTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // allow scrolling
        return false;
    }

    /**
     * A blank or whitespace-only title sets an error and keeps the dialog open; otherwise the
     * session is saved and the dialog closed.
     */
    private void onLabelConfirmed(AutoCompleteTextView input, DialogInterface dialog, View v) {
        String title = input.getText().toString();
        if (title.trim().isEmpty()) {
            input.setError(getString(R.string.session_title_empty_error));
        } else {
            saveLabelledLap(title);
            dialog.dismiss();
        }
    }

    /**
     * Replaces the positive button's listener so the built-in auto-dismiss is skipped and invalid
     * input can keep the dialog open; it is called from the show listener because the button does
     * not exist before the dialog is shown.
     */
    private void attachLabelConfirm(AlertDialog dialog, AutoCompleteTextView input, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onLabelConfirmed(input, dialogInterface, v));
    }

    private void onToggleClick(View view) {
        toggle();
    }

    /**
     * The lap button has two roles: while running it records a lap; while stopped it resets, going
     * through a confirmation dialog only when the preference asks for one.
     */
    private void onLapClick(View view) {
        if (stopwatch.isRunning()) {
            recordLap(false);
        } else if (confirmResetEnabled) {
            showResetConfirm();
        } else {
            reset();
        }
    }

    /**
     * When stopped, a long press always asks for confirmation; while running it returns false,
     * leaving the long press unconsumed.
     */
    private boolean onLapLongClick(View view) {
        if (!stopwatch.isRunning()) {
            showResetConfirm();
            return true;
        }
        return false;
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        reset();
    }

    /**
     * Needs an attached activity, since the flag is set on the activity's window.
     */
    private void setKeepScreenOn(boolean enable) {
        if (enable) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Builds the save dialog in code: a message and an auto-complete input filled with exercise
     * names already stored, with the positive button's click wired after showing.
     */
    private void showLabelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), AlarmUtils.getDialogTheme(prefs));
        builder.setTitle(getString(R.string.save_laps));

        // --- Layout container (LinearLayout) ---
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setFocusableInTouchMode(true);

        // --- Message TextView ---
        TextView messageView = new TextView(getContext());
        messageView.setText(getString(R.string.enter_exercise_name));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (AlarmUtils.isNightTheme(prefs)) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        // Margins (in dp)
        int paddingHorizontal = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        int paddingVertical = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        messageView.setLayoutParams(params);

        // --- Input field ---

        AutoCompleteTextView input = new AutoCompleteTextView(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getString(R.string.default_exercise_name));
        // Focus is requested here and again after show(), together with the always-visible soft
        // input mode, so the keyboard opens on the input.
        input.requestFocus();

        // --- Autocomplete from saved exercise names ---
        List<String> savedExerciseNames = labelStore.getExerciseNames();
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        savedExerciseNames);

        input.setAdapter(adapter);

        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(paddingVertical, 0, paddingVertical, paddingVertical);

        input.setLayoutParams(editParams);


        // Add views to container
        container.addView(messageView);
        container.addView(input);

        // Set container to dialog
        builder.setView(container);

        // --- CONFIRM Button (click handled in attachLabelConfirm) ---
        builder.setPositiveButton(getString(R.string.yes), null);

        // --- CANCEL Button ---
        builder.setNegativeButton(getString(R.string.no), StopwatchFragment::cancelDialog);

        AlertDialog dialog = builder.create();

        // keeps the keyboard visible when the dialog opens
        Window window = dialog.getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );

        dialog.setOnShowListener(d -> attachLabelConfirm(dialog, input, d));

        dialog.show();
        input.requestFocus();

        // The buttons are styled only after show(), because getButton returns them only once the
        // dialog is showing.
        if (AlarmUtils.isNightTheme(prefs)) {
            TextView btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            TextView btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnPositive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            btnNegative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            btnPositive.setTypeface(tf);
            btnNegative.setTypeface(tf);
        } else {
            // In the light theme the input and message are darkened so they stay readable on the
            // dialog background.
            input.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
            input.setTextColor(Color.BLACK);
            input.setHintTextColor(Color.DKGRAY);
            messageView.setTextColor(Color.BLACK);
        }

    }


    /**
     * Works whether running or stopped: ends the service, zeroes all timing state including the
     * lap bookkeeping, stops the ticker, clears both lap lists, removes the notification and may
     * show an interstitial.
     */
    private void reset() {
        stopTimerService();
        stopwatch.setBankedMillis(0);
        lastLapTime = 0;
        pendingLapOffset = 0;
        stopwatch.setRunStartMillis(0);
        timeText.setText(formatTime(0));
        stopwatch.setRunning(false);
        toggleButton.setText(R.string.start);
        handler.removeCallbacks(ticker);
        setKeepScreenOn(false);

        laps.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();

        cancelNotification();
        promptReview();
    }

    /**
     * Looks up or creates the exercise by name, then stores the banked total with the current lap
     * list; the banked total counts only completed runs.
     */
    private void saveLabelledLap(String title) {
        long exerciseId = labelStore.getOrCreateExerciseId(title);
        lapStore.saveSession(exerciseId, stopwatch.getBankedMillis(), laps);
        Toast.makeText(getContext(), getString(R.string.save_laps_success), Toast.LENGTH_LONG).show();
    }

    private void setupList() {
        lapList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the application context rather than the activity's.
        adapter = new LapAdapter(getActivity().getApplicationContext());
        lapList.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Repositories are created on attach so they exist before any dialog or save can use them.
        lapStore = new SessionRepository(context);
        labelStore = new ExerciseRepository(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetches the shared state, so a recreated fragment picks up a stopwatch that is still
        // running.
        stopwatch = SessionState.getInstance();
    }

    private void applyTheme() {
        // Theme values 1 to 4 tint the toggle button, 5 to 8 tint the lap button (6 is the
        // default), and any other value keeps the colors set above.
        int theme = prefs.getInt("com.fux.alarmclock.themeColor", 6);

        timeText.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

        if(AlarmUtils.isNightTheme(prefs)){
            toggleButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_shape));
            lapButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_shape_outline));
            ViewCompat.setBackgroundTintList(toggleButton, ContextCompat.getColorStateList(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            toggleButton.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            lapButton.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
        }else{
            toggleButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorForegroundDark));
        }

        switch (theme) {
            case 1:
                ViewCompat.setBackgroundTintList(toggleButton, ContextCompat.getColorStateList(getActivity(), R.color.colorRed));
                break;
            case 2:
                ViewCompat.setBackgroundTintList(toggleButton, ContextCompat.getColorStateList(getActivity(), R.color.colorOrange));
                break;
            case 3:
                ViewCompat.setBackgroundTintList(toggleButton, ContextCompat.getColorStateList(getActivity(), R.color.colorYellow));
                break;
            case 4:
                ViewCompat.setBackgroundTintList(toggleButton, ContextCompat.getColorStateList(getActivity(), R.color.colorGreen));
                break;
            case 5:
                ViewCompat.setBackgroundTintList(lapButton, ContextCompat.getColorStateList(getActivity(), R.color.colorCyan));
                break;
            case 6:
                ViewCompat.setBackgroundTintList(lapButton, ContextCompat.getColorStateList(getActivity(), R.color.colorBlue));
                break;
            case 7:
                ViewCompat.setBackgroundTintList(lapButton, ContextCompat.getColorStateList(getActivity(), R.color.colorPurple));
                break;
            case 8:
                ViewCompat.setBackgroundTintList(lapButton, ContextCompat.getColorStateList(getActivity(), R.color.colorPink));
                break;
            default:
                // use default colors
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs must be loaded before applyTheme here and before loadPreferences in onViewCreated.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        View view = inflater.inflate(R.layout.fragment_stopwatch, container, false);

        bindViews(view);
        setupList();

        applyTheme();

        return view;
    }

    /**
     * Removes the stopped-state notification when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the redraw loop stops; the timing keeps going because it is derived from
        // timestamps, and onResume restarts the loop.
        handler.removeCallbacks(ticker);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(SessionState.getInstance().isRunning()){
            handler.post(ticker);
        }
    }

    /**
     * Both flags default to off when no preference is stored.
     */
    private void loadPreferences() {
        autoLapEnabled = prefs.getBoolean("AutoLapEnabled", false);
        confirmResetEnabled = prefs.getBoolean("ConfirmResetEnabled", false);
    }

    private void bindButtons() {
        toggleButton.setOnClickListener(this::onToggleClick);
        lapButton.setOnClickListener(this::onLapClick);
        lapButton.setOnLongClickListener(this::onLapLongClick);
    }

    /**
     * Restores the display from the shared state: a running stopwatch resumes ticking, a stopped
     * one shows its banked total. The laps passed to the adapter are this instance's list, which
     * starts empty on a new instance.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadPreferences();
        setupGestures(view);

        if (SessionState.getInstance().isRunning()) {
            toggleButton.setText(R.string.stop);
            handler.post(ticker);
        } else {
            toggleButton.setText(R.string.start);
            showTime(SessionState.getInstance().getBankedMillis());
        }

        updateLapButtonText();
        adapter.setLaps(laps);
    }

    /**
     * Asks AlarmUtils whether to interrupt, and if so shows an interstitial; called after every
     * reset.
     */
    private void promptReview() {
        Context applicationContext = getActivity().getApplicationContext();
        AppSettings appSettings = AppSettings.getInstance(applicationContext);
        final boolean isLikelyToLikeUs = appSettings.isLikelyToLikeUs();

        if (AlarmUtils.shouldShowAlarmAlert(prefs, isLikelyToLikeUs, false, true, applicationContext)) {
            InterstitialAdManager.showInterstitial(null, getActivity());
        }
    }

    /**
     * Only the positive button resets; cancel just closes the dialog.
     */
    private void showResetConfirm() {
        AlertDialog dialog = new AlertDialog.Builder(requireContext(), AlarmUtils.getDialogTheme(prefs))
                .setTitle(getString(R.string.reset_confirm_title))
                .setMessage(R.string.reset_confirm_message)
                .setPositiveButton(getString(R.string.confirm_reset), this::onResetConfirmed)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.show();

        if (AlarmUtils.isNightTheme(prefs)) {
            TextView btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            TextView btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            btnPositive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            btnNegative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getThemeAccent(prefs)));
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            btnPositive.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            btnNegative.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }

    /**
     * START
     **/
    private void startTimerService() {
        // Started as a foreground service so the timing run can continue while the screen is not
        // shown.
        Intent serviceIntent = new Intent(getContext(), StopwatchService.class);
        ContextCompat.startForegroundService(getContext(), serviceIntent);
    }

    /**
     * Creates the channel before each post, then posts under id 1 a notification showing the given
     * total, whose extras ask StopwatchTimerActivity to reopen this fragment.
     */
    private void showRunningNotification(long millis) {
        createNotificationChannel();
        Context context = getContext();
        String text = getString(R.string.timer_notification_running_text, formatTime(millis));
        String[] extraNames = {"showFragment"};
        String[] extraValues = {"StopwatchFragment"};
        Notification notification = AlarmUtils.buildNotification(
                context,
                StopwatchTimerActivity.class,
                R.drawable.noti_stopwatch,
                text, null,
                extraNames,
                extraValues,
                "StopwatchChannel"
        );
        AlarmUtils.showNotification(
                getContext(), 1, notification
        );
    }

    /**
     * Ignored while already running. The new run starts from now with lastLapTime already 0 from
     * stop() or reset(), and the stopped-state notification is removed because the service takes
     * over.
     */
    void start() {
        if (!stopwatch.isRunning()) {
            stopwatch.setRunning(true);
            stopwatch.setRunStartMillis(System.currentTimeMillis());
            handler.post(ticker);
            toggleButton.setText(R.string.stop);
            setKeepScreenOn(true);
            startTimerService();
            cancelNotification();
        }
    }

    /**
     * STOP
     **/
    private void stopTimerService() {
        Intent serviceIntent = new Intent(getContext(), StopwatchService.class);
        getContext().stopService(serviceIntent);
    }

    /**
     * Ignored while stopped. Order matters: the automatic lap uses the still-open run, the run is
     * then banked, and the time since the last lap is carried into pendingLapOffset before
     * lastLapTime is cleared.
     */
    void stop() {
        if (stopwatch.isRunning()) {
            // The automatic lap closes the run before it is banked, so the lap and the total count
            // this run once.
            if (autoLapEnabled) {
                recordLap(false);
            }

            stopTimerService();

            long now = System.currentTimeMillis();
            stopwatch.setBankedMillis(stopwatch.getBankedMillis() + (now - stopwatch.getRunStartMillis()));
            // This is the time since the last lap in the run just ended. Example: a lap at 2,000
            // ms into the run and a stop at 3,000 ms leave 1,000 ms, which is added to the next
            // lap. Runs without a lap add up until the next lap.
            pendingLapOffset += System.currentTimeMillis()
                    - stopwatch.getRunStartMillis()
                    - lastLapTime;

            // Cleared because the next run measures from a new runStartMillis, so the old
            // run-relative value would be meaningless.
            lastLapTime = 0;
            stopwatch.setRunning(false);
            handler.removeCallbacks(ticker);
            showTime(stopwatch.getBankedMillis());
            toggleButton.setText(R.string.start);

            setKeepScreenOn(false);

            // Leaves a notification with the banked total while stopped; start() and reset()
            // remove it.
            showRunningNotification(stopwatch.getBankedMillis());
        }
    }

    /**
     * Refreshes the lap button afterward because its role depends on the new running state.
     */
    void toggle() {
        if (stopwatch.isRunning()) {
            stop();
        } else {
            start();
        }

        updateLapButtonText();
    }

    private void updateLapButtonText() {
        if (stopwatch.isRunning()) {
            lapButton.setText(R.string.lap);
        } else {
            lapButton.setText(R.string.reset);
        }
    }

    private void showTime(long currentTimeMillis) {
        timeText.setText(formatTime(currentTimeMillis));
    }

    /**
     * Every call in this fragment passes false, so the running check is skipped. Example: banked
     * 10,000 ms, 1,000 ms carried from the previous run, first lap at 4,000 ms into the run gives
     * a 5,000 ms lap at a total of 14,000 ms; a second lap at 6,500 ms gives 2,500 ms.
     */
    void recordLap(boolean requireRunning) {
        if (requireRunning && !stopwatch.isRunning()) {
            return;
        }
        long runElapsed = System.currentTimeMillis() - stopwatch.getRunStartMillis();
        // A lastLapTime of 0 means no lap yet in this run, so the lap spans the whole run so far.
        long delta = (lastLapTime == 0) ? runElapsed : runElapsed - lastLapTime;

        // Add any time accumulated across stop/start since the last lap
        if (pendingLapOffset > 0) {
            delta += pendingLapOffset;
            pendingLapOffset = 0;
        }

        lastLapTime = runElapsed;
        // The lap's total is the banked time plus the current run, matching what the ticker shows.
        TimerRecord lap = new TimerRecord(laps.size() + 1, delta, stopwatch.getBankedMillis() + runElapsed);
        laps.add(0, lap);
        adapter.addLap(lap);
        // New laps go to the top, so the list scrolls there.
        lapList.smoothScrollToPosition(0);
    }

    /**
     * Public entry point for opening the save-laps dialog.
     */
    public void onAddLabelClick() {
        showLabelDialog();
    }
}
