/*
 * Reads a status reply: hostname, current and maximum player counts, map, version and one Player
 * for each player row. parse runs each regex over the whole raw text. Any string or int helper
 * that matches sets parseSuccess, so one matching field makes the whole reply count as parsed;
 * player rows alone do not. Fields with no match are left as an empty string or -1, and the player
 * list is always a new list, which may be empty.
 */
package peltelin.regam.response.game.rust;

import peltelin.regam.entity.Player;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustStatusResponse extends RustAbstractResponse {
	/**
	 * For the line players : 12 (50 max) ending in a newline, the first pattern captures 12 and
	 * the second 50.
	 */
	public static final String REGEX_PLAYERS_CURRENT = "players : ([0-9]+) \\([0-9]+ max\\).*\n",
			REGEX_PLAYERS_MAX = "players : [0-9]+ \\(([0-9]+) max\\).*\n";

	public static final int PARSE_PLAYER_STEAM64 = 1, PARSE_PLAYER_NAME = 2, PARSE_PLAYER_PING = 3,
			PARSE_PLAYER_CONNECTED = 4, PARSE_PLAYER_CONNECTED_MS = 5, PARSE_PLAYER_IP = 6;

	protected ArrayList<Player> players;
	protected int curPlayerCount, maxPlayerCount;
	protected String hostname, map, version;

	public RustStatusResponse(String in) {
		super(in);
	}

	// Builds placeholder players for testing
	private ArrayList<Player> emulatePlayers(int amount) {
		ArrayList<Player> players = new ArrayList<Player>();
		for (int i = 0; i < amount; i++) {
			Player player = new Player();
			player.setConnectTime(1000L);
			player.setName("John Random");
			player.setIp("127.0.0.1");
			player.setSteam64(38838383L);
			player.setPing(1337);
			players.add(player);
		}
		return players;
	}

	public int getCurPlayerCount() {
		return curPlayerCount;
	}

	public String getHostname() {
		return hostname;
	}

	public String getMap() {
		return map;
	}

	public int getMaxPlayerCount() {
		return maxPlayerCount;
	}

	public ArrayList<Player> getPlayers() {
		return players;
	}

	public String getVersion() {
		return version;
	}

	public boolean isExperimental() {
		// Calling this before parse, or after a parse where no version line matched, throws
		// NumberFormatException. Otherwise 1160 gives true and 1158 false.
		int ver = Integer.valueOf(getVersion());
		return ver >= 1159;
	}

	public RustStatusResponse parse() {
		hostname = parseString("hostname: (.*)\n");
		curPlayerCount = parseInt(REGEX_PLAYERS_CURRENT);
		maxPlayerCount = parseInt(REGEX_PLAYERS_MAX);
		map = parseString("map *: (.*)\n");
		players = parsePlayers("([0-9]+) +\\\"(.*)\\\" +([0-9]+) +([0-9]+).([0-9]+)s +([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)");
		// Keeps only the leading digits of the version line, which isExperimental converts to a
		// number.
		version = parseString("version : ([0-9]+) .*");
		return this;
	}

	public ArrayList<Player> parsePlayers(String regexp) {
		Matcher matcher = Pattern.compile(regexp).matcher(rawIn);
		ArrayList<Player> players = new ArrayList<Player>();
		while (matcher.find()) {
			Player player = new Player();
			// Group 5 has no case, so the fraction after the seconds is dropped.
			for (int i = 1; i <= matcher.groupCount(); i++) {
				switch (i) {
					case PARSE_PLAYER_STEAM64:
						player.setSteam64(Long.valueOf(matcher.group(i)));
						break;
					case PARSE_PLAYER_NAME:
						player.setName(String.valueOf(matcher.group(i)));
						break;
					case PARSE_PLAYER_PING:
						player.setPing(Integer.valueOf(matcher.group(i)));
						break;
					case PARSE_PLAYER_CONNECTED:
						player.setConnectTime(Long.valueOf(matcher.group(i)));
						break;
					case PARSE_PLAYER_IP:
						player.setIp(String.valueOf(matcher.group(i)));
						break;
				}
			}
			players.add(player);
		}
		return players;
	}
}
