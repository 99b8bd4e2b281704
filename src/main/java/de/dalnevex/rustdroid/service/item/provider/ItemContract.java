/*
 * Names the item provider's authority and, for the category and item tables, their paths, full
 * projections and column names, plus helpers that build an item uri and a legacy selection.
 */
package de.dalnevex.rustdroid.service.item.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ItemContract {

	String AUTHORITY = "de.dalnevex.rustdroid.provider.item";
	Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	interface Category {
		String TABLE_NAME = "CATEGORY";
		String BASE_PATH = "category";
		Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BASE_PATH);
		/**
		 * Row models implement this, as ItemCategory does, to expose the row id under one name.
		 */
		Long getId();

		interface Projection {
			String[] SELECT_ALL = {
				Columns._ID,
				Columns.NAME
			};
		}

		class Columns implements BaseColumns {
			public static final String NAME = "name";
		}
	}

	interface Item {
		String TABLE_NAME = "ITEM";
		String BASE_PATH = "item";
		Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BASE_PATH);
		Long getId();

		interface Projection {
			String[] SELECT_ALL = {
				Columns._ID,
				Columns.NAME,
				Columns.SHORT_NAME,
				Columns.IMAGE,
				Columns.CATEGORY_IDS,
				Columns.LEGACY
			};
		}

		class Columns implements BaseColumns {
			public static final String NAME = "name";
			public static final String SHORT_NAME = "short_name";
			public static final String IMAGE = "image";
			public static final String CATEGORY_IDS = "category_ids";
			public static final String LEGACY = "legacy";
		}

		class UriBuilder {
			public static Uri buildItemQuery(Long id) {
				// For id 7 this appends the segment "7" to the item CONTENT_URI; a null id gives a
				// "null" segment instead.
				return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
			}
		}

		class QueryBuilder {
			/**
			 * Selection of the items of the legacy or of the current game, e.g. "legacy=1".
			 */
			public static String findByLegacy(boolean legacy) {
				return Columns.LEGACY + "=" + (legacy ? 1 : 0);
			}
		}
	}
}
