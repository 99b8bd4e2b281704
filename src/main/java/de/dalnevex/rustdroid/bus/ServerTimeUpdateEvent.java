/*
 * Event bus message that carries a server's in-game time, with an update timestamp.
 */
package de.dalnevex.rustdroid.bus;

import de.dalnevex.rustdroid.model.Server;

public class ServerTimeUpdateEvent {
    public float ingameTime;
    public long updateTimestamp;
    public Server server;
}
