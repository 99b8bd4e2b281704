/*
 * Requests the console tail with a fixed count of 50 in the query; the reply becomes a
 * RustConsoleTailResponse before the base class parses it.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustConsoleTailResponse;

public class RustConsoleTailCommand extends RustAbstractCommand {

    public RustConsoleTailCommand() {
        query = "console.tail 50";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustConsoleTailResponse(raw);
        super.parseResponse(raw);
    }

}
