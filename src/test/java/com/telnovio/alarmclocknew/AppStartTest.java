/*
 * Checks the cold start path: the package's launch intent opens LauncherActivity, which must go
 * straight on to AlarmListActivityMaterial, and that list must show both alarms saved beforehand.
 * Each screen is built from the intent the previous one recorded, as the system would start it.
 */
package com.telnovio.alarmclocknew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Inserts a labelled alarm at the given time; unlike AlarmRingTest, the insert result is not
     * checked.
     */
    private static Alarm saveAlarm(Application app, int hour, int minute, String label) {
        Alarm alarm = new Alarm(app, false);
        alarm.setHourOfDay(hour);
        alarm.setMinute(minute);
        alarm.setLabel(label);
        new AlarmDatabase(app).insertAlarm(alarm);
        return alarm;
    }

    @Test
    public void launcherLeadsToAlarmListShowingSavedAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application class must be MyAppClass.
        assertTrue(app instanceof MyAppClass);
        saveAlarm(app, 7, 30, "Gym");
        saveAlarm(app, 22, 15, "Read");

        // Resolves the launcher entry from the manifest, the same intent a home screen uses.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(AlarmListActivityMaterial.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window, and idling lets the list's posted work fill the adapter.
        AlarmListActivityMaterial list = Robolectric.buildActivity(AlarmListActivityMaterial.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView alarms = list.findViewById(R.id.alarm_list);
        assertEquals(2, alarms.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < alarms.getAdapter().getCount(); i++) {
            // Each row is built afresh with a null convertView, and labels are joined with '|' so
            // either order of the two alarms passes.
            View row = alarms.getAdapter().getView(i, null, alarms);
            shown.append(((TextView) row.findViewById(R.id.alarm_label)).getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("Gym|") && shown.toString().contains("Read|"));
    }
}
