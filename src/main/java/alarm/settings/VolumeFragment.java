/*
 * Embeds the same seven-choice duration picker as a plain fragment instead of a dialog, always
 * using the day layout and never applying a theme or tint. onCreate loads the default preferences
 * before onCreateView seeds the check from the stored value under the shared key. Each button
 * click stores its value and re-runs the selection. onStart then sets the layout direction from
 * the app language, replacing the direction chosen while building the view.
 */
package alarm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.R;

public class VolumeFragment extends Fragment {
    RadioButton button15Seconds, button30Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour;
    SharedPreferences prefs;
    Activity activity;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, whose selection step reads these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and always from the day layout, whatever theme is stored.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.volume_increase_dialog_day, null);
        rootView = dialogView;

        // Layout IDs button1 to button7 correspond, in order, to the stored values 15, 30, 45, 60,
        // 300, 600 and 3600.
        button15Seconds = dialogView.findViewById(R.id.button1);
        button15Seconds.setOnClickListener(volumeClickListener);
        button30Seconds = dialogView.findViewById(R.id.button2);
        button30Seconds.setOnClickListener(volumeClickListener);
        button45Seconds = dialogView.findViewById(R.id.button3);
        button45Seconds.setOnClickListener(volumeClickListener);
        button1Minute = dialogView.findViewById(R.id.button4);
        button1Minute.setOnClickListener(volumeClickListener);
        button5Minutes = dialogView.findViewById(R.id.button5);
        button5Minutes.setOnClickListener(volumeClickListener);
        button10Minutes = dialogView.findViewById(R.id.button6);
        button10Minutes.setOnClickListener(volumeClickListener);
        button1Hour = dialogView.findViewById(R.id.button7);
        button1Hour.setOnClickListener(volumeClickListener);

        updateSelection();

        // A right-to-left user locale first gets left-to-right; onStart decides the final
        // direction.
        if (AlarmUtils.isRtlUserLocale()) {
            dialogView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Right-to-left only for he, iw or ar; onStart runs after onCreateView, so this wins over
        // the earlier setting.
        if (MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") ||
                MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Only buttons[0] is checked; later elements never change state.
     */
    private void checkFirstButton(RadioButton[] buttons){
        buttons[0].setChecked(true);
    }

    /**
     * The default 30 checks button30Seconds. Each array lists the chosen button first, and only
     * that position matters. Stored values other than the seven listed change nothing.
     */
    private void updateSelection() {
        switch(prefs.getInt("com.fux.alarmclock.timeTillAlarmVolume", 30)) {
            case 15:
                checkFirstButton(new RadioButton[]{button15Seconds, button30Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 30:
                checkFirstButton(new RadioButton[]{button30Seconds, button15Seconds, button45Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 45:
                checkFirstButton(new RadioButton[]{button45Seconds, button15Seconds, button30Seconds, button1Minute, button5Minutes, button10Minutes, button1Hour});
                break;
            case 60:
                checkFirstButton(new RadioButton[]{button1Minute, button15Seconds, button30Seconds, button45Seconds, button5Minutes, button10Minutes, button1Hour});
                break;
            case 300:
                checkFirstButton(new RadioButton[]{button5Minutes, button15Seconds, button45Seconds, button1Minute, button30Seconds, button10Minutes, button1Hour});
                break;
            case 600:
                checkFirstButton(new RadioButton[]{button10Minutes, button15Seconds, button30Seconds, button1Minute, button5Minutes, button45Seconds, button1Hour});
                break;
            case 3600:
                checkFirstButton(new RadioButton[]{button1Hour, button15Seconds, button30Seconds, button45Seconds, button5Minutes, button10Minutes, button1Minute});
                break;
        }
    }

    /**
     * Every click, known ID or not, ends with updateSelection. Because apply changes the in-memory
     * values right away, the re-check sees the new number: a click on button5 stores 300 and
     * checks button5Minutes.
     */
    View.OnClickListener volumeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Check which radio button was clicked and select the appropriate setting

            if (v.getId() == R.id.button1) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 15).apply();
            } else if (v.getId() == R.id.button2) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 30).apply();
            } else if (v.getId() == R.id.button3) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 45).apply();
            } else if (v.getId() == R.id.button4) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 60).apply();
            } else if (v.getId() == R.id.button5) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 300).apply();
            } else if (v.getId() == R.id.button6) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 600).apply();
            } else if (v.getId() == R.id.button7) {
                prefs.edit().putInt("com.fux.alarmclock.timeTillAlarmVolume", 3600).apply();
            }

            updateSelection();
        }
    };
}
