package peltelin.scanley;

import peltelin.scanley.entity.Server;
import peltelin.scanley.entity.callback.EventCallback;

/**
 * Probes whether game servers answer on a port: each added address is tried on its own thread
 * and the outcome is reported to its callback.
 */
public class Scanley {
    public static int timeoutMs = 5000;
    public static boolean logEnabled = false;

    private final Scanner scanner = new Scanner(new ServerPool());

    public void add(String ip, int port, EventCallback eventCallback) {
        scanner.add(new Server(ip, port), eventCallback);
    }

    static void log(String tag, Server server, String message) {
        if (logEnabled) {
            System.out.println(tag + " [" + server.getIp() + ":" + server.getPort() + "] " + message);
        }
    }
}
