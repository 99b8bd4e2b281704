/*
 * Appends a newline to a console line's content in place and returns the same object, passing null
 * straight through; for example content "ok" becomes "ok\n", and null content becomes "null\n".
 */
package peltelin.regam.formatter;

import peltelin.regam.entity.ConsoleLine;

public class ConsoleLineFormatter
{


    protected ConsoleLine line;


    public ConsoleLineFormatter(ConsoleLine line)
    {
        this.line = line;
    }

    public static ConsoleLine formatLine(ConsoleLine consoleLine)
    {
        if (consoleLine == null)
        {
            return null;
        }
        consoleLine.setContent(String.format("%s", consoleLine.getContent()) + "\n");

        return consoleLine;
    }

}
