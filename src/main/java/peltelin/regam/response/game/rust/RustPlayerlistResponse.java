/*
 * Reads a reply holding a JSON array of player objects into Player entities. parse clears the list
 * first, so a second call replaces the players instead of appending. Any array, even an empty one,
 * sets parseSuccess. Text that isn't a JSON array leaves the list empty and the flag false. Each
 * entry needs a SteamID string. Every other key is optional, copied only when present, and cast to
 * the Java type json-simple produces for it.
 */
package peltelin.regam.response.game.rust;

import peltelin.regam.entity.Player;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RustPlayerlistResponse extends RustAbstractResponse {
	/**
	 * Each key is looked up verbatim in the player object, and a key whose spelling differs is
	 * treated as absent.
	 */
	public static final String JSON_REPLY_KEY_CONNECT_TIME = "ConnectedSeconds",
                               JSON_REPLY_KEY_CURRENT_LEVEL = "CurrentLevel",
            JSON_REPLY_KEY_VIOLATION_LEVEL = "VoiationLevel",
            JSON_REPLY_KEY_NAME = "DisplayName",
            JSON_REPLY_KEY_HEALTH = "Health",
            JSON_REPLY_KEY_UNSPENT_XP = "UnspentXp",
            JSON_REPLY_KEY_IP = "Address",
            JSON_REPLY_KEY_OWNERSTEAM64 = "OwnerSteamID",
            JSON_REPLY_KEY_PING = "Ping",
            JSON_REPLY_KEY_STEAMID = "SteamID";
	
	protected ArrayList<Player> players = new ArrayList<Player>();
	
	public RustPlayerlistResponse(String in) {
		super(in);
	}
	
	public ArrayList<Player> getPlayers() {
		return players;
	}
	
	public RustPlayerlistResponse parse() {
		JSONArray playersJSON = parseJson();
		players.clear();
		
		if (playersJSON != null) {
			parseSuccess = true;
		}
		
		if (playersJSON != null)
        for (Object playerJSON : playersJSON) {
            // JSON null entries are skipped so the JSONObject casts below don't fail.
            if (playerJSON == null) {
                continue;
            }

            Player player = new Player();
            // SteamID must be a string of digits. A missing key makes Long.valueOf throw, a JSON
            // number fails the String cast, and a non-object entry fails the JSONObject cast.
            player.setSteam64(Long.valueOf((String) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_STEAMID))));
            // Entries whose Steam64 is 0 or negative are dropped.
            if (player.getSteam64() > 0) {
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_NAME)))
                    player.setName((String) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_NAME)));
                // json-simple reads numbers with a decimal point as Double and whole numbers as
                // Long. A CurrentLevel written as 5 rather than 5.0 therefore fails this Double
                // cast, and the same holds for the other Double fields.
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_CURRENT_LEVEL)))
                    player.setCurrentLevel((Double) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_CURRENT_LEVEL)));
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_UNSPENT_XP)))
                    player.setUnspentXp((Double) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_UNSPENT_XP)));
                // ConnectedSeconds must be a whole number, which json-simple gives as a Long.
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_CONNECT_TIME)))
                    player.setConnectTime((Long) ((JSONObject) playerJSON).get(JSON_REPLY_KEY_CONNECT_TIME));
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_IP)))
                    player.setIp((String) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_IP)));
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_PING)))
                    player.setPing((int) ((Long) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_PING))).longValue());
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_OWNERSTEAM64)))
                    player.setOwnerSteam64(Long.valueOf((String) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_OWNERSTEAM64))));
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_VIOLATION_LEVEL)))
                    player.setViolationLevel((Double) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_VIOLATION_LEVEL)));
                if ((((JSONObject) playerJSON).containsKey(JSON_REPLY_KEY_HEALTH)))
                    player.setHealth((Double) (((JSONObject) playerJSON).get(JSON_REPLY_KEY_HEALTH)));

                players.add(player);
            }
        }

		return this;
	}
}
