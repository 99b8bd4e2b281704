/*
 * Keeps a shared list of RustRcon connections and reuses one per server ip and port. A connection
 * that has stopped listening is dropped and replaced by a fresh one with the server's stored
 * password, so callers always get a live connection object.
 */
package de.dalnevex.rustdroid.network;

import android.util.Log;

import de.dalnevex.rustdroid.model.Server;

import eu.alrazo.rustrcon.RustRcon;
import eu.alrazo.rustrcon.model.RustDataCallback;

import java.util.LinkedList;

/**
 * Base class for requesters that keep one RustRcon connection per server
 */
public abstract class RconRequester extends Requester
{
	protected LinkedList<RustRcon> rconConnections = new LinkedList<>();
	
	protected RconRequester()
	{
	}
	
	public RustRcon getRconConnection(Server server)
	{
		
		RustRcon ret = null;
		// The loop does not stop early. If the list holds duplicates, the last matching entry
		// wins.
		for (RustRcon rcon : this.rconConnections) {
			if (server.ip.contentEquals(rcon.getIp()) && server.port == rcon.getPort()) {
				ret = rcon;
			}
		}
		
		if (ret != null && !ret.getIsListening()) {
			Log.d("rustrcon", "Removing dead connection...");
			rconConnections.remove(ret);
			ret = null;
		}
		
		if (ret == null) {
			ret = new RustRcon(server.ip, server.port, server.rconPassword);
			rconConnections.add(ret);
		}
		return ret;
	}
	
	/**
	 * This goes through getRconConnection, so it may open a new connection, and the callback is
	 * installed on that connection.
	 */
	public void installConsoleCallback(Server server, RustDataCallback callback)
	{
		RustRcon rcon = getRconConnection(server);
		rcon.installConsoleCallback(callback);
	}
}
