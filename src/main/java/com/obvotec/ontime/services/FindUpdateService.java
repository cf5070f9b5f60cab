/*
 * Started service that runs one update check per start request. A background thread asks Utils for
 * the beta and store versions. On the main thread it then records the check time, works out the
 * latest version and posts a notification if Utils.updateStatus reports an update. Finally it
 * broadcasts the result key and stops that start request. showNotification takes sound, light and
 * vibration from HandleSharePref and schedules the alarm again. Binding returns a binder with no
 * methods.
 */
package com.obvotec.ontime.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.obvotec.ontime.R;
import com.obvotec.ontime.SplashActivity;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.utils.Utils;

import timber.log.Timber;

public class FindUpdateService extends Service {
    private final IBinder binder = new MyBinder();
    LocalBroadcastManager localBroadcastManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // doInBackground does the network lookups; onPostExecute runs afterwards on the main
        // thread and relies on what those lookups stored.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The check time is saved before the comparison, so it is recorded even when there
                // is no update.
                HandleSharePref.saveWhatsAppLastCheck(FindUpdateService.this, System.currentTimeMillis());
                Utils.latestVersion(FindUpdateService.this);
                if (Utils.updateStatus(FindUpdateService.this)) showNotification("");
                Utils.sendResult(FindUpdateService.this, "PREF_KEY_WHATS_APP_WEB_VERSION");
                // stopSelf(startId) stops the service only if no newer start request has arrived,
                // so overlapping starts each finish their own check.
                stopSelf(startId);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The start broadcast goes out before the lookups, so listeners learn a check is
                // running while it is still under way.
                Utils.sendResult(FindUpdateService.this, "version_ckecking_started");
                Utils.whatsAppBetaVersion(FindUpdateService.this);
                Utils.googlePlayVersion(FindUpdateService.this);
                return null;
            }
        }.execute();
        // If the process is killed during a check, the system does not restart this service by
        // itself.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showNotification(String message) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String title = getResources().getString(R.string.new_update);
        String text = getResources().getString(R.string.update_whatsapp);
        String latestVersion = HandleSharePref.getLatestVersionAvailable(this);
        // The label comes from a stored flag that says whether the store version is the newest.
        String version = HandleSharePref.getGooglePlayIsLatest(this) ? "Google Play" : "beta";
        // The update_whatsapp resource is used as a format pattern that takes the latest version,
        // and the source label is appended after it.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(String.format(text, latestVersion) + " " + version)
                .setAutoCancel(true)
                .setVibrate(null);

        Intent notificationIntent = new Intent(FindUpdateService.this, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(FindUpdateService.this);
        // Adds SplashActivity's declared parent activities, so pressing Back after opening the
        // notification goes to the parent instead of leaving the app.
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and replaces
        // it.
        PendingIntent resultIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultIntent);

        // Sound is muted only when night silence is on and Utils.isInTheRange places the current
        // time in the range given by 22 and 8; otherwise the stored sound URI is used.
        if (HandleSharePref.isSilenceAtNightEnabled(this) && Utils.isInTheRange(System.currentTimeMillis(), 22, 8)) {
            mBuilder.setSound(null);
        } else {
            mBuilder.setSound(Uri.parse(HandleSharePref.getNotificationSound(this)));
        }

        if (HandleSharePref.isLightsEnabled(this)) {
            // The LED is on for 900 ms and off for 1500 ms; passing zeros turns the lights off.
            mBuilder.setLights(HandleSharePref.getLightColor(this), 900, 1500);
        } else {
            mBuilder.setLights(0, 0, 0);
        }

        if (HandleSharePref.isVibrationEnabled(this)) {
            // No start delay, 300 ms of vibration, then a 1000 ms pause.
            long[] pattern = {0, 300, 1000};
            mBuilder.setVibrate(pattern);
        }

        // A fixed id of 1 makes each new update notification replace the previous one.
        mNotificationManager.notify(1, mBuilder.build());
        HandleSharePref.setLastNotificationTime(this, System.currentTimeMillis());

        Utils.scheduleAlarm(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Timber tag set this way applies only to the next log call.
        Timber.tag(getClass().getSimpleName());
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public class MyBinder extends Binder {

    }
}
