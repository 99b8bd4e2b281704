/*
 * Wraps one console entry and builds its display strings anew on each call from its payload and
 * timestamp.
 */
package de.dalnevex.rustdroid.utils;

import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats a console entry as text for display or copying, like ChatMessageFormatter does for chat.
 */
public class ConsoleMessageFormatter {

    private final ConsoleEntry consoleEntry;

    public ConsoleMessageFormatter(ConsoleEntry consoleEntry) {
        this.consoleEntry = consoleEntry;
    }

    public String getAll() {
        return String.format("[%s] %s", getFormattedDate(), consoleEntry.getPlayload());
    }

    public String getFormattedDate() {
        // The timestamp is in seconds: 90 becomes 90000 ms, shown as 00:01:30 on the epoch's first
        // day in a UTC zone.
        Date date = new Date(((long)consoleEntry.getTimestamp().intValue()) * 1000);
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    public String getText() {
        return consoleEntry.getPlayload();
    }

}
