/*
 * Shows the preferences XML through a PreferenceFragment placed over the window content.
 */
package de.dalnevex.rustdroid.ui.settings.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.BaseActivity;

/**
 * Preference screen for API 11 and up; changes go to the default shared preferences.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first start adds the fragment; after recreation the framework restores it, and
        // adding it again would replace the restored copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Static, so the framework can re-create it without an instance of the outer activity.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
