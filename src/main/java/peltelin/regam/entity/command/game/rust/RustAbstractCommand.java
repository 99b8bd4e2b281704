/*
 * Base for the concrete commands in this package, adding a sent id and a version to
 * AbstractCommand's state. Each subclass sets its query in its constructor and overrides
 * parseResponse to build its own response type, then calls this class's parseResponse, which
 * parses that response and links it back to the command.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.entity.ConnectionType;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.response.AbstractResponse;

public abstract class RustAbstractCommand extends AbstractCommand implements RustCommandInterface {

    /**
     * Values for the version field, which stays at 0, VERSION_EXPERIMENTAL, unless setVersion is
     * called.
     */
    public static final int VERSION_EXPERIMENTAL = 0;
    public static final int VERSION_LEGACY = 1;

    /**
     * Stored by setSentId and returned by getSentId; the copy constructor does not carry it over,
     * so a copy starts at 0.
     */
    protected int sentId;
    protected int version;

    public RustAbstractCommand() {
        super();
    }

    public RustAbstractCommand(RustAbstractCommand rustAbstractCommand) {
        super(rustAbstractCommand);
        this.version = rustAbstractCommand.version;
    }

    @Override
    public CommandCallback getCommandCallback() {
        return this.commandCallback;
    }

    @Override
    public String getQuery() {

        return super.getQuery();
    }

    @Override
    public AbstractResponse getResponse() {
        return this.response;
    }

    @Override
    public int getSentId() {
        return this.sentId;
    }

    @Override
    public void parseResponse(String raw) {
        this.response.parse();
        this.response.setSentCommand(this);
    }

    @Override
    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public void setSentId(int sentId) {
        this.sentId = sentId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
