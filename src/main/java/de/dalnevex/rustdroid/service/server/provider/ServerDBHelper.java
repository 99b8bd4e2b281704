/*
 * Manages the app's SQLite schema of four tables, SERVER, PLAYER, CONSOLE and CHAT, where PLAYER,
 * CONSOLE and CHAT rows point at a SERVER row through serverid. SQLiteOpenHelper calls onCreate
 * for a new database file, onUpgrade when the stored version is below DATABASE_VERSION, and onOpen
 * on each open, which turns on foreign-key enforcement for that connection. The create statements
 * give the current schema, while the DBUPGRADE constants bring older files to the same shape step
 * by step. clearConsoleTable and clearPlayerTable empty those tables directly on the writable
 * database.
 */
package de.dalnevex.rustdroid.service.server.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServerDBHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
     * call onUpgrade with the stored value, so each new upgrade step needs a matching bump here.
     */
    private static final int DATABASE_VERSION = 19;
    private static final String DATABASE_NAME = "rustdroid.db";
    private static final String TAG = ServerDBHelper.class.getCanonicalName();

    /**
     * Used for new installs and for the rebuild of version 9 or older; its columns match the
     * version 19 SERVER table, but here name defaults to a single space where the upgraded table
     * has no default.
     */
    private static final String SERVERS_CREATE =
            "CREATE TABLE SERVER(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NULL DEFAULT ' ', "
                    + "ip TEXT NOT NULL, "
                    + "port INTEGER NOT NULL, "
                    + "rconpassword TEXT NOT NULL, "
                    + "maxplayers INTEGER DEFAULT 0, "
                    + "connectedplayers INTEGER DEFAULT 0, "
                    + "lastairdrop INTEGER DEFAULT 0, "
                    + "airdropactivated INTEGER DEFAULT 0, "
                    + "proxyactivated INTEGER DEFAULT 0, "
                    + "outdated_protocol_reminded INTEGER DEFAULT 0, "
                    + "airdropdelaytime INTEGER DEFAULT 900000, "
                    + "proxy_hash TEXT, "
                    + "status INTEGER DEFAULT 0, "
                    + "server_time INTEGER DEFAULT 0, "
                    + "connection_type INTEGER DEFAULT 0, "
                    + "legacy INTEGER DEFAULT 0, "
                    + "geo TEXT, "
                    + "chat_regex TEXT, "
                    + "map TEXT" + ");";

    private static final String PLAYERS_CREATE =
            "CREATE TABLE PLAYER(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, "
                    + "steamid INTEGER NOT NULL, "
                    + "serverid INTEGER NOT NULL, "
                    + "avatarurl TEXT, "
                    + "vac_status TEXT DEFAULT unchecked, "
                    + "exp_level INTEGER DEFAULT 0, "
                    + "family_shared_steamid INTEGER DEFAULT 0, "
                    + " FOREIGN KEY (serverid) REFERENCES SERVER"
                    + " (_id)" + ");";

    private static final String CONSOLE_CREATE =
            "CREATE TABLE CONSOLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "serverid INTEGER NOT NULL, "
                    + "payload TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL, "
                    + "type INTEGER NOT NULL, "
                    + " FOREIGN KEY (serverid) REFERENCES SERVER"
                    + " (_id)" + ");";

    private static final String CHAT_CREATE =
            "CREATE TABLE CHAT(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "serverid INTEGER NOT NULL, "
                    + "message TEXT NOT NULL, "
                    + "sender TEXT NOT NULL, "
                    + "timestamp INTEGER NOT NULL, "
                    + "type INTEGER NOT NULL, "
                    + " FOREIGN KEY (serverid) REFERENCES SERVER"
                    + " (_id)" + ");";

    /**
     * SQLite keeps foreign-key enforcement off per connection unless told otherwise, so this runs
     * on every open rather than once at creation.
     */
    private static final String ENABLE_FOREIGN_KEYS = "PRAGMA foreign_keys=ON";

    private static final String DBUPGRADE_11_ADD_COL_CONNTYPE
            = "ALTER TABLE SERVER ADD COLUMN connection_type INTEGER DEFAULT 0";
    private static final String DBUPGRADE_13_ADD_COL_CHAT_REGEX
            = "ALTER TABLE SERVER ADD COLUMN chat_regex TEXT";
    /**
     * Fills chat_regex only where it is still NULL, so a value a user set after version 13 stays
     * as it is.
     */
    private static final String DBUPGRADE_14_POPULATE_COL_CHAT_REGEX
            = "UPDATE SERVER SET chat_regex = \"^\\[CHAT\\] (.*): (.*)\" WHERE chat_regex IS NULL";
    private static final String DBUPGRADE_15_ADD_COL_VAC_STATUS
            = "ALTER TABLE PLAYER ADD COLUMN vac_status VARCHAR DEFAULT unchecked";
    private static final String DBUPGRADE_16_ADD_COL_EXP_LEVEL
            = "ALTER TABLE PLAYER ADD COLUMN exp_level INTEGER DEFAULT 0";
    private static final String DBUPGRADE_17_ADD_COL_FAMILY_SHARED_STEAMID
            = "ALTER TABLE PLAYER ADD COLUMN family_shared_steamid INTEGER DEFAULT 0";
    private static final String DBUPGRADE_18_ADD_COL_OUTDATED_PROTOCOL_REMINDED
            = "ALTER TABLE SERVER ADD COLUMN outdated_protocol_reminded INTEGER DEFAULT 0";
    // Version 19: allow null on server name
    // Database upgrade in SQLite requires copying of the data and creating a new table as fields cannot be modified
    private static final String DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_1
            = "ALTER TABLE SERVER RENAME TO SERVER_old;";
    /**
     * Same columns and order as the table being replaced, so the copy that follows can map each
     * column one to one.
     */
    private static final String DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_2 =
            "CREATE TABLE SERVER (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NULL, "
                    + "ip TEXT NOT NULL, "
                    + "port INTEGER NOT NULL, "
                    + "rconpassword TEXT NOT NULL, "
                    + "maxplayers INTEGER DEFAULT 0, "
                    + "connectedplayers INTEGER DEFAULT 0, "
                    + "lastairdrop INTEGER DEFAULT 0, "
                    + "airdropactivated INTEGER DEFAULT 0, "
                    + "proxyactivated INTEGER DEFAULT 0, "
                    + "outdated_protocol_reminded INTEGER DEFAULT 0, "
                    + "airdropdelaytime INTEGER DEFAULT 900000, "
                    + "proxy_hash TEXT, "
                    + "status INTEGER DEFAULT 0, "
                    + "server_time INTEGER DEFAULT 0, "
                    + "connection_type INTEGER DEFAULT 0, "
                    + "legacy INTEGER DEFAULT 0, "
                    + "geo TEXT, "
                    + "chat_regex TEXT, "
                    + "map TEXT" + ");";
    /**
     * Copies _id as well, so every server keeps its id and existing PLAYER, CONSOLE and CHAT rows
     * still match their server; the column list must name every column present in both tables.
     */
    private static final String DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_3
            = "INSERT INTO SERVER (_id, name, "
            + "ip, port, rconpassword, "
            + "maxplayers, connectedplayers, lastairdrop, "
            + "airdropactivated, proxyactivated, outdated_protocol_reminded, "
            + "airdropdelaytime, proxy_hash, status, "
            + "server_time, connection_type, legacy, "
            + "geo, chat_regex, map) SELECT "
            + "_id, name, ip, "
            + "port, rconpassword, maxplayers, "
            + "connectedplayers, lastairdrop, airdropactivated"
            + ", proxyactivated, outdated_protocol_reminded, "
            + "airdropdelaytime, proxy_hash, "
            + "status, server_time, connection_type"
            + ", legacy, geo, chat_regex, "
            + "map FROM SERVER_old;";
    /**
     * Runs only after the copy, so the data is in the new table before the old one is dropped.
     */
    private static final String DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_4
            = "DROP TABLE SERVER_old;";


    /**
     * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public ServerDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // SERVER is created first because the other three tables reference it.
        execSQL(db, SERVERS_CREATE);
        execSQL(db, PLAYERS_CREATE);
        execSQL(db, CONSOLE_CREATE);
        execSQL(db, CHAT_CREATE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        //Enable Foreignkeys
        execSQL(db, ENABLE_FOREIGN_KEYS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String.format("Upgrading db-schema from version '%d' to '%d'", oldVersion, newVersion);

        // Versions 9 and below are not migrated: all four tables are dropped, IF EXISTS letting a
        // missing one pass, and rebuilt, so every stored server, player, console and chat row is
        // lost.
        if(oldVersion <= 9) {
            //Just drop all previous data and create the tables from scratch
            dropPlayerTable(db);
            dropConsoleTable(db);
            dropServerTable(db);
            dropChatTable(db);
            execSQL(db, SERVERS_CREATE);
            execSQL(db, PLAYERS_CREATE);
            execSQL(db, CONSOLE_CREATE);
            execSQL(db, CHAT_CREATE);
        } else {
            // Afterwards usual upgrade checks are implemented

            if(oldVersion < 11) {
                //Chat table did not exist yet, create it
                execSQL(db, CHAT_CREATE);
            }
            if (oldVersion < 11) {
                //Added connection type, no data update required
                execSQL(db, DBUPGRADE_11_ADD_COL_CONNTYPE);
            }

            // Each check compares the stored oldVersion, not a running version, so for example a
            // file at version 12 runs steps 13, 14, 15, 16, 17, 18 and 19 in this order; the order
            // matters because step 14 fills the column step 13 adds.
            if (oldVersion < 13) {
                //Added custom chat_regex to the server table. no data update required
                execSQL(db, DBUPGRADE_13_ADD_COL_CHAT_REGEX);
            }

            if (oldVersion < 14) {
                //populate default chat_regex as the value is not set by default
                execSQL(db, DBUPGRADE_14_POPULATE_COL_CHAT_REGEX);
            }

            if (oldVersion < 15) {
                //Added vacstatus to the player table
                execSQL(db, DBUPGRADE_15_ADD_COL_VAC_STATUS);
            }

            if (oldVersion < 16) {
                //Added exp_level to the player table
                execSQL(db, DBUPGRADE_16_ADD_COL_EXP_LEVEL);
            }

            if (oldVersion < 17) {
                //Added family_shared_steamid to the player table
                execSQL(db, DBUPGRADE_17_ADD_COL_FAMILY_SHARED_STEAMID);
            }

            if (oldVersion < 18) {
                //Added outdated_protocol_reminded to the server table
                execSQL(db, DBUPGRADE_18_ADD_COL_OUTDATED_PROTOCOL_REMINDED);
            }

            // The four statements must run in this order: the rename frees the name SERVER, the
            // create reuses it, the copy needs both tables, and the drop removes the old one.
            if (oldVersion < 19) {
                //allow null server name
                execSQL(db, DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_1);
                execSQL(db, DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_2);
                execSQL(db, DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_3);
                execSQL(db, DBUPGRADE_19_CHANGE_SERVER_NAME_NOT_NULL_4);
                //Note: add logic above this note and don't forget to update DATABASE_VERSION
            }
        }
    }

    /**
     * Deletes the console rows of every server at once; as this bypasses ServerProvider, no change
     * notification is sent.
     */
    public void clearConsoleTable() {
        getWritableDatabase().execSQL("DELETE FROM  CONSOLE");
    }

    /**
     * Deletes the player rows of every server at once, also without a change notification.
     */
    public void clearPlayerTable() {
        getWritableDatabase().execSQL("DELETE FROM PLAYER");
    }

    /**
     * Create and upgrade statements go through this wrapper; the drop helpers below call
     * db.execSQL directly.
     */
    private void execSQL(final SQLiteDatabase db, final String sql) {
        db.execSQL(sql);
    }

    /**
     * IF EXISTS makes these drops a no-op for a table the old file never had, such as CHAT before
     * version 11.
     */
    private static void dropServerTable(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SERVER");
    }

    private static void dropPlayerTable(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS PLAYER");
    }

    private static void dropConsoleTable(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS CONSOLE");
    }

    private static void dropChatTable(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS CHAT");
    }
}
