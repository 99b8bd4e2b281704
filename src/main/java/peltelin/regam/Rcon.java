package peltelin.regam;

import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.service.mapper.ServerMapper;

import java.util.List;
import java.util.logging.Logger;

/**
 * UI class for communicating with the servers and managing the servers.
 */
public class Rcon {
	/***
	 * Logger
	 */
	public static volatile Logger logger = Logger.getLogger("Regam");

	/**
	 * /// Libs ///
	 */
	protected LibHandler libHandler;

	/**
	 * Applies LibSettings.logLevel to the shared static logger, affecting every Rcon instance.
	 */
	public Rcon(final LibHandler libHandler) {
		this.libHandler = libHandler;
		logger.setLevel(LibSettings.logLevel);
	}

	/**
	 * Replaces the static logger for all instances, and does not apply LibSettings.logLevel to it.
	 */
	public Rcon(final LibHandler libHandler, Logger logger) {
		this.libHandler = libHandler;
		Rcon.logger = logger;
	}

	/**
	 * add a server to monitor.
	 *
	 * @param server   The server params to add.
	 * @param settings The server settings.
	 */
	public void addServer(final Server server, final ServerSettings settings) {
		// Port 0 counts as missing. Empty ip or password strings pass this check.
		if (server.getIp() == null || server.getPort() == 0 || server.getPassword() == null) {
			throw new RuntimeException("Missing vital arguments!");
		}

		// Adding the same server again is ignored by LibHandler, along with its new settings.
		libHandler.addServer(server, settings);
	}

	/**
	 * remove a server from being monitored.
	 *
	 * @param server The server to remove.
	 */
	public void deleteServer(final Server server) {
		libHandler.delServer(server);
	}

	/**
	 * do a command on the given server.
	 *
	 * @param server  The server to target.
	 * @param command The command to send.
	 */
	public void doCommand(final Server server, final AbstractCommand command) {
		libHandler.doCommand(server, command);
	}

	/**
	 * get a rust server object.
	 *
	 * @param server The server to get.
	 * @return A initialized rust server.
	 */
	public Server getServer(final Server server) {
		// Throws RuntimeException if the server has not been added.
		return libHandler.getServer(server);
	}

	/**
	 * Get a list of servers currently monitored.
	 *
	 * @return A list of servers.
	 */
	public List<?> getServers() {
		// Reads the pool directly through the package-visible field.
		ServerMapper rustServerMapper = new ServerMapper(libHandler.serverPool.getServers());
		return rustServerMapper.get();
	}

	/**
	 * Install a chat callback.
	 * Register the callback for specified server.
	 *
	 * @param server   The server to target.
	 * @param callback The callback to execute.
	 */
	public void installChatCallback(final Server server, final ChatCallback callback) {
		// Beyond this check, LibHandler throws if the server was never added.
		if (server.getIp() == null || server.getPort() == 0 || server.getPassword() == null) {
			throw new RuntimeException("Missing vital arguments!");
		}

		libHandler.installChatCallback(server, callback);
	}

	/**
	 * Install a console callback.
	 * register the callback for specified server.
	 *
	 * @param server   The server to target.
	 * @param callback The callback to execute.
	 */
	public void installConsoleCallback(final Server server, final ConsoleCallback callback) {
		if (server.getIp() == null || server.getPort() == 0 || server.getPassword() == null) {
			throw new RuntimeException("Missing vital arguments!");
		}

		libHandler.installConsoleCallback(server, callback);
	}

	/**
	 * Install a rust event callback.
	 * Registers the callback for the specified server.
	 *
	 * @param server   The server to target.
	 * @param callback The callback to execute.
	 */
	public void installRustEventCallback(final Server server, final EventCallback callback) {
		if (server.getIp() == null || server.getPort() == 0 || server.getPassword() == null) {
			throw new RuntimeException("Missing vital arguments!");
		}

		libHandler.installRustEventCallback(server, callback);
	}

	/**
	 * refresh the server.
	 * Try to open connection and auth if needed.
	 *
	 * @param server The server to connect
	 */
	public void refreshServer(final Server server) {
		// Throws for unknown servers and does nothing while auth or connection opening is in
		// progress.
		libHandler.refreshServer(server);
	}

	/**
	 * set server settings on target server.
	 *
	 * @param server           The server and its properties to apply the settings.
	 * @param serverSettings   The server settings.
	 */
	public void setServerSettings(final Server server, final ServerSettings serverSettings) {
		// Throws RuntimeException if the server is not in the pool.
		libHandler.setServerSettings(server, serverSettings);
	}

	/**
	 * shutdown the lib.
	 */
	public void shutdown() {
		libHandler.shutdown();
	}

}
