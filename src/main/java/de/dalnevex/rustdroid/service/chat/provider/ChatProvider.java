/*
 * Serves the CHAT table, stored in the database opened by ServerDBHelper, through content URIs for
 * the whole table or for one row by id. The UriMatcher picks the case: for a single row, delete,
 * update and query add an _id condition to the caller's selection, while insert only accepts the
 * table URI. Each successful write notifies the table URI, and each returned cursor watches that
 * same URI, so a change to any chat row lets open cursors reload. onCreate must run before the
 * other methods because it creates the database helper they all use.
 */
package de.dalnevex.rustdroid.service.chat.provider;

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

public class ChatProvider extends ContentProvider {

	private static final String TAG = ChatProvider.class.getCanonicalName();
	private static final int CHATS = 10;
	private static final int CHAT_ID = 11;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(ChatContract.AUTHORITY, ChatContract.Chat.BASE_PATH, CHATS);
		// "#" matches digits only, so the CHAT_ID branches concatenate a numeric id into the SQL.
		sURIMatcher.addURI(ChatContract.AUTHORITY, ChatContract.Chat.BASE_PATH + "/#", CHAT_ID);
	}

	private ServerDBHelper mDbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String selectionString = selection;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case CHATS:
				// With the table URI the caller's selection is used as given, and a null selection
				// makes SQLite delete every row.
				break;
			case CHAT_ID:
				// For .../chat/42 with selection "serverid=5" the clause becomes "serverid=5 AND
				// _id=42"; an empty selection leaves just "_id=42".
				String stringId = "_id=" + uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					selectionString = stringId;
				} else {
					selectionString = selection + " AND " + stringId;
				}
				break;
			default:
				throw new IllegalArgumentException("delete is not supported for uri: " + uri);
		}

		SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
		int result = sqLiteDatabase.delete(ChatContract.Chat.TABLE_NAME, selectionString, selectionArgs);
		// Listeners are told only when at least one row was actually removed.
		if (result > 0) {
			getContext().getContentResolver().notifyChange(ChatContract.Chat.CONTENT_URI, null);
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
			case CHATS:
				return ChatContract.Chat.TYPE;
			case CHAT_ID:
				return ChatContract.Chat.ITEM_TYPE;
			default:
				throw new IllegalArgumentException("uri: " + uri + " is unknown");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnUri = ChatContract.Chat.CONTENT_URI;
		SQLiteDatabase sqLiteDatabase;

		// the database assigns the row id
		values.remove(ChatContract.Chat.Columns._ID);

		switch (sURIMatcher.match(uri)) {
			case CHATS:
				sqLiteDatabase = mDbHelper.getWritableDatabase();
				long inserted = sqLiteDatabase.insert(ChatContract.Chat.TABLE_NAME, null, values);
				// SQLite returns -1 when the insert fails, so only a positive row id reaches the
				// notification and the returned item URI.
				if (inserted > 0) {
					getContext().getContentResolver().notifyChange(ChatContract.Chat.CONTENT_URI, null);
					return ContentUris.withAppendedId(returnUri, inserted);
				}
				Log.w(TAG, "couldn't insert data. uri: " + uri);
				// A failed insert gives the caller null rather than an exception.
				return null;
			default:
				throw new IllegalArgumentException("insert is not supported for uri: " + uri);
		}
	}

	@Override
	public boolean onCreate() {
		mDbHelper = new ServerDBHelper(getContext());
		return true;
	}

	/**
	 * Synchronized, so queries on one provider instance run one at a time; the write methods are
	 * not synchronized.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (sURIMatcher.match(uri)) {
			case CHATS:
				break;
			case CHAT_ID:
				// SQLiteQueryBuilder ANDs this appended condition with the caller's selection.
				queryBuilder.appendWhere(ChatContract.Chat.Columns._ID + "=" + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("uri: " + uri + " is unknown");
		}

		queryBuilder.setTables(ChatContract.Chat.TABLE_NAME);

		SQLiteDatabase sqliteDatabase = mDbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(sqliteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
		if (cursor == null) {
			Log.w(TAG, "query failed. Uri: " + queryBuilder.buildQuery(projection, selection, selectionArgs, null, null, sortOrder, ""));
		} else {
			// Registering the table URI rather than the requested one means a single-row cursor
			// also reloads when any chat row changes.
			cursor.setNotificationUri(getContext().getContentResolver(), ChatContract.Chat.CONTENT_URI);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String selectionString = selection;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case CHATS:
				break;
			case CHAT_ID:
				// Same composition as in delete, so an empty selection with .../chat/42 leaves
				// only "_id=42".
				String stringId = ChatContract.Chat.Columns._ID + "=" + uri.getLastPathSegment();
				if (TextUtils.isEmpty(selection)) {
					selectionString = stringId;
				} else {
					selectionString = new StringBuilder(selection).append(" AND ").append(stringId).toString();
				}
				break;
			default:
				throw new IllegalArgumentException("update is not supported for uri: " + uri);
		}

		SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase();
		int result = sqLiteDatabase.update(ChatContract.Chat.TABLE_NAME, values, selectionString, selectionArgs);
		if (result > 0) {
			getContext().getContentResolver().notifyChange(ChatContract.Chat.CONTENT_URI, null);
		}

		return result;
	}
}
