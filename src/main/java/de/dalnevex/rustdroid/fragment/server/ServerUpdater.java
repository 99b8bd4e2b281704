/*
 * Contract for receiving a server together with its freshly queried data.
 */
package de.dalnevex.rustdroid.fragment.server;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;

public interface ServerUpdater {

    public void updateData(final Server server, final ServerData data);

}
