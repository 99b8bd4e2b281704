/*
 * Content provider over one SQLite table, BUTTON, reached through a collection URI "button" and an
 * item URI "button/<id>". Every operation matches the URI first. For the item form, an _id
 * condition built from the last path segment is joined to any caller selection with AND. Writes
 * that change rows notify observers of the collection content URI. Query cursors register on that
 * same URI, so a change to any row refreshes every open button cursor.
 */
package de.dalnevex.rustdroid.service.button.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.common.rust.service.content.contract.ButtonContract;
import app.common.rust.service.local.database.ButtonDbHelper;

public class ButtonProvider extends ContentProvider {
  public static final String logTag = ButtonProvider.class.getCanonicalName();
  
  /**
   * Static and shared by all instances; each constructor call registers both patterns on it again.
   */
  public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Codes returned by uriMatcher.match; "#" only matches a numeric segment, so item URIs always
   * end in digits.
   */
  private static final int URI_BUTTON = 10;
  private static final int URI_BUTTON_ITEM = 11;


  /**
   * Created in onCreate; every operation uses it afterwards.
   */
  public ButtonDbHelper dbHelper;

  public ButtonProvider() {
    uriMatcher.addURI("de.dalnevex.rustdroid.provider.button", "button", URI_BUTTON);
    uriMatcher.addURI("de.dalnevex.rustdroid.provider.button", "button/#", URI_BUTTON_ITEM);
  }

  @Override
  public int delete(Uri uri, String selection,
    String[] selectionArgs) {
    String whereClause;
    switch (uriMatcher.match(uri)) {
      case URI_BUTTON:
        whereClause = selection;
        break;
      case URI_BUTTON_ITEM:
        // For .../button/5 with selection "title=?" this gives "title=? AND _id=5"; with an empty
        // selection it gives "_id=5".
        whereClause = (TextUtils.isEmpty(selection) ? ""
                        : selection + " AND ") +
                      "_id" + "=" + uri.getLastPathSegment();
        break;
      default:
        throw new IllegalArgumentException("delete is not supported for uri: " + uri);
    }

    int rowsDeleted = dbHelper.getWritableDatabase()
      .delete("BUTTON",
        whereClause,
        selectionArgs);

    // Observers are only notified when at least one row was removed.
    if (rowsDeleted > 0) {
      getContext().getContentResolver()
        .notifyChange(ButtonContract.Button.CONTENT_URI, null);
    }

    return rowsDeleted;
  }

  @Override
  public String getType(Uri uri) {
    // The dir type describes the collection URI and the item type the single-row URI.
    switch (uriMatcher.match(uri)) {
      case URI_BUTTON:
        return "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.button.button";
      case URI_BUTTON_ITEM:
        return "vnd.android.cursor.item/de.dalnevex.rustdroid.provider.button.button";
    }

    throw new IllegalArgumentException("uri: " + uri + " is unknown");
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Only the collection URI accepts inserts; an item URI falls through to the exception.
    switch (uriMatcher.match(uri)) {
      case URI_BUTTON:
        final Uri insertUri = ButtonContract.Button.CONTENT_URI;

        final long id = dbHelper.getWritableDatabase()
          .insert("BUTTON",
            null,
            values);

        // SQLiteDatabase.insert returns -1 on error, reported to the caller as a null URI.
        if (id <= 0) {
          Log.w(logTag,
            "couldn't insert data. uri: " + uri);
          return null;
        }

        getContext().getContentResolver()
          .notifyChange(ButtonContract.Button.CONTENT_URI, null);
        // The new row id is appended to the collection URI, for example .../button/12.
        return ContentUris.withAppendedId(insertUri, id);
    }


    throw new IllegalArgumentException("insert is not supported for uri: " + uri);
  }

  @Override
  public boolean onCreate() {
    dbHelper = new ButtonDbHelper(getContext());
    return true;
  }

  
  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
    String[] selectionArgs, String sortOrder) {
    final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    switch (uriMatcher.match(uri)) {
      case URI_BUTTON_ITEM:
        // SQLiteQueryBuilder joins this condition with the caller's selection using AND.
        queryBuilder.appendWhere("_id"
                                 + "=" + uri.getLastPathSegment());
        // fall through: a single button is read from the same table
      case URI_BUTTON:
        queryBuilder.setTables("BUTTON");
        break;
      default:
        throw new IllegalArgumentException("uri: " + uri + " is unknown");
    }

    final Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(),
      projection,
      selection,
      selectionArgs,
      null,
      null,
      sortOrder);

    if (cursor == null) {
      // Logs the SQL that was built, to help diagnose the failed query.
      Log.w(logTag,
        "query failed. Uri: " +
        queryBuilder.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, ""));
    } else {
      // Registers the cursor on the collection URI that the write methods notify.
      cursor.setNotificationUri(getContext().getContentResolver(), ButtonContract.Button.CONTENT_URI);
    }

    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    String whereClause;
    switch (uriMatcher.match(uri)) {
      case URI_BUTTON:
        whereClause = selection;
        break;
      case URI_BUTTON_ITEM:
        // Same where-clause construction as in delete, so item updates touch at most the row with
        // that id.
        whereClause = (TextUtils.isEmpty(selection) ? ""
          : selection + " AND ") + "_id" + "=" + uri.getLastPathSegment();
        break;
      default:
        throw new IllegalArgumentException("update is not supported for uri: " + uri);
    }
    final int affectedRows = dbHelper.getWritableDatabase()
      .update("BUTTON",
        values,
        whereClause,
        selectionArgs);

    // No notification when nothing changed.
    if (affectedRows > 0) {
      getContext().getContentResolver().notifyChange(ButtonContract.Button.CONTENT_URI, null);
    }

    return affectedRows;
  }
}
