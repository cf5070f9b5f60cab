package com.obvotec.ontime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; HandleSharePref reads what it writes.
 */
public class EditPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each preference in res/xml/preferences.xml saves itself to the default shared
        // preferences when it changes.
        addPreferencesFromResource(R.xml.preferences);
    }
}
