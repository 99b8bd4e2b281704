/*
 * Base fragment that gives subclasses the default shared preferences and a progress dialog. Both
 * are created in onViewCreated, so they stay null until the view exists.
 */
package de.dalnevex.rustdroid.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    public SharedPreferences mSharedPreferences;
    public ProgressDialog mProgressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Pickup shared prefs
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());

        super.onViewCreated(view, savedInstanceState);
    }
}
