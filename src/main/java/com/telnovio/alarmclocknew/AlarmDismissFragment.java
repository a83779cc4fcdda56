/*
 * Runs the ringing-alarm screen: a clock, a countdown to automatic shut-off, and a button that
 * either finishes the activity or, when the question preference is on, fades into an arithmetic
 * question answered on a digit keypad. onCreate reads the alarm id and, with questions enabled,
 * generates the problem, which onCreateView then binds to views alongside a one-second countdown
 * on a Handler. onStart keeps the alarm's tone and volume and then deletes that alarm from the
 * database. When the countdown runs out, snoozeAlarm inserts a new quick alarm and the activity
 * finishes; a correct answer finishes it after a one-second pause. The countdown and the answer
 * result share one Handler, which onDestroyView clears.
 */
package com.telnovio.alarmclocknew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import data.AlarmRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlarmDismissFragment extends Fragment {
	/**
	 * Stays -1 when the fragment was created without arguments, and onStart then skips deleting an
	 * alarm.
	 */
	int alarmId;
	/**
	 * Cleared before every finish() so the countdown runnable stops posting itself again.
	 */
	boolean countdownActive;
	TextView countdownText;
	TextView clockText;
	FloatingActionButton questionFab;
	LinearLayout mainLayout;
	LinearLayout questionLayout;
	SharedPreferences prefs;
	TextView infoText;
	TextView firstNumberText;
	TextView secondNumberText;
	TextView answerText;
	TextView operatorText;
	TextView equalsText;
	int firstOperand;
	int secondOperand;
	int operator;
	/**
	 * Passed to AlarmUtils.getQuestionMarks to rebuild the blank answer after a refresh or a wrong
	 * answer.
	 */
	int questionIndex;
	/**
	 * Holds '?' placeholders that appendDigit replaces from the left; once none remain,
	 * checkAnswer parses it.
	 */
	String currentAnswer;
	String firstNumberString;
	String secondNumberString;
	Uri ringtoneUri;
	/**
	 * -1 when onStart found no alarm, and snoozeAlarm then leaves the new alarm's volume unset.
	 */
	int alarmVolume;
	Alarm alarmItem;
	Button keypadButton1;
	Button keypadButton2;
	Button keypadButton3;
	Button keypadButton4;
	Button keypadButton5;
	Button keypadButton6;
	Button keypadButton7;
	Button keypadButton8;
	Button keypadButton9;
	Button keypadButton10;
	Button refreshButton;
	ImageButton backspaceButton;
	Activity activity;
	/**
	 * Created in onCreateView; both the countdown and handleResultDelayed post to it, so
	 * onDestroyView can cancel both at once.
	 */
	Handler handler;
	View rootView;

	/**
	 * One listener serves every keypad key: digit keys append the text of their string resource,
	 * refresh restores the placeholders, and the backspace key hands the answer to
	 * AlarmUtils.fixQuestionMark.
	 */
	View.OnClickListener keypadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId() /*to get clicked view id**/) {
				case R.id.keypadButton0:
					appendDigit(getResources().getString(R.string.number_0));
					break;
				case R.id.keypadButton1:
					appendDigit(getResources().getString(R.string.number_1));
					break;
				case R.id.keypadButton2:
					appendDigit(getResources().getString(R.string.number_2));
					break;
				case R.id.keypadButton3:
					appendDigit(getResources().getString(R.string.number_3));
					break;
				case R.id.keypadButton4:
					appendDigit(getResources().getString(R.string.number_4));
					break;
				case R.id.keypadButton5:
					appendDigit(getResources().getString(R.string.number_5));
					break;
				case R.id.keypadButton6:
					appendDigit(getResources().getString(R.string.number_6));
					break;
				case R.id.keypadButton7:
					appendDigit(getResources().getString(R.string.number_7));
					break;
				case R.id.keypadButton8:
					appendDigit(getResources().getString(R.string.number_8));
					break;
				case R.id.keypadButton9:
					appendDigit(getResources().getString(R.string.number_9));
					break;
				case R.id.questionRefreshButton:
					currentAnswer = AlarmUtils.getQuestionMarks(questionIndex);
					break;
				case R.id.ClearLastDigitButton:
					currentAnswer = AlarmUtils.fixQuestionMark(currentAnswer);
					break;
				default:
					break;
			}
			// Runs for every key, unknown ids included, so the shown answer always matches
			// currentAnswer after a click.
			answerText.setText(currentAnswer);
		}
	};

	/**
	 * Operator codes 1 to 4 are checked as addition, subtraction, multiplication and integer
	 * division. Subtraction accepts either order because updateQuestionText shows the larger
	 * operand first; with 3 and 8 the screen shows 8 - 3, and 5 matches secondOperand -
	 * firstOperand. Division truncates, so 7 / 2 accepts 3. Any other code leaves check false and
	 * counts as wrong.
	 */
	private void checkAnswer() {
		boolean check = false;
		switch (operator) {
			case 1:
				if (firstOperand + secondOperand == Integer.parseInt(currentAnswer)) check = true;
				break;
			case 2:
				if (((firstOperand - secondOperand) == Integer.parseInt(currentAnswer)) || ((secondOperand - firstOperand) == Integer.parseInt(currentAnswer)))
					check = true;
				break;
			case 3:
				if (firstOperand * secondOperand == Integer.parseInt(currentAnswer)) check = true;
				break;
			case 4:
				if (firstOperand / secondOperand == Integer.parseInt(currentAnswer)) check = true;
				break;
			default:
				break;
		}
		if (check) {
			answerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_background_default_dark_theme_day));
			handleResultDelayed(true);

		} else {
			answerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.dont_dismiss));
			handleResultDelayed(false);
		}
	}

	/**
	 * The one-second delay keeps the colour feedback visible. A correct result stops the countdown
	 * and finishes the activity; a wrong one blanks the answer and restores the normal text
	 * colour.
	 */
	private void handleResultDelayed(boolean isResultCorrect) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isResultCorrect) {
					countdownActive = false;
					getActivity().finish();
				} else {
					currentAnswer = AlarmUtils.getQuestionMarks(questionIndex);
					answerText.setText(currentAnswer);
					answerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.card_number_text_color_default_dark_theme_day));
				}
			}
		}, 1000);
	}

	/**
	 * The generated array is read as [first operand, second operand, operator code, question
	 * index], and the difficulty defaults to 1. Both operands become display strings here,
	 * converted with AlarmUtils.toArabicDigits when the app language is "ar", so this must run
	 * before updateQuestionText.
	 */
	private void loadQuestion() {
		int[] mathProblem = AlarmUtils.generateMathProblem(prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1));
		firstOperand = mathProblem[0];
		secondOperand = mathProblem[1];
		if (MyAppClass.languageCode.equals("ar")) {
			firstNumberString = AlarmUtils.toArabicDigits(Integer.toString(firstOperand));
			secondNumberString = AlarmUtils.toArabicDigits(Integer.toString(secondOperand));
		} else {
			firstNumberString = Integer.toString(firstOperand);
			secondNumberString = Integer.toString(secondOperand);
		}
		operator = mathProblem[2];
		questionIndex = mathProblem[3];
		currentAnswer = AlarmUtils.getQuestionMarks(questionIndex);
	}

	/**
	 * The id is stored under "id", the key onCreate reads back.
	 */
	public static AlarmDismissFragment newInstance(int id) {
		Bundle args = new Bundle();
		args.putInt("id", id);
		AlarmDismissFragment fragment = new AlarmDismissFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Cancels all scheduled alarms, builds a quick alarm at the current hour and minute, copies
	 * the ringing alarm's tone and volume when onStart found them, and labels it with the snooze
	 * title. It then passes the alarm to AlarmUtils.addMinutes with 1, inserts it into the
	 * database and finally calls refreshAlarmState.
	 */
	private void snoozeAlarm() {
		AlarmUtils.cancelAllAlarms(activity);

		Alarm autoSnooze = new Alarm(activity, false);
		autoSnooze.setQuickAlarm(2);
		autoSnooze.setHourOfDay(AlarmUtils.getCurrentHour());
		autoSnooze.setMinute(AlarmUtils.getCurrentMinute());

		if (ringtoneUri != null) {
			autoSnooze.setTone(ringtoneUri);
		}

		if (alarmVolume != -1) {
			autoSnooze.setVolume(alarmVolume);
		}
		autoSnooze.setLabel(getResources().getString(R.string.preferences_snooze_title));

		AlarmUtils.addMinutes(autoSnooze, 1);

		AlarmDatabase database = new AlarmDatabase(activity);
		database.insertAlarm(autoSnooze);

		AlarmUtils.refreshAlarmState(activity);
	}

	/**
	 * The main layout, info text and clock fade out together; when the fade-out ends they are set
	 * GONE and the question layout fades in, becoming visible as that animation starts.
	 */
	private void animateToQuestion() {
		Animation fadeIn =
				AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		Animation fadeOut =
				AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		fadeIn.setInterpolator(new LinearOutSlowInInterpolator());
		fadeOut.setInterpolator(new FastOutLinearInInterpolator());

		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				questionLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainLayout.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				clockText.setVisibility(View.GONE);
				questionLayout.startAnimation(fadeIn);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mainLayout.startAnimation(fadeOut);
		infoText.startAnimation(fadeOut);
		clockText.startAnimation(fadeOut);
	}

	/**
	 * For subtraction with the first operand smaller, the two numbers are swapped on screen:
	 * operands 4 and 9 display as 9 - 4.
	 */
	private void updateQuestionText() {
		if ((AlarmUtils.getOperatorSymbol(operator).equals("-")) && firstOperand < secondOperand) {
			firstNumberText.setText(secondNumberString); //change number locations
			secondNumberText.setText(firstNumberString);
		} else {
			firstNumberText.setText(firstNumberString);
			secondNumberText.setText(secondNumberString);
		}

		operatorText.setText(AlarmUtils.getOperatorSymbol(operator));
		answerText.setText(currentAnswer);
	}

	/**
	 * Builds a Date from the hour and minute only. Time format code 2 uses the 24-hour "kk:mm"
	 * pattern; any other code uses 12-hour "hh:mm a". The stored preference falls back to
	 * AlarmUtils.getTimeFormatCode.
	 */
	private void updateClock() {
		Calendar cal = Calendar.getInstance();
		Date time = new GregorianCalendar(0, 0, 0, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE)).getTime();

		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("com.fux.alarmclock.timeFormat",
				AlarmUtils.getTimeFormatCode(getActivity())) == 2) {
			clockText.setText(DateFormat.format("kk:mm", time).toString());
		} else {
			clockText.setText(DateFormat.format("hh:mm a", time).toString());
		}
	}

	/**
	 * Only the leftmost '?' is replaced: "??" with 4 becomes "4?", and then 7 gives "47", which
	 * triggers checkAnswer. With no '?' left the loop changes nothing, so presses made while a
	 * result is pending are ignored.
	 */
	protected void appendDigit(String digit) {
		for (int i = 0; i < currentAnswer.length(); i++) {
			if (currentAnswer.charAt(i) == '?') {
				currentAnswer = AlarmUtils.replaceCharAt(currentAnswer, i, digit);
				if (AlarmUtils.hasNoQuestionMark(currentAnswer)) checkAnswer();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// -1 marks "no alarm" for onStart's lookup and delete.
			alarmId = bundle.getInt("id", -1);
		} else {
			alarmId = -1;
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The question is generated only under the same preference that onCreateView uses to bind
		// the question views.
		if (prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
			loadQuestion();
		}

		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_alarm_dismiss, container, false);

		// Initializing clock time
		clockText = rootView.findViewById(R.id.alarmClockTextView);
		infoText = rootView.findViewById(R.id.infoTextView);
		updateClock();

		// Initializing countdown
		countdownText = rootView.findViewById(R.id.autoDismissCountdownTextView);
		countdownActive = true;
		// The preference (default 13) plus 2 minutes; with the default this shows 15.
		final int totalMinutes = prefs.getInt("com.fux.alarmclock.timeTillLaunchAlarm", 13) + 2;
		countdownText.setText(getString(R.string.alarm_shut_off_countdown, totalMinutes));
		handler = new Handler();
		final Runnable runnable = new Runnable() {
			// Five seconds short of the full span, and the first tick subtracts one more: for 15
			// minutes, 900 - 5 - 1 = 894, shown as 14:54. Because of that offset, the seconds
			// reading 54 comes round once a minute, which drives the clock refresh below.
			int secondsToShutOff = (totalMinutes * 60) - 5;

			@Override
			public void run() {
				try {
					if (activity != null) {
						secondsToShutOff--;
						// At zero the flag is cleared first, so after this tick's text update the
						// runnable is not posted again.
						if (secondsToShutOff <= 0) {
							countdownActive = false;
							snoozeAlarm();
							activity.finish();
						}
						int countdownMinutes = (secondsToShutOff / 60);
						int countdownSeconds = (secondsToShutOff % 60);
						String zero = "";
						// Passed as a separate format argument so 5 seconds shows as "05".
						if (countdownSeconds < 10) zero = "0"; //add zero
						countdownText.setText(getString(R.string.alarm_shut_off_countdown_m_s, countdownMinutes, zero, countdownSeconds));

						if (countdownSeconds == 54) { //refresh clock time every minute
							updateClock();
						}

						if (countdownActive) {
							handler.postDelayed(this, 1000);
						}
					}
				} catch (NullPointerException e) {
					// ignore
				}
			}
		};
		// The first tick runs right away, replacing the minutes-only text set above with minutes
		// and seconds.
		runnable.run();

		mainLayout = rootView.findViewById(R.id.alarmDismissMainLayout);

		// fab
		questionFab = rootView.findViewById(R.id.fab);
		questionFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without the question preference the button dismisses at once; otherwise the
				// answer must be solved first.
				if (prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
					animateToQuestion();
				} else {
					countdownActive = false;
					getActivity().finish();
				}
			}
		});

		// Math keypad Question layout
		questionLayout = rootView.findViewById(R.id.questionLayout);
		// The question views and keypad are bound only here, so with the preference off answerText
		// and the operand views stay null.
		if (prefs.getBoolean("com.fux.alarmclock.questionToDismissAlert", false)) {
			Typeface typeScriptFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merienda-Regular.ttf");
			firstNumberText = rootView.findViewById(R.id.firstNumber);
			secondNumberText = rootView.findViewById(R.id.secondNumber);
			operatorText = rootView.findViewById(R.id.operator);
			equalsText = rootView.findViewById(R.id.equals);
			answerText = rootView.findViewById(R.id.answer);
			firstNumberText.setTypeface(typeScriptFont);
			secondNumberText.setTypeface(typeScriptFont);
			operatorText.setTypeface(typeScriptFont);
			equalsText.setTypeface(typeScriptFont);
			answerText.setTypeface(typeScriptFont);

			// Difficulty 2 uses the medium dimension and 3 the small one; level 1 keeps the layout
			// sizes. Each pixel dimension is divided by the screen density and applied in SP
			// units.
			if (prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 2) {
				firstNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_medium_size) / getResources().getDisplayMetrics().density);
				secondNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_medium_size) / getResources().getDisplayMetrics().density);
				operatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_medium_size) / getResources().getDisplayMetrics().density);
				equalsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_medium_size) / getResources().getDisplayMetrics().density);
				answerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_medium_size) / getResources().getDisplayMetrics().density);
			} else if (prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 3) {
				firstNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_small_size) / getResources().getDisplayMetrics().density);
				secondNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_small_size) / getResources().getDisplayMetrics().density);
				operatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_small_size) / getResources().getDisplayMetrics().density);
				equalsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_small_size) / getResources().getDisplayMetrics().density);
				answerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.keypad_operand_text_small_size) / getResources().getDisplayMetrics().density);
			}

			updateQuestionText();

			// button press listeners
			keypadButton1 = rootView.findViewById(R.id.keypadButton1);
			keypadButton1.setOnClickListener(keypadClickListener);

			keypadButton2 = rootView.findViewById(R.id.keypadButton2);
			keypadButton2.setOnClickListener(keypadClickListener);

			keypadButton3 = rootView.findViewById(R.id.keypadButton3);
			keypadButton3.setOnClickListener(keypadClickListener);

			keypadButton4 = rootView.findViewById(R.id.keypadButton4);
			keypadButton4.setOnClickListener(keypadClickListener);

			keypadButton5 = rootView.findViewById(R.id.keypadButton5);
			keypadButton5.setOnClickListener(keypadClickListener);

			keypadButton6 = rootView.findViewById(R.id.keypadButton6);
			keypadButton6.setOnClickListener(keypadClickListener);

			keypadButton7 = rootView.findViewById(R.id.keypadButton7);
			keypadButton7.setOnClickListener(keypadClickListener);

			keypadButton8 = rootView.findViewById(R.id.keypadButton8);
			keypadButton8.setOnClickListener(keypadClickListener);

			keypadButton9 = rootView.findViewById(R.id.keypadButton9);
			keypadButton9.setOnClickListener(keypadClickListener);

			// keypadButton10 holds the zero key.
			keypadButton10 = rootView.findViewById(R.id.keypadButton0);
			keypadButton10.setOnClickListener(keypadClickListener);

			backspaceButton = rootView.findViewById(R.id.ClearLastDigitButton);
			backspaceButton.setOnClickListener(keypadClickListener);

			refreshButton = rootView.findViewById(R.id.questionRefreshButton);
			refreshButton.setOnClickListener(keypadClickListener);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getActivity().getWindow();
		// These flags let the screen show over the lock screen, dismiss the keyguard, turn the
		// display on and keep it on while the fragment is resumed.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The countdown tick and a pending answer result belong to this view; a recreated screen
		// starts its own.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tone and volume are read before the alarm is deleted below so that snoozeAlarm can still
		// copy them.
		alarmItem = AlarmRepository.getInstance(activity).getAlarm(alarmId);
		if(alarmItem != null){
			ringtoneUri = alarmItem.getTone();
			alarmVolume = alarmItem.getVolume();
		}else{
			alarmVolume = -1;
		}

		if(alarmId != -1){
			AlarmDatabase database = new AlarmDatabase(activity);

			//Delete Normal Alarm
			AlarmUtils.cancelAllAlarms(activity);
			database.deleteAlarm(alarmId);
			AlarmUtils.refreshAlarmState(activity);
		}

		// Posted so the line count is read after layout; if the countdown wraps to two or more
		// lines, a smaller size from a pixel dimension is applied.
		countdownText.post(new Runnable() {
			@Override
			public void run() {
				if (countdownText.getLineCount() >= 2) {
					countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.countdown_text_view_size_on_high_density_screen));
				}
			}
		});
	}
}
