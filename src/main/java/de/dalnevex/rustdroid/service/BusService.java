/*
 * Base for the app's update services: start stores the context, the default EventBus and the
 * default shared preferences, which subclasses use to post events and read settings.
 */
package de.dalnevex.rustdroid.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;
import de.dalnevex.rustdroid.model.Server;

public abstract class BusService {
    private static final String TAG = BusService.class.getSimpleName();

    private boolean started = false;

    protected Context context;
    protected EventBus mEventBus;
    protected SharedPreferences mSharedPreferences;
    protected Server mServer;

    /**
     * Subclasses must call this before touching mEventBus or mSharedPreferences, which are null
     * until it runs.
     */
    public void start(Context c) {
        context = c;
        mEventBus = EventBus.getDefault();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        started = true;
    }

    /**
     * Only clears the flag; the context, bus and preferences stay assigned.
     */
    public void stop(Context c) {
        started = false;
    }
}
