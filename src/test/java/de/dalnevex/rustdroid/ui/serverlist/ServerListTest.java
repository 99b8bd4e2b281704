/*
 * Robolectric tests of the server list activity. They cover how a stored server's row is shown,
 * that pull-to-refresh sends another status command, that a row stored by database version 11
 * survives with a default chat regex, that a failed server can reconnect from its reload icon, and
 * when the outdated-protocol hint for Source RCON is shown and hidden. row() lays out the
 * RecyclerView and returns its first child or null, and tests poll on it because rows are bound
 * asynchronously.
 */
package de.dalnevex.rustdroid.ui.serverlist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.serverlist.adapter.ServerListAdapter;
import de.dalnevex.rustdroid.ui.serverlist.fragment.ServerListFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import peltelin.regam.entity.ConnectionType;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: the server list. */
public class ServerListTest extends ServerTestBase {

    private ServerListActivity list;

    private View row() {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Measures with UNSPECIFIED specs and lays out at 480x1600 so the adapter's rows become
        // children. Returns null while no row is bound.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 1600);
        return recycler.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long statusCommands() {
        // Counts only commands that equal "status" exactly, to tell status requests apart from
        // other commands.
        return gameServer.commands().stream().filter("status"::equals).count();
    }

    @Test
    public void storedServerShowsItsDataAndPullToRefreshAsksAgain() {
        storeServer();
        list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        waitUntil("row", () -> row() != null);
        View row = row();
        assertEquals("Stand-in Rust Server", text(row, R.id.server_name));
        assertEquals("3/50", text(row, R.id.server_players));
        assertEquals("WebSocket", text(row, R.id.server_connection_type_name));
        assertEquals("Procedural map", text(row, R.id.server_map));
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_box).getVisibility());

        // Snapshot taken before refreshing, so the wait needs at least one status command beyond
        // those already sent.
        long before = statusCommands();
        ((ServerListFragment) list.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitUntil("another status request", () -> statusCommands() > before);
    }

    @Test
    public void serverStoredByAnOlderVersionIsKept() {
        // The tables as version 11 of the app stored them.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("rustdroid.db", 0, null);
        old.execSQL("CREATE TABLE SERVER(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, ip TEXT NOT NULL, port INTEGER NOT NULL, rconpassword TEXT NOT NULL, maxplayers INTEGER DEFAULT 0, connectedplayers INTEGER DEFAULT 0, lastairdrop INTEGER DEFAULT 0, airdropactivated INTEGER DEFAULT 0, proxyactivated INTEGER DEFAULT 0, airdropdelaytime INTEGER DEFAULT 900000, proxy_hash TEXT, status INTEGER DEFAULT 0, server_time INTEGER DEFAULT 0, connection_type INTEGER DEFAULT 0, legacy INTEGER DEFAULT 0, geo TEXT, map TEXT)");
        old.execSQL("CREATE TABLE PLAYER(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, steamid INTEGER NOT NULL, serverid INTEGER NOT NULL, avatarurl TEXT, FOREIGN KEY (serverid) REFERENCES SERVER (_id))");
        old.execSQL("CREATE TABLE CONSOLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER NOT NULL, payload TEXT NOT NULL, timestamp INTEGER NOT NULL, type INTEGER NOT NULL, FOREIGN KEY (serverid) REFERENCES SERVER (_id))");
        old.execSQL("CREATE TABLE CHAT(_id INTEGER PRIMARY KEY AUTOINCREMENT, serverid INTEGER NOT NULL, message TEXT NOT NULL, sender TEXT NOT NULL, timestamp INTEGER NOT NULL, type INTEGER NOT NULL, FOREIGN KEY (serverid) REFERENCES SERVER (_id))");
        // Only the NOT NULL columns are given, so the other columns take their defaults.
        ContentValues row = new ContentValues();
        row.put("name", "Old Server");
        row.put("ip", "127.0.0.1");
        row.put("port", 28015);
        row.put("rconpassword", PASSWORD);
        old.insert("SERVER", null, row);
        old.setVersion(11);
        old.close();

        // Id 1 is the first AUTOINCREMENT id in the empty table.
        Server kept = readServer(1);
        assertEquals("Old Server", kept.getName());
        // The old SERVER table has no chat regex column, so the row read through the app must
        // carry this default pattern.
        assertEquals("^\\[CHAT\\] (.*): (.*)", kept.getChatRegex());
    }

