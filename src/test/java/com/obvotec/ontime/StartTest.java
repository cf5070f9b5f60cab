/*
 * Follows the launch chain from the launcher activity through the splash screen to MainActivity,
 * then checks the main screen's three tabs and its pager, with Home selected at first. A second
 * test keeps the tab strip and the pager in step and checks that a tab chosen while the activity
 * is stopped is not kept.
 */
package com.obvotec.ontime;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

    @Test
    public void launcherLeadsThroughTheSplashToTheMainScreenOnHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names SafeguardActivity, which must start SplashActivity on its own.
        assertEquals(SafeguardActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SafeguardActivity.class, launch).setup();

        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        View button = splash.findViewById(R.id.angry_btn);
        // At 1400 ms the button is still hidden, and by 1500 ms it shows and the spinner is gone,
        // so the reveal falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(View.GONE, button.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.pb_splash_loading).getVisibility());

        button.performClick();
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("FAQ", tabs.getTabAt(0).getText());
        assertEquals("Home", tabs.getTabAt(1).getText());
        assertEquals("More apps", tabs.getTabAt(2).getText());
        // Home at position 1 matches the default of getLastSelectedTab when nothing is stored.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void tabsFollowThePagerAndTheSelectedTabSurvivesAPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // Moving the pager moves the tab selection, and selecting a tab moves the pager.
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());

        controller.pause().stop();
        tabs.getTabAt(2).select();
        controller.start();
        // Selecting tab 2 while stopped must not stick: after start the selection is back at 0,
        // the tab chosen before the pause.
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
