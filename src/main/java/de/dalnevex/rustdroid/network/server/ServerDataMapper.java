/*
 * Converts the RCON library's server entity into a ServerData snapshot. One overload copies
 * details only; the other also translates a library event type into a ServerData.Status. Both skip
 * the detail fields while the library has no protocol version yet.
 */
package de.dalnevex.rustdroid.network.server;

import de.dalnevex.rustdroid.mapper.PlayerMapper;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.EventCallbackType;

public class ServerDataMapper {
    private static final String TAG = ServerDataMapper.class.getSimpleName();
    private final Server libserver;

    public ServerDataMapper(Server libserver) {
        this.libserver = libserver;
    }

    /**
     * Seven event types are mapped; any other type throws, so callers must pass only these.
     */
    private ServerData.Status mapLibServerToServerData(EventCallbackType callbackType) {
        if(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED == callbackType) {
            return ServerData.Status.AUTH_FAILED;
        }else if(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SUCCESS == callbackType) {
            return ServerData.Status.AUTH_SUCCESS;
        }else if(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SENT == callbackType) {
            return ServerData.Status.AUTH_ONGOING;
        }else if(EventCallbackType.EVENT_CONNECT_OPENED == callbackType) {
            return ServerData.Status.CONNECT_OPENED;
        }else if(EventCallbackType.EVENT_CONNECT_FAILED == callbackType) {
            return ServerData.Status.CONNECT_FAILED;
        }else if(EventCallbackType.EVENT_CONNECT_SUCCESS == callbackType) {
            return ServerData.Status.CONNECT_SUCCESS;
        }else if(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED == callbackType) {
            return ServerData.Status.ONLINE;
        } else {
            throw new RuntimeException(String.format("Unknown lib-server event '%s' given!", callbackType.name()));
        }
    }

    /**
     * Leaves status at its default of NOT_CONNECTED, so callers such as ServerRequestFacade set it
     * themselves.
     */
    public ServerData getServerData() {
        ServerData serverData = new ServerData();

        // A null version is taken to mean no details have arrived yet, so every other field keeps
        // its default.
        if(this.libserver.getVersion() == null) {
            // server wasnt processed
            return serverData;
        }

        serverData.name = this.libserver.getHostname();

        String protocolVersion = this.libserver.getVersion();
        // Versions below 1159 count as legacy: "1158" gives true and "1159" gives false, while an
        // empty string gives false. A non-numeric version throws NumberFormatException.
        serverData.legacy = protocolVersion != null && protocolVersion.length() > 0 && (Integer.valueOf(protocolVersion) < 1159);

        serverData.map = this.libserver.getCurrentMap();
        serverData.playersConnected = this.libserver.getCurrentPlayerCount();
        serverData.playersMax = this.libserver.getMaxPlayerCount();

        serverData.players = PlayerMapper.map(this.libserver.getCurrentPlayers());

        return serverData;
    }

    /**
     * Copies the same details as the no-argument form and adds a status mapped from the event. The
     * status is mapped even when no version has arrived yet.
     */
    public ServerData getServerData(EventCallbackType callbackType) {
        ServerData serverData = new ServerData();

        if(this.libserver.getVersion() == null) {
            // server wasnt processed
            serverData.status = this.mapLibServerToServerData(callbackType);
            return serverData;
        }

        serverData.name = this.libserver.getHostname();

        String protocolVersion = this.libserver.getVersion();
        serverData.legacy = protocolVersion != null && protocolVersion.length() > 0 && (Integer.valueOf(protocolVersion) < 1159);

        serverData.map = this.libserver.getCurrentMap();
        serverData.playersConnected = this.libserver.getCurrentPlayerCount();
        serverData.playersMax = this.libserver.getMaxPlayerCount();

        serverData.players = PlayerMapper.map(this.libserver.getCurrentPlayers());

        serverData.status = this.mapLibServerToServerData(callbackType);

        return serverData;
    }
}
