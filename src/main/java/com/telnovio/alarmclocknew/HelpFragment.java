/*
 * Builds the FAQ page in code. It inflates a layout with an empty list container and appends a
 * question view and an answer view for each entry of a fixed table, coloured for the night or
 * light theme. openAlarmList is the fragment's only exit and is called by its host.
 */
package com.telnovio.alarmclocknew;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/**
 * The FAQ page FaqActivity hosts: each question with its answer, both from string resources.
 * Back and Up go through openAlarmList.
 */
public class HelpFragment extends Fragment {

    /**
     * Question and answer string ids, in the order they are shown.
     */
    private static final int[][] QUESTIONS_AND_ANSWERS = {
            {R.string.faq_question_alarm_not_ringing, R.string.faq_answer_alarm_not_ringing},
            {R.string.faq_question_new_alarm, R.string.faq_answer_new_alarm},
            {R.string.faq_question_snooze, R.string.faq_answer_snooze},
            {R.string.faq_question_own_tone, R.string.faq_answer_own_tone},
            {R.string.faq_question_silent_mode, R.string.faq_answer_silent_mode},
            {R.string.faq_question_auto_dismiss, R.string.faq_answer_auto_dismiss},
            {R.string.faq_question_math, R.string.faq_answer_math},
            {R.string.faq_question_check_awake, R.string.faq_answer_check_awake},
            {R.string.faq_question_time_format, R.string.faq_answer_time_format},
            {R.string.faq_question_premium, R.string.faq_answer_premium},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        LinearLayout list = view.findViewById(R.id.faq_list);

        // Night themes draw light text on the dark container; light themes dark text on white.
        boolean night = AlarmUtils.isNightTheme(prefs);
        int questionColor = ContextCompat.getColor(getActivity(), night ? R.color.faq_question_night : R.color.faq_question_light);
        int answerColor = ContextCompat.getColor(getActivity(), night ? R.color.faq_answer_night : R.color.faq_answer_light);
        // The gap is 8 dp converted to pixels. At density 2, gap is 16 px, so a question gets 32
        // px above and 8 px below and an answer 16 px below. Integer division rounds odd values
        // down.
        int gap = (int) AlarmUtils.dpToPx(8, getActivity());

        // Each row is read as {question, answer}. item[0] and item[1] are string resource ids, so
        // setText loads the localised text, and views are added in table order.
        for (int[] item : QUESTIONS_AND_ANSWERS) {
            TextView question = new TextView(getActivity());
            question.setText(item[0]);
            question.setTextColor(questionColor);
            // Text sizes are given in sp, so they follow the user's font scale.
            question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            question.setPadding(0, gap * 2, 0, gap / 2);
            list.addView(question);

            TextView answer = new TextView(getActivity());
            answer.setText(item[1]);
            answer.setTextColor(answerColor);
            answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            answer.setPadding(0, 0, 0, gap);
            list.addView(answer);
        }
        return view;
    }

    /**
     * Leaves the FAQ for the alarm list, which starts in a new task so Back does not return here.
     */
    public void openAlarmList() {
        Intent intent = new Intent(getActivity(), AlarmListActivityMaterial.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK. The pair clears the task
        // holding this FAQ before the list starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // getActivity() supplies both the intent's context and the transition's window, so this
        // call needs the fragment to be attached.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }
}
