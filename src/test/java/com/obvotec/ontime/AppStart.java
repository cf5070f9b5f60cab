package com.obvotec.ontime;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import web.StandInWeb;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: Robolectric creates MyApplication from the manifest, this starts the
 * launcher activity, taps the splash button once it shows and prints what the main screen shows.
 * The stand-in web serves the sample pages in stubs/pages. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Uses the sample pages checked in under stubs/pages rather than a temporary folder, so
        // every run prints the same thing.
        StandInWeb.install(new File("stubs/pages"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();

        // The launcher intent names SafeguardActivity, and that activity starts the splash.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity splash = start(shadowOf(app).getNextStartedActivity());
        // StartTest shows the button still hidden at 1400 ms and shown at 1500 ms, so the click
        // only works after this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        splash.findViewById(R.id.angry_btn).performClick();
        Activity main = start(shadowOf(app).getNextStartedActivity());

        System.out.println(AppHarness.text(main, R.id.txt_main_whatsapp_download_status) + " " + AppHarness.text(main, R.id.txt_main_whatsapp_download_version));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // A star marks the selected tab, which is Home after a start.
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println((tabs.getSelectedTabPosition() == i ? "* " : "  ") + tabs.getTabAt(i).getText());
        System.out.println("Installed:   " + AppHarness.text(main, R.id.txt_on_time_version_installed) + ", " + AppHarness.text(main, R.id.txt_on_time_date_installed));
        System.out.println("Google Play: " + AppHarness.text(main, R.id.txt_on_time_version_play_store) + ", " + AppHarness.text(main, R.id.txt_on_time_date_play_store));
        System.out.println("Beta:        " + AppHarness.text(main, R.id.txt_on_time_version_whatsapp) + ", " + AppHarness.text(main, R.id.txt_on_time_date_whatsapp));
    }

    /** Starts the activity that the intent names, as Android would, and lets its work run. */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent names its class only by string, so the class is loaded by name; an intent
        // with no component throws NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.idle();
        return activity;
    }
}
