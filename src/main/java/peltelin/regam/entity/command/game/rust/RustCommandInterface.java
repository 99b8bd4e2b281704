/*
 * Extends the command contract with a numeric sent id that can be stored and read back.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.entity.command.CommandInterface;

public interface RustCommandInterface extends CommandInterface {

    int getSentId();

    void setSentId(int sentId);

}
