package peltelin.regam.service.parser;

import peltelin.regam.entity.ConsoleLinePaket;
import peltelin.regam.entity.command.game.rust.RustAbstractCommand;

/**
 * Tells whether a console packet (id 0, type 4) is the reply to the active command. Servers that
 * echo the command's id answer with that id, so their console packets are never replies.
 */
public class PaketVersionDetector
{
    public boolean isExperimentalSentCommandResponse(ConsoleLinePaket consoleLinePaket, RustAbstractCommand command)
    {
        return consoleLinePaket.id == command.getSentId();
    }
}
