/*
 * Say command whose query is the word say, a space and the message without quotes; replies become
 * a RustSayResponse.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustSayResponse;

public class RustSayCommand extends RustAbstractCommand {

    protected final String message;

    public RustSayCommand(String message) {
        this.message = message;
        query = "say";
        query += " " + this.message;
    }

    /**
     * Rebuilds the text from the final message field rather than returning the query field, e.g.
     * message hi gives say hi.
     */
    @Override
    public String getQuery() {
        return String.format("%s %s", "say", message);
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustSayResponse(raw);
        super.parseResponse(raw);
    }

}
