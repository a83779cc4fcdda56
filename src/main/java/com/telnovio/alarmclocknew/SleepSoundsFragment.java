/*
 * Runs a sleep-sound screen with three modes, looping white noise, looping pink noise and a timed
 * deep-sleep sequence of five sound stages, chosen from a horizontal carousel whose centered item
 * sets selectedMode. The start/stop button drives startPlayback and stopPlayback. These share one
 * SoundPool, a background GaplessPlayer, several main-thread Handlers and the readyToStart and
 * isPlaying flags. Optional countdown timers, play/pause intervals and a partial wake lock hang
 * off the same button. Each seek bar and check box writes its value to default SharedPreferences,
 * and the volume fades and deep-sleep stage lengths read those saved values back. Timer and
 * warning dialogs report back through onActivityResult with request code 1.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.GaplessPlayer;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.safedk.android.utils.Logger;
import com.telnovio.alarmclocknew.views.MyRecycleView;

import java.util.ArrayList;

// Sleep sounds
public class SleepSoundsFragment extends Fragment {

    /**
     * Host activity captured once in onCreate and used as the Context for system services,
     * resources, drawables and sound loading everywhere below.
     */
    Activity activity;

    /**
     * True while the settings panel for the selected mode is open. Only the expand button's click
     * handler flips it, and updateStatusText presses that button to collapse the panel when the
     * mode changes.
     */
    private boolean isExpanded;
    /**
     * True when idle, with the button offering start; false while a session runs, including the
     * silent phases of interval play. Only updateStartStopButton changes it after onCreate, and
     * the countdown ticks stop reposting as soon as it is true.
     */
    private boolean readyToStart;
    /**
     * Set true by startPlayback and false by stopPlayback, so during an interval pause it is false
     * while readyToStart stays false. The interval runnable and both music helpers test it.
     */
    private boolean isPlaying;
    /**
     * Mode from the carousel: 1 white noise, 2 pink noise, 3 deep sleep. These equal the adapter
     * positions of those items, and it starts at 2 to match the initial scroll to position 2.
     */
    private int selectedMode;
    /**
     * Deep-sleep stage counter. -1 means not started; each run of the stage runnable
     * pre-increments it, so the first run handles stage 0.
     */
    private int cycleCount;
    /**
     * Sample id from the latest SoundPool.load, or -1 before any load; stopPlayback releases the
     * pool only when it is not -1.
     */
    private int soundId;
    /**
     * Width basis in pixels for the carousel, either the tablet panel dimension or the display
     * width; one carousel item is a third of it.
     */
    private int screenWidth;
    /**
     * Left and right SoundPool volume for the looping sample: 1 normally, 0.8 while background
     * music plays under it.
     */
    private float volumeLevel;
    /**
     * Per-instance flags, reset in onCreate, so the battery message and the deep-sleep warning are
     * each offered at most once per fragment instance.
     */
    boolean plugInWarningShown;
    boolean deepSleepWarningShown;

    private AudioManager audioManager;
    SharedPreferences preferences;
    /**
     * Partial wake lock, created lazily and taken only for timed or interval sessions, so Handler
     * posts keep firing with the screen off.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Current countdown runnables, kept so a new start can remove a pending tick before posting
     * its own.
     */
    private Runnable pinkNoiseTimerTick;
    private Runnable whiteNoiseTimerTick;

    private TextView statusText;
    private TextView messageText;
    private LinearLayout pinkNoiseSection;
    private View deepSleepSection;
    private LinearLayout whiteNoiseSection;

    private TextView playIntervalsLabel;
    private TextView pauseIntervalsLabel;

    private TextView sleepLevelOneLabel;
    private TextView sleepLevelTwoLabel;
    private TextView sleepLevelThreeLabel;
    private TextView sleepLevelFourLabel;
    private TextView alphaWavesLabel;

    private SeekBar whiteNoiseSeekBar;
    private SeekBar pinkNoiseSeekBar;
    private SeekBar deepSleepSeekBar;

    private SeekBar playIntervalsSeekBar;
    private SeekBar pauseIntervalsSeekBar;

    private SeekBar sleepLevelOneSeekBar;
    private SeekBar sleepLevelTwoSeekBar;
    private SeekBar sleepLevelThreeSeekBar;
    private SeekBar sleepLevelFourSeekBar;
    private SeekBar alphaWavesSeekBar;

    private CheckBox deepSleepBackgroundCheckBox;
    private final boolean isPaused = false;
    private final boolean isLooping = false;
    private RadioGroup noiseTypeGroup;
    private CheckBox deepSleepNoiseCheckBox;
    private RadioButton pinkNoiseRadio;
    private RadioButton whiteNoiseRadio;

    private CheckBox whiteNoiseTimerCheckBox;
    private CheckBox intervalsCheckBox;
    private CheckBox pinkNoiseTimerCheckBox;

    private Button whiteNoiseTimerButton;
    private Button pinkNoiseTimerButton;

    private Button startStopButton;
    private Button expandButton;

    /**
     * Single-stream pool built by startPlayback and released and nulled by stopPlayback; null
     * means no sample is loaded.
     */
    private SoundPool soundPool;
    private GaplessPlayer backgroundMusicPlayer;
    /**
     * Carries the pink-noise play/pause chain; stopPlayback clears every callback on it.
     */
    private Handler timerHandler;
    /**
     * Carries the one-second ticks of both countdowns; tickCountdown clears all of it when a
     * countdown reaches zero.
     */
    private Handler countdownHandler;
    /**
     * Carries the deep-sleep stage runnable and is replaced with a new Handler at each deep-sleep
     * start.
     */
    private Handler playbackHandler;
    private Handler fadeHandler;

    private MyRecycleView menuRecyclerView;
    private LinearLayoutManager menuLayoutManager;
    private ViewGroup rootContainer;
    /**
     * One carousel item width in pixels, screenWidth / 3, computed at the first pre-draw.
     */
    private float itemWidth;
    private ArrayList menuItems;
    private RecyclerView.Adapter menuAdapter;
    private ImageView whiteNoiseIcon;
    private ImageView pinkNoiseIcon;
    private ImageView deepSleepIcon;
    private int measuredWidth;
    /**
     * Horizontal scroll distance summed from onScrolled dx, measured from the initial layout where
     * position 2 is centered; 0 therefore means pink noise is centered.
     */
    private int scrollOffset;
    /**
     * Inset that centers one item in the measured list, (measuredWidth - itemWidth) / 2.
     * itemOffset holds the same value, so the two cancel in the snap arithmetic.
     */
    private float itemOffset;
    private float sidePadding;
    private final int defaultSelection = 2;

    /**
     * Preference keys shared by the listeners that save settings and the code that reads them
     * back. The volume keys hold seek-bar progress, not stream volume.
     */
    private final String pinkNoiseVolumeKey = "pinkNoiseVolume";
    private final String whiteNoiseVolumeKey = "whiteNoiseVolume";
    private final String deepSleepVolumeKey = "deepSleepVolume";
    private final String shouldPlayIntervalsKey = "shouldPlayIntervals";
    private final String shouldPlayNoiseAfterDeepSleepKey = "shouldPlayNoiseAfterDeepSleep";
    /**
     * Interval lengths are stored in minutes, which is seek-bar progress plus one.
     */
    private final String playIntervalsValuesKey = "playIntervalsValues";
    private final String shouldPlayDeepSleepBackgroundMusicKey = "shouldPlayDeepSleepBackgroundMusic";
    /**
     * Deep-sleep stage lengths are stored as raw seek-bar progress in minutes, so progress 0 means
     * a zero-length stage.
     */
    private final String alphaWavesLengthKey = "alphaWavesLength";
    private final String sleepLevelOneLengthKey = "sleepLevelOneLength";
    private final String sleepLevelTwoLengthKey = "sleepLevelTwoLength";
    private final String sleepLevelThreeLengthKey = "sleepLevelThreeLength";
    private final String sleepLevelFourLengthKey = "sleepLevelFourLength";
    private final int whiteNoiseMode = 1;
    private final int initialOffset = 0;
    private final int initialProgress = 0;
    private final int initialCount = 0;
    private final int initialIndex = 0;
    private final int initialScroll = 0;
    private final String pauseIntervalsValuesKey = "pauseIntervalsValues";
    private final int firstSection = 1;
    private final String isPinkNoiseTimerOnKey = "isPinkNoiseTimerOn";
    private final String isWhiteNoiseTimerOnKey = "isWhiteNoiseTimerOn";
    private final boolean shouldResetOnStart = false;
    private final boolean shouldAutoStart = false;
    /**
     * Default progress for the three volume bars; 8 becomes 0.8 of the stream maximum.
     */
    private final int defaultVolume = 8;
    private final boolean isMuted = false;
    /**
     * Stage lengths default to 2 minutes for alpha waves, 5 for level one and 10 for the later
     * levels.
     */
    private final int defaultSleepLength = 10;
    private final int defaultLength = 10;
    private final int defaultAlphaLength = 2;
    private final int defaultSleepOneLength = 5;
    private final int defaultIntervalValue = 10;
    private final int defaultPauseValue = 10;
    private final int defaultTimerValue = 10;
    /**
     * Multiplier that turns interval and stage minutes into Handler delays.
     */
    private final int oneMinuteMillis = 60000;
    private final int noSoundId = -1;
    private final int modeNone = 0;
    private final int modeWhiteNoise = 1;
    private final int modePinkNoise = 2;
    private final int modeDeepSleep = 3;
    private final int modeFour = 4;
    private final int modeFive = 5;
    /**
     * Mode ids as used in the switch statements; they coincide with whiteNoiseMode and with
     * carousel positions 1 to 3.
     */
    private final int whiteNoiseId = 1;
    private final int pinkNoiseId = 2;
    private final int deepSleepId = 3;

    /**
     * Acquires with no timeout. The lock stays until the stop branch of the start/stop button or
     * onDestroy releases it.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // One lock for the fragment: a second call (pink noise with intervals and a timer) reuses
        // it, so the single release on stop frees it.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:MyWakelockTag");
        }
        // Wake locks count acquisitions by default; acquiring only when not held keeps that count
        // at one, so a single release frees it.
        if (!wakeLock.isHeld())
        {
            wakeLock.acquire();
        }
    }

    /**
     * Posts a tick one second out. Each tick reposts itself only while the pink timer box is
     * checked, a session runs and tickCountdown says the countdown continues, so unchecking,
     * stopping or reaching zero ends the chain at the next tick.
     */
    private void startPinkNoiseTimer(final String origin) {
        // A chain still pending (box ticked again within the second) is replaced, not doubled.
        countdownHandler.removeCallbacks(pinkNoiseTimerTick);
        pinkNoiseTimerTick = new Runnable(){

            @Override
            public void run() {
                if (pinkNoiseTimerCheckBox.isChecked()) {
                    if (!readyToStart)
                    {
                        if (tickCountdown(pinkNoiseTimerButton)) {
                            countdownHandler.postDelayed(this, 1000);
                        }
                    }
                }
            }
        };
        countdownHandler.postDelayed(pinkNoiseTimerTick, 1000);
    }

    /**
     * Same one-second chain for the white-noise button. The check-box listener calls it even when
     * idle; the first tick then sees readyToStart true and does not repost.
     */
    private void startWhiteNoiseTimer() {
        // A chain still pending (box ticked again within the second) is replaced, not doubled.
        countdownHandler.removeCallbacks(whiteNoiseTimerTick);
        whiteNoiseTimerTick = new Runnable(){

            @Override
            public void run() {
                if (whiteNoiseTimerCheckBox.isChecked()) {
                    if (!readyToStart)
                    {
                        if (tickCountdown(whiteNoiseTimerButton)) {
                            countdownHandler.postDelayed(this, 1000);
                        }
                    }
                }
            }
        };
        countdownHandler.postDelayed(whiteNoiseTimerTick, 1000);
    }

    /**
     * Snaps the carousel to the nearest item and returns its mode. Because itemOffset equals
     * sidePadding, the index is round(scrollOffset / itemWidth) counted from the centered position
     * 2, and adding 2 turns it back into an adapter position. Example: itemWidth 360 and
     * scrollOffset 200 give round(0.56) = 1, a 160 px scroll and mode 3; scrollOffset -300 gives
     * -1 and mode 1.
     */
    private int centerSelectedItem(RecyclerView recyclerView) {
        int shouldPlayIntervals = Math.round((scrollOffset + sidePadding - itemOffset) / itemWidth);
        // An index at or past itemCount - 2, which is 3 with the five entries, is pulled back by
        // one before scrolling.
        if (shouldPlayIntervals >= recyclerView.getAdapter().getItemCount() - 2) {
            shouldPlayIntervals--;
        }
        smoothScrollToItem(recyclerView, shouldPlayIntervals);
        return (shouldPlayIntervals + 2);
    }

    /**
     * Ramps STREAM_MUSIC from 0 up to maxVolume times the stream maximum. It silences the stream
     * at once, waits 300 ms, then adds one step every 100 ms while the current volume is below the
     * target. Example: maximum 15 and fraction 0.8 give target 12, reached 12 steps later, about
     * 1.4 s after the call; fraction 0.3 gives 4.5, so the ramp stops at 5.
     */
    private void fadeInVolume(float maxVolume) {
        final float targetVolume = maxVolume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int fadeInterval = 100;
        // The ramp runs on this Handler, created per call, not on fadeHandler or the other
        // handlers that stopPlayback clears.
        final Handler handler = new Handler();

        // Dropping to 0 first makes every start fade in, even when the stream was already loud.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < targetVolume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    handler.postDelayed(this, fadeInterval);
                }
            }
        }, 300);
    }

    /**
     * Builds the mode carousel lazily. The layout manager, the scroll tracking and the adapter are
     * all created in a one-shot pre-draw listener, because the item geometry needs the
     * RecyclerView's measured width.
     */
    public void setupMenuList(final View fragmentView) {
        menuRecyclerView = fragmentView.findViewById(R.id.recycler_menu);
        menuRecyclerView.setHasFixedSize(true);

        menuRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing itself first keeps this setup from running again on every frame.
                menuRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                measuredWidth = menuRecyclerView.getMeasuredWidth();

                // screenWidth / 3 is integer division before the float assignment: 1080 gives 360
                // and 1000 gives 333.
                itemWidth = screenWidth / 3;
                // Inset that centers one item: a measured width of 1080 with 360 px items gives
                // 360, one item's width on each side.
                sidePadding = (measuredWidth - itemWidth) / 2;
                itemOffset = sidePadding;
                // Starts at 0 because the list is laid out below with position 2 centered, which
                // is the baseline for all offset arithmetic.
                scrollOffset = initialScroll;

                menuLayoutManager = new LinearLayoutManager(activity) {

                    @Override
                    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(activity) {
                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // calculateSpeedPerPixel returns milliseconds per pixel, so one
                                // pixel takes 1/densityDpi ms, about 0.0024 ms at 420 dpi.
                                return 1f / displayMetrics.densityDpi;
                            }
                        };

                        linearSmoothScroller.setTargetPosition(position);
                        startSmoothScroll(linearSmoothScroller);
                    }
                };

                // horizontal orientation
                menuLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                // Placing position 2 at offset itemOffset centers pink noise, matching
                // selectedMode 2 from onCreate and scrollOffset 0.
                menuLayoutManager.scrollToPositionWithOffset(2, (int) itemOffset);
                menuRecyclerView.setLayoutManager(menuLayoutManager);

                menuRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // Locks on the listener object itself; each idle event snaps and updates
                        // the status text as one step.
                        synchronized(this) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // An idle event also follows the snap scroll started here. Once
                                // scrollOffset sits exactly on an item the computed scroll is 0
                                // and no new scroll starts, which ends the cycle.
                                selectedMode = centerSelectedItem(recyclerView);

                                updateStatusText();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Summing dx is the only record of the carousel position;
                        // centerSelectedItem and smoothScrollToItem both work from this sum.
                        scrollOffset += dx;
                    }

                });

                // The list is reused and cleared, so running the setup again for a new view does
                // not double the entries.
                if (menuItems == null) {
                    menuItems = new ArrayList();
                }
                menuItems.clear();

                // Order matters: positions 1, 2 and 3 must stay white noise, pink noise and deep
                // sleep, because selectedMode takes the adapter position directly. The blank
                // type-2 entries at both ends let the first and last real items reach the center.
                menuItems.add(new ModeMenuItem("", R.drawable.ic_empty_total_layer3, 2));
                menuItems.add(new ModeMenuItem(getString(R.string.title_white_noise), R.drawable.ic_empty_total_layer3, 1));
                menuItems.add(new ModeMenuItem(getString(R.string.title_pink_noise), R.drawable.ic_pink_24dp, 1));
                menuItems.add(new ModeMenuItem(getString(R.string.title_deep_sleep), R.drawable.ic_deep_sleep_24dp, 1));
                menuItems.add(new ModeMenuItem("", R.drawable.ic_empty_total_layer3, 2));
                // The adapter receives itemOffset as its sideGap.
                menuAdapter = new MenuAdapter(menuItems,(int)itemOffset);
                menuRecyclerView.setAdapter(menuAdapter);

                return true;
            }

        });

    }

    /**
     * Maps a volume key code onto the selected mode's volume bar, one step at a time and held
     * within 0 and the bar's maximum. The bar's listener then sets the stream volume and saves the
     * level. Any other key code, or a mode outside 1 to 3, changes nothing.
     */
    public void adjustVolumeByKey(int direction) {
        switch (selectedMode){
            case pinkNoiseId:
                if (direction == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (pinkNoiseSeekBar.getProgress() > 0) {
                        pinkNoiseSeekBar.setProgress(pinkNoiseSeekBar.getProgress() - 1);
                    }
                } else if (direction == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (pinkNoiseSeekBar.getProgress() < pinkNoiseSeekBar.getMax()) {
                        pinkNoiseSeekBar.setProgress(pinkNoiseSeekBar.getProgress() + 1);
                    }
                }
                break;
            case deepSleepId:
                if (direction == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (deepSleepSeekBar.getProgress() > 0) {
                        deepSleepSeekBar.setProgress(deepSleepSeekBar.getProgress() - 1);
                    }
                } else if (direction == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (deepSleepSeekBar.getProgress() < deepSleepSeekBar.getMax()) {
                        deepSleepSeekBar.setProgress(deepSleepSeekBar.getProgress() + 1);
                    }
                }
                break;
            case whiteNoiseId:
                if (direction == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (whiteNoiseSeekBar.getProgress() > 0) {
                        whiteNoiseSeekBar.setProgress(whiteNoiseSeekBar.getProgress() - 1);
                    }
                } else if (direction == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (whiteNoiseSeekBar.getProgress() < whiteNoiseSeekBar.getMax()) {
                        whiteNoiseSeekBar.setProgress(whiteNoiseSeekBar.getProgress() + 1);
                    }
                }
                break;
        }
    }

    /**
     * Starts the alarm list with NEW_TASK and CLEAR_TASK, so the current task, this screen
     * included, is cleared rather than kept behind it, using a scene-transition animation.
     */
    public void openAlarmList() {
        Intent intent = new Intent(activity, AlarmListActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startFragmentActivity(this, intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * Shows the current deep-sleep stage in messageText through the session title string.
     * Everything up to and including the first ':' is colored with the theme's text color.
     */
    public void showStatusMessage(int statusStringId) {
        SpannableString spannableString = new SpannableString(getString(R.string.sleep_sound_session_title, new Object[]{getString(statusStringId)}));
        // indexOf returns -1 when the text has no ':', which makes the end 0 and the styled range
        // empty.
        int emptyIndex = spannableString.toString().indexOf(':') + 1;

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(preferences))), 0, emptyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The typeface for that prefix depends on AlarmUtils.isLocaleExcluded: bold sans-serif
        // when it returns true, medium weight otherwise.
        if (AlarmUtils.isLocaleExcluded())
        {
            spannableString.setSpan(Typeface.create("sans-serif",Typeface.BOLD), 0, emptyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            spannableString.setSpan(Typeface.create("sans-serif-medium",Typeface.NORMAL), 0, emptyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Selects a mode without user scrolling, from an item tap or the end of a deep-sleep session.
     * It jumps the list so the item is centered, resets scrollOffset to match, rebinds the adapter
     * and updates the status line, which also collapses an open panel. The index becomes
     * selectedMode directly, so it must be a carousel position from 1 to 3.
     */
    void selectMenuItem(int index) {
        // The layout manager exists only after the first pre-draw, hence the null check; the
        // remaining steps run either way.
        if (menuLayoutManager != null) {
            menuLayoutManager.scrollToPositionWithOffset(index, (int) itemOffset);
        }
        // For index 2 this is 0, the same baseline setupMenuList uses; other positions get a
        // multiple of itemOffset.
        scrollOffset = (int) itemOffset * (index - 2);
        selectedMode = index;
        menuAdapter.notifyDataSetChanged();
        updateStatusText();
    }

    /**
     * Handles results with request code 1 from the timer dialog and the deep-sleep warning dialog,
     * told apart by the rCode extra: 0 carries a chosen time, 1 asks for the battery message. A
     * missing intent or missing rCode, read as -1, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (data != null && data.getIntExtra("rCode", -1) == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    int hour = extras.getInt("hours", initialCount);
                    int minute = extras.getInt("minutes", initialCount);

                    String minutes = Integer.toString(minute);
                    String hours = Integer.toString(hour);
                    String prefix;
                    String message;

                    // Zero-pads to two digits: 7 h 5 min become "07" and "05", while values of 10
                    // and up pass through unchanged.
                    if (hour < 10) {
                        prefix = "0";
                        hours = prefix + hours;
                    }
                    if (minute < 10) {
                        prefix = "0";
                        minutes = prefix + minutes;
                    }

                    message = getString(R.string.sleep_sound_timer_title, new Object[]{hours, minutes});

                    // The text goes to the button of the mode selected now; in deep-sleep mode the
                    // chosen time is dropped.
                    if (selectedMode == 2) {
                        pinkNoiseTimerButton.setText(message);
                    } else if (selectedMode == 1) {
                        whiteNoiseTimerButton.setText(message);
                    }
                }
            } else if (data != null && data.getIntExtra("rCode", -1) == 1 && !plugInWarningShown) {
                // Shown at most once per fragment instance, and only while the saved
                // shouldShowPlugInBatteryMessage flag is true or absent.
                plugInWarningShown = true;

                if (preferences.getBoolean("shouldShowPlugInBatteryMessage", true)) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    BatteryMessageDialog battery = new BatteryMessageDialog();
                    battery.show(fm, "plugInChargerDialog");
                }
            }
        }
    }

    /**
     * Logs a fixed trace line through Logger, returns on a null intent, and otherwise starts the
     * activity from the given fragment with the options bundle.
     */
    public static void startFragmentActivity(final Fragment fragment, final Intent intent, final Bundle optionsIfLollipop) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
        if (intent == null) return;
        fragment.startActivity(intent, optionsIfLollipop);
    }

    /**
     * Sets the idle state before any view exists: mode 2, cycleCount -1 so the first deep-sleep
     * run handles stage 0, readyToStart true, and the four handlers, created on the main thread so
     * their posts run there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        isExpanded = false;
        selectedMode = 2;
        cycleCount = -1;
        isPlaying = false;
        readyToStart = true;
        timerHandler = new Handler();
        countdownHandler = new Handler();
        playbackHandler = new Handler();
        fadeHandler = new Handler();
        soundId = -1;
        volumeLevel = 1;

        plugInWarningShown = false;
        deepSleepWarningShown = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Inflates the screen and wires the controls in an order that matters. Widgets whose listeners
     * touch views found later get their saved values before the listener is attached. The volume
     * bars get theirs only after audioManager exists. It then schedules the carousel, applies
     * theme colors and mirrors icons for right-to-left languages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_sleep_sounds, container, false);

        final ScrollView scrollView = fragmentView.findViewById(R.id.scroll_settings);

        // On tablets whose saved orientation setting is 1, which is also the default, the carousel
        // basis is the sleep-sounds panel width instead of the display width.
        if (getResources().getBoolean(R.bool.isTablet) && preferences.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
            screenWidth = (int) getResources().getDimension(R.dimen.sleep_sounds_panel_width);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }

        ((LinearLayout) fragmentView.findViewById(R.id.layout_panel)).getLayoutParams().width = screenWidth / 3;

        rootContainer = fragmentView.findViewById(R.id.anim_root);
        statusText = fragmentView.findViewById(R.id.text_status);

        pinkNoiseSection = fragmentView.findViewById(R.id.section_pink_noise);
        deepSleepSection = fragmentView.findViewById(R.id.section_deep_sleep);
        whiteNoiseSection = fragmentView.findViewById(R.id.section_white_noise);
        deepSleepIcon = fragmentView.findViewById(R.id.imageview_deep_sleep_icon);

        deepSleepSeekBar = fragmentView.findViewById(R.id.seekbarDeepSleep);
        deepSleepSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int deepSleepProgress, boolean fromUser) {
                // Progress counts tenths of the stream maximum and is truncated: with a maximum of
                // 15, progress 8 sets volume 12 and progress 3 sets 4.
                float deepSleep = deepSleepProgress / 10.0f;
                int volume = (int) (deepSleep * audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                preferences.edit().putInt(deepSleepVolumeKey,
                        deepSleepProgress).apply();
            }

        });

        deepSleepBackgroundCheckBox = fragmentView.findViewById(R.id.checkboxPlayBackgroundMusic);
        // Restored before the listener is attached, so restoring neither starts music nor rewrites
        // the preference.
        deepSleepBackgroundCheckBox.setChecked(preferences.getBoolean(shouldPlayDeepSleepBackgroundMusicKey, false));
        deepSleepBackgroundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(shouldPlayDeepSleepBackgroundMusicKey, isChecked).apply();

                if (isChecked) {
                    // Checking the box mid-session starts music at once only in deep-sleep mode;
                    // otherwise stage 0 of the next deep-sleep session starts it.
                    if (isPlaying && selectedMode == deepSleepId) {
                        startBackgroundMusic();
                    }
                }
                else {
                    // Unchecking stops the music at any time and puts a playing sample back to
                    // full volume through stopBackgroundMusic.
                    stopBackgroundMusic();
                }
                if (AlarmUtils.isNightTheme(preferences))  AlarmUtils.tintCheckBox(deepSleepBackgroundCheckBox,activity, preferences);
            }
        });

        // For the three listed right-to-left language codes the 8 dp gap goes on the right of the
        // box, otherwise on the left.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        {
            deepSleepBackgroundCheckBox.setPadding(0, 0, (int) AlarmUtils.dpToPx(8, activity), 0);
        }
        else
        {
            deepSleepBackgroundCheckBox.setPadding((int) AlarmUtils.dpToPx(8, activity), 0, 0, 0);
        }

        alphaWavesSeekBar = fragmentView.findViewById(R.id.seekbarAlphaWavesLength);
        // Set before the listener is attached, because the listener calls updateSeekBarLabel,
        // which needs label views that are found further down.
        alphaWavesSeekBar.setProgress(preferences.getInt(alphaWavesLengthKey,
                defaultAlphaLength));
        alphaWavesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored as raw progress in minutes; a value of 0 makes the next deep-sleep stage
                // follow at once.
                preferences.edit().putInt(alphaWavesLengthKey, progress).apply();

                // The label reads the preference just written. apply updates the in-memory values
                // immediately, so the label shows the new number.
                updateSeekBarLabel(alphaWavesSeekBar);
            }

        });

        sleepLevelOneSeekBar = fragmentView.findViewById(R.id.seekbarSleepLevelOneLength);
        sleepLevelOneSeekBar.setProgress(preferences.getInt(sleepLevelOneLengthKey, defaultSleepOneLength));
        sleepLevelOneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(sleepLevelOneLengthKey, progress).apply();

                updateSeekBarLabel(sleepLevelOneSeekBar);
            }

        });

        sleepLevelTwoSeekBar = fragmentView.findViewById(R.id.seekbarSleepLevelTwoLength);
        sleepLevelTwoSeekBar.setProgress(preferences.getInt(sleepLevelTwoLengthKey, defaultLength));
        sleepLevelTwoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(sleepLevelTwoLengthKey, progress).apply();

                updateSeekBarLabel(sleepLevelTwoSeekBar);
            }

        });

        sleepLevelThreeSeekBar = fragmentView.findViewById(R.id.seekbarSleepLevelThreeLength);
        sleepLevelThreeSeekBar.setProgress(preferences.getInt(sleepLevelThreeLengthKey, defaultLength));
        sleepLevelThreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(sleepLevelThreeLengthKey, progress).apply();

                updateSeekBarLabel(sleepLevelThreeSeekBar);
            }

        });

        sleepLevelFourSeekBar = fragmentView.findViewById(R.id.seekbarSleepLevelFourLength);
        sleepLevelFourSeekBar.setProgress(preferences.getInt(sleepLevelFourLengthKey, defaultLength));
        sleepLevelFourSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(sleepLevelFourLengthKey, progress).apply();

                updateSeekBarLabel(sleepLevelFourSeekBar);
            }

        });

        alphaWavesLabel = fragmentView.findViewById(R.id.label_alpha_waves);
        sleepLevelOneLabel = fragmentView.findViewById(R.id.label_sleep_level_one);
        sleepLevelTwoLabel = fragmentView.findViewById(R.id.label_sleep_level_two);
        sleepLevelThreeLabel = fragmentView.findViewById(R.id.label_sleep_level_three);
        sleepLevelFourLabel = fragmentView.findViewById(R.id.label_sleep_level_four);
        messageText = fragmentView.findViewById(R.id.text_message);
        // Labels are drawn here, once every label view is found; the bars' listeners only redraw
        // them on later changes.
        updateSeekBarLabel(alphaWavesSeekBar);
        updateSeekBarLabel(sleepLevelOneSeekBar);
        updateSeekBarLabel(sleepLevelTwoSeekBar);
        updateSeekBarLabel(sleepLevelThreeSeekBar);
        updateSeekBarLabel(sleepLevelFourSeekBar);

        deepSleepNoiseCheckBox = fragmentView.findViewById(R.id.checkboxPlayNoiseSound);
        // Restored before the listener exists, since the listener uses noiseTypeGroup, which is
        // found only below.
        deepSleepNoiseCheckBox.setChecked(preferences.getBoolean(shouldPlayNoiseAfterDeepSleepKey, false));
        deepSleepNoiseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(shouldPlayNoiseAfterDeepSleepKey, isChecked).apply();
                // The noise-type radio group is visible only while noise-after-deep-sleep is on;
                // at the end of the sequence these radio buttons choose pink or white.
                noiseTypeGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    scrollToBottom(scrollView);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (AlarmUtils.isNightTheme(preferences))  AlarmUtils.tintCheckBox(deepSleepNoiseCheckBox,activity, preferences);
            }

        });

        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        {
            deepSleepNoiseCheckBox.setPadding(0, 0, (int) AlarmUtils.dpToPx(8, activity), 0);
        }
        else
        {
            deepSleepNoiseCheckBox.setPadding((int) AlarmUtils.dpToPx(8, activity), 0, 0, 0);
        }

        noiseTypeGroup = fragmentView.findViewById(R.id.radiogroup_noise_type);
        pinkNoiseRadio = fragmentView.findViewById(R.id.radio_pink_noise);
        noiseTypeGroup.setVisibility((deepSleepNoiseCheckBox.isChecked() ? View.VISIBLE : View.GONE));
        whiteNoiseRadio = fragmentView.findViewById(R.id.radio_white_noise);

        whiteNoiseIcon = fragmentView.findViewById(R.id.imageview_white_noise_icon);
        whiteNoiseSeekBar = fragmentView.findViewById(R.id.seekbarWhiteNoise);
        whiteNoiseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int whiteNoiseProgress, boolean fromUser) {
                float whiteNoise = whiteNoiseProgress / 10.0f;
                int volume = (int) (whiteNoise * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                preferences.edit().putInt(whiteNoiseVolumeKey, whiteNoiseProgress).apply();
            }

        });

        whiteNoiseTimerCheckBox = fragmentView.findViewById(R.id.activate_white_noise_timer_checkbox);
        // Restored before the listener is attached, as the listener uses whiteNoiseTimerButton,
        // which is found below.
        whiteNoiseTimerCheckBox.setChecked(preferences.getBoolean(isWhiteNoiseTimerOnKey, shouldAutoStart));
        whiteNoiseTimerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                preferences.edit().putBoolean(isWhiteNoiseTimerOnKey,isChecked).apply();
                whiteNoiseTimerButton.setVisibility((isChecked) ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    // Starts ticking whenever checked. While idle the first tick sees readyToStart
                    // true and stops; during a session it counts the button down.
                    startWhiteNoiseTimer();
                    scrollToBottom(scrollView);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (AlarmUtils.isNightTheme(preferences))  AlarmUtils.tintCheckBox(whiteNoiseTimerCheckBox,activity, preferences);
            }

        });

        whiteNoiseTimerButton = fragmentView.findViewById(R.id.button_white_noise_timer);
        whiteNoiseTimerButton.setVisibility((whiteNoiseTimerCheckBox.isChecked() ? View.VISIBLE : View.GONE));
        whiteNoiseTimerButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                SleepTimerDialogFragment newFragment = SleepTimerDialogFragment.newInstance(true);
                // Request code firstSection, which is 1, returns the chosen time through
                // onActivityResult, and that writes it on the button of the mode selected at the
                // time.
                newFragment.setTargetFragment(SleepSoundsFragment.this, firstSection);
                newFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "MyTimerDialog");
            }

        });

        pinkNoiseIcon = fragmentView.findViewById(R.id.imageview_pink_noise_icon);
        pinkNoiseSeekBar = fragmentView.findViewById(R.id.seekbarPinkNoise);
        pinkNoiseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int pinkNoiseProgress, boolean fromUser) {
                float pinkNoise = pinkNoiseProgress / 10.0f;
                int volume = (int) (pinkNoise * audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                preferences.edit().putInt(pinkNoiseVolumeKey,
                        pinkNoiseProgress).apply();
            }

        });

        intervalsCheckBox = fragmentView.findViewById(R.id.play_intervals_checkbox);
        intervalsCheckBox.setChecked(preferences.getBoolean(shouldPlayIntervalsKey, false));
        intervalsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(shouldPlayIntervalsKey, isChecked).apply();
                // Interval bars and labels show only while intervals are on; the running interval
                // chain also checks this box at each switch.
                setIntervalsVisible(isChecked);

                if (AlarmUtils.isNightTheme(preferences)) {
                    AlarmUtils.tintCheckBox(intervalsCheckBox,activity, preferences);
                }
            }

        });

        playIntervalsLabel = fragmentView.findViewById(R.id.label_play_intervals);
        pauseIntervalsLabel = fragmentView.findViewById(R.id.label_pause_intervals);

        playIntervalsSeekBar = fragmentView.findViewById(R.id.seekbarPlayIntervals);
        // Saved minutes are one more than progress, so a saved 10 shows as progress 9 and progress
        // 0 means 1 minute.
        playIntervalsSeekBar.setProgress(preferences.getInt(playIntervalsValuesKey, defaultIntervalValue) - 1);
        playIntervalsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores minutes as progress + 1, the same value the interval runnable computes
                // from the bar.
                preferences.edit().putInt(playIntervalsValuesKey, progress + 1).apply();
                updateSeekBarLabel(playIntervalsSeekBar);
            }

        });

        pauseIntervalsSeekBar = fragmentView.findViewById(R.id.seekbarPauseIntervals);
        pauseIntervalsSeekBar.setProgress(preferences.getInt(pauseIntervalsValuesKey, defaultPauseValue) - 1);
        pauseIntervalsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(pauseIntervalsValuesKey, progress + 1).apply();
                updateSeekBarLabel(pauseIntervalsSeekBar);
            }

        });

        updateSeekBarLabel(playIntervalsSeekBar);
        updateSeekBarLabel(pauseIntervalsSeekBar);

        // Visibility follows the saved flag here because restoring the check box above ran before
        // its listener existed.
        setIntervalsVisible(preferences.getBoolean(shouldPlayIntervalsKey, false));

        pinkNoiseTimerCheckBox = fragmentView.findViewById(R.id.activate_pink_noise_timer_checkbox);
        pinkNoiseTimerCheckBox.setChecked(preferences.getBoolean(isPinkNoiseTimerOnKey, false));
        pinkNoiseTimerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(isPinkNoiseTimerOnKey, isChecked).apply();
                pinkNoiseTimerButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    // Checking mid-session starts the countdown at once; while idle, the start
                    // button starts it for a pink-noise session if the box is checked.
                    if (!readyToStart) {
                        startPinkNoiseTimer("activatePinkNoiseTimer 1");
                    }

                    scrollToBottom(scrollView);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

                if (AlarmUtils.isNightTheme(preferences)) {
                    AlarmUtils.tintCheckBox(pinkNoiseTimerCheckBox,activity, preferences);
                }
            }

        });

        pinkNoiseTimerButton = fragmentView.findViewById(R.id.button_pink_noise_timer);
        pinkNoiseTimerButton.setVisibility((pinkNoiseTimerCheckBox.isChecked()? View.VISIBLE : View.GONE));
        pinkNoiseTimerButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                SleepTimerDialogFragment newFragment = SleepTimerDialogFragment.newInstance(true);
                newFragment.setTargetFragment(SleepSoundsFragment.this, 1);
                newFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "MyTimerDialog");
            }

        });

        startStopButton = fragmentView.findViewById(R.id.button_start_playing);
        // Starts idle: start text, play icon, readyToStart true.
        updateStartStopButton(true);
        startStopButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // readyToStart true means idle, so this branch starts a session; the else branch
                // stops one.
                if (readyToStart) {
                    // In deep-sleep mode the deep-sleep warning is offered the first time; any
                    // other start offers the battery message the first time. The warning dialog
                    // targets this fragment with request code 1, so its rCode 1 result can still
                    // bring the battery message later. Playback starts whatever either dialog
                    // shows.
                    if (selectedMode == deepSleepId && !deepSleepWarningShown) {
                        deepSleepWarningShown = true;
                        if (preferences.getBoolean("shouldShowDeepSleepWarnings", true)) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            DeepSleepWarningDialog battery = new DeepSleepWarningDialog();
                            battery.setTargetFragment(SleepSoundsFragment.this, 1);
                            battery.show(fm, "deepSleepWarningsDialog");
                        }
                    } else if (!plugInWarningShown) {
                        plugInWarningShown = true;
                        if (preferences.getBoolean("shouldShowPlugInBatteryMessage", true)) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            BatteryMessageDialog battery = new BatteryMessageDialog();
                            battery.show(fm, "plugInChargerDialog");
                        }
                    }

                    // Sound starts before the per-mode extras below. startPlayback also clears
                    // timerHandler, so the interval post must come after it.
                    startPlayback();

                    switch (selectedMode) {
                        case whiteNoiseId:
                            if (whiteNoiseTimerCheckBox.isChecked()) {
                                // The wake lock is taken only for timed or interval sessions,
                                // keeping the handler chains running with the screen off.
                                acquireWakeLock();
                                startWhiteNoiseTimer();
                            }
                            break;
                        case pinkNoiseId:
                            if (intervalsCheckBox.isChecked()) {
                                acquireWakeLock();
                                // Play and pause alternate: when a play period ends the runnable
                                // stops the sound and waits the pause length; when it next runs
                                // with nothing playing it restarts the sound and waits the play
                                // length. Example with play 10 and pause 5 minutes: sound from 0
                                // to 10, silence to 15, sound from 15 to 25, and so on.
                                timerHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (soundPool != null && isPlaying) {
                                            // If intervals were switched off during a play period,
                                            // nothing is stopped or reposted and the chain ends
                                            // with the sound still playing.
                                            if (intervalsCheckBox.isChecked()) {
                                                // Each repost follows stopPlayback or startPlayback
                                                // because both clear every callback on timerHandler;
                                                // a post made earlier would be removed at once.
                                                stopPlayback();
                                                timerHandler.postDelayed(this,(pauseIntervalsSeekBar.getProgress() + 1)* oneMinuteMillis);
                                            }
                                        } else {
                                            // A pause period does not recheck the box, so the
                                            // sound resumes even if intervals were turned off, and
                                            // the chain then ends at the next run.
                                            startPlayback();
                                            timerHandler.postDelayed(this,(playIntervalsSeekBar.getProgress() + 1)* oneMinuteMillis);
                                        }
                                    }
                                }, (playIntervalsSeekBar.getProgress() + 1) * oneMinuteMillis);
                            }
                            if (pinkNoiseTimerCheckBox.isChecked()) {
                                acquireWakeLock();
                                startPinkNoiseTimer("activatePinkNoiseTimer 2");
                            }
                            break;
                        case deepSleepId:
                            // During a deep-sleep session the stage message takes the expand
                            // button's place.
                            messageText.setVisibility(View.VISIBLE);
                            expandButton.setVisibility(View.GONE);
                            break;
                    }
                    // Switches the button to stop; readyToStart becomes false, which the countdown
                    // ticks need to keep going.
                    updateStartStopButton(false);
                } else {
                    // Stop branch, also reached through performClick when a countdown hits zero or
                    // the deep-sleep sequence ends.
                    stopPlayback();

                    if (messageText.getVisibility() == View.VISIBLE) {
                        messageText.setVisibility(View.GONE);
                        expandButton.setVisibility(View.VISIBLE);
                    }

                    // Pairs with acquireWakeLock; when no timer or interval was on, the lock was
                    // never taken and this does nothing.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }

                    updateStartStopButton(true);
                }
            }

        });

        expandButton = fragmentView.findViewById(R.id.button_expand);
        // Starts collapsed, with the down arrow and the collapse_string text.
        updateExpandButton(true);
        expandButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Collapsing restores the status line and hides all mode sections; expanding hides
                // the status line and shows only the selected mode's section, each inside a
                // delayed transition on rootContainer.
                if (isExpanded) {
                    isExpanded = false;
                    TransitionSet newTransition = new AutoTransition();
                    newTransition.setDuration(150L);
                    TransitionManager.beginDelayedTransition(rootContainer, newTransition);

                    setTitleVisible(true);
                    setSectionsVisible(false);
                    updateExpandButton(true);
                } else {
                    isExpanded = true;
                    TransitionSet newTransition = new AutoTransition();
                    newTransition.setDuration(150L);
                    TransitionManager.beginDelayedTransition(rootContainer);

                    setTitleVisible(false);
                    setSectionsVisible(true);
                    updateExpandButton(false);
                }
            }
        });

        // Setup is deferred to the first pre-draw, so menuLayoutManager and menuAdapter are still
        // null when onCreateView returns.
        setupMenuList(fragmentView);

        View startDivider = fragmentView.findViewById(R.id.start_divider);
        View topDivider = fragmentView.findViewById(R.id.top_divider);
        View bottomDivider = fragmentView.findViewById(R.id.bottom_divider);
        View finishDivider = fragmentView.findViewById(R.id.finish_divider);

        // The theme index defaults to 6. Values without a case, 1 among them, keep indigo, the
        // default seek-bar drawable and white.
        int themeReal = preferences.getInt("com.fux.alarmclock.themeColor", initialOffset + 6);
        int accentColor = R.color.indigo;
        int progressDrawableId = R.drawable.seekbar_default;
        int seekBarAccentColor = R.color.white;
        switch (themeReal) {
            case 2:
                accentColor = R.color.gold;
                progressDrawableId = R.drawable.seekbar_gold;
                break;
            case 3:
                accentColor = R.color.brown;
                progressDrawableId = R.drawable.seekbar_brown;
                break;
            case 4:
                accentColor = R.color.blue;
                progressDrawableId = R.drawable.seekbar_blue;
                break;
            case 5:
                accentColor = R.color.lightBlue;
                progressDrawableId = R.drawable.seekbar_lightblue;
                break;
            case 6:
                accentColor = R.color.deepRed;
                progressDrawableId = R.drawable.seekbar_deepred;
                seekBarAccentColor = R.color.colorAccentDeepRed;
                break;
            case 7:
                accentColor = R.color.pink;
                progressDrawableId = R.drawable.seekbar_pink;
                break;
            case 8:
                accentColor = R.color.purple;
                progressDrawableId = R.drawable.seekbar_purple;
                break;
        }

        startDivider.setBackgroundColor(ContextCompat.getColor(activity, accentColor));
        topDivider.setBackgroundColor(ContextCompat.getColor(activity, accentColor));
        bottomDivider.setBackgroundColor(ContextCompat.getColor(activity, accentColor));
        finishDivider.setBackgroundColor(ContextCompat.getColor(activity, accentColor));

        ViewCompat.setBackgroundTintList(expandButton, ContextCompat.getColorStateList(activity, accentColor));
        ViewCompat.setBackgroundTintList(pinkNoiseTimerButton, ContextCompat.getColorStateList(activity, accentColor));
        ViewCompat.setBackgroundTintList(whiteNoiseTimerButton, ContextCompat.getColorStateList(activity, accentColor));
        ImageViewCompat.setImageTintList(pinkNoiseIcon, ColorStateList.valueOf(ContextCompat.getColor(activity, accentColor)));
        ImageViewCompat.setImageTintList(whiteNoiseIcon, ColorStateList.valueOf(ContextCompat.getColor(activity, accentColor)));
        ImageViewCompat.setImageTintList(deepSleepIcon, ColorStateList.valueOf(ContextCompat.getColor(activity, accentColor)));

        whiteNoiseSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        whiteNoiseSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        pinkNoiseSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        pinkNoiseSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        playIntervalsSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        playIntervalsSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        pauseIntervalsSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        pauseIntervalsSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        deepSleepSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        deepSleepSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        alphaWavesSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        alphaWavesSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        sleepLevelOneSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        sleepLevelOneSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        sleepLevelTwoSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        sleepLevelTwoSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        sleepLevelThreeSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        sleepLevelThreeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);
        sleepLevelFourSeekBar.setProgressDrawable(ContextCompat.getDrawable(activity, progressDrawableId));
        sleepLevelFourSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), accentColor), PorterDuff.Mode.SRC_IN);

        ColorStateList selector = ContextCompat.getColorStateList(activity, AlarmUtils.getTextColorForTheme(preferences));
        pinkNoiseRadio.setButtonTintList(selector);
        whiteNoiseRadio.setButtonTintList(selector);

        // Night theme: check boxes are tinted by AlarmUtils, get an 8 dp start margin, and the
        // buttons get the light accent text color. Otherwise check boxes take the accent color in
        // both checked and unchecked states.
        if (AlarmUtils.isNightTheme(preferences)) {
            AlarmUtils.tintCheckBox(whiteNoiseTimerCheckBox,activity, preferences);
            AlarmUtils.tintCheckBox(intervalsCheckBox, activity, preferences);
            AlarmUtils.tintCheckBox(pinkNoiseTimerCheckBox,activity, preferences);
            AlarmUtils.tintCheckBox(deepSleepNoiseCheckBox,activity, preferences);
            AlarmUtils.tintCheckBox(deepSleepBackgroundCheckBox,activity, preferences);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) intervalsCheckBox.getLayoutParams();
            rp.setMarginStart((int) AlarmUtils.dpToPx(8, activity));
            intervalsCheckBox.setLayoutParams(rp);
            rp = (RelativeLayout.LayoutParams) whiteNoiseTimerCheckBox.getLayoutParams();
            rp.setMarginStart((int) AlarmUtils.dpToPx(8, activity));
            whiteNoiseTimerCheckBox.setLayoutParams(rp);
            rp = (RelativeLayout.LayoutParams) pinkNoiseTimerCheckBox.getLayoutParams();
            rp.setMarginStart((int) AlarmUtils.dpToPx(8, activity));
            pinkNoiseTimerCheckBox.setLayoutParams(rp);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) deepSleepNoiseCheckBox.getLayoutParams();
            lp.setMarginStart((int) AlarmUtils.dpToPx(8, activity));
            deepSleepNoiseCheckBox.setLayoutParams(lp);
            lp = (LinearLayout.LayoutParams) deepSleepBackgroundCheckBox.getLayoutParams();
            lp.setMarginStart((int) AlarmUtils.dpToPx(8, activity));
            deepSleepBackgroundCheckBox.setLayoutParams(lp);

            expandButton.setTextColor(ContextCompat.getColor(activity, seekBarAccentColor));
            pinkNoiseTimerButton.setTextColor(ContextCompat.getColor(activity, seekBarAccentColor));
            whiteNoiseTimerButton.setTextColor(ContextCompat.getColor(activity, seekBarAccentColor));
        } else {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[] {
                            ContextCompat.getColor(activity, accentColor),
                            ContextCompat.getColor(activity, accentColor)
                    }
            );
            CompoundButtonCompat.setButtonTintList(whiteNoiseTimerCheckBox, colorStateList);
            CompoundButtonCompat.setButtonTintList(intervalsCheckBox, colorStateList);
            CompoundButtonCompat.setButtonTintList(pinkNoiseTimerCheckBox, colorStateList);
            CompoundButtonCompat.setButtonTintList(deepSleepNoiseCheckBox, colorStateList);
            CompoundButtonCompat.setButtonTintList(deepSleepBackgroundCheckBox, colorStateList);
        }

        // The volume bars' listeners use audioManager, so it must be set before their progress is
        // restored just below.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The arithmetic returns small saved values unchanged, e.g. 8 to 0.8 to 8. The listeners
        // are attached already, so each restore that changes a bar also sets the stream volume and
        // rewrites its preference; with white, pink and deep sleep restored in that order, the
        // stream ends at the deep-sleep level.
        whiteNoiseSeekBar.setProgress((int) (preferences.getInt(whiteNoiseVolumeKey, defaultVolume) / 10.0f * (float) 10));
        pinkNoiseSeekBar.setProgress((int) (preferences.getInt(pinkNoiseVolumeKey, defaultVolume) / 10.0f * (float) 10));
        deepSleepSeekBar.setProgress((int) (preferences.getInt(deepSleepVolumeKey, defaultVolume) / 10.0f * (float) 10));
        // Icons are turned 180° for the right-to-left language codes.
        if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        {
            deepSleepIcon.setRotation(180);
            pinkNoiseIcon.setRotation(180);
            whiteNoiseIcon.setRotation(180);
        }

        // Both timer buttons start from the saved timer setting.
        updateTimerText();

        return fragmentView;
    }

    /**
     * Stops sound and the playback chains and releases the wake lock when the fragment goes away.
     * Countdown ticks end once the fragment is no longer added, because tickCountdown then returns
     * false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Keeps the status line in step with the panel state after the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        statusText.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
    }

    /**
     * Counts a timer button's text down by one second and reports whether the countdown goes on.
     * The text is the only store of the remaining time: characters 0–1, 3–4 and 6–7 must hold
     * two-digit hours, minutes and seconds. Unparsable seconds or minutes count as 0; the hours
     * are parsed with no catch.
     */
    private boolean tickCountdown(Button view) {
        String time = view.getText().toString().trim();
        ((MyAppClass) activity.getApplication()).getTracker();
        String subTimer = time.substring(6, 8);
        String subTimerMinutes = time.substring(3, 5);
        String subTimerHours = time.substring(0, 2);

        int countDownSec = initialCount;// sec
        try {
            countDownSec = Integer.parseInt(subTimer);
        } catch (NumberFormatException e) {
        }

        int countDownMin = initialCount;// min
        try {
            countDownMin = Integer.parseInt(subTimerMinutes);
        } catch (NumberFormatException e) {
        }

        int countDownHour = Integer.parseInt(subTimerHours);// hour

        // At 00:00:00 it presses start/stop, which stops a running session, removes every pending
        // tick for both timers and returns false.
        if ((countDownSec == initialCount) && (countDownMin == initialCount) && (countDownHour == initialCount)) {
            startStopButton.performClick();
            countdownHandler.removeCallbacksAndMessages(null);
            return false;
        }

        // Borrowing from the larger units: 01:00:00 becomes 00:59:59, 00:10:00 becomes 00:09:59
        // and 00:00:05 becomes 00:00:04.
        if (countDownSec > initialCount) {
            countDownSec--;
        } else if (countDownMin > initialCount) {
            countDownMin--;
            countDownSec = 59;
        } else if (countDownHour > initialCount) {
            countDownHour--;
            countDownSec = 59;
            countDownMin = 59;
        }

        String seconds = Integer.toString(countDownSec);
        String minutes = Integer.toString(countDownMin);
        String hours = Integer.toString(countDownHour);
        String prefix;

        if (countDownHour < 10) {
            prefix = "0";
            hours = prefix + hours;
        }
        if (countDownMin < 10) {
            prefix = "0";
            minutes = prefix + minutes;
        }
        if (countDownSec < 10) {
            prefix = "0";
            seconds = prefix + seconds;
        }

        // A detached fragment cannot resolve strings, so the text is left as it is and the chain
        // ends.
        if (isAdded()) {
            view.setText(getString(R.string.time_format_string, new Object[]{hours, minutes, seconds}));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows or hides the status line above the carousel; it is hidden while the panel is expanded.
     */
    private void setTitleVisible(boolean isVisible) {
        if (isVisible) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * true shows only the selected mode's settings section, and a mode outside 1 to 3 shows none;
     * false hides all three.
     */
    private void setSectionsVisible(boolean isVisible) {
        if (isVisible) {
            switch (selectedMode) {
                case whiteNoiseMode:
                    whiteNoiseSection.setVisibility(View.VISIBLE);
                    break;
                case pinkNoiseId:
                    pinkNoiseSection.setVisibility(View.VISIBLE);
                    break;
                case deepSleepId:
                    deepSleepSection.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        } else {
            whiteNoiseSection.setVisibility(View.GONE);
            pinkNoiseSection.setVisibility(View.GONE);
            deepSleepSection.setVisibility(View.GONE);
        }
    }

    /**
     * Starts sound for selectedMode from a clean state. stopPlayback first releases any previous
     * pool and clears every playback chain, then the volume fade begins and a fresh single-stream
     * pool is built. White and pink noise load their sample and loop it without end (loop -1) once
     * loading completes; deep sleep starts a self-reposting runnable that steps through the
     * stages.
     */
    private void startPlayback() {
        stopPlayback();
        applyNoiseVolume();
        isPlaying = true;

        if (soundPool == null) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            SoundPool.Builder builder_sound = new SoundPool.Builder();
            // With one stream, starting another stream stops the older one, so the pool plays at
            // most one sample at a time.
            builder_sound.setAudioAttributes(audioAttrib).setMaxStreams(1);
            soundPool = builder_sound.build();
        }

        switch (selectedMode) {
            case whiteNoiseMode:
                try {
                    // load is asynchronous, so play waits for the load-complete callback instead
                    // of following load directly.
                    soundId = soundPool.load(activity, R.raw.white_noise, 1);
                    SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {

                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            // loop the loaded sound
                            soundPool.play(soundId, volumeLevel, volumeLevel, 1,
                                    -1, 1f);
                        }
                    };
                    soundPool.setOnLoadCompleteListener(listener);
                } catch (Exception e) {
                }
                break;
            case pinkNoiseId:
                try {
                    soundId = soundPool.load(activity, R.raw.pink_noise, 1);
                    SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {

                        @Override
                        public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                            soundPool.play(soundId, volumeLevel, volumeLevel, 1, -1, 1f);
                        }
                    };
                    soundPool.setOnLoadCompleteListener(listener);
                } catch (Exception e) {
                }
                break;

            case deepSleepId:
                try {
                    // A new Handler for each deep-sleep start; stopPlayback has already cleared
                    // the previous one's posts.
                    playbackHandler = new Handler();
                    playbackHandler.postDelayed(new Runnable() {
                        private void onLoaded(SoundPool pool, int sampleId, int status) {
                            soundPool.play(soundId, volumeLevel, volumeLevel, 1, -1, 1f);
                        }

                        @Override
                        public void run() {
                            // Each run advances cycleCount and handles that stage: it loads the
                            // stage's sample, reads its length in minutes, shows its status and
                            // reposts itself after that length. Example with lengths 2, 5, 10, 10,
                            // 10: alpha at 0, level one at 2 min, two at 7, three at 17, four at
                            // 27 and the end at 37 minutes.
                            int delayMinutes = 0;
                            boolean shouldReplay = true;

                            cycleCount++;
                            if (soundPool != null) {
                                switch (cycleCount) {
                                    case initialIndex://0
                                        soundId = soundPool.load(activity, R.raw.alpha_waves, 1);
                                        delayMinutes = preferences.getInt(alphaWavesLengthKey, defaultAlphaLength);
                                        // Background music starts with stage 0 only; later stages
                                        // keep the player already running.
                                        if (deepSleepBackgroundCheckBox.isChecked()) {
                                            startBackgroundMusic();
                                        }
                                        messageText.setText(getString(R.string.sleep_sound_session_title, new Object[]{getString(R.string.sleep_sound_status_alpha)}));
                                        showStatusMessage(R.string.sleep_sound_status_alpha);
                                        break;
                                    case whiteNoiseMode://1
                                        soundId = soundPool.load(activity, R.raw.sleep_one, 1);
                                        delayMinutes = preferences.getInt(sleepLevelOneLengthKey, defaultSleepOneLength);
                                        showStatusMessage(R.string.sleep_sound_status_one);
                                        break;
                                    case 2:
                                        soundId = soundPool.load(activity, R.raw.sleep_two, 1);
                                        delayMinutes = preferences.getInt(sleepLevelTwoLengthKey, defaultSleepLength);
                                        showStatusMessage(R.string.sleep_sound_status_two);
                                        break;
                                    case 3:
                                        soundId = soundPool.load(activity, R.raw.sleep_three, 1);
                                        delayMinutes = preferences.getInt(sleepLevelThreeLengthKey, defaultSleepLength);
                                        showStatusMessage(R.string.sleep_sound_status_three);
                                        break;
                                    case 4:
                                        soundId = soundPool.load(activity, R.raw.sleep_four, 1);
                                        delayMinutes = preferences.getInt(sleepLevelFourLengthKey, defaultSleepLength);
                                        showStatusMessage(R.string.sleep_sound_status_four);
                                        break;
                                    // The first press runs the stop branch: stopPlayback resets
                                    // cycleCount to -1 and clears playbackHandler, while this run
                                    // still completes.
                                    case 5:
                                        // all levels played: stop, then optionally continue with noise
                                        startStopButton.performClick();

                                        if (messageText.getVisibility() == View.VISIBLE) {
                                            messageText.setVisibility(View.GONE);
                                            expandButton.setVisibility(View.VISIBLE);
                                        }
                                        // The second press starts a new session in the chosen
                                        // noise mode. If neither radio button is checked, the mode
                                        // stays deep sleep and the sequence starts over.
                                        if (deepSleepNoiseCheckBox.isChecked()) {
                                            if (pinkNoiseRadio.isChecked()) {
                                                selectMenuItem(pinkNoiseId);
                                            } else if (whiteNoiseRadio.isChecked()) {
                                                selectMenuItem(whiteNoiseId);
                                            }

                                            startStopButton.performClick();
                                        }

                                        // No repost from this run; a session started above runs
                                        // its own chains.
                                        delayMinutes = 0;
                                        shouldReplay = false;
                                        break;
                                }

                                // For stages 0 to 4, sound starts when the stage's sample finishes
                                // loading; onLoaded loops whatever soundId holds at that moment.
                                SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {

                                    @Override
                                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                        onLoaded(pool, sampleId, status);
                                    }
                                };

                                // After the stop at stage 5 the soundPool field can be null, and
                                // this catch absorbs the resulting exception.
                                try {
                                    soundPool.setOnLoadCompleteListener(listener);
                                } catch (NullPointerException npe) { }
                            } else {
                                // With no pool the chain does not continue.
                                shouldReplay = false;
                            }

                            if (shouldReplay) {
                                // delayMinutes × 60000 ms; a length of 0 runs the next stage at
                                // once.
                                playbackHandler.postDelayed(this, (delayMinutes * 60000));
                            }
                        }
                    }, 0);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Starts the background track on the music stream and lowers the sample to 0.8 so it sits
     * under the track. A running sample is started again at the new level, since the volume here
     * is given only at play time.
     */
    private void startBackgroundMusic() {
        backgroundMusicPlayer = GaplessPlayer.create(activity, R.raw.sleep_background);
        backgroundMusicPlayer.setStreamType(AudioManager.STREAM_MUSIC);
        backgroundMusicPlayer.start();
        volumeLevel = 0.8f;

        if (soundPool != null && isPlaying) {
            soundPool.play(soundId, volumeLevel, volumeLevel, 1, -1, 1f);
        }
    }

    /**
     * Scrolls by the distance between item targetIndex and the current scrollOffset. itemOffset
     * and sidePadding cancel, leaving targetIndex × itemWidth - scrollOffset. A zero result starts
     * no scroll, which ends the snap loop.
     */
    private void smoothScrollToItem(RecyclerView recyclerView, int targetIndex) {
        float targetScrollPosition = targetIndex * itemWidth + itemOffset - sidePadding - scrollOffset;

        if (targetScrollPosition != initialOffset) {
            recyclerView.smoothScrollBy((int) targetScrollPosition, initialOffset);
        }
    }

    /**
     * Posting defers the scroll until after the layout pass for newly shown views, so fullScroll
     * reaches the new bottom.
     */
    private void scrollToBottom(ScrollView view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * isHidden true means idle: start text, play icon and readyToStart true. false means running:
     * stop text, stop icon and readyToStart false.
     */
    private void updateStartStopButton(boolean isHidden) {
        Drawable startImage = null;
        if (isHidden) {
            startStopButton.setText(getString(R.string.start_alarm_string));
            startImage = ContextCompat.getDrawable(activity, R.drawable.ic_play_black_24dp);
            readyToStart = true;
        } else {
            startStopButton.setText(getString(R.string.stop_alarm_string));
            startImage = ContextCompat.getDrawable(activity, R.drawable.ic_stop_24dp);
            readyToStart = false;
        }

        // For right-to-left language codes the icon goes on the left and the play icon is turned
        // 180°; otherwise the icon sits on the right.
        if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        {
            if(isHidden)
            {
                startImage = AlarmUtils.getRotatedDrawable(startImage, 180f);
            }
            startStopButton.setCompoundDrawablesWithIntrinsicBounds(startImage, null, null, null);
        }
        else
        {
            startStopButton.setCompoundDrawablesWithIntrinsicBounds(null, null, startImage, null);
        }
    }

    /**
     * true shows the down arrow with collapse_string text and false the up arrow with
     * expand_string text. The arrow is tinted white for themes 5, 7 and 8, the deep-red accent for
     * 6 and dark gray for every other value.
     */
    private void updateExpandButton(boolean isHidden) {
        Drawable arrowImage;

        if (isHidden) {
            arrowImage = ContextCompat.getDrawable(activity, R.drawable.ic_keyboard_arrow_down_black_24dp);
            expandButton.setText(getString(R.string.collapse_string));
        } else {
            arrowImage = ContextCompat.getDrawable(activity, R.drawable.ic_keyboard_arrow_up_black_24dp);
            expandButton.setText(getString(R.string.expand_string));
        }

        switch (preferences.getInt("com.fux.alarmclock.themeColor", initialOffset + 6)) {
            case 5:
                arrowImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white),PorterDuff.Mode.SRC_IN));
                break;
            case 6:
                arrowImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.colorAccentDeepRed),PorterDuff.Mode.SRC_IN));
                break;
            case 7:
                arrowImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white),PorterDuff.Mode.SRC_IN));
                break;
            case 8:
                arrowImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.white),PorterDuff.Mode.SRC_IN));
                break;
            default:
                arrowImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.darkGray),PorterDuff.Mode.SRC_IN));
                break;
        }

        if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar"))
        {
            if(isHidden)
            {
                arrowImage = AlarmUtils.getRotatedDrawable(arrowImage, 180f);
            }
            expandButton.setCompoundDrawablesWithIntrinsicBounds(arrowImage, null, null, null);
        }
        else
        {
            expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowImage, null);
        }
    }

    /**
     * Starts the fade toward the selected mode's saved level, progress / 10 of the stream maximum,
     * so a saved 8 gives 0.8.
     */
    private void applyNoiseVolume() {
        switch (selectedMode) {
            case whiteNoiseMode:
                fadeInVolume(preferences.getInt(whiteNoiseVolumeKey, defaultVolume) / 10.0f);
                break;
            case pinkNoiseId:
                fadeInVolume(preferences.getInt(pinkNoiseVolumeKey, defaultVolume) / 10.0f);
                break;
            case deepSleepId:
                fadeInVolume(preferences.getInt(deepSleepVolumeKey, defaultVolume) / 10.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Builds both timer buttons' text from the saved timerProgress, taken as minutes minus one:
     * the default 419 becomes 420 minutes, split into 7 h 0 min and shown as "07" and "00".
     */
    private void updateTimerText() {
        int savedMinute = preferences.getInt("timerProgress", 419) + 1;
        int savedHour = savedMinute / 60;
        savedMinute %= 60;
        String timerMinutes = Integer.toString(savedMinute);
        String timerHours = Integer.toString(savedHour);

        if (savedHour < 10) timerHours = "0" + timerHours;
        if (savedMinute < 10) timerMinutes = "0" + timerMinutes;

        timerHours = getString(R.string.sleep_sound_timer_title, timerHours, timerMinutes);
        pinkNoiseTimerButton.setText(timerHours);
        whiteNoiseTimerButton.setText(timerHours);
    }

    /**
     * Rebuilds one label with its number highlighted, finding the bar by id and reading the value
     * from preferences, not from the bar. The chain tests bars in the order onCreateView assigns
     * them, so calls made there compare only against bars already found.
     */
    private void updateSeekBarLabel(SeekBar seekBar) {
        int textLength;
        int fontLength;
        int progress;

        String labelText;
        TextView labelView;
        String unitText = getString(R.string.minutes_string);

        if (alphaWavesSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.alpha_waves_length_title,preferences.getInt(alphaWavesLengthKey, defaultAlphaLength));
            labelView = alphaWavesLabel;
            progress = preferences.getInt(alphaWavesLengthKey, defaultAlphaLength);
        } else if (sleepLevelOneSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.sleep_level_one_length_title,preferences.getInt(sleepLevelOneLengthKey, defaultSleepOneLength));
            labelView = sleepLevelOneLabel;
            progress = preferences.getInt(sleepLevelOneLengthKey, defaultSleepOneLength);
        } else if (sleepLevelTwoSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.sleep_level_two_length_title,preferences.getInt(sleepLevelTwoLengthKey, defaultSleepLength));
            labelView = sleepLevelTwoLabel;
            progress = preferences.getInt(sleepLevelTwoLengthKey, defaultSleepLength);
        } else if (sleepLevelThreeSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.sleep_level_three_length_title,preferences.getInt(sleepLevelThreeLengthKey, defaultSleepLength));
            labelView = sleepLevelThreeLabel;
            progress = preferences.getInt(sleepLevelThreeLengthKey, defaultSleepLength);
        } else if (sleepLevelFourSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.sleep_level_four_length_title,preferences.getInt(sleepLevelFourLengthKey, defaultSleepLength));
            labelView = sleepLevelFourLabel;
            progress = preferences.getInt(sleepLevelFourLengthKey, defaultSleepLength);
        } else if (playIntervalsSeekBar.getId() == seekBar.getId()) {
            labelText = getString(R.string.play_intervals_title,preferences.getInt(playIntervalsValuesKey, defaultIntervalValue));
            labelView = playIntervalsLabel;
            progress = preferences.getInt(playIntervalsValuesKey, defaultIntervalValue);
        } else {
            labelText = getString(R.string.pause_intervals_title,preferences.getInt(pauseIntervalsValuesKey, defaultPauseValue));
            labelView = pauseIntervalsLabel;
            progress = preferences.getInt(pauseIntervalsValuesKey, defaultPauseValue);
        }

        // highlight the number that precedes " <unit>" at the end of the label
        textLength = labelText.length();
        // The number is taken to end one space before the unit text. With a 7-letter unit and
        // value 10 the span starts at length - 8 - 2 and covers two characters; values up to 9
        // cover one.
        fontLength = unitText.length() + 1;
        progress = (progress > 9) ? 2 : 1;
        textLength = textLength - fontLength - progress;
        Spannable spannable = new SpannableString(labelText);
        Typeface timerFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(preferences)));

        spannable.setSpan(spanColor, textLength, (textLength + progress), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(timerFont, textLength, (textLength + progress), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        labelView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows or hides the play and pause labels and bars together.
     */
    private void setIntervalsVisible(boolean isVisible) {
        if (isVisible) {
            playIntervalsLabel.setVisibility(View.VISIBLE);
            pauseIntervalsLabel.setVisibility(View.VISIBLE);

            playIntervalsSeekBar.setVisibility(View.VISIBLE);
            pauseIntervalsSeekBar.setVisibility(View.VISIBLE);
        } else {
            playIntervalsLabel.setVisibility(View.GONE);
            pauseIntervalsLabel.setVisibility(View.GONE);

            playIntervalsSeekBar.setVisibility(View.GONE);
            pauseIntervalsSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends everything startPlayback began and can be called when nothing plays, since each step
     * checks its target. isPlaying goes false before stopBackgroundMusic, so that helper does not
     * restart the sample.
     */
    private void stopPlayback() {
        isPlaying = false;
        stopBackgroundMusic();

        // Released and nulled so the next startPlayback builds a fresh pool; samples loaded into
        // it go with it.
        if (soundPool != null && soundId != noSoundId) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
        }

        // Clears the interval chain; ticks on countdownHandler keep running.
        timerHandler.removeCallbacksAndMessages(null);

        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }

        if (fadeHandler != null) {
            fadeHandler.removeCallbacksAndMessages(null);
        }

        // Reset cycleCount to restart the sequence when playing again
        cycleCount = -1;
    }

    /**
     * Releases the background player if one exists and sets the sample volume back to 1; a playing
     * sample is started again at full volume.
     */
    private void stopBackgroundMusic() {
        if (backgroundMusicPlayer != null) {
            backgroundMusicPlayer.reset();
            backgroundMusicPlayer.stop();
            backgroundMusicPlayer.release();
            backgroundMusicPlayer = null;
        }

        volumeLevel = 1f;

        if (soundPool != null && isPlaying) { soundPool.play(soundId, volumeLevel, volumeLevel, 1, -1, 1f); }
    }

    /**
     * Writes the selected mode's status text; modes outside 1 to 3 keep the old text. An open
     * panel is closed by pressing the expand button, so it never shows an earlier mode's section.
     */
    private void updateStatusText() {
        switch (selectedMode) {
            case whiteNoiseMode:
                statusText.setText(getString(R.string.status_white_noise));
                break;
            case pinkNoiseId:
                statusText.setText(getString(R.string.status_pink_noise));
                break;
            case deepSleepId:
                statusText.setText(getString(R.string.status_deep_sleep));
                break;
        }
        if (isExpanded) {
            expandButton.performClick();
        }
    }

    /**
     * Carousel adapter over ModeMenuItem entries: type-1 items show an icon and title in the theme
     * color and select their mode when tapped; type-2 items stay blank.
     */
    class MenuAdapter extends RecyclerView.Adapter {

        /**
         * Holds the sideGap passed at construction, which is itemOffset, separate from the
         * fragment's own itemWidth field.
         */
        private int itemWidth;
        private ArrayList items;
        private final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped view's layout position is the mode id for positions 1 to 3; spacer
                // views get no listener, so positions 0 and 4 never arrive here.
                final int itemPosition = menuRecyclerView.getChildLayoutPosition(v);
                selectMenuItem(itemPosition);
            }
        };

        MenuAdapter(ArrayList inputList,int sideGap) {
            this.items = inputList; itemWidth = sideGap;
        }

        public void bindMenuItem(MenuViewHolder holder, int position) {
            ModeMenuItem menuItem = (ModeMenuItem) items.get(position);

            // Only selectable items are filled in; spacers keep the inflated layout's content.
            if (getItemViewType(position) == 1) {
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, menuItem.getIconRes()));
                holder.titleView.setMaxLines(2);
                holder.titleView.setText(menuItem.getTitle());

                // Theme 6 gives the title a translucent white instead of the accent; values
                // without a case leave the inflated colors.
                switch (preferences.getInt("com.fux.alarmclock.themeColor", initialOffset + 6)) {
                    case 1:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.indigo)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.indigo));
                        break;
                    case 2:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.gold)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.gold));
                        break;
                    case 3:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.brown)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.brown));
                        break;
                    case 4:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.blue)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                        break;
                    case 5:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.lightBlue)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.lightBlue));
                        break;
                    case 6:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.deepRed)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.white_70));
                        break;
                    case 7:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.pink)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.pink));
                        break;
                    case 8:
                        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.purple)));
                        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.purple));
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // 2 marks an empty spacer item, 1 a selectable one
        @Override
        public int getItemViewType(int position) {
            return ((ModeMenuItem) items.get(position)).itemType == 2 ? 2 : 1;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_carousel, parent, false);

            // Only selectable items get the click listener.
            if (viewType == 1) {
                view.setOnClickListener(clickListener);
                return new MenuViewHolder(view);
            }

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.width = itemWidth;
            view.setLayoutParams(layoutParams);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMenuItem((MenuViewHolder) holder, position);
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView iconView;

            MenuViewHolder(View itemView) {
                super(itemView);
                // Each holder is sized to screenWidth / 3, the same width the scroll arithmetic
                // uses as itemWidth, so three items span the width basis.
                itemView.getLayoutParams().width = (screenWidth / 3);
                titleView = itemView.findViewById(R.id.text_title);
                iconView = itemView.findViewById(R.id.imageview_icon);
            }
        }
    }

    /**
     * Carousel entry holding a title, a drawable resource id and the itemType that getItemViewType
     * reads, all set at construction; the adapter reads itemType directly and the other two
     * through the getters.
     */
    class ModeMenuItem {

        int itemType;
        private int iconRes;
        private String title;

        ModeMenuItem(String itemTitle,int itemIcon, int itemType) {
            iconRes = itemIcon; title = itemTitle;
            this.itemType = itemType;
        }

        public int getIconRes() { return iconRes; }

        public String getTitle() { return title; }

    }

}
