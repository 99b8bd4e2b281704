/*
 * Turns a Server's status constant into a display label and a color resource for the server list,
 * always reading from the Server given at construction. Known in-progress and failure states map
 * to fixed English phrases, while the server-info-available state shows the server's own name.
 * getColor picks green for that available state, the accent color for either failure state and
 * grey for every other status.
 */
package de.dalnevex.rustdroid.ui.serverlist;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.entity.ConnectionType;

public class Helper {

    /**
     * Held by reference and read on every call, so a later status change on the same Server object
     * shows up without creating a new Helper.
     */
    private final Server server;

    public Helper(Server server) {
        this.server = server;
    }

    /**
     * Same result as getStatusString; the adapter calls this to set the row title.
     */
    public String get() {
        return getStatusString();
    }

    public int getColor() {
        if (ServerContract.Server.STATUS_SERVERINFO_AVAILABLE == server.getStatus()) {
            return R.color.green700;
        } else if (ServerContract.Server.STATUS_AUTH_FAILED == server.getStatus()
                || ServerContract.Server.STATUS_CONNECT_FAILED == server.getStatus()) {
            return R.color.colorAccent;
        } else {
            return R.color.rust_grey_opaque;
        }
    }

    /**
     * Checks the eight status constants in turn; any other status value throws a RuntimeException
     * instead of returning a blank label, so a caller such as onBindViewHolder fails during
     * binding.
     */
    public String getStatusString() {
        if (server.getStatus() == ServerContract.Server.STATUS_NOT_CONNECTED) {
            return "Not connected";
        } else if (ServerContract.Server.STATUS_AUTH_FAILED == server.getStatus()) {
            return "Authentication failed";
        } else if (ServerContract.Server.STATUS_AUTH_SUCCESS == server.getStatus()) {
            return "Authentication succeeded";
        } else if (ServerContract.Server.STATUS_AUTH_ONGOING == server.getStatus()) {
            return "Authentication in progress...";
        } else if (ServerContract.Server.STATUS_CONNECT_OPENED == server.getStatus()) {
            return "Connection opened...";
        } else if (ServerContract.Server.STATUS_CONNECT_FAILED == server.getStatus()) {
            return "Connection failed";
        } else if (ServerContract.Server.STATUS_CONNECT_SUCCESS == server.getStatus()) {
            return "Opening connection succeeded...";
        } else if (ServerContract.Server.STATUS_SERVERINFO_AVAILABLE == server.getStatus()) {
            // Once server info is available the label is the server's name rather than a status
            // phrase.
            return server.getName();
        } else
            throw new RuntimeException(String.format("Unknown server-status '%s'", server.getStatus()));
    }

    /**
     * Every connection type other than the websocket one is reported as Source.
     */
    private String getProtocolString() {
        if(server.getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET) {
            return "WebSocket";
        }
        return "Source";
    }
}
