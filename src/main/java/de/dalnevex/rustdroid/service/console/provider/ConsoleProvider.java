/*
 * Exposes the CONSOLE table of the database opened by ServerDBHelper through a content provider
 * under the authority de.dalnevex.rustdroid.provider.console. Each operation first runs the
 * request URI through a shared UriMatcher: the bare console path addresses the whole table, and
 * console/<number> addresses the single row whose _id is folded into the WHERE clause. Deletes and
 * updates that change rows, and successful inserts, call notifyChange on
 * ConsoleContract.Console.CONTENT_URI. Each non-null cursor from query is registered on that same
 * URI, so open cursors reload after any write. onCreate must run before the other calls, since it
 * creates the helper they all use.
 */
package de.dalnevex.rustdroid.service.console.provider;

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

/**
 * Content Provider implementation that provides access to the console history
 */
public class ConsoleProvider extends ContentProvider {

    private static final String TAG = ConsoleProvider.class.getCanonicalName();

    // UriMatcher codes for requests to this table
    private final static int CONSOLES = 10;
    /**
     * Code for a single row addressed as console/<id>.
     */
    private final static int CONSOLE_ID = 11;

    /**
     * Shared by every instance; NO_MATCH makes match return -1 for unregistered URIs, which each
     * switch below sends to its default branch and an IllegalArgumentException.
     */
    private final static UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate and used by every read and write; it is null until then.
     */
    private ServerDBHelper mDbHelper;

    /**
     * The # wildcard matches only a numeric path segment, so the id later read with
     * getLastPathSegment consists of digits.
     */
    public ConsoleProvider() {
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.console", "console", CONSOLES);
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.console", "console/#", CONSOLE_ID);
    }

    @Override
    public int delete(Uri uri, String select, String[] selectArgs) {
        int uriType = sURIMatcher.match(uri);
        String selection = select;
        switch (uriType) {
            case CONSOLE_ID:
                // The row id is ANDed onto any caller selection: console/5 with selection "x=?"
                // gives "x=? AND _id=5", while an empty or null selection becomes just "_id=5".
                String id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + id;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(id).toString();
                }
            // CONSOLE_ID has no break and falls through to here, so both cases reach the shared
            // delete below; for CONSOLES with a null selection every row is deleted.
            case CONSOLES:
                break;
            default:
                throw new IllegalArgumentException("delete is not supported for uri: "+ uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int affectedRows = db.delete("CONSOLE", selection, selectArgs);
        // Observers are notified only when at least one row was removed.
        if(affectedRows > 0) {
            getContext().getContentResolver().notifyChange(ConsoleContract.Console.CONTENT_URI, null);
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // A directory MIME type describes the whole table, and an item type describes a single
        // row.
        switch (sURIMatcher.match(uri)) {
            case CONSOLES:
                return "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.console.consoles";
            case CONSOLE_ID:
                return "vnd.android.cursor.item/de.dalnevex.rustdroid.provider.console.console";
            default:
                throw new IllegalArgumentException("uri: "+ uri +" is unknown");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Drop any caller-supplied _id so the database assigns one
        contentValues.remove("_id");

        Uri uriToReturn = null;
        int uriType = sURIMatcher.match(uri);
        long affectedRowId = 0;

        // Only the table URI accepts inserts; console/<id> and unknown URIs throw.
        switch (uriType) {
            case CONSOLES: {
                uriToReturn = ConsoleContract.Console.CONTENT_URI;
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                affectedRowId = db.insert("CONSOLE", null, contentValues);
                break;
            }
            default: {
                throw new IllegalArgumentException("insert is not supported for uri: "+ uri);
            }
        }

        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id means nothing was
        // stored; null is returned and no change is announced.
        if(affectedRowId <= 0) {
            Log.w(TAG, "couldn't insert data. uri: "+ uri);
            return null;
        } else {
            getContext().getContentResolver().notifyChange(ConsoleContract.Console.CONTENT_URI, null);
            // The new row's URI is the content URI with the row id appended, e.g. id 42 gives the
            // content URI followed by /42.
            return ContentUris.withAppendedId(uriToReturn, affectedRowId);
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded.
        mDbHelper = new ServerDBHelper(getContext());
        return true;
    }

    /**
     * Synchronized, so queries on one provider instance run one at a time.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CONSOLES: {
                break;
            }
            case CONSOLE_ID: {
                // SQLiteQueryBuilder combines this appended condition with the caller's selection
                // using AND.
                query.appendWhere("_id" +"="+ uri.getLastPathSegment());
                break;
            }
            default: {
                throw new IllegalArgumentException("uri: "+ uri +" is unknown");
            }
        }
        query.setTables("CONSOLE");
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = query.query(db, projection, selection, selectArgs, null, null, sortOrder);
        if(c == null) {
            // When the cursor is null, the SQL the builder would have run is logged to help trace
            // the failure.
            Log.w(TAG, "query failed. Uri: "+ query.buildQuery(projection, selection, selectArgs, null, null, sortOrder, ""));
        } else {
            // Registering on the table URI rather than the request URI lets this cursor receive
            // every notifyChange sent by delete, insert and update.
            c.setNotificationUri(getContext().getContentResolver(), ConsoleContract.Console.CONTENT_URI);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String select, String[] selectArgs) {
        int uriType = sURIMatcher.match(uri);
        String selection = select;
        switch (uriType) {
            // Same id merging as in delete, e.g. console/7 with an empty selection gives "_id=7";
            // the case then falls through to the shared update.
            case CONSOLE_ID:
                String id = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + id;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(id).toString();
                }
            case CONSOLES:
                break;
            default:
                throw new IllegalArgumentException("update is not supported for uri: "+ uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // From the CONSOLES case, a null selection updates every row with the given values.
        int affectedRows = db.update("CONSOLE", values, selection, selectArgs);
        if(affectedRows > 0) {
            getContext().getContentResolver().notifyChange(ConsoleContract.Console.CONTENT_URI, null);
        }
        return affectedRows;
    }
}
