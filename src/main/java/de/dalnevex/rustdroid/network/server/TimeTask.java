/*
 * Asks one server for its in-game time over an RCON connection on a background thread and hands
 * the value to a callback on the UI thread. setRcon must be called before execute, and the
 * connection is shut down when the query throws.
 */
package de.dalnevex.rustdroid.network.server;

import android.os.AsyncTask;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustTimeCommand;
import eu.alrazo.rustrcon.response.RustResponse;
import eu.alrazo.rustrcon.response.RustTimeResponse;
import eu.alrazo.rustrcon.response.RustTimeoutResponse;

public class TimeTask extends AsyncTask<Server, Void, Float> {
    private static final String TAG = TimeTask.class.getSimpleName();

    private AsyncCallback<Server, Void, Float> callback;
    private RustRcon rcon;

    public TimeTask(AsyncCallback<Server, Void, Float> callback) {
        this.callback = callback;
    }

    @Override
    protected Float doInBackground(Server... params) {
        // Only the first server passed to execute is used; it appears only in log messages.
        Server server = params[0];
        try {
            if (rcon == null) {
                // A missing connection is thrown on purpose so it lands in the generic catch below
                // and ends with 0.
                throw new Exception("rcon connection is not set!");
            }
            RustTimeCommand rustTimeCommand = new RustTimeCommand();
            RustResponse res = rcon.doCommand(rustTimeCommand).getResponse();
            if (res instanceof RustTimeoutResponse) {
                // A timeout is not an error here; it simply reports 0 as the time.
                return 0F;
            } else{
                Log.d(TAG, res.toString());
                return ((RustTimeResponse) res).getCurrentTime();
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Server offline?" + server, e);
            if (rcon != null) rcon.shutdown();
        } catch (Exception e) {
            Log.w(TAG, "Could not query server: " + server, e);
            if (rcon != null) rcon.shutdown();
        }

        // Every failure path ends here with 0, so the callback sees 0 for a timeout, a missing
        // connection or an error, as well as for a real reported time of 0.
        Log.d(TAG, "All done!");
        return 0F;
    }

    @Override
    protected void onPostExecute(Float time) {
        super.onPostExecute(time);
        callback.onPostExecute(time);
    }

    public void setRcon(RustRcon rcon) {
        this.rcon = rcon;
    }
}
