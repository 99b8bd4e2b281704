/*
 * Serves two tables, CATEGORY and ITEM, from the database opened by ItemDBHelper under the
 * authority de.dalnevex.rustdroid.provider.item. Each call matches the URI to choose the table,
 * and a numeric last segment narrows the operation to the row with that _id. Every successful
 * change notifies ItemContract.Category.CONTENT_URI, whichever table was touched. Each non-null
 * cursor from query watches that same URI, so category and item cursors both reload after any
 * write. onCreate must build the helper before the other calls.
 */
package de.dalnevex.rustdroid.service.item.provider;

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

public class ItemProvider extends ContentProvider {

    private static final String TAG = ItemProvider.class.getCanonicalName();

    // UriMatcher codes for requests to these tables
    private static final int CATEGORIES = 10;
    /**
     * Codes 10 and 11 stand for the category list and a single category, and 20 and 21 for the
     * item list and a single item; each only has to be distinct within this matcher.
     */
    private static final int CATEGORY_ID = 11;

    private static final int ITEMS = 20;
    private static final int ITEM_ID = 21;


    /**
     * Shared by every instance; unregistered URIs match as NO_MATCH and reach each switch's
     * default branch, which throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate and used by every operation.
     */
    private ItemDBHelper mDbHelper;

    /**
     * The # wildcard accepts only numeric segments, so the ids later taken from getLastPathSegment
     * are digits.
     */
    public ItemProvider() {
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.item", "category", CATEGORIES);
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.item", "category/#", CATEGORY_ID);

        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.item", "item", ITEMS);
        sURIMatcher.addURI("de.dalnevex.rustdroid.provider.item", "item/#", ITEM_ID);
    }

