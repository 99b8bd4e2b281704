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
         * the newline is added. An empty line (one the trash filter cleared) and a line that already
         * ends with a newline are left as they are, so formatting a line again changes nothing.
         */
        public static RustConsoleLine formatLine(RustConsoleLine line)
        {
            String content = String.format("%s",line.getContent());
            line.setContent(content.isEmpty() || content.endsWith("\n") ? content : content+"\n");
            return line;
        }
    }
