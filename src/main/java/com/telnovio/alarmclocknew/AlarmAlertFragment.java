/*
 * Rings an alarm on screen: it picks the alarm to ring from the fragment arguments, the intent or
 * a saved id, plays its tone through MediaPlayer, Ringtone or a YouTube video with several
 * fallbacks, and offers dismiss, snooze and an optional arithmetic question to solve before
 * dismissing. onCreate reads preferences, chooses the audio stream and the alarm, and starts the
 * sound. onCreateView then builds a day or night, audio or video layout whose controls all end in
 * snoozeAlarm or dismissAndExit, which stop the sound, update stored alarms and finish the host
 * activity. Players, the volume-step handler and flags such as alarmSoundPlaying, ringtoneActive,
 * manualDismiss and started are shared with delayed runnables, so these flags decide what a late
 * callback does. onStart marks the fragment started and schedules speech, and onDestroy stops
 * sound, shuts down text-to-speech and saves the alarm id for a restart to reload.
 */
package com.telnovio.alarmclocknew;

import ads.AdsSdkInitializer;
import ads.InterstitialAdManager;
import ads.MrecAdManager;

import billing.BillingManager;

import data.AlarmRepository;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.safedk.android.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the TextToSpeech init callback, so the engine created in onCreate reports to onInit,
 * which sets ttsReady and installs the progress listener that keeps scheduleSpeech repeating.
 */
public class AlarmAlertFragment extends Fragment implements TextToSpeech.OnInitListener {
    /**
     * The alarm being rung; onCreate replaces a missing one with a new default Alarm, so methods
     * that run after onCreate read it without null checks.
     */
    Alarm alarm;
    private MediaPlayer mediaPlayer;
    Ringtone ringtone;
    Vibrator vibrator;
    Handler speechHandler;
    private Handler volumeStepHandler;
    TextToSpeech textToSpeech;
    /**
     * Host activity captured in onCreate; delayed runnables and dialog callbacks use this
     * reference rather than getActivity(), which returns null once the fragment is detached.
     */
    Activity activity;
    AudioManager.OnAudioFocusChangeListener audioFocusListener;
    AudioManager audioManager;
    /**
     * Database used to insert the snooze and launch-app alarms and to update or delete the rung
     * alarm; AlarmRepository is used alongside it for reads and bulk state changes.
     */
    AlarmDatabase alarmScheduler;
    /**
     * Audio stream for the alarm: STREAM_ALARM when the alarmStream preference is 1 and the tone
     * is not a video (type 3), otherwise STREAM_MUSIC; applyVolume, the players and stopAlarmSound
     * all read it.
     */
    int streamType;
    /**
     * Stream volume from before the alarm changed it; -1 means applyVolume has not captured it
     * yet, and stopAlarmSound restores it only when it is above -1.
     */
    int originalVolume;
    /**
     * Music stream volume read in onCreate; the alarm-stream paths of startAlarmSound set the
     * music stream to 0, and stopAlarmSound writes this value back when streamType is
     * STREAM_ALARM.
     */
    int savedStreamVolume;
    /**
     * Read from the intent's isTestDrive extra in onCreate; a test drive rings a copy of the
     * stored alarm with the global tone preference, or a new default alarm when no arguments are
     * given.
     */
    boolean isTestDrive = false;
    /**
     * Set by onInit once a language is accepted; scheduleSpeech speaks only while it is true.
     */
    boolean ttsReady;
    SharedPreferences preferences;
    /**
     * Set before this code pauses the video so the PAUSED callback does not relaunch the activity;
     * the PAUSED callback clears it again after every pause.
     */
    boolean manualDismiss;
    /**
     * True between the progress listener's onStart and onDone, so scheduleSpeech skips its round
     * while speech is under way.
     */
    boolean ttsSpeaking;
    /**
     * Keeps the ringtone watchdog in startAlarmSound alive; stopAlarmSound clears it, after which
     * the watchdog neither replays the tone nor dismisses, and stops rescheduling itself.
     */
    boolean ringtoneActive;
    /**
     * True when the alarm was reloaded from the id saved in onDestroy; the MediaPlayer paths then
     * seek to the position stopAlarmSound saved, so a restarted alert resumes the tone where it
     * was.
     */
    boolean alarmFromPreferences = false;
    /**
     * True from startAlarmSound until the sound is stopped; for video alarms it tells
     * dismissAndExit and snoozeAlarm whether a fallback sound needs stopping.
     */
    boolean alarmSoundPlaying;
    /**
     * False when the timeFormat preference is 1, which selects 12-hour text with AM/PM in
     * onCreateView.
     */
    boolean use24Hour;
    /**
     * True while the YouTube player reports PLAYING and false after PAUSED; finishSafely checks it
     * to decide whether the relaunched alert should close.
     */
    boolean videoPlaying = false;
    private BillingManager premiumManager;
    Button dismissButton, videoSnoozeButton, snoozeButton, keypadButton1, keypadButton2, keypadButton3, keypadButton4, keypadButton5, keypadButton6, keypadButton7,
            keypadButton8, keypadButton9, keypadButton10, newQuestionButton;
    ImageButton closeButton, backspaceButton;
    AppCompatButton videoDismissButton, snoozeHoldButton, dismissHoldButton;
    public YouTubePlayerView youTubePlayerView;
    YouTubePlayer youTubePlayer;
    AbstractYouTubePlayerListener playerListener;
    ConstraintLayout bottomLayout;
    TextView labelView, timeView, countdownView;
    LinearLayout answerPanel, questionPanel, questionLayout;
    FrameLayout dismissFrame, snoozeFrame;
    TextView firstNumberView, secondNumberView, operatorView, equalsSignView, answerView;
    CountDownTimer countDownTimer;
    View rootView;

    /**
     * True when the tone is a video (type 3) and the ringer check in onCreate let sound start; it
     * selects the video layouts and the player setup in onCreateView.
     */
    boolean useVideo;
    /**
     * currentVideoSecond follows the player and is saved in onSaveInstanceState; savedVideoSecond
     * is restored in onCreate and passed to loadVideo so a recreated fragment continues the video.
     */
    float currentVideoSecond, savedVideoSecond;
    /**
     * videoState is -1 before playback, 1 playing, 2 paused, 3 ended and 4 buffering;
     * playbackState is 0 after onCreate, 1 resumed, 2 paused and 3 destroyed, and the buffering
     * watchdog skips its fallback at 3; snoozeMillis is the snooze length in milliseconds; the
     * vibration defaults are overwritten from preferences in onCreate.
     */
    int videoState, playbackState, snoozeMillis, vibrateLength = 500, vibrateInterval = 1000;
    /**
     * Time parts shown in timeView and joined into the spoken time; the number texts hold the
     * operands as displayed, in Arabic digits when the app language is ar.
     */
    String hourText, minuteText, amPmText, firstNumberText, secondNumberText;
    /**
     * Current question from generateQuestion; operator is 1 for addition, 2 subtraction, 3
     * multiplication and 4 division, as checkMathAnswer and updateQuestionViews read it, and
     * questionSeed is handed back to getQuestionMarks to rebuild the empty answer.
     */
    int firstOperand, secondOperand, operator, questionSeed;
    /**
     * Answer typed so far; each '?' is a position still to fill, and the text is parsed as a
     * number once none remain.
     */
    String questionText;
    /**
     * Bundle key under which onSaveInstanceState stores the video second and onCreate reads it
     * back.
     */
    private static String videoPositionKey = "videoPosition";

