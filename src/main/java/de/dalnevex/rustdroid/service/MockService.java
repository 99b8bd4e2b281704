/*
 * Seeds the player table with fixed sample players. setupPlayers reads every server row through
 * the content resolver. For each row that ServerFactory turns into a Server, it queues inserts of
 * four players carrying that server's id. The inserts go through an AsyncQueryHandler, so they run
 * on a background thread and may still be pending when setupPlayers returns. The class is an
 * eagerly created singleton reached through getInstance.
 */
package de.dalnevex.rustdroid.service;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class MockService {

    private static final String TAG = "MockService";

    private static MockService instance = new MockService();

    public static boolean omitPlayerUpdating = false;

    public static MockService getInstance() {
        return MockService.instance;
    }

    private MockService() {

    }


    public void setupPlayers() {
        ContentResolver res = RustDroidApplication.getContext().getContentResolver();

        // Get all available servers.
        Cursor cursor = res.query(ServerContract.Server.CONTENT_URI, null, null, null, null);
        // The anonymous subclass overrides nothing, so completion callbacks are ignored and the
        // method cannot tell when or whether the inserts succeed.
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(RustDroidApplication.getContext().getContentResolver()) {
        };

        cursor.moveToFirst();
        // Insert mock players for each server
        while (!cursor.isAfterLast()) {
            Server server = ServerFactory.getServerByCursor(cursor);

            // Rows that ServerFactory cannot convert are skipped, but the cursor still advances
            // below.
            if (server != null) {
                long serverID = server.getId();
                Player player = new Player();
                player.setServerId(serverID);
                player.setSteamId(76561197960525500L);
                player.setName("PlayerOne");
                player.setAvatarUrl("http://cdn.akamai.steamstatic.com/steamcommunity/public/images/avatars/22/229fd854f5de7750374808e8d8bef631497c87c5_full.jpg");
                player.setVacStatus("unchecked");
                player.setExpLevel(33);
                // Token -1 and a null cookie are passed because no completion handler reads them.
                queryHandler.startInsert(-1, null, PlayerContract.Player.CONTENT_URI, player.getContentValues());
                Player player1 = new Player();
                player1.setServerId(serverID);
                player1.setSteamId(76561197960265763L);
                // PlayerTwo's lender id is PlayerOne's Steam id, so each server gets one lender
                // and borrower pair in the sample data.
                player1.setLenderSteamId(76561197960525500L);
                player1.setName("PlayerTwo");
                player1.setAvatarUrl("http://cdn.akamai.steamstatic.com/steamcommunity/public/images/avatars/de/de48ab6ef4cae401a94c3059bc21f27fdddd7d43_full.jpg");
                player1.setVacStatus("unchecked");
                player1.setExpLevel(12);
                queryHandler.startInsert(-1, null, PlayerContract.Player.CONTENT_URI, player1.getContentValues());
                Player player2 = new Player();
                player2.setServerId(serverID);
                player2.setSteamId(76561197987925484L);
                player2.setName("PlayerThree");
                player2.setExpLevel(2);
                player2.setAvatarUrl("http://cdn.akamai.steamstatic.com/steamcommunity/public/images/avatars/6c/6cae27ae5a6ce2e437d1ac85b677a0e7f28bb7f6_full.jpg");
                player2.setVacStatus("unchecked");
                queryHandler.startInsert(-1, null, PlayerContract.Player.CONTENT_URI, player2.getContentValues());
                // PlayerFour sets no avatar url and no experience level, leaving both at whatever
                // Player defaults to.
                Player player3 = new Player();
                player3.setServerId(serverID);
                player3.setSteamId(76561198044748147L);
                player3.setName("PlayerFour");
                player3.setVacStatus("unchecked");
                queryHandler.startInsert(-1, null, PlayerContract.Player.CONTENT_URI, player3.getContentValues());
            }
            cursor.moveToNext();
        }

        // The cursor is closed once every server has been visited. The queued inserts do not
        // depend on it, because each Player was already turned into ContentValues when its insert
        // was started.
        cursor.close();

    }

}
