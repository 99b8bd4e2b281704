/*
 * Command with the fixed query banlistex whose reply is wrapped in a RustBanlistExResponse, then
 * parsed and linked back by the base class.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustBanlistExResponse;

public class RustBanListExCommand extends RustAbstractCommand {

    public RustBanListExCommand() {
        query = "banlistex";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustBanlistExResponse(raw);
        super.parseResponse(raw);
    }

}
