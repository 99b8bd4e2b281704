package de.dalnevex.rustdroid.ui.serverlist;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.entity.ConnectionType;

/**
 * Maps a server's numeric status (0 to 7) to the text and color resource shown in the list.
 */
public class Helper {

    private final Server server;

    public Helper(Server server) {
        this.server = server;
    }

    public String get() {
        return getStatusString();
    }

    /**
     * Status 7 is green, the failure statuses 1 and 5 use the accent color, and every other status
     * is grey.
     */
    public int getColor() {
        if (7 == server.getStatus()) {
            return R.color.green700;
        } else if (1 == server.getStatus()
                || 5 == server.getStatus()) {
            return R.color.colorAccent;
        } else {
            return R.color.rust_grey_opaque;
        }
    }

    /**
     * Every value from 0 to 7 has text, and 7 shows the server name instead. Any other value
     * throws a RuntimeException, so a new status must be added here before rows with it are bound.
     */
    public String getStatusString() {
        if (server.getStatus() == 0) {
            return "Not connected";
        } else if (1 == server.getStatus()) {
            return "Authentication failed";
        } else if (2 == server.getStatus()) {
            return "Authentication succeeded";
        } else if (3 == server.getStatus()) {
            return "Authentication in progress...";
        } else if (4 == server.getStatus()) {
            return "Connection opened...";
        } else if (5 == server.getStatus()) {
            return "Connection failed";
        } else if (6 == server.getStatus()) {
            return "Opening connection succeeded...";
        } else if (7 == server.getStatus()) {
            return server.getName();
        } else
            throw new RuntimeException(String.format("Unknown server-status '%s'", server.getStatus()));
    }

    private String getProtocolString() {
        if(server.getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET) {
            return "WebSocket";
        }
        return "Source";
    }
}
