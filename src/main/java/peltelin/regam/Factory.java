package peltelin.regam;

import peltelin.regam.entity.Server;

/**
 * Builds Server objects from raw parameters with no validation.
 */
public class Factory {

	/**
	 * generic factory method to generate server objects.
	 *
	 * @param ip       The ip of the server.
	 * @param port     The port of the server.
	 * @param password The password of the server.
	 * @return The server object.
	 */
	public Server getServerObj(final String ip, final int port, final String password) {
		return new Server(ip, port, password);
	}
}
