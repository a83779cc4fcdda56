/*
 * Full-screen alarm alert screen that hosts AlarmAlertFragment for the alarm id in its intent.
 * onCreate cancels the worker's alert notification and applies the saved theme before the window
 * is built. It then restores the Do Not Disturb filter passed by the worker, adds the fragment
 * once and locks the orientation unless the alarm's tone type is 3. Volume keys are swallowed,
 * back works only in a test drive, and onStop clears the alertScreenIsOpen flag that the worker
 * set.
 */
package com.telnovio.alarmclocknew;

import analytics.HitBuilders;
import analytics.implementation.AnalyticsConfig;

import data.AlarmRepository;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

public class AlarmNotificationActivity extends AppCompatActivity {

    /**
     * Set to -1 when the intent has no "id" extra, which is the test drive case.
     */
    int alarmId;
    SharedPreferences preferences;
    boolean isTestDrive;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Returning true consumes both volume keys, so the ringing volume cannot be changed
            // with the hardware keys while the alert shows.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private Fragment createAlertFragment() {
        // With -1 the fragment is created without an id argument.
        if (alarmId != -1) {
            return AlarmAlertFragment.newInstance(alarmId);
        } else {
            return new AlarmAlertFragment();
        }

    }

    @Override
    public void onBackPressed() {
        // Outside a test drive, back does nothing, so the alert can only be left from the
        // fragment.
        if (isTestDrive) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1337);
        }

        // screen view tracking
        AnalyticsConfig t = ((MyAppClass) this.getApplication()).getTracker();
        HitBuilders.create()
                .newScreenView("/AlarmNotificationActivity")
                .send(t);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        isTestDrive = getIntent().getBooleanExtra("isTestDrive", false);

        // The theme must be set before super.onCreate so that the window and layout pick it up.
        setTheme(AlarmUtils.getThemeStyle(preferences));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_notification);


        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the existing fragment is found here and reused, so no
        // second copy is added.
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        alarmId = getIntent().getIntExtra("id", -1);
        // restore the interruption filter that was active before the alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && notificationManager.isNotificationPolicyAccessGranted()) {
            // A -1 (no filter recorded by the worker) matches no case and leaves the filter alone;
            // a PRIORITY value saved by the worker is set back to PRIORITY.
            switch (getIntent().getIntExtra("interruptionFilter", -1)) {
                case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                    break;
                case NotificationManager.INTERRUPTION_FILTER_ALL:
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                    break;
                case NotificationManager.INTERRUPTION_FILTER_NONE:

                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                    break;
                case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                    break;
                case NotificationManager.INTERRUPTION_FILTER_UNKNOWN:
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_UNKNOWN);
                    break;
            }
        }
        if (fragment == null) {
            fragment = createAlertFragment();

            fm.beginTransaction().add(R.id.fragmentContainer, fragment, "alert").commit();

        }
        AlarmRepository repository = AlarmRepository.getInstance(this);
        Alarm alarm = repository.getAlarm(alarmId);
        if (alarm == null) alarm = new Alarm(this, true); // test drive (id -1): the fragment rings a new default alarm too

        int toneType = alarm.getToneType();

        // Tone type 3 leaves the orientation free; every other type locks it.
        if (toneType != 3) {
            // Phones are locked to portrait. On tablets the stored value is compared to
            // Configuration.ORIENTATION_PORTRAIT (1): the default 1 locks the screen to landscape,
            // and any other value locks it to portrait.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                // a tablet
                if (preferences.getInt("com.fux.alarmclock.tabletOrientation", 1) ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs whenever the screen leaves view, not only when it is dismissed, so the flag
        // is also false while another app covers it.
        preferences.edit().putBoolean("alertScreenIsOpen", false).apply();
    }

}
