/*
 * Watches one server's row in the content provider and tears the server down once that row is
 * gone. On each change notification it queries the row in the background. If no row remains, it
 * removes the server and its callback from the RCON service, then unregisters itself so it fires
 * no more.
 */
package de.dalnevex.rustdroid.network.server;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerDeleteObserver extends ContentObserver {
    private static final String TAG = ServerDeleteObserver.class.getSimpleName();
    private Server server;

    public ServerDeleteObserver(Handler handler, Server server) {
        super(handler);

        this.server = server;
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange);

        // The provider query runs on a background thread, off the thread that delivers the
        // notification.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Context context = RustDroidApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(ServerContract.Server.UriBuilder.buildServerQuery(ServerDeleteObserver.this.server), null, null, null, null);

                if(cursor != null) {
                    int rowCount = cursor.getCount();

                    // A missing row means the server was deleted; when the row still exists, the
                    // change is ignored here.
                    if(rowCount <= 0) {
                        ServerRequestFacade.getInstance().onServerDeleted(ServerDeleteObserver.this.server);
                        RustRconService.getInstance().removeCallbackForServer(ServerDeleteObserver.this.server);

                        ContentResolver cResolver = context.getContentResolver();
                        // Unregistering here stops further notifications for a row that no longer
                        // exists.
                        cResolver.unregisterContentObserver(ServerDeleteObserver.this);
                    }

                    cursor.close();
                }

                return null;
            }
        }.execute();
    }
}
