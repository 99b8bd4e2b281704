/*
 * Tracks the addresses being probed by a Scanley scanner and publishes them as LiveData for the
 * port finder screen. setServer seeds the first address, and this model registers itself as the
 * callback for every probe. Each connect, fail or timeout replaces the matching entry with its new
 * status and posts a fresh copy of the list. When the first address fails or times out while it is
 * still the only one, five nearby ports are queued as a second try. Methods that touch the cache
 * are synchronized on this instance.
 */
package de.dalnevex.rustdroid.ui.portfinder.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import de.dalnevex.rustdroid.network.portfinder.ServerEntry;

import peltelin.scanley.Scanley;
import peltelin.scanley.entity.Server;
import peltelin.scanley.entity.callback.EventCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PortfinderDataViewModel extends ViewModel implements EventCallback {
    private static final String TAG = "PortfinderDataViewModel";

    /**
     * Status values compared by equals in the adapter and in PortfinderStatusHelper; a new entry
     * starts with ServerEntry.STATUS_UNKNOWN instead.
     */
    public static final String PORT_STATUS_TIMEOUT = "TIMEOUT";
    public static final String PORT_STATUS_CONNECTED = "CONNECTED";
    public static final String PORT_STATUS_FAILED = "FAILED";

    /**
     * servers is what observers see; cachedServers is the working list that changeServer replaces
     * wholesale.
     */
    private MutableLiveData<List<ServerEntry>> servers = new MutableLiveData<>();
    private List<ServerEntry> cachedServers = new ArrayList<>();

    private final MutableLiveData<ServerEntry> serverEntry = new MutableLiveData<>();

    private final Scanley scanley = new Scanley();

    public PortfinderDataViewModel()
    {
        // These are static, so they apply to every Scanley user in the process. The 3000 ms
        // timeout also sets the length of the adapter's progress ring.
        Scanley.logEnabled = true;
        Scanley.timeoutMs = 3000;
    }

    /**
     * The entry is queued for probing and appended to the cache; observers see it in the next list
     * that setServer or changeServer hands out.
     */
    private void add(ServerEntry entry) {
        scanley.add(entry.getIp(), entry.getPort(), this);

        cachedServers.add(new ServerEntry(entry.getIp(), entry.getPort()));
    }

    private synchronized void addSecondChanceServer(Server server) {
        // The fallback runs only while the cache holds exactly the seed. After it the size is 6,
        // so later failures, including failures of these fallback ports, add nothing more. For
        // port 28015 it queues 28014, 28016, 28020, 28025 and 28026. Because the check and the
        // adds share this lock, two concurrent failures cannot both see size 1.
        if (1 == cachedServers.size()) {
            add(new ServerEntry(server.getIp(), server.getPort()-1));
            add(new ServerEntry(server.getIp(), server.getPort()+1));
            add(new ServerEntry(server.getIp(), server.getPort()+5));
            add(new ServerEntry(server.getIp(), server.getPort()+10));
            add(new ServerEntry(server.getIp(), server.getPort()+11));
        }
    }

    private synchronized void changeServer(Server server, String status) {
        changeServer(server, status, "");
    }

    /**
     * Builds a new list so observers receive a fresh instance. The entry with matching address and
     * port is replaced by one carrying the new status. Observers get a copy, as the cache goes on
     * growing on the probe threads.
     */
    private synchronized void changeServer(Server server, String status, String message) {

        List<ServerEntry> newList = new ArrayList<>();

        for (ServerEntry entry : cachedServers) {
            // Entries match on ip and port. Any duplicates of that address all receive the new
            // status.
            if (entry.getIp().equals(server.getIp()) && entry.getPort() == server.getPort()) {
                entry  = new ServerEntry(server.getIp(), server.getPort(), status, message);
            }

            newList.add(entry);
        }

        for (Object o : newList) {
        }

        cachedServers = newList;
        servers.postValue(new ArrayList<>(newList));
    }

    @Override
    public void onConnected(Server server) {
        changeServer(server, PORT_STATUS_CONNECTED);
    }

    @Override
    public void onFail(Server server, IOException e) {
        // The fallbacks are added before the status change, so the list posted next already
        // contains them. The stored message may be null if the exception has none.
        addSecondChanceServer(server);
        changeServer(server, PORT_STATUS_FAILED, e.getMessage());
    }

    @Override
    public void onTimeout(Server server) {
        addSecondChanceServer(server);
        changeServer(server, PORT_STATUS_TIMEOUT);
    }

    public LiveData<List<ServerEntry>> getServers() {
        return servers;
    }

    /**
     * Queues every published entry for another probe. It must follow setServer, because servers
     * holds no value before that and the loop would throw NullPointerException.
     */
    public PortfinderDataViewModel refreshServerStatus() {

        StringBuilder builder = new StringBuilder();
        builder.append("refreshServerStatus() with init server: ");
        builder.append(serverEntry.toString());

        for (ServerEntry entry : servers.getValue()) {
            scanley.add(entry.getIp(), entry.getPort(), this);
        }

        return this;
    }

    public synchronized PortfinderDataViewModel setServer(ServerEntry server) {
        // LiveData.setValue must be called on the main thread, so setServer must be as well. The
        // callback path uses postValue instead.
        serverEntry.setValue(server);

        add(new ServerEntry(server.getIp(), server.getPort()));
        // Publishes a copy right away, so observers and refreshServerStatus see the seed entry
        // before any probe result arrives.
        servers.setValue(new ArrayList<>(cachedServers));

        StringBuilder builder = new StringBuilder();
        builder.append("setServer() ");
        builder.append("set server to: ");
        builder.append(serverEntry.toString());

        return this;
    }
}
