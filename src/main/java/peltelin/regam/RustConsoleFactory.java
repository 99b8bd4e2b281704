package peltelin.regam;

import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.ConsoleLinePaket;
import peltelin.regam.entity.RustChatLine;

import org.json.simple.JSONObject;

/**
 * Return a type of console line depending on the paket we have for input.
 */
public class RustConsoleFactory {

	public static final String RUST_WEBSOCKET_JSON_TYPE_GENERIC = "Generic";
	public static final String RUST_WEBSOCKET_JSON_TYPE_CHAT = "Chat";

	/**
	 * Get a console line object for regular rust servers.
	 *
	 * @param jsonObject   The object to return more meaningful
	 *                             result from.
	 * @return The fitting resulting object for the paket.
	 */
	public static ConsoleLine getLineForJson(final JSONObject jsonObject, String regexTemplate) {
		// A null or empty template falls back to the default chat pattern. For example, "[CHAT]
		// Player[1/2] : hello" matches it.
		if(regexTemplate == null || regexTemplate.length() <= 0) {
			regexTemplate = RustChatLine.DEFAULT_CHAT_REGEX;
		}
		// Reads the "Message" and "Type" keys of the websocket JSON.
		String message = (String)jsonObject.get("Message");
		String type = (String)jsonObject.get("Type");

		if (type.equalsIgnoreCase(RUST_WEBSOCKET_JSON_TYPE_GENERIC)) {
			RustChatLine rustChatLine = new RustChatLine(message, regexTemplate);
			// Generic lines that yield neither sender nor message are treated as plain console
			// output.
			if (rustChatLine.getMessage() == null && rustChatLine.getSender() == null) {
				return new ConsoleLine(message);
			} else {
				return rustChatLine;
			}
		} else if (type.equalsIgnoreCase(RUST_WEBSOCKET_JSON_TYPE_CHAT)) {
			// Chat-type packets produce null; callers must handle a null line.
			return null;
		} else {
			// Any other type becomes a plain console line.
			return new ConsoleLine(message);
		}
	}

    /**
     * Get a console line object for regular rust servers.
     *
     * @param consoleLinePaket   The object to return more meaningful
     *                             result from.
     * @return The fitting resulting object for the paket.
     */
    public static ConsoleLine getLineForPaket(final ConsoleLinePaket consoleLinePaket, String regexTemplate) {
        if(regexTemplate == null || regexTemplate.length() <= 0) {
            regexTemplate = RustChatLine.DEFAULT_CHAT_REGEX;
        }

        String content = consoleLinePaket.content;

        // String.matches requires the whole content to match, not just a prefix.
        if(content.matches(regexTemplate)) {
            return new RustChatLine(consoleLinePaket, regexTemplate);
        }

        return new ConsoleLine(consoleLinePaket);
    }
}
