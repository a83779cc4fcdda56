/*
 * Serves as the entry screen: it does bookkeeping and then hands off. onCreate sends a screen view
 * when a tracker can be obtained, records the launch time and a consecutive-launch counter, and on
 * the first run assigns the user to several random test groups stored in the default shared
 * preferences. It then logs delayed follow-up events, each at most once, and finally calls
 * openAlarmList, which starts the alarm list as a fresh task. Every group choice takes the low 64
 * bits of a new random UUID modulo 2.
 */
package com.telnovio.alarmclocknew;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.safedk.android.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.UUID;

public class LauncherActivity extends Activity {
    SharedPreferences preferences;
    /**
     * Set to true only inside the first-run block of onCreate.
     */
    boolean firstRunPending;

    private void openAlarmList(){
        Intent intent = new Intent(this, AlarmListActivityMaterial.class);
        AlarmUtils.enabled = false;
        // NEW_TASK together with CLEAR_TASK makes the alarm list the root of a fresh task, so this
        // launcher does not stay behind it in the back stack. AlarmUtils.enabled is reset to false
        // before every hand-off.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fromLauncher", true);
        startActivitySafely(this, intent);
    }

    /**
     * Keeps three preferences. firstTime holds the very first launch, row counts launches that
     * each came within 36 hours of the previous one, and lastTIME holds the latest launch. On the
     * very first launch only firstTime and lastTIME are written, and row is left unchanged.
     */
    private void recordLaunchTime(){
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(date);

        // Handling firstTime preference
        if (Objects.equals(preferences.getString("firstTime", "---"), "---")) {
            preferences.edit().putString("firstTime", currentTime).apply();
        } else if (wasLaunchedRecently()) {
            preferences.edit().putInt("row", preferences.getInt("row", 0) + 1).apply();
        } else if (!wasLaunchedRecently()) {
            preferences.edit().putInt("row", 0).apply();
        }
        // Stored after the check so the check compares against the previous launch
        preferences.edit().putString("lastTIME", currentTime).apply();
    }

