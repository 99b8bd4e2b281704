/*
 * Cleans console lines by passing them through ConsoleTrashFilter and then ConsoleLineFormatter.
 */
package peltelin.regam.entity;

import peltelin.regam.filter.ConsoleTrashFilter;
import peltelin.regam.formatter.ConsoleLineFormatter;

public class Console {

    public ConsoleLine filter(ConsoleLine line) {
        return new ConsoleTrashFilter(line).get();
    }

    public ConsoleLine format(ConsoleLine line) {
        return ConsoleLineFormatter.formatLine(line);
    }

    /**
     * Returns null for a null input, and also when filtering and formatting leave null or empty
     * content. A non-null result therefore always has content.
     */
    public ConsoleLine getFormattedLine(ConsoleLine line) {
        if (line == null) {
            return null;
        }
        ConsoleLine formattedLine = format(filter(line));
        if (formattedLine != null && !formattedLine.isEmpty()) {
            return formattedLine;
        }
        return null;
    }

}
