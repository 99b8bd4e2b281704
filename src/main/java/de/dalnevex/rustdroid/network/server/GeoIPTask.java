/*
 * Looks up where a server's IP address is located over HTTP and turns the JSON reply into a GeoIP.
 * execute builds the request URL from the server's IP and queues a Volley JSON request on the
 * shared RequestManager queue. The result goes to the callback's onPostExecute: a parsed GeoIP on
 * success, or null when the request fails.
 */
package de.dalnevex.rustdroid.network.server;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIPTask {
    private static final String TAG = GeoIPTask.class.getSimpleName();
    private static final String URL = "http://freegeoip.net/json/";

    /**
     * Copies each known key that is present into the matching field, reading every value as a
     * string; a missing key leaves its field null. The server is attached so the callback can tell
     * which server the result belongs to.
     */
    private GeoIP parseGeoIP(JSONObject jsonObject, Server server) {
        GeoIP geoIP = new GeoIP();
        geoIP.server = server;
        try {
            if(jsonObject.has("country_code")) {
                geoIP.country_code = jsonObject.getString("country_code");
            }
            if(jsonObject.has("country_name")) {
                geoIP.country_name = jsonObject.getString("country_name");
            }
            if(jsonObject.has("region_code")) {
                geoIP.region_code = jsonObject.getString("region_code");
            }
            if(jsonObject.has("region_name")) {
                geoIP.region_name = jsonObject.getString("region_name");
            }
            if(jsonObject.has("city")) {
                geoIP.city = jsonObject.getString("city");
            }
            if(jsonObject.has("zipcode")) {
                geoIP.zipcode = jsonObject.getString("zipcode");
            }
            if(jsonObject.has("latitude")) {
                geoIP.latitude = jsonObject.getString("latitude");
            }
            if(jsonObject.has("longitude")) {
                geoIP.longitude = jsonObject.getString("longitude");
            }
            if(jsonObject.has("metro_code")) {
                geoIP.metro_code = jsonObject.getString("metro_code");
            }
            if(jsonObject.has("area_code")) {
                geoIP.area_code = jsonObject.getString("area_code");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse json response", e);
        }

        return geoIP;
    }

    public void execute(final Server server, final AsyncCallback<Server, Void, GeoIP> callback) {
        String url = URL + server.getIp();
        // With a null request body, this Volley constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeoIP geoIP = parseGeoIP(response, server);
                callback.onPostExecute(geoIP);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not query geoip", error);
                // Null stands for any network or HTTP failure, so callers must check for it before
                // using the result.
                callback.onPostExecute(null);
            }
        });

        // execute returns as soon as the request is queued; the result arrives later, and only
        // through the listeners above.
        RequestManager.getRequestQueue().add(request);
    }
}
