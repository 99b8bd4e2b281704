/*
 * Fetches one Steam player summary over Volley and hands it to a callback. querySteamProfile
 * builds the summary URL for the player's Steam id and queues a JSON request. On success it parses
 * the first entry of response.players into a SteamProfile tied to that Player. Every failure after
 * the request is queued ends in onPostExecute(null).
 */
package de.dalnevex.rustdroid.network.steam;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.network.Requester;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SteamProfileRequest extends Requester {

    private static SteamProfileRequest sInstance;
    private static final String TAG = "SteamProfileRequest";

    private static final String JSON_RESPONSE = "response";
    private static final String JSON_PLAYERS = "players";

    private SteamProfileRequest() {
        // disabled
    }

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static SteamProfileRequest getInstance() {
        if (sInstance == null) {
            sInstance = new SteamProfileRequest();
        }
        return sInstance;
    }

    public void querySteamProfile(final Context context, final Player player, final AsyncCallback<Void, Void, SteamProfile> callback) {

        // Without connectivity the method returns before queuing anything, and the callback is
        // never invoked.
        if (!checkConnectivity(context)) {
            return;
        }

        String requestUrl = SteamUrlHelper.getPlayerSummary(player.getSteamId());
        JsonObjectRequest jsObjectRequest = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // we got some response, parse
                try {
                    JSONArray players = response.getJSONObject(JSON_RESPONSE).getJSONArray(JSON_PLAYERS);
                    // Only the first player entry is used. An empty array falls through to the
                    // null callback below, as does a missing response or players key.
                    if (players.length() > 0) {
                        SteamProfile profile = new SteamProfile(players.getJSONObject(0));
                        profile.queryPlayer = player;
                        callback.onPostExecute(profile);
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse response", e);
                }

                callback.onPostExecute(null);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not query steam profile", error);
                // Network and HTTP errors are logged and reported as a null profile, the same
                // result as a parse failure.
                callback.onPostExecute(null);
            }
        });
        RequestManager.getRequestQueue().add(jsObjectRequest);
    }
}
