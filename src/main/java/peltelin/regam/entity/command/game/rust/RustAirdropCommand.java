/*
 * Command whose fixed query spawns a cargo_plane entity; its reply is wrapped in a
 * RustAirdropResponse, then parsed and linked back by the base class.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustAirdropResponse;

public class RustAirdropCommand extends RustAbstractCommand {

    public RustAirdropCommand() {
        query = "entity.spawn cargo_plane";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustAirdropResponse(raw);
        super.parseResponse(raw);
    }

}
