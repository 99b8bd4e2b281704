package de.dalnevex.rustdroid;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.service.server.service.ServerRequestService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import stubs.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh game-server stand-in on a free loopback port, with the sample
 * world, and drops the app's connections to it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final String PASSWORD = "secret";
    protected static final int SERVER_ONLINE = ServerContract.Server.STATUS_SERVERINFO_AVAILABLE;

    protected GameServer gameServer;
    private final List<Server> connected = new ArrayList<>();

    @Before
    public void startGameServer() throws Exception {
        gameServer = new GameServer(PASSWORD).load(Path.of("stubs/servers/data/world.json"));
        gameServer.start(0);
    }

    @After
    public void stopGameServer() {
        for (Server server : connected) {
            RustRconService.getInstance().deleteServer(server);
            RustRconService.getInstance().removeCallbackForServer(server);
        }
        gameServer.stop();
    }

    /** Stores the stand-in as a server row and lets the app connect it, as it does on start. */
    protected Server storeServer() {
        Server server = new Server();
        server.setIp("127.0.0.1");
        server.setPort(gameServer.getPort());
        server.setRconPassword(PASSWORD);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ServerContract.Server.CONTENT_URI, server.getContentValues());
        server.setId(ContentUris.parseId(uri));
        connected.add(server);
        ServerRequestService.getInstance().onResume(RuntimeEnvironment.getApplication());
        waitUntil("server online", () -> readServer(server.getId()).getStatus() == SERVER_ONLINE);
        return readServer(server.getId());
    }

    /** Remembers a server that the app connected, so that the connection is dropped afterwards. */
    protected void connected(Server server) {
        connected.add(server);
    }

    protected static Server readServer(long id) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ServerContract.Server.UriBuilder.buildServerQuery(id), null, null, null, null)) {
            cursor.moveToFirst();
            return ServerFactory.getServerByCursor(cursor);
        }
    }

    /** Runs the main looper while the servers answer, until the condition holds (at most 20 s). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
