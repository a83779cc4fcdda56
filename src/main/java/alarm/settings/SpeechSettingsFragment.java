/*
 * Builds a settings page for spoken announcements: the delay before speaking starts, how often the
 * time is repeated, whether the time and the label are spoken, and an English-only option.
 * onCreate loads preferences and picks the highlight color that both label update methods use.
 * onCreateView restores every control from preferences and wires up its listener. The two seek
 * bars redraw their labels while dragging but write preferences only when the drag ends, while the
 * check boxes write on every change. The English-only row depends on the flag passed to
 * newInstance and is hidden when that flag is false or the app language is English.
 */
package alarm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;

public class SpeechSettingsFragment extends Fragment {

    /**
     * A color resource id, not a color value; it is resolved with ContextCompat when spans are
     * built, so onCreate must run before either update method.
     */
    int themeColorRes;

    CheckBox sayTheTimeCheckBox;
    CheckBox sayTheLabelCheckBox;
    CheckBox onlyEnglishCheckBox;
    TextView onlyEnglishLabel;
    boolean languageSupported;

    Activity context;
    SharedPreferences preferences;

    TextView talkingIntervalLabel;
    SeekBar talkingIntervalSeekBar;

    TextView startTalkingLabel;
    SeekBar startTalkingSeekBar;

    View rootView;

