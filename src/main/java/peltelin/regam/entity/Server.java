/*
 * Describes one game server: its address, port and password, fixed at construction, plus status
 * fields such as hostname, map, version and player list that setters update. Lookups compare
 * address, port and password, and toString gives ip:port for log lines.
 */
package peltelin.regam.entity;

import peltelin.regam.LibSettings;

import java.util.ArrayList;

public class Server {

    protected ArrayList<Player> currentPlayers;
    protected ConnectionType connectionType;
    protected int currentPlayerCount;
    protected String hostname;
    protected String map;
    protected int maxPlayerCount;
    protected int port;
    protected String ip;
    protected String password;
    /**
     * Defaults to 0, which ServerHandler.sendCommand treats as below 1159, so the legacy command
     * version is chosen.
     */
    protected int productVersion;
    protected String version;

    public Server(String ip, int port, String password) {
        currentPlayers = new ArrayList<>();
        this.port = port;
        this.ip = ip;
        this.password = password;
    }

    /**
     * An overload taking Server, so Java picks it only when the argument's static type is Server,
     * as in ServerPool.getServer. The argument's ip and password must not be null.
     */
    public boolean equals(Server that) {
        return that.getIp().equals(this.getIp())
                && that.getPort() == this.getPort()
                && that.getPassword().equals(this.getPassword());
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * Reads the same field as getMap.
     */
    public String getCurrentMap() {
        return map;
    }

    public int getCurrentPlayerCount() {
        return currentPlayerCount;
    }

    public ArrayList<Player> getCurrentPlayers() {
        // When LibSettings.currentFakePlayers is non-empty, that list is returned instead of this
        // server's own list.
        return ((LibSettings.currentFakePlayers.size() > 0) ? LibSettings.currentFakePlayers : currentPlayers);
    }

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public String getMap() {
        return map;
    }

    public int getMaxPlayerCount() {
        return maxPlayerCount;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setCurrentPlayerCount(int currentPlayerCount) {
        this.currentPlayerCount = currentPlayerCount;
    }

    public void setCurrentPlayers(ArrayList<Player> newPlayerList) {
        this.currentPlayers = newPlayerList;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public void setMaxPlayerCount(int maxPlayerCount) {
        this.maxPlayerCount = maxPlayerCount;
    }

    public void setPlayerCurrentLevel(long steamId, double currentLevel) {
        // Updates every player in this server's own list whose steam64 matches, not players in the
        // LibSettings list. No match changes nothing.
        for (Player player : currentPlayers) {
            if (player.getSteam64() == steamId) {
                player.setCurrentLevel(currentLevel);
            }
        }
    }

    public void setPlayerUnspentXp(long steamId, double unspentXp) {
        for (Player player : currentPlayers) {
            if (player.getSteam64() == steamId) {
                player.setUnspentXp(unspentXp);
            }
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Gives ip:port, the form ServerHandler's log lines use to tag messages.
        return String.format("%s:%d", this.ip, this.port);
    }

}
