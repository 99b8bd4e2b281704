/*
 * Handles the reply to a server/add call and stores the returned proxy hash in the local server
 * provider. onResponse checks the success flag. On success it passes the echoed server id and the
 * hash to addHashToServer. That method loads the matching row through the ContentResolver, sets
 * the shortened hash on the Server model and writes the row back through the provider's update
 * URI.
 */
package de.dalnevex.rustdroid.service.rustproxy.service.response;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.rustproxy.service.processor.ProxyApi;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response of adding a server to the rust-proxy-api
 * and stores the returned proxy hash at the server.
 */
public class RetrieveHash extends Common {

    public final static String TAG = RetrieveHash.class.getCanonicalName();

    protected void addHashToServer(long payServerId, String serverHash) {

        // Ids of zero or below cannot match a stored server, so they are rejected with a
        // RuntimeException and nothing is queried.
        if (payServerId <= 0) {
            throw new RuntimeException("invalid serverId: " + payServerId + " given!");
        }

        ContentResolver contentResolver = RustDroidApplication.getContext().getContentResolver();
        Uri uri = ServerContract.Server.UriBuilder.buildServerQuery(payServerId);

        Cursor cursor = contentResolver.query(uri, ServerContract.Server.Projection.SELECT_ALL, null, null, null);

        // If the server was deleted before the reply arrived, no row matches, and the hash is
        // dropped without an error after the cursor is closed.
        if (!(cursor.getCount() > 0)) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        Server server = ServerFactory.getServerByCursor(cursor);
        cursor.close();

        // The hash is cut to at most 64 characters before it is stored.
        server.setProxyHash(prepareRawArgument(serverHash));
        contentResolver.update(ServerContract.Server.UriBuilder.buildUpdateUri(server.getId()), server.getContentValues(), null, null);
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            // getBoolean throws JSONException when the success field is missing, and the catch
            // below then prints the stack trace.
            if (response.getBoolean(ProxyApi.RUSTAPI_SERVER_ADD_RESPONSE_FIELD_SUCCESS)) {
                String serverHash = response.getString(ProxyApi.RUSTAPI_SERVER_ADD_RESPONSE_FIELD_HASH);
                long payServerId = response.getLong(ProxyApi.RUSTAPI_SERVER_ADD_RESPONSE_FIELD_PAY_SERVERID);

                addHashToServer(payServerId, serverHash);
                return;
            }

            // A failure reply must carry an error field. Without one, getString throws and the
            // catch handles it.
            String error = response.getString(ProxyApi.RUSTAPI_SERVER_ADD_RESPONSE_FIELD_ERROR);
            Log.e(TAG, "rust-proxy-api responded with an error: " + error);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
