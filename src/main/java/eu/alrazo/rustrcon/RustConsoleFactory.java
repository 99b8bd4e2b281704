/*
 * Chooses the line type by matching the entire content against the chat regular expression, so
 * chat lines get the chat subclass and all others the plain line type.
 */
package eu.alrazo.rustrcon;

import eu.alrazo.rustrcon.model.ConsoleLinePaket;
import eu.alrazo.rustrcon.model.RustConsoleChatLine;
import eu.alrazo.rustrcon.model.RustConsoleLine;

/**
 * Creates a chat line or a plain console line depending on the line's content.
 */
public class RustConsoleFactory
{
    public static RustConsoleLine getLineForPaket(ConsoleLinePaket p)
    {
        if(p.content.matches(RustConsoleChatLine.REGEX_CHECK))
            return new RustConsoleChatLine(p);

        return new RustConsoleLine(p);
    }

    /**
     * Wraps a bare string in a new packet so text not read from the server goes through the same
     * check; String.matches needs the whole content to match, not just part of it.
     */
    public static RustConsoleLine getLineForString(String content)
    {
        ConsoleLinePaket p = new ConsoleLinePaket();
        p.content = content;
        if(p.content.matches(RustConsoleChatLine.REGEX_CHECK))
            return new RustConsoleChatLine(p);

        return new RustConsoleLine(p);
    }
}
