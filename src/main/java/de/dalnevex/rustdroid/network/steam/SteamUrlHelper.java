/*
 * Builds Steam Web API request URLs. Each public method joins the configured base address, an
 * interface and method path, the key parameter and its own query arguments into one string.
 */
package de.dalnevex.rustdroid.network.steam;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.utils.Utils;

public class SteamUrlHelper {

    /** The Steam web API address, from the setting Utils.PREF_STEAM_URL. */
    private static String getBaseUrl() {
        // The setting is read on every call, so a changed base address applies to the next URL
        // built.
        return Utils.getSteamUrl(RustDroidApplication.getContext()) + "/";
    }

    /**
     * Sent as appid_playing by getPlayerSharing.
     */
    private static final int STEAM_RUST_APPID = 252490;

    // Get user base info e.g. avatar urls
    private static final String STEAM_USER_URL = "ISteamUser/";
    private static final String STEAM_USER_GET_PLAYER_SUMMARIES_URL = STEAM_USER_URL + "GetPlayerSummaries/v0002/";
    private static final String STEAM_USER_GET_PLAYER_BANS_URL = STEAM_USER_URL + "GetPlayerBans/v1/";

    // Get shared game information from player service
    private static final String PLAYER_SERVICE_URL = "IPlayerService/";
    private static final String PLAYER_SERVICE_IS_PLAYING_SHARED_GAME = PLAYER_SERVICE_URL + "IsPlayingSharedGame/v0001/";

    private static String getKeyParameter() {
        return "?key=YOUR_STEAM_API_KEY&";
    }

    /**
     * steam64Ids is appended as given, so the caller decides how several ids are joined.
     */
    public static String getPlayerBans(String steam64Ids) {
        return getBaseUrl() + STEAM_USER_GET_PLAYER_BANS_URL + getKeyParameter() + "&steamids=" + steam64Ids;
    }

    public static String getPlayerSharing(String steamid) {
        return getBaseUrl() + PLAYER_SERVICE_IS_PLAYING_SHARED_GAME + getKeyParameter() + "&steamid=" + steamid + "&appid_playing=" + STEAM_RUST_APPID;
    }

    /**
     * The numeric id is turned into decimal text, so getPlayerSummary(5) ends in steamids=5.
     */
    public static String getPlayerSummary(long steam64Id) {
        return getBaseUrl() + STEAM_USER_GET_PLAYER_SUMMARIES_URL + getKeyParameter() + "&steamids=" + String.valueOf(steam64Id);
    }
}
