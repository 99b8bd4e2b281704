/*
 * Holds one server reply as raw text, with a shortened copy for display, the command that produced
 * it and a flag that the regex helpers set when they find a value. Subclasses call parse, which by
 * default keeps a short prefix, and use the parse helpers to pull the first capture group out of
 * the raw text.
 */
package peltelin.regam.response;

import peltelin.regam.entity.command.AbstractCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class AbstractResponse implements ResponseInterface {
    protected AbstractCommand sentCommand;
    protected boolean parseSuccess;
    protected String rawIn, response;

    public AbstractResponse() {
    }

    public AbstractResponse(String in) {
        rawIn = in;
    }

    protected boolean doesMatch(String regexp) {
        return rawIn.matches(regexp);
    }

    public boolean getParseSuccess() {
        return parseSuccess;
    }

    public String getRawIn() {
        return rawIn;
    }

    public String getResponse() {
        return response;
    }

    public AbstractCommand getSentCommand() {
        return sentCommand;
    }

    public AbstractResponse parse() {
        // Keeps at most 64 characters: a 100-character reply keeps characters 0 to 63, and a
        // 10-character reply is kept whole. With the no-argument constructor rawIn is null, and
        // this line throws.
        response = rawIn.substring(0, rawIn.length() > 64 ? 64 : rawIn.length());
        return this;
    }

    protected float parseFloat(String regexp) {
        Matcher matcher = Pattern.compile(regexp).matcher(rawIn);

        // Returns the first capture group of the first match and sets parseSuccess. A pattern with
        // no groups never enters the inner loop, so it ends at -1. With no match the result is -1,
        // and a caller can't tell that apart from a parsed -1.
        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return Float.valueOf(matcher.group(i + 1));
            }
        }

        return -1;
    }

    protected int parseInt(String regexp) {
        Matcher matcher = Pattern.compile(regexp).matcher(rawIn);

        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return Integer.valueOf(matcher.group(i + 1));
            }
        }

        return -1;
    }

    protected String parseString(String regexp) {
        Matcher matcher = Pattern.compile(regexp).matcher(rawIn);

        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return matcher.group(i + 1);
            }
        }
        return "";
    }

    public void setSentCommand(AbstractCommand command) {
        sentCommand = command;
    }

    public String toString() {
        return rawIn;
    }
}
