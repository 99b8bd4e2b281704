/*
 * Looks up stored players by Steam id through the app's player content provider. Both methods
 * build a selection with the contract's query builder, query every column, and turn rows into
 * Player objects with PlayerFactory. getPlayerBySteam64 converts only the first matching row and
 * getPlayersBySteam64 converts all of them. Both close the cursor before returning.
 */
package de.dalnevex.rustdroid.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.factory.PlayerFactory;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

import java.util.ArrayList;
import java.util.List;

public class Database {

    private static final String TAG = "Database";

    public static Player getPlayerBySteam64(long steam64id) {
        Context appContext = RustDroidApplication.getContext();
        ContentResolver res = appContext.getContentResolver();

        String selection =
                PlayerContract.Player.QueryBuilder.buildSteam64Query(steam64id);

        Cursor c = res.query(PlayerContract.Player.CONTENT_URI,
                PlayerContract.Player.Projection.SELECT_ALL,
                selection,
                null,
                null);

        // A null cursor from the resolver becomes a RuntimeException rather than a null player.
        if (c == null)
            throw new RuntimeException("cursor unavailable!!");
        
        c.moveToFirst();
        Player playerResult = PlayerFactory.getPlayerByCursor(c);
        c.close();

        return playerResult;
    }

    public static List<Player> getPlayersBySteam64(long steam64id) {
        List<Player> playerList = new ArrayList<>();

        Context appContext = RustDroidApplication.getContext();
        ContentResolver res = appContext.getContentResolver();

        String selection =
                PlayerContract.Player.QueryBuilder.buildSteam64Query(steam64id);

        Cursor c = res.query(PlayerContract.Player.CONTENT_URI,
                PlayerContract.Player.Projection.SELECT_ALL,
                selection,
                null,
                null);

        if (c == null)
            throw new RuntimeException("cursor unavailable!!");

        // Walks from the first row until the cursor is past the last one. With no matching rows
        // the loop body never runs and an empty list comes back.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c != null) {
                Player p = PlayerFactory.getPlayerByCursor(c);
                playerList.add(p);
            }
        }
        c.close();

        return playerList;
    }

}
