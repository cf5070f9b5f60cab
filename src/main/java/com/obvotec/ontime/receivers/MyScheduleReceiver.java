/*
 * Logs each broadcast it receives and hands the received context to Utils.scheduleAlarm so the
 * alarm is scheduled again.
 */
package com.obvotec.ontime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvotec.ontime.utils.Utils;

public class MyScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyScheduleReceiver", "onReceive");
        Utils.scheduleAlarm(context);
    }
}
