/*
 * Base handler for rust-proxy API replies. It logs failures and responses, and subclasses override
 * onResponse to act on the data.
 */
package de.dalnevex.rustdroid.service.rustproxy.service.response;

import android.util.Log;

import com.android.volley.VolleyError;

import de.dalnevex.rustdroid.service.rustproxy.service.processor.ICallback;

import org.json.JSONObject;

/**
 * Base callback for the responses of the rust-proxy-api
 */
public abstract class Common implements ICallback {

    public final static String TAG = Common.class.getCanonicalName();

    public static String prepareRawArgument(String argument) {
        return prepareRawArgument(argument, 64);
    }

    /**
     * Shortens a string to at most argumentLength characters. For example, a 100-character hash
     * with the default limit of 64 keeps its first 64 characters, while a 10-character one is
     * returned unchanged. A null argument throws at length().
     */
    public static String prepareRawArgument(String argument, int argumentLength) {
        int argumentActualLength = argument.length();
        argumentLength = argumentActualLength <= argumentLength ? argumentActualLength : argumentLength;

        return argument.substring(0, argumentLength);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
       Log.e(TAG, "Could not query rust-proxy-api", error);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "Response from rust-proxy-api: " + response.toString());
    }
}
