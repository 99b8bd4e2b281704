/*
 * Checks that opening the server list sends a screen-view hit and an activity-start report, and
 * that storing a server later sends a hit whose custom dimension for the WebSocket RCON connection
 * type counts one server. The test drives TrackerService and ServerListActivity, then reads back
 * what the Tracker and GoogleAnalytics instances recorded.
 */
package de.dalnevex.rustdroid.service.analytic;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;

import static org.junit.Assert.assertTrue;

/** J17: screen views and the per-connection-type server counts reach the analytics stand-in. */
public class UsageStatisticsTest extends ServerTestBase {

    /**
     * True once any recorded hit maps key to value. The lock on sentHits is held for the whole
     * scan, and value.equals treats a missing key (null) as no match.
     */
    private static boolean sent(Tracker tracker, String key, String value) {
        synchronized (tracker.sentHits) {
            for (Map<String, String> hit : tracker.sentHits) {
                if (value.equals(hit.get(key))) return true;
            }
        }
        return false;
    }

    @Test
    public void screensAreRecordedAndAConnectedServerIsCounted() {
        TrackerService.getInstance().refreshServers();
        Robolectric.buildActivity(ServerListActivity.class).setup();
        Tracker tracker = RustDroidApplication.getDefaultTracker();
        assertTrue(sent(tracker, Tracker.SCREEN_NAME, "ServerListActivity"));
        assertTrue(GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).activityReports.contains("start ServerListActivity"));

        storeServer();
        // Custom dimension keys take the form &cd plus an index, and here the index is the ordinal
        // of Rcon_Web in the enum.
        String webSocketServers = "&cd" + TrackerService.CustomDimensions.Rcon_Web.ordinal();
        waitUntil("server counts sent", () -> sent(tracker, webSocketServers, "1"));
    }
}
