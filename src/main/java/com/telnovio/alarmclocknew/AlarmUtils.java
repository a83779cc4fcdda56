/*
 * Static helpers for an alarm clock app. They generate arithmetic challenge problems and map the
 * stored theme number to color, drawable and style resource ids. They also format times, durations
 * and counters, show themed dialogs, toasts and notifications, decide when an interstitial ad may
 * appear, and schedule or cancel alarms through AlarmManager. Theme helpers read the key
 * "com.fux.alarmclock.themeColor" with a default of 6, so an unset preference behaves as theme 6,
 * and themes 5 to 8 count as night themes. Scheduling runs refreshAlarmState, then
 * cancelAllAlarms, then scheduleNextAlarm, then createAlarmIntent, then setAlarm, with the
 * repository supplying the alarms. State is shared through default SharedPreferences keys such as
 * "notificationShown", "firstTime" and "lastTimeShowedAd".
 */
package com.telnovio.alarmclocknew;

import alarm.settings.RtlLocales;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import ads.InterstitialAdManager;

import data.AlarmRepository;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.safedk.android.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members; nothing here creates an instance.
 */
public abstract class AlarmUtils {

    /**
     * Package-visible flag returned by getFlag; this class never assigns it, so it stays at the
     * Java default of false unless other code sets it.
     */
    static boolean enabled;

    /**
     * Non-negative difference of two ints, so a subtraction problem never has a negative answer:
     * 12 and 30 give 18.
     */
    private static int absDiff(int o1, int o2) {
        return o1 >= o2 ? o1 - o2 : o2 - o1;
    }

    /**
     * Display symbol for operator codes 1 to 4 as used by generateMathProblem; any other code
     * yields an empty string.
     */
    static CharSequence getOperatorSymbol(int operatorType) {
        CharSequence answer = "";
        switch (operatorType) {
            case 1:
                answer = "+";
                break;
            case 2:
                answer = "-";
                break;
            case 3:
                answer = "X";
                break;
            case 4:
                answer = "/";
                break;
        }
        return answer;
    }

    /**
     * Answer for an operator code: 2 is the absolute difference (7 and 20 give 13), 4 is the
     * remainder x % y, and unknown codes give 0. generateMathProblem never passes 4, because it
     * builds division from code 3.
     */
    private static int applyOperator(int x, int y, int operatorType) {
        switch (operatorType) {
            case 1:
                return x + y;
            case 2:
                return absDiff(x, y);
            case 3:
                return x * y;
            case 4:
                return x % y;
        }

        return 0;
    }
    /**
     * Swaps in place and returns the same array, so the caller may reassign or ignore the result.
     */
    private static int[] swap(int[] data, int i, int j) {
        int x = data[i];
        data[i] = data[j];
        data[j] = x;
        return data;
    }

    /**
     *
     * @param difficulty difficulty level - 1 to 3
     * @return {operand1, operand2, operator, answer}
     */
    static int[] generateMathProblem(int difficulty) {
        // Layout of the result: index 0 and 1 are operands, 2 the operator code and 3 the answer.
        // Any difficulty outside 1 to 3 leaves both operands at 0.
        int[] l = new int[4];
        // Math.random() * 4 lies in [0, 4), plus 1 and truncation gives codes 1 to 4 with equal
        // chance.
        l[2] = (int) (Math.random() * 4 + 1);
        if (difficulty == 1) {
            if (l[2] == 1) {
                // Easy addition: random * 49 + 1 lies in [1, 50), so each operand is 1 to 49.
                l[0] = (int) (Math.random() * 49 + 1);
                l[1] = (int) (Math.random() * 49 + 1);
            }
            else if (l[2] == 2) {
                // Easy subtraction uses 1 to 99 for both operands; the answer is taken as an
                // absolute difference later, so order does not matter.
                l[0] = (int) (Math.random() * 99 + 1);
                l[1] = (int) (Math.random() * 99 + 1);
            }
            else if (l[2] == 3 || l[2] == 4) {
                // Easy multiplication and division use single digits 1 to 9, so a division shows
                // at most 81 / 9.
                l[0] = (int) (Math.random() * 9 + 1);
                l[1] = (int) (Math.random() * 9 + 1);
            }
        }
        else if (difficulty == 2) {
            if (l[2] == 1) {
                // Medium addition: operands from 50 to 499.
                l[0] = (int) (Math.random() * 450 + 50);
                l[1] = (int) (Math.random() * 450 + 50);
            }
            else if (l[2] == 2) {
                // Medium subtraction: the second three-digit operand is redrawn until its hundreds
                // digit differs from the first. For example, 345 and 372 share 3 and are redrawn,
                // while 345 and 512 are kept.
                l[0] = (int) (Math.random() * 900 + 100);
                do {
                    l[1] = (int) (Math.random() * 900 + 100);
                }
                while (l[0] / 100 == l[1] / 100);

            }
            else if (l[2] == 3 || l[2] == 4) {
                // First factor is 10 to 99.
                l[0] = (int) (Math.random() * 90 + 10);
                // c is the largest second factor that keeps the product at most 999: for 40, c is
                // 24 and 40 * 24 is 960.
                int c = 999 / l[0];
                // random * c - 9 truncates to a value from -9 to c - 10, so after adding 10 the
                // second factor is 1 to c.
                l[1] = (int) (Math.random() * c - 10 + 1) + 10;
            }
        }
        else if (difficulty == 3) {
            if (l[2] == 1) {
                // Hard addition: operands from 500 to 4999.
                l[0] = (int) (Math.random() * 4500 + 500);
                l[1] = (int) (Math.random() * 4500 + 500);
            }
            else if (l[2] == 2) {
                // Hard subtraction: four-digit operands whose thousands digits must differ,
                // redrawn in the loop as in the medium case.
                l[0] = (int) (Math.random() * 9000 + 1000);
                do {
                    l[1] = (int) (Math.random() * 9000 + 1000);
                }
                while (l[0] / 1000 == l[1] / 1000);
            }
            else if (l[2] == 3 || l[2] == 4) {
                // First factor is 40 to 249; c = 9999 / l[0] is at least 40, and the next line
                // gives a second factor of 1 to c, keeping the product within 9999. For 200, c is
                // 49 and the largest product is 9800.
                l[0] = (int) (Math.random() * 210 + 40);
                int c = 9999 / l[0];
                l[1] = (int) (Math.random() * c - 40 + 1) + 40;
            }
        }

        // division is built from a multiplication: the product becomes the first operand
        if (l[2] == 4) {
            // The product is stored in the answer slot, then the swap moves it to the front and
            // the first factor becomes the answer. {6, 7, 4, 0} becomes {6, 7, 4, 42} and then
            // {42, 7, 4, 6}, that is 42 / 7 = 6.
            l[3] = applyOperator(l[0], l[1], 3);
            l = swap(l, 0, 3);
        }
        else l[3] = applyOperator(l[0], l[1], l[2]);

        return l;
    }