    //Generating a new math question
    private void generateQuestion() {
        // The difficulty preference defaults to 1; the returned array holds the first operand, the
        // second operand, the operator code and the seed for the blank answer, in that order.
        int[] mathProblem = AlarmUtils.generateMathProblem(preferences.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1));
        firstOperand = mathProblem[0];
        secondOperand = mathProblem[1];
        // Only the displayed texts get Arabic digits; the int operands stay as they are for
        // checkMathAnswer.
        if (MyAppClass.languageCode != null && MyAppClass.languageCode.equals("ar")) {
            firstNumberText = AlarmUtils.toArabicDigits(Integer.toString(firstOperand));
            secondNumberText = AlarmUtils.toArabicDigits(Integer.toString(secondOperand));
        } else {
            firstNumberText = Integer.toString(firstOperand);
            secondNumberText = Integer.toString(secondOperand);
        }
        operator = mathProblem[2];
        questionSeed = mathProblem[3];
        // The answer starts as question marks that fillAnswer replaces one by one.
        questionText = AlarmUtils.getQuestionMarks(questionSeed);
    }

    //Handling the keypad buttons of the math question
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each digit key enters its digit from the string resources, and keypad button 10
            // enters 0; the new-question key only resets the answer to blanks for the same
            // operands, and backspace hands the text to fixQuestionMark; every press then redraws
            // the answer.
            switch (id) {
                case R.id.alertKeypadButton8: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_8));
                    break;
                }
                case R.id.alertKeypadButton5: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_5));
                    break;
                }
                case R.id.alertKeypadButton4: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_4));
                    break;
                }
                case R.id.alertKeypadButton9: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_9));
                    break;
                }
                case R.id.alertKeypadButton1: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_1));
                    break;
                }
                case R.id.alertKeypadButton7: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_7));
                    break;
                }
                case R.id.alertKeypadButton6: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_6));
                    break;
                }
                case R.id.alertKeypadButton3: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_3));
                    break;
                }
                case R.id.alertKeypadButton2: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_2));
                    break;
                }
                case R.id.alertKeypadButton10: {
                    fillAnswer(getResources().getString(R.string.keypad_digit_0));
                    break;
                }
                case R.id.newQuestionButton: {
                    questionText = AlarmUtils.getQuestionMarks(questionSeed);
                    break;
                }
                case R.id.backspaceButton: {
                    questionText = AlarmUtils.fixQuestionMark(questionText);
                    break;
                }
                default:
                    break;
            }
            // Runs after every key, including one that completed the answer, so the last digit
            // stays visible during the one-second result delay.
            answerView.setText(questionText);
        }
    };

    //Putting the pressed digit in place of the first question mark
    protected void fillAnswer(String value) {
        // Fills the first '?' and stops, so each press writes one digit: '??' becomes '4?' after 4
        // and '42' after 2, which has no '?' left and triggers checkMathAnswer. A press while no
        // '?' remains changes nothing.
        for (int i = 0; i < questionText.length(); i++) {
            if (questionText.charAt(i) == '?') {
                questionText = AlarmUtils.replaceCharAt(questionText, i, value);
                if (AlarmUtils.hasNoQuestionMark(questionText)) {
                    checkMathAnswer();
                }
                break;
            }
        }
    }

    //Make sure that the answer is correct
    private void checkMathAnswer() {
        // Parses the full answer and compares it with the result for the operator code;
        // subtraction accepts either order because updateQuestionViews shows the larger operand
        // first, e.g. operands 3 and 8 display as 8 - 3 and accept 5.
        boolean isAnswerCorrect = false;
        switch (operator) {
            case 1: {
                if ((firstOperand + secondOperand) == Integer.parseInt(questionText)) {
                    isAnswerCorrect = true;
                }
                break;
            }
            case 2: {
                if ((firstOperand - secondOperand) == Integer.parseInt(questionText)) {
                    isAnswerCorrect = true;
                } else if ((secondOperand - firstOperand) == Integer.parseInt(questionText)) {
                    isAnswerCorrect = true;
                }
                break;
            }
            case 3: {
                if ((firstOperand * secondOperand) == Integer.parseInt(questionText)) {
                    isAnswerCorrect = true;
                }
                break;
            }
            case 4: {
                // Integer division truncates, so operands 7 and 2 accept 3.
                if ((firstOperand / secondOperand) == Integer.parseInt(questionText)) {
                    isAnswerCorrect = true;
                }
                break;
            }
            default:
                break;
        }

        // Colors the answer with the correct or wrong color for the day or night theme, then
        // leaves the verdict on screen for one second before acting.
        if (isAnswerCorrect) {
            if (AlarmUtils.isNightTheme(preferences)) {
                answerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.answer_correct_night_color));
            } else {
                answerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.answer_correct_color));
            }
            scheduleAnswerResult(true);
        } else {
            if (AlarmUtils.isNightTheme(preferences)) {
                answerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.answer_wrong_night_color));
            } else {
                answerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.answer_wrong_color));
            }
            scheduleAnswerResult(false);
        }
    }

    //If correct, finish all. Otherwise reset the answer
    private void scheduleAnswerResult(final boolean isAnswerCorrect) {
        // Posts through a new Handler for 1000 ms: a correct answer then ends the alarm through
        // releasePlayers, a wrong one restores the blank answer and its default color so the same
        // question can be tried again. The Handler is not kept, so nothing cancels this post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAnswerCorrect) {
                    releasePlayers();
                } else {
                    questionText = AlarmUtils.getQuestionMarks(questionSeed);
                    answerView.setText(questionText);
                    if (AlarmUtils.isNightTheme(preferences)) {
                        answerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
                    } else {
                        answerView.setTextColor(ContextCompat.getColor(activity, R.color.answer_default_color));
                    }
                }
            }
        }, 1000);
    }

    //Releasing the players, canceling all alarms and dismissing the alarm
    private void releasePlayers() {
        // Releases the video player, cancels the question countdown so its onFinish cannot resume
        // the video, cancels scheduled alarms and finishes all alarm states before dismissAndExit
        // stops sound and closes the screen.
        if (youTubePlayer != null) {
            youTubePlayerView.release();
            youTubePlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AlarmUtils.cancelAllAlarms(activity);
        AlarmRepository.getInstance(getActivity()).finishAll();
        dismissAndExit();
    }

    /**
     * Spreads the ramp-up preference (seconds, default 30) over stepCount steps; the division is
     * integer before scaling, e.g. 30 s over 7 steps gives 30 / 7 = 4, so 4000 ms apart and 7
     * steps end at 28 s instead of 30. A stepCount of 0 throws ArithmeticException.
     */
    private long volumeStepDelay(int stepCount) {
        int rampDurationSeconds = preferences.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30);
        return rampDurationSeconds / stepCount * 1000L;
    }

    /**
     * Called by BillingManager with the ad-removal status; once ads are removed the listener is
     * detached so no later status reaches this fragment.
     */
    private void onAdStatusChanged(boolean isAdRemoved) {
        if (isAdRemoved) {
            premiumManager.setPremiumListener(null);
        }
    }

    /**
     * Runs 10 s after the PAUSED handler relaunched the activity; it finishes the activity when a
     * player exists but the video is not playing, and also when the check throws
     * IllegalStateException. Without a player it does nothing.
     */
    private void finishSafely() {
        try {
            if (youTubePlayer != null && !videoPlaying) {
                activity.finish();
            }
        } catch (IllegalStateException e) {
            activity.finish();
        }
    }

    /**
     * Audio-layout dismiss: cancels scheduled alarms and finishes all alarm states, then
     * dismissAndExit stops sound and closes.
     */
    private void onDismissClicked(View view) {
        AlarmUtils.cancelAllAlarms(activity);
        AlarmRepository.getInstance(getActivity()).finishAll();
        dismissAndExit();
    }

    /**
     * Touch listener for the video view that reports every event delivered to it as consumed;
     * onReady also disables the view.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    private void onSnoozeClicked(View view) {
        snoozeAlarm();
    }

    /**
     * Hold effect for the night-theme snooze button: the overlay hides on press and returns on
     * release, which then fires the click. Returning true for ACTION_DOWN is what lets the view
     * receive ACTION_UP.
     */
    private boolean onSnoozeTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                snoozeHoldButton.setVisibility(View.GONE);
                return true;
            case MotionEvent.ACTION_UP:
                snoozeHoldButton.setVisibility(View.VISIBLE);
                snoozeButton.performClick();
                return true;
            default:
                return false;
        }
    }

    /**
     * Raises the stream one step from its current level, so a volume change made by the user
     * during the ramp shifts the remaining steps; setStreamVolume can throw SecurityException when
     * the change is not allowed, and that step is then skipped.
     */
    private void raiseVolumeStep(AudioManager audioManager) {
        int volume = audioManager.getStreamVolume(streamType);
        ++volume;
        try {
            audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Static wrapper for the delayed fade-in steps; a SecurityException from setVolume skips that
     * step.
     */
    private static void setRingtoneVolume(Ringtone ringtone, float volume) {
        try {
            ringtone.setVolume(volume);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Stores the alarm id under "id", the key onCreate reads from the arguments; -1 there means no
     * alarm.
     */
    public static AlarmAlertFragment newInstance(int alarmId) {
        Bundle args = new Bundle();
        args.putInt("id", alarmId);
        AlarmAlertFragment fragment = new AlarmAlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plays the alarm through a chain of attempts, each tried while error is set: the alarm's tone
     * through MediaPlayer, then through Ringtone with a watchdog, then the default ringtone
     * through MediaPlayer, then through Ringtone; vibration follows when enabled. Video tones
     * (type 3) skip to the default tone, which is how the video fallbacks get sound.
     */
    private void startAlarmSound(Context context) {
        audioManager.requestAudioFocus(audioFocusListener, streamType, AudioManager.AUDIOFOCUS_GAIN);

        // Clears any player, ringtone, vibration and pending volume steps from an earlier call, so
        // a video fallback calling this again does not stack sounds; it also restores
        // originalVolume if that was already captured.
        stopAlarmSound();
        alarmSoundPlaying = true;

        // applyVolume records originalVolume before changing the stream, so it must run before
        // playback starts.
        applyVolume(audioManager);

        ringtoneActive = true;
        // With auto snooze/dismiss on and timeout -1 the tone plays once: MediaPlayer does not
        // loop, and the ringtone watchdog dismisses instead of replaying when the tone ends.
        boolean loopIt = true;//loop
        if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && (preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) == -1)) {
            loopIt = false;
        }

        boolean error = false;
        // Alarm-stream attempt: prepare() runs synchronously, and on success the music stream is
        // set to 0 until stopAlarmSound restores savedStreamVolume. Any exception marks error for
        // the next attempt.
        if (streamType == AudioManager.STREAM_ALARM && alarm.getToneType() != 3) {
            try {
                if (alarm != null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, alarm.getTone());
                    mediaPlayer.setAudioStreamType(streamType);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(loopIt);//loop
                    mediaPlayer.start();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } catch (Exception e) {
                error = true;
            }
        } else {
            // Music-stream attempt: MediaPlayer.create returns null on failure, so the following
            // call throws and is caught as an error; a video tone is also an error here, which
            // routes it to the default tone below.
            try {
                if (alarm == null || alarm.getToneType() == 3) {
                    error = true;
                } else {
                    mediaPlayer = MediaPlayer.create(context, alarm.getTone());
                    if (alarmFromPreferences) {
                        mediaPlayer.seekTo(preferences.getInt("position", 0));
                    }
                    mediaPlayer.setAudioStreamType(streamType);
                    mediaPlayer.setLooping(loopIt);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                error = true;
            }
        }
        // Usage for the Ringtone attempts follows the stream: media for STREAM_MUSIC, alarm
        // otherwise.
        int usageType = streamType == AudioManager.STREAM_MUSIC ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_ALARM;
        // Second attempt with the alarm's own tone through Ringtone, made after a MediaPlayer
        // failure and never for a video tone.
        if (error && alarm.getToneType() != 3) {
            try {
                Uri alert = alarm.getTone();
                ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), alert);
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(usageType)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                // The volume is set, or its fade scheduled, before play so the tone does not start
                // at full level.
                fadeInRingtone(ringtone);
                ringtone.play();
                final Handler handler = new Handler();
                final boolean loopItFinal = loopIt;
                // Watchdog run every 10 s: while the ringtone plays it only reschedules itself;
                // once it stopped while ringtoneActive, a looping alarm on a started fragment
                // replays it (swapping to the default ringtone if play throws), and otherwise the
                // alarm is cancelled and dismissed. With ringtoneActive false it ends without
                // rescheduling.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!ringtone.isPlaying()) {
                            if (ringtoneActive) {
                                if (loopItFinal && started) {
                                    try {
                                        ringtone.play();
                                    } catch (Exception e) {
                                        ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(),
                                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                                        ringtone.setAudioAttributes(new AudioAttributes.Builder()
                                                .setUsage(usageType)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                .build());
                                        fadeInRingtone(ringtone);
                                        ringtone.play();
                                    }
                                    handler.postDelayed(this, 10000);
                                } else {
                                    AlarmUtils.cancelAllAlarms(activity);
                                    AlarmRepository.getInstance(getActivity()).finishAll();
                                    dismissAndExit();
                                }
                            }
                        } else {
                            handler.postDelayed(this, 10000);
                        }
                    }
                };
                handler.postDelayed(runnable, 10000);
                if (streamType == AudioManager.STREAM_ALARM) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                // Reaching here means the ringtone started, so the default-tone fallbacks below
                // are skipped; an exception above leaves error set.
                error = false;
            } catch (Exception e) {
            }
        }

        //Falling back to the default ringtone, also used when the video can't be played
        if (error || alarm.getToneType() == 3) {
            // With timeout -1 the auto action is scheduled here with the 300-second delay, since
            // MediaPlayer playback has no completion handling and the default tone cannot end the
            // alarm on its own.
            if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && (preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) == -1)) {
                scheduleAutoDismiss();
            }
            try {
                // On the music stream the default tone always loops and resumes at the saved
                // position for a reloaded alarm; on the alarm stream it follows loopIt and mutes
                // the music stream like the first attempt.
                if (streamType == AudioManager.STREAM_MUSIC) {
                    if (alarm != null) {
                        mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                        if (alarmFromPreferences) {
                            mediaPlayer.seekTo(preferences.getInt("position", 0));
                        }
                        mediaPlayer.setAudioStreamType(streamType);
                        mediaPlayer.setLooping(true);//loop
                        mediaPlayer.start();
                        error = false;
                    }
                } else if (alarm != null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(loopIt);//loop
                    mediaPlayer.start();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    error = false;
                }
            } catch (Exception e) {
                error = true;
            }
        }
        // Last resort: the default ringtone through Ringtone with neither fade nor watchdog; a
        // failure here is swallowed, leaving vibration as the only alert.
        if (error) {
            try {
                if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && (preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) == -1)) {
                    scheduleAutoDismiss();
                }
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), alert);
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(usageType)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                ringtone.play();
                if (streamType == AudioManager.STREAM_ALARM) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            } catch (Exception e) {
            }
        }

        // The waveform {0, length, interval} repeats from index 0: no delay, vibrate for length
        // ms, pause for interval ms, over and over until stopAlarmSound cancels it; the defaults
        // 500 and 1000 give a half-second buzz every 1.5 s.
        if (preferences.getBoolean("com.fux.alarmclock.vibrate", false)) {
            this.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {0, vibrateLength, vibrateInterval};
            this.vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build());
        }
    }

    /**
     * The target level is the alarm's percentage of the stream maximum, truncated: volume 70 on a
     * maximum of 15 gives 10. With gradual increase the stream starts at 1 and steps i = 1 to
     * target-1 are posted at delay × i with delay = volumeStepDelay(target-1); target 10 over 30 s
     * gives 30 / 9 = 3 s, steps at 3 to 27 s, ending at 10.
     */
    private void applyVolume(AudioManager audioManager) {
        double maxVolume = (double) audioManager.getStreamMaxVolume(streamType);
        // Captured before any change so stopAlarmSound can restore it; the video onReady callback
        // calls this method too and captures it there.
        originalVolume = audioManager.getStreamVolume(streamType);
        int targetVolume = (int) (alarm.getVolume() * (maxVolume / 100.0));

        if (preferences.getBoolean("com.fux.alarmclock.volumeIncreaseGradually", false)) {
            try {
                audioManager.setStreamVolume(streamType, 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException ignored) {
            }

            // One shared Handler holds all steps so stopAlarmSound can remove every pending step
            // at once.
            if (volumeStepHandler == null) {
                volumeStepHandler = new Handler();
            }
            // For a target of 1 or less no step is posted and the stream stays at 1.
            for (int i = 1; i < targetVolume; ++i) {
                volumeStepHandler.postDelayed(
                        () -> raiseVolumeStep(audioManager),
                        volumeStepDelay(targetVolume - 1) * i
                );
            }
        } else {
            try {
                audioManager.setStreamVolume(streamType, targetVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException ex) {
            }
        }
    }

    /**
     * Posts the auto snooze/dismiss action after the timeout. When it fires on a still-added
     * fragment it cancels scheduled alarms and finishes all states, then snoozes unless
     * snoozeAfterAutoDismiss is off or the snooze limit is used up, in which case it dismisses.
     * The limit comes from the global preference or, with individual settings, from the alarm;
     * e.g. maximum 3 with lastSnoozeNumber 3 dismisses, with 2 snoozes again.
     */
    private void scheduleAutoDismiss() {
        Runnable autoDismissTask = new Runnable() {
            @Override
            public void run() {
                // The Handler post is not kept, so stopAlarmSound and onDestroy do not cancel it;
                // this check makes a run after the fragment left its activity do nothing.
                if (isAdded()) {
                    AlarmUtils.cancelAllAlarms(activity);
                    AlarmRepository.getInstance(activity).finishAll();
                    if (preferences.getBoolean("com.fux.alarmclock.snoozeAfterAutoDismiss", true)) {
                        if (!preferences.getBoolean("com.fux.individualSnoozeSettings", false)) {//Simple snooze
                            if (preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) == 10) {//10 means no snooze limit
                                snoozeAlarm();
                            } else {
                                if (preferences.getInt("lastSnoozeNumber", 0) == preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10)) {
                                    dismissAndExit();
                                } else {
                                    snoozeAlarm();
                                }
                            }
                        } else {//Individual snooze settings
                            if (alarm.getMaxSnoozes() == 10) {//10 means no snooze limit
                                snoozeAlarm();
                            } else {
                                if (preferences.getInt("lastSnoozeNumber", 0) == alarm.getMaxSnoozes()) {
                                    dismissAndExit();
                                } else {
                                    snoozeAlarm();
                                }
                            }
                        }
                    } else {
                        dismissAndExit();
                    }
                }
            }
        };

        final long CONSTANT_AUTO_DISMISS_TIME = 5 * 60;//seconds

        // Next alarm's trigger time in whole seconds, or -1000 when there is none.
        Alarm nextAlarm = AlarmRepository.getInstance(getActivity()).getNextAlarm(false);
        long nextAlarmTime;
        if (nextAlarm != null) {
            nextAlarmTime = nextAlarm.nextTriggerMillis()/1000;
        } else {
            nextAlarmTime = -1000;
        }

        long autoDismissTime;
        // A timeout of -1 uses the fixed 300 s; other values are stored in milliseconds, so the
        // default 300000 also gives 300 s.
        if (preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) == -1) {
            autoDismissTime = CONSTANT_AUTO_DISMISS_TIME;
        } else {
            autoDismissTime = preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) / 1000;
        }

        // When the two values are equal the delay is cut by 25 s, e.g. 300 becomes 275.
        if (nextAlarmTime == autoDismissTime) {
            autoDismissTime -= 25;
        }

        Handler handler = new Handler();
        handler.postDelayed(autoDismissTask,
                autoDismissTime * 1000);
    }

    /**
     * Replaces all scheduled alarms with one quick alarm (quick type 1) at now plus
     * timeTillLaunchApp + 2 minutes, carrying the rung alarm's tone and volume; with the default
     * 8, a dismissal at 7:00 schedules 7:10. The woke-up question in dismissAndExit shows the same
     * + 2 figure.
     */
    private void scheduleLaunchAppAlarm() {
        AlarmUtils.cancelAllAlarms(activity);
        AlarmRepository.getInstance(activity).resetAll();

        Alarm makeQuickAlarm = new Alarm(activity, false);

        makeQuickAlarm.setQuickAlarm(1);

        makeQuickAlarm.setHourOfDay(AlarmUtils.getCurrentHour());
        makeQuickAlarm.setMinute(AlarmUtils.getCurrentMinute());
        makeQuickAlarm.setTone(alarm.getTone());
        makeQuickAlarm.setVolume(alarm.getVolume());

        AlarmUtils.addMinutes(makeQuickAlarm, preferences.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2);

        alarmScheduler.insertAlarm(makeQuickAlarm);
    }

    /**
     * Tints the video snooze and dismiss buttons for themes 5 to 8; other theme values keep the
     * layout's own colors.
     */
    private void applyButtonTheme() {
        int themeColor = preferences.getInt("com.fux.alarmclock.themeColor", 6);
        switch (themeColor) {
            case 8:
                ViewCompat.setBackgroundTintList(videoSnoozeButton, ContextCompat.getColorStateList(activity, R.color.theme8_secondary_button_color));
                ViewCompat.setBackgroundTintList(videoDismissButton, ContextCompat.getColorStateList(activity, R.color.theme8_text_color));
                videoSnoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                videoDismissButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                break;
            case 7:
                ViewCompat.setBackgroundTintList(videoSnoozeButton, ContextCompat.getColorStateList(activity, R.color.theme7_secondary_button_color));
                ViewCompat.setBackgroundTintList(videoDismissButton, ContextCompat.getColorStateList(activity, R.color.theme7_text_color));
                videoSnoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                videoDismissButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                break;
            case 6:
                ViewCompat.setBackgroundTintList(videoSnoozeButton, ContextCompat.getColorStateList(activity, R.color.theme6_secondary_color));
                ViewCompat.setBackgroundTintList(videoDismissButton, ContextCompat.getColorStateList(activity, R.color.theme6_text_color));
                videoSnoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.theme6_accent_color));
                videoDismissButton.setTextColor(ContextCompat.getColor(activity, R.color.theme6_accent_color));
                break;
            case 5:
                ViewCompat.setBackgroundTintList(videoSnoozeButton, ContextCompat.getColorStateList(activity, R.color.theme5_secondary_button_color));
                ViewCompat.setBackgroundTintList(videoDismissButton, ContextCompat.getColorStateList(activity, R.color.theme5_text_color));
                videoSnoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                videoDismissButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                break;
        }
    }

    /**
     * Lays out the night-theme snooze frame: 8 dp margins all round when isInfinite, otherwise 8
     * dp sides with 24 dp top and 72 dp bottom. The button then fills the frame with 4 dp right
     * and bottom gaps, 30 sp text and the snooze background, and the hold overlay is shown, so
     * snoozeHoldButton must already be looked up.
     */
    private void layoutSnoozeButtons(boolean isInfinite, View rootView, LinearLayout.LayoutParams weightParameters) {
        int margin = (int) AlarmUtils.dpToPx(8, activity);
        if (isInfinite) {
            weightParameters.setMargins(margin, margin, margin, margin);
        } else {
            weightParameters.setMargins(margin, (int) AlarmUtils.dpToPx(24, activity), margin, (int) AlarmUtils.dpToPx(72, activity));
        }
        // The size-2 caller passes the dismiss frame's own params object, so both frames share
        // these margins.
        snoozeFrame.setLayoutParams(weightParameters);

        FrameLayout.LayoutParams mainBtnParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        margin = (int) AlarmUtils.dpToPx(4, activity);
        mainBtnParameters.setMargins(0, 0, margin, margin);
        snoozeButton.setLayoutParams(mainBtnParameters);
        snoozeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        snoozeButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.snooze_button_background, null));
        snoozeHoldButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ringtone volume runs from 0 to 1, so the alarm's percentage is scaled by 0.01: 70 gives 0.7.
     * With gradual increase it starts at 0 and rises by 0.05 per step, posted
     * volumeStepDelay(target / 0.05) ms apart; volume 100 gives about 20 steps, each 30 / 20 = 1 s
     * apart with the default ramp.
     */
    private void fadeInRingtone(Ringtone ringtone) {
        float target = (float) ((double) alarm.getVolume() * 0.01F);
        if (preferences.getBoolean("com.fux.alarmclock.volumeIncreaseGradually", false)) {
            try {
                ringtone.setVolume(0F);
            } catch (SecurityException ignored) {
            }

            int steps = (int) (target / 0.05F);
            long delay = volumeStepDelay(steps);

            // These posts sit on a local Handler, so stopAlarmSound's removal of volumeStepHandler
            // callbacks does not reach them.
            Handler handler = new Handler();
            int i = 1;
            for (float v = 0.05F; v <= target; v += 0.05F) {
                float volume = v;
                handler.postDelayed(
                        () -> setRingtoneVolume(ringtone, volume),
                        delay * i++
                );
            }
        } else {
            try {
                ringtone.setVolume(target);
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Night-theme snooze tint: text color and base color per theme, the default base color for
     * other themes with the text color left as is. The pressed state is listed first so it wins
     * over enabled, giving a pressed button a transparent tint.
     */
    private void applySnoozeTint() {
        int themeColor = preferences.getInt("com.fux.alarmclock.themeColor", 6);
        int primaryColor;
        switch (themeColor) {
            case 8:
                snoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.text_white));
                primaryColor = R.color.theme8_snooze_button_color;
                break;
            case 7:
                snoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.text_white));
                primaryColor = R.color.theme7_snooze_button_color;
                break;
            case 6:
                snoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.theme6_accent_color));
                primaryColor = R.color.theme6_secondary_color;
                break;
            case 5:
                snoozeButton.setTextColor(ContextCompat.getColor(activity, R.color.night_button_text_color));
                primaryColor = R.color.theme5_secondary_button_color;
                break;
            default:
                primaryColor = R.color.snooze_button_color_default;
                break;
        }
        ColorStateList madeColorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        }, new int[]{
                ContextCompat.getColor(activity, android.R.color.transparent),
                ContextCompat.getColor(activity, primaryColor)
        });
        ViewCompat.setBackgroundTintList(snoozeButton, madeColorStateList);
    }

    /**
     * Undoes what startAlarmSound and applyVolume set up. Pending volume steps are removed before
     * the volume is restored so no late step raises it again. It runs from startAlarmSound,
     * dismissal, snooze and onDestroy, so each part checks its own state first.
     */
    private void stopAlarmSound() {//Stops alarm sound
        audioManager.abandonAudioFocus(audioFocusListener);

        if (mediaPlayer != null) {//If alarm uses mediaPlayer method to play the ringtone
            // The position is saved before release so an alert reloaded from the saved id can seek
            // back to it in startAlarmSound.
            preferences.edit().putInt("position", mediaPlayer.getCurrentPosition()).apply();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            alarmSoundPlaying = false;
        }

        if (ringtone != null) {//If alarm uses Ringtone method to play the ringtone
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            // Clearing the flag stops the ringtone watchdog from replaying or dismissing.
            ringtoneActive = false;
        }

        if (vibrator != null) {//If alarm vibrator is still vibrating
            vibrator.cancel();
        }

        if (volumeStepHandler != null) {
            volumeStepHandler.removeCallbacksAndMessages(null);
        }

        if (originalVolume > -1) {
            try {
                audioManager.setStreamVolume(streamType, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//Restoring original volume
            } catch (SecurityException ignored) {
            }
        }

        if (streamType == AudioManager.STREAM_ALARM) {//If alarm played through alarm stream, restoring streamMusic original volume
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Ends the alarm: stops sound, releases the video, resets the snooze counter, deletes a quick
     * alarm of type 2 or clears an override, then closes in one of three ways chosen by
     * checkIWokeUp and by whether that quick alarm was the one rung.
     */
    private void dismissAndExit() {//Stopping the alarm and closing the app
        // A video alarm goes through stopAlarmSound only when a fallback sound was started.
        if (alarm.getToneType() != 3 || alarmSoundPlaying) {
            stopAlarmSound();
        }
        if ((youTubePlayer != null)) {
            youTubePlayerView.release();
            youTubePlayer = null;
        }
        alarmSoundPlaying = false;
        // A dismissal ends the snooze series, so the next alarm counts snoozes from 0.
        preferences.edit().putInt("lastSnoozeNumber", 0).apply();

        boolean lastSnooze = false;
        if (alarm != null) {
            // A quick alarm of type 2 is deleted from the database and counts as lastSnooze, which
            // opens the woke-up question below.
            if (alarm.getQuickAlarm() == 2) {
                AlarmUtils.cancelAllAlarms(activity);
                alarmScheduler.deleteAlarm(alarm.getId());
                AlarmUtils.refreshAlarmState(activity);
                lastSnooze = true;
            } else {
                // An override is cleared to -1 and saved, with scheduled alarms cancelled before
                // and the alarm state refreshed after.
                if (alarm.hasOverride()) {
                    AlarmUtils.cancelAllAlarms(activity);
                    alarm.setOverride(-1);
                    alarmScheduler.updateAlarm(alarm);
                    AlarmUtils.refreshAlarmState(activity);
                }
            }
        }

        if (preferences.getBoolean("com.fux.alarmclock.checkIWokeUp", false)) {//If the user activated the "Check if I woke up" option
            // The question shows timeTillLaunchApp + 2 and timeTillLaunchAlarm + 2 minutes, 10 and
            // 15 with defaults; Yes schedules the launch-app alarm, No only refreshes alarm state
            // and the notification, and both finish the activity.
            if (lastSnooze) {
                //Asking the user whether he woke up
                final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.WokeUpDialogTheme))
                        .setMessage((getResources().getString(R.string.woke_up_question, preferences.getInt("com.fux.alarmclock.timeTillLaunchApp", 8) + 2, preferences.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2)))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                scheduleLaunchAppAlarm();
                                AlarmUtils.refreshAlarmState(activity);
                                AlarmUtils.showAlarmNotification(activity.getApplicationContext());
                                activity.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AlarmUtils.refreshAlarmState(activity);
                                AlarmUtils.showAlarmNotification(activity.getApplicationContext());
                                activity.finish();
                            }
                        }).show();

                // Text sizes are set after show(), because the dialog's message view and buttons
                // exist only once it is shown.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woke_up_dialog_text_size));
                }
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woke_up_dialog_text_size));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woke_up_dialog_text_size));
            } else {
                // Without the question, the launch-app alarm is still scheduled, for snooze alarms
                // only when timeTillLaunchAlarmAfterSnooze is on (default true).
                if (alarm != null && (!alarm.isSnoozeAlarm() || preferences.getBoolean("com.fux.alarmclock.timeTillLaunchAlarmAfterSnooze", true))) {//If the alarm that just woke the user is not a snooze alarm
                    scheduleLaunchAppAlarm();
                }
                AlarmUtils.refreshAlarmState(activity);
                AlarmUtils.showAlarmNotification(activity.getApplicationContext());
                activity.finish();
            }
        } else {
            // Without the woke-up check, premium users or a detached fragment only free the MREC
            // ad, while others get the WokeUp screen, with alertScreenIsOpen set false first for
            // the with_ads_on_woke_screen user version.
            AlarmUtils.refreshAlarmState(activity);
            AlarmUtils.showAlarmNotification(activity.getApplicationContext());
            if (premiumManager.isPremium()||!isAdded()) {
                MrecAdManager.destroy();
            } else {
                if (preferences.getString("versionOfTheUSer", "---").equals("with_ads_on_woke_screen"))
                {
                    preferences.edit().putBoolean("alertScreenIsOpen", false).apply();
                }
                startActivityFromFragment(this, new Intent(activity, WokeUp.class));
            }
            activity.finish();
        }
    }

    /**
     * Posts one utterance after delay ms on speechHandler, which exists only when the talking
     * alarm is on; the round is skipped while speech is under way or the engine is not ready. The
     * text joins time and label by preference, e.g. "7 05 AM Wake up"; QUEUE_FLUSH drops anything
     * queued, and the utterance id lets the progress listener's onDone schedule the next round.
     */
    private void scheduleSpeech(int delay) {
        speechHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ttsSpeaking) {
                    try {
                        if (ttsReady) {
                            String toSpeak = "";
                            if (preferences.getBoolean("com.fux.alarmclock.sayTheTime", true)) {
                                toSpeak = hourText + " " + minuteText + " " + amPmText + " ";
                            }
                            if (preferences.getBoolean("com.fux.alarmclock.sayTheLabel", true)) {
                                toSpeak += labelView.getText().toString();
                            }

                            textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, "1");
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }, delay);
    }

    /**
     * For subtraction with a smaller first operand the texts are shown swapped, so the displayed
     * difference is never negative; checkMathAnswer accepts that order too.
     */
    private void updateQuestionViews() {
        if (AlarmUtils.getOperatorSymbol(operator).equals("-") && firstOperand < secondOperand) {
            firstNumberView.setText(secondNumberText);
            secondNumberView.setText(firstNumberText);
        } else {
            firstNumberView.setText(firstNumberText);
            secondNumberView.setText(secondNumberText);
        }
        operatorView.setText(AlarmUtils.getOperatorSymbol(operator));
        answerView.setText(questionText);
    }

    /**
     * Global snooze switch on and per-alarm snooze settings off.
     */
    private boolean isSimpleSnoozeEnabled() {
        return preferences.getBoolean("com.fux.alarmclock.snooze", false)
                && !preferences.getBoolean("com.fux.individualSnoozeSettings", false);
    }

    /**
     * Per-alarm snooze settings on, this alarm allows snooze, and the global switch is on as well.
     */
    private boolean isIndividualSnoozeEnabled() {
        return preferences.getBoolean("com.fux.individualSnoozeSettings", false)
                && alarm.isSnoozeAllowed()
                && preferences.getBoolean("com.fux.alarmclock.snooze", false);
    }

    /**
     * Logs a fixed message through the imported Logger, then starts the activity; a null intent is
     * ignored.
     */
    public static void startActivityFromActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same as startActivityFromActivity, but starts the activity from the given fragment.
     */
    public static void startActivityFromFragment(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Prepares everything before the view exists: preferences, stream, captured volumes, the alarm
     * to ring and its sound, the auto action, speech, the relaunch check and ads. Sound starts
     * here for audio tones, before onCreateView; video tones start later from the player's
     * onReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackState = 0;
        // Restores the video second saved by onSaveInstanceState so the player resumes there.
        if (savedInstanceState != null) {
            savedVideoSecond = savedInstanceState.getFloat(videoPositionKey, 0);
        } else {
            savedVideoSecond = 0;
        }
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The listener ignores focus changes; the same instance is passed when focus is requested
        // and abandoned.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };
        manualDismiss = false;
        alarmSoundPlaying = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default -1 and any value but 1 select the music stream.
        if (preferences.getInt("com.fux.alarmclock.alarmStream", -1) == 1) {
            streamType = AudioManager.STREAM_ALARM;
        } else {
            streamType = AudioManager.STREAM_MUSIC;
        }
        originalVolume = -1;
        savedStreamVolume = 0;

        // Captured before startAlarmSound can mute the music stream.
        savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        Intent intent = getActivity().getIntent();
        isTestDrive = intent.getBooleanExtra("isTestDrive", false);

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        activity = getActivity();
        // BillingManager takes a FragmentActivity, so the host must be one for this cast.
        premiumManager = new BillingManager((FragmentActivity) activity);
        premiumManager.setPremiumListener(this::onAdStatusChanged);

        vibrateLength = preferences.getInt("com.fux.alarmclock.vibrateLength", 500);
        vibrateInterval = preferences.getInt("com.fux.alarmclock.timeBetweenVibrates", 1000);

        // Format 1 means 12-hour; with no stored value the code from getTimeFormatCode decides.
        use24Hour = preferences.getInt("com.fux.alarmclock.timeFormat", AlarmUtils.getTimeFormatCode(getActivity())) !=
                1; // Format 1 means AM/PM

        // Must run before onCreateView, whose updateQuestionViews shows these values.
        if (preferences.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))//If math question to dismiss alert option is turned on by the user
        {
            generateQuestion();//Generating a new question to dismiss the alert
        }

        Bundle args = getArguments();

        // Alarm selection: an argument id rings that stored alarm, for a test drive a copy
        // carrying the global tone preference; without arguments a test drive rings a new default
        // alarm, an intent id rings a copy of the stored alarm, and a missing intent id falls back
        // to the id onDestroy saved.
        alarmScheduler = new AlarmDatabase(getActivity());
        if (args != null)
        {
            int alarmId = args.getInt("id", -1);
            if (alarmId != -1) {
                if (isTestDrive) {
                    Alarm storedAlarm = AlarmRepository.getInstance(getActivity()).getAlarm(alarmId);
                    alarm = new Alarm(storedAlarm, getActivity());
                    Uri uri = Uri.parse(preferences.getString("com.fux.alarmclock.alarmTone", SettingsFragment.defaultToneUri));
                    alarm.setTone(uri);
                } else {
                    alarm = AlarmRepository.getInstance(activity).getAlarm(alarmId);
                }
            }
        } else {
            if (isTestDrive) {
                alarm = new Alarm(activity, true);
            } else {
                int alarmId = intent.getIntExtra("id", -1);
                if (alarmId == -1)//If an id isn't passed to this activity
                {
                    alarm = AlarmRepository.getInstance(getActivity()).getAlarm(preferences.getInt("id", -1));//So check the preferences for the last alarm id
                    // Marks the reload so the MediaPlayer paths resume at the saved position.
                    alarmFromPreferences = true;
                } else {
                    Alarm storedAlarm = AlarmRepository.getInstance(getActivity()).getAlarm(alarmId);
                    alarm = new Alarm(storedAlarm, getActivity());
                }
            }
        }

        // An id whose alarm is no longer stored still rings, with a new default alarm as the test
        // drive uses, so nothing below meets a null alarm.
        if (alarm == null) {
            alarm = new Alarm(activity, true);
        }

        // Video tones always use the music stream, whatever the alarmStream preference says.
        if (alarm.getToneType() == 3) {
            streamType = AudioManager.STREAM_MUSIC;
        }

        // Snooze length in milliseconds, taken from the alarm with individual settings and from
        // the global preference otherwise: 10 minutes gives 600000.
        if (preferences.getBoolean("com.fux.individualSnoozeSettings", false)) {
            snoozeMillis = alarm.getSnoozeTime() * 60 * 1000;
        } else {
            snoozeMillis = preferences.getInt("com.fux.alarmclock.snoozeTime", 10) * 60 * 1000;
        }

        // Sound starts unless the ringer is silent and workOnSilenceMode (default true) is off; in
        // that case useVideo stays false, so even a video alarm gets the audio layout.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT ||
                preferences.getBoolean("com.fux.alarmclock.workOnSilenceMode", true)) {
            if (alarm.getToneType() != 3) {
                startAlarmSound(activity);
                useVideo = false;
            } else {
                useVideo = true;
            }
        }

        activity.getContentResolver();
        String type = "";
        int alarmTone = 1;
        if (alarm != null) {
            // An unknown type (null) is treated as ogg below.
            type = getMimeType(activity, alarm.getTone());
            alarmTone = alarm.getToneType();
        }
        if (type == null) {
            type = "ogg";
        }

        // The auto action is scheduled now for a fixed timeout, or with timeout -1 for ogg tones
        // and tone type 1. With timeout -1 and other tones nothing is scheduled here; the video
        // ENDED handler, the ringtone watchdog and the fallbacks in startAlarmSound act on that
        // setting instead.
        if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && ((preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) != -1) || type.toLowerCase().contains("ogg") || (alarmTone == 1))) {
            scheduleAutoDismiss();
        }

        ttsReady = false;
        // Speech is set up only for the talking alarm; on the alarm stream its usage is set to
        // alarm, matching the tone.
        if (preferences.getBoolean("com.fux.alarmclock.talkingAlarm", false)) {
            textToSpeech = new TextToSpeech(activity, this);

            if (streamType == AudioManager.STREAM_ALARM) {
                textToSpeech.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build());
            }

            // speechHandler is created only here, so scheduleSpeech may run only when the talking
            // alarm option is on.
            speechHandler = new Handler();
        }

        // Set by the PAUSED handler when it relaunches the activity; 10 s later finishSafely
        // closes the alert if the video still is not playing.
        if (intent.hasExtra("checkIfYoutubeIsPlaying") && intent.getBooleanExtra("checkIfYoutubeIsPlaying", false)) {
            Handler secondHandler = new Handler();
            Runnable secondRunnable = new Runnable() {
                @Override
                public void run() {
                    finishSafely();
                }
            };
            secondHandler.postDelayed(secondRunnable, 10000);
        }

        // Starts the ad SDK when allowed, otherwise loads the MREC ad when preferences call for
        // it.
        if (AdsSdkInitializer.canLoadAds()) {
            AdsSdkInitializer.initializeFromContext(activity, preferences);
        } else {
            if (MrecAdManager.shouldShowAds(preferences)) {
                MrecAdManager.initAndLoad(activity.getApplicationContext());
            }
        }
    }

    /**
     * Builds one of four layouts, video or audio in day or night theme, then wires time, label,
     * the optional math keypad or dismiss button, the video player and its buttons, snooze
     * visibility, size and count text, and theme colors.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (useVideo) {
            if (AlarmUtils.isNightTheme(preferences)) {
                view = inflater.inflate(R.layout.alarm_alert_video_night, container, false);
            } else {
                view = inflater.inflate(R.layout.alarm_alert_video_day, container, false);
            }
        } else {
            if (AlarmUtils.isNightTheme(preferences)) {
                view = inflater.inflate(R.layout.alarm_alert_night, container, false);
            } else {
                view = inflater.inflate(R.layout.alarm_alert_day, container, false);
            }
        }
        // Kept for onStart, which sets the layout direction on it.
        rootView = view;

        closeButton = view.findViewById(R.id.alertCloseButton);
        labelView = view.findViewById(R.id.labelView);
        timeView = view.findViewById(R.id.timeView);

        // The hour uses the 24-hour clock unless 12-hour format is chosen, when AlarmUtils
        // converts it and supplies the AM/PM text.
        hourText = Integer.toString(AlarmUtils.getCurrentHour());
        amPmText = "";
        if (!use24Hour) {
            hourText = AlarmUtils.to12Hour(hourText);
            amPmText = AlarmUtils.getAmPm(AlarmUtils.getCurrentHour());
        }

        minuteText = AlarmUtils.getCurrentMinutePadded();

        if (MyAppClass.languageCode != null && MyAppClass.languageCode.equals("ar")) {
            timeView.setText(getString(R.string.alarm_time_format, AlarmUtils.toArabicDigits(hourText), AlarmUtils.toArabicDigits(minuteText), amPmText));
        } else {
            timeView.setText(getString(R.string.alarm_time_format, hourText, minuteText, amPmText));
        }
        if (alarm != null) {
            labelView.setText(alarm.toString());
        } else {
            labelView.setText("");
        }
        // An empty label takes no room.
        if (labelView.getText().toString().equals("")) {
            labelView.setVisibility(View.GONE);
        }
        answerPanel = view.findViewById(R.id.answerPanel);

        // Default dismiss color, replaced by the theme switch near the end of this method.
        int mainTextColor = R.color.theme1_main_color;
        if (preferences.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))//If math question to dismiss alert option is turned on by the user
        {
            Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merienda-Regular.ttf");

            firstNumberView = view.findViewById(R.id.alertFirstNumberView);
            secondNumberView = view.findViewById(R.id.alertSecondNumberView);
            operatorView = view.findViewById(R.id.alertOperatorView);
            equalsSignView = view.findViewById(R.id.alertEqualsSignView);
            answerView = view.findViewById(R.id.alertAnswerView);

            if (!AlarmUtils.isNightTheme(preferences)) {
                firstNumberView.setTypeface(myFont);
                secondNumberView.setTypeface(myFont);
                operatorView.setTypeface(myFont);
                equalsSignView.setTypeface(myFont);
                answerView.setTypeface(myFont);
            }

            // getDimension returns pixels; dividing by density gives dp, passed as sp so the
            // user's font scale still applies. Difficulty 1 keeps the layout's sizes.
            if (preferences.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 2) {
                firstNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_medium) / getResources().getDisplayMetrics().density);
                secondNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_medium) / getResources().getDisplayMetrics().density);
                operatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_medium) / getResources().getDisplayMetrics().density);
                equalsSignView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_medium) / getResources().getDisplayMetrics().density);
                answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_medium) / getResources().getDisplayMetrics().density);
            } else if (preferences.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 3) {
                firstNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_hard) / getResources().getDisplayMetrics().density);
                secondNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_hard) / getResources().getDisplayMetrics().density);
                operatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_hard) / getResources().getDisplayMetrics().density);
                equalsSignView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_hard) / getResources().getDisplayMetrics().density);
                answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.math_text_size_hard) / getResources().getDisplayMetrics().density);
            }

            // Shows the operands, operator and blank answer made by generateQuestion in onCreate.
            updateQuestionViews();

            // All twelve keys share keypadListener, which tells them apart by view id.
            keypadButton1 = view.findViewById(R.id.alertKeypadButton1);
            keypadButton1.setOnClickListener(keypadListener);
            keypadButton2 = view.findViewById(R.id.alertKeypadButton2);
            keypadButton2.setOnClickListener(keypadListener);
            keypadButton3 = view.findViewById(R.id.alertKeypadButton3);
            keypadButton3.setOnClickListener(keypadListener);
            keypadButton4 = view.findViewById(R.id.alertKeypadButton4);
            keypadButton4.setOnClickListener(keypadListener);
            keypadButton5 = view.findViewById(R.id.alertKeypadButton5);
            keypadButton5.setOnClickListener(keypadListener);
            keypadButton6 = view.findViewById(R.id.alertKeypadButton6);
            keypadButton6.setOnClickListener(keypadListener);
            keypadButton7 = view.findViewById(R.id.alertKeypadButton7);
            keypadButton7.setOnClickListener(keypadListener);
            keypadButton8 = view.findViewById(R.id.alertKeypadButton8);
            keypadButton8.setOnClickListener(keypadListener);
            keypadButton9 = view.findViewById(R.id.alertKeypadButton9);
            keypadButton9.setOnClickListener(keypadListener);
            keypadButton10 = view.findViewById(R.id.alertKeypadButton10);
            keypadButton10.setOnClickListener(keypadListener);
            backspaceButton = view.findViewById(R.id.backspaceButton);
            backspaceButton.setOnClickListener(keypadListener);
            newQuestionButton = view.findViewById(R.id.newQuestionButton);
            newQuestionButton.setOnClickListener(keypadListener);

            int keypadBtnColor;
            int keypadBtnColorPressed = R.color.keypad_pressed_color_default;
            int keypadBtnTxtColor = R.color.text_white;
            int bottomLayoutColor = R.color.keypad_panel_color_default;
            // Keypad colors per theme: themes 2 to 4 and the default change only the key color,
            // themes 5, 7 and 8 also set pressed, text and panel colors, and theme 6 the text
            // color.
            switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 2:
                    keypadBtnColor = R.color.theme2_main_color;
                    break;
                case 3:
                    keypadBtnColor = R.color.theme3_main_color;
                    break;
                case 4:
                    keypadBtnColor = R.color.theme4_main_color;
                    break;
                case 5:
                    keypadBtnColor = R.color.theme5_text_color;
                    keypadBtnColorPressed = R.color.theme5_keypad_pressed_color;
                    keypadBtnTxtColor = R.color.theme5_keypad_text_color;
                    bottomLayoutColor = R.color.theme5_keypad_panel_color;
                    break;
                case 6:
                    keypadBtnColor = R.color.theme6_text_color;
                    keypadBtnTxtColor = R.color.keypad_panel_color_default;
                    break;
                case 7:
                    keypadBtnColor = R.color.theme7_text_color;
                    keypadBtnColorPressed = R.color.theme7_keypad_pressed_color;
                    keypadBtnTxtColor = R.color.night_keypad_text_color;
                    bottomLayoutColor = R.color.theme7_keypad_panel_color;
                    break;
                case 8:
                    keypadBtnColor = R.color.theme7_text_color;
                    keypadBtnColorPressed = R.color.theme8_keypad_pressed_color;
                    keypadBtnTxtColor = R.color.night_keypad_text_color;
                    bottomLayoutColor = R.color.theme8_keypad_panel_color;
                    break;
                default:
                    keypadBtnColor = R.color.theme1_main_color;
                    break;
            }
            // The day theme tints keys with a plain color; the night theme uses a list whose first
            // entry matches any unpressed state and second the pressed state, plus text colors, a
            // night backspace icon and a tinted bottom panel when the layout has one.
            if (!AlarmUtils.isNightTheme(preferences)) {
                ViewCompat.setBackgroundTintList(keypadButton1, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton2, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton3, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton4, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton5, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton6, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton7, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton8, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton9, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(keypadButton10, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(backspaceButton, ContextCompat.getColorStateList(activity, keypadBtnColor));
                ViewCompat.setBackgroundTintList(newQuestionButton, ContextCompat.getColorStateList(activity, keypadBtnColor));
            } else {
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed}
                }, new int[]{
                        ContextCompat.getColor(activity, keypadBtnColor),
                        ContextCompat.getColor(activity, keypadBtnColorPressed)
                });
                ViewCompat.setBackgroundTintList(keypadButton1, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton2, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton3, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton4, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton5, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton6, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton7, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton8, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton9, colorStateList);
                ViewCompat.setBackgroundTintList(keypadButton10, colorStateList);
                ViewCompat.setBackgroundTintList(backspaceButton, colorStateList);
                ViewCompat.setBackgroundTintList(newQuestionButton, colorStateList);
                keypadButton1.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton2.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton3.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton4.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton5.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton6.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton7.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton8.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton9.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));
                keypadButton10.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));

                backspaceButton.setImageTintList(ContextCompat.getColorStateList(activity, keypadBtnTxtColor));
                backspaceButton.setImageResource(R.drawable.backspace_icon_night);

                newQuestionButton.setTextColor(ContextCompat.getColor(activity, keypadBtnTxtColor));

                LinearLayout layout = view.findViewById(R.id.keypadBottomLayout);
                if (layout != null) {
                    ViewCompat.setBackgroundTintList(layout, ContextCompat.getColorStateList(activity, bottomLayoutColor));
                }
            }
        } else {
            // Without a question, the audio layout hides the answer panel and shows the dismiss
            // button; dismissButton and dismissFrame are looked up only here, so later code using
            // them runs outside question mode.
            if (!useVideo) {
                answerPanel.setVisibility(View.GONE);
                dismissButton = view.findViewById(R.id.dismissButton);
                dismissHoldButton = view.findViewById(R.id.dismissHoldButton);
                dismissFrame = view.findViewById(R.id.dismissFrame);
                dismissButton.setVisibility(View.VISIBLE);

                dismissButton.setOnClickListener(this::onDismissClicked);
                if (AlarmUtils.isNightTheme(preferences)) {
                    dismissFrame.setVisibility(View.VISIBLE);

                    // Night-theme hold effect like onSnoozeTouch: the overlay hides while pressed
                    // and returns on release, which fires the click.
                    dismissButton.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    dismissHoldButton.setVisibility(View.GONE);
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    dismissHoldButton.setVisibility(View.VISIBLE);
                                    dismissButton.performClick();
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            }
        }

        if (useVideo) {
            // The player listener drives the video alarm: onReady sets volume, locks the view and
            // loads the video; state changes handle buffering, pausing and ending; errors fall
            // back to audio through startAlarmSound.
            videoState = -1;
            playerListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer player) {
                    try {
                        applyVolume((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
                        youTubePlayerView.setAllowClickWhenDisabled(false);
                        youTubePlayerView.setEnabled(false);
                        youTubePlayer = player;
                        // The tone URI's text is passed as the video id, starting at the restored
                        // second.
                        player.loadVideo(alarm.getTone().toString(), savedVideoSecond);
                    } catch (Throwable throwable) {
                        // Any failure while starting the video pauses the player if present and
                        // falls back to the default ringtone.
                        if (youTubePlayer != null) {
                            youTubePlayer.pause();
                        }
                        startAlarmSound(activity);
                    }
                }

                @Override
                public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        videoPlaying = true;
                        videoState = 1;//playing
                    } else if (state == PlayerConstants.PlayerState.BUFFERING) {
                        videoState = 4;//buffering
                        // Buffering watchdog: 10 s later, if the fragment is not destroyed and the
                        // state is still buffering, the player is released and audio starts
                        // instead.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (playbackState != 3 && videoState == 4) {//Video is still buffering after 10 seconds
                                    if (youTubePlayer != null) {
                                        youTubePlayer.pause();
                                        youTubePlayerView.release();
                                        youTubePlayer = null;
                                    }
                                    startAlarmSound(activity);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 10000);
                    } else if (state == PlayerConstants.PlayerState.PAUSED) {
                        videoPlaying = false;
                        videoState = 2;//paused
                        // A pause not caused by this code (manualDismiss false) finishes the
                        // activity and restarts it with checkIfYoutubeIsPlaying, bringing the
                        // alert back to front; the flag is cleared after every pause.
                        if (!manualDismiss) {
                            if (isAdded()) {
                                activity.finish();
                                Intent intent = activity.getIntent();
                                intent.putExtra("checkIfYoutubeIsPlaying", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityFromFragment(AlarmAlertFragment.this, intent);
                            }
                        }
                        manualDismiss = false;
                    }
                    if (state == PlayerConstants.PlayerState.ENDED) {
                        videoState = 3;//ended
                        // With the play-once setting the end of the video snoozes the alarm,
                        // manualDismiss keeping the pause from relaunching; otherwise the video
                        // starts again from 0.
                        if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && (preferences.getInt("com.fux.alarmclock.autoAutoDismissTimeout", 5 * 60 * 1000) == -1)) {
                            manualDismiss = true;
                            if (youTubePlayer != null) {
                                youTubePlayer.pause();
                            }
                            if (youTubePlayer != null) {
                                youTubePlayerView.release();
                                youTubePlayer = null;
                            }
                            AlarmUtils.cancelAllAlarms(activity);
                            AlarmRepository.getInstance(getActivity()).finishAll();
                            snoozeAlarm();
                        } else {
                            youTubePlayer.loadVideo(alarm.getTone().toString(), 0);
                        }
                    }
                }

                @Override
                public void onCurrentSecond(YouTubePlayer player, float second) {
                    currentVideoSecond = second;
                }

                @Override
                public void onError(YouTubePlayer player, PlayerConstants.PlayerError playerError) {
                    // Player errors fall back to the default ringtone through startAlarmSound.
                    startAlarmSound(activity);
                }
            };

            youTubePlayerView = view.findViewById(R.id.youTubePlayerView);
            // The view is initialized by hand here and observes the view lifecycle, an observer
            // onDestroyView removes again.
            youTubePlayerView.setEnableAutomaticInitialization(false);
            IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder().controls(0).build(); // player UI hidden
            youTubePlayerView.setOnTouchListener(AlarmAlertFragment::consumeTouch);

            getViewLifecycleOwner().getLifecycle().addObserver(youTubePlayerView);

            youTubePlayerView.initialize(playerListener, playerOptions);

            videoDismissButton = view.findViewById(R.id.videoDismissButton);
            videoDismissButton.setOnClickListener(new View.OnClickListener() {
                private void safePauseVideo() {
                    try {
                        if (youTubePlayer != null) {
                            youTubePlayer.pause();
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }

                public void onClick(View v) {
                    // manualDismiss is set before pausing so the PAUSED callback does not relaunch
                    // the activity.
                    manualDismiss = true;
                    safePauseVideo();

                    if (preferences.getBoolean("com.fux.alarmclock.questionToDismissAlert", false))//If the alarm has a math question, showing it for a minute
                    {
                        // The other views are hidden and the question panel fades in over 500 ms,
                        // becoming visible when the fade ends; a correct answer ends everything
                        // through releasePlayers, which also cancels the countdown below.
                        if (questionLayout != null) {
                            questionLayout.setVisibility(View.GONE);
                        }
                        if (bottomLayout != null) {
                            bottomLayout.setVisibility(View.GONE);
                        }
                        if (AlarmUtils.isNightTheme(preferences)) {
                            timeView.setVisibility(View.GONE);
                            labelView.setVisibility(View.GONE);
                        }
                        youTubePlayerView.setVisibility(View.GONE);

                        questionPanel.animate()
                                .setDuration(500)
                                .alpha(1)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        questionPanel.setVisibility(View.VISIBLE);
                                    }
                                });

                        // The 60-second countdown shows whole seconds left; on finish it restores
                        // the hidden views and resumes the video, so an unsolved question lets the
                        // alarm go on.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                countdownView.setText(Integer.toString((int) (millisUntilFinished / 1000)));
                            }

                            public void onFinish() {
                                questionPanel.setVisibility(View.GONE);

                                if (questionLayout != null) {
                                    questionLayout.setVisibility(View.VISIBLE);
                                }
                                if (bottomLayout != null) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                                if (AlarmUtils.isNightTheme(preferences)) {
                                    timeView.setVisibility(View.VISIBLE);
                                    labelView.setVisibility(View.VISIBLE);
                                }
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                cancel();
                                try {
                                    if (youTubePlayer != null) {
                                        youTubePlayer.play();
                                    }
                                } catch (IllegalStateException e) {
                                }
                            }
                        }.start();
                    } else {
                        // Without a question the player reference is dropped, scheduled alarms are
                        // cancelled and states finished before dismissAndExit.
                        if (youTubePlayer != null) {
                            youTubePlayer = null;
                        }
                        AlarmUtils.cancelAllAlarms(activity);
                        AlarmRepository.getInstance(getActivity()).finishAll();
                        dismissAndExit();
                    }
                }
            });
            // Snooze on the video layout goes straight to snoozeAlarm, which pauses and releases
            // the player first.
            videoSnoozeButton = view.findViewById(R.id.videoSnoozeButton);
            videoSnoozeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    snoozeAlarm();
                }
            });

            // Looked up after the click listener is set; the listener reads them only when the
            // button is clicked.
            questionPanel = view.findViewById(R.id.questionPanel);
            questionLayout = view.findViewById(R.id.alertQuestionLayout);
            bottomLayout = view.findViewById(R.id.bottomLayout);
            countdownView = view.findViewById(R.id.countdownView);

            // With an empty label the time is centered at the top and both label views are hidden;
            // a ClassCastException from applying the new params is ignored.
            if ((alarm.toString()).isEmpty()) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                int topMargin = (int) AlarmUtils.dpToPx(8, activity);
                params.topMargin = topMargin;
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

                try {
                    timeView.setLayoutParams(params);
                } catch (ClassCastException e) {
                }
                timeView.setGravity(Gravity.CENTER);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                if (labelTextView != null) {
                    labelTextView.setVisibility(View.GONE);
                }
                labelView.setVisibility(View.GONE);
            }
        }

        snoozeButton = view.findViewById(R.id.snoozeButton);
        snoozeFrame = view.findViewById(R.id.snoozeFrame);
        if (useVideo) {
            applyButtonTheme();
        }
        // Neither snooze mode is active, so the snooze button of the current layout is hidden.
        if (!isSimpleSnoozeEnabled() && !isIndividualSnoozeEnabled()) {
            if (!useVideo) {
                snoozeButton.setVisibility(View.GONE);
            } else {
                videoSnoozeButton.setVisibility(View.GONE);
            }
        } else {
            if (!useVideo)//The video layout has its own snooze button
            {
                if (snoozeButton != null) {
                    if (snoozeFrame != null) {
                        snoozeFrame.setVisibility(View.VISIBLE);
                    }

                    snoozeButton.setOnClickListener(this::onSnoozeClicked);

                    if (AlarmUtils.isNightTheme(preferences)) {
                        applySnoozeTint();
                    }
                }
            }

            // Snooze size 1 keeps the layout as is; 2 and 3 resize. In video layouts the night
            // theme sets the snooze height to 56 or 100 dp, while the day theme splits the row
            // half and half (2) or lets snooze take the rest beside a wrapped dismiss (3), with 4
            // dp gaps from 8 / 2.
            if (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize) != 1) {
                if (useVideo) {
                    if (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize) == 2) {
                        if (AlarmUtils.isNightTheme(preferences)) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoSnoozeButton.getLayoutParams();
                            params.height = (int) AlarmUtils.dpToPx(56, activity);
                            videoSnoozeButton.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                            int margin = (int) AlarmUtils.dpToPx(8 / 2, activity);
                            snoozeParams.setMarginEnd(margin);
                            videoSnoozeButton.setLayoutParams(snoozeParams);
                            LinearLayout.LayoutParams dismissParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                            margin = (int) AlarmUtils.dpToPx(8 / 2, activity);
                            dismissParams.setMarginStart(margin);
                            videoDismissButton.setLayoutParams(dismissParams);
                        }
                    } else if (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize) == 3) {
                        if (AlarmUtils.isNightTheme(preferences)) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoSnoozeButton.getLayoutParams();
                            params.height = (int) AlarmUtils.dpToPx(100, activity);
                            videoSnoozeButton.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                            int margin = (int) AlarmUtils.dpToPx(8 / 2, activity);
                            snoozeParams.setMarginEnd(margin);
                            videoSnoozeButton.setLayoutParams(snoozeParams);
                            LinearLayout.LayoutParams dismissParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            margin = (int) AlarmUtils.dpToPx(8 / 2, activity);
                            dismissParams.setMarginStart(margin);
                            videoDismissButton.setLayoutParams(dismissParams);
                        }
                    }
                } else if (preferences.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
                    if (!AlarmUtils.isNightTheme(preferences)) {
                        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        answerPanel.setLayoutParams(myParams);

                        LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        snoozeButton.setLayoutParams(snoozeParams);
                    }
                } else {
                    // Night audio layouts use the hold overlay on snooze; it is looked up before
                    // layoutSnoozeButtons shows it.
                    if (AlarmUtils.isNightTheme(preferences)) {
                        snoozeHoldButton = view.findViewById(R.id.snoozeHoldButton);

                        snoozeButton.setOnTouchListener(this::onSnoozeTouch);
                    }
                    // Size 2: night fixes the dismiss frame at 104 dp and gives snooze the 24/72
                    // dp margins; day gives both buttons zero height and weight 0.5 so they split
                    // the space evenly.
                    if (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize) == 2) {
                        if (AlarmUtils.isNightTheme(preferences)) {
                            LinearLayout.LayoutParams weightParameters = (LinearLayout.LayoutParams) dismissFrame.getLayoutParams();
                            weightParameters.weight = 0;
                            weightParameters.height = (int) AlarmUtils.dpToPx(104, activity);
                            dismissFrame.setLayoutParams(weightParameters);

                            layoutSnoozeButtons(false, view, weightParameters);
                        } else {
                            LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f);
                            snoozeButton.setLayoutParams(snoozeParams);
                            dismissButton.setLayoutParams(snoozeParams);
                        }
                    } else if (preferences.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize) == 3) {
                        if (AlarmUtils.isNightTheme(preferences)) {
                            LinearLayout.LayoutParams weightParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                            layoutSnoozeButtons(true, view, weightParameters);

                            FrameLayout holdDismissBackLayout = view.findViewById(R.id.dismissFrame);
                            weightParameters = (LinearLayout.LayoutParams) holdDismissBackLayout.getLayoutParams();
                            weightParameters.weight = 0;
                            weightParameters.height = (int) AlarmUtils.dpToPx(72, activity);
                            holdDismissBackLayout.setLayoutParams(weightParameters);
                        } else {
                            LinearLayout.LayoutParams snoozeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                            snoozeButton.setLayoutParams(snoozeParams);
                            LinearLayout.LayoutParams snoozeParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dismissButton.setLayoutParams(snoozeParams2);
                        }
                    }
                }
            } else {
                AlarmUtils.isNightTheme(preferences);
            }

            // The counter text shows the snooze about to be used: lastSnoozeNumber 1 with a
            // maximum of 3 reads (2/3).
            if (preferences.getBoolean("com.fux.individualSnoozeSettings", false)) {//Individual snooze settings
                if (alarm.getMaxSnoozes() != 10) {//10 means no snooze limit
                    if (preferences.getInt("lastSnoozeNumber", 0) == alarm.getMaxSnoozes()) {//The last snooze so remove the snooze button
                        if (!useVideo) {
                            snoozeButton.setVisibility(View.GONE);
                        } else {
                            videoSnoozeButton.setVisibility(View.GONE);
                        }
                    } else {//Adding snooze number information to the snooze button text
                        String snoozeText = getResources().getString(R.string.snooze_label) + " (";
                        snoozeText += (preferences.getInt("lastSnoozeNumber", 0) + 1) + "/";
                        snoozeText += alarm.getMaxSnoozes() + ")";
                        if (!useVideo) {
                            snoozeButton.setText(snoozeText);
                        } else {
                            videoSnoozeButton.setText(snoozeText);
                        }
                    }
                }
            } else {//Simple snooze settings
                if (preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) != 10) {//10 means no snooze limit
                    if (preferences.getInt("lastSnoozeNumber", 0) == preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10)) {//The last snooze so remove the snooze button
                        if (!useVideo) {
                            snoozeButton.setVisibility(View.GONE);
                        } else {
                            videoSnoozeButton.setVisibility(View.GONE);
                        }
                    } else {//Adding snooze number information to the snooze button text
                        String snoozeText = getResources().getString(R.string.snooze_label) + " (";
                        snoozeText += (preferences.getInt("lastSnoozeNumber", 0) + 1) + "/";
                        snoozeText += preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) + ")";
                        if (!useVideo) {
                            snoozeButton.setText(snoozeText);
                        } else {
                            videoSnoozeButton.setText(snoozeText);
                        }
                    }
                }
            }
        }
        // Themes 5 to 8 also recolor the label; mainTextColor tints the dismiss button and the day
        // countdown.
        switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 2:
                mainTextColor = R.color.theme2_main_color;
                break;
            case 3:
                mainTextColor = R.color.theme3_main_color;
                break;
            case 4:
                mainTextColor = R.color.theme4_main_color;
                break;
            case 5:
                labelView.setTextColor(ContextCompat.getColor(activity, R.color.theme5_label_color));
                mainTextColor = R.color.theme5_dismiss_button_color;
                break;
            case 6:
                labelView.setTextColor(ContextCompat.getColor(activity, R.color.theme6_label_color));
                mainTextColor = R.color.theme6_dismiss_button_color;
                break;
            case 7:
                labelView.setTextColor(ContextCompat.getColor(activity, R.color.theme7_label_color));
                mainTextColor = R.color.theme7_dismiss_button_color;
                break;
            case 8:
                labelView.setTextColor(ContextCompat.getColor(activity, R.color.theme8_label_color));
                mainTextColor = R.color.theme8_dismiss_button_color;
                break;
        }
        // Video layouts tint the dismiss button only in the day theme, and the countdown is white
        // at night; audio layouts tint the dismiss button when it exists, which excludes question
        // mode.
        if (useVideo) {
            if (!AlarmUtils.isNightTheme(preferences)) {
                ViewCompat.setBackgroundTintList(videoDismissButton, ContextCompat.getColorStateList(activity, mainTextColor));
            }
            if (countdownView != null) {
                if (AlarmUtils.isNightTheme(preferences)) {
                    countdownView.setTextColor(ContextCompat.getColorStateList(activity, R.color.text_white));
                } else {
                    countdownView.setTextColor(ContextCompat.getColorStateList(activity, mainTextColor));
                }
            }
        } else {
            if (dismissButton != null) {
                ViewCompat.setBackgroundTintList(dismissButton, ContextCompat.getColorStateList(activity, mainTextColor));
            }
        }
        return view;
    }

    /**
     * True between onStart and onStop; the ringtone watchdog replays a stopped tone only while it
     * is true.
     */
    boolean started;

    //Stopping the alarm sound and saving the alarm id
    @Override
    public void onDestroy() {
        // Marking the fragment destroyed keeps a pending buffering watchdog from starting audio.
        playbackState = 3;
        stopAlarmSound();
        if (speechHandler != null) {
            speechHandler.removeCallbacksAndMessages(null);
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (alarm != null) {
            // The saved id is what onCreate reloads when the activity restarts without an id.
            preferences.edit().putInt("id", alarm.getId()).apply();
        }
        super.onDestroy();
    }

    //Releasing youtube player
    @Override
    public void onDestroyView() {
        // The player is released with the view; the observer is removed only while a view exists,
        // since getViewLifecycleOwner requires one.
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
            if (getView() != null) {
                getViewLifecycleOwner().getLifecycle().removeObserver(youTubePlayerView);
            }
        }
        super.onDestroyView();
    }

    //Text to speech initialization
    @Override
    public void onInit(int status) {
        // Picks English when onlyEnglish is set, else the app language; an unsupported language
        // switches to English while result keeps its value, so the engine still counts as ready.
        // Only LANG_MISSING_DATA leaves ttsReady false, and an IllegalArgumentException marks it
        // ready anyway.
        if (status == TextToSpeech.SUCCESS) {
            int result = -1;
            Locale language = preferences.getBoolean("com.fux.alarmclock.onlyEnglish", false) ? new Locale("en")
                    : new Locale(MyAppClass.languageCode);

            try {
                result = textToSpeech.setLanguage(language);

                if (result == TextToSpeech.LANG_NOT_SUPPORTED) { // language not supported
                    language = new Locale("en"); // fall back to English
                    textToSpeech.setLanguage(language);

                }

                if (result != TextToSpeech.LANG_MISSING_DATA) {
                    ttsReady = true;
                }
            } catch (IllegalArgumentException e) {
                ttsReady = true;
            }

            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    ttsSpeaking = true;
                }

                @Override
                public void onDone(String utteranceId) {
                    ttsSpeaking = false;
                    // The next round waits the talkingInterval preference rounded down to a
                    // multiple of 3 s: the default 15 gives 15000 ms, and 16 gives 15000 ms too; a
                    // stored 84 to 86 gives 28 and ends the repetition.
                    int talkingIntervalAfterIndex = (preferences.getInt("com.fux.alarmclock.talkingInterval", 15) / 3);
                    if ((talkingIntervalAfterIndex - 1) != 27) {
                        scheduleSpeech(talkingIntervalAfterIndex * 1000 * 3);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Paused state read by the buffering watchdog.
        playbackState = 2;
        super.onPause();
    }

    //Showing the alert over the lock screen and keeping the screen on
    @Override
    public void onResume() {
        super.onResume();
        playbackState = 1;
        Window window;
        // With auto snooze/dismiss and doNotTurnOnScreenWithAutoDismiss both on, only video alarms
        // wake and unlock the screen; otherwise every alert does. The flags are distinct bits, so
        // adding them equals or-ing them.
        if (preferences.getBoolean("com.fux.alarmclock.autoSnoozeDismiss", false) && preferences.getBoolean("com.fux.alarmclock.doNotTurnOnScreenWithAutoDismiss", false)) {
            if (alarm != null && alarm.getToneType() == 3) {
                window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            }
        } else {
            window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON + WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        // Preloads the interstitial ad for the with_ads_on_woke_screen user version when the ad
        // manager allows it.
        if (preferences.getString("versionOfTheUSer", "---").equals("with_ads_on_woke_screen") && InterstitialAdManager.shouldShowInterstitial(activity.getApplicationContext(), preferences)) {
            InterstitialAdManager.loadInterstitial(requireContext(), preferences);
        }
    }

    //Saving the video position
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saved only while a player exists; onCreate reads it back under videoPositionKey.
            if (youTubePlayer != null) {
                outState.putFloat(videoPositionKey, currentVideoSecond);
            }
        } catch (IllegalStateException e) {

        }
    }

    //Making sure layout direction is as the app language
    @Override
    public void onStart() {
        super.onStart();
        // Hebrew (he or iw) and Arabic get right-to-left layout; all other languages, and a null
        // code, left-to-right.
        if (MyAppClass.languageCode != null && (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar"))) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        if (!useVideo)
        {
            // Posted so the check runs after layout, when the line count is known; a time wrapped
            // onto two or more lines gets the smaller size.
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    if (timeView.getLineCount() >= 2) {//Mostly happens when time is set using AM or PM
                        try {
                            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.alarm_time_text_size_small));
                        } catch (IllegalStateException e) {
                        }
                    }
                }
            });
        }

        if (alarm != null && !isTestDrive && !alarm.isSilenced())
        {
            try {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                String time = Integer.toString(hour) + ":" + Integer.toString(minute);
                if (!time.equals(alarm.getHourOfDay() + ":" + alarm.getMinute())) {
                    time = Integer.toString(alarm.getHourOfDay()) + ":" + Integer.toString(alarm.getMinute());
                }
            } catch (Exception e) {
            }
        }

        // The first speech comes after startTalkingAfter seconds, default 5; onDone keeps it going
        // afterwards.
        if (preferences.getBoolean("com.fux.alarmclock.talkingAlarm", false))//If talking alarm option is turned on by the user
        {
            scheduleSpeech(preferences.getInt("com.fux.alarmclock.startTalkingAfter", 5) * 1000);//Start talking alarm countdown
        }

        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so the ringtone watchdog dismisses instead of replaying a stopped tone while the
        // fragment is stopped.
        started = false;
    }

    /**
     * Content URIs ask the ContentResolver; other URIs map their file extension through
     * MimeTypeMap. A null from either, or a NullPointerException, reaches onCreate as null, which
     * treats the tone as ogg.
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                        .toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
        } catch (NullPointerException e) {
            return null;
        }
        return mimeType;
    }

    /**
     * Snoozes by scheduling a new alarm: stops the video, cancels and resets all alarms, counts
     * the snooze when a limit applies, stops sound, inserts a snooze alarm copying tone, volume
     * and snooze settings at now plus the snooze length, then closes the activity.
     */
    public void snoozeAlarm() {
        if (alarm.getToneType() == 3)
        {
            if (youTubePlayer != null) {
                try {
                    youTubePlayer.pause();
                } catch (IllegalStateException ignored) {
                }
                if (youTubePlayerView != null) {
                    youTubePlayerView.release();
                    youTubePlayer = null;
                }
            }
        }

        AlarmUtils.cancelAllAlarms(activity);
        AlarmRepository.getInstance(activity).resetAll();
        AlarmUtils.refreshAlarmState(activity);

        if (preferences.getBoolean("com.fux.individualSnoozeSettings", false)) {//Individual snooze settings
            if (alarm.getMaxSnoozes() != 10) {//10 means no snooze limit
                // Counted only under a limit (10 means none), matching the checks that hide the
                // snooze button and choose dismiss in the auto action.
                preferences.edit().putInt("lastSnoozeNumber", (preferences.getInt("lastSnoozeNumber", 0) + 1)).apply();
            }
        } else {//Simple snooze settings
            if (preferences.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) != 10) {//10 means no snooze limit
                preferences.edit().putInt("lastSnoozeNumber", (preferences.getInt("lastSnoozeNumber", 0) + 1)).apply();
            }
        }

        AlarmUtils.cancelAllAlarms(activity);
        // A video alarm stops sound here only when a fallback sound was started.
        if ((alarm.getToneType() != 3) || alarmSoundPlaying) {
            stopAlarmSound();
        }
        alarmSoundPlaying = false;

        // The snooze alarm starts at the current hour and minute and copies the rung alarm's tone
        // and snooze fields below.
        Alarm snoozeAlarm = new Alarm(activity, false);

        snoozeAlarm.setSnoozeAlarm(true);

        snoozeAlarm.setHourOfDay(AlarmUtils.getCurrentHour());
        snoozeAlarm.setMinute(AlarmUtils.getCurrentMinute());
        snoozeAlarm.setToneType(alarm.getToneType());
        snoozeAlarm.setToneTitle(alarm.getToneTitle());
        snoozeAlarm.setTone(alarm.getTone());
        snoozeAlarm.setVolume(alarm.getVolume());
        snoozeAlarm.setSnoozeAllowed(alarm.isSnoozeAllowed());
        snoozeAlarm.setMaxSnoozes(alarm.getMaxSnoozes());
        snoozeAlarm.setSnoozeTime(alarm.getSnoozeTime());

        // The snooze suffix is added once; snoozing a snooze alarm keeps its label.
        if (!alarm.isSnoozeAlarm()) {
            snoozeAlarm.setLabel(alarm.toString() + " (" + getResources().getString(R.string.snooze_label) + ")");
        } else {
            snoozeAlarm.setLabel(alarm.toString());
        }

        // Whole minutes: 600000 ms gives 10, so a snooze at 7:00 rings at 7:10.
        AlarmUtils.addMinutes(snoozeAlarm, snoozeMillis / 60000);

        // A pending override is cleared and saved before the snooze alarm is inserted.
        if (alarm.hasOverride()) {
            alarm.setOverride(-1);
            alarmScheduler.updateAlarm(alarm);
        }

        alarmScheduler.insertAlarm(snoozeAlarm);

        AlarmUtils.refreshAlarmState(activity);
        AlarmUtils.showAlarmNotification(getActivity().getApplicationContext());
        // If finishing throws, the alarm list is opened as a new, cleared task instead.
        try {
            getActivity().finish();
        } catch (Exception e) {
            Intent listIntent = new Intent(activity, AlarmListActivityMaterial.class);
            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityFromActivity(activity, listIntent);
        }
    }
}
