/*
 * One line of console output, stamped with the time it was created.
 */
package peltelin.regam.entity;

import java.util.Calendar;

public class ConsoleLine {

    protected Calendar date;
    protected String content;

    /**
     * Leaves date and content null.
     */
    public ConsoleLine() {
    }

    public ConsoleLine(ConsoleLinePaket consoleLinePaket) {
        this.date = Calendar.getInstance();
        this.date.setTimeInMillis(System.currentTimeMillis());
        this.content = consoleLinePaket.content;
    }

    public ConsoleLine(String content) {
        this.date = Calendar.getInstance();
        this.date.setTimeInMillis(System.currentTimeMillis());
        this.content = content;
    }

    /**
     * Sets empty content rather than null; isEmpty is true either way.
     */
    public void clear() {
        this.content = "";
    }

    public String getContent() {
        return content;
    }

    public Calendar getDate() {
        return date;
    }

    public boolean isEmpty() {
        // True for null or zero-length content; a single space counts as content.
        return !(content != null && content.length() > 0);
    }

    public void setContent(String content) {
        this.content = content;
    }

}