    /**
     * Shows the interval in minutes with the number highlighted, or the never text when the bar
     * sits at its maximum. The branch reads the bar itself, so the bar must be looked up before
     * this runs, and the value argument is ignored in the never case.
     */
    private void updateTalkingIntervalText(int value) {
        String str = getResources().getString(R.string.say_time_every);
        int wordLen = 1;
        // the last seek bar position means "never"
        if(talkingIntervalSeekBar.getProgress() == talkingIntervalSeekBar.getMax()) {
            str = getResources().getString(R.string.never);
            wordLen = str.length();
        }
        else if(value >= 10)
            wordLen = 2;
        // The number is taken to start at the prefix length plus one separator character, so the
        // formatted string must begin with the say_time_every text followed by exactly one
        // character. In the never case xPos is 0 and wordLen is the whole length, so the entire
        // word is styled.
        int xPos = str.length() + 1;
        if(talkingIntervalSeekBar.getProgress() != talkingIntervalSeekBar.getMax())
            str = getResources().getString(R.string.say_time_every_minutes_x, value);
        else
            xPos = 0;
        Spannable spanStr = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeColorRes));
        spanStr.setSpan(colorSpan, xPos, xPos + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        spanStr.setSpan(bss, xPos, xPos + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        talkingIntervalLabel.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * Uses the same prefix-length rule as the interval label: the span starts after the
     * start_saying_after text plus one character. For the default 5 one character is styled; for
     * 12, two are.
     */
    private void updateStartTalkingText(int value) {
        String str = getResources().getString(R.string.start_saying_after);
        int barLen = (str.length() + 1);
        int wordLen = 1;
        if(value >= 10)
            wordLen = 2;
        // The value is passed as a string, so this resource's placeholder must accept a string
        // argument.
        str = getResources().getString(R.string.after_x_seconds, Integer.toString(value));
        Spannable spanStr = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), themeColorRes));
        spanStr.setSpan(colorSpan, barLen, barLen + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        spanStr.setSpan(bss, barLen, barLen + wordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startTalkingLabel.setText(spanStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * The flag travels in the argument bundle, which the framework keeps across fragment
     * recreation. onCreateView reads it back and treats a missing key as true.
     */
    public static SpeechSettingsFragment newInstance(boolean isLanguageSupported) {
        SpeechSettingsFragment fragment = new SpeechSettingsFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("isLanguageSupported", isLanguageSupported);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();

        // Theme numbers 1 to 4 have their own label color here; the others take the theme's accent.
        switch (preferences.getInt("com.fux.alarmclock.themeColor",6)) {
            case 2:
                themeColorRes = R.color.greenText;
                break;
            case 4:
                themeColorRes = R.color.limeText;
                break;
            case 1:
                themeColorRes = R.color.redText;
                break;
            case 3:
                themeColorRes = R.color.purpleText;
                break;
            default:
                themeColorRes = AlarmUtils.getThemeAccent(preferences);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.settings_speech,null);
        rootView = view;
        // context was set in onCreate, which the fragment lifecycle runs before onCreateView.
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));


        startTalkingLabel = view.findViewById(R.id.startTalkingLabel);
        startTalkingSeekBar = view.findViewById(R.id.startTalkingSeek);
        // The label is drawn from the stored seconds. The bar holds seconds minus 3, so the
        // default 5 becomes position 2, and position p means p + 3 seconds.
        updateStartTalkingText(preferences.getInt("com.fux.alarmclock.startTalkingAfter", 5));
        startTalkingSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.startTalkingAfter",5)- 3);
        startTalkingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateStartTalkingText(startTalkingSeekBar.getProgress() + 3);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Written only when the user lifts off, so intermediate drag positions never reach
                // preferences.
                preferences.edit().putInt("com.fux.alarmclock.startTalkingAfter", startTalkingSeekBar.getProgress()+3).apply();
            }
        });

        talkingIntervalLabel = view.findViewById(R.id.talkingIntervalLabel);
        talkingIntervalSeekBar = view.findViewById(R.id.talkingIntervalSeek);
        // At this point the bar still has the layout's position, so the never check inside uses
        // that position; the restore below corrects the label.
        updateTalkingIntervalText(preferences.getInt("com.fux.alarmclock.talkingInterval",15));
        // Attached before the setProgress call below, so that restoring the position, when it
        // changes, redraws the label through this listener without saving anything.
        talkingIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position p maps to (p + 1) * 3 minutes, so position 4 is 15.
                updateTalkingIntervalText((talkingIntervalSeekBar.getProgress()+1)*3);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.edit().putInt("com.fux.alarmclock.talkingInterval", (talkingIntervalSeekBar.getProgress()+1)*3).apply();
            }
        });
        // Inverse mapping: the default 15 gives 15 / 3 - 1 = 4. Integer division rounds down
        // values that are not multiples of 3, so 16 also gives 4.
        talkingIntervalSeekBar.setProgress(preferences.getInt("com.fux.alarmclock.talkingInterval",15)/3 -1);

        sayTheTimeCheckBox = view.findViewById(R.id.sayTheTimeCheckBox);
        sayTheLabelCheckBox = view.findViewById(R.id.sayTheLabelCheckBox);
        // The checked states are set before the listeners are attached, so restoring them does not
        // write back.
        sayTheTimeCheckBox.setChecked(preferences.getBoolean("com.fux.alarmclock.sayTheTime",true));
        sayTheLabelCheckBox.setChecked(preferences.getBoolean("com.fux.alarmclock.sayTheLabel",true));
        sayTheTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("com.fux.alarmclock.sayTheTime", isChecked).apply();
            }
        });
        sayTheLabelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("com.fux.alarmclock.sayTheLabel", isChecked).apply();
            }
        });

        onlyEnglishCheckBox = view.findViewById(R.id.onlyEnglishCheckBox);
        onlyEnglishLabel = view.findViewById(R.id.onlyEnglishLabel);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or be given arguments some other way.
        languageSupported = getArguments().getBoolean("isLanguageSupported", true);
        // When the passed flag is false or the language code is en, both views are hidden, no
        // listener is attached, and the stored value is left as it was.
        if(!languageSupported || MyAppClass.languageCode.equals("en")) {
            onlyEnglishCheckBox.setVisibility(View.GONE);
            onlyEnglishLabel.setVisibility(View.GONE);
        }
        else {
            onlyEnglishCheckBox.setChecked(preferences.getBoolean("com.fux.alarmclock.onlyEnglish", false));
            onlyEnglishCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preferences.edit().putBoolean("com.fux.alarmclock.onlyEnglish", isChecked).apply();
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the Hebrew codes he and iw switch this page to right-to-left.
        if (MyAppClass.languageCode.equals("he")
                || MyAppClass.languageCode.equals("iw")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
