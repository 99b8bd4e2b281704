/*
 * Singleton entry point for adding servers and wiring up what happens to them later. addServer
 * hands the server to the RCON service with a one-off event callback. When details arrive, that
 * callback reports an ONLINE ServerData, installs the default callback and registers a
 * ServerDeleteObserver on the server's row. A failed connect or authentication reports
 * NOT_CONNECTED and drops the server. The other methods check the provider for duplicates and
 * forward deletions to the RCON service.
 */
package de.dalnevex.rustdroid.network.server;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.callback.EventCallbackType;

public class ServerRequestFacade {
    private static final String TAG = ServerRequestFacade.class.getSimpleName();

    private static final ServerRequestFacade instance = new ServerRequestFacade();

    private ServerRequestFacade() {}

    private ContentObserver getContentObserverForServer(Server server) {
        // With a null handler, the observer's onChange is called directly on the thread that
        // delivers the notification rather than being posted to a looper.
        return new ServerDeleteObserver(null, server);
    }


    public static ServerRequestFacade getInstance() {
        return instance;
    }

    /**
     * Reports through the callback only for details-updated, connect-failed or auth-failed events;
     * this callback ignores every other event.
     */
    public void addServer(final de.dalnevex.rustdroid.ui.serverlist.model.Server server, final OnServerAddCompletedCallback callback) {
        EventCallback eventCallback = new EventCallback() {
            @Override
            public void onEvent(EventCallbackType callbackType) {
                if(callbackType == EventCallbackType.EVENT_SERVER_DETAILS_UPDATED) {
                    peltelin.regam.entity.Server libserver = RustRconService.getInstance().getServer(server);

                    if(libserver != null) {
                        ServerData serverData = new ServerDataMapper(libserver).getServerData();

                        // The no-argument mapper leaves the status at NOT_CONNECTED, so ONLINE is
                        // set here.
                        serverData.status = ServerData.Status.ONLINE;

                        server.setConnectionType(libserver.getConnectionType());
                        callback.onServerAddCompleted(serverData);

                        // The default callback replaces this add-time callback for later events,
                        // and the observer registered next removes the server if its row is
                        // deleted.
                        RustRconService.getInstance().installDefaultEventCallback(server);
                        setupContentObserver(server);
                    } else {
                        throw new RuntimeException("couldnt retrieve managed server from rcon lib!");
                    }
                }else if(callbackType == EventCallbackType.EVENT_CONNECT_FAILED || callbackType == EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED) {
                    ServerData serverData = new ServerData();
                    serverData.status = ServerData.Status.NOT_CONNECTED;

                    callback.onServerAddCompleted(serverData);

                    // A failed add removes the server from the RCON service again, so it is not
                    // kept as a managed server.
                    RustRconService.getInstance().deleteServer(server);
                }
            }
        };

        RustRconService.getInstance().addServer(server, eventCallback);
        RustRconService.getInstance().setServerSettings(server);
    }

    /**
     * Returns true when at least one stored row matches the IP and port; a null cursor counts as
     * no match.
     */
    public boolean doesServerExists(String ip, String port) {
        String[] columns = {
                "name",
                "ip",
                "port"
        };

        // The IP is compared with LIKE, so any % or _ in it acts as a wildcard, while the port
        // must match exactly.
        String selection = "ip LIKE ? AND port = ?";
        String[] selectionArgs = { ip, port };

        ContentResolver cr = RustDroidApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(ServerContract.Server.CONTENT_URI, columns, selection, selectionArgs, null);

        if(cursor != null) {
            int rowCount = cursor.getCount();

            cursor.close();

            return rowCount > 0;
        }

        return false;
    }

    public void onServerDeleted(de.dalnevex.rustdroid.ui.serverlist.model.Server server) {
        RustRconService.getInstance().deleteServer(server);
    }
    public void setupContentObserver(de.dalnevex.rustdroid.ui.serverlist.model.Server server) {
        Context context = RustDroidApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        // Passing false for notifyForDescendants means only notifications for this exact row URI
        // reach the observer.
        cr.registerContentObserver(ServerContract.Server.UriBuilder.buildServerQuery(server.getId()), false, getContentObserverForServer(server));
    }

    public interface OnServerAddCompletedCallback {
        void onServerAddCompleted(ServerData serverData);
    }
}
