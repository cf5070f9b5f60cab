/*
 * Presses the main screen's download, share and settings buttons and opens the More apps tab,
 * checking the intents, toasts, dialogs and downloads that follow. Stored versions, the storage
 * permission and installed packages decide which download path a test reaches.
 */
package com.obvotec.ontime;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.obvotec.ontime.fragments.MoreAppFragment;
import com.obvotec.ontime.preferences.HandleSharePref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 12: the main screen's buttons, the settings and the More apps tab. */
public class MainButtonsTest extends AppHarness {

    /**
     * The external storage permission the download button asks for before it acts.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void downloadTellsWhenWhatsAppIsUpToDate() {
        // The installed 2.17.300 is above both stored versions, so only the up-to-date toast may
        // appear.
        installWhatsApp("2.17.300");
        storeVersions("2.17.231", "2.17.254");
        startMain().findViewById(R.id.btn_main_download).performClick();
        assertEquals("WhatsApp is already up to date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenOpensGooglePlay() {
        // The store version 2.17.260 is above the beta 2.17.254, and the store-is-latest flag is
        // set, so the download goes through the store.
        storeVersions("2.17.260", "2.17.254");
        HandleSharePref.saveGooglePlayIsLatest(app, true);
        MainActivity main = startMain();
        main.findViewById(R.id.btn_main_download).performClick();
        // Without the permission, the click only asks for it, using request code 5.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).getNextStartedActivity(); // the permission prompt

        shadowOf(app).grantPermissions(STORAGE);
        // Granting the permission does not resume the flow; the result callback has to be
        // delivered by hand.
        main.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The store is opened by its market: scheme link for the package.
        assertEquals("market://details?id=com.whatsapp", play.getDataString());
    }

    @Test
    public void downloadOfTheBetaIsEnqueuedAfterTheWarning() {
        shadowOf(app).grantPermissions(STORAGE);
        // Makes sure the public Downloads folder exists before the download is requested.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Beta 2.17.254 is newer than store 2.17.231 and no package is installed, so the beta
        // download path is taken.
        storeVersions("2.17.231", "2.17.254");
        HandleSharePref.saveWhatsAppBetaDownloadUrl(app, "4242");
        MainActivity main = startMain();
        main.findViewById(R.id.btn_main_download).performClick();
        idle();

        ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Warning", warning.getTitle());
        // button1 is the positive button; only accepting the warning enqueues the download.
        warning.clickOn(android.R.id.button1);
        idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The stored id 4242 becomes the id parameter of the download address.
        assertEquals("https://www.apkmirror.com/wp-content/themes/APKMirror/download.php?id=4242",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Downloading; see the notification bar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheAppsMarketLink() {
        startMain().findViewById(R.id.btn_main_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app's own store page link, and the subject comes from a string
        // resource.
        assertEquals("https://play.google.com/store/apps/details?id=update.whatsapp.actualizar.whatsapp.news", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.txt_share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsChangedInEditPreferencesReachTheApp() {
        startMain().findViewById(R.id.btn_main_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPreferences.class.getName(), settings.getComponent().getClassName());
        EditPreferences screen = Robolectric.buildActivity(EditPreferences.class, settings).setup().get();

        ((ListPreference) screen.findPreference("notification_interval")).setValue("7");
        ((ListPreference) screen.findPreference("faq_language")).setValue("es");
        // The ListPreference writes to the default preferences, so HandleSharePref reads "7" as
        // 7.0 days and the "es" language at once.
        assertEquals(7f, HandleSharePref.getNotificationInterval(app), 0);
        assertEquals("es", HandleSharePref.getFAQLanguage(app));
    }

    @Test
    public void longPressOnAButtonShowsItsDescription() {
        MainActivity main = startMain();
        // The three arrays are parallel: descriptions[i] is the toast for buttons[i].
        int[] buttons = {R.id.btn_main_download, R.id.btn_main_share, R.id.btn_main_settings};
        String[] descriptions = {"Download the newest version", "Share this app", "Settings"};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(main.findViewById(buttons[i]).performLongClick());
            assertEquals(descriptions[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void moreAppsTabShowsTheMoreAppsFragment() {
        MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle();
        // Searches the fragments the pager has attached; the More apps fragment must be both
        // resumed and marked visible to the user.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MoreAppFragment) {
                assertTrue(fragment.isResumed() && fragment.getUserVisibleHint());
                return;
            }
        // Reached only when no attached fragment is a MoreAppFragment.
        throw new AssertionError("no More apps fragment");
    }
}
