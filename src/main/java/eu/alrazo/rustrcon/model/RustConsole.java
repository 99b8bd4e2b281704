/*
 * Keeps an ordered list of console lines. Each added line is filtered, then formatted, dropped if
 * its text is empty, and appended. When a callback is installed, the line is then passed to the
 * callback along with the payload given at install time.
 */
package eu.alrazo.rustrcon.model;

import eu.alrazo.rustrcon.filter.ConsoleTrashFilter;
import eu.alrazo.rustrcon.formatter.RustConsoleLineFormatter;

import java.util.LinkedList;

public class RustConsole {

  protected LinkedList lines = new LinkedList();
  protected RustDataCallback callback;
  protected long callbackPayload;

  public void add(RustConsoleLine line) {
    line = filter(line);
    line = format(line);
    if (line.isEmpty()) {
      return;
    }
    lines.addLast(line);
    if (callback != null) {
      // The callback gets the result of a further RustConsoleLineFormatter pass. If that result
      // has no text, nothing is sent, although the line is already stored.
      line = new RustConsoleLineFormatter(line).get();
      if (line.getContent().length() > 0) {
        String[] payload = new String[]{line.getContent()};
        callback.dataInserted(payload);
        callback.dataTypeInserted(line, callbackPayload);
      }
    }
  }

  public RustConsoleLine format(RustConsoleLine line) {
    return RustConsoleLineFormatter.formatLine(line);
  }

  public LinkedList getEntries() {
    return lines;
  }

  public int getEntryCount() {
    return lines.size();
  }

  public void installCallback(RustDataCallback callback, long payload) {
    this.callback = callback;
    callbackPayload = payload;
  }

  public RustConsoleLine filter(RustConsoleLine line) {
    line.getContent();

    return new ConsoleTrashFilter(line).get();
  }


}
