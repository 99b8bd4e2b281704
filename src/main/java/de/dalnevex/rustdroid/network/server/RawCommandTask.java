/*
 * Sends an arbitrary console command string over a preset RCON connection on a background thread
 * and hands the reply text to the callback on the UI thread. A failed send gives the callback
 * null, and the connection is shut down so it gets replaced later.
 */
package de.dalnevex.rustdroid.network.server;

import android.os.AsyncTask;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustRawCommand;
import eu.alrazo.rustrcon.response.RustResponse;

/**
 * Task that sends a raw console command in a seperate thread and callsback the caller when it is done.
 */
public class RawCommandTask extends AsyncTask<Server, Void, String>
{
	private static final String TAG = RawCommandTask.class.getSimpleName();
	private AsyncCallback<Server, Void, String> callback;
	private RustRcon rcon;
	private String command;
	
	public RawCommandTask(String command, AsyncCallback<Server, Void, String> callback)
	{
		this.callback = callback;
		this.command = command;
	}
	
	@Override
	protected String doInBackground(Server... servers)
	{
		final Server server = servers[0];
		ServerData serverData = new ServerData();
		serverData.queryServer = server;
		// Nothing checks rcon before use here. If setRcon was not called, the NullPointerException
		// lands in the generic catch, the null guard skips shutdown, and null is returned.
		try {
			RustRawCommand rustRawCommand = new RustRawCommand(command);
			RustResponse res = rcon.doCommand(rustRawCommand).getResponse();
			Log.d(TAG, res.toString());
			// Whatever response type comes back, including a timeout, its toString text is
			// returned as the result.
			return res.toString();
			
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Server offline?" + server, e);
			serverData.latency = -1;
			rcon.shutdown();
		} catch (Exception e) {
			Log.w(TAG, "Could not query server: " + server, e);
			serverData.latency = -1;
			if (rcon != null) rcon.shutdown();
		}
		Log.d(TAG, "All done!");
		return null;
	}
	
	@Override
	protected void onPostExecute(String response)
	{
		super.onPostExecute(response);
		// The callback is called unchecked, so it must not be null.
		callback.onPostExecute(response);
	}
	
	public void setRcon(RustRcon rcon)
	{
		this.rcon = rcon;
	}
}
