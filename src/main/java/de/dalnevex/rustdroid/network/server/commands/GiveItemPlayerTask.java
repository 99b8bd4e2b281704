/*
 * Sends the give-item console command for a player by handing a command text, built from a string
 * resource with player name, item name and count, to the raw-command task.
 */
package de.dalnevex.rustdroid.network.server.commands;

import android.util.Log;

import de.dalnevex.rustdroid.AppConfig;
import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.RawCommandTask;
import de.dalnevex.rustdroid.utils.AsyncCallback;

public class GiveItemPlayerTask extends RawCommandTask {
    private static final String TAG = GiveItemPlayerTask.class.getSimpleName();

    public GiveItemPlayerTask(String playerName, String itemName, int count, AsyncCallback<Server, Void, String> callback) {
        super(parseCommand(playerName, itemName, count), callback);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists;
     * AppConfig.CURRENT_ACTIVITY must be set, since the template is read from it.
     */
    private static String parseCommand(String playerName, String itemName, int count) {
        String command = AppConfig.CURRENT_ACTIVITY.getString(R.string.command_give_item_to_player, playerName, itemName, count);
        Log.d(TAG, command);
        return command;
    }
}
