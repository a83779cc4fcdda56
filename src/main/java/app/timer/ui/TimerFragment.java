/*
 * Runs a countdown screen in which a dial, a text readout and quick-adjust buttons edit the
 * remaining time held by the shared TimerStateNotifier singleton. Start marks the controller
 * active and launches TimerService in the foreground, and pause stops the service and posts a
 * paused notification. Between onStart and onStop the fragment listens to the controller and
 * re-renders on the UI thread. Two guard flags drop those callbacks while the fragment is writing
 * to the controller itself. When time reaches zero on an idle timer, the service is stopped, the
 * buttons are re-enabled and, unless suppressed, a battery-optimization check may show an
 * interstitial.
 */
package app.timer.ui;

import ads.InterstitialAdManager;

import app.timer.TimerStateNotifier;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.stopwatch.TimerService;
import com.telnovio.alarmclocknew.stopwatch.UI.StopwatchTimerActivity;
import com.telnovio.alarmclocknew.stopwatch.UI.customviews.DigitalClock;

import java.util.Locale;

public class TimerFragment extends Fragment
        implements DigitalClock.OnHandleTouchListener,
        DigitalClock.OnMinutesChangeListener,
        DigitalClock.OnSecondsChangeListener,
        TimerStateNotifier.StateListener {

    private ActivityResultLauncher<String> permissionLauncher;

    private DigitalClock clockView;
    private TextView timeText;

    private Button addMinuteButton, addFifteenSecondsButton,
            addFiveSecondsButton, addSecondButton;

    private ImageButton startStopButton, resetButton, countUpButton, soundButton;

    private ViewPager2 viewPager;

    private boolean soundOn;
    private SharedPreferences prefs;

    /**
     * Copy of the controller's remaining milliseconds, used to enable the start button and to fill
     * the paused notification.
     */
    private long remainingMillis;
    /**
     * While true, the quick-add buttons add time; otherwise they subtract it, with a floor of
     * zero. The count-up button flips this flag.
     */
    private boolean countingDown = true;

    /**
     * Set only for the duration of adjustTime, so controller callbacks triggered by its own write
     * are ignored.
     */
    private boolean updatingUi = false;
    /**
     * Set only while a dial callback runs updateDisplay, for the same reason as updatingUi.
     */
    private boolean updatingFromClock = false;

    TimerStateNotifier timerController;

    // -----------------------------------------------------------------------
    //  Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen gets the same controller instance, so state survives the fragment being
        // recreated.
        timerController = TimerStateNotifier.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        bindViews(view);
        applyButtonBackground();
        setupListeners();

        // skipPrompt is true here, so building the view with a zero time never triggers the
        // battery prompt.
        updateDisplay(0, 0, 0, false, true);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before the fragment reaches STARTED, as the Activity Result API requires;
        // requestPermissionIfNeeded depends on this field being set.
        permissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        this::onPermissionResult);

        requestPermissionIfNeeded();
    }

    @Override
    public void onDestroy() {
        // Removes the paused notification (id 2) so it does not outlive the screen.
        cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on resume so that a change to the stored sound flag made elsewhere shows on the
        // icon.
        loadSoundPreference();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with removeListener in onStop, so the fragment hears controller changes only
        // while it is visible.
        timerController.addListener(this);

        // Catches up on any change the controller made while the fragment was stopped and not
        // listening.
        refreshFromController();
    }

    @Override
    public void onStop() {
        super.onStop();

        timerController.removeListener(this);
    }

    // -----------------------------------------------------------------------
    //  DigitalClock Callbacks
    // -----------------------------------------------------------------------

    @Override
    public void onHandleTouched(boolean isTouched) {
        // Turns off page swiping while a handle is dragged, so the drag moves the handle instead
        // of the page. The pager comes from the activity layout and may be absent.
        if (viewPager != null)
            viewPager.setUserInputEnabled(!isTouched);
    }

    @Override
    public void onMinutesChanged(int hours, float minutes, float seconds) {

        updatingFromClock = true;

        // The finally block clears the flag even if updateDisplay throws; otherwise every later
        // controller callback would be dropped.
        try {
            updateDisplay(hours, minutes, seconds, true, false);
        } finally {
            updatingFromClock = false;
        }
    }

    @Override
    public void onSecondsChanged(int hours, float minutes, float seconds) {

        updatingFromClock = true;

        try {
            updateDisplay(hours, minutes, seconds, true, false);
        } finally {
            updatingFromClock = false;
        }
    }

    // -----------------------------------------------------------------------
    //  State Listener
    // -----------------------------------------------------------------------

    @Override
    public void onStateChanged(TimerStateNotifier notifier) {

        // The fragment is detached, and there is no activity whose UI thread could run the
        // refresh.
        if (getActivity() == null)
            return;

        if (updatingUi || updatingFromClock)
            return;

        // Posted to the UI thread so a callback arriving on any other thread can still touch
        // views.
        getActivity().runOnUiThread(this::refreshFromController);
    }

    // -----------------------------------------------------------------------
    //  Controller Sync
    // -----------------------------------------------------------------------

    private void refreshFromController() {

        boolean active = timerController.isActive();
        long remaining = timerController.getRemainingMillis();

        remainingMillis = remaining;

        // Example: 3,725,500 ms gives hours 1, minutes 125,500 / 60,000 ≈ 2.09 and seconds 5,500 /
        // 1000 = 5.5. The minutes stay fractional so the minute handle sits between marks.
        int hours = (int)(remaining / 3600000L);
        float minutes = (remaining % 3600000L) / 60000f;
        float seconds = (remaining % 60000L) / 1000f;

        // fromUser false means updateDisplay only reads the controller and never writes back to
        // it. skipPrompt true keeps a refresh from showing the battery prompt.
        updateDisplay(hours, minutes, seconds, false, true);

        if (active) {

            startStopButton.setImageResource(R.drawable.baseline_pause_24);
            // The quick-add buttons are locked while the timer runs.
            setButtonsEnabled(false);

        } else {

            startStopButton.setImageResource(R.drawable.play_arrow_arrow_svgrepo_com);
            setButtonsEnabled(true);
        }
    }

    // -----------------------------------------------------------------------
    //  Display Update
    // -----------------------------------------------------------------------

    public void updateDisplay(int hours, float min, float sec,
                              boolean fromUser, boolean skipPrompt) {

        // Minutes and seconds are truncated for the text, so 2.09 minutes and 5.5 seconds print as
        // 1:02:05.
        String formatted = String.format(
                Locale.getDefault(),
                "%d:%02d:%02d",
                hours, (int)min, (int)sec);

        SpannableString ss = new SpannableString(formatted);

        clockView.setHours(hours);
        clockView.setMinutes(min);
        clockView.setSeconds(sec);

        int minuteColor = clockView.getMinutesHandleColor();
        int secondColor = clockView.getSecondsHandleColor();

        // Everything up to and including the last colon takes the minute-handle color and the rest
        // takes the second-handle color. For 1:02:05 the last colon is at index 4, so characters 0
        // to 4 are colored one way and 05 the other.
        ss.setSpan(new ForegroundColorSpan(minuteColor),
                0, formatted.lastIndexOf(':') + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(secondColor),
                formatted.lastIndexOf(':') + 1,
                formatted.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        timeText.setText(ss);

        // Only a dial edit on an idle timer writes to the controller, using whole minutes plus
        // fractional seconds. Example: 0 h, 2.7 min, 30.4 s gives (120 + 30.4) × 1000 = 150,400
        // ms. While the timer runs, a dial edit leaves the cached value alone.
        if (fromUser && !timerController.isActive()) {

            remainingMillis =
                    (long)((hours * 3600 + (int) min * 60 + sec) * 1000);

            timerController.setRemainingMillis(remainingMillis);

        } else if (!fromUser) {

            remainingMillis = timerController.getRemainingMillis();
        }

        // Start is allowed only with time left; it is dimmed to 0.38 alpha otherwise.
        boolean enabled = remainingMillis > 0;

        startStopButton.setEnabled(enabled);
        startStopButton.setAlpha(enabled ? 1f : 0.38f);

        // Zero time on an idle timer resets the controls and stops the service. A reset or a dial
        // drag down to zero then runs the battery prompt, which a controller refresh skips.
        if (remainingMillis == 0 && !timerController.isActive()) {

            setButtonsEnabled(true);
            startStopButton.setImageResource(R.drawable.play_arrow_arrow_svgrepo_com);

            stopTimerService();

            if (skipPrompt)
                return;

            showBatteryPrompt();
        }
    }

    // -----------------------------------------------------------------------
    //  Start / Pause
    // -----------------------------------------------------------------------

    private void startTimer() {

        // The duration is taken from the dial, not the controller. The dial's minutes may be
        // fractional (refreshFromController), so only their whole part counts beside the seconds.
        remainingMillis =
                (long)((clockView.getHours() * 3600
                        + (int) clockView.getMinutes() * 60
                        + clockView.getSeconds()) * 1000);

        // The controller is marked active before the new duration is written, so the listener sees
        // a running timer with the new time.
        timerController.setActive(true);
        timerController.setRemainingMillis(remainingMillis);

        Intent serviceIntent = new Intent(getActivity(), TimerService.class);
        // The service is started in the foreground; on recent Android versions it must promote
        // itself to the foreground promptly after this call.
        ContextCompat.startForegroundService(getActivity(), serviceIntent);

        startStopButton.setImageResource(R.drawable.baseline_pause_24);

        setButtonsEnabled(false);

        // A paused notification left from an earlier pause is removed once the timer runs again.
        cancelNotification();
    }

    /**
     * Pauses the timer: the service stops, the controller goes idle, the controls unlock, and the
     * time left is posted in the notification.
     */
    private void resumeTimer() {

        stopTimerService();

        timerController.setActive(false);

        startStopButton.setImageResource(R.drawable.play_arrow_arrow_svgrepo_com);
        setButtonsEnabled(true);

        // Uses the cached remainingMillis, which controller refreshes keep current, as the time in
        // the notification.
        showTimerNotification(remainingMillis);
    }

    // -----------------------------------------------------------------------
    //  Helpers
    // -----------------------------------------------------------------------

    private void bindViews(View view) {

        clockView = view.findViewById(R.id.clock);
        clockView.setOnHandleTouchListener(this);
        clockView.setOnMinutesHandleChangeListener(this);
        clockView.setOnSecondsHandleChangeListener(this);

        addMinuteButton = view.findViewById(R.id.addMinute);
        addFifteenSecondsButton = view.findViewById(R.id.addFifteenSeconds);
        addFiveSecondsButton = view.findViewById(R.id.addFiveSeconds);
        addSecondButton = view.findViewById(R.id.addSecond);

        startStopButton = view.findViewById(R.id.startStop);
        resetButton = view.findViewById(R.id.reset);
        soundButton = view.findViewById(R.id.sound);
        countUpButton = view.findViewById(R.id.up);

        timeText = view.findViewById(R.id.timeText);

        // Looked up in the hosting activity rather than in this fragment's layout, so it is null
        // when the activity has no pager.
        viewPager = getActivity().findViewById(R.id.viewPager);
    }

    private void applyButtonBackground() {

        // Card backgrounds are applied only in the night theme; other themes keep the layout's own
        // background.
        if (!AlarmUtils.isNightTheme(prefs))
            return;

        Button[] buttons = {
                addSecondButton, addFiveSecondsButton,
                addFifteenSecondsButton, addMinuteButton
        };

        for (Button b : buttons)
            b.setBackground(
                    ContextCompat.getDrawable(
                            getContext().getApplicationContext(),
                            AlarmUtils.getCardColor(prefs)));
    }

    private void setupListeners() {
        setupButtonListeners();
        setupStartStopListener();
        setupResetListener();
        setupCountUpListener();
        setupSoundListener();
    }

    private void setupButtonListeners() {

        addMinuteButton.setOnClickListener(v -> adjustTime(60));
        addFifteenSecondsButton.setOnClickListener(v -> adjustTime(15));
        addFiveSecondsButton.setOnClickListener(v -> adjustTime(5));
        addSecondButton.setOnClickListener(v -> adjustTime(1));
    }

    private void adjustTime(int seconds) {

        updatingUi = true;

        try {

            long current = timerController.getRemainingMillis();
            // Example: while counting down, 50,000 ms plus a minute gives 110,000. With the flag
            // off, 50,000 minus a minute is clamped to 0 instead of going negative.
            long target = countingDown
                    ? current + seconds * 1000L
                    : Math.max(0, current - seconds * 1000L);

            int hours = (int)(target / 3600000L);
            int minutes = (int)((target % 3600000L) / 60000L);
            int secs = (int)((target % 60000L) / 1000L);

            // The controller is written first, while updatingUi suppresses the refresh that this
            // write could otherwise trigger.
            timerController.setRemainingMillis(target);

            clockView.setHours(hours);
            clockView.setMinutes(minutes);
            clockView.setSeconds(secs);

            // This repeats the readout formatting of updateDisplay, but with whole minutes, since
            // the target is already split exactly.
            String formatted = String.format(Locale.getDefault(),
                    "%d:%02d:%02d", hours, minutes, secs);

            SpannableString ss = new SpannableString(formatted);

            int minuteColor = clockView.getMinutesHandleColor();
            int secondColor = clockView.getSecondsHandleColor();

            ss.setSpan(new ForegroundColorSpan(minuteColor),
                    0, formatted.lastIndexOf(':') + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(secondColor),
                    formatted.lastIndexOf(':') + 1,
                    formatted.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            timeText.setText(ss);

            remainingMillis = target;

            boolean enabled = target > 0;

            startStopButton.setEnabled(enabled);
            startStopButton.setAlpha(enabled ? 1f : 0.38f);

            // Reaching zero resets the controls as updateDisplay does, but it never shows the
            // battery prompt.
            if (remainingMillis == 0) {

                setButtonsEnabled(true);
                startStopButton.setImageResource(R.drawable.play_arrow_arrow_svgrepo_com);

                stopTimerService();
            }

        } finally {
            updatingUi = false;
        }
    }

    private void setupCountUpListener() {

        countUpButton.setOnClickListener(v -> {

            countingDown = !countingDown;

            countUpButton.setImageResource(
                    countingDown
                            ? R.drawable.vector_move_up
                            : R.drawable.vector_move_down);
        });
    }

    private void setupResetListener() {

        resetButton.setOnClickListener(v -> {

            // The service is stopped and the controller marked idle before the time is zeroed.
            // updateDisplay then sees an idle zero state, writes 0 to the controller and resets
            // the controls.
            stopTimerService();
            timerController.setActive(false);
            showBatteryPrompt();
            updateDisplay(0, 0, 0, true, false);
            cancelNotification();
        });
    }

    private void setupSoundListener() {

        soundButton.setOnClickListener(v -> toggleSound());
    }

    private void setupStartStopListener() {

        startStopButton.setOnClickListener(v -> {

            // One button toggles: it pauses a running timer and starts an idle one.
            if (timerController.isActive())
                resumeTimer();
            else
                startTimer();
        });
    }

    private void showBatteryPrompt() {

        Context context = getActivity().getApplicationContext();

        // The battery-optimization state is passed to AlarmUtils, which decides whether the
        // interstitial is shown.
        boolean batteryOptimized =
                settings.AppSettings.getInstance(context).isBatteryOptimized();

        if (AlarmUtils.shouldShowAlarmAlert(prefs, batteryOptimized,
                false, true, context))
            InterstitialAdManager.showInterstitial(null, getActivity());
    }

    private void showTimerNotification(long remaining) {

        // Creates the channel first, because a notification posted to a channel that does not
        // exist is not shown on Android 8 and later.
        createNotificationChannel();

        Notification notification =
                AlarmUtils.buildNotification(
                        getContext(),
                        StopwatchTimerActivity.class,
                        R.drawable.ic_stopwatches_notification,
                        getString(R.string.timer_paused, formatDuration(remaining)),
                        null,
                        new String[]{"showFragment"},
                        new String[]{"TimerFragment"},
                        "TimerChannel");

        // Uses id 2, the same id that cancelNotification clears.
        AlarmUtils.showNotification(getContext(),
                2,
                notification);
    }

    private void cancelNotification() {

        NotificationManagerCompat.from(getContext())
                .cancel(2);
    }

    private void toggleSound() {

        soundOn = !soundOn;

        // Stored under the same soundPRef key that loadSoundPreference reads, and then broadcast
        // so other components can follow the change.
        prefs.edit()
                .putBoolean("soundPRef", soundOn)
                .apply();

        soundButton.setImageResource(
                soundOn
                        ? R.drawable.baseline_volume_up_24
                        : R.drawable.baseline_volume_mute_24);

        Intent updateIntent =
                new Intent("UPDATE_SOUND_PREFERENCE");

        updateIntent.putExtra("soundOn", soundOn);

        requireContext().sendBroadcast(updateIntent);
    }

    private void createNotificationChannel() {

        AlarmUtils.createNotificationChannel(
                getContext(),
                getString(R.string.channel_title),
                getString(R.string.channel_description),
                "TimerChannel",
                NotificationManager.IMPORTANCE_LOW);
    }

    private void requestPermissionIfNeeded() {

        // The permission is requested only when it is not yet granted; the answer arrives in
        // onPermissionResult.
        if (ContextCompat.checkSelfPermission(
                getContext(),
                Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)
                != PackageManager.PERMISSION_GRANTED) {

            permissionLauncher.launch(
                    Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE);
        }
    }

    private void onPermissionResult(Boolean granted) {

        // A denial opens a dialog whose OK asks again and whose cancel only closes it.
        if (!granted)
            showPermissionDialog();
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.permission_required_title)
                .setPositiveButton(R.string.ok, this::onPermissionDialogConfirm)
                .setNegativeButton(R.string.cancel_alarm, TimerFragment::onPermissionDialogCancel)
                .create()
                .show();
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        permissionLauncher.launch(Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE);
    }

    private static void onPermissionDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void stopTimerService() {

        Intent serviceIntent =
                new Intent(getActivity(), TimerService.class);

        getActivity().stopService(serviceIntent);
    }

    private void loadSoundPreference() {

        // Sound is on by default when nothing is stored.
        soundOn = prefs.getBoolean("soundPRef", true);
        soundButton.setImageResource(
                soundOn
                        ? R.drawable.baseline_volume_up_24
                        : R.drawable.baseline_volume_mute_24);
    }

    private String formatDuration(long ms) {

        long h = ms / 3600000;
        long m = (ms % 3600000) / 60000;
        long s = (ms % 60000) / 1000;

        // Hours are shown only when there are any. Example: 3,725,500 ms prints 1:02:05, and
        // 65,000 ms prints 01:05.
        return h > 0
                ? String.format(Locale.getDefault(),
                "%d:%02d:%02d", h, m, s)
                : String.format(Locale.getDefault(),
                "%02d:%02d", m, s);
    }

    private void setButtonsEnabled(boolean enabled) {

        addMinuteButton.setEnabled(enabled);
        addFifteenSecondsButton.setEnabled(enabled);
        addFiveSecondsButton.setEnabled(enabled);
        addSecondButton.setEnabled(enabled);

        // 0.38 alpha is the same dimming level used for the start button.
        float alpha = enabled ? 1f : 0.38f;

        addMinuteButton.setAlpha(alpha);
        addFifteenSecondsButton.setAlpha(alpha);
        addFiveSecondsButton.setAlpha(alpha);
        addSecondButton.setAlpha(alpha);
    }
}
