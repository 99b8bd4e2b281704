/*
 * Owns one server's two transports, a polling TCP socket and a push websocket, and routes connect,
 * send, receive and disconnect to whichever is active, starting with the websocket. Callers choose
 * the transport through connect or reset, then call loop repeatedly: on TCP it drains readable
 * packets into the legacy parser, then asks the subclass to send the active command. Websocket
 * traffic arrives by callback through parseIncommingData(String), onOpen and onClose. IO or
 * library errors during connect or loop fail the active command, emit a connect-failed event and
 * disconnect the active transport.
 */
package peltelin.regam.query;

import peltelin.regam.LibException;
import peltelin.regam.Rcon;
import peltelin.regam.ServerHandler;
import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.service.parser.RustLegacyRconParser;
import peltelin.regam.service.parser.RustWebRconParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;

public class ServerConnection
{

    /**
     * Milliseconds, handed to the TCP socket as both its connect timeout and its read timeout.
     */
    protected final static int SOCKET_RCON_CONN_TIMEOUT = 5000;

    /**
     * Holds either gameSocket or rustWebSocket; every branch tests for ServerSocket and treats
     * anything else as the websocket.
     */
    protected Object activeSocket;
    /**
     * The one command in flight; cleared by resetActiveCommand or when an exception is handled.
     */
    protected AbstractCommand activeCommand;

    /**
     * Starting value of the id counter that the Rust subclass increments per command.
     */
    protected int lastSentId = 1000;

    protected Server server;
    protected final ServerHandler serverHandler;
    protected GameSocket gameSocket;
    protected ServerWebSocket rustWebSocket;

    public ServerConnection()
    {
        throw new RuntimeException("Not implemented!");
    }

    public ServerConnection(Server server, ServerHandler serverHandler)
    {
        this.server = server;
        this.serverHandler = serverHandler;

        // Both transports are built up front, but neither connects until connect is called.
        this.gameSocket = new ServerSocket(SOCKET_RCON_CONN_TIMEOUT, server.getIp(), server.getPort(), serverHandler.getServerObserver().getEventHandler());
        this.rustWebSocket = new ServerWebSocket(this, server, serverHandler.getServerObserver().getEventHandler());

        activeSocket = rustWebSocket;
    }

