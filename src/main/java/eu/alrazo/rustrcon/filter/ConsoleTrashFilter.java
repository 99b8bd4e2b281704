/*
 * Clears a console line in place when the response guesser returns a response for its content, and
 * returns the same line object either way.
 */
package eu.alrazo.rustrcon.filter;

import eu.alrazo.rustrcon.model.RustConsoleLine;
import eu.alrazo.rustrcon.response.RustResponseGuesser;

public class ConsoleTrashFilter
{
    protected RustConsoleLine in;

    public ConsoleTrashFilter(RustConsoleLine line)
    {
        this.in = line;
    }

    public RustConsoleLine get()
    {
        RustResponseGuesser guesser = new RustResponseGuesser(in.getContent());
        if(guesser.getGuessedResponse() != null)
        {
            in.clear();
        }
        return in;
    }
}
