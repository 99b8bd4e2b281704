package peltelin.regam;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.ServerStatus;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustStatusCommand;

/**
 * Owns the server pool and the background services thread. The thread starts in the constructor
 * and stops only through shutdown.
 */
public class LibHandler {
	/*
	===============================================================================================
	FIELDS
	===============================================================================================
	*/
	protected ServerPool serverPool;
	protected ServicesHandler servicesHandler;

	public LibHandler() {
		serverPool = new ServerPool();

		servicesHandler = new ServicesHandler(serverPool);
		// The thread starts at once, before any server has been added.
		servicesHandler.start();
	}

	/**
	 * add a server to the pool of polled servers.
	 *
	 * @param server The server.
	 */
	public void addServer(final Server server, final ServerSettings serverSettings) {
		//only add servers once.
		if (!serverPool.doesServerExists(server)) {
			// A duplicate add is silently ignored, including its settings; use setServerSettings
			// to change them.
			serverPool.add(server, serverSettings);
		}
	}

	/**
	 * delete server from the pool of polled servers.
	 *
	 * @param server The server.
	 */
	public void delServer(final Server server) {
		serverPool.del(server);
	}

	/**
	 * do a command on a given server.
	 *
	 * @param server  The target server.
	 * @param command The command to send.
	 */
	public void doCommand(final Server server, final AbstractCommand command) {
		// Every lookup-based method throws RuntimeException for a server that has not been added.
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);
			serverHandler.doCommand(command);
		} else {
			throw new RuntimeException("Given server does not exists!");
		}
	}

	/**
	 * get the server object fitting the arguments.
	 *
	 * @param server params of the server to get.
	 * @return The server object.
	 */
	public Server getServer(final Server server) {
		//test if we have a matching server
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);
			// Returns the handler's own server object, not the argument used for the lookup.
			return serverHandler.getHandledRustServer();
		} else {
			throw new RuntimeException("requesting server that has not been added!");
		}
	}

	/**
	 * install a callback for chat events.
	 *
	 * @param server   Server to listen.
	 * @param callback The callback.
	 */
	public void installChatCallback(final Server server, final ChatCallback callback) {
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);
			serverHandler.getServerObserver().installChatCallback(callback);
		} else {
			throw new RuntimeException("Given server does not exists!");
		}
	}

	/**
	 * install a callback for console events.
	 *
	 * @param server   The server to listen.
	 * @param callback The callback.
	 */
	public void installConsoleCallback(final Server server, final ConsoleCallback callback) {
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);
			serverHandler.getServerObserver().installConsoleCallback(callback);
		} else {
			throw new RuntimeException("Given server does not exists!");
		}
	}

	/**
	 * install a callback for rust events.
	 *
	 * @param server   The server to listen.
	 * @param callback The callback.
	 */
	public void installRustEventCallback(final Server server, final EventCallback callback) {
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);
			serverHandler.getServerObserver().installRustEventCallback(callback);
		} else {
			throw new RuntimeException("Given server does not exists!");
		}
	}

	/**
	 * refresh the server.
	 * Try to open connection and auth if needed.
	 *
	 * @param server The server to connect
	 */
	public void refreshServer(final Server server) {
		if (serverPool.doesServerExists(server)) {
			ServerHandler serverHandler = serverPool.getServer(server);

			// Does nothing while auth is ongoing or a connection is opened. After successful auth
			// it polls status; any other status resets the handler.
			if (serverHandler.getStatus() != ServerStatus.STATUS_AUTH_ONGOING &&
					serverHandler.getStatus() != ServerStatus.STATUS_CONNECT_OPENED) {
				if (serverHandler.getStatus() == ServerStatus.STATUS_AUTH_SUCCESS) {
					// Goes back through doCommand, which repeats the existence check.
					doCommand(server, new RustStatusCommand());
				} else {
					serverHandler.reset();
				}
			}
		} else {
			throw new RuntimeException("non existent server supplied!");
		}
	}

	/**
	 * set a server settings for the given server.
	 *
	 * @param serverSettings The settings to apply.
	 */
	public void setServerSettings(final Server server, final ServerSettings serverSettings) {
		// Unlike the other methods, an unknown server is detected through a null handler rather
		// than doesServerExists.
		ServerHandler serverHandler = serverPool.getServer(server);
		if (serverHandler != null) {
			serverHandler.setServerSettings(serverSettings);
		} else {
			throw new RuntimeException("Server not found!");
		}
	}

	/**
	 * shutdown LibHandler.
	 */
	public void shutdown() {
		//stop monitor thread
		try {
			// The thread is disabled first so join can return. If join is interrupted the thread
			// is interrupted instead, and the pool is shut down either way.
			servicesHandler.setEnabled(false);
			servicesHandler.join();
		} catch (InterruptedException ie) {
			servicesHandler.interrupt();
		}
		//remove and close server connections
		serverPool.shutdown();
	}
}
