package eu.alrazo.rustrcon.formatter;

import eu.alrazo.rustrcon.model.RustConsoleLine;

public class RustConsoleLineFormatter
    {
        protected RustConsoleLine line;

        public RustConsoleLineFormatter(RustConsoleLine line)
        {
            this.line = line;
        }

        public RustConsoleLine get()
        {
            return formatLine(line);
        }

        /**
         * Changes the given line itself and returns it; "%s" turns null content into "null" before
         * the newline is added.
         */
        public static RustConsoleLine formatLine(RustConsoleLine line)
        {
            line.setContent(String.format("%s",line.getContent())+"\n");
            return line;
        }
    }
