/*
 * Drives the contextual action bar for a long-pressed console row. It inflates the console item
 * menu and copies either the full rendering or the text-only rendering of the held entry to the
 * system clipboard through ConsoleMessageFormatter. It follows the same order of steps as the chat
 * version, but offers two copy options instead of three.
 */
package de.dalnevex.rustdroid.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;
import de.dalnevex.rustdroid.utils.ConsoleMessageFormatter;

public class ConsoleEntryActionModeCallback implements ActionMode.Callback {

    /**
     * The label goes on the clip as its description; it is not part of the copied text.
     */
    private static final String CONTEXT_CLIP_LABEL = "console message";

    private final Activity activity;
    private final ConsoleEntry consoleEntry;

    public ConsoleEntryActionModeCallback(Activity activity, ConsoleEntry consoleEntry) {
        this.activity = activity;
        this.consoleEntry = consoleEntry;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        String message = null;
        switch (item.getItemId()) {
            case R.id.server_detail_console_item_context_copy:
                message = new ConsoleMessageFormatter(consoleEntry).getAll();
                break;
            case R.id.server_detail_console_item_context_copy_text:
                message = new ConsoleMessageFormatter(consoleEntry).getText();
                break;
            default:
                // Items this callback does not know return false, so the mode stays open and the
                // click goes elsewhere.
                return false;
        }

        // The bar is closed first, so it goes away even if the clipboard cannot be reached.
        mode.finish();
        // If the activity is null, or the formatter returns null, nothing is put on the clipboard,
        // but the click still counts as handled.
        if(message != null && this.activity != null) {
            ClipboardManager clipboardManager = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(CONTEXT_CLIP_LABEL, message));
            }
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.server_detail_console_item_context, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the menu inflated in onCreateActionMode is shown as is and never
        // updated.
        return false;
    }
}
