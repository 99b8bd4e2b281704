/*
 * Keeps every server handler in a synchronized list. add creates, enables and starts a
 * RustServerHandler. del resets and stops one handler, and shutdown stops every handler and waits
 * for its thread.
 */
package peltelin.regam;

import peltelin.regam.entity.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ServerPool {

    protected volatile List<ServerHandler> serverList = new LinkedList<>();

    public ServerPool() {
        // Replaces the field's initial LinkedList with a synchronized list, so single add and
        // remove calls run under the list's lock.
        this.serverList = Collections.synchronizedList(new ArrayList<ServerHandler>());
    }

    public void add(Server server, ServerSettings serverSettings) {
        ServerHandler handler = new RustServerHandler(server, serverSettings);
        serverList.add(handler);
        // enabled must be true before start; otherwise run's loop condition fails on its first
        // check and the thread ends at once.
        handler.setEnabled(true);
        handler.start();
    }

    public void del(Server server) {
        ServerHandler currentServerHandler = this.getServer(server);
        if (currentServerHandler != null) {
            // reset disconnects and clears the queued commands; clearing enabled then makes the
            // thread leave its loop.
            currentServerHandler.reset();
            currentServerHandler.setEnabled(false);
            if (!serverList.remove(currentServerHandler)) {
                throw new RuntimeException("Failed to delete server!");
            }
        }
    }

    public boolean doesServerExists(Server server) {
        return this.getServer(server) != null;
    }

    public ServerHandler getServer(Server server) {
        for (ServerHandler serverHandler : this.serverList) {
            // Calls Server.equals(Server), which matches on ip, port and password. The method
            // returns null when no handler matches.
            if (serverHandler.getHandledRustServer().equals(server)) {
                return serverHandler;
            }
        }
        return null;
    }

    /**
     * A copy, taken under the list's lock, so callers can iterate it while servers are added or
     * deleted.
     */
    public List<ServerHandler> getServers() {
        return new ArrayList<>(serverList);
    }

    public void shutdown() {
        for (ServerHandler serverHandler : serverList) {
            serverHandler.setEnabled(false);
            try {
                // Waits for the handler's thread to finish its current pass and disconnect.
                serverHandler.join();
            } catch (InterruptedException e) {
                serverHandler.interrupt();
            }
        }
    }

}
