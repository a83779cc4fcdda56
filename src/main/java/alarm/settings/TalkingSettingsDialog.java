/*
 * Builds a dialog for the spoken alarm settings and keeps its controls in step with the default
 * shared preferences. newInstance passes whether the language is supported as an argument, which
 * onCreateDialog reads to show or hide the English-only option. onCreateDialog inflates the
 * layout, picks the accent colour and restores each seek bar and checkbox. It attaches listeners
 * that redraw labels while dragging and save on release or on each toggle. onStart sets the root
 * layout direction once the dialog is shown.
 */
package alarm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;

public class TalkingSettingsDialog extends DialogFragment {

    TextView talkingAfterText;
    TextView intervalText;
    TextView onlyEnglishHint;

    CheckBox onlyEnglishCheckBox;
    CheckBox sayTimeCheckBox;
    CheckBox sayLabelCheckBox;

    SeekBar talkingAfterSeekBar;
    SeekBar intervalSeekBar;

    SharedPreferences prefs;
    Context context;

    View rootView;

    int accentColor;
    /**
     * Read from the arguments in onCreateDialog; true when the argument is absent.
     */
    boolean languageSupported;

    /**
     * Puts the flag in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static TalkingSettingsDialog newInstance(boolean isLanguageSupported) {
        TalkingSettingsDialog f = new TalkingSettingsDialog();

        Bundle args = new Bundle();
        args.putBoolean("isLanguageSupported", isLanguageSupported);
        f.setArguments(args);

        return f;
    }

    /**
     * Highlights the minutes in the repeat interval label, or the whole never text when the seek
     * bar is at its maximum; that test reads the seek bar, not repetitionTime. Example:
     * repetitionTime 12 below the maximum highlights two characters starting one past the
     * description's length.
     */
    private void updateIntervalText(int repetitionTime) {
        int startBoldIndex;
        int endBoldIndex;
        String description = getResources().getString(R.string.moreInfo_talkingSettings_repeatEvery_description);

        if (intervalSeekBar.getProgress() == intervalSeekBar.getMax()) {
            // The whole "never" text is highlighted
            description = getResources().getString(R.string.moreInfo_alarmSettings_autoDismiss_never);
            startBoldIndex = 0;
            endBoldIndex = description.length();
        } else {
            // The offset is measured on the plain description before it is replaced by the
            // formatted string.
            startBoldIndex = description.length() + 1;
            endBoldIndex = 1;
            if (repetitionTime >= 10) {
                endBoldIndex = 2;
            }
            description = getResources().getString(R.string.moreInfo_talkingSettings_repeatEvery_minutes, repetitionTime);
        }

        Spannable spannable = new SpannableString(description);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        intervalText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Highlights the seconds value, one digit or two from 10 up, starting one character past the
     * description's length. Example: the default 5 seconds highlights one character.
     */
    private void updateTalkingAfterText(int timeToStartTalking) {
        int startBoldIndex = getResources().getString(R.string.moreInfo_talkingSettings_startTalkingDescription).length() + 1;

        int endBoldIndex = 1;
        if (timeToStartTalking >= 10) {
            endBoldIndex = 2;
        }

        String secondsString = Integer.toString(timeToStartTalking);
        String finalString = getResources().getString(R.string.moreInfo_talkingSettings_startTalking_seconds, secondsString);
        Spannable spannable = new SpannableString(finalString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        talkingAfterText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * All setup happens here rather than in onCreateView, because the layout is handed to an
     * AlertDialog builder.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_talkingsettings, null);

        builder.setView(rootView)
                .setTitle(getResources().getString(R.string.moreInfo_talkingSettings));
        // Kept for onStart, which needs the root once the dialog exists.
        this.rootView = rootView;

        // Themes 1 to 4 have their own accent here; the others take the theme's accent.
        switch (prefs.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                accentColor = R.color.alternative1Accent;
                break;
            case 2:
                accentColor = R.color.alternative2Accent;
                break;
            case 3:
                accentColor = R.color.alternative3Accent;
                break;
            case 4:
                accentColor = R.color.alternative4Accent;
                break;
            // Also reached when no theme is stored, since the default 6 falls through to here.
            default:
                accentColor = AlarmUtils.getThemeAccent(prefs);
                break;
        }

        talkingAfterText = rootView.findViewById(R.id.textTalkingAfter);
        talkingAfterSeekBar = rootView.findViewById(R.id.talkingAfterSeekBar);
        updateTalkingAfterText(prefs.getInt("com.fux.alarmclock.startTalkingAfter", 5));
        // Progress is seconds minus 3, so the default 5 seconds is progress 2. The listener is
        // attached afterwards, which is why the label was drawn explicitly just above.
        talkingAfterSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.startTalkingAfter", 5) - 3);
        talkingAfterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateTalkingAfterText(talkingAfterSeekBar.getProgress() + 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when a drag ends; programmatic progress changes do not reach this.
                prefs.edit().putInt("com.fux.alarmclock.startTalkingAfter", talkingAfterSeekBar.getProgress() + 3).apply();
            }
        });

        intervalText = rootView.findViewById(R.id.textTalkingRepetitionTime);
        intervalSeekBar = rootView.findViewById(R.id.intervalSeekBar);
        // The bar still has the layout's progress here, so the never check inside reads that
        // value, not the stored one.
        updateIntervalText(prefs.getInt("com.fux.alarmclock.talkingInterval", 15));
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each step is 3 minutes: progress 0 is 3 and progress 4 is 15.
                updateIntervalText((intervalSeekBar.getProgress() + 1) * 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs.edit().putInt("com.fux.alarmclock.talkingInterval", (intervalSeekBar.getProgress() + 1) * 3).apply();
            }
        });
        // The listener is already attached, so when this differs from the layout's progress it
        // redraws the label from the stored value. The default 15 gives progress 4.
        intervalSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.talkingInterval", 15) / 3 - 1);

        sayTimeCheckBox = rootView.findViewById(R.id.sayTimeCheckBox);
        sayLabelCheckBox = rootView.findViewById(R.id.sayLabelCheckBox);
        // Checkbox states are restored before their listeners are attached, so restoring them
        // saves nothing.
        sayTimeCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.sayTheTime", true));
        sayLabelCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.sayTheLabel", true));

        sayTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.alarmclock.sayTheTime", isChecked).apply();
            }
        });
        sayLabelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.alarmclock.sayTheLabel", isChecked).apply();
            }
        });

        onlyEnglishCheckBox = rootView.findViewById(R.id.onlyEnglishCheckBox);
        onlyEnglishHint = rootView.findViewById(R.id.textOnlyEnglishHint);
        languageSupported = getArguments().getBoolean("isLanguageSupported", true);
        // Hidden when the language is unsupported or already English; the listener is attached
        // only when the option is shown.
        if (!languageSupported || MyAppClass.languageCode.equals("en")) {
            onlyEnglishCheckBox.setVisibility(View.GONE);
            onlyEnglishHint.setVisibility(View.GONE);
        } else {
            onlyEnglishCheckBox.setChecked(prefs.getBoolean("com.fux.alarmclock.onlyEnglish", false));
            onlyEnglishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.edit().putBoolean("com.fux.alarmclock.onlyEnglish", isChecked).apply();
                }
            });
        }

        return builder.create();
    }

    /**
     * Right-to-left only for the Hebrew codes he and iw; every other language, Arabic included,
     * gets left-to-right here.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw"))
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

}
