/*
 * Exposes the SERVER table through a ContentProvider with two URI shapes: server for the whole
 * table and server/# for one row by _id. Each method maps the URI to a where clause and runs it on
 * the database from ServerDBHelper; writes that change rows notify observers of
 * ServerContract.Server.CONTENT_URI, and query registers its cursor on that same URI so those
 * notifications reach it. Deleting a single server also deletes its PLAYER, CONSOLE and CHAT rows
 * first.
 */
package de.dalnevex.rustdroid.service.server.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ServerProvider extends ContentProvider {
    private static final int SERVERS = 10; // for all servers
    private static final int SERVER_ID = 11; // for individual servers
    private static final String TAG = ServerProvider.class.getCanonicalName();

    /**
     * Static, so all instances share one matcher, filled in the constructor; it returns SERVERS or
     * SERVER_ID for the two paths and NO_MATCH for any other URI.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate, which the system calls before any query or write reaches this provider.
     */
    private ServerDBHelper mDbHelper;

    public ServerProvider() {
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.server", "server", SERVERS);
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.server", "server/#", SERVER_ID);
    }

    @Override
    public int delete(final Uri uri,
                      final String where,
                      final String[] selectionArgs) {

        String newWhere;
        String serverID = "";

        switch (sURIMatcher.match(uri)) {
            case SERVERS:
                // deleting all servers
                newWhere = where;
                break;
            // For server/5 with where "status=1", newWhere becomes "status=1 AND _id=5"; the
            // caller's clause comes first so its ? placeholders still line up with selectionArgs.
            case SERVER_ID:
                newWhere = "_id"
                        + "="
                        + uri.getLastPathSegment();
                serverID = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(where)) {
                    newWhere = new StringBuilder(where)
                            .append(" AND ")
                            .append(newWhere).toString();
                }
                break;
            default:
                throw new IllegalArgumentException("delete is not supported for uri: " + uri);

        }
        // serverID is only filled for the single-row URI, so a delete through the server URI
        // touches only the SERVER table.
        if (!serverID.isEmpty()) {
            // deleting all data belonging to the server, if the server row itself matches
            String deletion = "serverid IN (SELECT _id FROM SERVER WHERE " + newWhere + ")";
            mDbHelper.getWritableDatabase().delete("CONSOLE", deletion, selectionArgs);
            mDbHelper.getWritableDatabase().delete("PLAYER", deletion, selectionArgs);
            mDbHelper.getWritableDatabase().delete("CHAT", deletion, selectionArgs);
        }
        int deletedRows =
                mDbHelper.getWritableDatabase().delete("SERVER", newWhere, selectionArgs);
        if (deletedRows > 0) {
            getContext().getContentResolver().notifyChange(ServerContract.Server.CONTENT_URI, null);
        }
        return deletedRows;
    }

    @Override
    public String getType(final Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SERVERS:
                return "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.server.servers";
            case SERVER_ID:
                return "vnd.android.cursor.item/de.dalnevex.rustdroid.provider.server.server";
            default:
                throw new IllegalArgumentException("uri: " + uri + " is unknown");
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Drops any caller-given _id so SQLite assigns the next AUTOINCREMENT id; this changes the
        // caller's ContentValues and happens before the URI check.
        values.remove("_id");

        int matchedAction = sURIMatcher.match(uri);
        if (matchedAction != SERVERS) {
            throw new IllegalArgumentException("insert is not supported for uri: " + uri);
        }
        Uri result = null;
        Uri base = ServerContract.Server.CONTENT_URI;
        long newID =
                mDbHelper.getWritableDatabase().insert("SERVER", null, values);

        // SQLiteDatabase.insert returns -1 on failure and AUTOINCREMENT ids start at 1, so only a
        // positive id counts as success; on failure null is returned.
        if (newID > 0) {
            getContext().getContentResolver().notifyChange(ServerContract.Server.CONTENT_URI, null);
            result = ContentUris.withAppendedId(base, newID);
        } else {
            Log.w(TAG, "couldn't insert data. uri: " + uri);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new ServerDBHelper(getContext());
        return true;
    }

    /**
     * synchronized only serializes queries on this instance; insert, update and delete are not
     * synchronized.
     */
    @Override
    public synchronized Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (sURIMatcher.match(uri)) {
            case SERVERS: // do nothing.
                break;
            case SERVER_ID: // append ID to where clause
                // The builder ANDs this clause with the caller's selection, so server/5 only ever
                // returns row 5.
                builder.appendWhere(
                        "_id" + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("uri: " + uri + " is unknown");
        }
        builder.setTables("SERVER");

        Cursor resultSet = builder.query(
                mDbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
        // buildQuery is used here only to log the SQL that produced no cursor.
        if(resultSet == null){
            Log.w(TAG, "query failed. Uri: "
                    + builder.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, ""));
        }

        if (resultSet != null) {
            // The cursor watches the collection URI, so a change to any server refreshes
            // single-row cursors too.
            resultSet.setNotificationUri(getContext().getContentResolver(), ServerContract.Server.CONTENT_URI);
        }

        return resultSet;
    }

    @Override
    public int update(
            final Uri uri,
            final ContentValues values,
            final String where,
            final String[] selectionArgs) {
        String newWhere;

        switch (sURIMatcher.match(uri)) {
            case SERVERS:
                newWhere = where;
                break;
            case SERVER_ID:
                // Built the same way as in delete: the caller's where, if any, is ANDed in front
                // of the id clause.
                newWhere = "_id"
                        + "="
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(where)) {
                    newWhere = new StringBuilder(where)
                            .append(" AND ")
                            .append(newWhere).toString();
                }
                break;
            default:
                throw new IllegalArgumentException("update is not supported for uri: " + uri);
        }
        int updatedRows =
                mDbHelper.getWritableDatabase().update("SERVER", values, newWhere, selectionArgs);
        // Observers are notified only when at least one row changed.
        if (updatedRows > 0) {
            getContext().getContentResolver().notifyChange(ServerContract.Server.CONTENT_URI, null);
        }

        return updatedRows;
    }
}
