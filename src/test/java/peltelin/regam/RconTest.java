package peltelin.regam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.entity.command.AbstractCommand;
import stubs.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The RCON library against the game-server stand-in, and J18, its console monitor. */
public class RconTest {

    private GameServer gameServer;
    private final Rcon rcon = new Rcon(new LibHandler());
    private final List<EventCallbackType> events = new CopyOnWriteArrayList<>();
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private Server server;

    private final CommandCallback callback = new CommandCallback() {
        @Override
        public void onFinish(AbstractCommand command) {
            finished.add(command.getQuery());
        }

        @Override
        public void onFailed(AbstractCommand command) {
            finished.add("failed " + command.getQuery());
        }
    };

    @Before
    public void startGameServer() throws Exception {
        gameServer = new GameServer("secret").load(Path.of("stubs/servers/data/world.json"));
        gameServer.start(0);
    }

    @After
    public void stopGameServer() {
        if (server != null) rcon.deleteServer(server);
        gameServer.stop();
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    private void connect(String password) {
        server = new Factory().getServerObj("127.0.0.1", gameServer.getPort(), password);
        rcon.addServer(server, new RustServerSettings(server));
        rcon.installRustEventCallback(server, events::add);
        rcon.doCommand(server, new RustFactory().getStatusCommand());
    }

    @Test
    public void commandsKeepFlowingAfterTheFirstStatusReply() throws Exception {
        connect("secret");
        waitUntil("server details", () -> events.contains(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED));
        assertEquals("Stand-in Rust Server", rcon.getServer(server).getHostname());

        rcon.doCommand(server, new RustFactory().getChatCommand("hello", callback));
        rcon.doCommand(server, new RustFactory().getKickCommand("Bob", callback));
        waitUntil("both replies", () -> finished.size() == 2);
        assertEquals(List.of("say hello", "kick \"Bob\""), finished);
        assertEquals(2, gameServer.players().size());
    }

    @Test
    public void sourceRconIsTheFallbackWhenTheWebsocketIsNotAnswered() throws Exception {
        gameServer.setWebSocket(false);
        connect("secret");
        waitUntil("server details", () -> events.contains(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED));
        rcon.doCommand(server, new RustFactory().getChatCommand("over source", callback));
        waitUntil("reply", () -> finished.contains("say over source"));
    }

    @Test
    public void wrongPasswordFailsTheAuthorization() throws Exception {
        connect("wrong");
        waitUntil("auth failed", () -> events.contains(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED));
        assertTrue(!events.contains(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED));
    }

    @Test
    public void consoleMonitorPrintsChatAndConsoleOfTheServerItIsPointedAt() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Thread monitor = new Thread(() -> Main.main(new String[]{"127.0.0.1", String.valueOf(gameServer.getPort()), "secret"}));
            monitor.setDaemon(true);
            monitor.start();
            waitUntil("connection", () -> gameServer.connections() > 0);
            Thread.sleep(500);
            gameServer.chat("Alice", "hello there");
            gameServer.console("Saving 42 entities");
            waitUntil("chat and console lines", () -> out.toString().contains("CHAT INCOMMING #### sender: Alice message: hello there")
                    && out.toString().contains("CONSOLE INCOMMING #### content: Saving 42 entities"));
        } finally {
            System.setOut(original);
        }
    }
}
