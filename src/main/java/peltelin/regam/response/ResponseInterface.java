/*
 * Contract for responses: parse them, report parse success and hold the sent command.
 */
package peltelin.regam.response;

import peltelin.regam.entity.command.AbstractCommand;

public interface ResponseInterface {
    public boolean getParseSuccess();

    public AbstractCommand getSentCommand();

    public AbstractResponse parse();

    public void setSentCommand(AbstractCommand command);

    public String toString();
}