    @Override
    public int delete(Uri uri, String select, String[] selectArgs) {
        int uriType = sURIMatcher.match(uri);
        String selection = select;
        // Each matching case assigns the table and the default branch throws, so the table is
        // always set before the delete runs.
        String tableToDeleteFrom;
        switch (uriType) {
            case CATEGORY_ID:
                // category/3 with selection "x=?" becomes "x=? AND _id=3"; with an empty selection
                // it becomes "_id=3". The case then falls through to choose CATEGORY.
                String categoryId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + categoryId;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(categoryId).toString();
                }
            // Reached directly for the whole table or by fall-through from CATEGORY_ID.
            case CATEGORIES:
                tableToDeleteFrom = "CATEGORY";
                break;
            case ITEM_ID:
                // Same merging for items, e.g. item/8 with an empty selection gives "_id=8", then
                // falls through to choose ITEM.
                String itemId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + itemId;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(itemId).toString();
                }
            case ITEMS:
                tableToDeleteFrom = "ITEM";
                break;
            default:
                throw new IllegalArgumentException("delete is not supported for uri: "+ uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // With a null selection from CATEGORIES or ITEMS, every row of the chosen table is
        // deleted.
        int affectedRows = db.delete(tableToDeleteFrom, selection, selectArgs);
        if(affectedRows > 0) {
            // The category URI is notified for deletes from either table, matching the URI each
            // query cursor watches.
            getContext().getContentResolver().notifyChange(ItemContract.Category.CONTENT_URI, null);
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Each table has a directory type for its list and an item type for a single row.
        switch (sURIMatcher.match(uri)) {
            case CATEGORIES:
                return "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.item.categories";
            case CATEGORY_ID:
                return "vnd.android.cursor.item/de.dalnevex.rustdroid.provider.item.category";

            case ITEMS:
                return "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.item.items";
            case ITEM_ID:
                return "vnd.android.cursor.item/de.dalnevex.rustdroid.provider.item.item";

            default:
                throw new IllegalArgumentException("uri: "+ uri +" is unknown");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

        int uriType = sURIMatcher.match(uri);
        long affectedRowId = 0;

        String tableToUse;
        Uri returnUri;

        // Inserts are accepted only on the two list URIs; single-row and unknown URIs throw.
        switch (uriType) {
            case CATEGORIES: {
                tableToUse = "CATEGORY";
                returnUri = ItemContract.Category.CONTENT_URI;
                break;
            }
            case ITEMS: {
                tableToUse = "ITEM";
                returnUri = ItemContract.Item.CONTENT_URI;
                break;
            }
            default: {
                throw new IllegalArgumentException("insert is not supported for uri: "+ uri);
            }
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // contentValues goes into the chosen table as given.
        affectedRowId = db.insert(tableToUse, null, contentValues);


        // insert returns -1 on failure, so a non-positive id yields null and no notification.
        if(affectedRowId <= 0) {
            Log.w(TAG, "couldn't insert data. uri: "+ uri);
            return null;
        } else {
            // The category URI is notified even for item inserts, so cursors registered in query
            // hear it.
            getContext().getContentResolver().notifyChange(ItemContract.Category.CONTENT_URI, null);
            // The returned URI is the table's content URI plus the new id, e.g. an item with id 42
            // gives the item content URI followed by /42.
            return ContentUris.withAppendedId(returnUri, affectedRowId);
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load.
        mDbHelper = new ItemDBHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectArgs, String sortOrder) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        String tableToQuery;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case CATEGORIES: {
                tableToQuery = "CATEGORY";
                break;
            }
            case CATEGORY_ID: {
                tableToQuery = "CATEGORY";
                // appendWhere is combined with the caller's selection using AND, so the row filter
                // cannot be dropped.
                query.appendWhere("_id" +"="+ uri.getLastPathSegment());
                break;
            }
            case ITEMS: {
                tableToQuery = "ITEM";
                break;
            }
            case ITEM_ID: {
                tableToQuery = "ITEM";
                // Same single-row filter, applied to ITEM.
                query.appendWhere("_id" +"="+ uri.getLastPathSegment());
                break;
            }
            default: {
                throw new IllegalArgumentException("uri: "+ uri +" is unknown");
            }
        }
        // The table is set only after the switch, which has already thrown for unknown URIs.
        query.setTables(tableToQuery);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = query.query(db, projection, selection, selectArgs, null, null, sortOrder);
        if(c == null) {
            // When the cursor is null, the SQL the builder would have run is logged.
            Log.w(TAG, "query failed. Uri: "+ query.buildQuery(projection, selection, selectArgs, null, null, sortOrder, ""));
        } else {
            // Cursors from both tables watch the category URI, the one every write in this
            // provider notifies.
            c.setNotificationUri(getContext().getContentResolver(), ItemContract.Category.CONTENT_URI);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String select, String[] selectArgs) {
        int uriType = sURIMatcher.match(uri);
        String selection = select;
        String tableToUpdate;
        switch (uriType) {
            case CATEGORY_ID:
                // category/3 with an empty selection updates "_id=3"; a non-empty selection has "
                // AND _id=3" appended. The case then falls through to choose CATEGORY.
                String categoryId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + categoryId;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(categoryId).toString();
                }
            // Reached directly or by fall-through from CATEGORY_ID.
            case CATEGORIES:
                tableToUpdate = "CATEGORY";
                break;
            case ITEM_ID:
                // Same id merging for a single item before falling through to choose ITEM.
                String itemId = uri.getLastPathSegment();
                if(TextUtils.isEmpty(selection)) {
                    selection = "_id" + "=" + itemId;
                } else {
                    selection = new StringBuilder(selection).append(" AND ").append("_id").append("=").append(itemId).toString();
                }
            case ITEMS:
                tableToUpdate = "ITEM";
                break;
            default:
                throw new IllegalArgumentException("update is not supported for uri: "+ uri);
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null selection from a list URI updates every row of the chosen table.
        int affectedRows = db.update(tableToUpdate, values, selection, selectArgs);
        if(affectedRows > 0) {
            // Observers are notified on the category URI only when at least one row changed.
            getContext().getContentResolver().notifyChange(ItemContract.Category.CONTENT_URI, null);
        }
        return affectedRows;
    }
}
