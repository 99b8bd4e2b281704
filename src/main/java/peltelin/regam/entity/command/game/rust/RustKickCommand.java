/*
 * Kick command built from either a numeric steam64, giving e.g. kick 42 without quotes, or a name,
 * giving e.g. kick "Bob" in double quotes; replies become a RustKickResponse.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustKickResponse;

public class RustKickCommand extends RustAbstractCommand {

    public RustKickCommand(long steam64) {
        query = "kick";
        query += " " + String.valueOf(steam64);
    }

    public RustKickCommand(String name) {
        this.query = String.format("kick \"%s\"", name);
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustKickResponse(raw);
        super.parseResponse(raw);
    }

}
