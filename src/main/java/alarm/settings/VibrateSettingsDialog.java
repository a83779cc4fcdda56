/*
 * Shows a dialog with two hint seek bars that set the vibrate length and the time between
 * vibrates; both are stored in the default shared preferences in steps of 100. onCreateDialog
 * picks the dialog style and layout according to whether the night theme is on, restores both
 * bars, and tints them by the theme color number. Each bar saves its value when a touch is
 * released. onStart then makes the window background transparent in the night theme and sets the
 * root's layout direction from the app language.
 */
package alarm.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.telnovio.alarmclocknew.AlarmUtils;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.R;
import com.telnovio.alarmclocknew.views.SeekBarHintVibrate;

public class VibrateSettingsDialog extends DialogFragment {

    Context context;
    SharedPreferences preferences;

    SeekBarHintVibrate vibrateLengthSeekBar;
    SeekBarHintVibrate timeBetweenVibratesSeekBar;

    View rootView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        context = getActivity();

        AlertDialog.Builder builder;

        // In the night theme the builder gets a themed context. Theme numbers 5 to 8 each map to
        // their own style, and any other number falls back to orange, as 6 does.
        if(AlarmUtils.isNightTheme(preferences)) {
            int whichTheme;
            switch(preferences.getInt("com.fux.alarmclock.themeColor", 6)){
                case 6:
                    whichTheme = R.style.AlertDialogCustomOrange;
                    break;
                case 5:
                    whichTheme = R.style.AlertDialogCustomGreen;
                    break;
                case 7:
                    whichTheme = R.style.AlertDialogCustomRed;
                    break;
                case 8:
                    whichTheme = R.style.AlertDialogCustomBlue;
                    break;
                default:
                    whichTheme = R.style.AlertDialogCustomOrange;
                    break;
            }
            ContextThemeWrapper ctw = new ContextThemeWrapper(context, whichTheme);
            builder = new AlertDialog.Builder(ctw);
        }
        else builder = new AlertDialog.Builder(context);
        final View view;
        // The night check is repeated here. The dark layout must contain views with the same ids,
        // because the lookups below are shared by both layouts.
        if(AlarmUtils.isNightTheme(preferences))
            view = getActivity().getLayoutInflater().inflate(R.layout.vibrate_settings_dark, null);
        else
            view = getActivity().getLayoutInflater().inflate(R.layout.vibrate_settings, null);

        builder.setView(view)
                .setTitle(getResources().getString(R.string.vibrate_settings));
        rootView = view;
        vibrateLengthSeekBar = view.findViewById(R.id.vibrateLengthSeek);
        // Saves only on ACTION_UP and returns false, so the bar still receives every touch and
        // moves normally. Position p is stored as (p + 1) * 100, so position 4 is stored as 500.
        vibrateLengthSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == (MotionEvent.ACTION_UP)) {
                    // performClick keeps click and accessibility handling working on a view that
                    // has a custom touch listener.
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

        // Inverse of the save mapping: the default 500 gives position 4 and 1000 gives 9. Integer
        // division drops anything below a full step, so 550 also gives 4.
        int vibratelength = preferences.getInt("com.fux.alarmclock.vibrateLength",500);
        int vibratesSeekVal = vibratelength / 100 - 1;
        vibrateLengthSeekBar.setProgress(vibratesSeekVal);
        int timeBetweenVibratesLength = preferences.getInt("com.fux.alarmclock.timeBetweenVibrates",1000);
        int timeBetweenVibratesSeekVal = timeBetweenVibratesLength / 100 - 1;
        timeBetweenVibratesSeekBar.setProgress(timeBetweenVibratesSeekVal);


        // For right-to-left user locales the bars are pinned left-to-right so they do not flip.
        // The root's direction set here is replaced again in onStart.
        if(AlarmUtils.isRtlUserLocale()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            timeBetweenVibratesSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            vibrateLengthSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Only theme numbers 5 to 8 replace the progress drawable; for any other number the
        // layout's own drawable stays.
        switch (preferences.getInt("com.fux.alarmclock.themeColor",6)) {
            case 6:
                timeBetweenVibratesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.seekbar_orange));
                vibrateLengthSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_orange));
                break;
            case 5:
                timeBetweenVibratesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_green));
                vibrateLengthSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_green));
                break;
            case 7:
                timeBetweenVibratesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_red));
                vibrateLengthSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_red));
                break;
            case 8:
                timeBetweenVibratesSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_blue));
                vibrateLengthSeekBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_blue));
                break;
        }
        if(AlarmUtils.isNightTheme(preferences)) {
            // SRC_IN repaints the thumb in the theme's text color while keeping its shape.
            timeBetweenVibratesSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(preferences)), PorterDuff.Mode.SRC_IN);
            vibrateLengthSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), AlarmUtils.getTextColorForTheme(preferences)), PorterDuff.Mode.SRC_IN);
        }

        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Both getDialog and its window are checked before use, since either can be null.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (AlarmUtils.isNightTheme(preferences)) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // Runs after onCreateDialog, so this direction replaces the root direction set there. The
        // bars keep the left-to-right direction that was set on them directly.
        if (MyAppClass.languageCode.equals("he")
                || MyAppClass.languageCode.equals("iw")
                || MyAppClass.languageCode.equals("ar")) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
