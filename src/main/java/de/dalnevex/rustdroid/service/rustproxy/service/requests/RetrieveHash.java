/*
 * Holds the server details sent to the rust-proxy API, together with the handler that will process
 * the reply. Each request creates its own handler when it is built, and ProxyApi passes that
 * handler to Volley as both the success and the error listener.
 */
package de.dalnevex.rustdroid.service.rustproxy.service.requests;

/**
 * Request for retrieving the proxy hash of a server by adding the server to the rust-proxy api.
 */
public class RetrieveHash implements ICommon {

    private final String ip;
    private final int port;
    private final String rcon;
    private final long serverId;
    private final de.dalnevex.rustdroid.service.rustproxy.service.response.RetrieveHash response;

    /**
     * The id is sent as pay_servId and comes back in the reply, which ties the returned hash to
     * this stored server.
     */
    public RetrieveHash(long serverId, String ip, int port, String rcon) {
        this.serverId = serverId;
        this.ip = ip;
        this.port = port;
        this.rcon = rcon;
        this.response = new de.dalnevex.rustdroid.service.rustproxy.service.response.RetrieveHash();
    }

    public de.dalnevex.rustdroid.service.rustproxy.service.response.RetrieveHash getCallback() {
        return response;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getRcon() {
        return rcon;
    }

    public long getServerId() {
        return serverId;
    }
}
