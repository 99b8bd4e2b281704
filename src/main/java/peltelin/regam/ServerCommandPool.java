/*
 * First-in, first-out queue of commands waiting to be sent, backed by a synchronized linked list
 * that the handler thread pops from while other threads add to it.
 */
package peltelin.regam;

import peltelin.regam.entity.command.AbstractCommand;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ServerCommandPool {

    protected volatile List<AbstractCommand> commands = Collections.synchronizedList(new LinkedList<AbstractCommand>());

    public ServerCommandPool() {
    }

    public void add(AbstractCommand command) {
        commands.add(command);
    }

    public boolean areCommandsAvailable() {
        return commands.size() > 0;
    }

    public void clear() {
        commands.clear();
    }

    /**
     * Takes the oldest command. On an empty pool remove(0) throws IndexOutOfBoundsException, so
     * callers check areCommandsAvailable first.
     */
    public AbstractCommand popCommand() {
        return commands.remove(0);
    }

}
