/*
 * Abstract list fragment base that gives subclasses the default shared preferences and a
 * configured spinner dialog. Both fields stay null until onViewCreated has run.
 */
package de.dalnevex.rustdroid.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;

public abstract class BaseListFragment extends ListFragment {

    protected SharedPreferences mSharedPreferences;

    public ProgressDialog mProgressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pickup shared prefs
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set up our progress dialog
        mProgressDialog = new ProgressDialog(getActivity());
        // The dialog spins endlessly and cannot be cancelled by the user, so whoever shows it must
        // dismiss it.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Working...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }
}
