/*
 * Wake-up check screen opened by the worker for quick alarms. It hosts AlarmDismissFragment on a
 * transparent theme, and back is ignored. The orientation is locked like the alert screen's:
 * phones to portrait, and tablets to landscape when the stored value equals portrait (the default
 * 1), otherwise to portrait.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.SingleFragmentActivity;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/**
 * Screen that asks the user to confirm being awake.
 */
public class CheckIAmAwakeActivity extends SingleFragmentActivity{

    SharedPreferences preferences;


    /**
     * Empty override: back never leaves this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Set before super.onCreate so the transparent theme applies to the window.
        setTheme(R.style.AppTheme_Transparent);
        super.onCreate(savedInstanceState);

        // screen view tracking
        MyAppClass app = (MyAppClass) this.getApplication();
        AnalyticsConfig t = app.getTracker();
        HitBuilders.create()
                .newScreenView("/CheckIAmAwakeActivity")
                .send(t);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {

            if (preferences.getInt("com.fux.alarmclock.tabletOrientation", 1) ==
                    Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        // The worker puts the alarm id under "id"; without it the fragment is created with no
        // arguments.
        int passedAlertId = getIntent().getIntExtra("id", -1);

        if (passedAlertId != -1) {
            return AlarmDismissFragment.newInstance(passedAlertId);
        } else {
            return new AlarmDismissFragment();
        }
    }

}
