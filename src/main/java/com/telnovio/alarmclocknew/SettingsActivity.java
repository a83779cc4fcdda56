/*
 * Hosts the settings screen and animates moves between settings pages in a two-pane layout, where
 * a list (slidingView) sits next to a top fragment container. navigateTo is the entry point that
 * SettingsFragment calls. If the container is already visible, swapFragment slides it out,
 * replaces its fragment and slides it back in. If it is hidden, slideToPage moves the list and
 * hands off to FragmentSwapListener and FragmentSwapTask. The shared slide animations are built
 * once in onCreate by loadAnimations, mirrored for Hebrew and Arabic language codes, and each use
 * sets their single listener just before starting them.
 */
package com.telnovio.alarmclocknew;

import alarm.settings.LaunchTimeFragment;
import alarm.settings.SnoozeSettingsFragment;
import alarm.settings.SpeechSettingsFragment;
import alarm.settings.VibrateSettingsFragment;
import alarm.settings.VolumeFragment;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.preference.PreferenceManager;

import com.safedk.android.utils.Logger;

public class SettingsActivity extends AppCompatActivity implements SettingsFragment.PageNavigator, SettingsFragment.LanguageListener {

    /**
     * True only when the layout has the settings_container view; the animation fields are loaded
     * only in that case.
     */
    boolean hasContainer;
    View slidingView;
    FrameLayout fragmentContainer;
    SharedPreferences prefs;
    /**
     * Set in onCreate for the he, iw and ar language codes; loadAnimations uses it to pick
     * mirrored slide directions.
     */
    boolean isRtl = false;
    Animation slideInAnimation = null;
    Animation slideOutAnimation = null;
    Animation fadeInAnimation  = null;
    /**
     * Last value reported through onLanguageChecked; it is passed to
     * SpeechSettingsFragment.newInstance whenever page 24 is shown.
     */
    boolean optionFlag;
    boolean animationsEnabled = true;
    /**
     * Requires loadAnimations to have run, since it uses slideOutAnimation and slideInAnimation.
     * Setting the listener here replaces any listener left by hideContainer or an earlier swap, so
     * only the latest request reacts when the slide-out ends.
     */
    private void swapFragment(final int page) {
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the container's layout space while its content is replaced out
                // of sight, unlike the GONE that hideContainer uses.
                fragmentContainer.setVisibility(View.INVISIBLE);
                FragmentManager manager =  getSupportFragmentManager();
                // Same page-to-fragment and tag mapping as FragmentSwapTask.run; a page number not
                // listed keeps the old fragment but still runs the slide-in.
                switch (page){
                    case 11:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new MathDifficultyFragment(),"MQSTAG").commit();
                        break;
                    case 12:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new SnoozeSettingsFragment(),"SSTAG").commit();
                        break;
                    case 13:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new VibrateSettingsFragment(),"VSTAG").commit();
                        break;
                    case 24:
                        manager.beginTransaction().replace(R.id.top_fragment_container, SpeechSettingsFragment.newInstance(optionFlag),"TATAG").commit();
                        break;
                    case 14:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new VolumeFragment(),"IVSTAG").commit();
                        break;
                    case 15:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new AutoDismissSettingsFragment(),"ADSTAG").commit();
                        break;
                    case 21:
                        manager.beginTransaction().replace(R.id.top_fragment_container, new LaunchTimeFragment(),"CIWUTAG").commit();
                        break;
                    default:
                        break;
                }
                // The slide-in listener is attached only after the fragment transaction is
                // committed, so the new content slides in and the container ends VISIBLE.
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fragmentContainer.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                fragmentContainer.startAnimation(slideInAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        fragmentContainer.startAnimation(slideOutAnimation);
    }

    /**
     * Chooses animation resources by isRtl: in RTL the content slides out with slide_out_from_left
     * and in from the right, otherwise the reverse. The slide-out accelerates (FastOutLinearIn)
     * and the slide-in decelerates (LinearOutSlowIn).
     */
    private void loadAnimations(){
        if(isRtl){
            this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_left);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_left);
            this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        } else {
            this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_right);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_right);
            this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        }
        this.slideInAnimation.setInterpolator(new LinearOutSlowInInterpolator());
        this.slideOutAnimation.setInterpolator(new FastOutLinearInInterpolator());
    }


    /**
     * Slides the container out and then sets it GONE, so it takes no layout space and later
     * navigateTo calls for a page go through slideToPage.
     */
    private void hideContainer(){
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fragmentContainer.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fragmentContainer.startAnimation(slideOutAnimation);
    }


    /**
     * Moves the list horizontally by its own current x offset over 200 ms. For a list at x = 300,
     * the animation ends 300 px to the left, or 300 px to the right for he, iw and ar. The
     * listener clears the container at the start and fills it after the end.
     */
    private void slideToPage(final int targetPage){
        float x;
        x = slidingView.getX();
        Animation slidePage2Away;
        if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
            slidePage2Away = new TranslateAnimation(0, x, 0, 0);
        } else {
            slidePage2Away = new TranslateAnimation(0, -x, 0, 0);
        }
        slidePage2Away.setDuration(200);
        final FragmentManager manager =  getSupportFragmentManager();
        slidePage2Away.setAnimationListener(new FragmentSwapListener(this,manager,targetPage));
        slidingView.startAnimation(slidePage2Away);
    }


    /**
     * Pages 11 to 15, 21 and 24 open a settings fragment. The visibility test is true only for
     * VISIBLE, so a shown container is swapped in place and an INVISIBLE or GONE one is reached by
     * sliding the list. Page 3 shares the app and page 4 starts a feedback email, neither touching
     * the layout. The listed closing pages hide the container, and any other number does nothing.
     */
    @Override
    public void navigateTo(final int targetPage) {

        switch (targetPage) {
            case 11:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 12:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 13:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 24:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 14:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 15:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 21:
                if (fragmentContainer.getVisibility() != View.INVISIBLE && fragmentContainer.getVisibility() != View.GONE){
                    swapFragment(targetPage);
                } else {
                    slideToPage(targetPage);
                }
                break;
            case 3:
                AlarmUtils.shareText(this,
                        getResources().getString(R.string.share_tip_title),
                        getResources().getString(R.string.share_app_text));
                break;

            case 4:
                AlarmUtils.sendFeedbackEmail(this);
                break;

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 100:
                hideContainer();
                break;
        }
    }


    /**
     * Only stores the flag; it takes effect the next time page 24 is opened.
     */
    @Override
    public void onLanguageChecked(boolean optionFlag ) {
        this.optionFlag = optionFlag;

    }

    /**
     * Logs the call, then returns without starting anything if intent is null; otherwise it starts
     * the intent with the given options bundle.
     */
    public static void startActivityWithLog(Context context, Intent intent, Bundle options){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");if (intent == null) return;
        context.startActivity(intent, options);}

    /**
     * Does not call super. It starts the alarm list with NEW_TASK and CLEAR_TASK, which clears the
     * current task, this activity included, and passes a scene transition bundle for the switch.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, AlarmListActivityMaterial.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityWithLog(this, intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the screen name for the Analytics.
        AnalyticsConfig analyticsConfig = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/SettingsActivity").send(analyticsConfig);

        prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is chosen from the stored preferences and applied before setContentView, so
        // the inflated layout uses it.
        setTheme(AlarmUtils.getThemeStyle(prefs));
        getWindow().setAllowEnterTransitionOverlap(true);
        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        getWindow().setEnterTransition(new android.transition.Explode());
        setContentView(R.layout.activity_settings);

        // Tablets read the stored orientation, where 1 (also the default when unset) means
        // landscape and any other value portrait; phones are always portrait.
        if(this.getResources().getBoolean(R.bool.is_tablet)){
            if(prefs.getInt("com.fux.alarmclock.tabletOrientation", 1) == 1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only a layout with settings_container gets the animated two-pane navigation; without it
        // the view and animation fields stay null.
        if(findViewById(R.id.settings_container) != null){

            slidingView = findViewById(R.id.settings_container);

            // initializing the Top-Level fragment container
            fragmentContainer = findViewById(R.id.top_fragment_container);
            hasContainer = true;
            if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")) {
                isRtl = true;
                LinearLayout rootLayout = findViewById(R.id.main_linear_layout);
                // In RTL languages the root keeps left-to-right order so the panes keep their
                // sides; direction is mirrored through the chosen animations instead.
                rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            loadAnimations();

        } else {
            hasContainer = false;
        }

    }


    /**
     * The toolbar's home button does the same as onBackPressed, opening the alarm list in a fresh
     * task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, AlarmListActivityMaterial.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityWithLog(this, intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
