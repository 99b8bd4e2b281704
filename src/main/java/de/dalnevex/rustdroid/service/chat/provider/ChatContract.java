/*
 * Content-provider contract for chat messages, with the authority, table and path names, MIME
 * types, column names and a full projection. It also has helpers that build per-message URIs and a
 * selection string limiting rows to one server.
 */
package de.dalnevex.rustdroid.service.chat.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public interface ChatContract {

	String AUTHORITY = "de.dalnevex.rustdroid.provider.chat";
	Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	interface Chat {
		int TYPE_RECV = 0;
		int TYPE_SENT = 1;
		int TYPE_RECV_PROXY = 2;

		String TABLE_NAME = "CHAT";
		String BASE_PATH = "chat";
		Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BASE_PATH);
		/**
		 * MIME type of the whole table:
		 * "vnd.android.cursor.dir/de.dalnevex.rustdroid.provider.chat.chats".
		 */
		String TYPE = "vnd.android.cursor.dir/" + AUTHORITY + "." + BASE_PATH + "s";
		String ITEM_TYPE = "vnd.android.cursor.item/" + AUTHORITY + "." + BASE_PATH;
		/**
		 * Supplies the row id that UriBuilder appends to CONTENT_URI.
		 */
		Long getId();

		interface Projection {
			String[] SELECT_ALL = {
				Columns._ID,
				Columns.TIMESTAMP,
				Columns.SERVER_ID,
				Columns.MESSAGE,
				Columns.SENDER,
				Columns.TYPE
			};
		}

		class Columns implements BaseColumns {
			public static final String TIMESTAMP = "timestamp";
			public static final String SERVER_ID = "serverid";
			public static final String MESSAGE = "message";
			public static final String SENDER = "sender";
			public static final String TYPE = "type";
		}

		class UriBuilder {
			public static Uri buildDeleteUri(Chat chat) {
				// Deleting one message uses the same item URI as updating it.
				return buildUpdateUri(chat);
			}

			public static Uri buildDeleteUri() {
				return CONTENT_URI;
			}

			public static Uri buildUpdateUri(Chat chat) {
				return Uri.withAppendedPath(CONTENT_URI, String.valueOf(chat.getId()));
			}
		}

		class QueryBuilder {
			public static String buildServerQuery(Server server) {
				return buildServerQuery(server.getId());
			}

			public static String buildServerQuery(Long id) {
				// Builds a raw selection with no arguments; server id 5 gives "serverid=5".
				return Columns.SERVER_ID + "=" + String.valueOf(id);
			}
		}
	}
}
