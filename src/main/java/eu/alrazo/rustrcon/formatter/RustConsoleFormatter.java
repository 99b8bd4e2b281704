package eu.alrazo.rustrcon.formatter;

import eu.alrazo.rustrcon.model.RustConsole;
import eu.alrazo.rustrcon.model.RustConsoleLine;

import java.util.Iterator;

public class RustConsoleFormatter
    {
        protected RustConsole console;

        public RustConsoleFormatter(RustConsole console)
        {
            this.console = console;
        }

        public String[] get(int limit)
        {
            return getLastLines(limit,get());
        }

        /**
         * The array is sized from the entry count before iterating. formatLine works on each
         * stored line in place; lines that are already formatted stay as they are.
         */
        public String[] get()
        {
            String[] ret = new String[console.getEntryCount()];
            int i = 0;
            Iterator iterLines = console.getEntries().iterator();
            while (iterLines.hasNext())
            {
                RustConsoleLine line = RustConsoleLineFormatter.formatLine((RustConsoleLine) iterLines.next());
                ret[i] = line.getContent();
                i++;
            }
            return ret;
        }

        /**
         * Keeps the last limit entries. If limit is at least the length, the input is returned
         * unchanged; a limit of 0 on a non-empty array gives null.
         */
        public static String[] getLastLines(int limit,String[] ret)
        {
            String[] lastLines = new String[limit];
            if( limit < ret.length)
            {
                if(limit <= 0)
                    ret = null;
                else
                {

                    lastLines[0] = new String();
                    // With 5 entries and limit 2 this copies ret[3] and ret[4] into lastLines[0]
                    // and lastLines[1].
                    for(int i = ret.length - limit; i < ret.length ;i++)
                    {
                        lastLines[i - (ret.length - limit)] = ret[i];
                    }
                    ret = lastLines;
                }

            }

            return ret;
        }
    }
