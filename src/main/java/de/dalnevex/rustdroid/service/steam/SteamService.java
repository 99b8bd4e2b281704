/*
 * Finds players in the player content provider whose VAC status is still "unchecked" and hands
 * them to VacService for a ban lookup. The singleton remembers every player it has already sent.
 * Each refresh leaves those ids out of its query, so the same player is not requested twice.
 */
package de.dalnevex.rustdroid.service.steam;

import android.content.ContentResolver;
import android.database.Cursor;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.factory.PlayerFactory;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

import java.util.ArrayList;
import java.util.List;

public class SteamService {

    private static final String TAG = SteamService.class.getSimpleName();

    // Members
    private static SteamService instance = new SteamService();

    /**
     * Players already passed to VacService. Entries are only ever added, so their ids stay
     * excluded for as long as the process lives.
     */
    private List<Player> mVacPlayerCache;
    private List<Player> mFamilySharePlayerCache;

    private SteamService() {
        mVacPlayerCache = new ArrayList<>();
        mFamilySharePlayerCache = new ArrayList<>();

    }

    public static SteamService getInstance() {
        return instance;
    }

    public void refreshPlayers() {

        refreshVACPlayers();
    }

    public void refreshVACPlayers() {
        // refresh the status of all player in the db, that have "unchecked"
        ContentResolver resolver = RustDroidApplication.getContext().getContentResolver();

        // build our where clause
        String where = "vac_status = 'unchecked'";
        where += " AND _id NOT IN (";
        // exclude the recently checked players
        int i = 0;
        // Builds the excluded id list; for example, cached ids 4 and 9 give "_id NOT IN (4,9)". An
        // empty cache gives "()", which SQLite accepts and which excludes nothing.
        for (Player p : mVacPlayerCache) {
            if (i > 0) {
                where += ",";
            }
            where += p.getId();

            i++;
        }
        where += ")";

        // query the data
        Cursor data = resolver.query(PlayerContract.Player.CONTENT_URI, null, where, null, null);
        // A missing cursor aborts the refresh with an unchecked exception.
        if (data == null) {
            throw new RuntimeException("cursor unavailable!!");
        }

        List<Player> tmpPlayers = new ArrayList<>();

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        data.moveToFirst();
        while (!data.isAfterLast()) {
            Player player = PlayerFactory.getPlayerByCursor(data);
            if (player != null) {
                // Only players still marked unchecked are cached and queued for the lookup.
                if (player.getVacStatus().equals("unchecked")) {
                    mVacPlayerCache.add(player);
                    tmpPlayers.add(player);
                }
            }

            data.moveToNext();
        }
        data.close();

        // Request VAC status of found player
        if (tmpPlayers.size() <= 0) {
            // No players were found, so no Steam request is sent.
            return;
        }

        new VacService().requestVacStatus(tmpPlayers);
    }

}
