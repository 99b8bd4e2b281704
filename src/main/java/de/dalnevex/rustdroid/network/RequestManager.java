package de.dalnevex.rustdroid.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import de.dalnevex.rustdroid.RustDroidApplication;

import java.io.File;

/**
 * Holds the one Volley request queue of the app. It is built as Volley.newRequestQueue builds it
 * on API 9 and up, without Volley's class, whose code for older APIs needs the Apache HTTP client.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            File cacheDir = new File(RustDroidApplication.getContext().getCacheDir(), "volley");
            sRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }
}
