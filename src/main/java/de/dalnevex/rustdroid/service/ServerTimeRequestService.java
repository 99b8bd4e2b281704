/*
 * Fetches one server's in-game time and posts it as a ServerTimeUpdateEvent. start stores the
 * server and posts a single query runnable to a static Handler; the reply callback builds the
 * event from the stored server. The runnable does not reschedule itself, so each start yields at
 * most one query, and stop only cancels a query still waiting in the queue.
 */
package de.dalnevex.rustdroid.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.dalnevex.rustdroid.bus.ServerTimeUpdateEvent;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;

public class ServerTimeRequestService extends BusService {
    private static final String TAG = ServerTimeRequestService.class.getSimpleName();

    public static final String EXTRA_SERVER = "server";

    private static ServerTimeRequestService instance;
    /**
     * Bound to the thread that first loads this class, which must have a Looper; the query
     * runnable runs there.
     */
    private static final Handler HANDLER = new Handler();

    private Server mServer;

    public static synchronized ServerTimeRequestService getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new ServerTimeRequestService();
            }
        }
        return instance;
    }

    public void start(Context c, Server server) {
        super.start(c);
        mServer = server;
        startUpdating();
    }

    @Override
    public void start(Context c) {
        // Refused because a time query needs a server.
        throw new RuntimeException("Use start(Context, Server)");
    }

    @Override
    public void stop(Context c) {
        HANDLER.removeCallbacksAndMessages(null);
        super.stop(c);
    }

    private void startUpdating() {
        final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Updating server time");
                // A null server skips the query, so no event is posted for that start.
                if (mServer != null) {
                    serverDataRequester.queryTime(mServer, callback);
                }
            }
        };

        HANDLER.post(runnable);
    }

    private AsyncCallback<Server, Void, Float> callback = new AsyncCallback<Server, Void, Float>() {
        @Override
        public void onPostExecute(Float aFloat) {
            ServerTimeUpdateEvent event = new ServerTimeUpdateEvent();
            // The server is read when the reply arrives, so a start with another server in between
            // labels this time with the newer server.
            event.server = mServer;
            event.updateTimestamp = System.currentTimeMillis();
            event.ingameTime = aFloat;
            mEventBus.post(event);
        }
    };
}
