/*
 * Shows a math puzzle that must be solved to stop the current alarm. loadQuestion takes operands,
 * an operator code and a difficulty from AlarmUtils.generateMathProblem, and displayQuestion
 * renders them. The keypad listener then fills answerInput, a placeholder string whose '?' slots
 * are filled left to right. When no '?' remains, checkAnswer colours the answer and scheduleResult
 * waits one second before onAnswerResult acts. A wrong answer resets the placeholders for another
 * try; a right one cancels alarms, deletes the current alarm and opens the alarm list. State is
 * kept in fields set by onCreate and onCreateDialog, so onCreate must run before onCreateDialog,
 * and onCreateDialog before onStart.
 */
package com.telnovio.alarmclocknew;

import settings.AppSettings;

import ads.InterstitialAdManager;
import data.AlarmRepository;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

public class MathQuestionDialogFragment extends DialogFragment {

    /**
     * Numeric operands used for checking; the separate text fields hold their displayed form,
     * which AlarmUtils.toArabicDigits may have converted.
     */
    int firstOperand, secondOperand;
    int difficultyLevel;
    String firstOperandText, secondOperandText;
    TextView firstNumberView, secondNumberView, spareView, operatorView, answerView;
    /**
     * Operator selector from generateMathProblem: checkAnswer treats 1 as addition, 2 as
     * subtraction, 3 as multiplication and 4 as integer division, and counts any other value as
     * wrong.
     */
    int operatorCode;
    /**
     * Answer typed so far, starting as the placeholder string for difficultyLevel; each '?' in it
     * marks a digit still to enter.
     */
    String answerInput;
    Button regenerateButton;
    ImageButton hintButton;
    SharedPreferences prefs;
    Activity activity;
    Button keypadButtonA, keypadButtonB, keypadButtonC, keypadButtonD, keypadButtonE, keypadButtonF,
            keypadButtonG, keypadButtonH, keypadButtonI, keypadButtonJ;
    View rootView;

