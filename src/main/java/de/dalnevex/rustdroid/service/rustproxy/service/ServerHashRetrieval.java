/*
 * A background IntentService that loads one server's row from the server content provider by id
 * and hands a hash retrieval request to the proxy API. The request carries the server's id,
 * address, port and rcon password. Callers use startSyncServerHashes, which packs the id into an
 * intent with a private action. onHandleIntent handles these intents on the service's worker
 * thread, one at a time, and rejects any other action. A missing or negative id, or an id with no
 * matching row, ends in a RuntimeException.
 */
package de.dalnevex.rustdroid.service.rustproxy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.rustproxy.service.processor.ProxyApi;
import de.dalnevex.rustdroid.service.rustproxy.service.requests.RetrieveHash;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerHashRetrieval extends IntentService {
    public static final String TAG = ServerHashRetrieval.class.getCanonicalName();

    /**
     * Both keys are private, so only intents built by startSyncServerHashes carry them.
     */
    private static final String ACTION_SYNC_SERVER_HASHES = "de.dalnevex.rustdroid.service.rustproxy.service.action.SYNC_SERVERHASHES";

    private static final String PARAM_SERVER_ID = "de.dalnevex.rustdroid.service.rustproxy.service.extra.SERVER_ID";

    public ServerHashRetrieval() {
        super("ServerHashRetrieval");
    }

    /**
     * Starts this service to retrieve the hashes of the given server. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startSyncServerHashes(Context context, long serverId) {
        Intent intent = new Intent(context, ServerHashRetrieval.class);
        intent.setAction(ACTION_SYNC_SERVER_HASHES);
        intent.putExtra(PARAM_SERVER_ID, serverId);
        context.startService(intent);
    }

    private void handleSyncServerHashes(long serverId) {
        // onHandleIntent uses -1 as the default, so an intent without the id extra fails here.
        if (serverId < 0L) {
            throw new RuntimeException("Unknown serverId given!");
        }

        Cursor cursor = this.getContentResolver().query(
                ServerContract.Server.UriBuilder.buildServerQuery(serverId),
                ServerContract.Server.Projection.SELECT_ALL,
                null,
                null,
                null);

        Server server;
        try {
            // An id with no matching row is treated as an error, not skipped.
            if (cursor.getCount() <= 0) {
                throw new RuntimeException(
                        "No servers found (id: " + serverId + ")!");
            }

            // Only the first row is read if several match.
            cursor.moveToFirst();

            server = ServerFactory.getServerByCursor(cursor);
        } finally {
            // Runs in finally so the cursor is closed even when the no-rows exception is thrown.
            cursor.close();
        }

        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("handle server -- ").append(server.getIp()).append(":").append(server.getPort());

        StringBuilder doneLogBuilder = new StringBuilder();
        doneLogBuilder.append("done handling server: ").append(serverId).append(" shutting down...");

        // Uses the id read from the row, not the serverId parameter, together with the connection
        // data.
        RetrieveHash request = new RetrieveHash(server.getId(), server.getIp(), server.getPort(), server.getRconPassword());

        ProxyApi.getInstance().process(request);
        this.stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without error.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_SERVER_HASHES.equals(action)) {
                // Missing extras fall back to -1, which handleSyncServerHashes rejects.
                final long serverId = intent.getLongExtra(PARAM_SERVER_ID, -1);
                handleSyncServerHashes(serverId);
            } else {
                // invalid intent received
                throw new RuntimeException("Unknown action given!");
            }
        }
    }
}
