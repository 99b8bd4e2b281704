/*
 * Parses status output into hostname, player counts, map, version and a player list. Each field
 * comes from its own regex over the raw text.
 */
package eu.alrazo.rustrcon.response;

import eu.alrazo.rustrcon.model.RustPlayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustStatusResponse extends RustAbstractResponse {
  protected String hostname;
  protected int maxPlayerCount;
  protected int curPlayerCount;
  protected String map;
  protected String version;
  protected ArrayList players;

  /**
   * These are group indexes of the player pattern. Reordering the pattern's groups means changing
   * these values.
   */
  public static final int PARSE_PLAYER_STEAM64 = 1;
  public static final int PARSE_PLAYER_NAME = 2;
  public static final int PARSE_PLAYER_PING = 3;
  public static final int PARSE_PLAYER_CONNECTED = 4;
  public static final int PARSE_PLAYER_IP = 5;

  public RustStatusResponse(String rawIn) {
    super(rawIn);
  }

  public RustStatusResponse parse() {
    // Every pattern except the version one needs a trailing newline. A missing field gives an
    // empty string or -1. parseSuccess turns true as soon as any single field matches.
    hostname = parseString("hostname: (.*)\n");
    // "players : 3 (50 max)\n" gives a current count of 3 and a maximum of 50.
    curPlayerCount = parseInt("players : ([0-9]+) \\([0-9]+ max\\)\n");
    maxPlayerCount = parseInt("players : [0-9]+ \\(([0-9]+) max\\)\n");
    map = parseString("map *: (.*)\n");
    players = parsePlayers("([0-9]+) +\\\"(.*)\\\" +([0-9]+) +([0-9]+)s +([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)");
    version = parseString("version : ([0-9]+) .*");
    return this;
  }

  private ArrayList emulatePlayers(int max) {
    ArrayList temp = new ArrayList();
    for (int i = 0; i < max; i++) {
      RustPlayer p = new RustPlayer();
      p.setConnectTime(1000L);
      p.setName("John Random");
      p.setIp("127.0.0.1");
      p.setSteam64(38838383L);
      p.setPing(1337);
      temp.add(p);
    }
    return temp;
  }

  /**
   * Adds one RustPlayer per find. Group numbers map to setters through the PARSE_PLAYER constants.
   * With no matches the list is empty, not null.
   */
  ArrayList parsePlayers(String pattern) {

    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(rawIn);
    ArrayList temp = new ArrayList();
    while (m.find()) {

      RustPlayer player = new RustPlayer();
      //pick from find groups
      for (int i = 1; i <= m.groupCount(); i++) {
        switch (i) {
          case PARSE_PLAYER_STEAM64:
            player.setSteam64(Long.valueOf(m.group(i)));
            break;
          case PARSE_PLAYER_NAME:
            player.setName(String.valueOf(m.group(i)));
            break;
          case PARSE_PLAYER_CONNECTED:
            player.setConnectTime(Long.valueOf(m.group(i)));
            break;
          case PARSE_PLAYER_PING:
            player.setPing(Integer.valueOf(m.group(i)));
            break;
          case PARSE_PLAYER_IP:
            player.setIp(String.valueOf(m.group(i)));
            break;
          default:

        }

      }
      temp.add(player);
    }
    return temp;
  }

  public int getMaxPlayerCount() {
    return maxPlayerCount;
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

  public String getVersion() {
    return version;
  }

  public ArrayList getPlayers() {
    return players;
  }

  public boolean isExperimental() {
    // True when the version number is at least 1159. An empty version (no match) or a null one
    // (before parse) makes Integer.valueOf throw NumberFormatException.
    return Integer.valueOf(getVersion()) >= 1159;
  }
}
