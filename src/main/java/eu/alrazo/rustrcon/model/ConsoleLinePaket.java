/*
 * Holds the size, id, type and text read from one received RCON packet.
 */
package eu.alrazo.rustrcon.model;

public class ConsoleLinePaket {
    public int size;
    public int id;
    public int type;
    public String content;
}
