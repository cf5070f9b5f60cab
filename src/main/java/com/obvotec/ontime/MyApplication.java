package com.obvotec.ontime;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.fcm.model.OnFcmMessage;
import com.obvotec.ontime.utils.Utils;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * Custom implementation of the application.
 */
public class MyApplication extends SybefenApplication {

    @Override
    public void onCreate() {

        // Crashlytics is started before the Timber tree is planted, because the tree's constructor
        // calls Crashlytics right away.
        Fabric.with(this, new Crashlytics());

        // Timber logs of debug level and above are forwarded to Crashlytics
        Timber.plant(new CrashlyticsTree());
        // Called after the tree is planted, so the base class's own Timber logs during FCM, ads
        // and "more apps" setup already reach Crashlytics.
        super.onCreate(); // Remember to call this line to make sure all the initialisation processes are done

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs on the first launch only: the flag defaults to true and is set to false once the
        // cache time has been reset.
        if (sp.getBoolean("sRefresh", true)) {
            // A cache time of zero makes the stored FAQ cache count as expired, so it is reloaded
            // on the next use.
            sp.edit().putLong("beta.updates.whatsapp.FAQ_CACHE_TIME", 0).apply();
            sp.edit().putBoolean("sRefresh", false).apply();
        }

        /**
         * Schedules the alarm that delivers ads.
         * You should schedule only one application to deliver ads. Otherwise, you will have overlapping ads.
         */
        Utils.scheduleAlarm(this);
    }

    /**
     * Replaces the default FCM setup so that every received and shown message is also logged as an
     * Answers event.
     */
    @Override
    protected void initializeSybefenFCM() {

        Timber.i("Override initialization : FCM");

        // Customize your FCM here
        SybefenFCMManager.getInstance(this).init(new OnFcmMessage() {
            /**
             * Fires when a FCM message is received.
             * You can use this method to customize your FCM method, for example keep track of
             * different FCM messages with Crashlytics/Analytics.
             *
             * @param collapseKey A random string shown in App Settings->Cloud Messaging Parameters->Advanced Options>Collapse Key.
             */
            @Override
            public void onMessageReceive(String collapseKey) {
                logFcmEvent("FCM Message Received", collapseKey);
            }

            /**
             * Fires when a FCM message is shown.
             * You can use this method to customize your FCM method, for example keep track of
             * different FCM messages with Crashlytics/Analytics.
             *
             * @param collapseKey A random string shown in App Settings->Cloud Messaging Parameters->Advanced Options>Collapse Key.
             */
            @Override
            public void onNotificationShown(String collapseKey) {

                logFcmEvent("FCM Notification Shown", collapseKey);
            }

            /**
             * A simple method to log FCM messages with Crashlytics/Analytics
             *
             * @param eventName   The name of the event.
             * @param collapseKey The collapse key to monitor the sent FCM.
             */
            private void logFcmEvent(String eventName, String collapseKey) {
                String locale;

                // Before API 24 (N) the configuration exposes a single locale; from N on it holds
                // a list and the first entry is the user's primary one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    locale = Resources.getSystem().getConfiguration().locale.getLanguage();
                }

                // The SDK level is sent as a string, so it is grouped by exact value rather than
                // by numeric range.
                Answers.getInstance()
                        .logCustom(new CustomEvent(eventName)
                                .putCustomAttribute("Collapse-Key", collapseKey)
                                .putCustomAttribute("Locale", locale)
                                .putCustomAttribute("SDK Version", String.valueOf(Build.VERSION.SDK_INT))
                        );
            }
        });
    }

    /**
     * A custom tree for Timber to track logs and errors to Crashlytics.
     * It helps to keep crash errors in the Crashlytics
     */
    private static class CrashlyticsTree extends Timber.Tree {

        /**
         * The Firebase instance ID becomes the Crashlytics user identifier, so crash reports can
         * be matched to a single installation.
         */
        CrashlyticsTree() {
            Crashlytics.setUserIdentifier(FirebaseInstanceId.getInstance().getId());
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // VERBOSE messages are dropped; DEBUG and every level above it go to the Crashlytics
            // log.
            if (priority >= Log.DEBUG) {
                Crashlytics.log("[" + tag + "] : " + message);
                if (t != null) {
                    // Throwables are recorded as non-fatal exceptions next to the log line.
                    Crashlytics.logException(t);
                }
            }
        }
    }
}
