/*
 * Runs the screen shown after waking up: a live clock with a time-of-day label, the next scheduled
 * alarm, a tip the user can share, an upgrade button for free users and an ad area. onCreate wires
 * the views and starts a background thread that posts updateClock every second, which onDestroy
 * interrupts. The stored versionOfTheUSer value switches between a layout with a pulsing image and
 * a hidden ad area, and the layout with the ad area. onResume schedules the delayed interstitial
 * check and attaches a loaded MREC view. Back and close share one exit path that destroys the MREC
 * ad and finishes.
 */
package com.telnovio.alarmclocknew;

import settings.AppSettings;

import data.AlarmRepository;
import data.Tip;

import tips.TipRepository;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import ui.ButtonStyler;

import ads.InterstitialAdManager;
import ads.MrecAdManager;

import app.upgrade.UpgradeDialogFragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.Calendar;

public class WokeUp extends AppCompatActivity implements MaxAdRevenueListener {
    private static void ignoreClick(View v) { /* no-op */ }
    private ImageButton closeButton;
    private TextView greetingText;
    private Button shareTipButton;
    private TextView alarmInfoText;
    private TextView noAlarmText;
    private AppCompatButton premiumButton;
    SharedPreferences prefs;
    private Tip tip;
    private ImageView wakeImage;
    private ValueAnimator pulseAnimator;
    private Thread clockThread;
    private AnalyticsConfig screenTracker;
    // Ads
    FrameLayout adContainer;
    TextView adLabel;
    /**
     * Becomes true once an MREC view is placed in adContainer, so later resumes do not add it
     * again.
     */
    private boolean adAttached;
    /**
     * Shows the next alarm as its day description, a space and the formatted time. Without one,
     * noAlarmText gets the no-alarm message with a clock icon at its start. alarmInfoText is
     * removed from layout, and 32 dp of bottom padding, converted to pixels, keeps the spacing.
     */
    private void updateAlarmText() {
        Context appContext = getApplicationContext();
        Alarm next = AlarmRepository.getInstance(appContext).getNextAlarm(false);
        if (next != null) {
            String time = AlarmUtils.formatAlarmTime(next, appContext, false);
            alarmInfoText.setText(next.describeNextDay(appContext) + " " + time);
        } else {
            Resources res = getResources();
            noAlarmText.setText(res.getString(R.string.no_alarm_scheduled));
            noAlarmText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_clock),
                    null, null, null
            );
            alarmInfoText.setVisibility(View.GONE);
            noAlarmText.setPadding(0, 0, 0, (int)AlarmUtils.dpToPx( 32,this));
        }
    }
    /**
     * Takes the clicked View only so it can serve as the button's click listener.
     */
    private void showUpgradeDialog(View view) {
        FragmentManager manager = getSupportFragmentManager();
        UpgradeDialogFragment upgradeDialog = UpgradeDialogFragment.newInstance(true, false);
        upgradeDialog.show(manager, "dialog");
    }
    /**
     * Called only when premiumButton is set, that is for non-premium users in the
     * with_ads_on_woke_screen variant; the colour comes from the theme accent.
     */
    private void stylePremiumButton() {
        Context appContext = getApplicationContext();
        int colorRes = AlarmUtils.getThemeAccent(prefs);
        ButtonStyler.apply(
                premiumButton,
                R.drawable.btn_premium_upgrade,
                getString(R.string.upgrade_to_premium),
                36,
                36,
                ContextCompat.getColor(appContext, colorRes)
        );
    }
    /**
     * Steps rather than glides. In each 500 ms cycle the value runs from 0 to 1, so the image sits
     * at 0 for the first half and 30 px lower for the second: 0.4 gives 0 and 0.6 gives 30.
     */
    private void onPulse(ValueAnimator a) {
        float v = (Float)a.getAnimatedValue();
        if (v < 0.5f) wakeImage.setTranslationY(0f);
        else wakeImage.setTranslationY(30f);
    }
    /**
     * Shows the interstitial only when AlarmUtils.shouldShowAlarmAlert allows it for this user's
     * premium state; it is reached through scheduleAdCheck.
     */
    private void showAdsIfNeeded() {
        Context appContext = getApplicationContext();
        boolean premiumUser = AppSettings.getInstance(appContext).isPremium();
        if (AlarmUtils.shouldShowAlarmAlert(prefs, premiumUser,false,true,appContext)) {
            InterstitialAdManager.showInterstitial(null, this);
        }
    }
    /**
     * Records in the preferences that a tip was shared, then puts the current tip's text into the
     * share body; tip must already be set by updateGreeting.
     */
    private void onShareTipClick(View view) {
        prefs.edit().putBoolean("is_user_shared_tip", true).apply();
        AlarmUtils.shareText(this,
                getString(R.string.share_tip_title),
                getString(R.string.share_tip_body, getString(tip.getTextResId()))
        );
    }
    private void updateGreeting() {
        tip = TipRepository.getCurrentTip();
        greetingText.setText(getString(tip.getTextResId()));
    }
    /**
     * Shared exit path: the back key reaches it through performClick, and the MREC ad is destroyed
     * before the activity finishes.
     */
    private void onCloseClick(View view) {
        AppSettings.getInstance(getApplicationContext()).stop();
        MrecAdManager.destroy();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(AlarmUtils.getThemeStyle(prefs));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woke_up);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screenTracker = ((MyAppClass) getApplication()).getTracker();
        HitBuilders.create().newScreenView("/WokeActivityScreen").send(screenTracker);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar may return null; in that case the title setting is skipped.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException ignored) {}
        // swallow accidental taps
        ImageButton scroller = findViewById(R.id.scroller);
        scroller.setOnClickListener(WokeUp::ignoreClick);
        // close button (and back button)
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onCloseClick);
        // greeting and alarm text
        alarmInfoText = findViewById(R.id.alarmInfoText);
        noAlarmText = findViewById(R.id.noAlarmText);
        updateAlarmText();
        updateClock();
        // Refreshes the clock every second on the UI thread, until onDestroy interrupts it. The
        // direct call above fills it at once, so there is no one-second blank.
        clockThread = new Thread(()->{
            while(!Thread.currentThread().isInterrupted()){
                try {
                    Thread.sleep(1000);
                    runOnUiThread(WokeUp.this::updateClock);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Thread.sleep clears the interrupt flag when it throws, so setting it again
                    // here is what makes the while condition end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        });
        clockThread.start();
        greetingText = findViewById(R.id.greetingText);
        updateGreeting();
        shareTipButton = findViewById(R.id.shareTipButton);
        int textColor = ContextCompat.getColor(this, AlarmUtils.getTextColorForTheme(prefs));
        shareTipButton.setTextColor(textColor);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_share_black_18dp);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY));
        }
        shareTipButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,null,null,null);
        shareTipButton.setOnClickListener(this::onShareTipClick);
        // Premium button – only for free users
        boolean isPremium = AppSettings.getInstance(getApplicationContext()).getBilling().getPurchases("subscriptions").getCount() != 0;
        if (! isPremium) {
            premiumButton  = findViewById(R.id.upgradeButton);
            premiumButton.setOnClickListener(this::showUpgradeDialog);
            ViewCompat.setBackgroundTintList(premiumButton, ContextCompat.getColorStateList(getApplicationContext(), AlarmUtils.getTextColorForTheme(prefs)));
            premiumButton.setTextColor(ContextCompat.getColor(getApplicationContext(), AlarmUtils.getThemeAccent(prefs)));
        }
        // Ads
        adContainer = findViewById(R.id.adContainer);
        adLabel     = findViewById(R.id.adLabel);
        adAttached = false;
        // The MREC ad is only initialised and loaded here; attachAdView places it later, from
        // onResume.
        if (MrecAdManager.shouldShowAds(prefs)) {
            MrecAdManager.initAndLoad(getApplicationContext());
        }
        // Show image only with the correct versionOfTheUSer
        String userVersion = prefs.getString("versionOfTheUSer", "---");
        // Only this exact stored value shows the image, hides the ad area and starts the pulse;
        // the default "---" or any other value keeps the ad area.
        if (userVersion.equals("with_ads_on_woke_screen")) {
            wakeImage = findViewById(R.id.wakeImage);
            wakeImage.setVisibility(ImageView.VISIBLE); // make visible
            // Style and resize Premium button
            if (adContainer != null)  adContainer.setVisibility(View.GONE);
            if (adLabel != null)      adLabel.setVisibility(View.GONE);
            if (premiumButton != null) {
                premiumButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                premiumButton.setText(R.string.upgrade_to_premium);
                stylePremiumButton();
            }
            startPulse();
        }
    }
    /**
     * Animates from 0 to 1 over 500 ms and repeats without end; onPulse turns each value into a
     * position.
     */
    private void startPulse() {
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(this::onPulse);
        pulseAnimator.start();
    }
    private void scheduleAdCheck() {
        // new Handler() binds to the calling thread's looper, the UI thread when called from
        // onResume, and runs the interstitial check 350 ms later.
        new Handler().postDelayed(this::showAdsIfNeeded, 350L);
    }
    /**
     * Adds the loaded MREC view to adContainer at most once. It first detaches the view from any
     * earlier parent, because a View can have only one parent and addView throws otherwise.
     */
    private void attachAdView() {
        View adView = MrecAdManager.getMrecView();
        // Only attach ads that are not served by AppLovin itself
        String network;
        if (MrecAdManager.getLoadedAd() != null) {
            network = MrecAdManager.getLoadedAd().getNetworkName();
        } else {
            network = "";
        }

        // Requires a loaded ad whose network name is non-empty and has no "applovin" in any letter
        // case: a name such as AppLovin lowercases to applovin and is skipped, leaving the label
        // hidden.
        if (adView != null && !adAttached && !network.isEmpty() && !network.toLowerCase().contains("applovin")) {
            // Remove from previous parent if any
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Remove the "no ads" placeholder view
            View placeholder = findViewById(R.id.noAdsPlaceholder);
            // The placeholder is removed only when a real ad takes its place.
            adContainer.removeView(placeholder);
            // Add the new ad
            adContainer.addView(adView);
            adLabel.setVisibility(View.VISIBLE);
            adAttached = true;
        } else if (!adAttached) {
            // No ad loaded → keep placeholder visible
            adLabel.setVisibility(View.GONE);
        }
    }
    /**
     * Writes the formatted current time and a period label from the hour of day: before 12 is
     * morning, 12 to 17 afternoon, 18 and later evening, so 17:59 gives afternoon and 18:00
     * evening. Runs on the UI thread, called from onCreate and from the clock thread through
     * runOnUiThread.
     */
    private void updateClock() {
        String time = AlarmUtils.getCurrentTimeFormatted(getApplicationContext(), prefs);
        TextView vi = findViewById(R.id.clock_time);
        vi.setText(time);
        // Set time period
        vi = (TextView) findViewById(R.id.clock_time_period);
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour < 12) {
            vi.setText(getString(R.string.time_period_morning));
        } else if (hour < 18) {
            vi.setText(getString(R.string.time_period_afternoon));
        } else {
            vi.setText(getString(R.string.time_period_evening));
        }
    }
    @Override
    protected void onDestroy() {
        MrecAdManager.destroy();
        if (pulseAnimator != null) pulseAnimator.cancel();
        // Interrupting the clock thread stops it from posting further updateClock calls once the
        // activity is gone.
        clockThread.interrupt();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (pulseAnimator != null) pulseAnimator.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        String userVersion = prefs.getString("versionOfTheUSer", "---");
        // The interstitial check is scheduled on every resume, but only in the
        // with_ads_on_woke_screen variant.
        if (userVersion.equals("with_ads_on_woke_screen")) {
            scheduleAdCheck();
        }

        // Attach ad view if available
        attachAdView();

        // Resumes only an animator that onPause paused; pulseAnimator is null unless startPulse
        // ran.
        if (pulseAnimator != null && pulseAnimator.isPaused()) {
            pulseAnimator.resume();
        }
    }
    // AppLovin ad revenue callback
    @Override public void onAdRevenuePaid(MaxAd ad) {
    }
    /**
     * Back does exactly what the close button does.
     */
    @Override
    public void onBackPressed() { closeButton.performClick(); }
}
