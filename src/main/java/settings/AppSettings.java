/*
 * Lazily creates one instance per application context and answers each question from a live
 * source. Premium comes from billing, consent from the analytics tracker, battery optimisation
 * from PowerManager, and the launch streak from the default preferences. The billing handle is
 * created on demand and dropped by stop, both under the instance lock, so a call after stop opens
 * a new connection.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import billing.BillingManager;

import com.telnovio.alarmclocknew.MyAppClass;

/**
 * App-wide state the ad and review prompts ask about: premium (from billing), consent, battery
 * optimisation and how regularly the app is used.
 */
public class AppSettings {

    /** Consecutive launches (each within 36 hours of the one before, counted by LauncherActivity) from which a user counts as a regular. */
    private static final int REGULAR_USE_LAUNCH_ROW = 3;

    private static AppSettings instance;

    private final Context appContext;
    private BillingManager billing;

    private AppSettings(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** One instance per application (a new application, as in a fresh test, gets a new one). */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /** The billing handle; connects when first asked for or after stop(). */
    public synchronized BillingManager getBilling() {
        if (billing == null) {
            billing = new BillingManager(appContext);
        }
        return billing;
    }

    /** True while the user holds the premium subscription. */
    public boolean isPremium() {
        // This creates and connects billing again if stop ran before. It is not synchronized
        // itself, but getBilling is.
        return getBilling().isPremium();
    }

    /** Ends the billing connection; the next call connects again. */
    public synchronized void stop() {
        if (billing != null) {
            billing.getSession().endConnection();
            // Clearing the field makes the next getBilling build a fresh BillingManager.
            billing = null;
        }
    }

    /**
     * Consent to ad personalisation and analytics. The app asks no one, so it is taken as given
     * outside the privacy region and as not given inside it, where the tracker is opted out.
     */
    public boolean isConsentGiven() {
        // Without the app's own application class there is no tracker to ask, so consent counts as
        // not given.
        if (!(appContext instanceof MyAppClass)) {
            return false;
        }
        // A disabled tracker means consent is not given.
        return !((MyAppClass) appContext).getTracker().isDisabled();
    }

    /** True when the system may defer the app's work to save battery (the app is not exempt). */
    public boolean isBatteryOptimized() {
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is reported as not optimised.
        if (powerManager == null) {
            return false;
        }
        // isIgnoringBatteryOptimizations is true for an exempt app, so the result is its negation.
        return !powerManager.isIgnoringBatteryOptimizations(appContext.getPackageName());
    }

    /** True for a regular user: the app was opened on a run of launches each within 36 hours of the last. */
    public boolean isLikelyToLikeUs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // An absent counter reads as 0. With REGULAR_USE_LAUNCH_ROW at 3, a row of 2 is not yet
        // regular and a row of 3 is.
        return prefs.getInt("row", 0) >= REGULAR_USE_LAUNCH_ROW;
    }
}
