/*
 * Watches a server's row in the content provider and keeps the RCON library's copy of that server
 * in step with it. Each change notification starts a background query of the row. If the row is
 * gone, the server is removed and the observer unregisters itself. Otherwise the first row is
 * rebuilt into a Server and passed to the library callback's updateServerTo.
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
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.LibServerCallback;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerUpdatedObserver extends ContentObserver {
    private static final String TAG = ServerUpdatedObserver.class.getSimpleName();
    private final LibServerCallback libServerCallback;
    private final Server server;

    public ServerUpdatedObserver(Handler handler, LibServerCallback callback) {
        super(handler);

        this.libServerCallback = callback;
        // The server is taken from the callback once, at construction, so every query targets that
        // same server.
        this.server = callback.getServer();
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange);

        // The query runs on a background thread, off the thread that delivers the notification.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Context context = RustDroidApplication.getContext();
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(ServerContract.Server.UriBuilder.buildServerQuery(ServerUpdatedObserver.this.server), null, null, null, null);

                if(cursor != null) {
                    int rowCount = cursor.getCount();

                    // No remaining row means the server was deleted, so it gets the same teardown
                    // as in ServerDeleteObserver.
                    if(rowCount <= 0) {
                        ServerRequestFacade.getInstance().onServerDeleted(ServerUpdatedObserver.this.server);
                        RustRconService.getInstance().removeCallbackForServer(ServerUpdatedObserver.this.server);

                        ContentResolver cResolver = context.getContentResolver();
                        cResolver.unregisterContentObserver(ServerUpdatedObserver.this);
                    } else {
                        // Only the first row is used, even if the query returned more.
                        cursor.moveToFirst();

                        // The model is rebuilt while the cursor is still open; the cursor is
                        // closed only after this call returns.
                        ServerUpdatedObserver.this.libServerCallback.updateServerTo(ServerFactory.getServerByCursor(cursor));
                    }

                    cursor.close();
                }

                return null;
            }
        }.execute();
    }
}
