/*
 * Passes an alarm from a broadcast to WorkManager. It reads the int extra "id" (-1 if missing or
 * if the intent is null), puts it under "alarmIdKey" in the input Data, and enqueues a one-time
 * AlarmManagerWorker request.
 */
package com.telnovio.alarmclocknew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class AlarmManagerHelperWakeful extends BroadcastReceiver {
    private WorkManager workManager;
    int alarmId;

    @Override
    public void onReceive(Context context, Intent intent) {
        workManager = WorkManager.getInstance(context.getApplicationContext());

        Data.Builder input = new Data.Builder();
        if (intent != null) {
            alarmId = intent.getIntExtra("id", -1);
        } else {
            alarmId = -1;
        }
        // AlarmManagerWorker reads the id under this same key.
        input.putInt("alarmIdKey", alarmId);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AlarmManagerWorker.class).setInputData(
                input.build()).build();
        workManager.enqueue(request);

    }
}
