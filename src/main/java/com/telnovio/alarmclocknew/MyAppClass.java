/*
 * Application subclass that sets up process-wide state. onCreate fills static fields that
 * activities read directly (preferences, language code, configuration, session and snooze
 * defaults, the silence-mode flag), stores the instance and registers an activity lifecycle
 * tracker. onConfigurationChanged keeps the language code and configuration current. getTracker
 * lazily builds a single Matomo tracker and opts it out when the device locale or the phone's
 * network, SIM and number checks match fixed lists.
 */
package com.telnovio.alarmclocknew;

import ads.ActivityNameTracker;

import analytics.implementation.AnalyticsConfig;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.TrackerBuilder;

public class MyAppClass extends Application {

	static SharedPreferences preferences;
	public static int sessionState;
	public static int defaultSnoozeButtonSize;
	public static Configuration configuration;
	public static String languageCode;
	public static boolean workOnSilenceMode;

	/**
	 * Set near the end of onCreate; until then getLifecycleTag returns null.
	 */
	private static MyAppClass instance;

	public static String getLifecycleTag() {
		MyAppClass inst = instance;
		if (inst == null) return null;
		return inst.lifecycleCallbacks.getCurrentActivityName();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
		// loaded from the start.
		MultiDex.install(this);
	}

	private AnalyticsConfig tracker;
	/**
	 * synchronized, so concurrent first calls build only one tracker; later calls return the
	 * cached one. The opt-out is decided once at creation and is not re-evaluated if the locale or
	 * SIM changes later.
	 */
	public synchronized AnalyticsConfig getTracker() {
		if (tracker != null) {
			return tracker;
		}

		String serverUrl = "https://analytics.example/matomo/matomo.php";
		int siteId = 1;

		// Initialize Matomo (Piwik)
		tracker = TrackerBuilder.createDefault(serverUrl, siteId).build(Matomo.getInstance(this));

		boolean inPrivacyMode = isInPrivacyRegion();

		tracker.setOptOut(inPrivacyMode);

		return tracker;
	}

	private final ActivityNameTracker lifecycleCallbacks = new ActivityNameTracker();

	private boolean isInPrivacyRegion() {
		// Check phone locale
		boolean byLocale = isInEeaByLocale();

		// Check SIM card country
		boolean byPhone = isInEeaByPhone();

		// Either check alone is enough to opt out.
		return byLocale || byPhone;
	}

	private boolean isInEeaByLocale() {
		String country = Locale.getDefault().getCountry();
		HashSet<String> eeaCountries = new HashSet<>(Arrays.asList(
				"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
				"GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
				"RO", "SK", "SI", "ES", "SE", "GB"));

		if (eeaCountries.contains(country)) {
			return true;
		}

		// Special check for California (US-CA)
		if (country.equals("US")) {
			// For API level 24 and higher, get all supported locales
			LocaleList locales = getResources().getConfiguration().getLocales();
			// When the default locale's country is US, every configured locale is scanned, and any
			// whose string form contains US_CA counts as a match.
			for (int i = 0; i < locales.size(); i++) {
				if (locales.get(i).toString().contains("US_CA")) {
					return true;
				}
			}
		}

		return false;
	}
	private boolean isInEeaByPhone() {
		try {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// A missing telephony service counts as no match. So does a missing READ_PHONE_STATE
			// permission, which is checked before any network or number lookup.
			if (manager == null) return false;

			// Network/SIM info requires READ_PHONE_STATE
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}

			// networkCountryIso tells us the country of the current network
			String netIso = manager.getNetworkCountryIso();
			if (netIso != null && !netIso.isEmpty()) {
				// Uppercased because it is compared against the upper-case entries of the list.
				netIso = netIso.toUpperCase();

				// Standard EEA Check
				HashSet<String> eeaCountries = new HashSet<>(Arrays.asList(
						"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
						"GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
						"RO", "SK", "SI", "ES", "SE", "GB"
				));
				if (eeaCountries.contains(netIso)) return true;
			}

			// simCountryIso tells us where the SIM card was issued
			if ("US".equals(netIso) || "US".equalsIgnoreCase(manager.getSimCountryIso())) {
				// The number check runs when either the network or the SIM country is US; the SIM
				// comparison ignores case.
				String line1 = manager.getLine1Number();
				if (line1 != null && !line1.isEmpty()) {
					Set<String> caCodes = new HashSet<>(Arrays.asList(
							"209", "213", "279", "310", "323", "341", "369", "408", "415", "424", "442",
							"510", "530", "559", "562", "619", "626", "628", "650", "657", "661", "669",
							"707", "714", "747", "760", "805", "818", "820", "831", "858", "909", "916",
							"925", "949", "951"
					));
					// Only digits are kept. With a leading +1, the area code is digits 2 to 4 of
					// the cleaned number: "+1 (209) 555-0100" becomes 12095550100 and yields 209.
					// Without +1, numbers of ten or more digits use their first three; shorter
					// ones are compared whole, so a seven-digit 5550100 never matches a
					// three-digit code.
					String cleanNumber = line1.replaceAll("[^0-9]", "");
					String areaCode = cleanNumber;
					if (line1.startsWith("+1")) {
						// skip the leading country code digit
						areaCode = cleanNumber.substring(1, 4);
					} else if (cleanNumber.length() >= 10) {
						areaCode = cleanNumber.substring(0, 3);
					}
					if (caCodes.contains(areaCode)) return true;
				}
			}
			return false;
		} catch (Exception e) {
			// Any exception, including an out-of-range substring when a +1 number has fewer than
			// four digits, is logged and treated as no match.
			Log.e("PrivacyCheck", "Error checking SIM info", e);
			return false;
		}
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/telnovio/alarmclocknew/MyAppClass;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();

		configuration = getResources().getConfiguration();
		languageCode = Locale.getDefault().getLanguage();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// sessionState and defaultSnoozeButtonSize are reset on every process start;
		// lastTimeEnteredApp records that start in epoch milliseconds.
		sessionState = 2;
		preferences.edit().putLong("lastTimeEnteredApp",  new Date().getTime()).apply();
		defaultSnoozeButtonSize = 1;

		// Silence-mode handling defaults to on when the preference was never stored.
		workOnSilenceMode = preferences.getBoolean("workOnSilenceModeDefault", true);


		MyAppClass.instance = this;

		// Registering the tracker lets getLifecycleTag report the current activity name it holds.
		this.registerActivityLifecycleCallbacks(lifecycleCallbacks);

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-read on each configuration change, so languageCode and configuration follow the
		// values current at that point.
		languageCode = Locale.getDefault().getLanguage();
		configuration = newConfig;
	}

}
