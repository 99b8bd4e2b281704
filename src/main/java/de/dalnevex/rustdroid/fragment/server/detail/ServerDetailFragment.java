/*
 * Base for the server detail tabs. onViewCreated takes the server from the arguments, or from
 * saved state when the arguments are empty, and then posts a TriggerServerRequestEvent to ask for
 * fresh data. While resumed it listens for ServerUpdateEvent and passes those for its own server
 * to updateData. Subclasses extend updateData and call super first so that mServer holds the new
 * server.
 */
package de.dalnevex.rustdroid.fragment.server.detail;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.adapter.server.ServerListAdapter;
import de.dalnevex.rustdroid.bus.ServerUpdateEvent;
import de.dalnevex.rustdroid.bus.TriggerServerRequestEvent;
import de.dalnevex.rustdroid.fragment.BaseFragment;
import de.dalnevex.rustdroid.fragment.server.ServerUpdater;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;

public abstract class ServerDetailFragment extends BaseFragment implements ServerUpdater, ServerListAdapter.ReloadListener {

    /**
     * Bundle key for the server parcelable, shared by the list fragment, the screens it starts and
     * onSaveInstanceState.
     */
    public static final String EXTRA_SERVER = "server";

    private static final String TAG = ServerDetailFragment.class.getSimpleName();

    protected Server mServer;

    /**
     * With missing or empty arguments, saved state must be non-empty or an
     * IllegalArgumentException is thrown. Arguments are the fallback whenever saved state gave no
     * parcelable, and anything that is not a Server also throws.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Parcelable parcelable = null;

        final Bundle extras = getArguments();
        if (extras == null || extras.isEmpty()) {
            if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
                parcelable = savedInstanceState.getParcelable(EXTRA_SERVER);
            } else {
                throw new IllegalArgumentException("Extras cannot be empty");
            }
        }
        if (parcelable == null) parcelable = extras.getParcelable(EXTRA_SERVER);
        if (parcelable != null && parcelable instanceof Server) {
            mServer = (Server) parcelable;
        } else {
            throw new IllegalArgumentException("Extras must have a server parcelable");
        }

        // The request is posted as soon as the server is known, so first data does not wait for a
        // periodic update.
        final TriggerServerRequestEvent event = new TriggerServerRequestEvent();
        event.server = mServer;
        mEventBus.post(event);
    }

    @Override
    public void updateData(final Server server, final ServerData data) {
        mServer = server;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only once a server has been resolved, and onViewCreated reads it back under the
        // same key.
        if (mServer != null) {
            outState.putParcelable(EXTRA_SERVER, mServer);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    public void onEvent(final ServerUpdateEvent event) {
        // Matching uses Server.equals, and events that arrive before mServer is set are ignored.
        if (mServer != null && mServer.equals(event.server)) updateData(event.server, event.serverData);
    }


    @Override
    public void triggerReload(Server server) {
        final TriggerServerRequestEvent event = new TriggerServerRequestEvent();
        event.server = server;
        mEventBus.post(event);
    }
}
