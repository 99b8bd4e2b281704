/*
 * Opens the chat copy action mode when a chat row is long-pressed, and hands the pressed ChatEntry
 * to a new ChatEntryActionModeCallback.
 */
package de.dalnevex.rustdroid.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalnevex.rustdroid.ui.serverdetail.model.ChatEntry;

public class ChatListItemContextListener implements AdapterView.OnItemLongClickListener {

    private final Activity activity;
    private final ListView listView;

    public ChatListItemContextListener(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the stored ListView, and the cast assumes every item in that
        // list is a ChatEntry.
        final ChatEntry chatEntry = (ChatEntry)this.listView.getItemAtPosition(position);
        this.activity.startActionMode(new ChatEntryActionModeCallback(activity, chatEntry));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
