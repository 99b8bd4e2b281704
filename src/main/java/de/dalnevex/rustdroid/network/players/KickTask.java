/*
 * Sends a kick for one player's Steam ID over an RCON connection on a background thread, then
 * reports success to an optional callback on the UI thread. setRcon must be called before execute.
 * Without it the task fails and reports false.
 */
package de.dalnevex.rustdroid.network.players;

import android.os.AsyncTask;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustKickCommand;
import eu.alrazo.rustrcon.response.RustKickResponse;
import eu.alrazo.rustrcon.response.RustResponse;
import eu.alrazo.rustrcon.response.RustTimeoutResponse;

/**
 * Task that handles player kick requests in a seperate thread and callsback the caller when it is done.
 */
public class KickTask extends AsyncTask<PlayerData, Void, Boolean>
{
	private static final String TAG = KickTask.class.getSimpleName();
	private AsyncCallback<PlayerData, Void, Boolean> callback;
	
	private RustRcon rcon;
	private Server mServer;
	
	public KickTask(Server server, AsyncCallback<PlayerData, Void, Boolean> callback)
	{
		this.callback = callback;
		this.mServer = server;
	}
	
	@Override
	protected Boolean doInBackground(PlayerData... playerDatas)
	{
		// Only the first PlayerData is used. Any extra arguments are ignored.
		final PlayerData player = playerDatas[0];
		try {
			
			if (rcon == null) {
				throw new Exception("rcon connection is not set!");
			}
			
			RustKickCommand cmd = new RustKickCommand(player.steamID);
			RustResponse res = rcon.doCommand(cmd).getResponse();
			
			// A timeout counts as failure and leaves the connection open.
			if (res instanceof RustTimeoutResponse) {
				return false;
			}
			
			// Any reply that is not a timeout is cast to a kick response. A different type throws
			// ClassCastException, which the generic catch turns into false after shutting the
			// connection down.
			RustKickResponse kick = (RustKickResponse) res;
			
			Log.d(TAG, "toString(): " + kick.toString());
			Log.d(TAG, "Response: " + kick.getResponse());
			
			return true;
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Server offline?" + mServer, e);
			rcon.shutdown();
		} catch (Exception e) {
			Log.w(TAG, "Server offline?" + mServer, e);
			if (rcon != null) rcon.shutdown();
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean kicked)
	{
		super.onPostExecute(kicked);
		
		// The callback is optional, so a null callback simply gets no result.
		if (callback != null) {
			callback.onPostExecute(kicked);
		}
	}
	
	public void setRcon(RustRcon rcon)
	{
		this.rcon = rcon;
	}
}
