/*
 * Fetches a server's console history as JSON from a remote proxy API by putting the server's hash
 * into a URL template and queuing a Volley request. The parsed object goes back through the
 * callback along with the caller's server id. Failures are only logged, so the callback is never
 * invoked on error.
 */
package de.dalnevex.rustdroid.service.server.service.adapter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.dalnevex.rustdroid.network.RequestManager;

import org.json.JSONObject;

/**
 * Singleton api class to access the rust proxy api
 *
 */
public class RustProxyApi {

    private static final String TAG = RustProxyApi.class.getSimpleName();

    /**
     * %s is the uniqueServerHash of the server
     */
    private static final String RUST_PROXY_API_URL = "https://api.host.example/console/get/hash/%s";

    protected static RustProxyApi sInstance = null;
    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static RustProxyApi getInstance(){
        if(sInstance == null){
            sInstance = new RustProxyApi();
        }

        return sInstance;
    }

    public interface RustProxyApiCallback{
        void requestCompleted(long serverId, JSONObject jsonObject);
    }


    public void retrieveConsoleHistory(final long serverId, String uniqueServerHash,
                                       final RustProxyApiCallback callback){

        String url = String.format(RUST_PROXY_API_URL,  uniqueServerHash);
        // A null request body makes Volley's JsonObjectRequest send a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The server id is passed back so the caller can tell which server the console
                // lines belong to.
                callback.requestCompleted(serverId, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not query rust-proxy-api", error);
            }
        });

        // The queue runs the request asynchronously, so this method returns before either listener
        // fires.
        RequestManager.getRequestQueue().add(jsObjRequest);
    }
}
