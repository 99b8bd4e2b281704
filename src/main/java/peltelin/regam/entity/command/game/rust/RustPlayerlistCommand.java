/*
 * Sends the fixed playerlist query and wraps the reply in a RustPlayerlistResponse before the base
 * class parses it; commandIdentifier holds the label PLAYERLIST.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustPlayerlistResponse;

public class RustPlayerlistCommand extends RustAbstractCommand {

    public static final String commandIdentifier = "PLAYERLIST";

    public RustPlayerlistCommand() {
        query = "playerlist";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustPlayerlistResponse(raw);
        super.parseResponse(raw);
    }

}
