/*
 * Hosts the alarm editing screen. onCreate applies the saved theme, window transitions and
 * orientation, then places one AlarmEditFragment in the fragment container. createFragment builds
 * that fragment from an optional alarm id extra. The activity keeps a reference to it so a back
 * press can first hide its time settings.
 */
package com.telnovio.alarmclocknew;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

public class AlarmActivity extends FragmentActivity {

    AlarmEditFragment alarmFragment;
    SharedPreferences prefs;

    protected Fragment createFragment() {
        // -1 marks a missing extra, which opens a blank editor; any other id opens the editor for
        // that alarm.
        int alarmId = getIntent().getIntExtra("com.fux.alarmclock.alarm_id", -1);
        if (alarmId != -1) {
            alarmFragment = AlarmEditFragment.newInstance(alarmId);
        } else {
            alarmFragment = new AlarmEditFragment();
        }
        return alarmFragment;
    }

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void onBackPressed() {
        // alarmFragment is only set by createFragment, so after a restore where the fragment
        // already existed it stays null and this step is skipped.
        if (alarmFragment != null) {
            alarmFragment.hideTimeSettings();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears the alert-screen flag each time this screen is created.
        prefs.edit().putBoolean("alertScreenIsOpen", false).apply();
        AnalyticsConfig config = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/AlarmActivity").send(config);

        // Theme and window features are set before super.onCreate and setContentView, because
        // requestFeature must run before any content is added.
        setTheme(AlarmUtils.getThemeStyle(prefs));

        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Explode());
        getWindow().setExitTransition(new Explode());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // A fragment is only added when none was restored into the container, so a recreated
        // activity does not stack a second editor.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Tablets follow the saved orientation, where 1 (also the default) means landscape and
            // any other value means portrait; phones are always portrait.
            if (prefs.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
