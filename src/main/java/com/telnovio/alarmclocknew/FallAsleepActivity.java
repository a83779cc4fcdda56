/*
 * Sets up a themed screen for sleep sounds. It logs a screen view, picks the dark or light
 * container layout, fixes the orientation, colours the toolbar, and then makes sure exactly one
 * SleepSoundsFragment is attached under the tag "SleepSounds". The key, Back and home handlers all
 * forward to that fragment through the field set at the end of onCreate. When the field is null,
 * they fall back to the default handling.
 */
package com.telnovio.alarmclocknew;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.Explode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

/**
 * Hosts the SleepSoundsFragment. The volume keys go to the fragment's adjustVolumeByKey, and Back
 * and the toolbar home button both go to its openAlarmList.
 */
public class FallAsleepActivity extends AppCompatActivity {
    /**
     * These default preferences supply the theme style, night mode, tablet orientation and toolbar
     * colour index.
     */
    SharedPreferences preferences;
    /**
     * This is set in onCreate, either found by its tag after a recreation or newly added. The key
     * and Back handlers check it for null.
     */
    SleepSoundsFragment sleepSoundsFragment;

    @Override
    public void onBackPressed() {
        // While the fragment exists, Back never reaches super, so leaving the screen is entirely
        // up to the fragment.
        if (sleepSoundsFragment != null) {
            sleepSoundsFragment.openAlarmList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys move the current mode's volume bar, which sets the music stream.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && sleepSoundsFragment != null) {
            sleepSoundsFragment.adjustVolumeByKey(keyCode);
            // Returning true consumes the key, so the default volume handling in super does not
            // also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The application must be MyAppClass, or this cast throws.
        AnalyticsConfig tracker = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/FallAsleepActivity").send(tracker);

        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        setTheme(AlarmUtils.getThemeStyle(preferences));

        getWindow().setAllowEnterTransitionOverlap(true);
        // requestFeature must be called before setContentView, or the window throws. The explode
        // transitions apply when this activity is entered or left with scene-transition options.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        getWindow().setEnterTransition(new Explode());
        if (AlarmUtils.isNightTheme(preferences)) {
            setContentView(R.layout.fragment_container_material_dark);
        } else {
            setContentView(R.layout.fragment_container_material_light);
        }
        // Tablets follow the stored orientation (1, the default, is landscape); phones are
        // always portrait.
        if (getResources().getBoolean(R.bool.twopanes)) {
            if (preferences.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            // The stored colour index defaults to 6. Any value outside 1 to 8 matches no case and
            // leaves the layout's own toolbar background.
            switch (preferences.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 1:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    break;
                case 2:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_green_dark));
                    break;
                case 3:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_orange_light));
                    break;
                case 4:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_blue_bright));
                    break;
                case 5:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_purple));
                    break;
                case 6:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_blue_primary));
                    break;
                case 7:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_red_primary));
                    break;
                case 8:
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_purple_primary));
                    break;
            }
            tb.setTitle(R.string.fall_asleep_title);
            // The toolbar becomes the action bar first, so getSupportActionBar returns it. Its
            // home arrow then raises android.R.id.home, which onOptionsItemSelected handles.
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation the fragment manager has put the fragment back already.
        sleepSoundsFragment = (SleepSoundsFragment) getSupportFragmentManager().findFragmentByTag("SleepSounds");
        // Only a first start adds the fragment. Replacing with the tag lets the lookup above find
        // it after a recreation, so no duplicate is stacked.
        if (sleepSoundsFragment == null) {
            sleepSoundsFragment = new SleepSoundsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, sleepSoundsFragment, "SleepSounds")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button behaves exactly like onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
