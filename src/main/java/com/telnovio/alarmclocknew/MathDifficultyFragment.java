/*
 * Shows the same math difficulty picker as a regular fragment rather than a dialog. Three radio
 * buttons store level 1, 2 or 3 in the default shared preferences, and a sample question for the
 * stored level is regenerated with a fade. onCreateView loads the preferences, wires the buttons,
 * checks the saved level and shows the first question, so it must run before any click. onStart
 * then sets the layout direction from the app language on each start.
 */
package com.telnovio.alarmclocknew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class MathDifficultyFragment extends Fragment {
    View rootView;
    Activity activity;
    TextView questionText;
    SharedPreferences prefs;
    RadioButton easyButton, mediumButton, hardButton;

    /**
     * Writes the level chosen by button id, then previews a new problem read back from that stored
     * level, even when the same button is tapped again.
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
        // Level 1 is used when none is stored. problem[0] and problem[1] are the operands and
        // problem[2] is the operator code, so {9, 4, code} shows as "9 <symbol> 4 = ??".
        int level = prefs.getInt("com.fux.alarmclock.mathQuestionDifficultyLevel", 1);
        int[] problem = AlarmUtils.generateMathProblem(level);
        String questionString = problem[0] + " " + AlarmUtils.getOperatorSymbol(problem[2]) + " "
                + problem[1] + " = ??";
        if (withAnimation) {
            changeQuestionText(questionString);
        } else {
            questionText.setText(questionString);
        }
    }

    // Checks the radio button that matches the saved difficulty level
    private void restoreSelection(int dialog) {
        if (dialog == 1) {
            // Restores only for an argument of 1, and a stored level outside 1 to 3 checks no
            // button. setChecked does not fire the click listener, so nothing is written back.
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

    private void selectFirst(RadioButton first, RadioButton second, RadioButton third) {
        first.setChecked(true);
    }

    public void changeQuestionText(final String newText) {
        // Fade out, swap text, fade in, 200 ms each way. Clearing the listener on the fade-in
        // stops its end from setting the text and starting another fade-in endlessly.
        questionText.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                questionText.setText(newText);
                questionText.animate().alpha(1.0f).setDuration(200).setListener(null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
        // Inflated with a null parent and returned as the fragment's view. The reference is kept
        // so onStart can set its direction.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.difficulty_dialog_layout, null);
        rootView = dialogView;

        easyButton = dialogView.findViewById(R.id.easy_button);
        mediumButton = dialogView.findViewById(R.id.medium_button);
        hardButton = dialogView.findViewById(R.id.hard_button);

        easyButton.setOnClickListener(difficultyClickListener);
        mediumButton.setOnClickListener(difficultyClickListener);
        hardButton.setOnClickListener(difficultyClickListener);

        questionText = dialogView.findViewById(R.id.question_text);
        // The order does not matter here, because restoring the selection neither writes the
        // preference nor regenerates the question.
        restoreSelection(1);
        updateQuestion(false);

        // This left-to-right setting is replaced in onStart, which picks the direction from the
        // language code.
        if (AlarmUtils.isRtlUserLocale()) {
            dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // he, iw and ar give right-to-left, and anything else gives left-to-right. The direction
        // is set again on every start.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
