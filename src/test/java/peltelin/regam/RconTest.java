package peltelin.regam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.query.NetworkTools;
import peltelin.regam.query.RustServerConnection;
import peltelin.regam.query.ServerSocket;
import stubs.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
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

        AbstractCommand say = new RustFactory().getChatCommand("hello", callback);
        rcon.doCommand(server, say);
        rcon.doCommand(server, new RustFactory().getKickCommand("Bob", callback));
        waitUntil("both replies", () -> finished.size() == 2);
        assertEquals(List.of("say hello", "kick \"Bob\""), finished);
        assertEquals(2, gameServer.players().size());
        assertSame(say, say.getResponse().getSentCommand());
    }

    @Test
    public void chatLinesReachAChatOnlyCallback() throws Exception {
        List<String> chat = new CopyOnWriteArrayList<>();
        connect("secret");
        rcon.installChatCallback(server, line -> chat.add(line.getSender() + ": " + line.getMessage()));
        waitUntil("server details", () -> events.contains(EventCallbackType.EVENT_SERVER_DETAILS_UPDATED));
        gameServer.chat("Alice", "hello there");
        waitUntil("chat line", () -> chat.contains("Alice: hello there"));
    }

    @Test
    public void webRconLineWithoutIdentifierIsConsoleOutputWhileACommandIsActive() {
        Server s = new Factory().getServerObj("127.0.0.1", 1, "secret");
        RustServerHandler handler = new RustServerHandler(s, new RustServerSettings(s));
        List<String> console = new CopyOnWriteArrayList<>();
        handler.getServerObserver().installConsoleCallback(line -> console.add(line.getContent()));
        RustServerConnection connection = new RustServerConnection(s, handler);
        connection.setActiveCommand(new RustFactory().getStatusCommand());
        connection.parseIncommingData("{\"Message\":\"Saving 42 entities\",\"Type\":\"Generic\"}");
        assertEquals(List.of("Saving 42 entities\n"), console);
    }

    @Test
    public void sourceSocketReadsASizeFieldThatArrivesInPartsAndRefusesWritesOnceClosed() throws Exception {
        try (java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerSocket socket = new ServerSocket(5000, "127.0.0.1", listener.getLocalPort(), null);
            socket.connect();
            try (Socket peer = listener.accept()) {
                byte[] packet = NetworkTools.createPacket(1000, 0, "hello");
                OutputStream out = peer.getOutputStream();
                out.write(packet, 0, 2);
                out.flush();
                waitUntil("first bytes", () -> { try { return socket.availableRead() == 2; } catch (Exception e) { return false; } });
                new Thread(() -> {
                    try { Thread.sleep(200); out.write(packet, 2, packet.length - 2); } catch (Exception ignored) { }
                }).start();
                ByteBuffer read = socket.read();
                assertEquals(packet.length - 4, read.getInt(0));
                assertEquals(1000, read.getInt(4));
            }
            socket.disconnect();
            try {
                socket.write(new byte[] {0});
                fail("write after disconnect");
            } catch (LibException expected) {
            }
        }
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
