/*
 * Ban command built from either a numeric steam64 or a player name; replies are wrapped in a
 * RustBanResponse before the base class parses them.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustBanResponse;

public class RustBanCommand extends RustAbstractCommand {

    public RustBanCommand(long steam64) {
        query = "banid";
        query += " " + String.valueOf(steam64);
    }

    /**
     * The name is placed in double quotes as given, e.g. Bob yields ban "Bob", while the numeric
     * form yields e.g. banid 42.
     */
    public RustBanCommand(String name) {
        this.query = String.format("ban \"%s\"", name);
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustBanResponse(raw);
        super.parseResponse(raw);
    }

}
