/*
 * Opens the console copy action mode when a console row is long-pressed, and passes the pressed
 * entry to a new ConsoleEntryActionModeCallback.
 */
package de.dalnevex.rustdroid.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dalnevex.rustdroid.ui.serverdetail.adapter.ConsoleAdapter;
import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;

public class ConsoleListItemContextListener implements AdapterView.OnItemLongClickListener {

    public static final String TAG = ConsoleListItemContextListener.class.getCanonicalName();
    private final Activity activity;
    private final ListView listView;

    public ConsoleListItemContextListener(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the chat listener, this reads the entry through the adapter. The cast fails with
        // a ClassCastException if the list is backed by any adapter other than ConsoleAdapter.
        ConsoleAdapter adapter = (ConsoleAdapter)this.listView.getAdapter();
        ConsoleEntry consoleEntry = adapter.getItem(position);
        this.activity.startActionMode(new ConsoleEntryActionModeCallback(activity, consoleEntry));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;

    }
}
