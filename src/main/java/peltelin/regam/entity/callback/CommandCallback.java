/*
 * Listener told that a command either finished or failed, receiving the command object itself in
 * both cases.
 */
package peltelin.regam.entity.callback;

import peltelin.regam.entity.command.AbstractCommand;

public interface CommandCallback {

    void onFinish(AbstractCommand command);

    void onFailed(AbstractCommand command);

}
