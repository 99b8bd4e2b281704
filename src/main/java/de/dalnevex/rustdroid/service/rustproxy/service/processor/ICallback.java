/*
 * Combines the Volley error and JSON response listeners, so one object can receive both outcomes
 * of a request.
 */
package de.dalnevex.rustdroid.service.rustproxy.service.processor;

import com.android.volley.Response;

import org.json.JSONObject;

public interface ICallback extends Response.ErrorListener, Response.Listener<JSONObject> {
}
