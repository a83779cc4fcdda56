package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.telnovio.alarmclocknew.AlarmUtils;

import java.util.Date;

/**
 * Manages AppLovin MAX interstitial ad loading and the banner state as a fully
 * static class. No instance needed – just call the static methods from
 * anywhere.
 *
 * loadInterstitial(Context, SharedPreferences) – kicks off an ad load against MAX, picking the ad unit ID based on user group / version
 * showInterstitial(DismissListener, Activity)  – shows the loaded interstitial; the listener runs when it's gone
 * isInterstitialReady()                        – true when an interstitial is loaded and ready to show
 * isAnyAdAvailable()                           – true when either an interstitial is ready OR a banner is active
 * interstitialShown / lastStatus               – shown flag + last status string for debugging
 * destroyAds()                                 – destroys both the interstitial and the banner, nulls everything out
 */
public abstract class InterstitialAdManager {

    /**
     * The single global interstitial. Each loadInterstitial() call replaces it.
     */
    private static MaxInterstitialAd interstitialAd;

    /** True while an interstitial load request is in flight. */
    public static boolean interstitialLoading = false;

    /** Banner loading flag. */
    public static boolean bannerLoading = false;

    private static MaxAdView bannerView;

    /** Banner active flag. */
    public static boolean bannerActive = false;

    /** True once the interstitial ad has been displayed, until it is hidden. */
    public static boolean interstitialShown = false;

    /** Appended to the "ad_loaded" status. */
    public static String suffix;

    // --- Last known ad load status ---
    /**
     * Keeps track of the last status of the ad-loading logic, so it can be debugged later.
     */
    public static String lastStatus;

    // --- Dismiss listener ---
    public interface DismissListener {
        void onDismissed();
    }

    /** Called when the interstitial ad is hidden or fails to display. */
    public static DismissListener dismissListener = null;

    // --- Activity reference used while showing ---
    public static Activity currentActivity;

    /**
     * Marks the interstitial as no longer showing and calls the registered dismiss listener,
     * if any.
     */
    static void notifyInterstitialHidden() {
        // Runs on both hide and display failure, so both paths call the listener and destroy the
        // ads.
        onInterstitialHidden();
    }

    /**
     * Stops loading and destroys the failed interstitial.
     */
    static void notifyLoadFailed() {
        cancelLoading();
    }

    /**
     * True when either the interstitial is ready to display, or the banner is currently active.
     */
    public static boolean isAnyAdAvailable() {
        // A ready interstitial or an active banner both count. Either one also blocks
        // shouldShowInterstitial().
        return isInterstitialReady() || bannerActive;
    }

    /**
     * Destroys both the interstitial and banner ads and resets all state to fresh.
     */
    public static void destroyAds() {
        destroyInterstitial();
        destroyBanner();
    }

