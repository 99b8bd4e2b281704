/*
 * Declares the player content provider's contract: its authority, URIs, MIME types, table and
 * column names, and helpers that build row URIs and selection strings. PlayerProvider matches the
 * "player" and "player/#" paths derived from CONTENT_URI here.
 */
package de.dalnevex.rustdroid.service.player.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public interface PlayerContract {
    String AUTHORITY = "de.dalnevex.rustdroid.provider.player";
    Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    interface Player {
        /**
         * The dir type describes the whole collection and the item type a single row;
         * PlayerProvider.getType returns one or the other.
         */
        String TYPE = "vnd.android.cursor.dir/" + AUTHORITY + ".players";
        String ITEM_TYPE = "vnd.android.cursor.item/" + AUTHORITY + ".player";
        String BASE_PATH = "player";
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, BASE_PATH);
        String TABLE_NAME = "PLAYER";

        String VAC_STATUS_NONE = "none";
        String VAC_STATUS_BANNED = "banned";
        String VAC_STATUS_UNCHECKED = "unchecked";

        /**
         * UriBuilder appends this id to the row URI. A null id goes through String.valueOf(Object)
         * and becomes the segment "null".
         */
        Long getId();

        interface Projection {
            /**
             * Selects the _ID column inherited from BaseColumns plus all seven columns declared in
             * Columns.
             */
            String[] SELECT_ALL = new String[]{
                    Columns._ID,
                    Columns.NAME,
                    Columns.SERVER_ID,
                    Columns.STEAM_ID,
                    Columns.AVATAR_URL,
                    Columns.VAC_STATUS,
                    Columns.EXP_LEVEL,
                    Columns.FAMILY_SHARED_STEAMID
            };
        }

        class Columns implements BaseColumns {
            public static final String NAME = "name";
            public static final String SERVER_ID = "serverid";
            public static final String STEAM_ID = "steamid";
            public static final String AVATAR_URL = "avatarurl";
            public static final String VAC_STATUS = "vac_status";
            public static final String EXP_LEVEL = "exp_level";
            public static final String FAMILY_SHARED_STEAMID = "family_shared_steamid";
        }

        class UriBuilder {
            /**
             * Without a player this returns the collection URI. The provider then deletes every
             * row that matches the selection, or all rows when the selection is null.
             */
            public static Uri buildDeleteUri() {
                return PlayerContract.Player.CONTENT_URI;
            }

            public static Uri buildDeleteUri(final Player player) {
                return UriBuilder.buildUpdateUri(player);
            }

            public static Uri buildUpdateUri(final Player player) {
                return Uri.withAppendedPath(PlayerContract.Player.CONTENT_URI, String.valueOf(player.getId()));
            }
        }

        class QueryBuilder {
            public static String buildServerQuery(final Server server) {
                return buildServerQuery(server.getId());
            }

            public static String buildServerQuery(final Long serverId) {
                // The value is embedded directly in the selection text; serverId 42 gives
                // "serverid=42".
                return Columns.SERVER_ID + "=" + serverId;
            }

            public static String buildSteam64Query(final Long steamId) {
                return Columns.STEAM_ID + "=" + steamId;
            }
        }
    }

}
