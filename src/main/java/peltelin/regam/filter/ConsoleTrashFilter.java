/*
 * Checks each console line against the Rust response guesser and returns null for any line it
 * recognizes, otherwise the same line unchanged, so callers must handle null.
 */
package peltelin.regam.filter;

import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.response.game.rust.RustResponseGuesser;

public class ConsoleTrashFilter
{


    protected ConsoleLine in;

    public ConsoleTrashFilter(ConsoleLine in)
    {
        this.in = in;
    }

    public ConsoleLine get()
    {
        RustResponseGuesser guesser = new RustResponseGuesser(in.getContent());
        if (guesser.getGuessedResponse() != null)
        {
            return null;
        }

        return in;
    }

}
