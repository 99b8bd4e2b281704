/*
 * Console line for chat. The constructor first tries the quoted pattern and then the
 * colon-separated one. The first pattern that matches sets sender and message. If neither matches,
 * both stay null.
 */
package eu.alrazo.rustrcon.model;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustConsoleChatLine extends RustConsoleLine {

    public static final String REGEX_CHECK = "^\\[CHAT\\] .*";
    public static final String REGEX_CHECK_DETAIL = "^\\[CHAT\\] \"(.*)\":\"(.*)\"";

    /**
     * Both groups are greedy. For "[CHAT] a: b: c", the sender is "a: b" and the message is "c".
     */
    public static final String REGEX_CHECK_DETAIL_EXP = "^\\[CHAT\\] (.*): (.*)";

    protected String mContent;
    protected int mType;
    protected int mId;
    protected Calendar date = Calendar.getInstance();

    private String message;
    private String sender;

    public RustConsoleChatLine(ConsoleLinePaket packet) {
        super(packet);
        date.setTimeInMillis(System.currentTimeMillis());


        mContent = packet.content;
        mId = packet.id;
        mType = packet.type;


        //lets go with a fallback here
        if (!parseLegacy(packet)) {
            // For "[CHAT] \"KILLER99\":\"OMG WTF HACKER\"", the legacy pattern gives sender
            // KILLER99 and message OMG WTF HACKER. "[CHAT] Bob: hi" fails that pattern and falls
            // through here to sender Bob and message hi.
            parseExp(packet);
        }
    }

    /**
     * The first find that yields groups takes the sender from group 1 and the message from group
     * 2, then stops. Both detail patterns have two groups.
     */
    private boolean parse(ConsoleLinePaket packet, String regex) {
        boolean matchFound = false;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(packet.content);
        while (matcher.find()) {

            if (matcher.groupCount() > 0) {
                message = matcher.group(2);
                sender = matcher.group(1);
                matchFound = true;
                break;
            }
        }

        return matchFound;

    }

    private boolean parseLegacy(ConsoleLinePaket packet) {

        return parse(packet, REGEX_CHECK_DETAIL);

    }

    private boolean parseExp(ConsoleLinePaket packet) {

        return parse(packet, REGEX_CHECK_DETAIL_EXP);

    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }
}
