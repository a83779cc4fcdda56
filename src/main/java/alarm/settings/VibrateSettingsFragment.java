/*
 * Offers the same vibrate length and time-between-vibrates settings as a fragment page, using the
 * light layout with no theme tinting. onCreate fetches preferences. onCreateView restores both
 * bars from their stored values and attaches touch listeners that save on release. onStart sets
 * the root's layout direction from the app language.
 */
package alarm.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.views.SeekBarHintVibrate;

public class VibrateSettingsFragment extends Fragment {

    Activity activity;
    SharedPreferences preferences;

    SeekBarHintVibrate vibrateLengthSeekBar;
    SeekBarHintVibrate timeBetweenVibratesSeekBar;

    View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.vibrate_settings,null);
        rootView = view;
        vibrateLengthSeekBar = view.findViewById(R.id.vibrateLengthSeek);
        // Saves (position + 1) * 100 only on release. Returning false leaves the drag itself to
        // the bar.
        vibrateLengthSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == (MotionEvent.ACTION_UP)) {
                    view.performClick();
                    int progress = (vibrateLengthSeekBar.getProgress() + 1) * 100;

                    preferences.edit().putInt("com.fux.alarmclock.vibrateLength", progress).apply();
                }
                return false;
            }
        });

        timeBetweenVibratesSeekBar = view.findViewById(R.id.timeBetweenVibratesSeek);
        timeBetweenVibratesSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == (MotionEvent.ACTION_UP)) {
                    v.performClick();
                    int progress = (timeBetweenVibratesSeekBar.getProgress() + 1) * 100;
                    preferences.edit().putInt("com.fux.alarmclock.timeBetweenVibrates", progress).apply();
                }
                return false;
            }
        });

        // The default 500 restores position 4 and the default 1000 restores position 9. A stored
        // 550 also restores position 4, because integer division drops the remainder.
        int vibratelength = preferences.getInt("com.fux.alarmclock.vibrateLength",500);
        int vibratesSeekVal = vibratelength / 100 - 1;
        vibrateLengthSeekBar.setProgress(vibratesSeekVal);
        int timeBetweenVibratesLength = preferences.getInt("com.fux.alarmclock.timeBetweenVibrates",1000);
        int timeBetweenVibratesSeekVal = timeBetweenVibratesLength / 100 - 1;
        timeBetweenVibratesSeekBar.setProgress(timeBetweenVibratesSeekVal);


        // For right-to-left locales the root and both bars are pinned left-to-right; the root's
        // setting lasts only until onStart.
        if(AlarmUtils.isRtlUserLocale()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        if(AlarmUtils.isRtlUserLocale()) {
            timeBetweenVibratesSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            vibrateLengthSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView, so the root direction set there is replaced: he, iw and ar get
        // right-to-left, and every other code gets left-to-right.
        if (MyAppClass.languageCode.equals("he")
                || MyAppClass.languageCode.equals("iw")
                || MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
