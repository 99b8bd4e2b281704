/*
 * Wraps one packet's text, id and type with the time the object was built. The text lives in
 * mContent, which getContent, setContent, clear and isEmpty all use.
 */
package eu.alrazo.rustrcon.model;

import java.util.Calendar;

public class RustConsoleLine {
    protected Calendar date = Calendar.getInstance();
    private String content;
    protected String mContent;
    protected int mType;
    protected int mId;

    public RustConsoleLine(ConsoleLinePaket packet) {
        date.setTimeInMillis(System.currentTimeMillis());


        mContent = packet.content;
        mId = packet.id;
        mType = packet.type;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Null and zero-length text both count as empty, so after clear the line is empty.
     */
    public boolean isEmpty() {
        return !(mContent != null && mContent.length() > 0);


    }

    public void clear() {
        mContent = "";
    }


    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
}
