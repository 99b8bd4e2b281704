/*
 * Sends a console command teleporting one player to another, with the command text built from a
 * string resource and passed to the raw-command task.
 */
package de.dalnevex.rustdroid.network.server.commands;

import android.util.Log;

import de.dalnevex.rustdroid.AppConfig;
import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.RawCommandTask;
import de.dalnevex.rustdroid.utils.AsyncCallback;

public class TeleportToPlayerTask extends RawCommandTask {
    private static final String TAG = TeleportToPlayerTask.class.getSimpleName();

    public TeleportToPlayerTask(String playerName, String targetPlayerName, AsyncCallback<Server, Void, String> callback) {
        super(parseCommand(playerName, targetPlayerName), callback);
    }

    /**
     * Static because it runs inside the super(...) argument; both names go into the template as
     * given, and AppConfig.CURRENT_ACTIVITY must be set.
     */
    private static String parseCommand(String playerName, String targetPlayerName) {
        String command = AppConfig.CURRENT_ACTIVITY.getString(R.string.command_teleport_to_player, playerName, targetPlayerName);
        Log.d(TAG, command);
        return command;
    }
}