    // Method to check if the app was launched recently within the last 36 hours
    private boolean wasLaunchedRecently() {
        // Parses lastTIME with the same pattern used to store it. If lastTIME is still the "---"
        // default or cannot otherwise be parsed, the ParseException path returns false, and the
        // caller resets row to 0.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date lastLaunchTime;

        try {
            // Retrieve the last launch time from preferences
            String lastTimeStr = preferences.getString("lastTIME", "---");
            lastLaunchTime = dateFormat.parse(Objects.requireNonNull(lastTimeStr));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        Calendar lastLaunchCalendar = new GregorianCalendar();
        try {
            lastLaunchCalendar.setTime(lastLaunchTime);
        } catch (Exception e) {
            return false;
        }

        // Calculate difference in days
        long diff = Calendar.getInstance().getTimeInMillis() - lastLaunchCalendar.getTimeInMillis();
        // Dividing by 86,400,000 ms gives fractional days. For example, 129,600,000 ms is exactly
        // 1.5 days, which counts as not recent because the comparison is strict.
        double diffInDays = diff / (1000.0 * 60 * 60 * 24);

        // Check if the previous launch was within the last 36 hours
        return diffInDays < 1.5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // [ANALYTICS COLLECT]
        AnalyticsConfig tracker = null;
        try {
            tracker = ((MyAppClass) this.getApplication()).getTracker();
        } catch (ClassCastException cce) {

        }
        if (tracker != null) {
            HitBuilders.create().newScreenView("/LauncherActivity").send(tracker);
        }
        // [END analytics COLLECT]

        recordLaunchTime();

        firstRunPending = false;
        // The flag stays true only until this block clears it, so the group assignments run once
        // unless the stored preferences are cleared.
        if(preferences.getBoolean("isItFirstTimeOnVersion010006", true)){
            // [A/B Testing] add 50% of users to stopwatch/timer icon test

            //get the id
            UUID uuid = UUID.randomUUID();
            long id = uuid.getLeastSignificantBits();
            // Java's remainder keeps the sign, so the result is -1, 0 or 1. The ternary maps both
            // -1 and 1 to group 1; for example, bits of -7 give -7 % 2 = -1 and group 1.
            long isEven = id%2;
            int stopwatchIconGroup = isEven == 0 ? 0 : 1;
            preferences.edit().putInt("stopwatchTimerIconTestGroup", stopwatchIconGroup).apply();
            preferences.edit().putBoolean("isItFirstTimeOnVersion010006", false).apply();
            firstRunPending = true;
            String versionName = "---";
            try {
                // If the package lookup fails, "---" is stored as the first-used version.
                versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            preferences.edit().putString("firstUsedAppVersionNumberString", versionName).apply();

            // The ads test group is assigned only when MyAppClass has set a language code. The
            // chosen group is both stored in versionOfTheUSer and sent as an event.
            if (MyAppClass.languageCode != null) {

                preferences.edit().putString("currentUserABTestingID", "ads_after_waking_up_test").apply();
                //get the id
                UUID uuidForAds = UUID.randomUUID();
                long idForAds = uuidForAds.getLeastSignificantBits();
                long isEvenForAds = idForAds % 2;
                if (isEvenForAds == 0) {
                    preferences.edit().putString("versionOfTheUSer", "no_ads_on_woke_screen").apply();
                    AlarmUtils.logAnalyticsEvent("ab_testing", "ads_after_waking_up_test", "users_without_ads_on_woke_up_screen"
                            , tracker);
                } else {
                    preferences.edit().putString("versionOfTheUSer", "with_ads_on_woke_screen").apply();
                    AlarmUtils.logAnalyticsEvent("ab_testing", "ads_after_waking_up_test", "users_that_see_ads_on_woke_up_screen"
                            , tracker);
                }
            }

            // An even value sets flowA. versionOfTheFlow and its event are written only for the
            // languages he, iw and en, so other users get no stored flow.
            long isEvenForSecuredBillingText = UUID.randomUUID().getLeastSignificantBits() % 2;
            boolean flowA = false;
            if(isEvenForSecuredBillingText==0){
                flowA = true;
            }
            if(MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw")
            || MyAppClass.languageCode.equals("en")){
                if(flowA){
                    preferences.edit().putString("versionOfTheFlow", "securedBillingMessageB").apply();
                    AlarmUtils.logAnalyticsEvent("billing_flow_category", "subscribe_to_help_improve_app_message_B", "flow_a_user"
                            , tracker);
                }
                else{
                    preferences.edit().putString("versionOfTheFlow", "subscribeToImproveAppB").apply();
                    AlarmUtils.logAnalyticsEvent("billing_flow_category", "subscribe_to_help_improve_app_message_B", "flow_b_user"
                            , tracker);
                }
            }

            //get the id
            UUID uuidForAdsFlavor = UUID.randomUUID();
            long idForAdsFlavor = uuidForAdsFlavor.getLeastSignificantBits();
            long isEvenForAdsFlavor = idForAdsFlavor % 2;
            // adsUserGroup is assigned on every first run regardless of language: 0 for an even
            // value, 1 otherwise.
            if(isEvenForAdsFlavor == 0){
                // no ad flavor
                preferences.edit().putInt("adsUserGroup", 0).apply();
            }
            else{
                // ad flavor
                preferences.edit().putInt("adsUserGroup", 1).apply();
            }

            // On two-pane layouts the first run stores theme colour 1, which FaqActivity maps to
            // R.color.colorPrimary.
            if(getResources().getBoolean(R.bool.twopanes)){
                preferences.edit().putInt("com.fux.alarmclock.themeColor", 1).apply();
            }
        }
        MyAppClass.defaultSnoozeButtonSize = 1;

        // The flag is set only after hasElapsedDays(21, ...) holds and the user has one of the two
        // ads test values, so the three-week event is sent once. Users with neither value are
        // checked again on every launch.
        if(!preferences.getBoolean("alreadyCheckedIfUserEnteredInsta", false)){
            if(AlarmUtils.hasElapsedDays(21, this, true)){
                if(preferences.getString("versionOfTheUSer","---").equals("with_ads_on_woke_screen")
                        || preferences.getString("versionOfTheUSer","---").equals("no_ads_on_woke_screen"))
                {
                    preferences.edit().putBoolean("alreadyCheckedIfUserEnteredInsta", true).apply();
                    AlarmUtils.logAnalyticsEvent("ab_testing", "ads_after_waking_up_test", preferences.getString("versionOfTheUSer","---") + "_3_weeks"
                            , tracker);
                }

            }
        }

        if(!preferences.getBoolean("alreadyCheckedIfUserEnteredStopwatchTimeScreen", false)){
            // Same once-only pattern after 7 days, keyed on stopwatchTimerIconTestGroup, where -1
            // is the default meaning no group was stored. The event reports the group and the
            // stopwatchTimerScreenEntranceCounterFixed count.
            if(AlarmUtils.hasElapsedDays(7, this, true)){
                int group = preferences.getInt("stopwatchTimerIconTestGroup", -1);
                if(group!=-1){
                    preferences.edit().putBoolean("alreadyCheckedIfUserEnteredStopwatchTimeScreen", true).apply();
                    AlarmUtils.logAnalyticsEvent("testUserBehavior", "stopwatch_timer_screen_view_count_B", "Group = " + group + ". Counter = " + preferences.getInt("stopwatchTimerScreenEntranceCounterFixed", 0)
                            , tracker);
                }
            }
        }

        // Called last, after all preference writes in this method have been queued with apply.
        openAlarmList();

    }

    /**
     * A null intent returns without starting anything; otherwise the intent goes straight to
     * Context.startActivity after the log line.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {

            return;
        }
        context.startActivity(intent);
    }
}
