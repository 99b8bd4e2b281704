/*
 * Entry point for the app's server queries and commands, kept as one instance built when the class
 * loads. Each method first runs the inherited connectivity check against
 * AppConfig.CURRENT_ACTIVITY, then builds a new task and executes it with the server; results
 * reach the caller through its AsyncCallback. All tasks except the GeoIP one get the server's RCON
 * connection from the inherited getRconConnection. The teleport and give-item methods wrap the
 * caller's Boolean callback in a converter that receives the task's text reply. When the
 * connectivity check fails, no task starts and the callback is never called.
 */
package de.dalnevex.rustdroid.network.server;

import android.util.Log;

import de.dalnevex.rustdroid.AppConfig;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.model.maps.MapLocation;
import de.dalnevex.rustdroid.network.RconRequester;
import de.dalnevex.rustdroid.network.server.commands.GiveItemPlayerTask;
import de.dalnevex.rustdroid.network.server.commands.TeleportToLocationTask;
import de.dalnevex.rustdroid.network.server.commands.TeleportToPlayerTask;
import de.dalnevex.rustdroid.utils.AsyncCallback;

public class ServerDataRequester extends RconRequester implements ServerData.Request {
    private static final String TAG = ServerDataRequester.class.getSimpleName();

    /**
     * Built eagerly, and the constructor is private, so getInstance always returns this one object
     * without any locking.
     */
    private static final ServerDataRequester instance = new ServerDataRequester();

    public static ServerDataRequester getInstance() {
        return instance;
    }

    private ServerDataRequester() {
    }

    @Override
    public void queryPublic(Server query, AsyncCallback<Server, Void, ServerData> callback) {
        // Offline means a silent no-op: the callback is never called, so callers must not wait on
        // it.
        if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            // A new task is built on every call because an AsyncTask can be executed only once.
            QueryTask task = new QueryTask(callback);
            // The connection is set before execute so doInBackground finds it; a task run without
            // it ends in its error path.
            task.setRcon(getRconConnection(query));
            task.execute(query);
        }
    }

    @Override
    public void queryRestart(Server query, AsyncCallback<Server, Void, Boolean> callback) {
        if(checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            RestartTask task = new RestartTask(callback);
            task.setRcon(getRconConnection(query));
            task.execute(query);
        }
    }

    @Override
    public void queryAirdrop(Server query, AsyncCallback<Server, Void, Boolean> callback) {
        if(checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            AirdropTask task = new AirdropTask(callback);
            task.setRcon(getRconConnection(query));
            task.execute(query);
        }
    }

    @Override
    public void queryRawInput(Server query, String input, AsyncCallback<Server, Void, String> callback) {
        if(checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            RawCommandTask task = new RawCommandTask(input, callback);
            task.setRcon(getRconConnection(query));
            task.execute(query);
        }
    }

    @Override
    public void queryTime(Server query, AsyncCallback<Server, Void, Float> callback) {
        if(checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            TimeTask task = new TimeTask(callback);
            task.setRcon(getRconConnection(query));
            task.execute(query);
        }
    }

    @Override
    public void queryGeoIP(final Server query, AsyncCallback<Server, Void, GeoIP> callback) {
        if(checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            // This task gets no RCON connection; the callback travels as a second execute argument
            // next to the server instead of through a constructor.
            GeoIPTask task = new GeoIPTask();
            task.execute(query, callback);
        }
    }

    @Override
    public void sendTeleportRequest(final Server server, final String playerNamer, MapLocation mapLocation, final AsyncCallback<MapLocation, Void, Boolean> callback) {
        if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            // Turns the task's String reply into the Boolean the caller expects: the reply is only
            // logged, and true is reported whatever text the server sent back.
            AsyncCallback<Server, Void, String> converter = new AsyncCallback<Server, Void, String>() {
                @Override
                public void onPostExecute(String reply) {
                    Log.d(TAG, reply);
                    callback.onPostExecute(true);
                }
            };
            TeleportToLocationTask teleportTask = new TeleportToLocationTask(playerNamer, mapLocation, converter);
            teleportTask.setRcon(getRconConnection(server));
            teleportTask.execute(server);
        }
    }

    @Override
    public void sendTeleportRequest(final Server server, final String playerNamer, String targetPlayerName, final AsyncCallback<MapLocation, Void, Boolean> callback) {
        if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            AsyncCallback<Server, Void, String> converter = new AsyncCallback<Server, Void, String>() {
                @Override
                public void onPostExecute(String reply) {
                    Log.d(TAG, reply);
                    callback.onPostExecute(true);
                }
            };
            // Same adapter as the location teleport; only the command differs, naming a target
            // player instead of coordinates.
            TeleportToPlayerTask teleportTask = new TeleportToPlayerTask(playerNamer, targetPlayerName, converter);
            teleportTask.setRcon(getRconConnection(server));
            teleportTask.execute(server);
        }
    }

    @Override
    public void sendGiveItemRequest(final Server server, final String playerNamer, String itemName, int count, final AsyncCallback<MapLocation, Void, Boolean> callback) {
        if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
            AsyncCallback<Server, Void, String> converter = new AsyncCallback<Server, Void, String>() {
                @Override
                public void onPostExecute(String reply) {
                    Log.d(TAG, reply);
                    callback.onPostExecute(true);
                }
            };
            // Count goes into the command text unchanged; the reply is handled by the same
            // always-true adapter.
            GiveItemPlayerTask itemTask = new GiveItemPlayerTask(playerNamer, itemName, count, converter);
            itemTask.setRcon(getRconConnection(server));
            itemTask.execute(server);
        }
    }
}
