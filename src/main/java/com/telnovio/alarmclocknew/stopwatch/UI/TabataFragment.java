/*
 * Runs the tabata-style interval timer screen: a form for prep, work, rest, rest-between-sets,
 * sets, cycles and a seconds/minutes mode with a live total, and a running panel for the active
 * workout. Starting a workout sends the form values to TabataTimerService as a foreground-service
 * start, then binds to it, and the running panel is driven by local TABATA_TICK,
 * TABATA_PHASE_CHANGE and TABATA_FINISH broadcasts. The running and ready flags in
 * TimerStatusHolder decide which panel is visible, while timerService and serviceBound track the
 * current binding. The receiver is registered in onResume and removed in onPause, and the service
 * is unbound in onPause, onStop and onDestroy, so the screen resyncs from the service snapshot on
 * each return. Presets are saved to, listed from and deleted from StopwatchDatabase through
 * dialogs, and deletion can be undone.
 */
package com.telnovio.alarmclocknew.stopwatch.UI;

import consent.ConsentHelper;

import app.timer.CountdownController.TimerPhase;
import app.timer.TabataConfig;
import app.timer.TimerStatusHolder;
import app.db.StopwatchDatabase;
import ads.InterstitialAdManager;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.stopwatch.TabataTimerService;
import com.telnovio.alarmclocknew.AlarmUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * As the activity's OverlayHandler, isOverlayShown reports the shared running flag and hideOverlay
 * asks for confirmation before resetting the workout.
 */
public class TabataFragment extends Fragment implements StopwatchTimerActivity.OverlayHandler {


    /**
     * Restores the last non-empty value of a numeric form field when it loses focus
     * while empty, and refreshes the total.
     */
    private class FieldFocusGuard implements View.OnFocusChangeListener {
        /**
         * The numeric input this guard watches; it is also the key under which the guard is stored
         * in focusGuards.
         */
        private final EditText field;
        /**
         * The last non-empty trimmed text seen on commit, seeded from the field's text when the
         * guard is created. Empty text is never stored here, so it is always something a cleared
         * field can fall back to.
         */
        private String lastValue;

        /**
         * Guards are created in registerFocusGuards after the layout is inflated, so the first
         * fallback is whatever text the layout or an earlier step put in the field.
         */
        FieldFocusGuard(EditText field) {
            this.field = field;
            this.lastValue = field.getText().toString();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only losing focus triggers a commit. Gaining focus leaves the remembered value
            // alone.
            if (!hasFocus) commit();
        }

        /**
         * Also called for every field by commitAllFields and validateInputs. Example: the field
         * held "20", the user clears it and leaves, so the text goes back to "20". If the user
         * types "35" instead, "35" becomes the new fallback.
         */
        public void commit() {
            String current = field.getText().toString().trim();
            if (current.isEmpty()) {
                field.setText(lastValue);
                // Puts the cursor after the restored text instead of at the start.
                field.setSelection(lastValue.length());
            } else {
                lastValue = current;
            }
            // Recomputes straight away instead of waiting for the 300 ms debounce that the setText
            // call also triggers.
            updateTotalDisplay();
        }
    }


    private EditText prepInput;
    private EditText workInput;
    private EditText restInput;
    private EditText setsInput;
    private EditText cyclesInput;
    private EditText restBetweenInput;
    /**
     * Starts a workout from the form values; see onFabClick.
     */
    FloatingActionButton fab;
    /**
     * Kept so that dismissPresetDialog and the delete confirmation can close the list dialog that
     * is currently open.
     */
    AlertDialog presetDialog;

    private ScrollView scrollView;

    private LinearLayout prepCard;
    private LinearLayout workCard;
    private LinearLayout restBetweenCard;
    private LinearLayout setsCard;
    private LinearLayout cyclesCard;

    private RadioGroup modeGroup;
    private RadioButton secondsRadio, minutesRadio;

    private TextView totalText;

    /**
     * Raw map from each guarded EditText to its FieldFocusGuard, which is why entries are cast
     * when read. Being a HashMap, its iteration order is unspecified, so commits and validation
     * errors are applied in no fixed field order.
     */
    private Map focusGuards = new HashMap<>();
    /**
     * Shown when no workout is running or ready; setVisibility toggles it against
     * runningContainer.
     */
    private View formContainer;
    /**
     * Shown while a workout is running or waiting to be restored.
     */
    private View runningContainer;

    private TextView elapsedText;
    private TextView totalRemainingText;

    private ProgressBar progressBar;

    private ImageButton stopButton;
    private ImageButton pauseButton;
    private ImageButton lockButton;
    private TextView remainingTimeText; // total time left in the workout
    private TextView instructionText; // aquecimento (1/3), etc...
    private TextView phaseTimeText; // exibe o tempo que resta para terminar a fase
    private TextView phaseLabel; // aquecimento, rest, etc...
    private ImageButton skipButton;
    private ImageButton soundButton;

    /**
     * Total sets of the current workout, shown as the denominator in the instruction text. It is
     * set on start from the form bundle and on restore from the service's initialSets.
     */
    private int initialSets;
    /**
     * Total cycles per set, filled in the same two places as initialSets and used only for the
     * instruction text.
     */
    private int initialCycles;

    /**
     * Zero after a reset or finish. onTick passes it as the progress bar maximum, so ticks that
     * arrive before it is set show no meaningful progress.
     */
    private long totalDuration; // total duration of the workout in ms
    /**
     * When true, pause, stop and skip are disabled and their click handlers return early. Only the
     * lock button changes it back.
     */
    private boolean locked = false;
    /**
     * Local copy of the service's pause state. It is flipped before togglePause is sent, replaced
     * from the service bundle on restore, and read by setVisibility to keep the paused
     * notification.
     */
    private boolean paused = false;
    /**
     * Loaded from the "soundPRef" preference each time the service connects, then flipped by the
     * sound button.
     */
    private boolean soundOn;

    private SharedPreferences prefs;
    private View rootView;

    /**
     * True only between onServiceConnected and an unbind or disconnect. Every control handler
     * checks it together with timerService.
     */
    private boolean serviceBound = false;

    private TabataTimerService timerService;
    TimerStatusHolder statusHolder;


    /**
     * Total in seconds that was last written to totalText. updateTotalDisplay skips the label, the
     * announcement and the progress maximum when the new total matches it.
     */
    private int lastTotal = 0;
    /**
     * One shared instance, so removeCallbacks in the debounce can cancel a pending run that an
     * earlier keystroke posted.
     */
    private final Runnable updateTotalRunnable = new Runnable() {
        @Override
        public void run() {
            updateTotalDisplay();
        }
    };

    /**
     * Binds the form views, the running panel and then the mode controls. A NullPointerException
     * in any step ends binding at that point and leaves the later fields null, which
     * setupListeners and several update methods check for.
     */
    private void bindAllViews(View root) {
        try {
            bindFormViews(root);
            bindViews(root);
            bindModeViews(root);
        } catch (NullPointerException e) {
        }


    }

    private void setupListeners() {
        // modeGroup is bound last, so a null here means binding stopped early and none of the
        // listeners below are attached.
        if (modeGroup == null) return;

        modeGroup.setOnCheckedChangeListener(this::onModeChanged);

        // Debounced total recalc
        addAutoSave(prepInput);
        // Each duration and count field gets its own watcher but shares the same debounced
        // runnable.
        addAutoSave(workInput);
        addAutoSave(restInput);
        addAutoSave(restBetweenInput);
        addAutoSave(setsInput);
        addAutoSave(cyclesInput);

        // Each button delegates to a named handler. The pause, stop and skip handlers all refuse
        // to act while locked or unbound.
        fab.setOnClickListener(this::onFabClick);

        pauseButton.setOnClickListener(this::onPauseClick);
        stopButton.setOnClickListener(this::onStopClick);
        skipButton.setOnClickListener(this::onSkipClick);
        lockButton.setOnClickListener(this::onLockClick);
        soundButton.setOnClickListener(this::onSoundClick);

    }

    private boolean isMinutesMode() {
        // Read when a duration is converted or formatted, so the radio state at that moment
        // decides the units, not the state when the workout started.
        return minutesRadio.isChecked();
    }

    /**
     * Formata dois em dois digitos, as vezes os valores estao entre 0 e 9
     */
    private String formatSeconds(int totalSeconds) {
        // Negative input returns a fixed text instead of a time. Otherwise: 65 gives "1:05", 3725
        // gives "1:02:05", and 0 gives "0:00". The hour part appears only when it is non-zero.
        if (totalSeconds < 0)
            return "Invalid time";
        totalSeconds = Math.abs(totalSeconds);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        StringBuilder b = new StringBuilder();
        if (hours > 0) {
            b.append(hours).append(":");
            if (minutes < 10) {
                b.append("0");
            }
        }
        b.append(minutes).append(":");

        if (seconds < 10) {
            b.append("0");
        }
        b.append(seconds);
        return b.toString();
    }

    /**
     * Only passed to logEvent.
     */
    private enum TabataEvent {
        PHASE_CHANGE,
        COUNTDOWN,
        WORKOUT_COMPLETE
    }

