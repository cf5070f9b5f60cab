/*
 * Drives MainActivity under Robolectric and reads its views. The status line chooses Download,
 * Update available or Up to date by setting the installed version against the newest remote one,
 * and shows the version that matters. The Home tab shows each version with its date, or fallbacks,
 * and refetches the pages only when the last check is over an hour old. Rows and icons open info
 * dialogs, found through Robolectric's record of the latest dialog. A long press on an icon gives
 * a toast instead of a dialog.
 */
package com.obvotec.ontime;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obvotec.ontime.preferences.HandleSharePref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 5: the main status line, the Home tab and its info dialogs. */
public class VersionInfoTest extends AppHarness {

    @Test
    public void statusLineOffersTheDownloadWhenWhatsAppIsNotInstalled() throws Exception {
        // Nothing is installed and the pages are served, so the line offers the download of the
        // newest remote version.
        servePages();
        MainActivity main = startMain();
        assertEquals("Download", text(main, R.id.txt_main_whatsapp_download_status));
        // Compared after trimming, so spaces around the shown version do not matter.
        assertEquals("2.17.254", text(main, R.id.txt_main_whatsapp_download_version).trim());
        // The progress indicator must be hidden once the check has finished.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_version_checking_indicator).getVisibility());
    }

    @Test
    public void statusLineTellsAnUpdateAndTheNewerVersion() {
        // 2.17.240 is older than 2.17.254 though newer than 2.17.231, so one newer source is
        // enough for an update.
        installWhatsApp("2.17.240");
        storeVersions("2.17.231", "2.17.254");
        MainActivity main = startMain();
        assertEquals("Update available", text(main, R.id.txt_main_whatsapp_download_status));
        assertEquals("2.17.254", text(main, R.id.txt_main_whatsapp_download_version));
    }

    @Test
    public void statusLineTellsUpToDateWithTheInstalledVersion() {
        // The installed version is newer than both stored versions, so the line shows the
        // installed version itself.
        installWhatsApp("2.17.300");
        storeVersions("2.17.231", "2.17.254");
        MainActivity main = startMain();
        assertEquals("Up to date", text(main, R.id.txt_main_whatsapp_download_status));
        assertEquals("2.17.300", text(main, R.id.txt_main_whatsapp_download_version));
    }

    @Test
    public void statusLinePicksTheNewestWhenBothSourcesAreNewer() {
        // Both stored versions are newer than 2.17.100, and the larger one is shown whichever
        // source it comes from.
        installWhatsApp("2.17.100");
        storeVersions("2.17.231", "2.17.254");
        assertEquals("2.17.254", text(startMain(), R.id.txt_main_whatsapp_download_version));

        storeVersions("2.17.260", "2.17.254");
        assertEquals("2.17.260", text(startMain(), R.id.txt_main_whatsapp_download_version));
    }

    @Test
    public void homeTabShowsTheThreeVersionsReadFromTheSites() throws Exception {
        installWhatsApp("2.17.100");
        servePages();
        MainActivity main = startMain();
        // Each row pairs a version with its date read from the pages.
        assertEquals("2.17.100", text(main, R.id.txt_on_time_version_installed));
        assertEquals("June 12, 2017", text(main, R.id.txt_on_time_date_installed));
        assertEquals("2.17.231", text(main, R.id.txt_on_time_version_play_store));
        assertEquals("June 12, 2017", text(main, R.id.txt_on_time_date_play_store));
        assertEquals("2.17.254", text(main, R.id.txt_on_time_version_whatsapp).trim());
        assertEquals("June 20, 2017", text(main, R.id.txt_on_time_date_whatsapp));
    }

    @Test
    public void homeTabFallsBackWhenNothingIsKnown() {
        // Nothing is installed, no pages are served and no versions are stored.
        MainActivity main = startMain();
        assertEquals("Not installed", text(main, R.id.txt_on_time_version_installed));
        assertEquals("-", text(main, R.id.txt_on_time_date_installed));
        assertEquals("Unavailable", text(main, R.id.txt_on_time_version_play_store));
        assertEquals("Unavailable", text(main, R.id.txt_on_time_date_play_store));
        assertEquals("Unavailable", text(main, R.id.txt_on_time_version_whatsapp));
        assertEquals("Unavailable", text(main, R.id.txt_on_time_date_whatsapp));
    }

    @Test
    public void homeTabFetchesAtMostOnceAnHour() throws Exception {
        servePages();
        // 59 minutes since the last check is under the hour, so no fetch runs and the row stays
        // Unavailable; at 61 minutes the pages are read.
        HandleSharePref.saveWhatsAppLastCheck(app, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(59));
        assertEquals("Unavailable", text(startMain(), R.id.txt_on_time_version_play_store));

        HandleSharePref.saveWhatsAppLastCheck(app, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        assertEquals("2.17.231", text(startMain(), R.id.txt_on_time_version_play_store));
    }

    private AlertDialog tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Advances the main looper by 200 ms so that work the click posts with a delay runs before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rowsAndIconsOpenTheInfoDialogs() throws Exception {
        installWhatsApp("2.17.100");
        servePages();
        MainActivity main = startMain();

        ShadowAlertDialog installed = shadowOf(tap(main, R.id.layout_on_time_version_installed));
        assertEquals("Installed version", installed.getTitle());
        assertTrue(installed.getMessage().toString().contains("Version name: 2.17.100"));

        ShadowAlertDialog playStore = shadowOf(tap(main, R.id.btn_on_time_version_play_store));
        assertEquals("Google Play version", playStore.getTitle());
        // The Play dialog's message is the what's-new list, one item per line after a space and a
        // dash.
        assertEquals("What's new:\n -Send documents.\n -Bug fixes.\n", playStore.getMessage().toString());

        ShadowAlertDialog beta = shadowOf(tap(main, R.id.layout_on_time_version_whatsapp));
        assertEquals("Beta version", beta.getTitle());
        // Only the start of the message is fixed, because the last-check time after it varies with
        // the clock.
        assertTrue(beta.getMessage().toString().startsWith("Version: 2.17.254\nLast check: "));

        // Kept so the long press can be shown to open no new dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        View icon = main.findViewById(R.id.btn_on_time_version_installed);
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state; the
        // press starts at time 0 at point (1, 1).
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second on the main looper passes the long-press timeout, so the long click fires
        // before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("About the installed version", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog()); // no dialog on release
    }
}
