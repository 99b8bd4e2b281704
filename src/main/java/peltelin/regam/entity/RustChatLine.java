/*
 * Chat line whose sender and message are taken from the raw console text with a caller-supplied
 * regex when it is built. A line that doesn't match keeps both null.
 */
package peltelin.regam.entity;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RustChatLine extends ChatLine {

    /**
     * Expects a time with an optional AM or PM, then bracketed tags, then the sender, a colon and
     * the message.
     */
    public static final String DEFAULT_CHAT_OXIDE_REGEX = "^\\[Oxide\\]\\s[0-9]{1,2}:[0-9]{1,2}\\s(?:(?:A|P)M\\s)?\\[.*?\\]\\s\\[Better\\sChat\\]\\s\\[.*?\\]\\s(.*):\\s(.*)";

    /**
     * Example: "[CHAT] Bob[1/2] : hi" gives sender "Bob" and message "hi". The greedy first group
     * backtracks to the last bracketed number pair followed by " : ".
     */
    public static final String DEFAULT_CHAT_REGEX = "^\\[CHAT\\] (.*)\\[[0-9]+/[0-9]+\\] : (.*)";

    protected int mId;
    protected int mType;

    public RustChatLine(ConsoleLinePaket consoleLinePaket, String chatRegex) {
        // The implicit ChatLine() call leaves date null, so this constructor sets the date and
        // content itself.
        date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        content = consoleLinePaket.content;
        mId = consoleLinePaket.id;
        mType = consoleLinePaket.type;

        parse(consoleLinePaket, chatRegex);
    }
    public RustChatLine(String content, String chatRegex) {
        super(content);
        parse(content, chatRegex);
    }

    public RustChatLine(String content, String message, long userId, String sender, String color, long timestamp) {
        super(content);
        this.message = message;
        this.sender = sender;
        this.date.setTimeInMillis(timestamp * 1000);
        this.color = color;
        this.userId = userId;
    }

    private boolean parse(ConsoleLinePaket consoleLine, String regex) {
        return parse(consoleLine.content, regex);
    }

    // Group 1 of the regex is the sender, group 2 the message.
    private boolean parse(String text, String regex) {
        Pattern pattern;
        try {
            // The pattern is compiled on every parse. An invalid pattern prints its stack trace
            // and leaves sender and message null.
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return false;
        }

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // With fewer than two groups the loop never returns early, so every match is scanned
            // and false is returned.
            if (matcher.groupCount() > 1) {
                this.message = matcher.group(2);
                this.sender = matcher.group(1);
                return true;
            }
        }
        return false;
    }

}
