package peltelin.scanley;

import java.util.ArrayList;

/**
 * Keeps every added handler. Nothing here removes one, and the list is unsynchronized.
 */
public class ServerPool {
    private ArrayList<ServerHandler> servers = new ArrayList<>();

    public void add(ServerHandler serverHandler) {
        servers.add(serverHandler);
    }
}
