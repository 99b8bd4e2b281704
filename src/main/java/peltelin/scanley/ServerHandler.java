/*
 * One thread per probe: run opens a fresh socket, connects with Scanley's timeout, reports the
 * outcome through the callback and closes the socket.
 */
package peltelin.scanley;

import peltelin.scanley.entity.Server;
import peltelin.scanley.entity.callback.EventCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Tries one connection to a server and reports whether it connected, timed out or failed.
 */
public class ServerHandler extends Thread {
    private static final String TAG = "ServerHandler";
    private final Server server;
    private final EventCallback eventCallback;

    public ServerHandler(Server server, EventCallback eventCallback) {
        this.server = server;
        this.eventCallback = eventCallback;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            // Blocks at most Scanley.timeoutMs; the static is read on each run, so changing it
            // affects later probes.
            socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), Scanley.timeoutMs);
            Scanley.log(TAG, server, "Connected");
            eventCallback.onConnected(server);
        } catch (SocketTimeoutException e) {
            Scanley.log(TAG, server, "Timeout");
            eventCallback.onTimeout(server);
        } catch (IOException e) {
            Scanley.log(TAG, server, "Failed: " + e);
            eventCallback.onFail(server, e);
        } catch (IllegalArgumentException e) {
            // A port outside 0-65535 (a neighbour of port 0 or 65535) fails like an unreachable one.
            eventCallback.onFail(server, new IOException(e.getMessage(), e));
        } finally {
            try {
                // Closing in finally frees the socket on every outcome, including a callback that
                // throws.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
