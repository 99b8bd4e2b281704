/*
 * Turns one chat entry into copyable strings: the time, sender and message together, the sender
 * and message, the message alone, or just the formatted time. The timestamp getters build a new
 * formatter on each call and use the device's default time zone.
 */
package de.dalnevex.rustdroid.utils;

import de.dalnevex.rustdroid.ui.serverdetail.model.ChatEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChatMessageFormatter {

    private final ChatEntry chatEntry;

    public ChatMessageFormatter(ChatEntry chatEntry) {
        this.chatEntry = chatEntry;
    }

    public String getAll() {
        // The timestamp is treated as whole seconds since the epoch. Widening to long before
        // multiplying by 1000 stops a value such as 1400000000 s from overflowing int when it
        // becomes 1400000000000 ms.
        Date date = new Date(((long)chatEntry.getTimestamp().intValue()) * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        // Produces "[yyyy-MM-dd HH:mm:ss][sender] message", which is the time stamp followed by
        // the same text that getText returns.
        return String.format("[%s][%s] %s", dateFormat.format(date), chatEntry.getSender(), chatEntry.getMessage());
    }

    public String getFormattedDate() {
        Date date = new Date(((long)chatEntry.getTimestamp().intValue()) * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    public String getMessage() {
        return chatEntry.getMessage();
    }

    /**
     * A null sender or message shows up as the text "null" here, because String.format writes
     * nulls that way.
     */
    public String getText() {
        return String.format("[%s] %s", chatEntry.getSender(), chatEntry.getMessage());
    }

}
