/*
 * Shows the battery help fragment under a themed toolbar and sends both the back key and the
 * toolbar's up button to that fragment's handleBack. onCreate applies the stored theme and window
 * transitions before inflating the layout. It then sets the orientation, colours the toolbar by
 * the stored theme number and places a new BatteryHelpFragment in the container.
 */
package com.telnovio.alarmclocknew;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class TroubleshootingActivity extends AppCompatActivity {

    /**
     * Set at the end of onCreate; while it is null, back falls through to the default behaviour.
     */
    BatteryHelpFragment fragment;
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        if(fragment != null)
            fragment.handleBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the screen name for the Analytics.
        AnalyticsConfig analyticsConfig = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/TroubleshootingActivity").send(analyticsConfig);

        // Load the preferred theme. (Please note: Theme must be set before anything gets
        // inflated, which means the content must not yet be set either!
        int theme = prefs.getInt("com.fux.alarmclock.themeColor", 6);
        setTheme(AlarmUtils.getThemeStyle(prefs));

        Window window = getWindow();
        window.setAllowEnterTransitionOverlap(true);
        // requestFeature has to run before setContentView below, or Android throws.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setExitTransition(new Explode());
        window.setEnterTransition(new Explode());
        setContentView(R.layout.activity_troubleshoot);


        // On tablets, a stored value of 1 (also the default) means landscape and anything else
        // portrait; phones are always portrait.
        if(this.getResources().getBoolean(R.bool.is_tablet)){
            if(prefs.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        theme = prefs.getInt("com.fux.alarmclock.themeColor", 6);

        // Init Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {

            toolbar.setTitle(R.string.troubleshooting);
            // Theme numbers 1 to 8 each pick a toolbar colour. With 6 as the default, an unset
            // preference gives dark purple, and any other number leaves the toolbar's own
            // background.
            switch (theme) {
                case 1:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue));
                    break;
                case 2:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_red));
                    break;
                case 3:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_orange));
                    break;
                case 4:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_yellow));
                    break;
                case 5:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_green));
                    break;
                case 6:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_purple));
                    break;
                case 7:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_turqiouse));
                    break;
                case 8:
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_bluegrey));
                    break;
                default:
                    break;
            }
            toolbar.setTitle(R.string.help);

            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar's action bar here because
            // setSupportActionBar was just given a non-null toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // With the night theme the toolbar loses its shadow, and in non-RTL languages the up
            // arrow uses ic_ab_back_material; for he, iw and ar the default indicator stays.
            if(AlarmUtils.isNightTheme(prefs)) {
                toolbar.setElevation(0);
                if(!MyAppClass.languageCode.equals("he") && !MyAppClass.languageCode.equals("iw") && !MyAppClass.languageCode.equals("ar")) {
                    getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_ab_back_material));
                }
            }
        }

        // Display fragment.
        fragment = new BatteryHelpFragment();
        // A new fragment replaces whatever the container holds, also when the activity is
        // recreated, and the field keeps this instance for back handling.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.troubleshooting_fragment_container, fragment, "Troubleshooting")
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The up button behaves exactly like the back key.
            case android.R.id.home:
                if(fragment != null)
                    fragment.handleBack();
                else
                    super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
