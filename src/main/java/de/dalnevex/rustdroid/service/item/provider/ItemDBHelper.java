/*
 * Creates the SQLite tables behind the item provider: a category table and an item table whose
 * columns match ItemContract's names.
 */
package de.dalnevex.rustdroid.service.item.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the item categories and items. Ids are those of the items web API, so they do not
 * autoincrement.
 */
public class ItemDBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "items.db";

    /**
     * Inserting an id that is already stored conflicts with the primary key instead of adding a
     * second row.
     */
    private static final String CATEGORY_CREATE =
            "CREATE TABLE CATEGORY(_id INTEGER PRIMARY KEY, "
                    + "name TEXT NOT NULL);";

    /**
     * legacy defaults to 0, so an item inserted without that column is found by
     * findByLegacy(false).
     */
    private static final String ITEM_CREATE =
            "CREATE TABLE ITEM(_id INTEGER PRIMARY KEY, "
                    + "name TEXT NOT NULL, "
                    + "short_name TEXT, "
                    + "image TEXT, "
                    + "category_ids TEXT, "
                    + "legacy INTEGER DEFAULT 0);";

    public ItemDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CATEGORY_CREATE);
        db.execSQL(ITEM_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored category and item and recreates empty tables; only
        // raising DATABASE_VERSION triggers this.
        db.execSQL("DROP TABLE IF EXISTS ITEM");
        db.execSQL("DROP TABLE IF EXISTS CATEGORY");
        onCreate(db);
    }
}
