/*
 * Mutable record of one player's stats, filled through setters that check nothing. Numbers not set
 * are 0 and strings not set are null.
 */
package peltelin.regam.entity;

public class Player {

    protected long connectTime;
    /**
     * Updated in place by Server.setPlayerCurrentLevel for each player whose steam64 matches.
     */
    protected double currentLevel;
    protected double health;
    protected String ip;
    protected String name;
    protected long ownerSteam64;
    protected int ping;
    /**
     * Key that Server.setPlayerCurrentLevel and setPlayerUnspentXp match on.
     */
    protected long steam64;
    /**
     * Updated in place by Server.setPlayerUnspentXp in the same way.
     */
    protected double unspentXp;
    protected double violationLevel;

    public long getConnectTime() {
        return connectTime;
    }

    public double getCurrentLevel() {
        return currentLevel;
    }

    public double getHealth() {
        return health;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public long getOwnerSteam64() {
        return ownerSteam64;
    }

    public int getPing() {
        return ping;
    }

    public long getSteam64() {
        return steam64;
    }

    public double getUnspentXp() {
        return unspentXp;
    }

    public double getViolationLevel() {
        return violationLevel;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setCurrentLevel(double currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerSteam64(long ownerSteam64) {
        this.ownerSteam64 = ownerSteam64;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setSteam64(long steam64) {
        this.steam64 = steam64;
    }

    public void setUnspentXp(double unspentXp) {
        this.unspentXp = unspentXp;
    }

    public void setViolationLevel(double violationLevel) {
        this.violationLevel = violationLevel;
    }
}
