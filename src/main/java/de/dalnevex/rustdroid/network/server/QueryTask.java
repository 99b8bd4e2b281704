/*
 * Runs the RCON status command for one server on a background thread and turns the reply into a
 * ServerData with name, player counts, player list and map. The result is never null. Failures
 * return a partly filled object with status UNKNOWN and latency -1. setRcon must be called before
 * execute, and the callback must not be null, because onPostExecute calls it unchecked.
 */
package de.dalnevex.rustdroid.network.server;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.command.RustStatusCommand;
import eu.alrazo.rustrcon.model.RustPlayer;
import eu.alrazo.rustrcon.response.RustErrorResponse;
import eu.alrazo.rustrcon.response.RustResponse;
import eu.alrazo.rustrcon.response.RustStatusResponse;
import eu.alrazo.rustrcon.response.RustTimeoutResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that handles server queries in a seperate thread and callsback the caller when it is done.
 */
public class QueryTask extends AsyncTask<Server, Void, ServerData>
{
	private static final String TAG = QueryTask.class.getSimpleName();
	private AsyncCallback<Server, Void, ServerData> callback;
	private RustRcon rcon;
	
	public QueryTask(AsyncCallback<Server, Void, ServerData> callback)
	{
		this.callback = callback;
	}
	
	@Override
	protected ServerData doInBackground(Server... servers)
	{
		final Server server = servers[0];
		ServerData serverData = new ServerData();
		serverData.queryServer = server;
		// UNKNOWN is set up front so that every early return or failure path already carries it.
		serverData.status = ServerData.Status.UNKNOWN;
		// anything thrown while handling a failure is swallowed; the partial result is returned
		try {
			try {
				
				if (rcon == null) {
					throw new Exception("rcon connection is not set!");
				}
				
				RustStatusCommand rustStatusCommand = new RustStatusCommand();
				RustResponse res = rcon.doCommand(rustStatusCommand).getResponse();
				// For timeout and error replies the connection is shut down, so the next
				// getRconConnection replaces it. The returned data has a null name and no players.
				if (res instanceof RustTimeoutResponse || res instanceof RustErrorResponse) {
					serverData.latency = -1;
					rcon.shutdown();
					return serverData;
				}
				
				RustStatusResponse status = (RustStatusResponse) res;
				serverData.name = status.getHostname();
				serverData.playersConnected = status.getCurPlayerCount();
				serverData.playersMax = status.getMaxPlayerCount();
				
				// A reply with an empty hostname stays UNKNOWN even though its player counts,
				// players and map are still filled in below.
				if (TextUtils.isEmpty(status.getHostname())) {
					serverData.status = ServerData.Status.UNKNOWN;
				} else {
					serverData.status = ServerData.Status.ONLINE;
				}
				
				serverData.players = parsePlayers(status.getPlayers());
				serverData.map = status.getMap();
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Server offline?" + server, e);
				serverData.latency = -1;
				rcon.shutdown();
			} catch (Exception e) {
				serverData.status = ServerData.Status.UNKNOWN;
				Log.w(TAG, "Could not query server: " + server, e);
				// When rcon is null, this shutdown throws, and the outer Throwable catch absorbs
				// it.
				serverData.latency = -1;
				rcon.shutdown();
			}
		} catch (Throwable e) {
		}
		return serverData;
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
	protected void onPostExecute(ServerData serverData)
	{
		super.onPostExecute(serverData);
		callback.onPostExecute(serverData);
	}
	
	public void setRcon(RustRcon rcon)
	{
		this.rcon = rcon;
	}
}
