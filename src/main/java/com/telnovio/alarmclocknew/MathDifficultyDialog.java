/*
 * Lets the user pick an easy, medium or hard level for alarm math questions and previews a freshly
 * generated question at the chosen level. A tap on a radio button writes level 1, 2 or 3 to the
 * default shared preferences. updateQuestion then builds a new sample problem from that stored
 * value and fades it in. onCreateDialog must run before any click, because it loads the
 * preferences and finds the views that the listener and helpers use; it also checks the saved
 * level. onStart sets the window background and layout direction each time the dialog is shown.
 */
package com.telnovio.alarmclocknew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class MathDifficultyDialog extends DialogFragment {
    View rootView;
    Activity activity;
    TextView questionText;
    SharedPreferences prefs;
    RadioButton easyButton, mediumButton, hardButton;

    /**
     * Every tap writes the level, even on the button already selected, and then produces a new
     * sample problem.
     */
    View.OnClickListener difficultyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.easy_button) {
                prefs.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1).apply();
            } else if (v.getId() == R.id.medium_button) {
                prefs.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 2).apply();
            } else if (v.getId() == R.id.hard_button) {
                prefs.edit().putInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 3).apply();
            }
            updateQuestion(true);
        }
    };

    private void updateQuestion(boolean withAnimation) {
        // Falls back to level 1 when nothing is stored. The array is read as first operand, second
        // operand and operator code, so {7, 3, code} becomes "7 <symbol> 3 = ??".
        int level = prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1);
        int[] problem = AlarmUtils.generateMathProblem(level);
        String questionString = problem[0] + " " + AlarmUtils.getOperatorSymbol(problem[2]) + " "
                + problem[1] + " = ??";
        // The no-animation path is used while the view is first built, where a fade would only
        // delay the first text.
        if (withAnimation) {
            changeQuestionText(questionString);
        } else {
            questionText.setText(questionString);
        }
    }

    // Checks the radio button that matches the saved difficulty level
    private void restoreSelection(int dialog) {
        // Acts only when called with 1, and a stored level outside 1 to 3 checks no button.
        // setChecked does not fire the click listener, so restoring neither rewrites the
        // preference nor regenerates the question.
        if (dialog == 1) {
            switch (prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1)) {
                case 1:
                    selectFirst(easyButton, mediumButton, hardButton);
                    break;
                case 2:
                    selectFirst(mediumButton, easyButton, hardButton);
                    break;
                case 3:
                    selectFirst(hardButton, mediumButton, easyButton);
                    break;
            }
        }
    }

    /**
     * Checks just the first button passed in.
     */
    private void selectFirst(RadioButton first, RadioButton second, RadioButton third) {
        first.setChecked(true);
    }

    public void changeQuestionText(final String newText) {
        // Fades out over 200 ms, swaps the text when that ends, then fades back in over 200 ms.
        // The fade-in clears the listener because the view's animator keeps the last one set. Left
        // in place, the fade-in's end would set the text and start another fade-in endlessly.
        questionText.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                questionText.setText(newText);
                questionText.animate().alpha(1.0f).setDuration(200).setListener(null);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder;
        activity = getActivity();
        // Loaded here because this fragment has no onCreate, and the click listener and helpers
        // depend on this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (AlarmUtils.isNightTheme(prefs)) {
            int style;
            // Default index 6 gives the red night style, and any index outside 5 to 8 also falls
            // back to red. The day theme uses the activity's own theme.
            switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 5:
                    style = R.style.NightDialogYellow; break;
                case 6:
                    style = R.style.NightDialogRed; break;
                case 7:
                    style = R.style.NightDialogOrange; break;
                case 8:
                    style = R.style.NightDialogPurple; break;
                default:
                    style = R.style.NightDialogRed; break;
            }
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, style));
        } else {
            dialogBuilder = new AlertDialog.Builder(activity);
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.difficulty_dialog_layout, null);
        dialogBuilder.setView(dialogView).setTitle(getResources().getString(R.string.pref_title_math_difficulty));
        rootView = dialogView;

        easyButton = dialogView.findViewById(R.id.easy_button);
        mediumButton = dialogView.findViewById(R.id.medium_button);
        hardButton = dialogView.findViewById(R.id.hard_button);

        easyButton.setOnClickListener(difficultyClickListener);
        mediumButton.setOnClickListener(difficultyClickListener);
        hardButton.setOnClickListener(difficultyClickListener);

        if (AlarmUtils.isNightTheme(prefs)) {
            // In the night theme, all three radio circles share the colour list that AlarmUtils
            // picks for the theme's text.
            ColorStateList colorStateList = ContextCompat.getColorStateList(activity,
                    AlarmUtils.getTextColorForTheme(prefs));
            easyButton.setButtonTintList(colorStateList);
            mediumButton.setButtonTintList(colorStateList);
            hardButton.setButtonTintList(colorStateList);
        }

        questionText = dialogView.findViewById(R.id.question_text);
        // The first question is set without animation because the dialog is not shown yet.
        updateQuestion(false);
        restoreSelection(1);

        // The left-to-right direction set here for right-to-left locales is replaced in onStart,
        // which picks the direction from the language code.
        if (AlarmUtils.isRtlUserLocale()) {
            dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return dialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window background is made transparent only in the night theme. In the day theme, the
        // dialog keeps its default window background.
        if (getDialog() != null && getDialog().getWindow() != null && AlarmUtils.isNightTheme(prefs)) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // he, iw and ar give right-to-left, and any other code gives left-to-right. This is
        // applied on every start.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
