/*
 * A bar of three tabs (FAQ, home and tutorials) that reports which tab was tapped and restyles the
 * bar to match. Each tab gives a keyboard-tap haptic on touch-down and, on click, first notifies
 * the registered OnTabSelectedListener and then calls setSelectedSection with the same position
 * (0, 1 or 2). The listener is supplied through setOnTabSelectedListener, and clicks do nothing
 * until it is set. setSelectedSection is public so the host can also sync the highlight itself,
 * but only after onCreateView has found the views.
 */
package com.obvotec.ontime.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvotec.ontime.R;

/**
 * Fragment that handles navigation view tab switching using touch
 */
public class NavigationFragment extends Fragment {

    // UI elements
    private View faqTab, homeTab, tutorialsTab; // views are clickable
    /**
     * Exactly one of these is made visible at a time by setSelectedSection.
     */
    private View onTimeIndicator, tutorialsIndicator, newsIndicator; // these elements indicate selected tab
    //Listener
    private OnTabSelectedListener tabSelectedListener;


    /**
     * Inflates the bar, finds the three indicators and tabs, and wires the touch and click
     * listeners for each tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation, container, false);

        // find tab indicators
        onTimeIndicator = rootView.findViewById(R.id.img_nav_selector_on_time);
        newsIndicator = rootView.findViewById(R.id.img_nav_selector_news);
        tutorialsIndicator = rootView.findViewById(R.id.img_nav_selector_tutorials);


        // find tab views
        faqTab = rootView.findViewById(R.id.tab_faq);
        faqTab.setHapticFeedbackEnabled(true);
        // Returning false leaves the touch unconsumed, so normal click handling still runs after
        // the haptic.
        faqTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                }
                return false;
            }
        });

        // With no listener set, a click changes neither the selection nor the styling. When a
        // listener is set, it is told about the tab before the bar restyles itself.
        faqTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(0);
                    setSelectedSection(0);
                }
            }
        });

        homeTab = rootView.findViewById(R.id.tab_home);
        homeTab.setHapticFeedbackEnabled(true);
        homeTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                return false;
            }
        });

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(1);
                    setSelectedSection(1);
                }
            }
        });

        tutorialsTab = rootView.findViewById(R.id.tab_tutorials);
        tutorialsTab.setHapticFeedbackEnabled(true);
        tutorialsTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                return false;
            }
        });

        tutorialsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(2);
                    setSelectedSection(2);
                }
            }
        });

        return rootView;
    }

    /**
     * Handles all logic on which tab should have selected style
     *
     * @param position item position
     */
    public void setSelectedSection(int position) {
        // Gives the chosen tab the selected background and the other two the normal one, and shows
        // a single indicator: 1 shows newsIndicator, 2 shows tutorialsIndicator, and 0 or any
        // other value falls to the default case, which shows onTimeIndicator. It needs
        // onCreateView to have run, because the views it touches are null before that.
        switch (position) {
            case 1:
                homeTab.setBackgroundResource(R.drawable.wot_background_nav_selected);
                faqTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                tutorialsTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                newsIndicator.setVisibility(View.VISIBLE);
                tutorialsIndicator.setVisibility(View.GONE);
                onTimeIndicator.setVisibility(View.GONE);

                break;
            case 2:
                homeTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                faqTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                tutorialsTab.setBackgroundResource(R.drawable.wot_background_nav_selected);
                tutorialsIndicator.setVisibility(View.VISIBLE);
                onTimeIndicator.setVisibility(View.GONE);
                newsIndicator.setVisibility(View.GONE);

                break;
            default: // case 0
                homeTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                faqTab.setBackgroundResource(R.drawable.wot_background_nav_selected);
                tutorialsTab.setBackgroundResource(R.drawable.wot_background_nav_normal);
                onTimeIndicator.setVisibility(View.VISIBLE);
                tutorialsIndicator.setVisibility(View.GONE);
                newsIndicator.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Can be called at any time, and a later call replaces the earlier listener.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    // Container Activity must implement this interface
    public interface OnTabSelectedListener {
        /**
         * The position passed is 0 for FAQ, 1 for home and 2 for tutorials.
         */
        public void onTabSelected(int position);

    }
}
