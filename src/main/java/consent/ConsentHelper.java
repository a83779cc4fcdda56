/*
 * Lazily creates one shared instance that holds the application context and answers the consent
 * question by delegating on every call, storing nothing itself.
 */
package consent;

import android.content.Context;

import settings.AppSettings;

/**
 * The user's consent to ad personalisation and analytics. The flag itself is kept by
 * settings.AppSettings, so this class and AppSettings.isConsentGiven always agree.
 */
public class ConsentHelper {
    private static ConsentHelper instance;
    private final Context context;

    private ConsentHelper(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentHelper(context);
        }
        return instance;
    }

    public boolean isConsentGiven() {
        return AppSettings.getInstance(context).isConsentGiven();
    }
}
