/*
 * Keeps app-wide settings in one lazily created object tied to the application context. The
 * language code is stored in a private preferences file named after the package. The update flag,
 * data flag and FAQ list live only in memory, where other code sets and reads them. setLanguage
 * writes to storage only when the code really changes, and changeApplicationLanguage then applies
 * the stored code to the default locale and the app resources. The class also checks connectivity
 * and builds the store listing URL from the package name.
 */
package com.obvotec.ontime.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvotec.ontime.utils.FaqItem;

import java.util.ArrayList;
import java.util.Locale;

public class SystemConfiguration {
    /**
     * The one shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static SystemConfiguration instance;
    private Context context;
    private SharedPreferences preferences;
    private String language;
    private boolean languageChanged;
    private boolean updateAvailable;
    private boolean dataAvailable;
    private ArrayList<FaqItem> faqItems;

    private SystemConfiguration(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        // With nothing saved yet, this falls back to the device locale's language code, for
        // example "de" on a German-language device.
        this.language = preferences.getString("language", getDefaultLanguage());
        languageChanged = false;
        updateAvailable = false;
    }

    public static SystemConfiguration getInstance(Context context) {
        // The application context is stored, not the caller's, so the instance never keeps an
        // Activity alive.
        if (instance == null) instance = new SystemConfiguration(context.getApplicationContext());
        return instance;
    }

    public String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public ArrayList<FaqItem> getFaqItems() {
        return faqItems;
    }

    public void setFaqItems(ArrayList<FaqItem> faqItems) {
        this.faqItems = faqItems;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Passing the current code again does nothing: there is no write and languageChanged keeps
        // its value.
        if (!this.language.equals(language)) {
            this.language = language;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("language", language);
            // apply() writes in the background, but the field is already updated, so getLanguage
            // returns the new code at once.
            editor.apply();
            languageChanged = true;
        }
    }

    /**
     * Reads the language field, so a code set through setLanguage takes effect only once this is
     * called; it changes the process-wide default locale and the resources of the stored context.
     */
    public void changeApplicationLanguage() {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public boolean isConnectedToInternet() {
        // Becomes true if at least one reported network is CONNECTED; stays false when the service
        // or its network list is unavailable.
        boolean connected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) connected = true;
        }
        return connected;
    }

    public String getMarketLink() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }


}
