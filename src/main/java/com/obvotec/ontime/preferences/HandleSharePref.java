/*
 * Reads and writes app state and user settings as static helpers over the default
 * SharedPreferences. Each write opens an editor and calls apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a read right after a save sees the new
 * value. When a key is absent, each getter returns its own default: the string "-1" for versions,
 * 0 or -1 for times, and empty strings for text. Two settings are stored as strings and parsed on
 * each read.
 */
package com.obvotec.ontime.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * Stored state and settings, all in the default shared preferences that EditPreferences writes
 * (res/xml/preferences.xml holds the settings' keys and defaults).
 */
public class HandleSharePref {

    /**
     * The state keys live here. The settings getters further down use literal keys that must match
     * what the settings screen writes.
     */
    private static final String KEY_FIRST_TIME_LAUNCHED = "first_time_launched";
    private static final String KEY_LAST_SELECTED_TAB = "last_selected_tab";
    private static final String KEY_LAST_NOTIFICATION_TIME = "last_notification_time";
    /**
     * Renaming any key leaves values saved under the old name unread, so they come back as their
     * defaults.
     */
    private static final String KEY_LOCAL_VERSION = "whatsapp_local_version";
    private static final String KEY_LOCAL_UPDATED_DATE = "whatsapp_local_updated_date";
    private static final String KEY_GOOGLE_PLAY_VERSION = "whatsapp_google_play_version";
    private static final String KEY_GOOGLE_PLAY_UPDATED_DATE = "whatsapp_google_play_updated_date";
    private static final String KEY_GOOGLE_PLAY_WHATS_NEW = "whatsapp_google_play_whats_new";
    private static final String KEY_BETA_VERSION = "whatsapp_beta_version";
    private static final String KEY_BETA_VERSION_DATE = "whatsapp_beta_version_date";
    private static final String KEY_BETA_DOWNLOAD_URL = "whatsapp_beta_download_url";
    private static final String KEY_LAST_CHECK = "whatsapp_last_check";
    private static final String KEY_LATEST_VERSION_AVAILABLE = "latest_version_available";
    private static final String KEY_GOOGLE_PLAY_IS_LATEST = "google_play_is_latest";
    private static final String KEY_LOCAL_VS_GOOGLE_PLAY = "local_vs_google_play";
    private static final String KEY_LOCAL_VS_WHATSAPP_COM = "local_vs_whatsapp_com";

    /**
     * Looked up on every call instead of held in a field, so the class needs no setup and any
     * Context of the app reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each put opens its own editor and applies a single value, so saving several values means
     * several separate applies.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getFirstTimeLaunched(Context context) {
        // Defaults to true, so a fresh install counts as a first launch until
        // saveFirstTimeLaunched(false) is stored.
        return prefs(context).getBoolean(KEY_FIRST_TIME_LAUNCHED, true);
    }

    public static void saveFirstTimeLaunched(Context context, boolean firstTime) {
        putBoolean(context, KEY_FIRST_TIME_LAUNCHED, firstTime);
    }

    public static int getLastSelectedTab(Context context) {
        // The default 1 is the second tab; with the tabs FAQ, Home and More apps, that makes Home
        // the first tab shown.
        return prefs(context).getInt(KEY_LAST_SELECTED_TAB, 1);
    }

    public static void saveLastSelectedTab(Context context, int tab) {
        // Uses putInt inline because there is no int helper.
        prefs(context).edit().putInt(KEY_LAST_SELECTED_TAB, tab).apply();
    }

    public static long getLastNotificationTime(Context context) {
        // -1 means no notification has been recorded yet, and it sorts below any real epoch time.
        return prefs(context).getLong(KEY_LAST_NOTIFICATION_TIME, -1L);
    }

    public static void setLastNotificationTime(Context context, long time) {
        putLong(context, KEY_LAST_NOTIFICATION_TIME, time);
    }

    public static String getWhatsAppLocalVersion(Context context) {
        // The string "-1" stands for an unknown version; the store and beta getters use the same
        // marker.
        return prefs(context).getString(KEY_LOCAL_VERSION, "-1");
    }

    public static void saveWhatsAppLocalVersion(Context context, String version) {
        putString(context, KEY_LOCAL_VERSION, version);
    }

    public static long getWhatsAppLocalUpdatedDate(Context context) {
        // 0 means no update date has been stored.
        return prefs(context).getLong(KEY_LOCAL_UPDATED_DATE, 0);
    }

    public static void saveWhatsAppLocalUpdatedDate(Context context, long date) {
        putLong(context, KEY_LOCAL_UPDATED_DATE, date);
    }

    public static String getWhatsAppGooglePlayVersion(Context context) {
        return prefs(context).getString(KEY_GOOGLE_PLAY_VERSION, "-1");
    }

    public static void saveWhatsAppGooglePlayVersion(Context context, String version) {
        putString(context, KEY_GOOGLE_PLAY_VERSION, version);
    }

    public static String getWhatsAppGooglePlayUpdatedDate(Context context) {
        // Unlike the other dates, this one is kept as text, such as "June 12, 2017", rather than
        // as epoch milliseconds.
        return prefs(context).getString(KEY_GOOGLE_PLAY_UPDATED_DATE, "");
    }

    public static void saveWhatsAppGooglePlayUpdatedDate(Context context, String date) {
        putString(context, KEY_GOOGLE_PLAY_UPDATED_DATE, date);
    }

    public static String getGooglePlayWhatsNew(Context context) {
        return prefs(context).getString(KEY_GOOGLE_PLAY_WHATS_NEW, "");
    }

    public static void saveWhatsAppGooglePlayWhatsNew(Context context, String whatsNew) {
        putString(context, KEY_GOOGLE_PLAY_WHATS_NEW, whatsNew);
    }

    public static String getWhatsAppBetaVersion(Context context) {
        return prefs(context).getString(KEY_BETA_VERSION, "-1");
    }

    public static void saveWhatsAppBetaVersion(Context context, String version) {
        putString(context, KEY_BETA_VERSION, version);
    }

    public static long getWhatsAppBetaVersionDate(Context context) {
        return prefs(context).getLong(KEY_BETA_VERSION_DATE, 0);
    }

    public static void saveWhatsAppBetaVersionDate(Context context, long date) {
        putLong(context, KEY_BETA_VERSION_DATE, date);
    }

    public static String getWhatsAppBetaDownloadUrl(Context context) {
        return prefs(context).getString(KEY_BETA_DOWNLOAD_URL, "");
    }

    /**
     * The value is an id, not a full link. MainButtonsTest stores "4242" here and expects a
     * download address built around that id.
     */
    public static void saveWhatsAppBetaDownloadUrl(Context context, String downloadId) {
        putString(context, KEY_BETA_DOWNLOAD_URL, downloadId);
    }

    public static long getWhatsAppLastCheck(Context context) {
        // 0 means no check has run yet, which reads as older than any real check time.
        return prefs(context).getLong(KEY_LAST_CHECK, 0);
    }

    public static void saveWhatsAppLastCheck(Context context, long time) {
        putLong(context, KEY_LAST_CHECK, time);
    }

    public static String getLatestVersionAvailable(Context context) {
        return prefs(context).getString(KEY_LATEST_VERSION_AVAILABLE, "");
    }

    public static void saveLatestVersionAvailable(Context context, String version) {
        putString(context, KEY_LATEST_VERSION_AVAILABLE, version);
    }

    public static boolean getGooglePlayIsLatest(Context context) {
        // Defaults to false until a comparison stores true.
        return prefs(context).getBoolean(KEY_GOOGLE_PLAY_IS_LATEST, false);
    }

    public static void saveGooglePlayIsLatest(Context context, boolean isLatest) {
        putBoolean(context, KEY_GOOGLE_PLAY_IS_LATEST, isLatest);
    }

    public static void saveLocalVsGooglePlay(Context context, boolean remoteIsNewer) {
        putBoolean(context, KEY_LOCAL_VS_GOOGLE_PLAY, remoteIsNewer);
    }

    public static void saveLocalVsWhatsAppCom(Context context, boolean remoteIsNewer) {
        putBoolean(context, KEY_LOCAL_VS_WHATSAPP_COM, remoteIsNewer);
    }

    // Settings

    /**
     * @return the time between two update checks, in days
     */
    public static float getNotificationInterval(Context context) {
        // The interval is stored as a string and parsed on every read: the default "1" gives 1.0
        // day and a stored "7" gives 7.0. A value that is not a number makes parseFloat throw
        // NumberFormatException.
        return Float.parseFloat(prefs(context).getString("notification_interval", "1"));
    }

    public static boolean isSilenceAtNightEnabled(Context context) {
        // Defaults to true when the user has never set it.
        return prefs(context).getBoolean("silence_at_night", true);
    }

    /**
     * @return the URI of the notification sound
     */
    public static String getNotificationSound(Context context) {
        // The default is the system's notification-sound setting URI.
        return prefs(context).getString("notification_sound", "content://settings/system/notification_sound");
    }

    public static boolean isLightsEnabled(Context context) {
        return prefs(context).getBoolean("lights_enabled", true);
    }

    public static int getLightColor(Context context) {
        // Color.parseColor turns a "#AARRGGBB" string into an ARGB int; the default "#FF00FF00"
        // gives 0xFF00FF00. A malformed string throws IllegalArgumentException.
        return Color.parseColor(prefs(context).getString("light_color", "#FF00FF00"));
    }

    public static boolean isVibrationEnabled(Context context) {
        return prefs(context).getBoolean("vibration_enabled", true);
    }

    /**
     * @return "default" for the device's language, or a language code
     */
    public static String getFAQLanguage(Context context) {
        // FaqTest stores "es" here and expects the next FAQ load to use the page for l=es.
        return prefs(context).getString("faq_language", "default");
    }
}
