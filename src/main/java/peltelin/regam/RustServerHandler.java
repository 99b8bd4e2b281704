/*
 * Rust-specific handler. Its constructor wires the same pool, observer, status interpreter and
 * director as the base constructor. Its connect installs a RustServerConnection, which is the
 * connection type ServerHandler.sendCommand needs before it can send a Rust command.
 */
package peltelin.regam;

import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.Server;
import peltelin.regam.query.RustServerConnection;
import peltelin.regam.service.ServerDirector;
import peltelin.regam.service.ServerObserver;
import peltelin.regam.service.StatusInterpreter;

public class RustServerHandler extends ServerHandler {
    
    public RustServerHandler(Server handledServer, ServerSettings serverSettings) {
        this.handledServer = handledServer;
        this.serverCommandPool = new ServerCommandPool();
        this.serverSettings = serverSettings;
        
        this.serverObserver = new ServerObserver(this);
        this.statusInterpreter = new StatusInterpreter(serverObserver);
        this.serverDirector = new ServerDirector(this, serverObserver);
    }
    
    @Override
    public void connect(ConnectionType connectionType) {
        // Each call replaces any earlier connection object with a new one.
        this.serverConnection = new RustServerConnection(handledServer, this);
        this.serverConnection.connect(connectionType);
    }
    
}
