package com.obvotec.ontime;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.SybefenAdsManager;
import com.sybefen.fcm.SybefenFCMManager;
import com.sybefen.generics.moreapps.MoreAppsManager;

import timber.log.Timber;

/**
 * The basic implementation of the application
 */
public class SybefenApplication extends Application {

    /**
     * Initialize the default values of Firebase Remote Config to be in use.
     * You should initialize Remote Config before proceeding.
     */
    protected void initializeRemoteConfigDefaults() {
        // Defaults must be set before any getBoolean or getLong call, or unset keys fall back to
        // false and zero.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Set Remote Config values in case a fetch fails
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_defaults);
    }

    /**
     * Initialize ads during the application onCreate with remote config values.
     */
    protected void firebaseAdsInitialization() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // A fetch that succeeds still has no effect until it is activated; on failure
                    // the last active values or the defaults stay in use.
                    mFirebaseRemoteConfig.activateFetched();
                }
                // Runs whether or not the fetch succeeded, so ads are always configured again once
                // the fetch completes.
                setUpAds();
            }
        });
    }

    /**
     * Generate a new AdsConfiguration Builder, set your values and send to SybefenAdsManager
     */
    protected void setUpAds() {

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // The long values are cast to int, so remote values outside the int range wrap around.
        SybefenAdsManager.AdsConfiguration configuration = new SybefenAdsManager.AdsConfiguration.AdsConfigurationBuilder(this)
                .enableAds(config.getBoolean("ads_enabled"))
                .enableNativeAds(config.getBoolean("ads_natives_enabled"))
                .enableInterstitialAds(config.getBoolean("ads_interstitials_enabled"))
                .showInterstitialsEvery((int) config.getLong("ads_show_interstitial_every"))
                .enableRandomModeBetween(config.getBoolean("ads_interstitial_random_mode"),
                        (int) config.getLong("ads_interstitial_random_min"),
                        (int) config.getLong("ads_interstitial_random_max"))
                .enableTimeProtection(config.getBoolean("ads_time_protection_enabled"),
                        (int) config.getLong("ads_time_protection_seconds"))
                .addTestDevices(getResources().getStringArray(R.array.test_devices))
                .build();

        SybefenAdsManager.getInstance().setConfiguration(configuration);
    }

    /**
     * How to initialize your Sybefen Ads in your Application.
     * If you want to use the default implementation just keep this method, else
     * overwrite it in your application class.
     */
    protected void initializeSybefenAds() {

        Timber.d("Default initialization : Ads");

        // The manager is set up first, then the defaults, then a configuration from local values,
        // and later one from remote values. Ads therefore work before the network fetch completes.
        SybefenAdsManager.init(this);
        initializeRemoteConfigDefaults();
        setUpAds();
        firebaseAdsInitialization();
    }

    /**
     * Here you can initialize your FCM.
     * Overwrite it in your application class to customize the FCM initialization.
     */
    protected void initializeSybefenFCM() {
        Timber.d("Default initialization : FCM");
        SybefenFCMManager.getInstance(this).init();
    }

    /**
     * Preloads the "more apps" data and images in background when the application starts.
     */
    void preloadGenerics() {
        Timber.d("Default initialization : Generics");
        MoreAppsManager.getInstance(this).preloadJsonAndImages();
    }

    @Override
    public void onCreate() {
        // FCM is initialised before ads, so a subclass's FCM override runs before the ads setup
        // starts.
        super.onCreate();
        preloadGenerics();
        initializeSybefenFCM();
        initializeSybefenAds();
    }
}
