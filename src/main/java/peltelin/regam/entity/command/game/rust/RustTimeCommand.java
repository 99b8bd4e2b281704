/*
 * Sends the fixed env.time query and wraps the reply in a RustTimeResponse before the base class
 * parses it.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustTimeResponse;

public class RustTimeCommand extends RustAbstractCommand {

    public RustTimeCommand() {
        query = "env.time";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustTimeResponse(raw);
        super.parseResponse(raw);
    }

}