    private void doReceive() throws IOException
    {
        // Only the TCP socket can be polled; loop checks this before calling, so the throw only
        // guards other callers.
        if (!(this.activeSocket instanceof ServerSocket))
        {
            throw new RuntimeException("active support does not support polling");
        }

        ByteBuffer packetData;
        final ServerSocket socket = ((ServerSocket) this.activeSocket);

        // Reads until nothing is buffered; a null packet (no size bytes or an invalid length) is
        // skipped and polling continues.
        while (socket.availableRead() > 0)
        {
            packetData = socket.read();
            if (packetData == null)
            {
                continue;
            }
            this.parseIncommingData(packetData);
        }
    }
    /**
     * The callback's onFailed runs before the command is cleared so it still receives the command;
     * the event and disconnect follow.
     */
    private void handleException(Exception e)
    {
        log(Level.SEVERE, "UNKNOWN", String.format("[EXCEPTION] %s", e.toString()));

        if (activeCommand != null)
        {
            if (activeCommand.getCommandCallback() != null)
            {
                activeCommand.getCommandCallback().onFailed(activeCommand);
            }
            activeCommand = null;
        }
        if (this.serverHandler.getServerObserver().getEventHandler() != null)
        {
            this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_FAILED);
        }
        if (this.activeSocket instanceof ServerSocket)
        {
            ((ServerSocket) activeSocket).disconnect();
        }
        if (this.activeSocket instanceof ServerWebSocket)
        {
            ((ServerWebSocket) activeSocket).disconnect();
        }
    }

    private void log(Level level, String category, String message)
    {
        Rcon.logger.log(level, String.format("[%s][%s] %s", category, this.serverHandler.getHandledRustServer().toString(), message));

    }

    /**
     * Does nothing on the websocket; the event only means the password packet was written, not
     * that it was accepted.
     */
    private void sendAuthorizationPacket() throws LibException, IOException
    {
        if (this.activeSocket instanceof ServerSocket)
        {
            ((ServerSocket) activeSocket).write(NetworkTools.createAuthorizationPacket(this.server.getPassword()));
            if (this.serverHandler.getServerObserver().getEventHandler() != null)
            {
                this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SENT);
            }
        }
    }

    public void connect(ConnectionType connectionType)
    {
        // Disconnects the previous transport and switches before connecting, so calling connect
        // again starts a fresh connection.
        this.reset(connectionType);

        try
        {
            if (this.activeSocket instanceof ServerSocket)
            {
                ((ServerSocket) activeSocket).connect();
                sendAuthorizationPacket();
            } else
            {
                ((ServerWebSocket) activeSocket).connect();
            }
        } catch (LibException | IOException e)
        {
            // Websocket connect failures do not reach here; that socket reports them itself
            // through onClose.
            handleException(e);
        }

    }

    public void disconnect()
    {
        if (this.activeSocket instanceof ServerSocket)
        {
            ((ServerSocket) activeSocket).disconnect();
        } else
        {
            ((ServerWebSocket) activeSocket).disconnect();
        }
    }

    /**
     * Subclasses supply the sending step; this version throws a RuntimeException, which loop does
     * not catch.
     */
    protected void doSend() throws LibException, IOException
    {
        throw new RuntimeException("Not implemented!");
    }

    /**
     * No-op when the observer has no event handler.
     */
    public void emitEvent(EventCallbackType type)
    {
        if (this.getServerHandler().getServerObserver().getEventHandler() != null)
        {
            this.getServerHandler().getServerObserver().getEventHandler().onEvent(type);
        }

    }

    public AbstractCommand getActiveCommand()
    {
        return activeCommand;
    }

    /**
     * Derived from the active socket rather than from the type last recorded on the server.
     */
    public ConnectionType getConnectionType()
    {
        return this.activeSocket instanceof ServerSocket ? ConnectionType.CONNECTION_TYPE_RCON_SOURCE : ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET;

    }

    public Server getServer()
    {
        return server;
    }

    public ServerHandler getServerHandler()
    {
        return serverHandler;
    }

    /**
     * Receiving before sending lets buffered packets be parsed before the next send attempt; on
     * the websocket only the send step runs, because replies arrive through onMessage.
     */
    public void loop()
    {
        try
        {
            if (activeSocket instanceof ServerSocket)
            {
                doReceive();
            }
            doSend();

        } catch (LibException | IOException e)
        {
            handleException(e);
        }
    }

    public void onClose(String reason)
    {
        log(Level.INFO, "WebSocket", "Connection closed - Reason: " + reason);

        if (this.serverHandler.getServerObserver().getEventHandler() != null)
        {
            // The string matched is the e.toString() that the websocket's connect passes in when
            // connecting throws.
            if (reason != null && reason.equals("javax.websocket.DeploymentException: Handshake error."))
            {
                // a handshake error means the server was reached but rejected the credentials
                this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS);
                // Emitted in the same order as a full TCP handshake, ending in failure, so
                // listeners see one consistent sequence.
                this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SENT);
                this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_FAILED);
                return;
            }
            // Any other close reason, including a null one, counts as a failed connection.
            this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_FAILED);
        }
    }

    public void onOpen()
    {
        log(Level.INFO, "WebSocket", "New connection opened");

        if (this.serverHandler.getServerObserver().getEventHandler() != null)
        {
            // An open websocket session counts as connected and authenticated at once, so all
            // three events fire together.
            this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS);
            this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SENT);

            this.serverHandler.getServerObserver().getEventHandler().onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS_AUTH_SUCCESS);
        }
    }

    public void parseIncommingData(String data)
    {
        try
        {
            // A fresh parser per message; any exception is logged by its message only and not
            // rethrown, so a bad message cannot break the websocket callback.
            final RustWebRconParser rustWebRconParser = new RustWebRconParser(this);
            rustWebRconParser.setData(data);
            rustWebRconParser.parse();
        } catch (Exception e)
        {
            Rcon.logger.log(Level.SEVERE, e.getMessage());
        }
    }

    public void parseIncommingData(ByteBuffer byteBuffer)
    {
        // No exception handling here, so unchecked parser errors propagate through doReceive and
        // out of loop.
        final RustLegacyRconParser legacyRconParser = new RustLegacyRconParser(this);
        legacyRconParser.setData(byteBuffer);
        legacyRconParser.parse();
    }

    public void reset(ConnectionType connectionType)
    {
        // The old transport is closed before switching; a type other than the two known ones
        // leaves activeSocket unchanged but is still recorded on the handled server.
        this.disconnect();

        if (connectionType == ConnectionType.CONNECTION_TYPE_RCON_SOURCE)
        {
            activeSocket = gameSocket;
        } else if (connectionType == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET)
        {
            activeSocket = rustWebSocket;
        }
        this.serverHandler.getHandledRustServer().setConnectionType(connectionType);
    }

    public void resetActiveCommand()
    {
        this.activeCommand = null;
    }

    /**
     * Only clears the sent flag; the Rust subclass's overload, taking a RustAbstractCommand, also
     * assigns an id, and the argument's static type decides which one runs.
     */
    public void setActiveCommand(AbstractCommand activeCommand)
    {
        if (activeCommand != null)
        {
            activeCommand.setHasSent(false);
        }
        this.activeCommand = activeCommand;
    }
}
