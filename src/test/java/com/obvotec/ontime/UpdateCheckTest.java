/*
 * Checks the update job that an alarm starts. fireAlarm sends the next scheduled alarm's
 * PendingIntent and expects the receiver to start FindUpdateService. It then runs that service
 * through Robolectric's create and startCommand, requires the service to stop itself, and returns
 * notification 1, or null when nothing was posted. Before firing, the tests set the installed
 * version, the served pages, the preferences and the local hour. Afterwards they read the stored
 * versions, the notification's sound, light and vibration, and the next alarm. Other tests check
 * that boot reschedules the alarm and that main-screen start-up starts the service only when it is
 * not already running.
 */
package com.obvotec.ontime;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.services.FindUpdateService;
import com.obvotec.ontime.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the update check that the alarm starts, its notification and the alarm. */
public class UpdateCheckTest extends AppHarness {

    /**
     * Read when JUnit builds the instance for each test, before any setLocalHour call, so the
     * original zone can be put back afterwards.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        // TimeZone.setDefault changes the whole JVM; without this, tests that run later would see
        // the shifted clock.
        TimeZone.setDefault(timeZone);
    }

    /** Moves the local time to the given hour of the day. */
    private static void setLocalHour(int hour) {
        // The offset is the target hour minus the current UTC hour, folded into -11..12 so it
        // stays a valid GMT offset: at 15:xx UTC, hour 0 gives floorMod(-4, 24) - 11 = 9, and hour
        // 12 gives floorMod(8, 24) - 11 = -3.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 11, 24) - 11;
        // %+03d writes a sign and two digits, so 9 becomes GMT+09:00 and -3 becomes GMT-03:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the scheduled alarm and runs the service that its receiver starts. */
    private Notification fireAlarm() throws Exception {
        // Robolectric only records alarms, so sending the recorded PendingIntent is what fires
        // one; a second call in one test works because the checked service schedules the next
        // alarm.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        // Robolectric records started services without running them, so the intent is taken here
        // and the service is built from it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FindUpdateService.class.getName(), started.getComponent().getClassName());
        FindUpdateService service = Robolectric.buildService(FindUpdateService.class, started).create().startCommand(0, 1).get();
        // Lets the work the service posts finish before its stop and its notification are read.
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Null when the check posted nothing, which upToDateCheckPostsNothing relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void alarmCheckNotifiesTheNewestVersionAndReschedules() throws Exception {
        installWhatsApp("2.17.100");
        Utils.getWhatsAppVersionName(app); // as the main screen stores it
        servePages();
        // Taken before the check so both the stored check time and the next trigger can be bounded
        // from below.
        long before = System.currentTimeMillis();
        // With night silence off the sound is kept at any hour, which matters because this test
        // does not set the local hour.
        prefs().edit().putBoolean("silence_at_night", false).putString("notification_sound", "content://media/sound/7").apply();

        Notification notification = fireAlarm();
        assertTrue(HandleSharePref.getWhatsAppLastCheck(app) >= before);
        assertEquals("2.17.254", HandleSharePref.getLatestVersionAvailable(app));
        assertEquals("WhatsApp 2.17.254 is out on beta", shadowOf(notification).getContentText());
        assertEquals(Uri.parse("content://media/sound/7"), notification.sound);
        // Full alpha with green only.
        assertEquals(0xFF00FF00, notification.ledARGB);
        // The pattern waits 0 ms, vibrates for 300 ms, then pauses for 1000 ms.
        assertArrayEquals(new long[]{0, 300, 1000}, notification.vibrate);

        long next = alarms().getNextScheduledAlarm().getTriggerAtMs();
        // The reschedule lands at least a day after the check began.
        assertTrue(next >= before + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void upToDateCheckPostsNothing() throws Exception {
        // 2.17.300 is newer than the 2.17.254 read from the pages, so no notification is posted,
        // though the latest version is still stored.
        installWhatsApp("2.17.300");
        Utils.getWhatsAppVersionName(app); // as the main screen stores it
        servePages();
        assertNull(fireAlarm());
        assertEquals("2.17.254", HandleSharePref.getLatestVersionAvailable(app));
    }

    @Test
    public void quietHoursLightsAndVibrationFollowTheSettings() throws Exception {
        playPage("2.17.231", "June 12, 2017");
        // Midnight lies inside the 22-to-8 quiet hours, and with silence_at_night not set the
        // notification comes without sound.
        setLocalHour(0);
        Notification night = fireAlarm();
        assertNull(night.sound);

        prefs().edit().putBoolean("lights_enabled", false).putBoolean("vibration_enabled", false).apply();
        // Noon is outside the quiet hours, so the system default notification sound returns, while
        // lights and vibration follow the switches set above.
        setLocalHour(12);
        Notification day = fireAlarm();
        assertEquals(Uri.parse("content://settings/system/notification_sound"), day.sound);
        // A colour of zero means no light is set.
        assertEquals(0, day.ledARGB);
        assertNull(day.vibrate);
    }

    @Test
    public void bootSchedulesTheAlarmAgain() {
        // Emptied so that the only alarm afterwards is the one the boot receiver sets.
        alarms().getScheduledAlarms().clear();
        // The interval is given in days, stored as a string.
        prefs().edit().putString("notification_interval", "7").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first trigger counts from the last notification time, not from the boot.
        assertEquals(HandleSharePref.getLastNotificationTime(app) + 7 * AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
    }

    @Test
    public void mainScreenStartsTheCheckUnlessItRuns() {
        startMain();
        assertEquals(FindUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Makes ActivityManager list FindUpdateService as running, so the second start-up must not
        // start it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FindUpdateService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        startMain();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
