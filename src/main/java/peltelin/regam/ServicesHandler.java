/*
 * Background thread that checks two deadlines after each one-second sleep. Every second it queues
 * the perform commands of each authenticated server whose handler's performRun flag is still
 * clear, then sets that flag. Every minute it queues new status and player-list commands on each
 * authenticated server. It reads servers through ServerPool.getServers, which returns a copy, so
 * the loops work on a snapshot of the pool.
 */
package peltelin.regam;

import peltelin.regam.entity.ServerStatus;
import peltelin.regam.entity.command.AbstractCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ServicesHandler extends Thread {

    private static final long PERFORM_CHECK_DELAY = 1000;
    private static final long SERVICE_LOOP_DELAY = 1000;
    /**
     * One minute. The first periodic run comes a minute after construction because nextRun starts
     * there.
     */
    private static final long SERVICE_RUN_DELAY = 60 * 1000;
    
    private volatile boolean enabled = true;
    private final ServerPool serverPool;
    /**
     * Template commands: only their class names are used, to build a new command for each server.
     */
    private List<AbstractCommand> periodicCommands;
    private long nextRun;
    private long nextPerformRun;

    public ServicesHandler(ServerPool serverPool) {
        this.serverPool = serverPool;
        this.periodicCommands = new ArrayList<>();
        
        this.nextRun = System.currentTimeMillis() + SERVICE_RUN_DELAY;
        this.nextPerformRun = System.currentTimeMillis() + PERFORM_CHECK_DELAY;
        
        RustFactory factory = new RustFactory();
        periodicCommands.add(factory.getStatusCommand());
        periodicCommands.add(factory.getPlayerlistCommand());
    }
    
    private void exec() {
        // Deadlines are checked only after each one-second sleep, so a run can start up to roughly
        // a second late.
        if (nextPerformRun < System.currentTimeMillis()) {
            nextPerformRun = System.currentTimeMillis() + PERFORM_CHECK_DELAY;
            execPerformCommands();
        }

        if (nextRun < System.currentTimeMillis()) {
            nextRun = System.currentTimeMillis() + SERVICE_RUN_DELAY;
            Rcon.logger.log(Level.INFO, "Periodic run...");
            execPeriodCommands();
        }
    }

    private void execPerformCommands() {
        for (ServerHandler serverHandler : this.serverPool.getServers()) {
            if (!serverHandler.isPerformRun() && serverHandler.getStatus() == ServerStatus.STATUS_AUTH_SUCCESS) {
                // The flag is set before queueing, so the next one-second check skips this
                // handler.
                serverHandler.setPerformRun(true);
                for (AbstractCommand cmd : serverHandler.getServerSettings().getPerform().getCommands()) {
                    // Queues the same command objects held by the server's Perform, not copies.
                    serverHandler.doCommand(cmd);
                    Rcon.logger.log(Level.INFO, String.format("[PERFORM] Adding command '%s' on server '%s' to command pool", cmd.getClass().getSimpleName(), serverHandler.getHandledRustServer().toString()));
                }
            }
        }
    }

    private void execPeriodCommands() {
        RustFactory factory = new RustFactory();
        for (AbstractCommand command : periodicCommands) {
            for (ServerHandler serverHandler : this.serverPool.getServers()) {
                if (serverHandler.getStatus() == ServerStatus.STATUS_AUTH_SUCCESS) {
                    // Builds a new instance per server because sendCommand sets the version and
                    // connection type on the command object. Example: two authenticated servers
                    // get four commands, first both status commands, then both player-list
                    // commands.
                    serverHandler.doCommand(factory.getCommandObjectByString(command.getClass().getSimpleName()));
                    Rcon.logger.log(Level.INFO, String.format("[PERIODIC] Adding command '%s' on server '%s' to command pool", command.getClass().getSimpleName(), serverHandler.getHandledRustServer().toString()));
                }
            }
        }
    }

    @Override
    public void run() {
        setName(this.getClass().getSimpleName());

        while (enabled) {
            exec();

            try {
                sleep(SERVICE_LOOP_DELAY);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        Rcon.logger.log(Level.INFO, "Exited.");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
