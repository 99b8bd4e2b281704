/*
 * Sends the "quit" console command to a server over a preset RCON connection on a background
 * thread and reports true or false to the callback on the UI thread. setRcon must be called before
 * execute, and the callback must not be null.
 */
package de.dalnevex.rustdroid.network.server;

import android.os.AsyncTask;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustRawCommand;
import eu.alrazo.rustrcon.model.RustPlayer;
import eu.alrazo.rustrcon.response.RustResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that sends the quit command to a server in a seperate thread and callsback the caller when it is done.
 */
public class RestartTask extends AsyncTask<Server, Void, Boolean>
{
	private static final String TAG = RestartTask.class.getSimpleName();
	private AsyncCallback<Server, Void, Boolean> callback;
	private RustRcon rcon;
	
	public RestartTask(AsyncCallback<Server, Void, Boolean> callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(Server... servers)
	{
		final Server server = servers[0];
		ServerData serverData = new ServerData();
		serverData.queryServer = server;
		try {
			
			RustRawCommand rawCommand = new RustRawCommand("quit");
			// The response type is not checked here. Any reply, a timeout included, returns true.
			// Only a thrown exception gives false.
			RustResponse res = rcon.doCommand(rawCommand).getResponse();
			Log.d(TAG, res.toString());
			return true;
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Server offline?" + server, e);
			serverData.latency = -1;
			rcon.shutdown();
		} catch (Exception e) {
			// A missing connection shows up here as a NullPointerException. The guard then skips
			// shutdown.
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
	protected void onPostExecute(Boolean restarted)
	{
		super.onPostExecute(restarted);
		callback.onPostExecute(restarted);
	}
	
	public void setRcon(RustRcon rcon)
	{
		this.rcon = rcon;
	}
}
