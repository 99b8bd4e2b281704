/*
 * Base fragment that sets up shared helpers for subclasses at fixed lifecycle steps: the default
 * EventBus in onCreate, the default preferences and a ProgressDialog in onViewCreated, and the
 * analytics tracker in onStart. Each field stays null until its step has run, so a subclass must
 * not use it earlier.
 */
package de.dalnevex.rustdroid.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import de.greenrobot.event.EventBus;

/**
 * Base Fragment providing the event bus, preferences, a progress dialog and the analytics tracker.
 */
public class BaseFragment extends Fragment {
    protected Tracker mTracker;
    protected EventBus mEventBus;
    protected SharedPreferences mSharedPreferences;
    protected ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEventBus = EventBus.getDefault();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        // The fields are assigned before super, so a subclass override that calls super first
        // already sees them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Initialize the Analytics Tracker
        mTracker = GoogleAnalytics.getInstance(getActivity()).getTracker("UA-00000000-0");
    }
}
