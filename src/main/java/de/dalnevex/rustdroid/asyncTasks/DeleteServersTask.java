/*
 * Deletes a list of servers off the UI thread: AsyncTask runs doInBackground on a worker thread,
 * which hands each server in turn to the shared RustRconService instance.
 */
package de.dalnevex.rustdroid.asyncTasks;

import android.os.AsyncTask;

import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import java.util.ArrayList;

public class DeleteServersTask extends AsyncTask<ArrayList<Server>, Void, Void> {

    private static final String TAG = DeleteServersTask.class.getSimpleName();

    @Override
    protected Void doInBackground(ArrayList<Server>... params) {
        ArrayList<Server> servers = params[0];

        // A null or empty list does nothing, and only the first argument given to execute is read.
        if (servers != null && servers.size() > 0) {
            for (Server server : servers) {
                RustRconService.getInstance().deleteServer(server);
            }

            String.format("Deleted %d servers from lib", servers.size());
        }

        return null;
    }

}
