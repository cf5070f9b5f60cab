// Stand-in for the maker's cross-promotion library (its server can't be had here): the preload
// does nothing.
package com.sybefen.generics.moreapps;

import android.content.Context;

public class MoreAppsManager {

    private static MoreAppsManager instance;

    public static MoreAppsManager getInstance(Context context) {
        if (instance == null) instance = new MoreAppsManager();
        return instance;
    }

    public void preloadJsonAndImages() {
    }
}
