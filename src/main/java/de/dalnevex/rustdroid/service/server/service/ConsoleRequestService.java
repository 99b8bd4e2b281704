package de.dalnevex.rustdroid.service.server.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.chat.provider.ChatContract;
import de.dalnevex.rustdroid.service.console.provider.ConsoleContract;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.adapter.RustProxyApi;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores chat and console lines of a server in the database
 */
public class ConsoleRequestService implements RustProxyApi.RustProxyApiCallback {

    /** The name for logging */
    private static final String TAG = ConsoleRequestService.class.getSimpleName();

    /** This class is singleton */
    private static ConsoleRequestService instance;

    /** Android context */
    private Context mContext;

    /** Access to shared preferences */
    protected SharedPreferences mSharedPreferences;

    /** The current server all request coming for */
    private Server mServer;

    /** private constructor */
    private ConsoleRequestService() {
    }

    /**
     * Returns the instance of this class
     *
     * @return The instance of this class
     */
    public static synchronized ConsoleRequestService getInstance() {
        // getInstance is the only place that creates the instance, and it is synchronized, so
        // concurrent first calls still share one object.
        if (instance == null) {
            instance = new ConsoleRequestService();
        }

        return instance;
    }

    /**
     * Load a {@link Server} for the given id
     *
     * @param serverId The id of the server to load
     *
     * @return The server or null if none is found
     */
    private Server getServerById(long serverId) {
        // The id is compared as a quoted literal, e.g. an id of 7 gives the clause _id = '7'.
        String whereClause = "_id = " + "'" + serverId + "'";
        Cursor cursor = RustDroidApplication.getContext().getContentResolver().query(
                ServerContract.Server.CONTENT_URI, null, whereClause, null, null);

        cursor.moveToFirst();

        Server server = ServerFactory.getServerByCursor(cursor);

        cursor.close();

        return server;
    }

    /**
     * Adds a chat line to the database
     *
     * @param serverId  The id of the server the chat lines belongs to
     * @param timestamp The time in unix time when the chat line happened
     * @param message   The chat message text
     * @param sender    The sender of the message
     * @param type      The type of the chat line
     */
    public void addChatLine(long serverId, int timestamp, String message, String sender, int type) {

        // Unlike addConsoleLine, nothing here checks that the server exists before the insert, and
        // the chat type is stored exactly as given.
        ContentValues values = new ContentValues();
        values.put("sender", sender);
        values.put("message", message);
        values.put("timestamp", timestamp);
        values.put("serverid", serverId);
        values.put("type", type);

        RustDroidApplication.getContext().getContentResolver().insert(ChatContract.Chat.CONTENT_URI, values);
    }

    /**
     * Add a line to the console of a server, if that server exists
     *
     * @param serverId  The id of the server the console lines belongs to
     * @param timestamp The timestamp of this console line
     * @param payload   The payload of the console line
     * @param type      The type of the console line
     */
    public void addConsoleLine(long serverId, int timestamp, String payload, int type) {

        // Console lines for a server that is no longer in the database are dropped without any log
        // entry.
        Server server = getServerById(serverId);

        if (server == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("payload", payload);
        values.put("timestamp", timestamp);
        values.put("serverid", serverId);
        values.put("type", type);

        RustDroidApplication.getContext().getContentResolver().insert(ConsoleContract.Console.CONTENT_URI, values);

    }

    /**
     * Stores the context and loads the server the following requests are for
     *
     * @param context  The android context
     * @param serverId The id of the server that was passed to a fragment
     */
    public void onResume(Context context, long serverId) {
        this.mContext = context;
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // requestCompleted reads mServer, so onResume must run before a response arrives. The row
        // is loaded once, so later changes to it are not seen here.
        mServer = getServerById(serverId);
    }

    /**
     * Got the logged console lines of the desired server
     *
     * @param requestId ID of the request
     * @param data      The json data that was got form the RustProxyApi
     */
    @Override
    public void requestCompleted(long requestId, JSONObject data) {

        try {
            // Both "success" and "error" are required keys; if either is absent the call throws
            // and no line is stored at all.
            boolean success = data.getBoolean("success");
            String error = data.getString("error");

            JSONArray consoleLines = data.getJSONArray("consoleLines");

            // Lines are stored before success is checked, so a response with success false still
            // stores the lines it carries. If parsing fails partway, the lines already inserted
            // stay in the database.
            for (int i = 0; i < consoleLines.length(); i++) {
                JSONObject consoleLine = consoleLines.getJSONObject(i);

                String payload = consoleLine.getString("content");
                int timestamp = consoleLine.getInt("happened");
                // The value is unused, but a line without "type" still throws and ends the loop at
                // that line.
                consoleLine.getString("type");

                // Every line from this response is stored with type 2, whatever its "type" says;
                // lines coming from the rcon lib are stored with type 0.
                addConsoleLine(mServer.getId(), timestamp, payload, 2);
            }

            if (!success) {
                Log.e(TAG, String.format("Error from Rust-Proxy-Api: %s.", error));
            }
        } catch (JSONException ex) {
            Log.e(TAG, "Error while parsing JSON-Response");
        }
    }
}
