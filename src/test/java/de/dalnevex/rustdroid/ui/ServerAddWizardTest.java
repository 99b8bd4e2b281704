/*
 * Drives the add-server flow from the server list through the add screen, the port finder and the
 * RCON password screen, against the game server from ServerTestBase and plain loopback sockets.
 * Small helpers open the next started activity after checking its class, fill a field and press
 * submit, and read the finder's rows once every probe has a status. One test walks the whole flow
 * and checks that the stored server shows online in the list. Another checks timeout and
 * out-of-range results in the finder, and the last checks validation messages and that duplicate
 * or password-less servers are not stored.
 */
package de.dalnevex.rustdroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.network.portfinder.ServerEntry;
import de.dalnevex.rustdroid.network.server.ServerRequestFacade;
import de.dalnevex.rustdroid.ui.portfinder.adapter.PortfinderAdapter;
import de.dalnevex.rustdroid.ui.portfinder.activity.PortfinderActivity;
import de.dalnevex.rustdroid.ui.serveradd.activity.ServerAddActivity;
import de.dalnevex.rustdroid.ui.serveraddpassword.activity.ServerAddPasswordActivity;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 add-server wizard with the port finder. */
public class ServerAddWizardTest extends ServerTestBase {

    /**
     * Robolectric records the activities started by activity and returns them in order. Null means
     * nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets another class, so the wrong activity is never built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The text is set before the click so that the submit handler reads the new value.
     */
    private static void submit(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.submit).performClick();
    }

    private static Server server(int port) {
        Server server = new Server();
        server.setIp("127.0.0.1");
        server.setPort(port);
        return server;
    }

    private static PortfinderActivity finder(int port) {
        return open(PortfinderActivity.class, PortfinderActivity.createIntent(RuntimeEnvironment.getApplication(), server(port)));
    }

    /**
     * Builds a fresh add screen for each call, so errors from earlier inputs do not carry over.
     * The IP is only typed in, and the port submit then validates both fields.
     */
    private static ServerAddActivity addScreen(String ip, String port) {
        ServerAddActivity add = Robolectric.buildActivity(ServerAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.server_ip)).setText(ip);
        submit(add, R.id.server_port, port);
        return add;
    }

    private static String error(Activity activity, int field) {
        // String.valueOf turns a missing error into the text null, which then fails an equals
        // check instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(field)).getError());
    }

    /** The finder's rows as shown: "address status", once no probe is pending. */
    private static List<String> finderRows(PortfinderActivity finder, int count) {
        ListView list = finder.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // rows is rebuilt on every poll. An empty status means that probe has not finished, so the
        // poll returns false and tries again, and a null adapter simply yields no rows yet.
        waitUntil("finder rows", () -> {
            rows.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                String status = ((TextView) row.findViewById(R.id.list_portfinder_item_status)).getText().toString();
                if (status.isEmpty()) return false;
                rows.add(((TextView) row.findViewById(R.id.list_portfinder_item_address)).getText() + " " + status);
            }
            // Requiring exactly count rows keeps a partly filled list from passing.
            return rows.size() == count;
        });
        return rows;
    }

    @Test
    public void wizardFindsThePortAndStoresAndConnectsTheServer() {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        list.findViewById(R.id.fabbutton).performClick();
        ServerAddActivity add = open(ServerAddActivity.class, next(list));

        int port = gameServer.getPort();
        ((EditText) add.findViewById(R.id.server_ip)).setText("127.0.0.1");
        submit(add, R.id.server_port, String.valueOf(port - 1));
        PortfinderActivity finder = open(PortfinderActivity.class, next(add));
        assertEquals("Looking for the server at 127.0.0.1:" + (port - 1),
                ((TextView) finder.findViewById(R.id.port_scanner_label)).getText().toString());

        String a = "127.0.0.1:";
        // With the game server on port P, the finder lists P-1, P-2, P, P+4, P+9 and P+10 in that
        // order, and only P answers.
        assertEquals(List.of(a + (port - 1) + " Connection failed", a + (port - 2) + " Connection failed",
                a + port + " Server available", a + (port + 4) + " Connection failed",
                a + (port + 9) + " Connection failed", a + (port + 10) + " Connection failed"), finderRows(finder, 6));
        ListView rows = finder.findViewById(android.R.id.list);
        // Row 0 failed to connect, so the adapter must report it as not clickable.
        assertFalse(rows.getAdapter().isEnabled(0));
        // rows recycled from the available server show their own state: failed, and pending
        View failed = rows.getAdapter().getView(0, rows.getAdapter().getView(2, null, rows), rows);
        assertEquals(View.GONE, failed.findViewById(R.id.list_portfinder_item_chavron).getVisibility());
        // A one-entry adapter built from a new ServerEntry gives a row with no result yet. Reusing
        // the available row's view, only the progress indicator may be visible.
        View pending = new PortfinderAdapter(finder, List.of(new ServerEntry("127.0.0.1", port)))
                .getView(0, rows.getAdapter().getView(2, null, rows), rows);
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), List.of(
                pending.findViewById(R.id.list_portfinder_item_progress).getVisibility(),
                pending.findViewById(R.id.list_portfinder_item_resultimage).getVisibility(),
                pending.findViewById(R.id.list_portfinder_item_chavron).getVisibility()));
        // Position 2 is the available server, and clicking it moves on to the password screen.
        rows.performItemClick(null, 2, 2);

        ServerAddPasswordActivity password = open(ServerAddPasswordActivity.class, next(finder));
        submit(password, R.id.server_rcon, PASSWORD);
        // A valid password finishes this screen and starts the list with FLAG_ACTIVITY_CLEAR_TOP,
        // which removes the wizard screens above an existing list.
        assertTrue(password.isFinishing());
        Intent back = next(password);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ServerRequestFacade.getInstance().doesServerExists("127.0.0.1", String.valueOf(port)));

        ServerListActivity shown = open(ServerListActivity.class, back);
        connected(server(port));
        // The name view may not exist until the list has the server's status, hence the null check
        // inside the poll.
        waitUntil("server online in the list", () -> {
            TextView name = shown.findViewById(R.id.server_name);
            return name != null && name.getText().toString().equals("Stand-in Rust Server");
        });
        assertEquals("Procedural map", ((TextView) shown.findViewById(R.id.server_map)).getText().toString());
        assertEquals("3/50", ((TextView) shown.findViewById(R.id.server_players)).getText().toString());
    }

    @Test
    public void finderReportsTimeoutsAndPortsOutOfRange() throws Exception {
        // A listener with its backlog full drops further connection attempts, so they time out.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket("127.0.0.1", full.getLocalPort());
             Socket second = new Socket("127.0.0.1", full.getLocalPort())) {
            PortfinderActivity timeout = finder(full.getLocalPort());
            // Port 0 is accepted by the add screen; its neighbour -1 is no port at all.
            assertEquals("127.0.0.1:-1 Connection failed", finderRows(finder(0), 6).get(1));
            // The first row is the port the finder was opened with, which has a full backlog and
            // so reports a timeout instead of a failure.
            assertEquals("127.0.0.1:" + full.getLocalPort() + " Timed out", finderRows(timeout, 6).get(0));
        }
    }

    @Test
    public void addRefusesBadInputAndStoredServers() {
        // A three-part address fails the IPv4 check. Both an empty port and 70000 get the range
        // message.
        assertEquals("Please enter a valid IPv4 address", error(addScreen("127.0.0", "28015"), R.id.server_ip));
        assertEquals("Please enter a port between 0 and 65535", error(addScreen("127.0.0.1", ""), R.id.server_port));
        ServerAddActivity tooHigh = addScreen("127.0.0.1", "70000");
        assertEquals("Please enter a port between 0 and 65535", error(tooHigh, R.id.server_port));
        // A rejected port starts no activity, so the finder never opens.
        assertNull(next(tooHigh));

        Server stored = storeServer();
        // Same IP and port as the stored server, so the add screen shows a toast and stays where
        // it is.
        ServerAddActivity again = addScreen("127.0.0.1", String.valueOf(stored.getPort()));
        assertEquals("This server has already been added", ShadowToast.getTextOfLatestToast());
        assertNull(next(again));

        // One port above the stored server is not a duplicate, so the password screen is opened
        // with it directly.
        Server other = server(stored.getPort() + 1);
        ServerAddPasswordActivity password = open(ServerAddPasswordActivity.class,
                ServerAddPasswordActivity.createIntent(again, other));
        submit(password, R.id.server_rcon, "");
        assertEquals("Please enter the RCON password", error(password, R.id.server_rcon));
        // An empty password leaves the screen open and stores nothing.
        assertFalse(password.isFinishing());
        assertFalse(ServerRequestFacade.getInstance().doesServerExists("127.0.0.1", String.valueOf(other.getPort())));
    }
}
