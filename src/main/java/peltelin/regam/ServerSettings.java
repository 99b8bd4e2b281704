/*
 * Base per-server settings holding the server and a Perform, which stays null unless a subclass
 * such as RustServerSettings assigns it.
 */
package peltelin.regam;

import peltelin.regam.entity.Perform;
import peltelin.regam.entity.Server;

public class ServerSettings {

    protected Perform perform;
    protected Server server;

    public ServerSettings(Server server) {
        this.server = server;
    }

    public Perform getPerform() {
        return perform;
    }

}
