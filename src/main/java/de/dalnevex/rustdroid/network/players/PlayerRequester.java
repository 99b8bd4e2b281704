/*
 * Serves as the single entry point for kicking and banning players. It checks connectivity,
 * fetches or reopens the server's shared RCON connection, injects it into a new task and executes
 * the task. A new task is built for each call, since an AsyncTask runs only once.
 */
package de.dalnevex.rustdroid.network.players;

import de.dalnevex.rustdroid.AppConfig;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.RconRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;

/**
 * Requester class for player-related communication with a server
 */
public class PlayerRequester extends RconRequester implements PlayerData.KickRequest, PlayerData.BanRequest
{
	private static final String TAG = PlayerRequester.class.getSimpleName();
	private static final PlayerRequester instance = new PlayerRequester();
	
	private PlayerRequester()
	{
		super();
	}
	
	public static PlayerRequester getInstance()
	{
		return instance;
	}
	
	@Override
	public void kickPlayer(Server server, PlayerData player, AsyncCallback<PlayerData, Void, Boolean> callback)
	{
		// If the connectivity check fails, no task runs and the callback is never called.
		if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
			KickTask task = new KickTask(server, callback);
			// The connection has to be set before execute, because the task checks for it in the
			// background.
			task.setRcon(this.getRconConnection(server));
			task.execute(player);
		}
	}
	
	@Override
	public void banPlayer(Server server, PlayerData player, AsyncCallback<PlayerData, Void, Boolean> callback)
	{
		if (checkConnectivity(AppConfig.CURRENT_ACTIVITY)) {
			BanTask task = new BanTask(server, callback);
			task.setRcon(this.getRconConnection(server));
			task.execute(player);
		}
	}
}
