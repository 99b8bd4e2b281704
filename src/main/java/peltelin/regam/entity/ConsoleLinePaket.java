/*
 * Plain holder for a received console packet's fields, read by the line constructors.
 */
package peltelin.regam.entity;

public class ConsoleLinePaket {

    public String content;
    public int id;
    public int size;
    public int type;

}
