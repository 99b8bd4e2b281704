package de.dalnevex.rustdroid.bus;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;

/**
 * Event carrying new server data for a {@link Server}.
 */
public class ServerUpdateEvent {
    public ServerData serverData;
    public long updateTimestamp;
    /**
     * The Server this data belongs to.
     */
    public Server server;
}
