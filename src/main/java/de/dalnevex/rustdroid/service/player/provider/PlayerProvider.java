/*
 * Exposes the PLAYER table through a content provider backed by ServerDBHelper. A URI matcher
 * routes each call: "player" addresses the whole table and "player/<number>" a single row, whose
 * id condition is ANDed onto the caller's selection. Every write that changes at least one row
 * notifies observers of the collection URI. Query cursors register on that same URI, so any change
 * refreshes all open player cursors.
 */
package de.dalnevex.rustdroid.service.player.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import de.dalnevex.rustdroid.service.server.provider.ServerDBHelper;

public class PlayerProvider extends ContentProvider {
    private static final String TAG = PlayerProvider.class.getCanonicalName();

    /**
     * Codes returned by the matcher; any other URI yields NO_MATCH and is rejected by each method.
     */
    private static final int PLAYERS = 10;
    private static final int PLAYER_ID = 11;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private ServerDBHelper mDbHelper;

    public PlayerProvider() {
        // "#" matches only numeric segments, so a URI such as player/abc falls to the default
        // branch and throws.
        sURIMatcher.addURI(PlayerContract.AUTHORITY, "player", PLAYERS);
        sURIMatcher.addURI(PlayerContract.AUTHORITY, "player/#", PLAYER_ID);
    }

    @Override
    public int delete(Uri inputUri, String selection, String[] selectionArgs) {
        String tableName = PlayerContract.Player.TABLE_NAME;
        int uriType = sURIMatcher.match(inputUri);
        int rowsDeleted = 0;

        switch (uriType) {
            case PLAYERS:
                // The collection URI keeps the caller's selection unchanged; a null selection
                // deletes every player row.
                break;
            case PLAYER_ID:
                String id = inputUri.getLastPathSegment();
                String idSelection = PlayerContract.Player.Columns._ID + "=" + id;
                // For example, …/player/7 with selection "serverid=3" becomes "serverid=3 AND
                // _id=7".
                if (TextUtils.isEmpty(selection)) {
                    selection = idSelection;
                } else {
                    selection += " AND " + idSelection;
                }
                break;
            default:
                throw new IllegalArgumentException("delete is not supported for uri: " + inputUri);
        }

        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        rowsDeleted = db.delete(tableName, selection, selectionArgs);

        // Observers are notified only when rows were actually removed.
        if (rowsDeleted > 0) {
            this.getContext().getContentResolver().notifyChange(PlayerContract.Player.CONTENT_URI, null);
        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case PLAYER_ID:
                return PlayerContract.Player.ITEM_TYPE;
            case PLAYERS:
                return PlayerContract.Player.TYPE;
            default:
                throw new IllegalArgumentException("uri: " + uri + " is unknown");
        }
    }

    /**
     * Removes _ID from the caller's own ContentValues object before the URI check so the database
     * assigns the id. Only the collection URI is accepted for inserts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // the id is assigned by the database
        contentValues.remove(PlayerContract.Player.Columns._ID);

        int uriType = sURIMatcher.match(uri);

        if (uriType != PLAYERS) {
            throw new IllegalArgumentException("insert is not supported for uri: " + uri);
        }

        Uri resultUri = PlayerContract.Player.CONTENT_URI;

        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        long rowId = db.insert(PlayerContract.Player.TABLE_NAME, null, contentValues);

        // SQLiteDatabase.insert returns -1 on failure. Success returns the new row URI, e.g.
        // …/player/15, while failure logs and returns null rather than throwing.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(PlayerContract.Player.CONTENT_URI, null);
            resultUri = ContentUris.withAppendedId(resultUri, rowId);
        } else {
            Log.w(TAG, "couldn't insert data. uri: " + uri);
            resultUri = null;
        }

        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; the helper built here serves every
        // later read and write.
        this.mDbHelper = new ServerDBHelper(this.getContext());
        return true;
    }

    /**
     * Synchronized, so queries on one provider instance run one at a time; the write methods are
     * not synchronized.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = PlayerContract.Player.TABLE_NAME;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (sURIMatcher.match(uri)) {
            case PLAYER_ID:
                // SQLiteQueryBuilder puts this id condition into the WHERE clause together with
                // the caller's selection.
                sqLiteQueryBuilder.appendWhere(PlayerContract.Player.Columns._ID + "=" + uri.getLastPathSegment());
                break;
            case PLAYERS:
                break;
            default:
                throw new IllegalArgumentException("uri: " + uri + " is unknown");
        }
        sqLiteQueryBuilder.setTables(tableName);
        Cursor cursor = sqLiteQueryBuilder.query(
                mDbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        if (cursor == null) {
            // buildQuery is used only to put the SQL text into the warning.
            Log.w(TAG, "query failed. Uri: " + sqLiteQueryBuilder.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, ""));
        } else {
            // Single-row cursors also watch the collection URI, so they refresh on any player
            // change.
            cursor.setNotificationUri(this.getContext().getContentResolver(), PlayerContract.Player.CONTENT_URI);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        String tableName = PlayerContract.Player.TABLE_NAME;
        int rowsUpdated;
        switch (uriType) {
            case PLAYERS:
                break;
            case PLAYER_ID:
                String idColName = PlayerContract.Player.Columns._ID;
                String id = uri.getLastPathSegment();
                String idSelection = idColName + "=" + id;

                // Combines the conditions the same way as delete: the caller's selection, if any,
                // AND the row id.
                if (TextUtils.isEmpty(selection)) {
                    selection = idSelection;
                } else {
                    selection += " AND " + idSelection;
                }
                break;
            default:
                throw new IllegalArgumentException("update is not supported for uri: " + uri);
        }

        SQLiteDatabase db = this.mDbHelper.getWritableDatabase();
        rowsUpdated = db.update(tableName, contentValues, selection, selectionArgs);
        if (rowsUpdated > 0) {
            this.getContext().getContentResolver().notifyChange(PlayerContract.Player.CONTENT_URI, null);
        }
        return rowsUpdated;
    }
}
