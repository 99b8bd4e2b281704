/*
 * Sends whatever query text the caller supplies, unchanged, and wraps the reply in a
 * RustRawResponse, which the base class then parses and links back.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustRawResponse;

public class RustRawCommand extends RustAbstractCommand {

    public RustRawCommand(String query) {
        this.query = query;
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustRawResponse(raw);
        super.parseResponse(raw);
    }

}
