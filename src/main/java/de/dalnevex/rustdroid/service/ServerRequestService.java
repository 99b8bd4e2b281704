/*
 * Keeps server data fresh by querying it in a timed loop and publishing each result as a
 * ServerUpdateEvent. Started with a server, it loops over that one server at the detail interval
 * and writes every result into it; started without one, it loops over all stored servers at the
 * general interval and saves each result into the queried server. The updating flag allows one
 * loop at a time, and a TriggerServerRequestEvent from the bus can force an extra query or restart
 * the all-servers loop. stop cancels pending runs, resets the flag and unregisters from the bus.
 */
package de.dalnevex.rustdroid.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.dalnevex.rustdroid.bus.ServerUpdateEvent;
import de.dalnevex.rustdroid.bus.TriggerServerRequestEvent;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ServerRequestService extends BusService {
    private static final String TAG = ServerRequestService.class.getSimpleName();

    private static ServerRequestService instance;
    /**
     * Created with no explicit Looper, so it binds to the thread that first loads this class,
     * which must have one; all loop runs execute on that thread.
     */
    private static final Handler HANDLER = new Handler();

    private Server mServer;
    private List<Server> mServers = new ArrayList<>();
    /**
     * Blocks a second loop from starting. onEvent and stop reset it.
     */
    private boolean updating = false;

    private ServerRequestService() {
    }

    public static synchronized ServerRequestService getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new ServerRequestService();
            }
        }
        return instance;
    }

    public void start(Context c, Server server) {
        super.start(c);
        // Registration is guarded because EventBus refuses to register the same subscriber twice,
        // and start may be called repeatedly.
        if (!mEventBus.isRegistered(this)) mEventBus.register(this);
        if (server != null) {
            mServer = server;
            startUpdating(mServer);
        } else {
            mServer = null;
            startUpdating();
        }
    }

    @Override
    public void start(Context c) {
        start(c, null);
    }

    @Override
    public void stop(Context c) {
        // Removes every pending loop run, including ones scheduled for reposting, before the flag
        // is cleared.
        HANDLER.removeCallbacksAndMessages(null);
        updating = false;
        if (mEventBus.isRegistered(this)) mEventBus.unregister(this);
        super.stop(c);
    }

    private void startUpdating(final Server server, final boolean loop) {
        // While a loop is marked running, further calls do nothing until onEvent or stop resets
        // the flag.
        if (!updating) {
            updating = true;
            final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Updating server");
                    serverDataRequester.queryPublic(server, mSingleServerCallback);
                    // Rescheduling only when looping; a single query leaves updating true, so the
                    // next start is blocked until the flag is reset.
                    if (loop)
                        HANDLER.postDelayed(this, Utils.getDetailUpdateTime(context, mSharedPreferences));
                }
            };

            // Runs at once on the handler thread; later runs follow at the delay read from the
            // preferences.
            HANDLER.post(runnable);
        }
    }

    private void startUpdating(final Server server) {
        startUpdating(server, true);
    }

    private void startUpdating() {
        if (!updating) {
            updating = true;
            final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The server list is reloaded on each pass, so added or removed servers are
                    // picked up on the next run.
                    mServers = Server.getAll();
                    for (Server s : mServers) {
                        serverDataRequester.queryPublic(s, mSingleServerCallback);
                    }
                    // Interval is read again on every pass, so a changed preference applies from
                    // the next cycle.
                    HANDLER.postDelayed(this, Utils.getUpdateTime(context, mSharedPreferences));
                }
            };

            HANDLER.post(runnable);
        }
    }

    /**
     * Shared by both loop modes; mServer decides which object receives the data.
     */
    private AsyncCallback<Server, Void, ServerData> mSingleServerCallback = new AsyncCallback<Server, Void, ServerData>() {
        @Override
        public void onPostExecute(ServerData serverData) {
            Server server = serverData.queryServer;
            // All-servers mode: the result is written into the server that was queried.
            if (mServer == null) {
                serverData.fillIntoServer(server);
                server.save();
            } else {
                serverData.fillIntoServer(mServer);
                mServer.save();
                server = mServer;
            }
            ServerUpdateEvent event = new ServerUpdateEvent();
            event.server = server;
            event.serverData = serverData;
            event.updateTimestamp = System.currentTimeMillis();
            mEventBus.post(event);
        }
    };

    /**
     * Triggers an immediate data update. For a single server it is queried once;
     * otherwise the update loop over all servers is restarted.
     */
    public void onEvent(TriggerServerRequestEvent triggerEvent) {
        // Cleared first so the start calls below are not blocked by a loop already running.
        updating = false;
        if (triggerEvent.server != null) {
            // One extra query; a running single-server loop keeps its own schedule.
            startUpdating(triggerEvent.server, false);
        } else {
            // Pending runs are cancelled first so restarting does not leave two all-servers loops.
            HANDLER.removeCallbacksAndMessages(null);
            startUpdating();
        }
    }

}
