package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.telnovio.alarmclocknew.AlarmNotificationActivity;
import com.telnovio.alarmclocknew.MyAppClass;
import com.telnovio.alarmclocknew.WokeUp;

/**
 * Fully static manager for the MREC ad slot.
 * No instances — one global ad, one global flag.
 *
 * initAndLoad(Context)               — creates the MaxAdView with a listener and starts loading
 * destroy()                          — destroys the MaxAdView and resets the load flags
 * loading                            — true while an ad request is in flight
 * loaded                             — true once the ad has been loaded successfully
 * mrecView                           — the single MaxAdView instance, null until initAndLoad() is called
 * shouldShowAds(SharedPreferences)   — true when the SDK is initialized and the ad slot is free
 */
public abstract class MrecAdManager {

    private static final String MREC_AD_UNIT_ID = "YOUR_MREC_AD_UNIT_ID";

    /** True while an ad request is in flight. */
    public static boolean loading = false;

    /** True once the ad has been loaded successfully. */
    public static boolean loaded = false;

    /**
     * The single global view. Each initAndLoad() call replaces it.
     */
    private static MaxAdView mrecView = null;
    private static MaxAd loadedAd = null;

    /**
     * Creates the global MREC ad view with a listener attached, then starts the first load.
     */
    public static void initAndLoad(Context context) {
        mrecView = new MaxAdView(MREC_AD_UNIT_ID, MaxAdFormat.MREC, context);
        // The listener is attached before requestAd(), so load callbacks reach it.
        mrecView.setListener(createListener());
        requestAd();
    }

    /**
     * Destroys the global MREC ad view and resets all state.
     * Safe to call even when no instance exists — it just does nothing in that case.
     */
    public static void destroy() {
        // The flags are reset only when a view exists. With no view they stay as they are.
        if (mrecView != null) {
            mrecView.destroy();
            mrecView = null;
            loaded = false;
            loading = false;
        }
    }

    private static MaxAdViewAdListener createListener() {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // If destroy() runs below, it sets loaded and loading back to false. loadedAd
                // still holds the ad.
                loading = false;
                loaded = true;
                loadedAd = ad;

                // Drop the ad if it loaded while no alarm screen is in front
                if (isAdAllowedOnCurrentScreen()) {

                    destroy();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Clearing both flags lets shouldShowAds() allow another attempt.
                loading = false;
                loaded = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        };
    }

    /** Returns the current global MREC view, or null if not yet initialized. */
    public static MaxAdView getMrecView() {
        return mrecView;
    }

    /** Returns the most recently loaded ad object, or null if no ad has loaded yet. */
    public static MaxAd getLoadedAd() {
        return loadedAd;
    }

    /**
     * Requests the global ad to load.
     */
    private static void requestAd() {
        // Without a view, nothing is requested and loading stays false.
        if (mrecView != null) {
            loading = true;
            mrecView.loadAd();
        }
    }

    /**
     * Returns true when no activity is tracked, or the current activity is
     * neither AlarmNotificationActivity nor WokeUp.
     */
    static boolean isAdAllowedOnCurrentScreen() {
        // The tag is compared with simple class names. A null tag counts as allowed.
        String activityName = MyAppClass.getLifecycleTag();
        return activityName == null ||
            (!activityName.equals(AlarmNotificationActivity.class.getSimpleName()) &&
                !activityName.equals(WokeUp.class.getSimpleName()));
    }

    /**
     * Returns true when the SDK init is done, no ad is loading or loaded, and the
     * user's version is not the one with ads on the woke-up screen.
     */
    public static boolean shouldShowAds(SharedPreferences myPrefs) {
        // A missing key yields "---", which never matches, so a missing key does not block ads.
        String remoteConfig = myPrefs.getString("versionOfTheUSer", "---");

        // All four must hold. Any in-flight or loaded ad blocks another.
        return (AdsSdkInitializer.initCompleted &&
            !loading &&
            !loaded &&
            !remoteConfig.equals("with_ads_on_woke_screen"));
    }
}
