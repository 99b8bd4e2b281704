/*
 * Console line that also carries a parsed chat message, sender, color and user id.
 */
package peltelin.regam.entity;

public class ChatLine extends ConsoleLine {

    protected String color;
    protected String message;
    protected String sender;
    protected long userId;

    /**
     * Leaves date null, unlike the content constructors.
     */
    public ChatLine() {
    }

    public ChatLine(String content) {
        super(content);
    }

    public ChatLine(String content, String message, long userId, String sender, String color, long timestamp) {
        super(content);
        this.message = message;
        this.sender = sender;
        // The timestamp is in seconds, so 5 becomes 5000 ms. This overwrites the date set by the
        // superclass constructor.
        this.date.setTimeInMillis(timestamp * 1000);
        this.color = color;
        this.userId = userId;
    }

    public String getColor() {
        return color;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public long getUserId() {
        return userId;
    }

}