    /**
     * True for a null language code or any of the seven listed codes. The null test comes first so
     * the equals calls after it never run on null.
     */
    public static boolean isLocaleExcluded() {
        if (MyAppClass.languageCode == null || MyAppClass.languageCode.equals("he") || MyAppClass.languageCode.equals("iw") || MyAppClass.languageCode.equals("ar")
                || MyAppClass.languageCode.equals("hi") || MyAppClass.languageCode.equals("ja") || MyAppClass.languageCode.equals("ko") || MyAppClass.languageCode.equals("th"))
            return true;
        else return false;
    }

    /**
     * In milliseconds
     */
    public static long getAdIntervalMillis(Context context) {
        // Fifteen minutes (900000 ms) once 77 days have passed since first run, otherwise thirty
        // minutes (1800000 ms). An unparsable first-run date counts as day 0, so it gets thirty
        // minutes.
        if (hasElapsedDays(77, context, true)) {
            return 1000 * 60 * 15;
        }
        else return 1000 * 60 * 30;
    }

    /**
     * Only the markers "no_sub" and "expired" count as no subscription. A formatted end date or
     * any other result gives false.
     */
    public static boolean isSubscriptionExpiredOrNone(SharedPreferences pref) {
        String date = getSubscriptionExpiry(pref);
        if (date.equals("no_sub") || date.equals("expired"))
            return true;
        else return false;
    }

    /**
     * Formats a calendar set to the given hour with pattern "aa" in the default locale and
     * lowercases it, so 14 gives "pm" under an English locale.
     */
    static String getAmPmLabel(int hourOfDay) {
        java.text.DateFormat df = new SimpleDateFormat("aa");
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return df.format(date.getTime()).toLowerCase();
    }

    /**
     * With no stored ad time, subtracting the default -1 yields the current epoch millis plus one,
     * which is larger than either ad interval.
     */
    public static long getMillisSinceLastAd(SharedPreferences pref) {
        return new Date().getTime() - pref.getLong("lastTimeShowedAd", -1);
    }

