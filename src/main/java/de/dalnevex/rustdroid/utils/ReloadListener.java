package de.dalnevex.rustdroid.utils;

import de.dalnevex.rustdroid.ui.serverlist.model.Server;

/**
 * Callback for app data changes
 */
public interface ReloadListener {
    /**
     * Triggers a reload after some data has changed.
     * @param server
     *      The Server that has changed/will change.
     */
    void triggerReload(Server server);
}
