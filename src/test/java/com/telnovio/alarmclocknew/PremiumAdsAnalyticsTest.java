/*
 * Covers the paid upgrade, ads and analytics as seen from the app's screens. The upgrade dialog is
 * reached from the drawer or the settings row, and BillingClient's test hooks decide whether a
 * purchase completes, stays pending or ends as cancelled. Ad state lives in static fields of the
 * ad managers, so resetAds clears it before and after each test, and tearDown also resets billing.
 * The preference keys firstTime, versionOfTheUSer, lastTimeShowedAd and subscriptionDateKey drive
 * whether ads load and show. The tracker tests walk the launcher, list and fall-asleep screens
 * under two locales and read the hits recorded.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ads.AdsSdkInitializer;
import ads.InterstitialAdManager;
import ads.MrecAdManager;
import analytics.implementation.AnalyticsConfig;
import analytics.implementation.Fields;
import analytics.implementation.Tracker;
import app.upgrade.UpgradeDialogFragment;

/** The upgrade over the billing stand-in, ads over the ad stand-in, analytics over the tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAdsAnalyticsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reset before each test as well, since static ad state left by an earlier test class
        // would survive into this one.
        resetAds();
    }

    @After
    public void tearDown() {
        // Clears the purchase result set by a test, so the next test starts with an unpaid flow
        // that ends as cancelled.
        BillingClient.resetForTests();
        resetAds();
    }

    /** The ad managers keep their state in statics, which outlive a test's application. */
    private static void resetAds() {
        // Every static flag and cached view is cleared, so readiness checks start with nothing
        // loaded or initialising.
        InterstitialAdManager.destroyAds();
        MrecAdManager.destroy();
        MrecAdManager.loading = false;
        MrecAdManager.loaded = false;
        AdsSdkInitializer.initCompleted = false;
        AdsSdkInitializer.initInProgress = false;
        InterstitialAdManager.interstitialLoading = false;
        InterstitialAdManager.interstitialShown = false;
        InterstitialAdManager.lastStatus = null;
    }

    /**
     * Writes the first-run time as local yyyy-MM-dd HH:mm:ss exactly days before now; 12 at 09:00
     * today stores 09:00 twelve days ago.
     */
    private void firstRunDaysAgo(int days) {
        String firstTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
        // commit rather than apply, so the value is on disk before the next activity reads it.
        prefs.edit().putString("firstTime", firstTime).commit();
    }

    /**
     * Idles after setup so work the list posts on start, such as ad loading, has run before the
     * test checks it.
     */
    private static ActivityController<AlarmListActivityMaterial> openList() {
        ActivityController<AlarmListActivityMaterial> list = Robolectric.buildActivity(AlarmListActivityMaterial.class).setup();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static NavigationView drawer(AlarmListActivityMaterial list) {
        return list.findViewById(R.id.nv);
    }

    /**
     * Returns null when no fragment is tagged "subscribeDialog", which makes the callers fail on
     * first use.
     */
    private static UpgradeDialogFragment upgradeFromDrawer(AlarmListActivityMaterial list) {
        drawer(list).getMenu().performIdentifierAction(R.id.subscribe, 0);
        ShadowLooper.idleMainLooper();
        return (UpgradeDialogFragment) list.getSupportFragmentManager().findFragmentByTag("subscribeDialog");
    }

    private static String text(UpgradeDialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** Opens the upgrade dialog from the drawer and buys through it, with the stand-in set to a purchase. */
    private static UpgradeDialogFragment buyPremium(AlarmListActivityMaterial list) {
        UpgradeDialogFragment dialog = upgradeFromDrawer(list);
        // The purchase result must be set before the click, because the flow reads it when it
        // runs.
        BillingClient.setPurchaseResultForTests(Purchase.PurchaseState.PURCHASED);
        dialog.getDialog().findViewById(R.id.upgradeButton).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Idles one second after setup so a delayed ad show on the wake-up screen has run.
     */
    private static WokeUp openWokeUp() {
        WokeUp woke = Robolectric.buildActivity(WokeUp.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return woke;
    }

    @Test
    public void upgradeFromTheDrawerOffersThePriceThenAPurchaseThanksAndDropsTheFreeMenu() {
        AlarmListActivityMaterial list = openList().get();
        // A free user's drawer offers the subscribe entry.
        assertNotNull(drawer(list).getMenu().findItem(R.id.subscribe));
        UpgradeDialogFragment dialog = upgradeFromDrawer(list);
        Button upgrade = dialog.getDialog().findViewById(R.id.upgradeButton);
        // Before buying, the body and the button both carry the price taken from the billing
        // response.
        assertEquals(list.getString(R.string.subscribe_description_1, "$1.99"), text(dialog, R.id.bodyText));
        assertEquals(list.getString(R.string.subscribe_upgrade_button, "$1.99"), upgrade.getText().toString());
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        // Unpaid: the purchase flow ends as cancelled and nothing changes.
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.subscribe_description_1, "$1.99"), text(dialog, R.id.bodyText));
        // The cancelled flow leaves the dialog text unchanged and stores no subscription date.
        assertFalse(prefs.contains("subscriptionDateKey"));

        BillingClient.setPurchaseResultForTests(Purchase.PurchaseState.PURCHASED);
        upgrade.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.purchase_thank_you), text(dialog, R.id.titleText));
        // A completed purchase stores the purchase time in milliseconds, checked here to within
        // one minute.
        assertEquals(System.currentTimeMillis(), prefs.getLong("subscriptionDateKey", 0), TimeUnit.MINUTES.toMillis(1));
        // The expiry is a date of four digits, dash, two digits, dash, two digits.
        assertTrue(AlarmUtils.getSubscriptionExpiry(prefs).matches("\\d{4}-\\d\\d-\\d\\d"));

        // Clicked once more after the purchase, the same button restarts the alarm list, where
        // subscribe is gone and fall_asleep is present.
        upgrade.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), next.getComponent().getClassName());
        AlarmListActivityMaterial premiumList = Robolectric.buildActivity(AlarmListActivityMaterial.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(drawer(premiumList).getMenu().findItem(R.id.subscribe));
        assertNotNull(drawer(premiumList).getMenu().findItem(R.id.fall_asleep));
    }

    @Test
    public void pendingPurchaseFromTheSettingsRowShowsPendingAndLeavesTheUserUnpaid() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        settings.get().findViewById(R.id.pro_features_row).performClick();
        ShadowLooper.idleMainLooper();
        // From the settings row the dialog is tagged "dialog", not "subscribeDialog" as from the
        // drawer.
        UpgradeDialogFragment dialog = (UpgradeDialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(app.getString(R.string.upgrade_to_pro), text(dialog, R.id.titleText));

        BillingClient.setPurchaseResultForTests(Purchase.PurchaseState.PENDING);
        dialog.getDialog().findViewById(R.id.upgradeButton).performClick();
        ShadowLooper.idleMainLooper();
        // A pending purchase changes the title and stores no date, so the user still counts as
        // unsubscribed and the list keeps offering subscribe.
        assertEquals(app.getString(R.string.purchase_pending_title), text(dialog, R.id.titleText));
        assertFalse(prefs.contains("subscriptionDateKey"));
        assertTrue(AlarmUtils.isSubscriptionExpiredOrNone(prefs));

        AlarmListActivityMaterial list = openList().get();
        assertNotNull(drawer(list).getMenu().findItem(R.id.subscribe));
    }

    @Test
    public void interstitialLoadsAfterElevenDaysShowsOnWakingAndNotAgainWithinTheInterval() {
        // Twelve days since first run passes the age check that a ten-day user fails in the next
        // test.
        firstRunDaysAgo(12);
        prefs.edit().putString("versionOfTheUSer", "with_ads_on_woke_screen").commit();
        ActivityController<AlarmListActivityMaterial> list = openList();
        assertTrue(AdsSdkInitializer.initCompleted);
        assertTrue(InterstitialAdManager.isInterstitialReady());

        // Showing the interstitial on WokeUp stamps lastTimeShowedAd with the current time and
        // uses up the loaded ad.
        openWokeUp();
        long shownAt = prefs.getLong("lastTimeShowedAd", -1);
        assertEquals(System.currentTimeMillis(), shownAt, TimeUnit.MINUTES.toMillis(1));
        assertFalse(InterstitialAdManager.isInterstitialReady());
        assertFalse(InterstitialAdManager.interstitialShown);

        // Resuming within the interval loads no new ad, and a second WokeUp leaves the stamp
        // unchanged.
        list.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(InterstitialAdManager.isInterstitialReady());
        openWokeUp();
        assertEquals(shownAt, prefs.getLong("lastTimeShowedAd", -1));
    }

    @Test
    public void noInterstitialBeforeElevenDaysAfterTwentyNineMinutesOrForAPremiumUser() {
        prefs.edit().putString("versionOfTheUSer", "with_ads_on_woke_screen").commit();
        // Ten days since first run: the ad SDK still initialises, but no interstitial loads.
        firstRunDaysAgo(10);
        ActivityController<AlarmListActivityMaterial> list = openList();
        assertTrue(AdsSdkInitializer.initCompleted);
        assertFalse(InterstitialAdManager.isInterstitialReady());

        firstRunDaysAgo(12);
        // A show 29 minutes ago still falls inside the interval, so the resume loads nothing.
        prefs.edit().putLong("lastTimeShowedAd", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(29)).commit();
        list.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(InterstitialAdManager.isInterstitialReady());

        prefs.edit().remove("lastTimeShowedAd").commit();
        // After the stamp is removed and premium is bought, an interstitial loads on resume, yet
        // WokeUp records no show.
        buyPremium(list.get());
        list.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(InterstitialAdManager.isInterstitialReady());
        openWokeUp();
        assertEquals(-1, prefs.getLong("lastTimeShowedAd", -1));
    }

    @Test
    public void mrecIsKeptOnTheWakeUpScreenAndDroppedWhenItLoadsElsewhere() {
        firstRunDaysAgo(12);
        // With this version the wake-up screen gets an MREC instead of an interstitial.
        prefs.edit().putString("versionOfTheUSer", "no_ads_on_woke_screen").commit();
        openList();
        ActivityController<WokeUp> woke = Robolectric.buildActivity(WokeUp.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(MrecAdManager.loaded);
        assertNotNull(MrecAdManager.getMrecView());
        // The ad view is checked for its place in adContainer only after a resume.
        woke.pause().resume();
        ViewGroup container = woke.get().findViewById(R.id.adContainer);
        assertSame(container, MrecAdManager.getMrecView().getParent());
        assertEquals(View.VISIBLE, woke.get().findViewById(R.id.adLabel).getVisibility());
        // Closing the screen drops the cached view.
        woke.get().findViewById(R.id.closeButton).performClick();
        assertNull(MrecAdManager.getMrecView());

        // Leaving for the alarm list before the next ad arrives drops it.
        Robolectric.buildActivity(WokeUp.class).create();
        assertNotNull(MrecAdManager.getMrecView());
        openList();
        assertNull(MrecAdManager.getMrecView());
    }

    /**
     * Collects the value of one field from every recorded hit, in recording order.
     */
    private static List<String> hits(AnalyticsConfig tracker, Fields field) {
        List<String> values = new ArrayList<>();
        for (Tracker hit : tracker.getHits()) {
            values.add(hit.get(field));
        }
        return values;
    }

    /** Launcher, alarm list, drawer to fall asleep: the screens the tracker tests walk through. */
    private static void walkFromTheLauncher(Application app) {
        // Each screen is built from the intent the previous one recorded, so every screen view
        // along the way reaches the tracker.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        AlarmListActivityMaterial list = Robolectric.buildActivity(AlarmListActivityMaterial.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Choosing fall asleep in the drawer starts FallAsleepActivity, which is built from that
        // recorded intent.
        drawer(list).getMenu().performIdentifierAction(R.id.fall_asleep, 0);
        Robolectric.buildActivity(FallAsleepActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void outsideThePrivacyRegionScreenViewsAndEventsReachTheOneTracker() {
        // Under the en-rCA locale the application keeps one tracker instance, active, and that
        // instance records views of all three screens plus the ads event.
        AnalyticsConfig tracker = ((MyAppClass) app).getTracker();
        walkFromTheLauncher(app);
        assertSame(tracker, ((MyAppClass) app).getTracker());
        assertFalse(tracker.isDisabled());
        List<String> screens = hits(tracker, Fields.URL_PATH);
        assertTrue(screens.toString(), screens.contains("/LauncherActivity"));
        assertTrue(screens.toString(), screens.contains("/AlarmListActivityMaterial"));
        assertTrue(screens.toString(), screens.contains("/FallAsleepActivity"));
        assertTrue(hits(tracker, Fields.EVENT_ACTION).contains("ads_after_waking_up_test"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inThePrivacyRegionTheTrackerIsOptedOutAndKeepsNothing() {
        // Under the de-rDE locale the tracker is disabled and records no hits after the same walk.
        walkFromTheLauncher(app);
        AnalyticsConfig tracker = ((MyAppClass) app).getTracker();
        assertTrue(tracker.isDisabled());
        assertTrue(tracker.getHits().isEmpty());
    }
}
