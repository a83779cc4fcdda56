/*
 * Shows the FAQ screen. onCreate reads the default shared preferences to pick the theme, window
 * transitions, layout, screen orientation and toolbar colour, then places a HelpFragment in the
 * container. Back presses and the toolbar's up button take the same path: they ask that fragment
 * to open the alarm list, and use the default back behaviour only while no fragment has been
 * created.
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

public class FaqActivity extends AppCompatActivity {
    /**
     * Loaded first in onCreate, because the theme, layout, orientation and toolbar colour all read
     * from it.
     */
    SharedPreferences preferences;
    @Override
    public void onBackPressed(){
        // faqFragment is assigned at the end of onCreate, so once the activity is created this
        // always delegates to HelpFragment.openAlarmList instead of running the default back
        // handling.
        if(faqFragment!=null){
            faqFragment.openAlarmList();
        }
        else{
            super.onBackPressed();
        }

    }
    HelpFragment faqFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // [ANALYTICS COLLECT]
        AnalyticsConfig tracker = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/FaqActivity").send(tracker);
        // [END analytics COLLECT]



        int themeTitleRes = AlarmUtils.getThemeStyle(preferences);
        // setTheme must come before any view is inflated; the style id comes from
        // AlarmUtils.getThemeStyle using the stored preferences.
        setTheme(themeTitleRes);

        getWindow().setAllowEnterTransitionOverlap(true);
        // requestFeature has to be called before setContentView, or the platform throws; the
        // Explode transitions apply when this activity is entered and left.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        getWindow().setEnterTransition(new Explode());
        if(AlarmUtils.isNightTheme(preferences)){
            setContentView(R.layout.fragment_container_material_dark);
        }
        else {
            setContentView(R.layout.fragment_container_material_light);
        }
        // Where R.bool.twopanes is true, the stored orientation is honoured: the default 1 gives
        // landscape and any other stored value gives portrait. Single-pane layouts are always
        // locked to portrait.
        if(getResources().getBoolean(R.bool.twopanes)){
            int tabletOrientation = preferences.getInt("com.fux.alarmclock.tabletOrientation", 1);
            if(tabletOrientation == 1){
                // landscape mode
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else{
                // portrait mode
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        // The default 6 selects theme_blue_primary. A stored value outside 1 to 8 matches no case
        // and leaves the toolbar background from the layout.
        int themeColor = preferences.getInt("com.fux.alarmclock.themeColor", 6);
        Toolbar tb = findViewById(R.id.toolbar);
        // If the inflated layout has no toolbar, no action bar is installed, so the title, up
        // button and logo setup are all skipped.
        if(tb!=null){
            switch (themeColor){
                case 1:
                    //red
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    break;
                case 2:
                    //green
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_green_dark));
                    break;
                case 3:
                    //orange
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_orange_light));
                    break;
                case 4:
                    //aqua
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_blue_bright));
                    break;
                case 5:
                    //purple
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.holo_purple));
                    break;
                case 6:
                    //blue
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_blue_primary));
                    break;
                case 7:
                    //grapefrtuit red
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_red_primary));
                    break;
                case 8:
                    //dark purple
                    tb.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_purple_primary));
                    break;
            }
            tb.setTitle(R.string.faq);
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The logo replaces the up arrow only with the night theme, and never for Hebrew ("he" or the
            // legacy "iw") or Arabic.
            if(AlarmUtils.isNightTheme(preferences) &&
                    !MyAppClass.languageCode.equals("he")
                    && !MyAppClass.languageCode.equals("iw")
                    && !MyAppClass.languageCode.equals("ar")){
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.toolbar_logo_old_version));
            }
        }
        // Each onCreate, including one after recreation, replaces whatever is in R.id.container
        // with a new instance tagged FAQ.
        faqFragment = new HelpFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(
                R.id.container
                ,faqFragment,"FAQ")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The up button follows the same route as onBackPressed and returns true so the item
            // counts as handled; other items go to the default handling.
            case android.R.id.home:

                if(faqFragment!=null){
                    faqFragment.openAlarmList();
                }
                else{
                    super.onBackPressed();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
