/*
 * Works like the generic base response, but for Rust replies, with its own sentCommand,
 * parseSuccess, rawIn and response fields. These hide the inherited fields, so every method here
 * and in subclasses uses the copies declared in this class. The implicit super call runs the
 * no-argument base constructor, so the base class's rawIn stays null. The regex helpers are the
 * same as in the base class but public. parseJson serves replies that are a JSON array.
 */
package peltelin.regam.response.game.rust;

import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;
import peltelin.regam.response.AbstractResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class RustAbstractResponse extends AbstractResponse {
    /**
     * Hides the base field, so getSentCommand can return the narrower Rust command type.
     */
    protected RustAbstractCommand sentCommand;
    protected boolean parseSuccess;
    protected String rawIn, response;

    public RustAbstractResponse(String raw) {
        rawIn = raw;
    }

    public boolean doesMatch(String exp) {
        return rawIn.matches(exp);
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

    public RustAbstractCommand getSentCommand() {
        return sentCommand;
    }

    /**
     * Applies the same 64-character cut as the base, but to this class's rawIn.
     */
    public RustAbstractResponse parse() {
        response = rawIn.substring(0, rawIn.length() > 64 ? 64 : rawIn.length());
        return this;
    }

    public float parseFloat(String exp) {
        Matcher matcher = Pattern.compile(exp).matcher(rawIn);

        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return Float.valueOf(matcher.group(i + 1));
            }
        }

        return -1;
    }

    public int parseInt(String exp) {
        Matcher matcher = Pattern.compile(exp).matcher(rawIn);

        // Works like parseFloat: it returns the first group of the first match, or -1 and leaves
        // parseSuccess unchanged. Digits too large for an int throw NumberFormatException.
        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return Integer.valueOf(matcher.group(i + 1));
            }
        }

        return -1;
    }

    public JSONArray parseJson() {
        JSONParser parser = new JSONParser();

        try {
            // Text that isn't valid JSON, or whose top level is an object rather than an array,
            // returns null instead of throwing. RustPlayerlistResponse reads that null as a failed
            // parse.
            return (JSONArray) parser.parse(rawIn);
        } catch (ParseException | ClassCastException ex) {
            return null;
        }
    }

    public String parseString(String exp) {
        Matcher matcher = Pattern.compile(exp).matcher(rawIn);

        while (matcher.find()) {
            for (int i = 0; i < matcher.groupCount(); i++) {
                parseSuccess = true;
                return matcher.group(i + 1);
            }
        }
        return "";
    }

    public void setSentCommand(AbstractCommand command) {
        // Passing a command that isn't a RustAbstractCommand throws ClassCastException.
        sentCommand = (RustAbstractCommand) command;
    }

    public String toString() {
        return rawIn;
    }
}
