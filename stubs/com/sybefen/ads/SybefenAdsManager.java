// Stand-in for the maker's ads library (an ads service, not rebuilt here): it keeps the
// configuration that the app hands it and shows no ad.
package com.sybefen.ads;

import android.content.Context;

public class SybefenAdsManager {

    private static SybefenAdsManager instance;
    private AdsConfiguration configuration;

    public static void init(Context context) {
        instance = new SybefenAdsManager();
    }

    public static SybefenAdsManager getInstance() {
        return instance;
    }

    public void setConfiguration(AdsConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class AdsConfiguration {

        public static class AdsConfigurationBuilder {

            public AdsConfigurationBuilder(Context context) {
            }

            public AdsConfigurationBuilder enableAds(boolean enabled) {
                return this;
            }

            public AdsConfigurationBuilder enableNativeAds(boolean enabled) {
                return this;
            }

            public AdsConfigurationBuilder enableInterstitialAds(boolean enabled) {
                return this;
            }

            public AdsConfigurationBuilder showInterstitialsEvery(int actions) {
                return this;
            }

            public AdsConfigurationBuilder enableRandomModeBetween(boolean enabled, int min, int max) {
                return this;
            }

            public AdsConfigurationBuilder enableTimeProtection(boolean enabled, int seconds) {
                return this;
            }

            public AdsConfigurationBuilder addTestDevices(String[] devices) {
                return this;
            }

            public AdsConfiguration build() {
                return new AdsConfiguration();
            }
        }
    }
}
