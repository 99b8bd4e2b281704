package peltelin.scanley.entity.callback;

import peltelin.scanley.entity.Server;

import java.io.IOException;

/**
 * Reports connection outcomes for a server. onFail carries the IOException that caused the
 * failure.
 */
public interface EventCallback {
    void onConnected(Server target);
    void onTimeout(Server target);
    void onFail(Server target, IOException  e);
}
