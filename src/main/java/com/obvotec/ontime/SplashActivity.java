/*
 * Shows a splash screen that applies the app language, sets up interstitial ads and starts a fresh
 * Firebase Remote Config fetch, then after a short delay swaps the progress bar for a button.
 * Tapping the button asks the ad manager to show an interstitial using a remote config value, and
 * MainActivity opens and the splash closes only after that ad flow ends. The value is read at tap
 * time from whatever config was last activated, so if the fetch has not yet succeeded, earlier or
 * default values are used.
 */
package com.obvotec.ontime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.preferences.SystemConfiguration;

import timber.log.Timber;

public class SplashActivity extends Activity {

    private ProgressBar splashProgressBar;
    private Button angryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language change.
        SystemConfiguration.getInstance(this).changeApplicationLanguage();

        setContentView(R.layout.activity_splash);

        final AdManager manager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.id_add_interstitial)
                .build();

        manager.initializeAds();

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch without using cached values
        long cacheExpiration = 0L;
        // A cache expiration of 0 makes the fetch skip stored values and go to the network; a
        // failure is only logged.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onRemoteConfigFetched(aVoid);
                    }

                    public void onRemoteConfigFetched(Void aVoid) {
                        Timber.d("Remote config fetch Succeeded");
                        // Once the config is successfully fetched it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Timber.d("Remote config fetch failed");
            }
        });

        angryButton = (Button) findViewById(R.id.angry_btn);
        splashProgressBar = (ProgressBar) findViewById(R.id.pb_splash_loading);

        angryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.displayInterstitial(mFirebaseRemoteConfig.getDouble("ads_critical_action_points"), new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task
                        // instead of stacking a new one, and finish() then drops the splash from
                        // the back stack.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                });
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stores tab 1 again every time the splash comes back to the foreground.
        HandleSharePref.saveLastSelectedTab(this, 1);

        // This is posted again on each resume, so the button appears 1500 ms after every return,
        // not only the first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                angryButton.setVisibility(View.VISIBLE);
                splashProgressBar.setVisibility(View.GONE);
            }
        }, 1500);

    }
}
