/*
 * Builds a Player from the row a cursor currently points at, reading each field by its column
 * name.
 */
package de.dalnevex.rustdroid.service.factory;

import android.database.Cursor;
import android.support.annotation.Nullable;

import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

public class PlayerFactory {

    @Nullable
    public static Player getPlayerByCursor(Cursor cur) {
        // Returns null for a null or empty cursor; otherwise it reads the current position without
        // moving it, so the caller must have placed the cursor on a row first.
        if(cur == null || cur.getCount() <= 0) return null;
        Player player = new Player();
        player.setId(cur.getLong(cur.getColumnIndex("_id")));
        player.setName(cur.getString(cur.getColumnIndex("name")));
        player.setSteamId(cur.getLong(cur.getColumnIndex("steamid")));
        player.setServerId(cur.getInt(cur.getColumnIndex("serverid")));
        player.setAvatarUrl(cur.getString(cur.getColumnIndex("avatarurl")));
        player.setVacStatus(cur.getString(cur.getColumnIndex("vac_status")));
        player.setExpLevel(cur.getInt(cur.getColumnIndex("exp_level")));
        player.setLenderSteamId(cur.getLong(cur.getColumnIndex("family_shared_steamid")));
        return player;
    }

}
