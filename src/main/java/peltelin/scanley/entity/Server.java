/*
 * Immutable ip and port pair handed to each probe thread and back to the callbacks.
 */
package peltelin.scanley.entity;

/**
 * Address of a server to probe.
 */
public class Server {
    private final String ip;
    private final int port;

    public Server(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
