/*
 * Base for a server's list of commands, which ServicesHandler queues once the server
 * authenticates. The list starts empty and getCommands returns the list itself, so changes made
 * through it persist.
 */
package peltelin.regam.entity;

import peltelin.regam.entity.command.AbstractCommand;

import java.util.ArrayList;

public abstract class Perform {

    protected Server performServer;
    protected ArrayList<AbstractCommand> commands;

    public Perform(Server performServer) {
        this.performServer = performServer;
        commands = new ArrayList<>();
    }

    public ArrayList<AbstractCommand> getCommands() {
        return commands;
    }

}
