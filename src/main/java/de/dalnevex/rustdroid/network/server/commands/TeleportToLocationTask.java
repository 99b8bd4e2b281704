/*
 * Sends a teleport-to-position console command for a player, formatting the target coordinates
 * into a string resource and passing the finished text to the raw-command task.
 */
package de.dalnevex.rustdroid.network.server.commands;

import android.util.Log;

import de.dalnevex.rustdroid.AppConfig;
import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.model.maps.MapLocation;
import de.dalnevex.rustdroid.network.server.RawCommandTask;
import de.dalnevex.rustdroid.utils.AsyncCallback;

public class TeleportToLocationTask extends RawCommandTask {
    private static final String TAG = TeleportToLocationTask.class.getSimpleName();

    public TeleportToLocationTask(String playerNamer, MapLocation mapLocation, AsyncCallback<Server, Void, String> callback) {
        super(parseCommand(playerNamer, mapLocation), callback);
    }

    private static String parseCommand(String playerNamer, MapLocation mapLocation) {
        // Casting drops the fraction toward zero, so x 12.9 becomes 12 and -3.7 becomes -3; the
        // command carries whole numbers only.
        int x = (int) mapLocation.x;
        int y = (int) mapLocation.y;
        int z = (int) mapLocation.z;
        // Needs AppConfig.CURRENT_ACTIVITY to be set, because the template is read from it before
        // the task exists.
        String command = AppConfig.CURRENT_ACTIVITY.getString(R.string.command_teleport_to_position, playerNamer, x, y, z);
        Log.d(TAG, command);
        return command;
    }
}