    /**
     * Binds to the service through its local binder, so the cast in onServiceConnected relies on
     * the service living in the same process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast fails unless the bound service returns a TabataLocalBinder.
            TabataTimerService.TabataLocalBinder binder = (TabataTimerService.TabataLocalBinder) service;
            timerService = binder.getService();
            serviceBound = true;
            // Sound defaults to on when the preference has never been written. The stored choice
            // is pushed to the service before the UI is rebuilt from its state.
            soundOn = prefs.getBoolean("soundPRef", true);
            soundButton.setImageResource(soundOn
                    ? R.drawable.ic_volume_up_24px
                    : R.drawable.ic_volume_off_24px);
            timerService.setSoundEnabled(soundOn);
            // Brings the running panel in line with where the service is after a rebind, for
            // example after onResume.
            restoreFromService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called by the system when the service's connection is lost, not by unbindService.
            // Dropping the reference makes the control handlers ignore clicks until a rebind.
            serviceBound = false;
            timerService = null;
        }
    };



    /**
     * Observer of the shared running LiveData. It refreshes which panel is visible and the
     * activity menu on every change, and it also clears the one-shot ready flag through
     * setVisibility(true).
     */
    private void onRunningChanged(Boolean running) {
        setVisibility(true);
        updateActivityOverlay();
        if (running) {
            // Only resyncs when already bound. Otherwise onServiceConnected will do it once
            // binding completes.
            if (serviceBound && timerService != null)
                restoreFromService();
            refreshPauseIcon();
            refreshControls();
        } else {
            // Clears the duration so that a stale maximum is not used for the next run's early
            // ticks.
            resetTotalDuration();
        }
    }

    /**
     * Redraws pause, lock and the enabled state of the buttons from the local flags.
     */
    private void refreshControls() {
        updatePauseIcon();
        updateLockIcon();
        updateButtonStates();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is shared with the service side, and its running and ready flags decide what
        // this screen shows.
        statusHolder = TimerStatusHolder.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both containers live in the same layout and only one is visible at a time.
        rootView = inflater.inflate(R.layout.fragment_tabata, container, false);
        formContainer = rootView.findViewById(R.id.container);
        runningContainer = rootView.findViewById(R.id.runningContainer);
        // prefs must exist before applyThemeColors and the dialogs read theme choices from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        bindAllViews(rootView);
        // Runs after bindAllViews because it tints the cards, radios, fab and instruction badge
        // that were just bound.
        applyThemeColors();
        setupKeyboardListener();
        // On the first launch only, this seeds the database with the default presets.
        showFirstRunHint();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners come first so that updateTotalDisplay and the later setup calls work on fully
        // wired views.
        setupListeners();
        onSetupHook();
        updateTotalDisplay();

        setupFocusListener();
        setupInputFilters();
        // Guards are registered after the input filters so each guard captures the field's text at
        // this point as its first fallback.
        registerFocusGuards();
        // Observing may deliver the current running and reset values right away, and
        // setVisibility(false) then settles the initial panel without clearing the ready flag.
        observeStatus();

        setVisibility(false);
    }

    private void observeStatus() {
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // even if the fragment survives.
        TimerStatusHolder.getInstance().getRunningData().observe(getViewLifecycleOwner(), this::onRunningChanged);
        TimerStatusHolder.getInstance().getResetData().observe(getViewLifecycleOwner(), this::onReadyChanged);
    }

    private void onReadyChanged(Boolean finish) {
        // A true value on the reset LiveData runs the same finish path as the TABATA_FINISH
        // broadcast. False is ignored.
        if (finish) onWorkoutFinished();
    }

    private void onSoundClick(View view) {
        toggleSound();
    }

