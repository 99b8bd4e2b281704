/*
 * Sends the fixed status query and wraps the reply in a RustStatusResponse; commandIdentifier
 * holds the label STATUS.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustStatusResponse;

public class RustStatusCommand extends RustAbstractCommand {

    public static final String commandIdentifier = "STATUS";

    public RustStatusCommand() {
        query = "status";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustStatusResponse(raw);
        super.parseResponse(raw);
    }

}
