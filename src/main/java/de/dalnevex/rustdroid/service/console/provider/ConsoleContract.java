/*
 * Names the console content provider's authority, table, uri and columns, so that queries and
 * inserts on console lines agree on one set of strings.
 */
package de.dalnevex.rustdroid.service.console.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ConsoleContract {

	String AUTHORITY = "de.dalnevex.rustdroid.provider.console";
	Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	interface Console {
		String TABLE_NAME = "CONSOLE";
		String BASE_PATH = "console";
		Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BASE_PATH);
		Long getId();

		interface Projection {
			/**
			 * Every column of the table, for a query that reads whole console rows.
			 */
			String[] SELECT_ALL = {
				Columns._ID,
				Columns.SERVER_ID,
				Columns.PAYLOAD,
				Columns.TIMESTAMP,
				Columns.TYPE
			};
		}

		class Columns implements BaseColumns {
			public static final String SERVER_ID = "serverid";
			public static final String PAYLOAD = "payload";
			public static final String TIMESTAMP = "timestamp";
			public static final String TYPE = "type";
		}

		class QueryBuilder {
			public static String buildServerQuery(Long id) {
				// For id 12 this gives "serverid=12"; a null id gives "serverid=null", which in
				// SQLite matches no row.
				return Columns.SERVER_ID + "=" + String.valueOf(id);
			}
		}
	}
}