    /**
     * One listener serves all ten digit keys plus the hint and regenerate buttons; digit keys take
     * their character from the key0 to key9 string resources rather than from the button labels.
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.buttonA:
                    appendDigit(getResources().getString(R.string.key0));
                    break;
                case R.id.buttonB:
                    appendDigit(getResources().getString(R.string.key1));
                    break;
                case R.id.buttonC:
                    appendDigit(getResources().getString(R.string.key2));
                    break;
                case R.id.buttonD:
                    appendDigit(getResources().getString(R.string.key3));
                    break;
                case R.id.buttonE:
                    appendDigit(getResources().getString(R.string.key4));
                    break;
                case R.id.buttonF:
                    appendDigit(getResources().getString(R.string.key5));
                    break;
                case R.id.buttonG:
                    appendDigit(getResources().getString(R.string.key6));
                    break;
                case R.id.buttonH:
                    appendDigit(getResources().getString(R.string.key7));
                    break;
                case R.id.buttonI:
                    appendDigit(getResources().getString(R.string.key8));
                    break;
                case R.id.buttonJ:
                    appendDigit(getResources().getString(R.string.key9));
                    break;
                case R.id.buttonHint:
                    // The hint only rewrites answerInput through fixQuestionMark; it never calls
                    // checkAnswer, even if it leaves no '?' behind.
                    answerInput = AlarmUtils.fixQuestionMark(answerInput);
                    break;
                case R.id.buttonRegenerate:
                    // Resets the typed answer to a fresh placeholder string; the operands and
                    // operator stay the same.
                    answerInput = AlarmUtils.getQuestionMarks(difficultyLevel);
                    break;
            }

            // Runs after every click, so the view also shows the final digit that made appendDigit
            // call checkAnswer.
            answerView.setText(answerInput);
        }

    };


    /**
     * Success path: cancels all scheduled alarms, deletes the alarm AlarmRepository reports as
     * current when there is one, and refreshes alarm state before leaving.
     * FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK clears the existing task when the list activity
     * starts, so the activity hosting this dialog does not stay in the back stack.
     */
    private void openAlarmListAndDismiss() {

        AlarmDatabase db = new AlarmDatabase(activity);
        AlarmUtils.cancelAllAlarms(activity);
        Alarm alarm = AlarmRepository.getInstance(activity).getCurrentAlarm();
        if (alarm != null) {
            db.deleteAlarm(alarm.getId());
        }
        AlarmUtils.refreshAlarmState(activity);

        Intent intent = new Intent(activity, AlarmListActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(activity);
        startActivity(intent, options.toBundle());

        // The ad decision combines preferences, the stored consent flag and two fixed booleans; an
        // interstitial appears only when AlarmUtils.shouldShowAlarmAlert returns true.
        boolean analyticsConsent = AppSettings.getInstance(requireContext()).isConsentGiven();

        boolean shouldShowAlert = AlarmUtils.shouldShowAlarmAlert(
                prefs,
                analyticsConsent,
                false,
                true,
                requireContext()
        );

        if (shouldShowAlert) {
            InterstitialAdManager.showInterstitial(null, getActivity());
        }

    }

    /**
     * Compares the parsed answer with the operation on the stored integers. Subtraction accepts
     * either order, matching displayQuestion, which shows the larger operand first: with 3 and 8,
     * typing 5 passes because 8 - 3 = 5. Division uses Java integer division, so operands 7 and 2
     * expect 3.
     */
    private void checkAnswer() {
        boolean correct;
        switch (operatorCode) {
            case 1:
                correct = firstOperand + secondOperand == Integer.parseInt(answerInput);
                break;
            case 2:
                correct = firstOperand - secondOperand == Integer.parseInt(answerInput)
                        || secondOperand - firstOperand == Integer.parseInt(answerInput);
                break;
            case 3:
                correct = firstOperand * secondOperand == Integer.parseInt(answerInput);
                break;

            case 4:
                correct = firstOperand / secondOperand == Integer.parseInt(answerInput);
                break;
            default:
                correct = false;
                break;
        }

        // The colour stays visible during the one-second delay in scheduleResult before the
        // outcome is applied.
        if (correct) {
            answerView.setTextColor(ContextCompat.getColor(activity, R.color.green));
            scheduleResult(true);
        } else {
            answerView.setTextColor(ContextCompat.getColor(activity, R.color.red));
            scheduleResult(false);
        }
    }


    /**
     * generateMathProblem returns {first, second, operatorCode, difficulty}, and the difficulty
     * preference defaults to 1 when unset. The returned difficulty, not the preference, sets the
     * placeholder string.
     */
    private void loadQuestion() {
        int[] values = AlarmUtils.generateMathProblem(
                prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1)
        );
        firstOperand = values[0];
        secondOperand = values[1];
        // Only the display strings are converted for Arabic; checkAnswer still works on the int
        // operands.
        if (MyAppClass.languageCode.equals("ar")) {
            firstOperandText = AlarmUtils.toArabicDigits(Integer.toString(firstOperand));
            secondOperandText = AlarmUtils.toArabicDigits(Integer.toString(secondOperand));
        } else {
            firstOperandText = Integer.toString(firstOperand);
            secondOperandText = Integer.toString(secondOperand);
        }
        operatorCode = values[2];
        difficultyLevel = values[3];
        answerInput = AlarmUtils.getQuestionMarks(difficultyLevel);
    }


    private void displayQuestion() {
        // For subtraction the larger number goes first so the expected answer is never negative;
        // operands 3 and 8 display as 8 - 3.
        if (AlarmUtils.getOperatorSymbol(operatorCode).equals("-")) {
            if (firstOperand < secondOperand) {
                firstNumberView.setText(secondOperandText);
                secondNumberView.setText(firstOperandText);
            } else {
                firstNumberView.setText(firstOperandText);
                secondNumberView.setText(secondOperandText);
            }
        } else {
            firstNumberView.setText(firstOperandText);
            secondNumberView.setText(secondOperandText);
        }
        operatorView.setText(AlarmUtils.getOperatorSymbol(operatorCode));
        answerView.setText(answerInput);
    }

    /**
     * new Handler() binds to the calling thread's looper. Calls come from click handling on the
     * main thread, so onAnswerResult runs there 1000 ms later.
     */
    private void scheduleResult(final boolean isCorrect){
        new Handler().postDelayed(
                () -> {
                    onAnswerResult(isCorrect);
                }, 1000);
    }

