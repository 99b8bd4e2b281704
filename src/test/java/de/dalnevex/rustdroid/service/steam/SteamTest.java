/*
 * Runs a local SteamApi server loaded from a JSON file, points the app's Steam URL preference at
 * it, and checks what the Steam lookups write into the player provider. One test stores a server,
 * waits for its three players, refreshes RCON and expects an avatar URL and VAC status per player.
 * It then shows that a second lookup for a player is served from SteamService's cache without new
 * requests. The other test switches Steam off through the settings screen and expects no requests
 * at all. Each test starts with the VAC cache emptied by reflection.
 */
package de.dalnevex.rustdroid.service.steam;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.ui.settings.activity.SettingsActivity;
import de.dalnevex.rustdroid.utils.Utils;
import stubs.SteamApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J14 Steam avatars and VAC status of the players, J15 the settings screen. */
public class SteamTest extends ServerTestBase {

    private final SteamApi steamApi = new SteamApi();

    @Before
    public void startSteamApi() throws Exception {
        steamApi.load(Path.of("stubs/servers/data/steam.json")).start(0);
        // commit writes synchronously, unlike apply, so the URL is in place before any service
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Utils.PREF_STEAM_URL, steamApi.baseUrl()).commit();
        // The VAC check remembers the player rows it asked about for the life of the process.
        Field asked = SteamService.class.getDeclaredField("mVacPlayerCache");
        // The field is private, so access is opened before get. Without the clear, rows asked
        // about in an earlier test would be skipped in this one.
        asked.setAccessible(true);
        ((List<?>) asked.get(SteamService.getInstance())).clear();
    }

    @After
    public void stopSteamApi() {
        steamApi.stop();
    }

    /** Avatar URL and VAC status of each stored player, by name. */
    private static Map<String, String> playerRows() {
        Map<String, String> rows = new HashMap<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PlayerContract.Player.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each value joins the avatar URL and VAC status with a space. A missing value
                // becomes the text null, which the wait in the test looks for.
                rows.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("avatarurl")) + " " + c.getString(c.getColumnIndex("vac_status")));
            }
        }
        return rows;
    }

    @Test
    public void avatarsAndVacStatusLandInThePlayerRows() {
        Server server = storeServer();
        waitUntil("players stored", () -> playerRows().size() == 3);
        // as the players tab does when it opens
        RustRconService.getInstance().refresh(server);
        // Polls until no row still shows null for a missing avatar or unchecked as its VAC status.
        waitUntil("Steam data stored", () -> !playerRows().toString().contains("null") && !playerRows().toString().contains("unchecked"));
        String avatars = "http://127.0.0.1:18081/avatars/";
        assertEquals(Map.of("Alice", avatars + "a1_medium.jpg none", "Bob", avatars + "b2_medium.jpg banned",
                "Carol", avatars + "c3_medium.jpg none"), playerRows());

        // Alice's row stored again without its avatar, as when she leaves and joins again: the profile comes from the cache
        int asked = steamApi.requestCount();
        ContentValues noAvatar = new ContentValues();
        noAvatar.putNull("avatarurl");
        RuntimeEnvironment.getApplication().getContentResolver().update(PlayerContract.Player.CONTENT_URI, noAvatar, "name = ?", new String[] {"Alice"});
        RustRconService.getInstance().refresh(server);
        waitUntil("avatar back", () -> playerRows().get("Alice").startsWith(avatars));
        // An unchanged request count shows that the avatar was restored without asking the API
        // again.
        assertEquals(asked, steamApi.requestCount());
    }

    @Test
    public void steamSwitchedOffInTheSettingsMakesNoSteamCall() {
        Activity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        ListView prefs = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findViewById(android.R.id.list);
        // Clicking the first preference row turns the Steam switch off, so this relies on that
        // switch being the first entry of the list.
        prefs.performItemClick(prefs.getChildAt(0), 0, 0);
        assertFalse(Utils.isSteamEnabled(list));

        Server server = storeServer();
        waitUntil("players stored", () -> playerRows().size() == 3);
        int commands = gameServer.commands().size();
        RustRconService.getInstance().refresh(server);
        // A new RCON command on the game server shows the refresh reached it, so the one-second
        // wait below starts after a Steam lookup would have been triggered.
        waitUntil("refreshed", () -> gameServer.commands().size() > commands);
        long end = System.currentTimeMillis() + 1000;
        // Waits a fixed second so that a Steam request, if one were made, has time to be counted.
        waitUntil("a Steam call would have come", () -> System.currentTimeMillis() > end);
        assertEquals(0, steamApi.requestCount());
    }
}
