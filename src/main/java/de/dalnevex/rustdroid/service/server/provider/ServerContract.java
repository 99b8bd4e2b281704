/*
 * Defines the content-provider contract for stored servers: the authority, the MIME types, the
 * table and column names, the full projection and the URI builders. Callers such as the proxy
 * response handler query a single server through a URI from buildServerQuery, using SELECT_ALL.
 * They write changes back through a URI from buildUpdateUri.
 */
package de.dalnevex.rustdroid.service.server.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ServerContract {

    /**
     * The Authority encodes the provider
     */
    String AUTHORITY = "de.dalnevex.rustdroid.provider.server";

    /**
     * The Authority URI defines the connection with the provider from the outside.
     */
    Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    interface Server {

        /**
         * These are the values stored in the STATUS column for a server's connection state,
         * running from not connected to server info available.
         */
        int STATUS_NOT_CONNECTED = 0;
        int STATUS_AUTH_FAILED = 1;
        int STATUS_AUTH_SUCCESS = 2;
        int STATUS_AUTH_ONGOING = 3;
        int STATUS_CONNECT_OPENED = 4;
        int STATUS_CONNECT_FAILED = 5;
        int STATUS_CONNECT_SUCCESS = 6;
        int STATUS_SERVERINFO_AVAILABLE = 7;

        /**
         * Table name of the servers
         */
        String TABLE_NAME = "SERVER";

        /**
         * Base path of the server Table
         */
        String BASE_PATH = TABLE_NAME.toLowerCase();

        /**
         * Type of the Server
         */
        String TYPE = "vnd.android.cursor.dir/" + AUTHORITY + ".servers";
        /**
         * Item type of the server.
         */
        String ITEM_TYPE = "vnd.android.cursor.item/" + AUTHORITY + '.' + Server.BASE_PATH;

        /**
         * The complete Authority URI for the servers.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "server");


        /**
         * Gets the id of the server.
         *
         * @return The corresponding server id.
         */
        Long getId();

        interface Projection {
            /**
             * Every column listed in Columns, led by _ID from BaseColumns. A cursor built with
             * this projection returns the columns in this order.
             */
            String[] SELECT_ALL = new String[]{
                    Server.Columns._ID,
                    Server.Columns.NAME,
                    Server.Columns.IP,
                    Server.Columns.PORT,
                    Server.Columns.RCON_PASSWORD,
                    Server.Columns.MAX_PLAYERS,
                    Server.Columns.CONNECTED_PLAYERS,
                    Server.Columns.LAST_AIRDROP,
                    Server.Columns.AIRDROP_ACTIVATED,
                    Server.Columns.AIRDROP_DELAY_TIME,
                    Server.Columns.PROXY_ACTIVATED,
                    Server.Columns.OUTDATED_PROTOCOL_REMINDED,
                    Server.Columns.STATUS,
                    Server.Columns.GEO_IP,
                    Server.Columns.MAP,
                    Server.Columns.SERVER_TIME,
                    Server.Columns.LEGACY,
                    Server.Columns.PROXY_HASH,
                    Server.Columns.CONNECTION_TYPE,
                    Server.Columns.CHAT_REGEX
            };
        }

        /**
         * _ID is inherited from BaseColumns, and the remaining constants are the column names of
         * the SERVER table.
         */
        class Columns implements BaseColumns {
            public static final String NAME = "name";
            public static final String IP = "ip";
            public static final String PORT = "port";
            public static final String RCON_PASSWORD = "rconpassword";
            public static final String MAX_PLAYERS = "maxplayers";
            public static final String CONNECTED_PLAYERS = "connectedplayers";
            public static final String LAST_AIRDROP = "lastairdrop";
            public static final String AIRDROP_ACTIVATED = "airdropactivated";
            public static final String AIRDROP_DELAY_TIME = "airdropdelaytime";
            public static final String PROXY_ACTIVATED = "proxyactivated";
            public static final String OUTDATED_PROTOCOL_REMINDED = "outdated_protocol_reminded";
            public static final String STATUS = "status";
            public static final String GEO_IP = "geo";
            public static final String MAP = "map";
            public static final String SERVER_TIME = "server_time";
            public static final String LEGACY = "legacy";
            public static final String PROXY_HASH = "proxy_hash";
            public static final String CONNECTION_TYPE = "connection_type";
            public static final String CHAT_REGEX = "chat_regex";
        }

        /**
         * Update, delete and query all resolve to the same single-row URI, CONTENT_URI with the
         * server id appended as its last segment. For example, id 42 gives the path server/42.
         */
        class UriBuilder {
            public static Uri buildUpdateUri(Server server) {
                return buildUpdateUri(server.getId());
            }

            public static Uri buildDeleteUri(Server server) {
                return buildDeleteUri(server.getId());
            }

            /**
             * String.valueOf picks its Object overload for a Long, so a null id gives the segment
             * "null" rather than throwing.
             */
            public static Uri buildUpdateUri(Long serverId) {
                return Uri.withAppendedPath(Server.CONTENT_URI, String.valueOf(serverId));
            }

            /**
             * Deleting uses the update URI unchanged, so the provider must tell the two apart by
             * the operation it is called with, not by the URI.
             */
            public static Uri buildDeleteUri(Long serverId) {
                return buildUpdateUri(serverId);
            }

            public static Uri buildServerQuery(Server server) {
                return buildServerQuery(server.getId());
            }

            /**
             * This builds the same URI as buildUpdateUri, so a row that was read with it can be
             * written back to the same address.
             */
            public static Uri buildServerQuery(Long serverId) {
                return Uri.withAppendedPath(Server.CONTENT_URI, String.valueOf(serverId));
            }
        }
    }
}
