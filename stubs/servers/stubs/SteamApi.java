/*
 * STAND-IN, for tests and tries on this machine only: a loopback fake of the two Steam web API calls
 * the app makes (ISteamUser/GetPlayerSummaries/v0002 and ISteamUser/GetPlayerBans/v1), answered
 * from a small profile file (see data/steam.json) for exactly the steamids asked; unknown ids are
 * left out. The app's Steam base address setting replaces https://api.steampowered.com with
 * baseUrl().
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SteamApi extends HttpStub {
    public static final String SUMMARIES = "/ISteamUser/GetPlayerSummaries/v0002/", BANS = "/ISteamUser/GetPlayerBans/v1/";
    private static final List<String> BAN_KEYS =
            List.of("CommunityBanned", "VACBanned", "NumberOfVACBans", "DaysSinceLastBan", "NumberOfGameBans", "EconomyBan");

    private final Map<String, JSONObject> profiles = new LinkedHashMap<>();

    /**
     * Reads {"players":[{...}]}: each entry holds GetPlayerSummaries fields (steamid, personaname,
     * avatar, avatarmedium, avatarfull, ...) and optionally GetPlayerBans fields (NumberOfVACBans, ...).
     */
    public synchronized SteamApi load(Path file) throws IOException {
        files = file.toAbsolutePath().resolveSibling("files");
        try {
            JSONObject o = (JSONObject) new JSONParser().parse(Files.readString(file));
            for (Object p : (JSONArray) o.get("players")) put((JSONObject) p);
        } catch (IOException e) { throw e; }
        catch (Exception e) { throw new IOException("bad Steam data file " + file + ": " + e, e); }
        return this;
    }

    /** Adds or replaces a profile; the avatar URL is used for all three avatar sizes. */
    @SuppressWarnings("unchecked")
    public synchronized SteamApi addProfile(long steamId, String personaName, String avatarUrl, int vacBans) {
        JSONObject p = new JSONObject();
        p.put("steamid", String.valueOf(steamId));
        p.put("personaname", personaName);
        p.put("profileurl", "https://steamcommunity.com/profiles/" + steamId + "/");
        for (String k : List.of("avatar", "avatarmedium", "avatarfull")) p.put(k, avatarUrl);
        p.put("NumberOfVACBans", (long) vacBans);
        put(p);
        return this;
    }

    private void put(JSONObject p) { profiles.put(String.valueOf(p.get("steamid")), p); }

    @Override
    @SuppressWarnings("unchecked")
    protected synchronized String answer(String path, Map<String, String> query) {
        String p = path.endsWith("/") ? path : path + "/";
        boolean summaries = p.equals(SUMMARIES);
        if (!summaries && !p.equals(BANS)) return null;
        // Any non-empty key passes here, unlike the real Steam Web API, which checks the key and
        // answers 403 for one it does not accept.
        if (query.getOrDefault("key", "").isEmpty()) throw new SecurityException("key missing");
        String ids = query.get("steamids");
        if (ids == null || ids.isBlank()) throw new IllegalArgumentException("steamids missing");
        JSONArray out = new JSONArray();
        // Any number of ids is answered here, unlike GetPlayerSummaries on Steam, which takes at
        // most 100 steamids in one call.
        for (String id : new LinkedHashSet<>(Arrays.asList(ids.split(",")))) {
            JSONObject prof = profiles.get(id.trim());
            if (prof != null) out.add(summaries ? summary(prof) : bans(prof));
        }
        JSONObject players = new JSONObject();
        players.put("players", out);
        if (!summaries) return players.toJSONString();
        JSONObject response = new JSONObject();
        response.put("response", players);
        return response.toJSONString();
    }

    @SuppressWarnings("unchecked")
    private static JSONObject summary(JSONObject prof) {
        JSONObject s = new JSONObject();
        s.putAll(prof);
        BAN_KEYS.forEach(s::remove);
        return s;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject bans(JSONObject prof) {
        long vac = ((Number) prof.getOrDefault("NumberOfVACBans", 0L)).longValue();
        JSONObject b = new JSONObject();
        b.put("SteamId", String.valueOf(prof.get("steamid")));
        b.put("CommunityBanned", prof.getOrDefault("CommunityBanned", false));
        b.put("VACBanned", prof.getOrDefault("VACBanned", vac > 0));
        b.put("NumberOfVACBans", vac);
        b.put("DaysSinceLastBan", prof.getOrDefault("DaysSinceLastBan", 0L));
        b.put("NumberOfGameBans", prof.getOrDefault("NumberOfGameBans", 0L));
        b.put("EconomyBan", prof.getOrDefault("EconomyBan", "none"));
        return b;
    }

    /** Command line: port [steam.json]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SteamApi <port> [steam.json]");
            System.exit(2);
        }
        SteamApi s = new SteamApi();
        if (args.length > 1) s.load(Path.of(args[1]));
        s.start(Integer.parseInt(args[0]));
        s.log(s.profiles.size() + " profiles; set the app's Steam address to " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new java.util.concurrent.CountDownLatch(1).await();
    }
}
