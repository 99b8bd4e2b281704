/*
 * Static settings for the whole process: the log level that Rcon's constructor applies, and a
 * shared mutable player list.
 */
package peltelin.regam;

import peltelin.regam.entity.Player;

import java.util.ArrayList;
import java.util.logging.Level;

public class LibSettings {
	/**
	 * //// Logger ///
	 */
	public static Level logLevel = Level.ALL;

	public static ArrayList<Player> currentFakePlayers = new ArrayList<>();
}
