/*
 * Sends an airdrop command over a preset RCON connection on a background thread and reports true
 * or false to the callback on the UI thread. The caller must call setRcon before execute. On any
 * thrown failure the connection is shut down, so the next getRconConnection replaces it.
 */
package de.dalnevex.rustdroid.network.server;

import android.os.AsyncTask;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustAirdropCommand;
import eu.alrazo.rustrcon.model.RustPlayer;
import eu.alrazo.rustrcon.response.RustResponse;
import eu.alrazo.rustrcon.response.RustTimeoutResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that handles airdrop requests in a seperate thread and callsback the caller when it is done.
 */
public class AirdropTask extends AsyncTask<Server, Void, Boolean>
{
	private static final String TAG = AirdropTask.class.getSimpleName();
	private AsyncCallback<Server, Void, Boolean> callback;
	private RustRcon rcon;
	
	public AirdropTask(AsyncCallback<Server, Void, Boolean> callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(Server... servers)
	{
		final Server server = servers[0];
		// Failures record a latency of -1 on this ServerData, but the task returns only a Boolean.
		ServerData serverData = new ServerData();
		serverData.queryServer = server;
		try {
			
			if (rcon == null) {
				throw new Exception("rcon connection is not set!");
			}
			
			RustAirdropCommand airdropCommand = new RustAirdropCommand();
			RustResponse res = rcon.doCommand(airdropCommand).getResponse();
			
			// A timeout returns false without shutting the connection down. Any other response
			// type counts as success.
			if (res instanceof RustTimeoutResponse) {
				return false;
			}
			Log.d(TAG, res.toString());
			return true;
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
		return false;
	}
	
	/**
	 * Copies name, Steam64 ID, connect time and ping from each RustPlayer into a new PlayerData,
	 * keeping the list order. An empty input gives an empty list.
	 */
	private List<PlayerData> parsePlayers(List<RustPlayer> rustPlayers)
	{
		List<PlayerData> players = new ArrayList<>();
		for (RustPlayer rustPlayer : rustPlayers) {
			PlayerData player = new PlayerData();
			player.name = rustPlayer.getName();
			player.steamID = rustPlayer.getSteam64();
			player.connectTime = rustPlayer.getConnectTime();
			player.ping = rustPlayer.getPing();
			players.add(player);
		}
		return players;
	}
	
	@Override
	protected void onPostExecute(Boolean dropped)
	{
		super.onPostExecute(dropped);
		// The callback is called without a null check, so the constructor must receive a non-null
		// callback.
		callback.onPostExecute(dropped);
	}
	
	public void setRcon(RustRcon rcon)
	{
		this.rcon = rcon;
	}
}
