/*
 * Sends requests to the rust-proxy API through one shared instance. A caller builds a RetrieveHash
 * request and hands it to process, which checks the type and passes it to retrieveHash.
 * retrieveHash turns the request fields into a JSON body, builds the target URL and queues the
 * call on the shared Volley queue from RequestManager. The result arrives later, asynchronously,
 * at the handler object the request carries.
 */
package de.dalnevex.rustdroid.service.rustproxy.service.processor;

import com.android.volley.toolbox.JsonObjectRequest;

import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.service.rustproxy.service.requests.ICommon;
import de.dalnevex.rustdroid.service.rustproxy.service.requests.RetrieveHash;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Process Requests to rust-proxy api
 */
public class ProxyApi {

    public static final String RUSTAPI_SERVER_ADD_FIELD_RCON = "rcon";
    public static final String RUSTAPI_SERVER_ADD_FIELD_PORT = "port";
    public static final String RUSTAPI_SERVER_ADD_FIELD_IP = "ip";
    public static final String RUSTAPI_SERVER_ADD_FIELD_PAY_SERVERID = "pay_servId";

    public static final String RUSTAPI_SERVER_ADD_RESPONSE_FIELD_SUCCESS = "success";
    public static final String RUSTAPI_SERVER_ADD_RESPONSE_FIELD_HASH = "hash";
    public static final String RUSTAPI_SERVER_ADD_RESPONSE_FIELD_PAY_SERVERID = "pay_servId";
    public static final String RUSTAPI_SERVER_ADD_RESPONSE_FIELD_ERROR = "error";

    /**
     * The %s placeholder receives a path suffix such as URL_SUFFIX_SERVER_ADD when the URL is
     * formatted.
     */
    public static final String URL_BASE = "https://rust.api.peltelin.de/console/get/hash/%s";
    public static final String URL_SUFFIX_SERVER_ADD = "server/add";

    public static final String TAG = ProxyApi.class.getCanonicalName();
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final ProxyApi instance = new ProxyApi();

    protected Vector<ICallback> mCallbacks;

    private ProxyApi() {
        mCallbacks = new Vector<ICallback>();
    }

    public static ProxyApi getInstance() {
        return instance;
    }

    private void retrieveHash(final RetrieveHash retrieveHash) {

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(RUSTAPI_SERVER_ADD_FIELD_RCON, retrieveHash.getRcon());
        params.put(RUSTAPI_SERVER_ADD_FIELD_PORT, String.valueOf(retrieveHash.getPort()));
        params.put(RUSTAPI_SERVER_ADD_FIELD_IP, retrieveHash.getIp());
        // The server id goes out as pay_servId, and the response handler reads that same field
        // back to find which stored server should receive the hash.
        params.put(RUSTAPI_SERVER_ADD_FIELD_PAY_SERVERID, String.valueOf(retrieveHash.getServerId()));
        JSONObject jsonObject = new JSONObject(params);

        final String url = String.format(URL_BASE, URL_SUFFIX_SERVER_ADD);
        // In Volley, this constructor sends a POST when the body is not null. The request's
        // handler object is passed twice, so it receives both the success and the error callback.
        JsonObjectRequest requestToQueue = new JsonObjectRequest(url, jsonObject, retrieveHash.getCallback(), retrieveHash.getCallback());

        RequestManager.getRequestQueue().add(requestToQueue);
    }

    public void process(ICommon request) {
        // Only RetrieveHash is handled, so any other ICommon implementation fails here with a
        // RuntimeException naming its class.
        if (!(request instanceof RetrieveHash)) {
            throw new RuntimeException(String.format("Invalid request type \"%s\" given!", request.getClass()));
        }


        retrieveHash((RetrieveHash) request);
    }
}
