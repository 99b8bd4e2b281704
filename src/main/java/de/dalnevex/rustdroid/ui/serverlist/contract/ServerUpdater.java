/*
 * Declares the callback that copies freshly fetched network server data into a stored server
 * model.
 */
package de.dalnevex.rustdroid.ui.serverlist.contract;

import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public interface ServerUpdater {

    void updateData(Server server, ServerData networkServer);

}