    /**
     * Builds a calendar carrying only hour and minute, so the year, month and day placeholders
     * never reach the output. A stored format of 2 selects the 24-hour pattern; any other value
     * uses 12-hour. When the preference is unset, the system setting decides through
     * getTimeFormatCode.
     */
    static String formatAlarmTime(Alarm alarm, Context context, boolean amPmSmall) {
        String ret;
        Date dateToConvert;
        String datePattern;
        int hoursCount = alarm.getHourOfDay();
        int minutesCount = alarm.getMinute();
        GregorianCalendar alarmHourAndMinute = new GregorianCalendar(0, 0, 0, hoursCount, minutesCount);
        dateToConvert = alarmHourAndMinute.getTime();
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("com.fux.alarmclock.timeFormat", AlarmUtils.getTimeFormatCode(context)) ==
                2) {
            datePattern = "kk:mm";
            ret = DateFormat.format(datePattern, dateToConvert).toString();
        }
        else {
            // amPmSmall drops the am/pm marker from the 12-hour pattern, giving for example
            // "07:30" instead of "07:30 AM".
            if (amPmSmall) datePattern = "hh:mm";
            else datePattern = "hh:mm a";
            ret = DateFormat.format(datePattern, dateToConvert).toString();
        }
        return ret;
    }

    /**
     * timeDiff is a delay added to the current time, so 90000 fires ninety seconds from now. The
     * non-exact path registers an alarm-clock entry with no show intent. The exact path fires even
     * in idle mode and then has scheduleNextAlarm register the repository's next alarm again. A
     * null AlarmManager schedules nothing.
     */
    public static void setAlarm(Context context, long timeDiff, PendingIntent pIntent, boolean isExact) {
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            if (!isExact) {
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis() + timeDiff,
                        null), pIntent);
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + timeDiff, pIntent);
                scheduleNextAlarm(false, context);
            }
        }
    }

    /**
     * Dialog styles follow themes 2 to 8; theme 1 or any unknown value keeps style 1. The dialog
     * is not cancelable: the user either opens the notification-policy access screen or chooses
     * not to ring, which turns the silence-mode preference off.
     */
    static void showThemedDialog(SharedPreferences pref, Context context) {
        int theme = R.style.ThemedDialogTheme1;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 2:
                theme = R.style.ThemedDialogTheme2;
                break;
            case 3:
                theme = R.style.ThemedDialogTheme3;
                break;
            case 4:
                theme = R.style.ThemedDialogTheme4;
                break;
            case 5:
                theme = R.style.ThemedDialogTheme5;
                break;
            case 6:
                theme = R.style.ThemedDialogTheme6;
                break;
            case 7:
                theme = R.style.ThemedDialogTheme7;
                break;
            case 8:
                theme = R.style.ThemedDialogTheme8;
                break;
        }
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, theme)).setMessage(context.getString(R.string.silence_mode_access_message)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.silence_mode_open_settings), (final DialogInterface dialogType, int which) -> openNotificationPolicySettings(context, dialogType, which))
                .setNegativeButton(context.getString(R.string.silence_mode_dont_ring), (final DialogInterface dialog1, int which) -> disableSilenceMode(pref, dialog1, which)).show();

        // The message view can be missing, so it is checked before the night themes enlarge and
        // lighten its text.
        TextView tv = dialog.findViewById(android.R.id.message);
        if (tv != null && AlarmUtils.isNightTheme(pref)) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_white));
            tv.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
        }

        if (isNightTheme(pref)) {
            // getButton only returns the buttons once the dialog has been shown, which the builder
            // chain above already did through show().
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positiveButton.setTextColor(ContextCompat.getColor(context, R.color.theme6_text_color));
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.theme6_text_color));

            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            positiveButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            negativeButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        }
    }

    /**
     * Opens the system screen where the app can be granted Do Not Disturb access; the parameters
     * match the dialog click listener signature.
     */
    private static void openNotificationPolicySettings(Context context, DialogInterface dialogType, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        AlarmUtils.startActivitySafely(context, intent);
    }

    private static void disableSilenceMode(SharedPreferences pref,
                                           final DialogInterface dialog, int which) {
        // Saves "workOnSilenceMode" as false before dismissing the dialog, so the choice persists
        // even though the dialog closes.
        pref.edit().putBoolean("com.fux.alarmclock.workOnSilenceMode", false).apply();
        dialog.cancel();
    }

    /**
     * Only the night themes 5 to 8 have their own title color; themes 1 to 4 and unknown values
     * share the default.
     */
    public static int getTitleColor(SharedPreferences pref) {
        int color=R.color.title_color_default;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                color=R.color.theme5_title_color;
                break;
            case 6:
                color=R.color.theme6_title_color;
                break;
            case 7:
                color=R.color.theme7_title_color;
                break;
            case 8:
                color=R.color.theme8_title_color;
                break;
        }
        return color;
    }
    /**
     * Returns a drawable id, not a color: night themes 5 to 8 get their own card background and
     * every other value the light card.
     */
    public static int getCardColor(SharedPreferences pref) {
        int colorRes=R.drawable.card_color_light;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                colorRes=R.drawable.card_color_theme5;
                break;
            case 6:
                colorRes=R.drawable.card_color_theme6;
                break;
            case 7:
                colorRes=R.drawable.card_color_theme7;
                break;
            case 8:
                colorRes=R.drawable.card_color_theme8;
                break;
        }

        return colorRes;
    }
    /**
     * Night themes: theme 5 has its own check color, and 6 to 8 reuse their theme text color. Day
     * themes: 2 to 4 have their own color, and 1 or unknown values get the default.
     */
    public static int getCheckColor(SharedPreferences pref) {
        int color=R.color.check_color_default;
        int theme=pref.getInt ("com.fux.alarmclock.themeColor", 6);

        if (isNightTheme(pref)) {
            if (theme==5)
                color=R.color.theme5_check_color;
            else color=getTextColorForTheme(pref);
        }
        else {
            switch (theme) {
                case 2:
                    color=R.color.theme2_check_color;
                    break;
                case 3:
                    color=R.color.theme3_check_color;
                    break;
                case 4:
                    color=R.color.theme4_check_color;
                    break;
            }
        }

        return color;
    }
    /**
     * There is no case for theme 6, so the default theme (and an unset preference) gets the
     * default title color as its panel color.
     */
    public static int getPanelColor(SharedPreferences pref) {
        int panelColor = R.color.title_color_default;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                panelColor = R.color.theme1_main_color;
                break;
            case 2:
                panelColor = R.color.theme2_main_color;
                break;
            case 3:
                panelColor = R.color.theme3_main_color;
                break;
            case 4:
                panelColor = R.color.theme4_main_color;
                break;
            case 5:
                panelColor = R.color.theme5_panel_color;
                break;
            case 7:
                panelColor = R.color.theme7_panel_color;
                break;
            case 8:
                panelColor = R.color.theme8_panel_color;
                break;
        }
        return panelColor;
    }
    /**
     * Each theme 1 to 8 has its own tint; only values outside that range fall back to the theme 5
     * text color.
     */
    public static int getTintColor(SharedPreferences pref) {
        int tintColor=R.color.theme5_text_color;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                tintColor=R.color.theme1_tint_color;
                break;
            case 2:
                tintColor=R.color.theme2_tint_color;
                break;
            case 3:
                tintColor=R.color.theme3_tint_color;
                break;
            case 4:
                tintColor=R.color.theme4_tint_color;
                break;
            case 5:
                tintColor=R.color.theme5_tint_color;
                break;
            case 6:
                tintColor=R.color.theme6_tint_color;
                break;
            case 7:
                tintColor=R.color.theme7_tint_color;
                break;
            case 8:
                tintColor=R.color.theme8_tint_color;
                break;
        }
        return tintColor;
    }
    /**
     * Only day themes 1 to 4 have a main-color background; night themes and unknown values all get
     * the theme 5 text color.
     */
    public static int getBackgroundColor(SharedPreferences pref) {
        int backgroundColorRes=R.color.theme5_text_color;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                backgroundColorRes=R.color.theme1_main_color;
                break;
            case 2:
                backgroundColorRes=R.color.theme2_main_color;
                break;
            case 3:
                backgroundColorRes=R.color.theme3_main_color;
                break;
            case 4:
                backgroundColorRes=R.color.theme4_main_color;
                break;
        }
        return backgroundColorRes;
    }

    /**
     * Themes 1 to 8 map to their color theme style; an out-of-range value falls back to
     * ThemedDialogTheme1.
     */
    public static int getThemeStyle(SharedPreferences pref) {
        int style=R.style.ThemedDialogTheme1;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                style=R.style.ColorTheme1;
                break;
            case 2:
                style=R.style.ColorTheme2;
                break;
            case 3:
                style=R.style.ColorTheme3;
                break;
            case 4:
                style=R.style.ColorTheme4;
                break;
            case 5:
                style=R.style.ColorTheme5;
                break;
            case 6:
                style=R.style.ColorTheme6;
                break;
            case 7:
                style=R.style.ColorTheme7;
                break;
            case 8:
                style=R.style.ColorTheme8;
                break;
        }
        return style;
    }

    /**
     * The initial value covers theme 6, which has no case, as well as any unknown value.
     */
    public static int getDialogTheme(SharedPreferences pref) {
        int theme = R.style.DialogTheme6;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                theme = R.style.DialogTheme1;
                break;
            case 2:
                theme = R.style.DialogTheme2;
                break;
            case 3:
                theme = R.style.DialogTheme3;
                break;
            case 4:
                theme = R.style.DialogTheme4;
                break;
            case 5:
                theme = R.style.DialogTheme5;
                break;
            case 7:
                theme = R.style.DialogTheme7;
                break;
            case 8:
                theme = R.style.DialogTheme8;
                break;
        }
        return theme;
    }

    /**
     * Themes 6 to 8 have their own overlay; theme 5 and every other value use overlay 5.
     */
    static int getNightOverlayTheme(SharedPreferences pref) {
        int theme = R.style.NightOverlayTheme5;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 6:
                theme = R.style.NightOverlayTheme6;
                break;
            case 7:
                theme = R.style.NightOverlayTheme7;
                break;
            case 8:
                theme = R.style.NightOverlayTheme8;
                break;
        }
        return theme;
    }

    /**
     * Encodes the system clock setting as 1 for 12-hour and 2 for 24-hour, the same codes stored
     * under "com.fux.alarmclock.timeFormat".
     */
    static int getTimeFormatCode(Context context) {
        if (!DateFormat.is24HourFormat(context))
            return 1;
        else return 2;
    }

    public static String getCurrentTimeFormatted(Context context, SharedPreferences pref) {
        Context appContext = context.getApplicationContext();
        Date now = Calendar.getInstance().getTime();
        // A stored 1 gives "h:mm a", such as 9:05 PM; any other value gives "HH:mm", such as
        // 21:05. The default comes from the system setting.
        String pattern = pref.getInt("com.fux.alarmclock.timeFormat", getTimeFormatCode(appContext)) == 1 ? "h:mm a" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
    }

    /**
     * Theme 5 and unknown values share the theme 5 text color; every other theme 1 to 8 has its
     * own.
     */
    public static int getTextColorForTheme (SharedPreferences pref) {
        int textColor=R.color.theme5_text_color;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                textColor=R.color.theme1_text_color;
                break;
            case 2:
                textColor=R.color.theme2_text_color;
                break;
            case 3:
                textColor=R.color.theme3_text_color;
                break;
            case 4:
                textColor=R.color.theme4_text_color;
                break;
            case 6:
                textColor=R.color.theme6_text_color;
                break;
            case 7:
                textColor=R.color.theme7_text_color;
                break;
            case 8:
                textColor=R.color.theme8_text_color;
                break;
        }
        return textColor;
    }

    /**
     * Only themes 6 to 8 have their own accent; the rest get the default accent.
     */
    public static int getThemeAccent (SharedPreferences pref) {
        int theme=R.color.theme_accent_default;
        switch (pref.getInt ("com.fux.alarmclock.themeColor", 6)) {
            case 6:
                theme=R.color.theme6_accent_color;
                break;
            case 7:
                theme=R.color.theme7_accent_color;
                break;
            case 8:
                theme=R.color.theme8_accent_color;
                break;
        }
        return theme;
    }

    /**
     * Night themes 5 to 8 have their own divider color; day themes and unknown values use the
     * theme 5 text color.
     */
    public static int getDividerColor(SharedPreferences pref) {
        int color = R.color.theme5_text_color;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                color = R.color.theme5_divider_color;
                break;
            case 6:
                color = R.color.theme6_divider_color;
                break;
            case 7:
                color = R.color.theme7_divider_color;
                break;
            case 8:
                color = R.color.theme8_divider_color;
                break;
        }
        return color;
    }
    /**
     * Day themes reuse their main color, themes 5 and 7 their panel color, and themes 6 and 8 a
     * dedicated secondary color.
     */
    public static int getSecondaryColor(SharedPreferences pref) {
        int color = R.color.title_color_default;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 1:
                color = R.color.theme1_main_color;
                break;
            case 2:
                color = R.color.theme2_main_color;
                break;
            case 3:
                color = R.color.theme3_main_color;
                break;
            case 4:
                color = R.color.theme4_main_color;
                break;
            case 5:
                color = R.color.theme5_panel_color;
                break;
            case 6:
                color = R.color.theme6_secondary_color;
                break;
            case 7:
                color = R.color.theme7_panel_color;
                break;
            case 8:
                color = R.color.theme8_secondary_color;
                break;
        }
        return color;
    }

    /**
     * Theme 6 highlights with the default title color; themes 5, 7 and 8 have their own; the rest
     * use the default highlight.
     */
    public static int getHighlightColor(SharedPreferences pref) {
        int color = R.color.highlight_color_default;
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                color = R.color.theme5_highlight_color;
                break;
            case 6:
                color = R.color.title_color_default;
                break;
            case 7:
                color = R.color.theme7_highlight_color;
                break;
            case 8:
                color = R.color.theme8_highlight_color;
                break;
        }
        return color;
    }

    /**
     * Wraps the drawable in a one-layer LayerDrawable that rotates the canvas by angle degrees
     * before drawing. The pivot is half the wrapped drawable's bounds width and height, computed
     * with integer division.
     */
    static Drawable getRotatedDrawable(final Drawable drawable, final float angle) {
        Drawable[] layers = {drawable};
        return new LayerDrawable(layers) {
            @Override
            public void draw(Canvas canvas) {
                // save and restore keep the rotation from affecting anything drawn on the same
                // canvas afterwards.
                canvas.save();
                canvas.rotate(angle, drawable.getBounds().width() / 2, drawable.getBounds().height() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Carries every whole hour and wraps past midnight: 10:50 plus 15 gives 11:05, 10:50 plus 90
     * gives 12:20 and 23:30 plus 45 gives 00:15.
     */
    static void addMinutes(Alarm alarm, int minutes) {
        // No carry is needed while the total stays under 60, for example 10:20 plus 15.
        if (alarm.getMinute() + minutes < 60) {
            alarm.setMinute(alarm.getMinute() + minutes);
        } else {
            // The hour must be set before the minute, because both lines read the old minute;
            // setting the minute first would lose the carry.
            alarm.setHourOfDay((alarm.getHourOfDay() + (alarm.getMinute() + minutes) / 60) % 24);
            alarm.setMinute((alarm.getMinute() + minutes) % 60);
        }
    }

    /**
     * Hours 13 to 23 drop by 12, and both 0 and 12 become 12: "15" gives "3" and "12" gives "12".
     * An unparsable string leaves -1, which counts as a morning hour, so "-1" is returned.
     */
    static String to12Hour(String hour) {
        int hourNumber=-1;
        try {
            hourNumber=Integer.parseInt(hour);
        } catch(Exception e) {
        }
        if (!isMorningHour(hourNumber)) {
            hourNumber=hourNumber-12;
        }
        if (hourNumber==0) {
            hourNumber=12;
        }

        return Integer.toString(hourNumber);
    }
    /**
     * Hours 0 to 11 are "AM" and 12 and above "PM", in fixed English whatever the locale.
     */
    public static String getAmPm(int hour) {
        return isMorningHour(hour)?"AM":"PM";
    }

    /**
     * Any value up to 11 counts as morning, including negatives.
     */
    private static boolean isMorningHour (int hour) {
        return hour<=11;
    }

    /**
     * Every condition must hold: the alert-screen flag is off, the ad interval has passed since
     * the last ad, the app is foreground or visible, no alert is open, silence mode is allowed or
     * access granted, an interstitial is loaded, and eleven days have passed since first run. The
     * && chain stops at the first false, and a null pref returns false before any read.
     */
    public static boolean shouldShowAlarmAlert(SharedPreferences pref, boolean isAlertOpen, boolean workOnSilenceMode, boolean isGranted, Context context) {
        if (pref == null) return false;
        return pref.getBoolean("alertScreenIsOpen", false) == false
                && AlarmUtils.getMillisSinceLastAd(pref) > getAdIntervalMillis(context) && AlarmUtils.isAppInForeground() && !isAlertOpen
                && (workOnSilenceMode || isGranted) && InterstitialAdManager.isInterstitialReady()
                && AlarmUtils.hasElapsedDays(11, context, true);
    }

    /**
     * Linear search that skips null entries and returns the index of the first equal string, or -1
     * when there is none, so with duplicates the earliest wins.
     */
    static int indexOfString(String[] array, String key, Activity context) {
        for (int i=0; i<array.length; i++) {
            if (array[i]==null) continue;
            if (array[i].equals(key))
                return i;
        }
        return -1;
    }

    /**
     * Night themes wrap the context in the matching night alert style; day themes use the context
     * as given. The positive button is resized and recolored after show(), and an OnShowListener
     * also centers the button bar and restyles the negative button. The dialog cannot be dismissed
     * without pressing a button.
     */
    static void showThemedAlertDialog(String title, String msg, final String okButtonText, final Context context, final SharedPreferences pref,
                                      final DialogInterface.OnClickListener onPositiveButtonClick, final DialogInterface.OnClickListener onNegativeButtonClick) {
        AlertDialog.Builder alert;
        if (isNightTheme(pref)) {
            int theme = R.style.NightAlertDialogThemeDefault;
            switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
                case 5:
                    theme = R.style.NightAlertDialogTheme5;
                    break;
                case 6:
                    theme = R.style.NightAlertDialogTheme6;
                    break;
                case 7:
                    theme = R.style.NightAlertDialogTheme7;
                    break;
                case 8:
                    theme = R.style.NightAlertDialogTheme8;
                    break;
            }
            Context alertDialogContext = new android.view.ContextThemeWrapper(context, theme);
            alert = new AlertDialog.Builder(alertDialogContext);
        } else {
            alert = new AlertDialog.Builder(context);
        }


        int buttonColor;
        // Day themes 1 to 4 keep white button text on their main color; themes 5 to 8 and unknown
        // values pair a text-color background with a different text color.
        int buttonTextColor = R.color.text_white;

        int usedTheme = pref.getInt ("com.fux.alarmclock.themeColor", 6);
        switch (usedTheme) {
            case 1:
                buttonColor = R.color.theme1_main_color;
                break;
            case 2:
                buttonColor = R.color.theme2_main_color;
                break;
            case 3:
                buttonColor = R.color.theme3_main_color;
                break;
            case 4:
                buttonColor = R.color.theme4_main_color;
                break;
            case 5:
                buttonColor = R.color.theme5_text_color;
                buttonTextColor = R.color.night_button_text_color;
                break;
            case 6:
                buttonColor = R.color.theme6_text_color;
                buttonTextColor = R.color.theme6_accent_color;
                break;
            case 7:
                buttonColor = R.color.theme7_text_color;
                buttonTextColor = R.color.night_button_text_color;
                break;
            case 8:
                buttonColor = R.color.theme8_text_color;
                buttonTextColor = R.color.night_button_text_color;
                break;
            default:
                buttonColor = R.color.theme1_text_color;
                buttonTextColor = R.color.night_button_text_color;
                break;
        }

        if (title != null)
            alert.setTitle(title);

        alert.setMessage(msg).setCancelable(false);
        alert.setPositiveButton(okButtonText, onPositiveButtonClick);
        // A negative button, with its fixed string, appears only when a listener for it is
        // supplied.
        if (onNegativeButtonClick != null)
            alert.setNegativeButton(R.string.alert_negative_button, onNegativeButtonClick);

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener((DialogInterface di) -> styleDialogButton(dialog, di));
        // The buttons exist only once the dialog is shown, so the sizing below must come after
        // this call.
        dialog.show();

        Button buttonYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams paramsYes = (LinearLayout.LayoutParams) buttonYes.getLayoutParams();
        // Gives the positive button a 36 dp height, 16 dp margins above and below and 16 dp side
        // padding, converted to pixels for the current screen.
        int desiredHeight = (int) dpToPx(36, context);

        paramsYes.height = desiredHeight;

        int sideMargin = (int) dpToPx(16, context);
        paramsYes.setMargins(0, sideMargin, 0, sideMargin);

        buttonYes.setPadding(sideMargin, 0, sideMargin, 0);
        buttonYes.setLayoutParams(paramsYes);

        buttonYes.setTextColor(ContextCompat.getColor(context, buttonTextColor));

        // The tint comes from the theme color chosen above and is applied alongside the shared
        // rounded button background.
        ColorStateList csl = ContextCompat.getColorStateList(context, buttonColor);
        ViewCompat.setBackgroundTintList(buttonYes, csl);

        buttonYes.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dialog_button_background, null));
    }

    /**
     * Joins day, month and year with slashes. Calendar.MONTH counts from 0, so March appears as 2.
     */
    static String getCurrentDate() {
        Calendar localCalendar = Calendar.getInstance();
        return localCalendar.get(Calendar.DATE) + "/" + localCalendar.get(Calendar.MONTH) + "/" + localCalendar.get(Calendar.YEAR);
    }

    static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
    /**
     * Pads the current minute to two digits, so 7 becomes "07" and 42 stays "42".
     */
    static String getCurrentMinutePadded() {
        String minuteString = "";
        if (getCurrentMinute() < 10)
            minuteString += ("0");
        minuteString += getCurrentMinute();

        return minuteString;
    }

    /**
     * Centers the dialog's button bar and hides the spacer at index 1 when that child is a Space;
     * a different child type is left alone. The negative button is underlined, set to 16 sp and
     * centered vertically.
     */
    private static void styleDialogButton(AlertDialog dialog, DialogInterface di)
    {
        LinearLayout layout = (LinearLayout)dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        try {
            ((Space) layout.getChildAt(1)).setVisibility(View.GONE);
        } catch (ClassCastException ignored) {
        }
        Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNeutral.setPaintFlags(btnNeutral.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        btnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnNeutral.setLayoutParams(lp);
    }

    /**
     * Scales by the display density of the application resources: 16 dp at density 2.0 gives 32
     * px.
     */
    public static float dpToPx(int dpSize, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, context.getApplicationContext().getResources().getDisplayMetrics());
    }


    /**
     * Background of a small themed button: the night themes' ripple backgrounds (5 twilight, 6
     * nighttime, 7 alpha, 8 oled), the outlined shape for the day themes.
     */
    public static int getDrawableRes(SharedPreferences pref) {
        switch (pref.getInt("com.fux.alarmclock.themeColor", 6)) {
            case 5:
                return R.drawable.twilight_button_ripple_accent;
            case 6:
                return R.drawable.nighttime_button_ripple_accent;
            case 7:
                return R.drawable.alpha_button_ripple_accent;
            case 8:
                return R.drawable.oled_button_ripple_accent;
            default:
                return R.drawable.button_shape_outline;
        }
    }

    /**
     * Themes 5 to 8 are night themes; because the default is 6, an unset preference counts as
     * night.
     */
    public static boolean isNightTheme(SharedPreferences pref) {
        if (pref.getInt ("com.fux.alarmclock.themeColor", 6) == 5
                || pref.getInt ("com.fux.alarmclock.themeColor", 6) == 6
                || pref.getInt ("com.fux.alarmclock.themeColor", 6) == 7
                || pref.getInt ("com.fux.alarmclock.themeColor", 6) == 8)
            return true;

        return false;
    }

    /**
     * getMyMemoryState fills in this process's importance; only the foreground and visible levels
     * count as in the foreground.
     */
    public static boolean isAppInForeground () {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
            return true;

        return false;
    }

    /**
     * Negative input gives "00:00". Minutes are not wrapped into hours, so 3725000 ms is 3725 s
     * and gives "62:05". Locale.US keeps the digits ASCII.
     */
    public static String formatDuration(long millis) {
        if (millis < 0) {
            return "00:00";
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long minutes = seconds / 60;
        seconds %= 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Shows the view and moves it up from one view height below its place to its place over 500
     * ms. A view not yet laid out has height 0 and does not visibly move.
     */
    public static void slideIn(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, (float) view.getHeight(), 0.0f);
            translate.setDuration(500);
            translate.setFillAfter(true);
            view.startAnimation(translate);
        }
    }

    /**
     * Moves the view down by its own height over 500 ms without changing its visibility;
     * setFillAfter keeps it at the end position.
     */
    public static void slideOut(View view) {
        if (view != null) {
            TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) view.getHeight());
            translate.setDuration(500);
            translate.setFillAfter(true);
            view.startAnimation(translate);
        }
    }

    /**
     * Cancels the previous toast when one is passed in, then shows a new toast at the given
     * gravity and offsets.
     */
    static void showToast(String text, int duration, int positionInScreen, int xOffset, int yOffset, Context context, SharedPreferences pref, Toast oldToast) {
        if (oldToast != null)
            oldToast.cancel();

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(positionInScreen, xOffset, yOffset);
        toast.show();
    }
    /**
     * Only the two "B" variants of the billing flow are tracked. Each key is stored as true before
     * logging, so any one key is logged at most once while the preference remains. The event label
     * is the key and the version joined by an underscore.
     */
    public static void trackBillingFlowMessage (String key, SharedPreferences pref, AnalyticsConfig analyticsConfig) {
        String versionUsed = pref.getString("versionOfTheFlow", "---");
        if ((versionUsed.equals("securedBillingMessageB") || versionUsed.equals("subscribeToImproveAppB"))
                && !pref.getBoolean(key, false)) {
            pref.edit().putBoolean(key, true).apply();
            AlarmUtils.logAnalyticsEvent("billing_flow_category",
                    "subscribe_to_help_improve_app_message_B",
                    key + "_" + versionUsed, analyticsConfig);
        }
    }

    /**
     * hours since first launch
     */
    public static long getHoursSinceFirstRun (Context context) {
        SharedPreferences ver = PreferenceManager.getDefaultSharedPreferences(context);
        java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date =format.parse(ver.getString("firstTime","---"));
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        Calendar cal = new GregorianCalendar();
        try {
            cal.setTime(date);
        } catch (Exception e) {
            return -1;
        }
        return (Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis()) / 3600000;
    }
    /**
     * With getAsDays the hours are divided by 24 first, so 47 hours is 1 day. A failed parse gives
     * -1, which becomes 0 after the division, so with getAsDays a threshold of 0 still passes.
     */
    public static boolean hasElapsedDays (int days, Context context, boolean getAsDays) {
        long elapsedHours = getHoursSinceFirstRun(context);
        if (getAsDays)
            elapsedHours /= 24;

        if (elapsedHours >= days)
            return true;

        return false;
    }

    /**
     * Extra names and values are paired by index, so tagValues needs at least as many entries as
     * intentTags. The activity starts in a fresh task with its old task cleared. A null message
     * leaves the notification without content text.
     */
    public static Notification buildNotification (Context context, Class classRef, int drawableRes,
                                                  String title, String message, String[] intentTags, String[] tagValues, String channelID) {
        Context myContext = context.getApplicationContext();

        final Intent notificationIntent = new Intent(myContext, classRef);
        for (int i = 0; i < intentTags.length; i++) {
            String tag = intentTags[i];
            notificationIntent.putExtra(tag, tagValues[i]);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code follows the extras, so notifications that open different pages keep
        // their own PendingIntent; FLAG_UPDATE_CURRENT refreshes one with the same extras.
        final PendingIntent pIntent = PendingIntent.getActivity(myContext, java.util.Arrays.hashCode(tagValues), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(myContext, channelID)
                        .setSmallIcon(drawableRes)
                        .setContentTitle(title)
                        .setContentIntent(pIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setOngoing(false);

        if (message != null)
            builder.setContentText(message);

        return builder.build();
    }

    /**
     * The notification is posted only when POST_NOTIFICATIONS is granted; otherwise it is dropped
     * without any report to the caller.
     */
    public static void showNotification(Context context, int id, Notification notification) {
        Context appContext = context.getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Creates the channel with the given id, name, importance and description and registers it
     * through the system NotificationManager.
     */
    public static void createNotificationChannel(Context context, String name, String description, String channelId, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The "message/rfc822" type limits the chooser to mail apps; the recipient is fixed and the
     * subject and body come from the arguments.
     */
    static void sendEmail(final Context context, String title, String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        AlarmUtils.startActivitySafely(context, Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_email_chooser_title)));
    }

    /**
     * Logs the call, ignores a null intent and otherwise starts it directly; exceptions from
     * startActivity are not caught here.
     */
    public static void startActivitySafely (Context context, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

    /**
     * True only when the package has a launch intent that resolves to at least one activity; no
     * launch intent gives false.
     */
    public static boolean hasLaunchActivity(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
        if (null != appStartIntent) {
            return pm.queryIntentActivities(appStartIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        }
        return false;
    }

    static void cancelAllAlarms(Context context) {
        // Alarms are fetched with both flags set to true. Only alarms in state 1 are cancelled, by
        // rebuilding the same PendingIntent from createAlarmIntent. AlarmManager matches on
        // request code and intent, so the rebuilt one cancels the one registered earlier.
        List<Alarm> alarms = AlarmRepository.getInstance(context).getAlarms(true, true);
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                if (alarm.getEnabledState() == 1) {
                    PendingIntent pIntent = AlarmUtils.createAlarmIntent(context, alarm);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pIntent);
                }

            }
        }

        // The "notificationShown" flag pairs with showAlarmNotification, which posts id 0 and sets
        // it. The notification is removed, the flag cleared, and any profile alarm marked finished
        // (-1).
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notificationShown", false)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0); //removing ongoing notification
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notificationShown", false).apply();

            Alarm profileAlarm = AlarmRepository.getInstance(context).getProfileAlarm();
            if (profileAlarm != null) {
                AlarmDatabase alarmDatabase = new AlarmDatabase(context);
                profileAlarm.setEnabledState(-1);
                alarmDatabase.updateAlarm(profileAlarm);
            }
        }
    }

    /**
     * Checks the bidirectional type of the first character of the locale's display name. An empty
     * display name throws StringIndexOutOfBoundsException, which isRtlUserLocale catches.
     */
    static boolean isRtlLocale(Locale locale) {
        byte direction = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * nextTriggerMillis is used as a delay from now, because setAlarm adds it to the current time.
     * Built-in alarms take setAlarm's exact path, others its alarm-clock path. No next alarm means
     * nothing is scheduled.
     */
    public static void scheduleNextAlarm(boolean refreshAll, Context context) {
        Alarm nextAlarm = AlarmRepository.getInstance(context).getNextAlarm(refreshAll);
        if (nextAlarm != null) {
            PendingIntent pIntent = AlarmUtils.createAlarmIntent(context, nextAlarm);
            AlarmUtils.setAlarm(context,
                    nextAlarm.nextTriggerMillis(), pIntent, nextAlarm.isBuiltIn());
        }
    }

    /**
     * State 1 gives the "set" text, the separator, a space and the 12-hour time with marker; -1
     * gives the finished text; any other state an empty string.
     */
    static String getAlarmStatusText(Alarm alarm, int state, Context context) {
        return state == 1 ? context.getString(R.string.alarm_status_set) + context.getString(R.string.alarm_status_separator) + " " + formatAlarmTime(alarm, context, false)
                : state == -1 ? context.getString(R.string.alarm_status_finished) : "";
    }

    /**
     * Splits the delay into hours, minutes and seconds, then adds one minute. For example, 2 h 59
     * min 10 s (10750 s) gives 59 + 1 = 60, which carries to 3 h 0 min.
     */
    static String getTimeLeftText(Alarm alarm, int state, Context context) {
        String text;
        if (state == 1) {
            int totalSeconds = (int) alarm.nextTriggerMillis() / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds - seconds) / 60 % 60;
            int hours = (totalSeconds - minutes * 60 - seconds) / 3600;
            // minutes are rounded up, carrying into the hours
            int roundedMinutes = minutes + 1;
            if (roundedMinutes == 60) {
                hours++;
                roundedMinutes = 0;
            }
            text = context.getString(R.string.time_left_format, hours, roundedMinutes);
        } else {
            text = state == -1 ? context.getString(R.string.alarm_status_finished) : "";
        }
        return text;
    }

    /**
     * One question mark per decimal digit, capped at four: 7 gives "?", 45 "??", 300 "???" and
     * 1000 or more "????". Negative values get one mark.
     */
    static String getQuestionMarks(int minutes) {
        String output = "";
        if (minutes < 10) {
            output += "?";
        }
        else if (minutes < 100)
            output += "??";

        else if (minutes < 1000)
            output += "???";
        else output += "????";

        return output;
    }

    /**
     * No stored purchase time gives "no_sub". An empty string is returned if loading the java.time
     * classes fails.
     */
    public static String getSubscriptionExpiry(SharedPreferences pref) {
        long millis = pref.getLong("subscriptionDateKey", -1);
        if (millis == -1) {
            return "no_sub";
        }
        ZonedDateTime zdtPurchaseDate;
        try {
            zdtPurchaseDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        } catch (NoClassDefFoundError e) {
            return "";
        }
        // The end date is one calendar month after the purchase. When that changes the day of
        // month, the end moves back by its own day-of-month value.
        ZonedDateTime zdtFinishDate = zdtPurchaseDate.plus(1, ChronoUnit.MONTHS);
        if (zdtPurchaseDate.getDayOfMonth() != zdtFinishDate.getDayOfMonth())
            zdtFinishDate = zdtFinishDate.minusDays(zdtFinishDate.getDayOfMonth());

        // After the end the result is "expired"; until then it is the end date as "yyyy-MM-dd" in
        // the system zone.
        if (ZonedDateTime.now(ZoneId.systemDefault()).isAfter(zdtFinishDate))
            return "expired";
        return zdtFinishDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /**
     * Replaces the single character at pos with newChar, which may be longer: "12?4", 2, "3" gives
     * "1234". pos may equal the length, which appends newChar; larger or negative pos makes
     * substring throw.
     */
    static String replaceCharAt(String inputString, int pos, String newChar) {
        String output = inputString.substring(0, pos);
        String rest = "";
        int i = pos + 1;
        if (i < inputString.length())
            rest = inputString.substring(i);

        return output + newChar + rest;
    }

    /**
     * True when the string contains no '?', including the empty string.
     */
    static boolean hasNoQuestionMark (String input) {
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (ch=='?')
                return false;
        }
        return true;
    }
    static String fixQuestionMark(String data) {
        // i ends at the first '?' or at the length when there is none. The character before it
        // becomes '?': "12?" gives "1??" and "123" gives "12?". A leading '?' or an empty string
        // is returned unchanged.
        int i = 0;
        for (; i < data.length(); i++) {
            if (data.charAt(i)=='?')
                break;
        }
        if (i==data.length()-1 && data.charAt(i) !='?')
            data=replaceCharAt(data, i, "?");
        else if (i-1>=0)
            data=replaceCharAt(data, i - 1, "?");

        return data;
    }

    public static String toArabicDigits(String input) {
        // Each ASCII digit is replaced with its Arabic-Indic digit and other characters are kept,
        // so "10:45" becomes "١٠:٤٥".
        return input.replaceAll("1", "١")
                .replaceAll("2", "٢")
                .replaceAll("3", "٣")
                .replaceAll("4", "٤")
                .replaceAll("5", "٥")
                .replaceAll("6", "٦")
                .replaceAll("7", "٧")
                .replaceAll("8", "٨")
                .replaceAll("9", "٩")
                .replaceAll("0", "٠");
    }

    /**
     * Fallback RTL check used when the display-name test throws.
     */
    private static boolean isRtlLocaleCompat(Locale locale) {
        return RtlLocales.isRtl(locale);
    }
    public static boolean isRtlUserLocale() {
        try {
            // A null language code throws here, and the outer catch turns that into false.
            boolean isCurrentLocaleHebrew = MyAppClass.languageCode.equals("he")
                    || MyAppClass.languageCode.equals("iw");
            boolean isCurrentLocaleArabic = MyAppClass.languageCode.equals("ar");
            boolean isMirrored = true;
            try {
                isMirrored = isRtlLocale(Locale.getDefault());
            } catch (StringIndexOutOfBoundsException e) {
                isMirrored = isRtlLocaleCompat(Locale.getDefault());
            }

            // True only when the default locale is judged right-to-left and the app language is
            // none of he, iw or ar.
            if (!isMirrored || isCurrentLocaleHebrew || isCurrentLocaleArabic) {
                return false;
            } else {
                return true;
            }
        }
        catch (NullPointerException e) {
            return false;
        }
    }
    /**
     * Shares plain text through a chooser, with the share activity opened as a new document.
     */
    static void shareText(final Context context, String title, String message) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        AlarmUtils.startActivitySafely(context, Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_chooser_title)));
    }

    /**
     * Nothing is sent when the config is null or disabled; each event carries a value of 1.0.
     */
    public static void logAnalyticsEvent (String category, String action, String label, AnalyticsConfig analyticsConfig) {
        if (analyticsConfig != null) {
            if (!analyticsConfig.isDisabled()) {
                HitBuilders.create()
                        .newEvent(category, action)
                        .setEventName(label)
                        .setEventValue(1.0F)
                        .send(analyticsConfig);
            }
        }
    }

    static void sendFeedbackEmail(Context context) {
        // The body lists the device model, SDK level and app version name; if the package lookup
        // fails the version stays "0".
        String model = Build.MODEL;
        String version = Build.VERSION.SDK_INT + "";
        String appVersion = "0";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_email_subject));

        String preContent = "";
        // An English-language note goes in front of the device details unless the app language is
        // en, iw or he.
        if (MyAppClass.languageCode.equals("en") == false && MyAppClass.languageCode.equals("iw") == false
                && MyAppClass.languageCode.equals("he") == false)
            preContent = context.getResources().getString(R.string.feedback_email_english_note);

        String content = preContent + context.getString(R.string.feedback_email_device_info, model, version, appVersion);

        i.putExtra(Intent.EXTRA_TEXT, content+"\n\n");
        i = Intent.createChooser(i, context.getResources().getString(R.string.send_email_chooser_title));
        AlarmUtils.startActivitySafely(context, i);
    }

    static void showAlarmNotification(Context context) {
        // When a profile alarm exists, every alarm is cancelled, the profile alarm is saved as
        // enabled, and refreshAlarmState then sets its state again from isProfileActive and
        // schedules. This all happens before the next alarm is read for the notification text.
        Alarm nextAlarm = AlarmRepository.getInstance(context).getProfileAlarm();
        if (nextAlarm != null) {
            AlarmDatabase databaseController = new AlarmDatabase(context);
            AlarmUtils.cancelAllAlarms(context);
            nextAlarm.setEnabledState(1); //make sure it's enabled
            databaseController.updateAlarm(nextAlarm);
            AlarmUtils.refreshAlarmState(context);
        }

        Alarm alarm = AlarmRepository.getInstance(context).getNextAlarm(false);
        if (alarm != null) {
            Resources myResources = context.getResources();
            String alarmTime = AlarmUtils.formatAlarmTime(alarm, context, false);

            String notificationMessage = "";
            String notificationTitle = "";
            // Quick alarms show only a title; unlocked alarms show the next day and time with a
            // message; locked alarms show a locked title and message.
            if (alarm.getQuickAlarm() == 1) {
                notificationTitle = myResources.getString(R.string.notification_quick_alarm_title, alarmTime);
            } else if (alarm.isLocked() == false) {
                notificationTitle = myResources.getString(R.string.notification_next_alarm_title) + " "
                        + alarm.describeNextDay(context) + " " + alarmTime;
                notificationMessage = myResources.getString(R.string.notification_next_alarm_message);
            } else {
                notificationMessage = myResources.getString(R.string.notification_locked_alarm_message);
                notificationTitle = myResources.getString(R.string.notification_locked_alarm_title) + " " + alarmTime;
            }

            Intent notificationIntent = new Intent(context, AlarmListActivityMaterial.class);
            // Tapping the notification opens the alarm list with request code 0.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);


            Intent cancelAction = new Intent(context,
                    CreateNotification.class).putExtra("com.fux.alarmclock.alarm_id", AlarmRepository.getInstance(context).getNextAlarm(false).getId());
            // The cancel broadcast carries the next alarm's id; a request code from the current
            // time keeps each PendingIntent separate.
            final PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    cancelAction, PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);


            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The "my_channel_01" channel is created at low importance only when it does not exist
            // yet.
            NotificationChannel channel = notificationManager.getNotificationChannel("my_channel_01");
            if (channel == null) {
                String channelTitle = context.getString(R.string.next_alarm_channel_name);
                channel = new NotificationChannel("my_channel_01", channelTitle, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, "my_channel_01");


            builder.setSubText(notificationMessage)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                    .setContentText(notificationTitle)
                    .setContentIntent(pIntent)
                    .setAutoCancel(false);

            // Only regular, unlocked alarms get the cancel action.
            if (alarm.getQuickAlarm() != 1 && alarm.isLocked() == false) {
                builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                        context.getResources().getString(R.string.notification_cancel_alarm_action),
                        cancelPendingIntent);
            }

            // Id 0 and the "notificationShown" flag are what cancelAllAlarms checks to remove this
            // notification.
            notificationManager.notify(0, builder.build());
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notificationShown", true).apply();
        }
    }

    public static boolean getFlag() {
        return AlarmUtils.enabled;
    }


    /**
     * Broadcast PendingIntent to AlarmManagerHelperWakeful with the alarm's settings as extras. A
     * missing tone falls back to the default ringtone URI. The alarm id is the request code, so
     * each alarm has its own PendingIntent. Any exception while building returns null.
     */
    public static PendingIntent createAlarmIntent(Context context, Alarm alarm) {
        try {
            Intent myIntent;
            myIntent = new Intent(context,
                    AlarmManagerHelperWakeful.class);
            myIntent.putExtra("id", alarm.getId());
            myIntent.putExtra("label", alarm.toString());

            myIntent.putExtra("activeDays", alarm.getActiveDays());
            myIntent.putExtra("maxVolume", alarm.getVolume());
            myIntent.putExtra("on", alarm.getEnabledState());
            myIntent.putExtra("hourOfDay", alarm.getHourOfDay());
            myIntent.putExtra("minute", alarm.getMinute());
            Uri alarmToneUri = alarm.getTone();
            if (alarmToneUri != null)
                myIntent.putExtra("alarmTone", alarmToneUri.toString());
            else
                myIntent.putExtra("alarmTone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());

            myIntent.putExtra("isSnoozeAllowed", alarm.isSnoozeAllowed());
            myIntent.putExtra("timeBetweenSnoozes", alarm.getSnoozeTime());
            myIntent.putExtra("maxNumOfSnoozes", alarm.getMaxSnoozes());
            myIntent.putExtra("isItQuickAlarm", alarm.getQuickAlarm());
            myIntent.putExtra("isBuiltInAlarm", alarm.isBuiltIn());

            PendingIntent pIntent;
            pIntent = PendingIntent.getBroadcast(context, alarm.getId(), myIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            return pIntent;
        } catch (Exception e) {
        }

        return null;

    }

    /**
     * Cancels everything first, then saves the profile alarm as 1 when the profile is active or -1
     * otherwise, and finally schedules with a full refresh, so the new profile state is stored
     * before the next alarm is chosen.
     */
    static void refreshAlarmState(Context context) {
        cancelAllAlarms(context);

        Alarm profileAlarm = AlarmRepository.getInstance(context).getProfileAlarm();
        if (profileAlarm != null) {
            if (AlarmRepository.getInstance(context).isProfileActive()) {
                AlarmDatabase alarmDatabase = new AlarmDatabase(context);
                profileAlarm.setEnabledState(1);
                alarmDatabase.updateAlarm(profileAlarm);
            }
            else {
                AlarmDatabase alarmDatabase = new AlarmDatabase(context);
                profileAlarm.setEnabledState(-1);
                alarmDatabase.updateAlarm(profileAlarm);
            }
        }

        scheduleNextAlarm(true, context);
    }

    /**
     * The button drawable is fixed at call time, so this must run again whenever the checked state
     * changes. The checked icon is recolored with SRC_IN in the theme text color; the unchecked
     * shape gets a 2 dp stroke in that color.
     */
    static void tintCheckBox(CheckBox cb, Context context, SharedPreferences pref) {
        if( cb.isChecked() ) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.checkbox_checked_icon);
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, getTextColorForTheme(pref)),
                    PorterDuff.Mode.SRC_IN));
            cb.setButtonDrawable(drawable);

        } else {
            GradientDrawable drawable = (GradientDrawable)ContextCompat.getDrawable(context,R.drawable.checkbox_unchecked_shape);
            drawable.setStroke((int)AlarmUtils.dpToPx(2, context), ContextCompat.getColor(context, getTextColorForTheme(pref)));
            cb.setButtonDrawable(drawable);
        }
    }
}
