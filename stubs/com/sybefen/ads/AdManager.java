// Stand-in for the maker's ads library (an ads service, not rebuilt here): it shows no ad, and an
// interstitial request runs its action at once.
package com.sybefen.ads;

import android.app.Activity;

public class AdManager {

    public interface InterstitialAction {
        void doAfterInterstitialAction();
    }

    public void initializeAds() {
    }

    public void displayInterstitial(double actionPoints, InterstitialAction action) {
        action.doAfterInterstitialAction();
    }

    public static class AdManagerBuilder {

        public AdManagerBuilder(Activity activity) {
        }

        public AdManagerBuilder enableInterstitialsWithUnitId(int unitIdResource) {
            return this;
        }

        public AdManagerBuilder enableNativeOnView(int containerId, int unitIdResource) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }
}
