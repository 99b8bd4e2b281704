/*
 * Turns the current row of a server cursor into a Server model, reading each column by name and
 * turning integer flags into booleans. The caller positions the cursor; this code never moves it.
 */
package de.dalnevex.rustdroid.service.factory;

import android.database.Cursor;
import android.support.annotation.Nullable;

import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import peltelin.regam.entity.ConnectionType;

public class ServerFactory {

    /**
     * Reads only the row the cursor is on, so the caller must have moved it to a row first.
     */
    @Nullable
    public static Server getServerByCursor(Cursor cur) {
        // A null or empty cursor gives null rather than an empty Server.
        if(cur == null || cur.getCount() <= 0) return null;
        Server server = new Server();
        server.setId(cur.getLong(cur.getColumnIndex("_id")));
        server.setName(cur.getString(cur.getColumnIndex("name")));
        server.setIp(cur.getString(cur.getColumnIndex("ip")));
        server.setPort(cur.getInt(cur.getColumnIndex("port")));
        server.setRconPassword(cur.getString(cur.getColumnIndex("rconpassword")));
        server.setMaxPlayers(cur.getInt(cur.getColumnIndex("maxplayers")));
        server.setConnectedPlayers(cur.getInt(cur.getColumnIndex("connectedplayers")));
        // Flags are stored as integers: any nonzero value, not only 1, reads as true.
        server.setAirdropActivated(cur.getInt(cur.getColumnIndex("airdropactivated")) != 0);
        server.setIsProxyActivated(cur.getInt(cur.getColumnIndex("proxyactivated")) != 0);
        server.setIsOutdatedProtocolReminded(cur.getInt(cur.getColumnIndex("outdated_protocol_reminded")) != 0);
        server.setStatus(cur.getInt(cur.getColumnIndex("status")));
        server.setGeoIp(cur.getString(cur.getColumnIndex("geo")));
        server.setMap(cur.getString(cur.getColumnIndex("map")));
        server.setServerTime(cur.getFloat(cur.getColumnIndex("server_time")));
        server.setLegacy(cur.getInt(cur.getColumnIndex("legacy")) != 0);
        server.setProxyHash(cur.getString(cur.getColumnIndex("proxy_hash")));
        // The column holds the enum's ordinal, so 0 gives the first ConnectionType constant;
        // reordering the enum changes what stored rows mean.
        server.setConnectionType(ConnectionType.values()[cur.getInt(cur.getColumnIndex("connection_type"))]);
        server.setChatRegex(cur.getString(cur.getColumnIndex("chat_regex")));
        return server;
    }

}
