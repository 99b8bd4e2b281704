/*
 * Websocket transport built on the Tyrus client. connect lazily creates one client manager, then
 * opens a session to the URI mapped from the server, with this object as the endpoint. When the
 * session opens, this object registers as the session's text message handler. Open events,
 * connection failures and every incoming text message are forwarded to the owning
 * ServerConnection, which parses them and raises events. write sends text over the open session
 * and refuses to send without one.
 */
package peltelin.regam.query;

import peltelin.regam.LibException;
import peltelin.regam.Rcon;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.service.callback.handler.EventHandler;
import peltelin.regam.service.mapper.WebSocketUriMapper;

import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;

public class ServerWebSocket extends Endpoint implements MessageHandler.Whole<String>
{
    private ClientManager clientManager;
    private Session session;
    private final Server server;
    private final ServerConnection serverConnection;
    private final EventHandler eventHandler;

    public ServerWebSocket(ServerConnection serverConnection, Server server, EventHandler eventHandler)
    {
        this.server = server;
        this.serverConnection = serverConnection;
        this.eventHandler = eventHandler;
    }

    /**
     * Creates the client manager only once and reuses it across reconnects.
     */
    private void init()
    {
        if (this.clientManager != null)
        {
            return;
        }

        this.clientManager = ClientManager.createClient();
        // The same 5000 value the TCP side uses for its timeouts, set here as a client property.
        clientManager.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", 5000);
    }

    private void log(Level level, String message)
    {
        if (this.serverConnection.getServer() != null)
        {
            Rcon.logger.log(level, String.format("[Websocket][%s] %s", this.serverConnection.getServer().toString(), message));
        } else
        {
            Rcon.logger.log(level, String.format("[Websocket][UNKNOWN] %s", message));
        }

    }

    public void connect()
    {
        init();

        // An already-open session makes connect a no-op.
        if (session != null && session.isOpen())
        {
            return;
        }
        final ClientEndpointConfig clientEndpointConfig = ClientEndpointConfig.Builder.create().build();
        final URI url = new WebSocketUriMapper().get(this.server);

        try
        {
            log(Level.INFO, "Connecting...");
            if (this.eventHandler != null)
            {
                this.eventHandler.onEvent(EventCallbackType.EVENT_CONNECT_OPENED);
            }
            // When the handshake succeeds, the container calls onOpen on this endpoint, which
            // reports success to the connection.
            this.session = this.clientManager.connectToServer(this, clientEndpointConfig, url);

        } catch (Exception e)
        {
            // Failures are reported through onClose with e.toString(), the text that
            // ServerConnection compares against its handshake-error string.
            log(Level.SEVERE, String.format("Connection failed! (\"%s\")", e.getMessage()));
            this.serverConnection.onClose(e.toString());
        }
    }

    public void disconnect()
    {
        if (session == null)
        {
            return;
        }

        log(Level.INFO, "Closing connection.");
        try
        {
            this.session.close();
            // The session reference is cleared only if close succeeds.
            this.session = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message)
    {
        log(Level.FINE, String.format("Incomming data: \"%s\"", message));
        // ServerConnection catches and logs any parse error, so a bad message does not propagate
        // back into the websocket container.
        this.serverConnection.parseIncommingData(message);
    }

    @Override
    public void onOpen(Session session, EndpointConfig config)
    {
        this.serverConnection.onOpen();
        // Messages reach onMessage only after this registration, which happens after the
        // connection has emitted its open events.
        session.addMessageHandler(this);
    }

    public void write(String data) throws LibException, IOException
    {
        // Writing without a session, or on a closed one, throws LibException.
        if (this.session == null || !this.session.isOpen())
        {
            throw new LibException("try to connect first!");
        }
        log(Level.INFO, String.format("Sending command: '%s'", data));
        // The basic remote sends synchronously, blocking until the text has been written.
        this.session.getBasicRemote().sendText((data));
    }


}