    private void onSetupHook() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, no ticks or phase changes reach this screen. The next onResume rebinds and
        // restoreFromService catches the display up.
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(tickReceiver);
        unbindTimerService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the same three actions that tickReceiver handles, so a new action must be
        // added both here and there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("TABATA_TICK");
        filter.addAction("TABATA_PHASE_CHANGE");
        filter.addAction("TABATA_FINISH");
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(tickReceiver, filter);
        // Reconnect to the service if a workout was active before the pause
        if (statusHolder.isReady() ||
                (statusHolder.getRunningData().getValue() != null)
                        && statusHolder.getRunningData().getValue()) {
            // Rebinds without an action, only to reach the running service. It does not send
            // START_TIMER again.
            bindTimerService(new Intent(requireContext(), TabataTimerService.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeated unbinds are harmless because unbindTimerService checks serviceBound first.
        unbindTimerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindTimerService();
        // Removes the paused-workout notification, which uses the same id as showNotification.
        cancelNotification();
    }

    /**
     * InputFilter rule: returning null accepts the edit and returning "" rejects it. The preview
     * is the current text followed by the inserted text. Typing "0" into an empty field previews
     * "0" and is rejected. Typing "2" after "1" previews "12" and is accepted. A deletion has an
     * empty source, so the preview is the old text and is accepted when that is at least 1.
     */
    private static CharSequence filterNumber(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Allow empty deletion, reject 0
        try {
            String preview = dest.toString() + source.toString();
            int value = Integer.parseInt(preview);
            if (value >= 1) return null;
        } catch (NumberFormatException e) {
            // allow backspace, clearing, etc.
        }
        // Reached for a value below 1 and for text that does not parse, such as an empty preview,
        // so a field that is already empty stays empty.
        return "";
    }

    private void setupKeyboardListener() {
        // No direct keyboard event is used. Visibility is inferred on each layout pass from how
        // much shorter this view is than the window's root view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Per-listener memory of the previous pass, used to detect the visible-to-hidden
            // transition.
            private boolean wasKeyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                int rootHeight = rootView.getRootView().getHeight();
                int visibleHeight = rootView.getHeight();
                int heightDiff = rootHeight - visibleHeight;

                // The keyboard is "visible" if the gap exceeds a threshold
                int keyboardHeight = (int) AlarmUtils.dpToPx(200, getContext().getApplicationContext());
                // A gap larger than 200 dp counts as the keyboard being open. Smaller gaps, such
                // as system bars, do not.
                boolean isKeyboardNow = heightDiff > keyboardHeight;

                // Keyboard closed: was visible and now the gap is no longer above the threshold
                if (wasKeyboardVisible && !isKeyboardNow) {
                    // Closing the keyboard does not always move focus, so every field is committed
                    // here to restore cleared values and refresh the total.
                    commitAllFields();
                }

                wasKeyboardVisible = isKeyboardNow;
            }
        });
    }

    private void commitAllFields() {
        // Goes through every guard registered in registerFocusGuards.
        for (Object entry : focusGuards.values()) {
            ((FieldFocusGuard) entry).commit();
        }
    }

    private void resetTotalDuration() {
        // Called on stop, finish and when running turns false. A restore replaces it from the
        // service.
        totalDuration = 0;
    }

    /**
     * Registers all six fields, the same set that validateInputs checks.
     */
    private void registerFocusGuards() {
        registerFocusGuard(prepInput);
        registerFocusGuard(setsInput);
        registerFocusGuard(cyclesInput);
        registerFocusGuard(workInput);
        registerFocusGuard(restInput);
        registerFocusGuard(restBetweenInput);
    }

    private void registerFocusGuard(EditText field) {
        FieldFocusGuard guard = new FieldFocusGuard(field);
        field.setOnFocusChangeListener(guard);
        // The field is the key, so registering the same field again replaces its guard instead of
        // adding a second one.
        focusGuards.put(field, guard);
    }


    /**
     * Only sets, cycles and work reject values below 1. Prep, rest and both rest fields accept 0.
     */
    private void setupInputFilters() {
        InputFilter positiveFilter = (source, start, end, dest, dstart, dend) ->
                filterNumber(source, start, end, dest, dstart, dend);

        // Two digits match the sets stepper's maximum of 99.
        setsInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2),
                positiveFilter
        });
        // Two digits match the cycles stepper's maximum of 99.
        cyclesInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2),
                positiveFilter
        });
        // Three digits match the work stepper's maximum of 999.
        workInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(3),
                positiveFilter
        });
    }

    private void bindFormViews(View root) {
        formContainer = root.findViewById(R.id.container);
        // The scroll view is looked up inside the form container, so scrollToView only works on
        // form fields.
        scrollView = formContainer.findViewById(R.id.scrollView);
        prepInput = root.findViewById(R.id.prepInput);
        workInput = root.findViewById(R.id.workInput);
        restInput = root.findViewById(R.id.restInput);
        setsInput = root.findViewById(R.id.setsInput);
        cyclesInput = root.findViewById(R.id.cyclesInput);
        fab = root.findViewById(R.id.fab);
        restBetweenInput = root.findViewById(R.id.restBetweenInput);

        prepCard = root.findViewById(R.id.prepCard);
        workCard = root.findViewById(R.id.workCard);
        setsCard = root.findViewById(R.id.setsCard);
        cyclesCard = root.findViewById(R.id.cyclesCard);
        restBetweenCard = root.findViewById(R.id.restBetweenCard);

        elapsedText = root.findViewById(R.id.total);
        totalRemainingText = root.findViewById(R.id.totalTime);

        // Runs last because setupStepper captures the EditText references that are bound above.
        bindSteppers(root);
    }

    private void bindViews(View root) {
        runningContainer = root.findViewById(R.id.runningContainer);
        progressBar = root.findViewById(R.id.progressBar);
        lockButton = root.findViewById(R.id.lockButton);
        soundButton = root.findViewById(R.id.soundButton);
        // Shows the total time left in the workout, updated on every tick through
        // updateElapsedText.
        remainingTimeText = root.findViewById(R.id.totalTimeLeft);
        phaseTimeText = root.findViewById(R.id.currentPhaseTime);
        phaseLabel = root.findViewById(R.id.phaseLabel);
        instructionText = root.findViewById(R.id.instructionText);
        stopButton = root.findViewById(R.id.stopButton);
        pauseButton = root.findViewById(R.id.pauseButton);
        skipButton = root.findViewById(R.id.skipButton);
    }

    private void bindModeViews(View root) {
        modeGroup = root.findViewById(R.id.modeGroup);
        secondsRadio = root.findViewById(R.id.seconds);
        minutesRadio = root.findViewById(R.id.minutes);
        totalText = root.findViewById(R.id.totalTimeInput);
    }

    /**
     * Minimum and maximum for each field. Sets, cycles and work cannot go below 1, while prep and
     * the two rests can reach 0.
     */
    private void bindSteppers(View root) {
        setupStepper(root, R.id.prepMinus, R.id.prepPlus, prepInput, 0, 999);
        setupStepper(root, R.id.setsMinus, R.id.setsPlus, setsInput, 1, 99);
        setupStepper(root, R.id.cyclesMinus, R.id.cyclesPlus, cyclesInput, 1, 99);
        setupStepper(root, R.id.workTimeMinus, R.id.workTimePlus, workInput, 1, 999);
        setupStepper(root, R.id.bigRestMinus, R.id.bigRestPlus, restInput, 0, 999);
        setupStepper(root, R.id.restBetweenMinus, R.id.restBetweenPlus, restBetweenInput, 0, 999);
    }

    /**
     * Wires one pair of minus/plus buttons to a field with fixed bounds. Each button's
     * accessibility description is built from the field's hint.
     */
    private void setupStepper(View root, int minusId, int plusId, EditText field, int min, int max) {
        ImageButton minus = root.findViewById(minusId);
        ImageButton plus = root.findViewById(plusId);

        minus.setContentDescription("Decrease " + field.getHint());
        plus.setContentDescription("Increase " + field.getHint());
        minus.setOnClickListener(v -> onDecrement(field, min, max, v));
        plus.setOnClickListener(v -> onIncrement(field, min, max, v));


        // Both buttons are tinted with the same fixed color whatever theme is chosen.
        minus.setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blacky));
        plus.setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blacky));

    }

    private void onDecrement(EditText field, int min, int max, View v) {
        stepValue(field, -1, min, max);
    }

    private void onIncrement(EditText field, int min, int max, View v) {
        stepValue(field, 1, min, max);
    }

    /**
     * Parses, adds the delta and clamps to [min, max]. Example on sets with max 99: "99" plus 1
     * clamps to 99, equal to the current value, so nothing changes and there is no haptic tick.
     * "4" minus 1 becomes "3".
     */
    private void stepValue(EditText field, int delta, int min, int max) {
        try {
            int current = Integer.parseInt(field.getText().toString().trim());
            int clamped = Math.max(min, Math.min(current + delta, max));
            if (clamped != current) {
                // setText also fires the debounce watcher. The direct call below updates the total
                // at once.
                field.setText(String.valueOf(clamped));
                updateTotalDisplay();
                hapticTick(field);
            }
        } catch (NumberFormatException e) {
            // Invalid input; reset to minimum
            field.setText(String.valueOf(min));
            updateTotalDisplay();
        }
    }

    private void setupFocusListener() {
        // Only the rest-between field scrolls itself into view on focus.
        restBetweenInput.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
    }

    /**
     * Each keystroke cancels the pending recalculation and schedules a new one 300 ms later, so
     * typing "120" quickly triggers a single recompute.
     */
    private void addAutoSave(EditText field) {
        /*
         * Debounces the total recalculation while the user types.
         */
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                field.removeCallbacks(updateTotalRunnable);
                // Posted through the field so that it runs on the UI thread once the field is
                // attached.
                field.postDelayed(updateTotalRunnable, 300);
            }
        });
    }

    /**
     * The total is recomputed only when a duration field has text, because only durations change
     * with the mode. The new mode is then announced for accessibility.
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        boolean isMinutes = checkedId == R.id.minutes;
        if (hasAnyInput()) updateTotalDisplay();
        group.announceForAccessibility(getString(
                isMinutes ? R.string.mode_minutes : R.string.mode_seconds));
    }

    /**
     * Sets and cycles are not checked because the mode does not affect them.
     */
    private boolean hasAnyInput() {
        return !TextUtils.isEmpty(prepInput.getText())
                || !TextUtils.isEmpty(workInput.getText())
                || !TextUtils.isEmpty(restInput.getText())
                || !TextUtils.isEmpty(restBetweenInput.getText());
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        // Scrolls only while the form is showing, so focus changes behind the running panel are
        // ignored.
        if (hasFocus && formContainer.getVisibility() == View.VISIBLE) {
            scrollToView(v);
        }
    }

    /**
     * Posted so that it measures after the current layout pass. It centers the view: with the
     * view's top at 900 px, a height of 100 and a scroll view of 1000, it scrolls to 900 - 500 +
     * 50 = 450.
     */
    private void scrollToView(View view) {
        if (scrollView == null) return;

        new Handler().post(() -> {
            int[] location = new int[2];
            // Window coordinates are used, so the target assumes the scroll view starts near the
            // top of the window.
            view.getLocationInWindow(location);

            int scrollY = location[1] - scrollView.getHeight() / 2 + view.getHeight() / 2;
            scrollView.smoothScrollTo(0, scrollY);
        });
    }

    private void onFabClick(View v) {
        // Committing first puts back the last value of any field that was cleared, so validation
        // fails only for a field that has never had text.
        commitAllFields();
        if (validateInputs()) startWorkout();
        else showInvalidInput();
    }

    private boolean validateInputs() {
        // Every field is checked without stopping at the first failure, so each empty field gets
        // its own error mark.
        boolean valid = true;
        for (Object entry : focusGuards.entrySet()) {
            EditText field = (EditText) ((Map.Entry) entry).getKey();
            ((FieldFocusGuard) ((Map.Entry) entry).getValue()).commit();
            String text = field.getText().toString().trim();
            if (text.isEmpty()) {
                field.setError(getString(R.string.error_required));
                valid = false;
            }
        }
        return valid;
    }

    private void showInvalidInput() {
        // Long toast, shown alongside the per-field error marks.
        Toast.makeText(getContext(), R.string.toast_some_input_invalid, Toast.LENGTH_LONG).show();
    }

    private void startWorkout() {
        // Checked again because startWorkout could be reached without going through onFabClick.
        if (!validateInputs()) {
            showInvalidInput();
            return;
        }
        // A new workout always starts unpaused and, below, unlocked.
        paused = false;
        try {
            Bundle params = buildWorkoutBundle();
            initialSets = params.getInt("sets");
            initialCycles = params.getInt("cycles");

            // Form values are in minutes or seconds depending on the mode. This converts them to
            // milliseconds, the unit used by the ticks.
            long timeMultiplier = isMinutesMode() ? 60L * 1000 : 1000L;
            // Workout length in milliseconds, used as the progress bar maximum during ticks. The
            // last rest of each set is replaced by the rest between sets or the end, as in
            // CountdownController. Example in seconds mode with prep 10, work 20, rest 10, sets 2,
            // cycles 8, rest-between 60: 10000 + 30000*2*8 + 60000*1 - 10000*2 = 530000 ms. With
            // one set the rest-between term is zero.
            totalDuration = params.getLong("prepTime") * timeMultiplier
                    + (params.getLong("workTime") * timeMultiplier
                    + params.getLong("restTime") * timeMultiplier)
                    * initialSets * initialCycles
                    + params.getLong("restBetweenSets") * timeMultiplier * (initialSets - 1)
                    - params.getLong("restTime") * timeMultiplier * initialSets;

            // A fresh workout clears any lock left from the previous run.
            locked = false;
            updateLockIcon();
            updateButtonStates();
            Intent svc = new Intent(requireContext(), TabataTimerService.class);
            svc.setAction("START_TIMER");
            svc.putExtras(params);
            // Started as a foreground service so it keeps counting when the screen is left, then
            // bound with the same intent to get the live reference for controls and restore.
            ContextCompat.startForegroundService(requireContext(), svc);
            bindTimerService(svc);
            // With a prep phase, only the warm-up instruction is set here and the phase colors
            // wait for the service's phase broadcast. With no prep, both are set for WORK right
            // away.
            if (params.getLong("prepTime") > 0) {
               updateInstructionText(TimerPhase.PREPARE, 1, 1);
            } else {
                updateInstructionText(TimerPhase.WORK, 1, 1);
                updatePhaseUi(TimerPhase.WORK);
            }
            onWorkoutStarted();
            logEvent(TabataEvent.PHASE_CHANGE);
            // getView is expected to be non-null here. A null view would throw and be caught
            // below, showing the invalid-input message.
            View container = getView().findViewById(R.id.runningContainer);
            if (container != null)
                container.announceForAccessibility(getString(R.string.workout_started));
            // Writes the start time and the numeric parameters to the default preferences after
            // the service has been asked to start.
            saveRunState(params);
        } catch (Exception ex) {
            showMessage(R.string.error_invalid_input);
        }
    }

    private void onWorkoutStarted() {
    }

    @NonNull
    private Bundle buildWorkoutBundle() {
        Bundle bundle = new Bundle();
        boolean isMinutes = isMinutesMode();

        bundle.putLong("prepTime", readMinValue(prepInput, 0));
        bundle.putLong("workTime", readMinValue(workInput, 1));
        bundle.putLong("restTime", readMinValue(restInput, 0));
        bundle.putLong("restBetweenSets", readMinValue(restBetweenInput, 0));
        bundle.putInt("sets", readMinValue(setsInput, 1));
        bundle.putInt("cycles", readMinValue(cyclesInput, 1));
        bundle.putBoolean("isMinutes", isMinutes);

        return bundle;
    }

    /**
     * Marks a run as active with the current wall-clock time, then copies each Long and Integer
     * entry from the bundle under the same key.
     */
    private void saveRunState(Bundle params) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isRunning", true);
        editor.putLong("startTime", System.currentTimeMillis());

        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof Long) {
                editor.putLong(key, params.getLong(key));
            } else if (value instanceof Integer) {
                editor.putInt(key, params.getInt(key));
            }
        }

        editor.apply();
    }

    /**
     * Empty text gives the default. Otherwise the parsed value is raised to the default: "0" with
     * default 1 gives 1, and "25" gives 25. Non-numeric text throws NumberFormatException, which
     * updateTotalDisplay and startWorkout catch.
     */
    private int readMinValue(EditText field, int defaultValue) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) return defaultValue;
        return Math.max(Integer.parseInt(text), defaultValue);
    }

    private BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts from the timer service. The action decides whether this is a tick,
            // a phase change or the end of the workout.
            if ("TABATA_TICK".equals(intent.getAction())) {
                onTick(intent);
            } else if ("TABATA_PHASE_CHANGE".equals(intent.getAction())) {
                String phase = intent.getStringExtra("phase");
                // Set and cycle default to 1 when the service leaves them out.
                int currentSet = intent.getIntExtra("currentSet", 1);
                int currentCycle = intent.getIntExtra("currentCycle", 1);

                // The phase extra must be the exact name of a TimerPhase constant. Any other
                // string makes valueOf throw.
                TimerPhase currentPhase = TimerPhase.valueOf(phase);
                updatePhaseUi(currentPhase);
                updateInstructionText(currentPhase, currentSet, currentCycle);
            } else if ("TABATA_FINISH".equals(intent.getAction())) {
                onWorkoutFinished();
            }
        }
    };

    private void onTick(Intent intent) {
        // Missing extras read as 0, so a bare tick shows zero time left and an empty bar.
        long totalRemaining = intent.getLongExtra("totalTimeLeft", 0);
        long progress = intent.getLongExtra("elapsedTime", 0);
        long phaseMillisLet = intent.getLongExtra("currentPhaseTimeLeft", 0);

        updateTotalRemaining(totalRemaining);
        updateCurrentPhaseTime(phaseMillisLet);
        // Uses the duration computed at start or restored from the service, not a value from the
        // tick.
        updateProgress(progress, totalDuration);
    }


    private void updateProgress(long progress, long total) {
        // Posted through runOnUiThread, which runs at once when already on the main thread, as it
        // is for local broadcasts.
        requireActivity().runOnUiThread(() -> applyProgress(progress, total));
    }

    private void applyProgress(long progress, long total) {
        if (progressBar != null) {
            // The bar works in whole seconds: with totalDuration 530000 and elapsed 12500, max
            // becomes 530 and progress 12. Casting to int limits the maximum only for extremely
            // long workouts.
            progressBar.setMax((int) (total / 1000));
            progressBar.setProgress((int) (progress / 1000));
        }
    }

    private void showNotification() {
        // The channel must exist before the notification is posted on newer Android versions.
        createChannel();
        Context ctx = getContext();

        String title = getString(R.string.notification_title);
        // The text shows the phase label and phase time currently on screen, so it reflects the
        // moment of pausing and does not update afterwards.
        String text = getString(R.string.notification_text, phaseLabel.getText(), phaseTimeText.getText());

        // These extras go into the notification's intent for StopwatchTimerActivity, pointing it
        // at this fragment.
        String[] extraKeys = {"showFragment", "fromNotification"};
        String[] extraValues = {"TabataFragment", "true"};
        Notification notification = AlarmUtils.buildNotification(ctx, StopwatchTimerActivity.class,
                R.drawable.ic_timer_10_alt_24px_color, title, text, extraKeys, extraValues, "TabataTimerChannel");

        // Uses the same id that cancelNotification removes, so there is at most one such
        // notification at a time.
        AlarmUtils.showNotification(getContext(), 3, notification);
    }


    private void createChannel() {
        // Low importance keeps the paused notification quiet.
        AlarmUtils.createNotificationChannel(getContext(),
                getString(R.string.notification_channel_name), getString(R.string.notification_channel_desc),
                "TabataTimerChannel", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Called with the form total in seconds. Zero or negative totals leave the bar unchanged, and
     * each accepted change is announced.
     */
    private void updateProgressMax(int totalSeconds) {
        if (progressBar == null) return;
        if (totalSeconds <= 0) return;
        progressBar.setMax(totalSeconds);
        String label = getString(R.string.tabata_progress, formatSeconds(totalSeconds));
        progressBar.announceForAccessibility(label);
    }

    private void updateTotalRemaining(long millisRemaining) {
        // Like updateProgress, this is posted through runOnUiThread.
        requireActivity().runOnUiThread(() -> updateElapsedText(millisRemaining));
    }

    private void updateElapsedText(long millisRemaining) {
        if (remainingTimeText != null) {
            // Formatting of the remaining time is left to AlarmUtils.
            String formatted = AlarmUtils.formatDuration(millisRemaining);
            remainingTimeText.setText(formatted);
        }
    }

    private void updateCurrentPhaseTime(long millisRemaining) {
        requireActivity().runOnUiThread(() -> updateCurrentPhaseLabel(millisRemaining));
    }

    private void updateCurrentPhaseLabel(long millisRemaining) {
        if (phaseTimeText != null) {
            String formatted;
            // The display follows the mode radio at the moment of the tick.
            if (isMinutesMode()) {
                formatted = formatMillis(millisRemaining);  // shows mm:ss
            } else {
                // In seconds mode, a full second is added before dividing: 4999 ms shows 5, 4000
                // ms also shows 5, and 0 ms shows 1.
                long seconds = (millisRemaining + 1000) / 1000;
                formatted = String.format(Locale.getDefault(), "%d", seconds);
            }
            phaseTimeText.setText(formatted);
        }
    }

    /**
     * Minutes are never folded into hours: 125000 ms gives "2:05" and 3900000 ms gives "65:00".
     * Leftover milliseconds are dropped.
     */
    private String formatMillis(long millis) {
        long totalSeconds = millis / 1000;
        long mm = totalSeconds / 60;
        long ss = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%d:%02d", mm, ss);
    }

    private void setButtonEnabled(ImageButton button) {
        // Null is allowed because binding may stop before all buttons are found.
        if (button == null) return;
        button.setEnabled(!locked);
        // Locked buttons are dimmed to 38 percent opacity as well as disabled.
        button.setAlpha(locked ? 0.38f : 1.0f);
    }

    private void updateButtonStates() {
        // The lock and sound buttons are not included, so the user can always unlock and toggle
        // sound.
        setButtonEnabled(pauseButton);
        setButtonEnabled(stopButton);
        setButtonEnabled(skipButton);
    }

    private void onPauseClick(View view) {
        // Ignored while locked or unbound, so the local flag and the service cannot drift apart
        // from a click made with no service.
        if (locked || !serviceBound || timerService == null) return;
        paused = !paused;
        refreshPauseIcon();
        timerService.togglePause();
        // A paused workout gets a notification, which is removed again on resume.
        if (paused) {
            showNotification();
        } else {
            cancelNotification();
        }
    }

    void showPresetList() {
        // Reads the presets from the database each time, so the list reflects saves and deletions
        // already committed.
        StopwatchDatabase db = new StopwatchDatabase(getActivity());
        List presets = db.getAllTimers();

        if (presets.isEmpty()) {
            // With no presets, a toast is shown instead of an empty dialog.
            Toast.makeText(getActivity(), R.string.no_present, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(),
                AlarmUtils.getThemeStyle(prefs)
        );
        builder.setTitle(R.string.select_preset);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_preset_list, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.presetRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter works directly on the list returned by the database call. Removing from or
        // inserting into it changes only what the dialog shows until the snackbar commits a
        // deletion.
        PresetAdapter adapter = new PresetAdapter(
                presets,
                new StopwatchNoOpListener(),
                getActivity(),
                prefs
        );
        recyclerView.setAdapter(adapter);

        // Swiping an item in either direction asks for delete confirmation through the adapter.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeDeleteCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);

        builder.setView(dialogView);

        // Cancel simply dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, TabataFragment::dismissDialog);

        presetDialog = builder.create();
        presetDialog.show();

        // Window attributes are changed after show so that they override the dialog's default
        // width. The dialog fills the screen width and fits its content in height.
        Window window = presetDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // Set after the dialog exists, so choosing a preset can close this dialog instance.
        adapter.setDismissCallback(this::dismissPresetDialog);
        // Posted so that the list is rebound after the dialog has laid out.
        recyclerView.post(() -> adapter.notifyDataSetChanged());

        if (AlarmUtils.isNightTheme(prefs)) {
            // Dialog buttons exist only after show, which is why night-theme styling comes last.
            TextView cancelButton = presetDialog.getButton(Dialog.BUTTON_NEGATIVE);
            cancelButton.setTextColor(ContextCompat.getColor(
                    getActivity(), AlarmUtils.getTextColorForTheme(prefs)
            ));
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            cancelButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }

    private void dismissPresetDialog() {
        // Closes the dialog most recently opened by showPresetList.
        presetDialog.dismiss();
    }

    private void loadPreset(TabataConfig preset, Runnable dismissDialog) {
        // Copies each preset value into its field. Every setText also schedules the debounced
        // total.
        setPrepField(preset.getPrepTime());
        setWorkField(preset.getWorkTime());
        setRestField(preset.getRestTime());
        setCyclesField(preset.getCycles());
        setSetsField(preset.getSets());
        setRestBetweenField(preset.getRestBetweenSets());
        // The preset's isEnabled flag is used as the minutes-mode switch, the same flag savePreset
        // stores from isMinutesMode.
        setMinutesMode(preset.isEnabled());

        // Recalculates once with all fields in place instead of waiting for the debounce.
        updateTotalDisplay();

        // The callback is null until setDismissCallback runs, so the null check covers a click
        // that happens before it is set.
        if (dismissDialog != null) dismissDialog.run();

        Toast.makeText(getActivity(), getString(R.string.toast_preset_loaded,
                preset.getName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * These setters write whole numbers as text. The guard fallback picks them up at the next
     * commit.
     */
    private void setSetsField(int value) {
        setsInput.setText(String.valueOf(value));
    }

    private void setWorkField(int value) {
        workInput.setText(String.valueOf(value));
    }

    private void setPrepField(int value) {
        prepInput.setText(String.valueOf(value));
    }

    private void setRestField(int value) {
        restInput.setText(String.valueOf(value));
    }

    private void setRestBetweenField(int value) {
        restBetweenInput.setText(String.valueOf(value));
    }

    private void setCyclesField(int value) {
        cyclesInput.setText(String.valueOf(value));
    }

    /**
     * Checking one radio unchecks the other in the group and, when the choice changes, fires
     * onModeChanged.
     */
    private void setMinutesMode(boolean isMinutes) {
        if (isMinutes) {
            minutesRadio.setChecked(true);
        } else {
            secondsRadio.setChecked(true);
        }
    }

    private void onStopClick(View view) {
        // Stops at once with no confirmation, unlike the overlay's reset dialog.
        if (locked || !serviceBound || timerService == null) return;
        resetAndStop();


    }

    private void onSkipClick(View view) {
        if (locked || !serviceBound || timerService == null) return;
        // The service decides what the next phase is and announces it through a
        // TABATA_PHASE_CHANGE broadcast.
        timerService.skipPhase();
    }

    void stopTimer() {
        // Unbinding first means the stopService call below is what ends a service that was both
        // started and bound.
        unbindTimerService();

        Intent stopIntent = new Intent(requireContext(), com.telnovio.alarmclocknew.stopwatch.TabataTimerService.class);
        requireContext().stopService(stopIntent);
    }

    /**
     * Builds the line under the phase label. Work and rest show set and cycle progress against the
     * initial totals. Rest between sets shows only the set. Any other phase clears the text.
     */
    private void updateInstructionText(TimerPhase phase, int currentSet, int currentCycle) {
        if (instructionText == null) return;
        String instruction;
        switch (phase) {
            case PREPARE:
                instruction = getString(R.string.warmup);
                break;
            case WORK:
            case REST:
                instruction = getString(R.string.cycle_instruction,
                        currentSet, initialSets, currentCycle, initialCycles);
                break;
            case REST_BETWEEN_SETS:
                instruction = getString(R.string.rest_between,
                        currentSet, initialSets);
                break;
            default:
                instruction = "";
        }
        instructionText.setText(instruction);
    }

    private void onWorkoutFinished() {
        // Runs for both the TABATA_FINISH broadcast and a true reset value. The panels follow the
        // holder's flags, and the ready flag is left as it is.
        setVisibility(false);
        logEvent(TabataEvent.WORKOUT_COMPLETE);
        View rootView = getView();
        if (rootView != null) {
            rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            rootView.announceForAccessibility(getString(R.string.workout_complete));
        }
        showWorkoutCompleteSnackbar();
        // The bar is filled and the phase time set to "0" so that the panel does not freeze on the
        // last tick's values.
        if (progressBar != null) progressBar.setProgress(progressBar.getMax());
        if (phaseTimeText != null) phaseTimeText.setText("0");
        if (phaseLabel != null) phaseLabel.setText(R.string.done);

        // Stops the service, possibly shows an interstitial, then clears the duration for the next
        // workout.
        stopTimer();
        maybeShowInterstitial();
        resetTotalDuration();
    }


    private void unbindTimerService() {
        // unbindService throws for a connection that is not bound, so the flag makes repeated
        // calls from the lifecycle methods safe.
        if (serviceBound) {
            requireContext().unbindService(serviceConnection);
            serviceBound = false;
            timerService = null;
        }
    }

    /**
     * serviceBound only becomes true in onServiceConnected, so this check stops binding again once
     * a connection is established.
     */
    private void bindTimerService(Intent svc) {
        if (!serviceBound)
            requireContext().bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows a long snackbar with a close action and announces the message. With no view it falls
     * back to a toast.
     */
    private void showMessage(int messageResId) {
        View rootView = getView();
        if (rootView != null) {
            Snackbar snackbar = Snackbar.make(rootView, messageResId, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();

            int bgColor = ContextCompat.getColor(requireContext(), R.color.cardcolor2);
            int textColor = -1;
            sbView.setBackgroundColor(bgColor);

            TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(textColor);
            // Up to five lines, so longer error strings are not cut off.
            textView.setMaxLines(5);

            snackbar.setAction(R.string.close, v -> dismissSnackbarFromMessage(snackbar, v));
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();

            rootView.announceForAccessibility(getString(messageResId));
        } else {
            Toast.makeText(requireContext(), messageResId, Toast.LENGTH_LONG).show();
        }
    }

    private static void dismissSnackbarFromMessage(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }


    void showSavePresetDialog() {
        // The dialog content is built in code: a padded vertical layout with a name field that
        // suggests existing preset names, and an error line below it.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 20 dp of horizontal padding, converted to pixels with the display density.
        int padding = (int) (20 * density);
        layout.setPadding(padding, 0, padding, 0);

        final AutoCompleteTextView nameInput = new AutoCompleteTextView(getActivity());
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setHint(R.string.enter_name);

        StopwatchDatabase db = new StopwatchDatabase(getActivity());
        // Names are read once when the dialog opens. The same list later decides whether saving
        // overwrites a preset.
        List presets = db.getTimerNames();
        ArrayAdapter<String> adapter = new ArrayAdapter(
                getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                presets
        );
        nameInput.setAdapter(adapter);

        layout.addView(nameInput);

        // Error text view
        final TextView errorText = new TextView(getActivity());
        // In night theme the error color comes from slot 8 of getThemeColors. Otherwise a fixed
        // error color resource is used.
        int theme = AlarmUtils.isNightTheme(prefs) ? getThemeColors()[8] : R.color.error_text;
        errorText.setTextColor(ContextCompat.getColor(requireContext(), theme));
        errorText.setVisibility(View.GONE);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(errorText);

        // Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlarmUtils.getThemeStyle(prefs));
        builder.setTitle(R.string.save_preset);

        builder.setView(layout);


        // The null listener is replaced after show so that a click does not dismiss the dialog
        // automatically.
        builder.setPositiveButton(R.string.save, null);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel also fires the dismiss listener, which hides the keyboard.
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();


        // Delayed 100 ms so the field is on screen and can take focus before the keyboard is
        // requested.
        nameInput.postDelayed(() -> showKeyboard(nameInput), 100);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );

        // Every way of closing the dialog hides the keyboard, whether save, cancel or the back
        // button.
        dialog.setOnDismissListener(dialogInterface -> hideKeyboard(nameInput, dialogInterface)

        );

        // Override Save button to prevent auto-dismiss
        Button saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Keeps the dialog open for an empty name, and for a duplicate until the overwrite
        // question is answered.
        saveButton.setOnClickListener(view -> onPresetNameConfirmed(nameInput, errorText, presets, dialog, view));

        // Clear error when valid text is entered
        nameInput.addTextChangedListener(new TextWatcher() {
            // Hides the error as soon as any text is present. The name is checked again when
            // saving.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    errorText.setVisibility(View.GONE);
                }
            }
        });

        // Night theme restyles both buttons. The light branch below instead gives the name field
        // dark-on-light colors.
        if (AlarmUtils.isNightTheme(prefs)) {
            TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            negative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Condensed font for the dialog buttons
            Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            positive.setTypeface(font);
            negative.setTypeface(font);
        } else {
            // The underline tint is set only in the light theme.
            nameInput.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));

            // Set field text color to black
            nameInput.setTextColor(Color.BLACK);

            // Match hint text color
            nameInput.setHintTextColor(Color.DKGRAY);
        }

    }

    /**
     * Trims the name. Empty shows the error line. A name that exactly matches one of the names
     * loaded when the dialog opened (case-sensitive) asks before overwriting. Anything else saves
     * and closes.
     */
    private void onPresetNameConfirmed(AutoCompleteTextView nameInput, TextView errorText,
                                       List presets,
                                       AlertDialog dialog,
                                       View vi) {
        String name = nameInput.getText().toString().trim();

        if (!name.isEmpty()) {
            errorText.setVisibility(View.GONE);

            if (presets.contains(name)) {
                // The name dialog stays open behind the question and is closed only if the
                // overwrite is confirmed.
                showOverwriteDialog(name, dialog);
            } else {
                savePreset(name);
                dialog.dismiss();
            }
        } else {
            errorText.setText(R.string.error_empty_preset);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Yes saves and closes the name dialog. No dismisses only this dialog and leaves the name
     * dialog for another try.
     */
    private void showOverwriteDialog(String name, AlertDialog dialog) {
        AlertDialog overwriteDialog = new AlertDialog.Builder(requireContext(), AlarmUtils.getThemeStyle(prefs))
                .setTitle(R.string.overwrite_preset_title)
                .setMessage(getString(R.string.overwrite_preset_message, name))
                .setPositiveButton(R.string.yes, (d, w) -> {
                    savePreset(name);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.no, null)
                .create();
        overwriteDialog.show();

        if (AlarmUtils.isNightTheme(prefs)) {
            TextView positive = overwriteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView negative = overwriteDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            negative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Condensed font for the dialog buttons
            Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            positive.setTypeface(font);
            negative.setTypeface(font);
        }
    }

    private void savePreset(String name) {
        // Each helper returns 0 for empty or unparsable text, so a preset saved from a broken form
        // stores zeros instead of the minimums that readMinValue would apply.
        int prepTime = parsePrepTime();
        int workTime = parseWorkTime();
        int restTime = parseRestTime();
        int cycles = parseCycles();
        int sets = parseSets();
        int restBetweenSets = parseRestBetween();

        boolean isMinutes = isMinutesMode();

        // Arguments go in the order name, prep, work, rest, cycles, sets, rest-between, minutes
        // flag. cycles comes before sets here, unlike the UI.
        TabataConfig preset = new TabataConfig(name, prepTime, workTime, restTime, cycles, sets, restBetweenSets, isMinutes);

        StopwatchDatabase db = new StopwatchDatabase(getActivity());
        long id = db.saveTimer(preset);

        // saveTimer signals failure with -1. Any other id counts as saved.
        if (id != -1) {
            Toast.makeText(getActivity(), getString(R.string.toast_preset_saved, name), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.error_preset_save, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All six parse helpers share one pattern: trim, treat empty as 0, and on a parse error log,
     * show a field-specific toast and return 0.
     */
    private int parseCycles() {
        try {
            String text = cyclesInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing cycle", e);
            Toast.makeText(getActivity(), R.string.error_cycle, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private int parseRestTime() {
        try {
            String text = restInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing rest time", e);
            Toast.makeText(getActivity(), R.string.error_rest, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private int parseRestBetween() {
        try {
            String text = restBetweenInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing rest between sets time", e);
            Toast.makeText(getActivity(), R.string.error_rest_between, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private int parseWorkTime() {
        try {
            String text = workInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing work time", e);
            Toast.makeText(getActivity(), R.string.error_work, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private int parsePrepTime() {
        try {
            String text = prepInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing prep time", e);
            Toast.makeText(getActivity(), R.string.error_prep, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private int parseSets() {
        try {
            String text = setsInput.getText().toString().trim();
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Log.e("TabataTimer", "Error parsing sets", e);
            Toast.makeText(getActivity(), R.string.error_sets, Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    private void showFirstRunHint() {
        // Seeds the stretch, muscle-tension and tabata presets with localized names, once per
        // stored flag.
        if (!isFirstRun()) return;

        String stretch = getString(R.string.preset_name_stretch);
        String muscleTension = getString(R.string.preset_name_muscle_tension);
        String tabata = getString(R.string.preset_name_tabata);
        new StopwatchDatabase(getActivity()).insertDefaultTimers(stretch, muscleTension, tabata);
    }

    private boolean isFirstRun() {
        // Uses its own preferences file, separate from the default preferences used elsewhere on
        // this screen.
        SharedPreferences prefs = getActivity().getSharedPreferences("TabataPrefs", Context.MODE_PRIVATE);
        boolean isFirst = prefs.getBoolean("isFirstRun", true);

        if (isFirst) {
            // The flag is cleared as soon as it is read, so only the first call ever returns true,
            // even if seeding then fails.
            prefs.edit().putBoolean("isFirstRun", false).apply();
        }
        return isFirst;
    }

    private void restoreFromService() {
        // Needs a live binding. A null snapshot from the service leaves the screen unchanged.
        if (!serviceBound || timerService == null) return;

        BaseBundle bundle = timerService.getState();
        if (bundle == null) return;

        // Retrieve values
        String phase = bundle.getString("currentPhase");
        // Missing integer and long keys read as 0.
        int currentSet = bundle.getInt("currentSet");
        int currentCycle = bundle.getInt("currentCycle");
        long phaseTimeLeft = bundle.getLong("currentPhaseTimeLeft");
        long totalTimeLeft = bundle.getLong("totalTimeLeft");
        initialSets = bundle.getInt("initialSets");
        initialCycles = bundle.getInt("initialCycles");
        // Here the duration comes from the service's timer rather than the form. Progress
        // is this value minus totalTimeLeft: 300000 and 120000 give 180 of 300 on the bar.
        totalDuration = timerService.getTotalDuration();
        // The paused flag is taken from the service so that the pause icon matches the real state
        // after a rebind.
        paused = bundle.getBoolean("isPaused", false);

        // Update UI
        TimerPhase currentPhase = TimerPhase.valueOf(phase);
        // Redraws the label colors, instruction, phase time, remaining time and progress, then the
        // control icons and enabled states.
        updatePhaseUi(currentPhase);
        updateInstructionText(currentPhase, currentSet, currentCycle);
        updateCurrentPhaseTime(phaseTimeLeft);
        updateTotalRemaining(totalTimeLeft);
        updateProgress(totalDuration - totalTimeLeft, totalDuration);


        refreshPauseIcon();
        updateLockIcon();
        updateButtonStates();
    }

    private void showWorkoutCompleteSnackbar() {
        // The snackbar needs a view to attach to, so it is skipped once the view is gone.
        if (getView() == null) return;
        Snackbar snackbar = Snackbar.make(getView(), R.string.workout_complete_snackbar, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.dismiss, v -> dismissSnackbar(snackbar, v));
        snackbar.show();
    }

    private void updateActivityOverlay() {
        // Only StopwatchTimerActivity exposes these menu items. They are shown only while the
        // running flag is true, and a null flag counts as not running.
        if (getActivity() instanceof StopwatchTimerActivity)
            ((StopwatchTimerActivity) getActivity()).setMenuItemsVisible(
                    statusHolder.getRunningData().getValue() != null && statusHolder.getRunningData().getValue()
            );
    }

    @Override
    public boolean isOverlayShown() {
        // Unboxes the running flag directly, with no null check.
        return statusHolder.getRunningData().getValue();
    }

    @Override
    public void hideOverlay() {
        // Asks before resetting. Yes stops the workout and may show an interstitial. No only
        // closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(requireContext(), AlarmUtils.getThemeStyle(prefs))
                .setTitle(R.string.reset_timer_title)
                .setMessage(R.string.reset_timer_message)
                .setPositiveButton(R.string.yes, this::onConfirmReset)
                .setNegativeButton(R.string.no, TabataFragment::onDialogCancel)
                .create();
        dialog.show();

        if (AlarmUtils.isNightTheme(prefs)) {
            TextView positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            TextView negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            negative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(prefs)));
            positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Condensed font for the dialog buttons
            Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            positive.setTypeface(font);
            negative.setTypeface(font);
        }
    }

    private void onConfirmReset(DialogInterface dialog, int which) {
        resetAndStop();
        maybeShowInterstitial();
    }

    /**
     * Does nothing because the dialog already dismisses itself when a button is clicked.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        // dismiss via button
    }

    private void resetAndStop() {
        // Stops the service and recomputes the form total. The panel switch then follows the
        // status holder's flags.
        stopTimer();

        updateTotalDisplay();

    }

    private void maybeShowInterstitial() {
        Context context = getActivity().getApplicationContext();
        // Consent is read first and passed to AlarmUtils, which decides whether an ad may be
        // shown.
        boolean hasConsent = ConsentHelper.getInstance(context).isConsentGiven();

        if (AlarmUtils.shouldShowAlarmAlert(prefs, hasConsent, false, true, context)) {
            InterstitialAdManager.showInterstitial(
                    null, getActivity()
            );
        }
    }

    private void onLockClick(View view) {
        toggleLock();
    }

    private void toggleLock() {
        // Lock only changes the enabled state and the icon. It does not touch the service.
        locked = !locked;
        updateLockIcon();
        updateButtonStates();
    }

    private void toggleSound() {
        // Flips the local flag, updates the icon and tells the bound service, then stores the
        // choice that onServiceConnected will read next time.
        soundOn = !soundOn;
        prefs.edit().putBoolean("soundPRef", soundOn);
        soundButton.setImageResource(soundOn
                ? R.drawable.ic_volume_up_24px
                : R.drawable.ic_volume_off_24px);
        // Forward to service if running
        if (timerService != null) timerService.setSoundEnabled(soundOn);
        prefs.edit().putBoolean("soundPRef", soundOn).apply();
    }

    private void updateLockIcon() {
        if (lockButton != null) {
            // The icon and the accessibility description both follow the locked flag.
            lockButton.setImageResource(locked ? R.drawable.ic_locked_24px : R.drawable.ic_unlocked_24px);
            lockButton.setContentDescription(getString(locked ? R.string.unlock : R.string.lock));
        }
    }

    private void logEvent(TabataEvent event) {
        switch (event) {
            case PHASE_CHANGE:
                break;
            case COUNTDOWN:
                break;
            case WORKOUT_COMPLETE:
                break;
        }
    }

    private void applyThemeColors() {
        // Card and badge tints come from the slots of getThemeColors: slot 0 for the prep, work
        // and rest-between cards, 1 for sets, 2 for cycles, 3 for the mode radio backgrounds and 4
        // for the instruction badge.
        Context context = getActivity().getApplicationContext();
        int[] colors = getThemeColors();

        prepCard.setBackgroundTintList(ContextCompat.getColorStateList(context, colors[0]));
        workCard.setBackgroundTintList(ContextCompat.getColorStateList(context, colors[0]));
        restBetweenCard.setBackgroundTintList(ContextCompat.getColorStateList(context, colors[0]));
        setsCard.setBackgroundTintList(ContextCompat.getColorStateList(context, colors[1]));
        cyclesCard.setBackgroundTintList(ContextCompat.getColorStateList(context, colors[2]));
        secondsRadio.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), colors[3]));
        minutesRadio.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), colors[3]));

        // The fab uses AlarmUtils colors instead of the slot array.
        fab.setBackgroundTintList(ContextCompat.getColorStateList(context, AlarmUtils.getCardColor(prefs)));
        fab.setColorFilter(ContextCompat.getColor(context, AlarmUtils.getTintColor(prefs)));

        instructionText.setBackground(ContextCompat.getDrawable(context, colors[4]));
    }

    /**
     * Returns nine resource ids chosen by the stored theme number, which defaults to 6. Slots by
     * use: 0-2 card tints, 3 toggle drawable, 4 instruction drawable, 5 prep label text, 6 work
     * label text, 7 rest label text, 8 rest background and error text.
     */
    private int[] getThemeColors() {
        int theme = prefs.getInt("com.fux.alarmclock.themeColor", 6);
        int[] colors = new int[9];

        // Default values
        if (AlarmUtils.isNightTheme(prefs)) {
            // The night base fills only slots 0-2. The light base also fills slots 3, 4, 7 and 8.
            colors[0] = R.color.dark_phaseCard;
            colors[1] = R.color.dark_workDuration;
            colors[2] = R.color.dark_cycleRing_dark;

        } else {
            colors[0] = R.color.dark_workDuration;
            colors[1] = R.color.cardcolor;
            colors[2] = R.color.cardcolor;

            colors[8] = R.color.light_red_hot;
            colors[7] = R.color.light_phaseLabelRest;
            colors[4] = R.drawable.instruction_badge;
            colors[3] = R.drawable.toggle_background;
        }

        // Overrides based on selected theme
        switch (theme) {
            // Themes 1-4 set only the prep and work label colors. Themes 5-8 replace slots 3-8.
            // Theme numbers outside 1-8 keep the base values. Slots left unset stay 0.
            case 1:
                colors[5] = R.color.light_phaseLabelPrep;
                colors[6] = R.color.light_phaseLabelWork;
                break;
            case 2:
                colors[5] = R.color.dark_phaseLabelPrep;
                colors[6] = R.color.dark_phaseLabelWork;
                break;
            case 3:
                colors[5] = R.color.light_amoled_phaseLabelPrep;
                colors[6] = R.color.light_amoled_phaseLabelWork;
                break;
            case 4:
                colors[5] = R.color.dark_teal;
                colors[6] = R.color.dark_orange;
                break;
            case 5:
                colors[3] = R.drawable.toggle_terminal_dark;
                colors[4] = R.drawable.instruction_terminal_dark;
                colors[8] = R.color.term_red_hot;
                colors[7] = R.color.term_phaseLabelWork;
                colors[5] = R.color.term_dark_phaseLabelPrep;
                colors[6] = R.color.term_dark_phaseLabelWork;
                break;
            case 6:
                colors[3] = R.drawable.toggle_retro_dark;
                colors[4] = R.drawable.instruction_retro_dark;
                colors[8] = R.color.retro_red_hot;
                colors[7] = R.color.retro_dark_phaseLabelRest;
                colors[5] = R.color.retro_dark_phaseLabelPrep;
                colors[6] = R.color.retro_dark_phaseLabelWork;
                break;
            case 7:
                colors[3] = R.drawable.toggle_retro_light_terminal;
                colors[4] = R.drawable.instruction_retro_terminal;
                colors[8] = R.color.retro_girl_red_hot;
                colors[7] = R.color.retro_girl_phaseLabelWork;
                colors[5] = R.color.retro_girl_dark_phaseLabelPrep;
                colors[6] = R.color.retro_girl_dark_phaseLabelWork;
                break;
            case 8:
                colors[3] = R.drawable.toggle_deepSpace_dark;
                colors[4] = R.drawable.instruction_deepSpace_dark;
                colors[8] = R.color.space_red_hot;
                colors[7] = R.color.space_dark_phaseLabelWork;
                colors[5] = R.color.space_dark_phaseLabelPrep;
                colors[6] = R.color.space_dark_phaseLabelWork;
                break;
        }

        return colors;
    }

    private void hapticTick(View v) {
        // Light tick used by the steppers only when a value actually changes.
        v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
    }

    private void updateTotalDisplay() {
        // Computes the total in seconds from the floored field values. Example in seconds mode
        // with prep 10, work 20, rest 10, sets 1, cycles 8, rest-between 0: 10 + 8*1*30 + 0 - 10 =
        // 240, shown as "4:00".
        try {
            int prepTime = readMinValue(prepInput, 0);
            int sets = readMinValue(setsInput, 1);
            int cycles = readMinValue(cyclesInput, 1);
            int workTime = readMinValue(workInput, 1);
            int restTime = readMinValue(restInput, 0);
            int restBetween = readMinValue(restBetweenInput, 0);


            // Minutes mode turns each duration into seconds before the sum. Counts are left as
            // they are.
            if (isMinutesMode()) {
                prepTime *= 60;
                workTime *= 60;
                restTime *= 60;
                restBetween *= 60;
            }

            int total = prepTime + cycles * sets * (workTime + restTime) + (sets - 1) * restBetween - restTime * sets;
            // Unchanged totals skip the label, the announcement and the progress maximum, so
            // repeated debounced runs stay quiet.
            if (total != lastTotal) {
                lastTotal = total;
                totalText.setText(getString(R.string.tabata_total, formatSeconds(total)));
                totalText.announceForAccessibility(getString(R.string.tabata_total_a11y, formatSeconds(total)));
                updateProgressMax(total);
            }
        } catch (IllegalArgumentException e) {
            totalText.setText(getString(R.string.tabata_total, "--:--"));
            totalText.announceForAccessibility(getString(R.string.tabata_input_invalid_a11y));
        }
    }

    /**
     * Text color of the phase label: prep uses slot 5, work slot 6, and both rest kinds slot 7.
     * Any other phase uses the theme's check color.
     */
    private int phaseTextColor(TimerPhase phase) {
        int[] colors = getThemeColors();

        switch (phase) {
            case PREPARE:
                return ContextCompat.getColor(requireContext(), colors[5]);
            case WORK:
                return ContextCompat.getColor(requireContext(), colors[6]);
            case REST:

            case REST_BETWEEN_SETS:
                return ContextCompat.getColor(requireContext(), colors[7]);
        }
        return ContextCompat.getColor(requireContext(), AlarmUtils.getCheckColor(prefs));
    }

    /**
     * Localized label for each phase. Any phase not listed falls back to the stopwatch label.
     */
    private String phaseLabelText(TimerPhase phase) {
        switch (phase) {
            case PREPARE:
                return getString(R.string.preparar);
            case WORK:
                return getString(R.string.tabata_work_label);
            case REST:
                return getString(R.string.descansar);
            case REST_BETWEEN_SETS:
                return getString(R.string.tabata_rest_between_sets_label);
        }
        return getString(R.string.stopwatch_label);
    }

    private int whiteColor() {
        return ContextCompat.getColor(requireContext(), android.R.color.white);
    }

    /**
     * Background of the phase label, also used for the phase time text: white for prep, the check
     * color for work, and slot 8 for both rest kinds.
     */
    private int phaseColor(TimerPhase phase) {
        int[] colors = getThemeColors();

        switch (phase) {
            case PREPARE:
                return whiteColor();
            case WORK:
                return ContextCompat.getColor(requireContext(), AlarmUtils.getCheckColor(prefs));
            case REST:

            case REST_BETWEEN_SETS:
                return ContextCompat.getColor(requireContext(), colors[8]);
        }
        return ContextCompat.getColor(requireContext(), AlarmUtils.getCheckColor(prefs));
    }

    private void updatePhaseUi(TimerPhase phase) {
        // Both views are needed because the background color is shared between them.
        if (phaseLabel == null || phaseTimeText == null) return;
        String label = phaseLabelText(phase);
        phaseLabel.setText(label);
        int bgColor = phaseColor(phase);
        phaseLabel.setBackgroundColor(bgColor);

        phaseTimeText.setTextColor(bgColor);
        phaseLabel.setTextColor(phaseTextColor(phase));
    }

    /**
     * Shows play while paused and pause otherwise, and matches the accessibility description to
     * that.
     */
    private void updatePauseIcon() {
        if (pauseButton != null) {
            pauseButton.setImageResource(paused ? R.drawable.play_icon : R.drawable.ic_pause);
            pauseButton.setContentDescription(getString(paused ? R.string.resume : R.string.pause));
        }
    }

    /**
     * Same drawing as updatePauseIcon. Both read the local paused flag.
     */
    private void refreshPauseIcon() {
        if (pauseButton != null) {
            pauseButton.setImageResource(paused ? R.drawable.play_icon : R.drawable.ic_pause);
            pauseButton.setContentDescription(getString(paused ? R.string.resume : R.string.pause));
        }
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void hideKeyboard(AutoCompleteTextView nameInput, DialogInterface dialogInterface) {
        // Uses the field's window token, which is still valid while the dialog is being dismissed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    private void showKeyboard(AutoCompleteTextView nameInput) {
        // Focus comes first because showSoftInput works only for the view that has focus.
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void cancelNotification() {
        // Same id as showNotification uses.
        NotificationManagerCompat.from(getContext()).cancel(3);
    }

    /**
     * Shows the running panel when the workout is running or marked ready, and the form otherwise.
     * With refresh true, the ready flag is consumed so a later call no longer treats the workout
     * as pending.
     */
    private void setVisibility(boolean refresh) {
        boolean workoutExists = statusHolder.isReady();
        if (formContainer != null && runningContainer != null) {
            // The running value is unboxed directly, so the holder is expected to have a value by
            // the time views exist.
            boolean running = statusHolder.getRunningData().getValue();
            formContainer.setVisibility(running || workoutExists ? View.GONE : View.VISIBLE);
            runningContainer.setVisibility(running || workoutExists ? View.VISIBLE : View.GONE);

            if (refresh) {
                statusHolder.setReady(false);
            }
            // The notification is kept only for a paused workout and removed in every other
            // non-running case.
            if (!running && !paused) {
                cancelNotification();
            }
        }
        // Uses the ready flag read before it was cleared, so a pending workout is restored from
        // the service once on refresh.
        if (workoutExists && refresh && serviceBound && timerService != null) {
            restoreFromService();
        }
    }

    interface PresetActionListener {
    }

    /**
     * Lists TabataConfig presets from a raw list shared with showPresetList. Deleting removes an
     * item from the list at once, but the database row is deleted only when the undo snackbar goes
     * away without Undo.
     */
    private class PresetAdapter extends RecyclerView.Adapter {
        private List presets;
        private Context context;
        private PresetActionListener listener;
        private SharedPreferences themePrefs;

        PresetAdapter(List presets, PresetActionListener listener, Context context, SharedPreferences themePrefs) {
            this.presets = presets;
            this.listener = listener;
            this.context = context;
            this.themePrefs = themePrefs;
        }

        /**
         * Set after construction by showPresetList. loadPreset checks it for null.
         */
        private Runnable dismissCallback;

        void setDismissCallback(Runnable callback) {
            this.dismissCallback = callback;
        }

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_preset_list_item, parent, false);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PresetViewHolder) holder, position);
        }

        public void bindViewHolder(@NonNull PresetViewHolder holder, int position) {
            // Each row's click handlers capture this position and this preset at bind time.
            TabataConfig preset = (TabataConfig) presets.get(position);

            holder.nameText.setText(preset.getName());

            holder.deleteIcon.setOnClickListener(v -> onDeleteClick(position, v));
            holder.itemView.setOnClickListener(v -> onPresetClick(preset, v));

            // Light theme uses black text and icon. Night theme uses the theme's text color for
            // both.
            if (!AlarmUtils.isNightTheme(themePrefs)) {
                holder.nameText.setTextColor(Color.BLACK);
                ImageViewCompat.setImageTintList(holder.deleteIcon, ColorStateList.valueOf(Color.BLACK));
            } else {
                int color = androidx.core.content.ContextCompat.getColor(context, AlarmUtils.getTextColorForTheme(themePrefs));
                holder.nameText.setTextColor(color);
                ImageViewCompat.setImageTintList(holder.deleteIcon, ColorStateList.valueOf(color));
            }
        }

        private void onPresetClick(TabataConfig preset, View v) {
            // Fills the form and then closes the list through the dismiss callback.
            loadPreset(preset, dismissCallback);
        }

        private void onDeleteClick(int pos, View v) {
            showDeleteConfirm(pos);
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }

        /**
         * The positive button's listener is replaced after show so that it closes the confirmation
         * and any open preset list before deleting. No simply dismisses.
         */
        private void showDeleteConfirm(int position) {
            AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), AlarmUtils.getThemeStyle(themePrefs))
                    .setTitle(R.string.delete_preset_title)
                    .setMessage(R.string.delete_preset_message)
                    .setPositiveButton(R.string.yes, null)
                    .setNegativeButton(R.string.no, null)
                    .create();

            alertDialog.show();


            // Buttons exist only after show, so the listener can only be replaced here.
            Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss the confirm dialog
                    alertDialog.dismiss();

                    // dismiss the parent preset dialog (if open)
                    if (presetDialog != null && presetDialog.isShowing()) {
                        presetDialog.dismiss();
                    }

                    // proceed with deletion
                    deletePreset(position);
                }
            });

            // Night theme applies the same button styling as the other dialogs on this screen.
            if (AlarmUtils.isNightTheme(themePrefs)) {
                TextView positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                TextView negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                positive.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(themePrefs)));
                negative.setTextColor(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(themePrefs)));
                positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                // Condensed font for the dialog buttons
                Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                positive.setTypeface(font);
                negative.setTypeface(font);
            }
        }

        private void deletePreset(int position) {
            // The preset is kept before removal so that Undo can put it back and the snackbar
            // callback can delete it by id.
            TabataConfig deleted = (TabataConfig) presets.get(position);
            StopwatchDatabase db = new StopwatchDatabase(getActivity());

            presets.remove(position);
            notifyItemRemoved(position);

            // Anchored to the activity's content view because the preset dialog has already been
            // dismissed.
            Snackbar snackbar = Snackbar.make(
                    getActivity().findViewById(android.R.id.content),
                    getString(R.string.confirm_preset_delete, deleted.getName()),
                    Snackbar.LENGTH_LONG
            );

            snackbar.setAction(R.string.undo, v -> restorePreset(position, deleted, v));
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Any dismissal except the Undo action, including timeout or a swipe, commits
                    // the deletion to the database.
                    deleteUnlessUndone(transientBottomBar, event);
                }

                public void deleteUnlessUndone(Snackbar snackbar, int event) {
                    if (event != DISMISS_EVENT_ACTION) {
                        db.deleteTimer(deleted.getId());
                    }
                }
            });
            snackbar.show();
        }

        /**
         * Puts the item back and reopens the list. The new dialog reloads from the database, where
         * the row still exists because deletion waits for the snackbar to close.
         */
        private void restorePreset(int position, TabataConfig deleted, View v) {
            presets.add(position, deleted);
            notifyItemInserted(position);
            TabataFragment.this.showPresetList();
        }

        /**
         * Holds the name text and the delete icon of one preset row.
         */
        class PresetViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            ImageView deleteIcon;

            PresetViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.presetNameText);
                deleteIcon = itemView.findViewById(R.id.deletePresetIcon);
            }
        }
    }

    private class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
        private PresetAdapter adapter;

        SwipeDeleteCallback(PresetAdapter adapter) {
            // No drag directions and swipes either way, so rows can be swiped but not reordered.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder t) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Swiping does not delete directly. It routes through the same confirmation as the
            // delete icon.
            int position = viewHolder.getAdapterPosition();
            adapter.showDeleteConfirm(position);
        }
    }
}