    @Test
    public void failedServerReconnectsFromItsReloadIcon() throws Exception {
        int port = gameServer.getPort();
        // The port is kept so the game server can be restarted on the same address later.
        gameServer.stop();
        Server server = new Server();
        server.setIp("127.0.0.1");
        server.setPort(port);
        server.setRconPassword(PASSWORD);
        // The server is inserted directly through the resolver while the game server is down. The
        // returned URI's last segment is the new row's id.
        server.setId(Long.valueOf(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ServerContract.Server.CONTENT_URI, server.getContentValues()).getLastPathSegment()));
        connected(server);
        list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        // Starts the service's requests for the list, so the connect attempt against the stopped
        // server can fail.
        ServerRequestService.getInstance().onResume(list);
        // Waits for both the stored status STATUS_CONNECT_FAILED and the row's offline box, so the
        // reload icon is on screen.
        waitUntil("failed row", () -> readServer(server.getId()).getStatus() == ServerContract.Server.STATUS_CONNECT_FAILED
                && row() != null && row().findViewById(R.id.content_box_offline).getVisibility() == View.VISIBLE);

        gameServer.start(port);
        // The reload icon is triggered by a touch-down event at (1, 1), not by a click.
        row().findViewById(R.id.reloadImageViewLarge).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("online again", () -> readServer(server.getId()).getStatus() == SERVER_ONLINE);
    }

    @Test
    public void outdatedProtocolHintShowsForSourceRconUntilHidden() {
        // Makes the game server answer as Source RCON instead of WebSocket, which storeServer
        // records as the connection type.
        gameServer.setWebSocket(false);
        Server server = storeServer();
        assertEquals(peltelin.regam.entity.ConnectionType.CONNECTION_TYPE_RCON_SOURCE, server.getConnectionType());
        list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        waitUntil("hint", () -> row() != null && row().findViewById(R.id.hintbox_protocoloutdated).getVisibility() == View.VISIBLE);
        // The status replies of the connect and of the list's start are stored before the hint is hidden.
        waitUntil("status replies", () -> statusCommands() >= 3);
        // A further 500 ms pass after the status count is reached, so the last reply is stored
        // before the hint is hidden.
        long settled = System.currentTimeMillis() + 500;
        waitUntil("replies stored", () -> System.currentTimeMillis() > settled);

        row().findViewById(R.id.hintbox_button).performClick();
        waitUntil("hint hidden", () -> row().findViewById(R.id.hintbox_protocoloutdated).getVisibility() == View.GONE);
        // Hiding the hint stores the reminded flag on the server row.
        assertTrue(readServer(server.getId()).getOutdatedProtocolReminded());

        // a row that showed the hint, bound again to a WebSocket server, shows none
        Server source = readServer(server.getId());
        // Two copies of the same row. One has the flag cleared so the hint shows, and the other is
        // switched to WebSocket. The list is a mutable ArrayList copy.
        source.setIsOutdatedProtocolReminded(false);
        Server webSocket = readServer(server.getId());
        webSocket.setConnectionType(ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET);
        ServerListAdapter adapter = new ServerListAdapter(list, null, new ArrayList<>(List.of(source, webSocket)));
        ServerListAdapter.ViewHolder holder = adapter.onCreateViewHolder(list.findViewById(R.id.recycler_view), 0);
        // The same holder is bound twice, so the second bind must set the hint box back to GONE
        // itself instead of keeping the VISIBLE left by the first.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.hintbox_protocoloutdated).getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.hintbox_protocoloutdated).getVisibility());
    }
}
