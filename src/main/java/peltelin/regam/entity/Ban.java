/*
 * A ban record filled through its setters: an id, the player's 64-bit Steam id, a name and a
 * reason.
 */
package peltelin.regam.entity;

/**
 * One entry of the server's ban list.
 */
public class Ban {
    private int id;
    private long steam64;
    private String name;
    private String reason;

    public void setId(int id) {
        this.id = id;
    }

    public void setSteam64(long steam64) {
        this.steam64 = steam64;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
