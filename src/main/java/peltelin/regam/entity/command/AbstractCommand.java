/*
 * Base state shared by commands sent to a server: the query text, a target server id, a sent flag,
 * the connection type, a callback and the parsed response. Subclasses set the query in their
 * constructors and, in parseResponse, create their own response object before delegating here,
 * where it is parsed and linked back to this command. The callback is only stored and returned;
 * notifying it is left to the callers.
 */
package peltelin.regam.entity.command;

import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.response.AbstractResponse;

public abstract class AbstractCommand implements CommandInterface {

    protected ConnectionType connectionType;
    protected boolean hasSent;
    /**
     * Marked volatile so a response assigned on one thread is visible to another thread calling
     * getResponse.
     */
    protected volatile AbstractResponse response;
    protected String query;
    protected long mServerId;
    protected CommandCallback commandCallback;

    public AbstractCommand() {

    }

    /**
     * Copies only the query, server id and callback; connection type, sent flag and response start
     * at their defaults in the new command.
     */
    public AbstractCommand(AbstractCommand abstractCommand) {
        this.query = abstractCommand.query;
        this.mServerId = abstractCommand.mServerId;
        this.commandCallback = abstractCommand.commandCallback;
    }

    public CommandCallback getCommandCallback() {
        return this.commandCallback;
    }

    @Override
    public boolean getHasSent() {
        return this.hasSent;
    }

    @Override
    public String getQuery() {

        return query;
    }

    @Override
    public AbstractResponse getResponse() {
        return this.response;
    }

    /**
     * The raw text is not read here, so response must already be assigned, or parse() throws a
     * NullPointerException; subclasses assign it just before calling this.
     */
    @Override
    public void parseResponse(String raw) {
        this.response.parse();
        this.response.setSentCommand(this);
    }

    public void setCallbackListener(CommandCallback callback) {
        this.commandCallback = callback;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public void setHasSent(boolean state) {
        this.hasSent = state;
    }

    @Override
    public void setResponse(AbstractResponse abstractResponse) {
        this.response = abstractResponse;
    }

}
