/*
 * Runs one server's connection on its own thread. Each pass of run lets the ServerDirector act,
 * loops the connection when the director allows it, then sleeps 100 ms, until enabled is cleared.
 * Other threads queue commands into a ServerCommandPool through doCommand. loopForCommands sends
 * at most one at a time by making it the connection's active command, and fails it after five
 * seconds if it is still active. serverConnection stays null until connect is called, so the
 * methods that use it require connect first.
 */
package peltelin.regam;

import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.ServerStatus;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;
import peltelin.regam.query.RustServerConnection;
import peltelin.regam.query.ServerConnection;
import peltelin.regam.service.ServerDirector;
import peltelin.regam.service.ServerObserver;
import peltelin.regam.service.StatusInterpreter;

import java.util.logging.Level;

public class ServerHandler extends Thread {

    /**
     * Milliseconds an active command may stay active before loopForCommands fails it.
     */
    protected static final long COMMAND_TIMEOUT = 5000;
    protected static final long HANDLER_LOOP_DELAY = 100;
    /**
     * Wall-clock time of the last send, compared against COMMAND_TIMEOUT.
     */
    protected long commandSentOn;

    /**
     * Volatile because setEnabled is called from other threads while run reads it on each pass.
     * Clearing it ends run after the current pass.
     */
    protected volatile boolean enabled;
    /**
     * Set by ServicesHandler after it queues this server's perform commands, so later checks skip
     * this handler.
     */
    protected boolean performRun;

    protected ServerConnection serverConnection;
    protected Server handledServer;
    protected ServerCommandPool serverCommandPool;
    protected ServerSettings serverSettings;
    protected ServerObserver serverObserver;
    protected StatusInterpreter statusInterpreter;
    protected ServerDirector serverDirector;

    public ServerHandler() {
    }

    public ServerHandler(Server handledServer, ServerSettings serverSettings) {
        this.handledServer = handledServer;
        this.serverCommandPool = new ServerCommandPool();
        this.serverSettings = serverSettings;

        this.serverObserver = new ServerObserver(this);
        this.statusInterpreter = new StatusInterpreter(serverObserver);
        this.serverDirector = new ServerDirector(this, serverObserver);
    }

    private void log(Level level, String msg) {
        Rcon.logger.log(level, String.format("[%s] %s", this.handledServer.toString(), msg));
    }

    public void connect(ConnectionType connectionType) {
        this.serverConnection = new ServerConnection(handledServer, this);
        this.serverConnection.connect(connectionType);
    }

    public void doCommand(AbstractCommand command) {
        // If the connection has failed and the command has a callback, the callback is told at
        // once and nothing is queued. A command without a callback is queued even then.
        if (statusInterpreter.isConnectionFailed() && command.getCommandCallback() != null) {
            command.getCommandCallback().onFailed(command);
        } else {
            serverCommandPool.add(command);
        }
    }

    public ConnectionType getConnectionType() {
        // Throws NullPointerException until connect has created the connection.
        return this.serverConnection.getConnectionType();
    }

    public Server getHandledRustServer() {
        return handledServer;
    }

    public ServerObserver getServerObserver() {
        return this.serverObserver;
    }

    public ServerSettings getServerSettings() {
        return this.serverSettings;
    }

    public ServerStatus getStatus() {
        return this.serverObserver.getStatus();
    }

    public boolean isPerformRun() {
        return performRun;
    }

    /**
     * A command is sent only when no command is active. currentCommand is read before sending, so
     * a command sent in this same call is not timed out here. Synchronized with reset, so the pool
     * is not cleared between the check and the pop.
     */
    public synchronized void loopForCommands() {
        AbstractCommand currentCommand = this.serverConnection.getActiveCommand();
        if (this.serverCommandPool.areCommandsAvailable() && currentCommand == null) {
            AbstractCommand command = this.serverCommandPool.popCommand();
            sendCommand(command);
            log(Level.INFO, String.format("Sending command '%s' to server '%s'", command.toString(), this.handledServer.toString()));
            commandSentOn = System.currentTimeMillis();
        }
        // Example: a command sent at t=10000 ms is still active on the first call after t=15000
        // ms. That call reports onFailed when a callback exists and clears the active command, so
        // a later call can send the next queued one.
        if (currentCommand != null && (commandSentOn + COMMAND_TIMEOUT) < System.currentTimeMillis()) {
            if (currentCommand.getCommandCallback() != null) {
                currentCommand.getCommandCallback().onFailed(currentCommand);
            }
            sendCommand(null);
            log(Level.INFO, String.format("Command '%s' timed out on server '%s' after %d ms", currentCommand.toString(), this.handledServer.toString(), COMMAND_TIMEOUT));
        }
    }

    /**
     * New observer, interpreter and director objects discard the old status. run picks up the new
     * director on its next pass because it reads the field every iteration.
     */
    public synchronized void reset() {
        this.serverObserver = new ServerObserver(this);
        this.statusInterpreter = new StatusInterpreter(serverObserver);
        this.serverDirector = new ServerDirector(this, serverObserver);
        this.serverConnection.disconnect();
        this.serverCommandPool.clear();
    }

    @Override
    public void run() {
        setName(this.getClass().getSimpleName());
        while (enabled) {
            serverDirector.run();
            
            if (serverDirector.shouldLoopConnection()) {
                this.serverConnection.loop();
            }
            
            try {
                sleep(HANDLER_LOOP_DELAY);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag instead of exiting; only clearing enabled stops the
                // loop.
                Thread.currentThread().interrupt();
            }
        }

        // Disconnects after the loop, so disabling a handler also closes its connection.
        this.serverConnection.disconnect();
    }

    protected void sendCommand(AbstractCommand command) {
        // A null command clears the connection's active command; loopForCommands uses this after a
        // timeout.
        if (command == null) {
            this.serverConnection.resetActiveCommand();
            return;
        }
        if (command instanceof RustAbstractCommand && this.serverConnection instanceof RustServerConnection) {
            RustServerConnection serverConnection = (RustServerConnection) this.serverConnection;
            RustAbstractCommand rustCommand = (RustAbstractCommand) command;

            // A product version of 1159 or higher selects VERSION_EXPERIMENTAL, and a lower one
            // selects VERSION_LEGACY; for example, 1158 gives legacy. The version and the current
            // connection type are set on the command object itself before it becomes active.
            rustCommand.setVersion(this.handledServer.getProductVersion() >= 1159 ? RustAbstractCommand.VERSION_EXPERIMENTAL : RustAbstractCommand.VERSION_LEGACY);
            rustCommand.setConnectionType(this.getConnectionType());

            serverConnection.setActiveCommand(rustCommand);
            return;
        }
        throw new RuntimeException("Not implemented!");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ServerHandler setPerformRun(boolean performRun) {
        this.performRun = performRun;
        return this;
    }

    public void setServerSettings(ServerSettings serverSettings) {
        this.serverSettings = serverSettings;
    }

}
