package de.dalnevex.rustdroid.bus;

import de.dalnevex.rustdroid.model.Server;

/**
 * Event requesting a new server request for the passed {@link Server}.
 */
public class TriggerServerRequestEvent {
    /**
     * Set before posting; names the server to request.
     */
    public Server server;
}
