/*
 * Lists the two RCON transport kinds, each printed as its short description.
 */
package peltelin.regam.entity;

public enum ConnectionType {

    CONNECTION_TYPE_RCON_SOURCE("Source"),
    CONNECTION_TYPE_RCON_WEBSOCKET("WebSocket");

    private final String description;

    private ConnectionType(String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        return this.description;
    }

}
