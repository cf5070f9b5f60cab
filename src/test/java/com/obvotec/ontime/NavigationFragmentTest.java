/*
 * Hosts NavigationFragment in a bare FragmentActivity and clicks its three tabs. A click may move
 * the highlight only once a listener is set; after that, each click must show just that tab's
 * indicator and selected background, and it must report positions 0, 1 and 2 in order.
 */
package com.obvotec.ontime;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvotec.ontime.fragments.NavigationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: NavigationFragment's tabs tell the listener and move the highlight. */
public class NavigationFragmentTest extends AppHarness {

    /**
     * TABS[i] pairs with INDICATORS[i], and i is the position the listener should receive.
     */
    private static final int[] TABS = {R.id.tab_faq, R.id.tab_home, R.id.tab_tutorials};
    private static final int[] INDICATORS = {R.id.img_nav_selector_on_time, R.id.img_nav_selector_news, R.id.img_nav_selector_tutorials};

    private static void assertHighlight(View root, int selected) {
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(i == selected ? View.VISIBLE : View.GONE, root.findViewById(INDICATORS[i]).getVisibility());
            // getCreatedFromResId gives the drawable resource the background was loaded from.
            assertEquals(i == selected ? R.drawable.wot_background_nav_selected : R.drawable.wot_background_nav_normal,
                    shadowOf(root.findViewById(TABS[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tabTapTellsTheListenerAndMovesTheHighlight() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavigationFragment navigation = new NavigationFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navigation).commitNow();
        View root = navigation.getView();

        root.findViewById(R.id.tab_home).performClick();
        // Selected -1 matches no tab: without a listener, every indicator must stay hidden and
        // every background normal.
        assertHighlight(root, -1);

        final List<Integer> told = new ArrayList<>();
        navigation.setOnTabSelectedListener(new NavigationFragment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                told.add(position);
            }
        });
        for (int i = 0; i < TABS.length; i++) {
            root.findViewById(TABS[i]).performClick();
            assertHighlight(root, i);
        }
        assertEquals(Arrays.asList(0, 1, 2), told);
    }
}
