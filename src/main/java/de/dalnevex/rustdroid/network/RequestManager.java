package de.dalnevex.rustdroid.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import de.dalnevex.rustdroid.RustDroidApplication;

/**
 * Holds the one Volley request queue of the app.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(RustDroidApplication.getContext());
        }
        return sRequestQueue;
    }
}