    /**
     * A wrong answer restores the placeholders and the black text colour so the user can retry the
     * same question.
     */
    private void onAnswerResult(boolean isCorrect) {
        if (isCorrect) {
            openAlarmListAndDismiss();
        } else {
            answerInput = AlarmUtils.getQuestionMarks(difficultyLevel);
            answerView.setText(answerInput);
            answerView.setTextColor(ContextCompat.getColor(activity, R.color.black));
        }
    }


    /**
     * Fills only the first '?' with the pressed digit and stops, so each key press uses one slot.
     * For example, '??' then 4 gives '4?', then 2 gives '42', which has no '?' left and triggers
     * checkAnswer. Once the answer is full, further presses find no '?' and change nothing.
     */
    protected void appendDigit(String digit) {
        for (int i = 0; i < answerInput.length(); i++) {
            if (answerInput.charAt(i) == '?') {
                answerInput = AlarmUtils.replaceCharAt(answerInput, i, digit);
                if (AlarmUtils.hasNoQuestionMark(answerInput)) {
                    checkAnswer();
                }
                break;
            }
        }

    }

    /**
     * Caches preferences and the host activity; onCreateDialog and the answer handlers read both
     * fields, and the DialogFragment lifecycle runs this first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
    }

    /**
     * Builds the dialog by hand: picks a layout by night theme, binds views, sizes text by
     * difficulty and tints the keypad by theme colour. It then loads and shows the first question;
     * views must be bound before displayQuestion writes to them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view;
        if (AlarmUtils.isNightTheme(prefs)) {

            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_qustion, null);
            view.getRootView();

            // In night mode, theme colours 5 to 8 get a matching background drawable; other values
            // keep the layout's own background.
            int color = prefs.getInt("com.fux.alarmclock.themeColor", 6);
            switch (color) {
                case 5:
                    view.setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.timer_circle_shape_color2));
                    break;
                case 6:
                    view.setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.timer_circle_shape_color3));
                    break;
                case 7:
                    view.setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.timer_circle_shape_color4));
                    break;
                case 8:
                    view.setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.timer_circle_shape_color5));
                    break;


            }
        } else {

            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_qustion_old, null);
        }
        rootView = view;
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The bundled font is applied only in the non-night layout.
        Typeface type = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/Merienda-Regular.ttf");
        firstNumberView = view.findViewById(R.id.firstNumberView);
        secondNumberView = view.findViewById(R.id.secondNumberView);
        operatorView = view.findViewById(R.id.operatorView);
        spareView = view.findViewById(R.id.spareView);
        answerView = view.findViewById(R.id.answerView);
        if (!AlarmUtils.isNightTheme(prefs)) {
            firstNumberView.setTypeface(type);
            secondNumberView.setTypeface(type);
            operatorView.setTypeface(type);
            spareView.setTypeface(type);
            answerView.setTypeface(type);
        }

        // getDimension returns pixels, and dividing by density turns them into a dp-sized value
        // that is passed as SP. For example, 48 px at density 2.0 becomes 24 sp. Difficulty 1, or
        // any value other than 2 or 3, keeps the layout's sizes.
        if (prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 2) {
            firstNumberView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_medium) / getResources().getDisplayMetrics().density);
            secondNumberView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_medium) / getResources().getDisplayMetrics().density);
            operatorView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_medium) / getResources().getDisplayMetrics().density);
            spareView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_medium) / getResources().getDisplayMetrics().density);
            answerView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_medium) / getResources().getDisplayMetrics().density);
        } else if (prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1) == 3) {
            firstNumberView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_small) / getResources().getDisplayMetrics().density);
            secondNumberView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_small) / getResources().getDisplayMetrics().density);
            operatorView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_small) / getResources().getDisplayMetrics().density);
            spareView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_small) / getResources().getDisplayMetrics().density);
            answerView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.question_mark_small) / getResources().getDisplayMetrics().density);
        }

        keypadButtonA = view.findViewById(R.id.buttonA);
        keypadButtonA.setOnClickListener(keypadListener);
        keypadButtonB = view.findViewById(R.id.buttonB);
        keypadButtonB.setOnClickListener(keypadListener);
        keypadButtonC = view.findViewById(R.id.buttonC);
        keypadButtonC.setOnClickListener(keypadListener);
        keypadButtonD = view.findViewById(R.id.buttonD);
        keypadButtonD.setOnClickListener(keypadListener);
        keypadButtonE = view.findViewById(R.id.buttonE);
        keypadButtonE.setOnClickListener(keypadListener);
        keypadButtonF = view.findViewById(R.id.buttonF);
        keypadButtonF.setOnClickListener(keypadListener);
        keypadButtonG = view.findViewById(R.id.buttonG);
        keypadButtonG.setOnClickListener(keypadListener);
        keypadButtonH = view.findViewById(R.id.buttonH);
        keypadButtonH.setOnClickListener(keypadListener);
        keypadButtonI = view.findViewById(R.id.buttonI);
        keypadButtonI.setOnClickListener(keypadListener);
        keypadButtonJ = view.findViewById(R.id.buttonJ);
        keypadButtonJ.setOnClickListener(keypadListener);
        hintButton = view.findViewById(R.id.buttonHint);
        hintButton.setOnClickListener(keypadListener);
        regenerateButton = view.findViewById(R.id.buttonRegenerate);
        regenerateButton.setOnClickListener(keypadListener);

        // Keypad tint, text and bar colours start from defaults. Colours 7 and 8 keep keypadColor7
        // for the keys but override the text and bar colours, while values outside 2 to 8 fall to
        // keypadColor1.
        int color = prefs.getInt("com.fux.alarmclock.themeColor", 6);
        int theme = R.color.keypadColor7;
        int textColor = R.color.textColorLight;
        int circleColor = R.color.textColorLight1;

        switch (color) {
            case 2:
                theme = R.color.keypadColor2;
                break;
            case 3:
                theme = R.color.keypadColor3;
                break;
            case 4:
                theme = R.color.keypadColor4;
                break;
            case 5:
                theme = R.color.keypadColor5;
                circleColor = R.color.textColorLight2;
                textColor = R.color.keypadTextColor;
                break;
            case 6:
                theme = R.color.keypadColor6;
                break;
            case 7:
                circleColor = R.color.textColorLight4;
                textColor = R.color.keypadTextColor;
                break;
            case 8:
                circleColor = R.color.textColorLight5;
                textColor = R.color.keypadTextColor;
                break;
            default:
                theme = R.color.keypadColor1;
                break;

        }
        ViewCompat.setBackgroundTintList(keypadButtonA, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonB, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonC, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonD, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonE, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonF, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonG, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonH, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonI, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonJ, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(hintButton, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(keypadButtonA, ContextCompat.getColorStateList(activity, theme));
        ViewCompat.setBackgroundTintList(regenerateButton, ContextCompat.getColorStateList(activity, theme));


        // Text and icon colours change only for the night layout; the other layout keeps its own.
        if (AlarmUtils.isNightTheme(prefs)) {
            keypadButtonA.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonB.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonC.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonD.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonE.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonF.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonG.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonH.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonI.setTextColor(ContextCompat.getColor(activity, textColor));
            keypadButtonJ.setTextColor(ContextCompat.getColor(activity, textColor));
            hintButton.setImageTintList(ContextCompat.getColorStateList(activity, textColor));
            hintButton.setImageResource(R.drawable.question_circle);
            regenerateButton.setTextColor(ContextCompat.getColor(activity, textColor));
             // The null check lets layouts without bar_layout pass through untouched.
             LinearLayout rel = view.findViewById(R.id.bar_layout);
            if (rel != null) {
                ViewCompat.setBackgroundTintList(rel, ContextCompat.getColorStateList(activity, circleColor));
            }

        }


        // loadQuestion must come before displayQuestion, which reads the operand texts, operator
        // code and answerInput that loadQuestion sets.
        loadQuestion();
        displayQuestion();

        return dialog;
    }

    /**
     * Sets layout direction from MyAppClass.languageCode: right-to-left for 'he', 'iw' and 'ar',
     * left-to-right otherwise. rootView is assigned in onCreateDialog, which runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
