/*
 * Holds a snapshot of a server's state as read from the RCON library, and copies it onto the app's
 * Server model. Callers such as ServerDataMapper fill the public fields. fillIntoServer then
 * writes the name, player counts, map, a numeric status and the legacy flag onto the model. The
 * nested Request interface declares asynchronous queries and commands that report back through
 * AsyncCallback.
 */
package de.dalnevex.rustdroid.network.server;

import android.content.Context;
import android.text.TextUtils;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverdetail.pojo.MapLocation;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import java.util.List;

public class ServerData {
    /**
     * Connection progress runs from not connected, through the connect and authentication phases,
     * to ONLINE, where server details have been received.
     */
    public enum Status {
        NOT_CONNECTED,
        AUTH_FAILED, AUTH_SUCCESS, AUTH_ONGOING,
        CONNECT_OPENED, CONNECT_FAILED, CONNECT_SUCCESS,
        ONLINE
    }

    public String name;
    public int playersMax;
    public int playersConnected;
    public String map;

    /**
     * Stays null when the mapper returns early for a server that has no version yet.
     */
    public List<PlayerData> players;

    /**
     * New instances start as NOT_CONNECTED, so a ServerData built without any event still maps to
     * a valid status code.
     */
    public Status status = Status.NOT_CONNECTED;
    public boolean legacy;


    /**
     * Changes the model in place only; storing it is left to callers such as ServerStorageService.
     */
    public void fillIntoServer(Server server) {
        // An empty name keeps the server's existing name, so a snapshot taken before any details
        // arrive does not blank it.
        if(!TextUtils.isEmpty(name)) {
            server.setName(name);
        }

        // Unlike the name, the counts and the map are copied unconditionally, so an empty snapshot
        // writes 0, 0 and null.
        server.setMaxPlayers(this.playersMax);
        server.setConnectedPlayers(this.playersConnected);
        server.setMap(this.map);

        // numeric status codes as stored on the model server
        if(this.status == Status.NOT_CONNECTED) {
            server.setStatus(ServerContract.Server.STATUS_NOT_CONNECTED);
        } else if(this.status == Status.AUTH_FAILED) {
            server.setStatus(ServerContract.Server.STATUS_AUTH_FAILED);
        }else if(this.status == Status.AUTH_SUCCESS) {
            server.setStatus(ServerContract.Server.STATUS_AUTH_SUCCESS);
        }else if(this.status == Status.AUTH_ONGOING) {
            server.setStatus(ServerContract.Server.STATUS_AUTH_ONGOING);
        }else if(this.status == Status.CONNECT_OPENED) {
            server.setStatus(ServerContract.Server.STATUS_CONNECT_OPENED);
        }else if(this.status == Status.CONNECT_FAILED) {
            server.setStatus(ServerContract.Server.STATUS_CONNECT_FAILED);
        }else if(this.status == Status.CONNECT_SUCCESS) {
            server.setStatus(ServerContract.Server.STATUS_CONNECT_SUCCESS);
        }else if(this.status == Status.ONLINE) {
            // ONLINE maps to the "server info available" code.
            server.setStatus(ServerContract.Server.STATUS_SERVERINFO_AVAILABLE);
        } else {
            // Only a null status reaches this branch, since every enum constant is handled above.
            throw new RuntimeException(String.format("Invalid status '%s' given!", this.status));
        }

        server.setLegacy(this.legacy);
    }

    /**
     * Each method takes the server it targets and delivers its result to an AsyncCallback. The
     * give-item and teleport commands use MapLocation as the callback's first type parameter
     * instead of Server.
     */
    public interface Request {
        void queryServer(Context context, Server server, AsyncCallback<Server, Void, ServerData> callback);
        void queryGeoIP(Context context, Server server, AsyncCallback<Server, Void, GeoIP> callback);
        void queryTime(Context context, Server server, AsyncCallback<Server, Void, Float> callback);
        void querySay(Context context, Server server, String message, AsyncCallback<Server, Void, String> callback);
        void queryRestart(Context context, Server server,  AsyncCallback<Server, Void, Boolean> callback);
        void queryAirdrop(Context context, Server server,  AsyncCallback<Server, Void, Boolean> callback);
        void queryBanlist(Context context, Server server,  AsyncCallback<Server, Void, Boolean> callback);
        void queryRawInput(Context context, Server server, String msg, AsyncCallback<Server, Void, String> callback);

        void sendGiveItemRequest(Context context, Server server, String targetName, String item, int quantity, AsyncCallback<MapLocation,Void,Boolean> callback);
        void sendTeleportRequest(Context context, Server server, String source, MapLocation location, AsyncCallback<MapLocation,Void,Boolean> callback);
        void sendTeleportRequest(Context context, Server server, String source, String target, AsyncCallback<MapLocation,Void,Boolean> callback);
    }
}
