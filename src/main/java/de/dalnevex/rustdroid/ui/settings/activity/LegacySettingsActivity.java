/*
 * Shows the preferences XML through the older PreferenceActivity API, whose loading method is
 * deprecated, hence the suppression.
 */
package de.dalnevex.rustdroid.ui.settings.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.dalnevex.rustdroid.R;

/**
 * Preference screen for devices below API 11.
 */
public class LegacySettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
