/*
 * Builds an inventory.giveto query with every argument in double quotes, e.g. steam64 "1", item
 * "wood" and amount 5 give inventory.giveto "1" "wood" "5"; replies become a
 * RustGivemItemResponse.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustGivemItemResponse;

public class RustGiveItemCommand extends RustAbstractCommand {

    public RustGiveItemCommand(String steam64, String item, int amount) {
        this.query = String.format("inventory.giveto \"%s\" \"%s\" \"%d\"", steam64, item, amount);
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustGivemItemResponse(raw);
        super.parseResponse(raw);
    }

}
