/*
 * Perform variant whose constructor adds the status command obtained from a new RustFactory to the
 * inherited commands collection.
 */
package peltelin.regam.entity.game.rust;

import peltelin.regam.RustFactory;
import peltelin.regam.entity.Perform;
import peltelin.regam.entity.Server;

public class RustPerform extends Perform {

    public RustPerform(Server server) {
        super(server);
        RustFactory factory = new RustFactory();

        this.commands.add(factory.getStatusCommand());


    }

}
