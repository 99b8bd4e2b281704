package de.dalnevex.rustdroid.service.steam;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.network.steam.SteamUrlHelper;
import de.dalnevex.rustdroid.service.Database;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up VAC bans for a batch of players and writes "banned" or "none" back to their stored
 * rows.
 */
public class VacService {

    private static final String TAG = VacService.class.getSimpleName();

    // JSON keys and api constants
    private static final String JSON_PLAYERS = "players";
    private static final String JSON_KEY_STEAM_ID = "SteamId";
    private static final String JSON_KEY_BANS_NUMBER_OF_VAC_BANS = "NumberOfVACBans";
    private static final String API_STEAMID_DELIMITER = ",";

    /**
     * data maps steam id to ban count. Every stored player with that steam id is updated; for
     * example, a count of 2 gives "banned" and 0 gives "none". Ids with no stored player are
     * skipped.
     */
    private void handleResult(HashMap<Long, Integer> data) {

        String log = "handleResult() results: " + data.size();

        // Parse data input
        ContentResolver cr = RustDroidApplication.getContext().getContentResolver();

        for (Map.Entry<Long, Integer> entry : data.entrySet()) {
            Long steamId = entry.getKey();
            Integer banCount = entry.getValue();

            List<Player> players = Database.getPlayersBySteam64(steamId);
            if(players.size() > 0){

                // update the Vac status
                for (Player p: players) {
                    p.setVacStatus(banCount > 0 ? "banned" : "none");
                    // Only the VAC status is written, so an avatar stored meanwhile stays.
                    ContentValues values = new ContentValues();
                    values.put(PlayerContract.Player.Columns.VAC_STATUS, p.getVacStatus());
                    cr.update(PlayerContract.Player.UriBuilder.buildUpdateUri(p), values, null, null);
                }

            }
        }

    }

    /**
     * Does nothing when offline. Request and parse failures are only logged, and no player row
     * changes in those cases.
     */
    public void fetchVacStatusFromSteam(final String url) {

        // check connection
        if (!Utils.isOnline(RustDroidApplication.getContext())) {
            return;
        }

        // Request a json response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    // Strategy here is to pass parsing result to the caller based on steamID, which
                    // is the most persistent information across all data sources (api data, db data)

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Load object into json array
                            JSONArray jPlayers = response.getJSONArray(JSON_PLAYERS);
                            // Keyed by steam id, so if an id repeats in the response, the last ban
                            // count wins.
                            HashMap<Long, Integer> result = new HashMap<>();

                            // for each player in the player array
                            for (int i = 0; i < jPlayers.length(); i++) {
                                // Get single player from jPlayers
                                JSONObject jPlayer = (JSONObject) jPlayers.get(i);
                                if (jPlayer != null) {

                                    // Get vac info from the single player object
                                    Long steamId = Long.valueOf(jPlayer.getString(JSON_KEY_STEAM_ID));
                                    int banCount = jPlayer.getInt(JSON_KEY_BANS_NUMBER_OF_VAC_BANS);

                                    // add to result map
                                    result.put(steamId, banCount);
                                }
                            }

                            // pass result to handler
                            if (result.size() > 0) {
                                // An empty players array leads to no database updates.
                                handleResult(result);
                            }

                        } catch (JSONException je) {
                            Log.e(TAG, "Could not parse response", je);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not query steam profile", error);
            }
        });

        RequestManager.getRequestQueue().add(jsObjRequest);
    }

    /**
     * Joins the steam ids with commas and sends them in one request; for example, ids 11 and 22
     * give "11,22". An empty list sends nothing.
     */
    public void requestVacStatus(List<Player> players) {
        // send out request query
        String steamIds = "";
        int i = 0;
        for (Player p : players) {
            // add delimiter
            if (i > 0) {
                steamIds += API_STEAMID_DELIMITER;
            }

            // concat String for query
            steamIds += String.format("%s", p.getSteamId()); // s64

            i++;
        }

        if (steamIds.length() <= 0) {
            return;
        }

        fetchVacStatusFromSteam(SteamUrlHelper.getPlayerBans(steamIds));

    }
}