    /** Destroys the interstitial ad and resets interstitial-specific state. */
    private static void destroyInterstitial() {
        // The flags and the listener are reset only when an ad object exists.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
            interstitialLoading = false;
            dismissListener = null;
        }
    }

    /** Destroys the banner view and resets banner-specific state. */
    private static void destroyBanner() {
        // The banner flags are reset only when a view exists.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
            bannerActive = false;
            bannerLoading = false;
        }
    }

    /** Null-safe check: returns true only when the interstitial object exists and is ready. */
    public static boolean isInterstitialReady() {
        return !isInterstitialNotReady();
    }

    /**
     * Creates the listener that tracks the interstitial's load and display state.
     */
    private static MaxAdListener createAdListener(final Context context, final SharedPreferences myPrefs) {
        // Returned as a plain MaxAdListener. The click, expand and collapse callbacks do nothing.
        return new MaxAdViewAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // lastTimeShowedAd is stored as epoch milliseconds.
                interstitialShown = true;
                lastStatus = "ad_displayed";
                // remember when an ad was last shown
                myPrefs.edit()
                        .putLong("lastTimeShowedAd",
                                new Date().getTime()).apply();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Display failure is handled like a hide: the listener runs and the ads are
                // destroyed.
                lastStatus = "ad_display_failed_" + error.getMessage();
                notifyInterstitialHidden();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                notifyInterstitialHidden();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                interstitialLoading = false;
                lastStatus = "ad_loaded" + suffix;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // The failure code goes into the status before the failed ad is destroyed.
                lastStatus = "ad_load_failed_" + error.getCode();
                notifyLoadFailed();
            }
        };
    }

    /** Loads an interstitial ad. */
    public static void loadInterstitial(final Context context, final SharedPreferences myPrefs) {

        String adUnitId;
        // Only these two version strings pick their own unit. Anything else, including a missing
        // key ("---"), falls through to the user group.
        if (myPrefs.getString("versionOfTheUSer", "---").equals("with_ads_on_woke_screen")) {
            adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_WITH_WOKE_SCREEN_ADS";
        }
        else if (myPrefs.getString("versionOfTheUSer", "---").equals("no_ads_on_woke_screen")) {
            adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_NO_WOKE_SCREEN_ADS";
        }
        else {
            // A missing group reads as -1, which gets the default unit.
            int adsUserGroup = myPrefs.getInt("adsUserGroup", -1);

            if (adsUserGroup == 0) {
                adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_GROUP_0";
            }
            else if (adsUserGroup == 1) {
                adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_GROUP_1";
            }
            else {
                adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_DEFAULT";
            }
        }

        interstitialAd = new MaxInterstitialAd(adUnitId);
        // The flag, the listener and the status are set before loadAd(), so callbacks find them in
        // place.
        interstitialLoading = true;
        MaxAdListener listener = createAdListener(context, myPrefs);
        interstitialAd.setListener(listener);
        lastStatus = "loading_ad";
        interstitialAd.loadAd();
    }

    /**
     * An interstitial is "not ready" when the ad object is missing or hasn't finished loading yet.
     */
    private static boolean isInterstitialNotReady() {
        // A missing ad counts as not ready, so callers need no null check.
        return (interstitialAd == null || !interstitialAd.isReady());
    }

    /**
     * Clears the loading flag and destroys the interstitial.
     * Used by {@link #notifyLoadFailed()}.
     */
    private static void cancelLoading() {
        // Cleared here unconditionally, because destroyInterstitial() resets it only when an ad
        // exists.
        interstitialLoading = false;
        destroyInterstitial();
    }

    /** Marks the interstitial as no longer showing, calls the registered dismiss listener, if any, and destroys the ads. */
    private static void onInterstitialHidden() {
        // The listener is read and called before destroyAds(), because destroyInterstitial() sets
        // dismissListener to null.
        interstitialShown = false;
        DismissListener listener = dismissListener;
        if (listener != null) {
            listener.onDismissed();
        }
        destroyAds();
    }

    /** Checks if the pre-requisite states of the ad objects are all satisfied. */
    public static boolean shouldShowInterstitial(Context context, SharedPreferences myPrefs) {
        Context appContext = context.getApplicationContext();
        // All must hold. Another interstitial is not loaded while one is loading or ready, or
        // while a banner is loading or active.
        return (AdsSdkInitializer.initCompleted
                    && !interstitialLoading
                    && isInterstitialNotReady()
                    && !bannerActive
                    && !bannerLoading
                    && (AlarmUtils.getMillisSinceLastAd(myPrefs) > AlarmUtils.getAdIntervalMillis(appContext))
                    && AlarmUtils.hasElapsedDays(11, appContext, true));
    }

    /** Shows the interstitial ad on the given activity. */
    public static void showInterstitial(DismissListener listener, Activity activity) {
        // The listener is stored before showAd(), so hide and failure callbacks can reach it.
        dismissListener = listener;
        currentActivity = activity;
        if (activity != null) {
            interstitialAd.showAd(activity);
        }
        // currentActivity is non-null only during this call.
        currentActivity = null;
    }
}
