/*
 * Pins the version rules directly. compareVersions(local, remote) is true only when the second
 * version is newer, comparing parts as numbers and ignoring letters. latestVersion stores the
 * newer of the Play and beta versions, and updateStatus asks whether either one is newer than the
 * installed version. isInTheRange wraps past midnight. Pages missing the expected markup yield
 * empty strings and leave the preferences at their defaults.
 */
package com.obvotec.ontime;

import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.utils.Utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the version jobs rest on. */
public class UtilsRulesTest extends AppHarness {

    @Test
    public void compareVersionsTellsWhetherTheRemoteIsNewer() {
        // An extra part makes a version newer: 2.17 is older than 2.17.1.
        assertTrue(Utils.compareVersions("2.17", "2.17.1"));
        assertFalse(Utils.compareVersions("2.17.1", "2.17"));
        // Parts compare as numbers, so 9 is less than 10 even though "9" sorts after "10" as text.
        assertTrue(Utils.compareVersions("2.17.9", "2.17.10"));
        assertFalse(Utils.compareVersions("2.17.10", "2.17.9"));
        assertFalse(Utils.compareVersions("2.17.254", "2.17.254"));
        // Only digits and dots count: " beta" and "v" are dropped, leaving 254 against 255.
        assertTrue(Utils.compareVersions("2.17.254 beta", "v2.17.255"));
        // With no digits on either side, neither version counts as newer.
        assertFalse(Utils.compareVersions("", "unknown"));
    }

    @Test
    public void latestVersionStoresTheNewerSourceWithDigitsAndDotsOnly() {
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.17.260");
        // Trailing text and spaces are dropped before the version is stored.
        HandleSharePref.saveWhatsAppBetaVersion(app, "2.17.254 beta ");
        Utils.latestVersion(app);
        assertTrue(HandleSharePref.getGooglePlayIsLatest(app));
        assertEquals("2.17.260", HandleSharePref.getLatestVersionAvailable(app));

        // Equal versions go to the beta side: 254 against 254 leaves GooglePlayIsLatest false.
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.17.254");
        Utils.latestVersion(app);
        assertFalse(HandleSharePref.getGooglePlayIsLatest(app));
        assertEquals("2.17.254", HandleSharePref.getLatestVersionAvailable(app));
    }

    @Test
    public void updateStatusHoldsWhenEitherSourceIsNewer() {
        HandleSharePref.saveWhatsAppLocalVersion(app, "2.17.240");
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.17.231");
        HandleSharePref.saveWhatsAppBetaVersion(app, "2.17.254");
        // With local 2.17.240, the first check is true because beta 254 is newer. The second is
        // false because beta now equals local and Play 231 is older. The third is true because
        // Play 241 is newer.
        assertTrue(Utils.updateStatus(app));
        HandleSharePref.saveWhatsAppBetaVersion(app, "2.17.240");
        assertFalse(Utils.updateStatus(app));
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, "2.17.241");
        assertTrue(Utils.updateStatus(app));
    }

    /**
     * Today at the given hour and minute; seconds and milliseconds stay as they are now.
     */
    private static long at(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    @Test
    public void quietHoursRunFromTwentyTwoToEightAcrossMidnight() {
        // The start at 22:00 counts as inside, 00:30 is inside across midnight, and the end at
        // 8:00 is outside.
        assertTrue(Utils.isInTheRange(at(22, 0), 22, 8));
        assertTrue(Utils.isInTheRange(at(0, 30), 22, 8));
        assertFalse(Utils.isInTheRange(at(8, 0), 22, 8));
    }

    @Test
    public void pagesWithoutTheExpectedPartsGiveNothingAndStoreNothing() throws Exception {
        page(PLAY_URL, "<div itemprop=softwareVersion>2.17.231</div>");
        page(BETA_URL, "<rss><channel><item><title>WhatsApp Messenger 2.17.254</title></item></channel></rss>");
        // Empty strings mean nothing was parsed, and the preferences keep their defaults of "-1"
        // and a last check of 0.
        assertEquals("", Utils.googlePlayVersion(app));
        assertEquals("", Utils.whatsAppBetaVersion(app));
        assertEquals("-1", HandleSharePref.getWhatsAppGooglePlayVersion(app));
        assertEquals("-1", HandleSharePref.getWhatsAppBetaVersion(app));
        assertEquals(0, HandleSharePref.getWhatsAppLastCheck(app));
    }
}
