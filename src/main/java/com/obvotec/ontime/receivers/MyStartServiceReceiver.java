/*
 * Each broadcast makes one startService call, and FindUpdateService runs one version check for
 * each start request.
 */
package com.obvotec.ontime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvotec.ontime.services.FindUpdateService;

/**
 * This receiver starts the {@link com.obvotec.ontime.services.FindUpdateService}
 */
public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FindUpdateService.class));
    }
}
