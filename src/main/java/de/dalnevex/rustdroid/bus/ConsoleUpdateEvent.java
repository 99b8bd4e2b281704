/*
 * Event bus message that carries new console lines for a server, with an update timestamp.
 */
package de.dalnevex.rustdroid.bus;

import de.dalnevex.rustdroid.model.Server;

public class ConsoleUpdateEvent {
    public String[] consoleLines;
    public long updateTimestamp;
    public Server server;
}
