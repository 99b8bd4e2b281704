/*
 * Stores a ServerData snapshot. It writes the snapshot onto the Server model and updates the
 * server's row through the content resolver. It then stores the player list, unless a mock flag
 * turns that off, and starts a Steam data load.
 */
package de.dalnevex.rustdroid.network.server;

import android.content.ContentResolver;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.MockService;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerStorageService {
    private static final String TAG = ServerStorageService.class.getSimpleName();
    private static ServerStorageService instance = new ServerStorageService();

    private ServerStorageService() {

    }

    public static synchronized ServerStorageService getInstance() {
        if(instance == null) {
            instance = new ServerStorageService();
        }

        return instance;
    }

    public void updateServerData(final Server server, final ServerData serverData) {
        // The model is updated first, so getContentValues below already carries the new values.
        serverData.fillIntoServer(server);

        ContentResolver cr = RustDroidApplication.getContext().getContentResolver();
        cr.update(ServerContract.Server.UriBuilder.buildUpdateUri(server), server.getContentValues(), null, null);

        // When MockService.omitPlayerUpdating is set, the player list is skipped, but the row
        // update and the Steam load still happen.
        if(!MockService.omitPlayerUpdating) {
            ServerRequestService.getInstance().storePlayers(server, serverData);
        }

        ServerRequestService.getInstance().loadSteamData(server);
    }

}
