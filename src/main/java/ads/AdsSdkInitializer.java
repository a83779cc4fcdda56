package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;

/**
 * Fully static facade that owns all AppLovin SDK init / configuration concerns.
 * No instance needed — just call the static methods from anywhere.
 *
 * initializeFromActivity(Activity, SharedPreferences)         – starts SDK init from an Activity
 * initializeFromContext(Context, SharedPreferences) – starts SDK init from any Context
 * initInProgress                                    – true while SDK init is running
 * initCompleted                                     – true once the callback has fired
 */
public abstract class AdsSdkInitializer {

    /** True while SDK init is in progress (set before the init() call, cleared in the callback). */
    public static boolean initInProgress = false;

    /** True once the SDK init callback has fired. */
    public static boolean initCompleted = false;

    /**
     * Starts the AppLovin SDK init process from an Activity.
     * Sets up privacy / data-processing / mute stuff first, then kicks off init.
     */
    public static void initializeFromActivity(Activity activity, SharedPreferences myPrefs) {
        // The callback captures the application context, not the Activity.
        Context appContext = activity.getApplicationContext();

        // Do some basic SDK setup first (privacy settings, mute, etc.)
        configureSdk(appContext);

        // The same key and the "max" mediation provider are used by both entry points.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder("YOUR_APPLOVIN_SDK_KEY", appContext)
                .setMediationProvider("max")
                .build();
        // Until this callback fires, initInProgress stays true and initCompleted stays false.
        AppLovinSdk.getInstance(appContext).initialize(initConfig,
            configuration -> onSdkInitialized(appContext, myPrefs, configuration));
    }

    /**
     * Starts the AppLovin SDK init process from any Context.
     * Sets up privacy / data-processing / mute stuff first, then kicks off init.
     */
    public static void initializeFromContext(Context context, SharedPreferences myPrefs) {
        Context appContext = context.getApplicationContext();

        // Do some basic SDK setup first (privacy settings, mute, etc.)
        configureSdk(appContext);

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder("YOUR_APPLOVIN_SDK_KEY", appContext)
                .setMediationProvider("max")
                .build();
        // Unlike initializeFromActivity(), this callback may also start the MREC view.
        AppLovinSdk.getInstance(appContext).initialize(initConfig,
            configuration -> onSdkInitializedWithPrefs(myPrefs, appContext, configuration));
    }

    // --- Init callbacks ---

    /**
     * Called once the SDK is fully initialized (Activity entry point).
     * Marks the SDK as ready and loads an interstitial if one should be shown.
     */
    private static void onSdkInitialized(Context context, SharedPreferences myPrefs,
            AppLovinSdkConfiguration configuration) {
        // Set before the checks below, because both shouldShowAds() and shouldShowInterstitial()
        // require initCompleted.
        initCompleted = true;
        initInProgress = false;
        // Only the Activity entry point records this status.
        InterstitialAdManager.lastStatus = "sdk_initialized";

        if (InterstitialAdManager.shouldShowInterstitial(context, myPrefs)) {
            InterstitialAdManager.loadInterstitial(context, myPrefs);
        }
    }

    /**
     * SDK-initialized callback for the Context entry point.
     * Marks the SDK as ready, loads the MREC view if MrecAdManager allows it,
     * and loads an interstitial if one should be shown.
     */
    private static void onSdkInitializedWithPrefs(SharedPreferences myPrefs, Context context,
            AppLovinSdkConfiguration configuration) {
        initCompleted = true;
        initInProgress = false;

        // The MREC check runs before the interstitial check, on the same preferences.
        if (MrecAdManager.shouldShowAds(myPrefs)) {
           MrecAdManager.initAndLoad(context);
        }

        if (InterstitialAdManager.shouldShowInterstitial(context, myPrefs)) {
            InterstitialAdManager.loadInterstitial(context, myPrefs);
        }
    }

    // --- Helper methods ---

    /**
     * True when no SDK init is currently running and the init callback hasn't fired yet.
     */
    public static boolean canLoadAds() {
        // True only before any init has started. It is false both during init and after it.
        return !initCompleted && !initInProgress;
    }

    /**
     * Resets the SDK and interstitial state.
     */
    private static void resetState() {
        // This runs on every configureSdk() call. A second init therefore drops initCompleted
        // until its own callback fires, and it also drops any pending dismiss listener.
        initInProgress = false;
        initCompleted = false;
        InterstitialAdManager.interstitialShown = false;
        InterstitialAdManager.interstitialLoading = false;
        InterstitialAdManager.dismissListener = null;
        // With suffix set to "", a later status reads exactly "ad_loaded".
        InterstitialAdManager.suffix = "";
    }

    /**
     * Sets up privacy and data-processing settings defaults
     */
    private static void applyPrivacySettings(Context context) {
        // Limited data use for the Facebook ads SDK
        AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);

        // No user consent, do not sell
        AppLovinPrivacySettings.setHasUserConsent(false, context);
        AppLovinPrivacySettings.setDoNotSell(true, context);
    }

    /**
     * Mutes the SDK
     */
    private static void muteSdk(Context context) {
        // Applied to the same shared SDK instance that init uses later.
        AppLovinSdk.getInstance(context).getSettings().setMuted(true);
    }

    /** Resets state, applies the SDK settings and marks init as in progress. */
    public static void configureSdk(Context context) {
        // The order matters: resetState() clears initInProgress, so it must run before the flag is
        // set at the end.
        resetState();
        applyPrivacySettings(context);
        muteSdk(context);
        initInProgress = true;
    }
}
