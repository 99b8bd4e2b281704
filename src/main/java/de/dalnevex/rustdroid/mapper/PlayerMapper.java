/*
 * Converts server-side player entities into the app's PlayerData records, one record per entity
 * and in the same order.
 */
package de.dalnevex.rustdroid.mapper;

import de.dalnevex.rustdroid.network.players.PlayerData;

import peltelin.regam.entity.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerMapper {

    /**
     * An empty list yields an empty list, while a null list throws NullPointerException from the
     * for-each. The level is narrowed to int by the cast, and steamProfile is never set here, so
     * it stays null.
     */
    public static List<PlayerData> map(ArrayList<Player> players) {
        List<PlayerData> datas = new ArrayList<>();

        for (Player player : players) {
            PlayerData data = new PlayerData();
            data.name = player.getName();
            data.ip = player.getIp();
            data.steamID = player.getSteam64();
            data.connectTime = player.getConnectTime();
            data.lenderSteamID = player.getOwnerSteam64();
            data.ping = player.getPing();
            data.expLevel = (int) player.getCurrentLevel();

            datas.add(data);
        }

        return datas;
    }
}
