package com.obvotec.ontime;

import android.app.Activity;

import com.sybefen.safeguard.SafeguardAbstractActivity;

/**
 * Splash activity in case of you wanted to implement safeguard functionality.
 */
public class SafeguardActivity extends SafeguardAbstractActivity {

    /**
     * This method is used for determining the class to be launched on success.
     *
     * @return The class to be launched. After launching this, the safeguard activity will be
     * automatically finished.
     */
    @Override
    public Class<? extends Activity> getActivityToStart() {
        // Once safeguard passes, the normal splash screen opens and this activity is finished.
        return SplashActivity.class;
    }
}
