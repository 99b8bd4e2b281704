/*
 * Base for request classes: checkConnectivity reports whether the device is online and, when it is
 * offline, shows at most one no-connection toast per 15 seconds.
 */
package de.dalnevex.rustdroid.network;

import android.content.Context;
import android.widget.Toast;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.utils.Utils;

public abstract class Requester {

    private static final long SILENCE_TIME = 15000;

    /**
     * Static, so every Requester subclass shares one silence window. Starting at 0 lets the first
     * offline check always show the toast.
     */
    private static long lastMessage = 0;

    protected boolean checkConnectivity(final Context context) {
        long time = System.currentTimeMillis();

        if( ! Utils.isOnline(context)) {
            // For example, offline checks at 0 s, 10 s and 16 s show the toast at 0 s and 16 s
            // only.
            if(lastMessage + SILENCE_TIME <= time) {
                lastMessage = time;
                Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        return true;
    }
}
