/*
 * Command whose fixed query spawns a patrolhelicopter entity; its reply is wrapped in a
 * RustHelicopterResponse and then parsed by the base class.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustHelicopterResponse;

public class RustHelicopterCommand extends RustAbstractCommand {

    public RustHelicopterCommand() {
        query = "entity.spawn patrolhelicopter";
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustHelicopterResponse(raw);
        super.parseResponse(raw);
    }

}
