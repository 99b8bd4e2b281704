package peltelin.scanley;

import peltelin.scanley.entity.Server;
import peltelin.scanley.entity.callback.EventCallback;

public class Scanner {
    private static final String TAG = "Scanner";
    private final ServerPool serverPool;

    public Scanner(ServerPool serverPool) {
        this.serverPool = serverPool;
    }

    public void add(Server server, EventCallback eventCallback) {
        ServerHandler serverHandler = new ServerHandler(server, eventCallback);
        // The handler starts before it is logged or pooled, so it may already be running by then.
        serverHandler.start();

        Scanley.log(TAG, server, "Added server");

        serverPool.add(serverHandler);
    }
}
