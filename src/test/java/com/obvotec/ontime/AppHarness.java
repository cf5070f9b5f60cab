/*
 * Before every test, points the app's web access at a fresh temporary folder, makes AsyncTasks run
 * on the calling thread and captures the application. The helpers write HTML and feed pages into
 * that folder under paths derived from their URLs, seed stored versions, register an installed
 * package with the shadow package manager, and start MainActivity and drain the main looper so
 * queued work is done before the assertions.
 */
package com.obvotec.ontime;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obvotec.ontime.preferences.HandleSharePref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import web.StandInWeb;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app as the host created it, the stand-in web serving the pages that a
 * test writes, and AsyncTasks run at once so that idling the main looper finishes their work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.whatsapp&hl=en";
    protected static final String BETA_URL = "https://www.apkmirror.com/apk/whatsapp-inc/whatsapp/variant-%7B%22arches_slug%22%3A%5B%22armeabi%22%2C%22armeabi-v7a%22%2C%22mips%22%2C%22x86%22%5D%7D/feed/";

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so one test's pages
     * never reach the next. Deleting it inside a test makes every later fetch fail.
     */
    @Rule
    public TemporaryFolder web = new TemporaryFolder();
    protected Application app;

    @Before
    public void startHost() {
        StandInWeb.install(web.getRoot());
        // Runnable::run executes each task's background step on the calling thread instead of on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    protected void page(String url, String html) throws IOException {
        // StandInWeb.pageFile maps a URL to its file in the folder; mkdirs creates the parent
        // directories, since URL paths can be several levels deep.
        File file = StandInWeb.pageFile(new URL(url));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    protected void playPage(String version, String date, String... changes) throws IOException {
        // Writes one version div, one date div and one div per change. For example, servePages
        // produces four divs: 2.17.231, June 12, 2017, and its two changes.
        StringBuilder html = new StringBuilder("<div itemprop=softwareVersion>" + version + "</div><div itemprop=datePublished>" + date + "</div>");
        for (String change : changes) html.append("<div class=recent-change>").append(change).append("</div>");
        page(PLAY_URL, html.toString());
    }

    protected void betaPage(String version, String date, String downloadId) throws IOException {
        // Writes a one-item feed whose title carries the version and whose guid ends with the
        // download id.
        page(BETA_URL, "<rss><channel><item><title>WhatsApp Messenger " + version + " (Android 4.0+)</title><pubDate>" + date
                + "</pubDate><guid>https://www.apkmirror.com/?p=" + downloadId + "</guid></item></channel></rss>");
    }

    /** Google Play has 2.17.231, the beta feed 2.17.254. */
    protected void servePages() throws IOException {
        playPage("2.17.231", "June 12, 2017", "Send documents.", "Bug fixes.");
        betaPage("2.17.254", "Tue, 20 Jun 2017 18:04:12 +0000", "4242");
    }

    /** Stores the versions as a check under an hour ago would have, so that nothing is fetched. */
    protected void storeVersions(String playStore, String beta) {
        // Three separate applies; each is visible in memory at once, so an activity started
        // afterwards reads all three.
        HandleSharePref.saveWhatsAppGooglePlayVersion(app, playStore);
        HandleSharePref.saveWhatsAppBetaVersion(app, beta);
        HandleSharePref.saveWhatsAppLastCheck(app, System.currentTimeMillis());
    }

    protected void installWhatsApp(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.versionName = version;
        info.lastUpdateTime = 1497268800000L; // June 12, 2017, midday UTC
        // Registers the package so lookups of its installed version return versionName.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected static void idle() {
        // Runs every task already due on the main looper, including tasks posted while idling;
        // delayed ones wait for their time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible; idle() then
        // finishes the work those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
