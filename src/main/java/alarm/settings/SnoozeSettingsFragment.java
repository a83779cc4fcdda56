/*
 * Shows the snooze settings screen and keeps each control in step with the default shared
 * preferences: snooze length, maximum snooze count, snooze button size and two boolean options.
 * onCreate must run before onCreateView, because it loads prefs and the accent colour resource
 * that the label highlighting and the button tints use. Each seek bar maps its progress to a
 * stored value with a fixed offset. It redraws its highlighted label on every change and saves
 * when the user lets go or taps a plus or minus button. onStart, which runs after onCreateView,
 * sets the root layout direction from the app language code.
 */
package alarm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;

public class SnoozeSettingsFragment extends Fragment {

    TextView snoozeTimeText;
    TextView maxSnoozesText;

    SeekBar snoozeTimeSeekBar;
    SeekBar maxSnoozesSeekBar;

    CheckBox individualSnoozeCheckBox;
    CheckBox cancelSnoozeCheckBox;

    Activity activity;
    SharedPreferences prefs;

    RadioButton smallSizeButton;
    RadioButton mediumSizeButton;
    RadioButton largeSizeButton;

    View rootView;
    Button snoozeTimeIncreaseButton;
    Button snoozeTimeDecreaseButton;
    Button maxSnoozesIncreaseButton;
    Button maxSnoozesDecreaseButton;
    /**
     * Holds a colour resource id, not a resolved colour; every use passes it through ContextCompat
     * to get the actual colour or colour list.
     */
    int accentColor;
    /**
     * Shared by the three size radio buttons; stores 1, 2 or 3 for small, medium or large, then
     * re-reads the preference to check the matching button. A view with any other id stores
     * nothing but still triggers the refresh.
     */
    View.OnClickListener snoozeSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.smallSizeButton)
                prefs.edit().putInt("com.fux.snoozeButtonSize", 1).apply();
            else if (view.getId() == R.id.mediumSizeButton)
                prefs.edit().putInt("com.fux.snoozeButtonSize", 2).apply();
            else if (view.getId() == R.id.largeSizeButton)
                prefs.edit().putInt("com.fux.snoozeButtonSize", 3).apply();

            updateSnoozeSizeSelection();
        }
    };

    /**
     * Builds the label from the start description, a space and the count, and highlights only the
     * count in bold accent colour. The count is progress plus one; from 10 up the unlimited text
     * replaces it and the highlight widens to that text's full length. Example: progress 4 gives
     * "5" and highlights one character right after the space; progress 9 gives 10, so the
     * unlimited text is shown.
     */
    private void updateMaxSnoozesText() {
        int startBoldIndex;
        int endBoldIndex;

        String unlimited = getResources().getString(R.string.moreInfo_alarmSettings_maxSnoozes_unlimitedDescription);
        String snoozes = getResources().getString(R.string.moreInfo_alarmSettings_maxSnoozes_startDescription);

        startBoldIndex = snoozes.length() + 1;
        endBoldIndex = 1;
        if (maxSnoozesSeekBar.getProgress() + 1 >= 10) {
            endBoldIndex = unlimited.length();
        }

        String value = Integer.toString(maxSnoozesSeekBar.getProgress() + 1);

        // Only counts below 10 are turned into Arabic digits; the unlimited text is used as it is.
        if (maxSnoozesSeekBar.getProgress() + 1 >= 10) {
            value = unlimited;
        } else if (MyAppClass.languageCode.equals("ar")) {
            value = AlarmUtils.toArabicDigits(value);
        }

        String finalString = getResources().getString(R.string.moreInfo_alarmSettings_maxSnoozes_startDescription) + " " + value;

        Spannable spannable = new SpannableString(finalString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        maxSnoozesText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Formats the minutes into the snooze time string and highlights the number. The highlight
     * starts at the length of the description text plus a per-language offset and covers one
     * digit, or two from 10 up. Example: in a language with no special case and snoozeTime 12, the
     * highlight runs two characters from description length + 1. Japanese and Chinese add no
     * offset.
     */
    private void updateSnoozeTimeText(int snoozeTime) {
        String time = getResources().getString(R.string.moreInfo_alarmSettings_snoozeTime_description);
        int startBoldIndex = time.length();
        // Where the number starts differs between translations
        if (!MyAppClass.languageCode.equals("ja") && !MyAppClass.languageCode.equals("zh")) {
            if (MyAppClass.languageCode.equals("ar") || MyAppClass.languageCode.equals("pl") || MyAppClass.languageCode.equals("ro") || MyAppClass.languageCode.equals("sk")) {
                if (MyAppClass.languageCode.equals("pl") || MyAppClass.languageCode.equals("pl"))
                    startBoldIndex += 12;
                else if (MyAppClass.languageCode.equals("sk"))
                    startBoldIndex -= 7;
                else startBoldIndex += 2;
            } else startBoldIndex += 1;
        }

        int endBoldIndex = 1;
        if (snoozeTime >= 10) {
            endBoldIndex = 2;
        }

        String value = Integer.toString(snoozeTime);
        // The highlight width was taken from the integer before this conversion.
        if (MyAppClass.languageCode.equals("ar")) {
            value = AlarmUtils.toArabicDigits(value);
        }

        String finalString = getResources().getString(R.string.moreInfo_alarmSettings_snoozeTime_minutes, value);
        Spannable spannable = new SpannableString(finalString);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), accentColor)), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), startBoldIndex, endBoldIndex + startBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snoozeTimeText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Checks only the first element; callers order each array so the button for the stored size
     * comes first.
     */
    private void checkFirstButton(RadioButton[] buttons) {
        buttons[0].setChecked(true);
    }

    /**
     * A stored value outside 1 to 3 leaves every button as it is.
     */
    private void updateSnoozeSizeSelection() {
        switch (prefs.getInt("com.fux.snoozeButtonSize", MyAppClass.defaultSnoozeButtonSize)) {
            case 1:
                checkFirstButton(new RadioButton[]{smallSizeButton, mediumSizeButton, largeSizeButton});
                break;
            case 2:
                checkFirstButton(new RadioButton[]{mediumSizeButton, smallSizeButton, largeSizeButton});
                break;
            case 3:
                checkFirstButton(new RadioButton[]{largeSizeButton, mediumSizeButton, smallSizeButton});
                break;
        }
    }

    /**
     * Loads prefs, the host activity and the accent colour before onCreateView uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();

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
    }

    /**
     * Finds each control, restores it from prefs, then attaches listeners; where progress is set
     * before the listener exists, the label is drawn by a direct call instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout parameters apply; the same view is also
        // kept in the field for onStart.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_snoozesettings, null);
        this.rootView = rootView;

        snoozeTimeText = rootView.findViewById(R.id.textSnoozeTime);
        // Drawn from the stored value directly, so this does not depend on the seek bar, which is
        // looked up on the next line.
        updateSnoozeTimeText(prefs.getInt("com.fux.alarmclock.snoozeTime", 10));
        snoozeTimeSeekBar = rootView.findViewById(R.id.snoozeTimeSeekBar);
        // Progress is minutes minus 3, so progress 0 means 3 minutes and the default 10 minutes is
        // progress 7.
        snoozeTimeSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.snoozeTime", 10) - 3);
        snoozeTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Redraws the label only; saving waits for onStopTrackingTouch so a drag writes
                // once.
                updateSnoozeTimeText(snoozeTimeSeekBar.getProgress() + 3);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs.edit().putInt("com.fux.alarmclock.snoozeTime", snoozeTimeSeekBar.getProgress() + 3).apply();
            }
        });

        snoozeTimeIncreaseButton = rootView.findViewById(R.id.snoozeTimeIncreaseButton);
        snoozeTimeDecreaseButton = rootView.findViewById(R.id.snoozeTimeDecreaseButton);
        ViewCompat.setBackgroundTintList(snoozeTimeIncreaseButton, ContextCompat.getColorStateList(
                activity, accentColor));
        ViewCompat.setBackgroundTintList(snoozeTimeDecreaseButton, ContextCompat.getColorStateList(
                activity, accentColor));

        // setProgress fires onProgressChanged, which redraws the label, but not
        // onStopTrackingTouch, so the new value is saved here right away. The getMax check keeps
        // both the bar and the stored value within range.
        snoozeTimeIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = snoozeTimeSeekBar.getProgress();
                if (progress < snoozeTimeSeekBar.getMax()) {
                    snoozeTimeSeekBar.setProgress(progress + 1);
                    prefs.edit().putInt("com.fux.alarmclock.snoozeTime",
                            snoozeTimeSeekBar.getProgress() + 3).apply();
                }
            }
        });

        // Works like the increase button, bounded below by progress 0, which stores 3 minutes.
        snoozeTimeDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = snoozeTimeSeekBar.getProgress();
                if (progress > 0) {
                    snoozeTimeSeekBar.setProgress(progress - 1);
                    prefs.edit().putInt("com.fux.alarmclock.snoozeTime",
                            snoozeTimeSeekBar.getProgress() + 3).apply();
                }
            }
        });

        maxSnoozesText = rootView.findViewById(R.id.textMaxSnoozes);
        maxSnoozesSeekBar = rootView.findViewById(R.id.maxSnoozesSeekBar);
        // Progress is the count minus 1, so the default 10 gives progress 9, shown as unlimited.
        // The label is drawn by the explicit call because the listener is attached only
        // afterwards.
        maxSnoozesSeekBar.setProgress(prefs.getInt("com.fux.alarmclock.maxSnoozesNumber", 10) - 1);
        updateMaxSnoozesText();
        maxSnoozesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateMaxSnoozesText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores progress + 1, so the unlimited setting is saved as a count of 10 or more.
                prefs.edit().putInt("com.fux.alarmclock.maxSnoozesNumber", maxSnoozesSeekBar.getProgress() + 1).apply();
            }
        });

        maxSnoozesIncreaseButton = rootView.findViewById(R.id.maxSnoozesIncreaseButton);
        maxSnoozesDecreaseButton = rootView.findViewById(R.id.maxSnoozesDecreaseButton);
        ViewCompat.setBackgroundTintList(maxSnoozesIncreaseButton, ContextCompat.getColorStateList(
                activity, accentColor));
        ViewCompat.setBackgroundTintList(maxSnoozesDecreaseButton, ContextCompat.getColorStateList(
                activity, accentColor));

        // Bounded by getMax and saved at once, as with the snooze time buttons.
        maxSnoozesIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = maxSnoozesSeekBar.getProgress();
                if (progress < maxSnoozesSeekBar.getMax()) {
                    maxSnoozesSeekBar.setProgress(progress + 1);
                    prefs.edit().putInt("com.fux.alarmclock.maxSnoozesNumber",
                            maxSnoozesSeekBar.getProgress() + 1).apply();
                }
            }
        });

        // Bounded below by progress 0, which stores a count of 1.
        maxSnoozesDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = maxSnoozesSeekBar.getProgress();
                if (progress > 0) {
                    maxSnoozesSeekBar.setProgress(progress - 1);
                    prefs.edit().putInt("com.fux.alarmclock.maxSnoozesNumber",
                            maxSnoozesSeekBar.getProgress() + 1).apply();
                }
            }
        });

        smallSizeButton = rootView.findViewById(R.id.smallSizeButton);
        mediumSizeButton = rootView.findViewById(R.id.mediumSizeButton);
        largeSizeButton = rootView.findViewById(R.id.largeSizeButton);
        // One listener serves all three buttons and tells them apart by view id.
        smallSizeButton.setOnClickListener(snoozeSizeListener);
        mediumSizeButton.setOnClickListener(snoozeSizeListener);
        largeSizeButton.setOnClickListener(snoozeSizeListener);
        updateSnoozeSizeSelection();

        individualSnoozeCheckBox = rootView.findViewById(R.id.individualSnoozeCheckBox);
        // The listener is attached before setChecked, so restoring the stored state writes that
        // same value back when it differs from the layout's initial state.
        individualSnoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.individualSnoozeSettings", isChecked).apply();
            }
        });
        individualSnoozeCheckBox.setChecked(prefs.getBoolean("com.fux.individualSnoozeSettings", false));

        // Under a right-to-left user locale, the root and both seek bars are forced left-to-right.
        // onStart later sets the root's direction again, so only the seek bars keep this setting.
        if (AlarmUtils.isRtlUserLocale()) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            maxSnoozesSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            snoozeTimeSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        //CheckBox for cancelling snooze enable/disable
        cancelSnoozeCheckBox = rootView.findViewById(R.id.cancelSnoozeCheckBox);
        // Here the state is restored before the listener exists, so restoring it saves nothing.
        cancelSnoozeCheckBox.setChecked(prefs.getBoolean("com.fux.isAllowedToCancelSnooze", true));
        cancelSnoozeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("com.fux.isAllowedToCancelSnooze", isChecked).apply();
            }
        });

        return rootView;
    }

    /**
     * Runs after onCreateView and overrides the root direction chosen there: right-to-left for
     * Hebrew (both he and iw) and Arabic, left-to-right otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw")
                || MyAppClass.languageCode.equals("ar"))
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
}
