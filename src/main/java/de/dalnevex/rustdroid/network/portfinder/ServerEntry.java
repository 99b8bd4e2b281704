/*
 * Immutable result of probing one ip and port. It carries a status string, for which the STATUS
 * constants are provided, and a reason.
 */
package de.dalnevex.rustdroid.network.portfinder;

public class ServerEntry {
    private final String ip;
    private final int port;
    private final String status;
    private final String reason;

    public static final String STATUS_CONNECTED = "CONNECTED";
    public static final String STATUS_FAIL = "FAIL";
    public static final String STATUS_TIMEOUT = "TIMEOUT";
    public static final String STATUS_UNKNOWN = "UNKNOWN";

    /**
     * Status defaults to STATUS_UNKNOWN and the reason to an empty string.
     */
    public ServerEntry(String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.status = STATUS_UNKNOWN;
        this.reason = "";
    }

    public ServerEntry(String ip, int port, String status) {
        this.ip = ip;
        this.port = port;
        this.status = status;
        this.reason = "";
    }

    public ServerEntry(String ip, int port, String status, String reason) {
        this.ip = ip;
        this.port = port;
        this.status = status;
        this.reason = reason;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The reason is not printed. An entry made with only an ip and port 28016 prints as that ip
     * followed by ":28016 - UNKNOWN".
     */
    public String toString() {
        return String.format("%s:%d - %s", ip, port, status);
    }
}
