/*
 * Robolectric tests of the add/edit form and of deleting a server from the list, with the stored
 * rows checked through the content resolver. fill sets IP, port and RCON password and taps submit,
 * so each call validates the whole form. Bad input puts an error on the offending field. Good
 * input must connect to the game server from the base class before the row is stored and the form
 * closes. A wrong password shows a toast and leaves the form open. The delete test checks that
 * removing a server also removes its player, console and chat rows.
 */
package de.dalnevex.rustdroid.ui.serveredit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.service.chat.provider.ChatContract;
import de.dalnevex.rustdroid.service.console.provider.ConsoleContract;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serveredit.activity.ServerAddEditActivity;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 add a server with the form, J5 edit it, J6 delete it. */
public class ServerFormTest extends ServerTestBase {

    /**
     * Reassigned in each test, and twice in the edit test, so field() always reads the form in
     * use.
     */
    private ServerAddEditActivity form;

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static int count(Uri uri) {
        // Queries with no projection or selection, so the result counts every row under the URI.
        // try-with-resources closes the cursor.
        try (Cursor cursor = resolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * All three fields are set before submitting, so a field left valid by an earlier call is
     * overwritten anyway.
     */
    private void fill(String ip, String port, String rcon) {
        field(R.id.server_ip).setText(ip);
        field(R.id.server_port).setText(port);
        field(R.id.server_rcon).setText(rcon);
        form.findViewById(R.id.submit).performClick();
    }

    @Test
    public void eachBadFieldShowsItsErrorAndNothingIsStored() {
        form = Robolectric.buildActivity(ServerAddEditActivity.class).setup().get();
        // 300 is above 255, the largest IPv4 octet value.
        fill("300.1.1.1", "28015", PASSWORD);
        assertEquals(form.getString(R.string.error_invalid_ip), field(R.id.server_ip).getError());
        // 70000 is above 65535, the largest TCP port, and an empty port is rejected with the same
        // error.
        fill("127.0.0.1", "70000", PASSWORD);
        assertEquals(form.getString(R.string.error_invalid_port), field(R.id.server_port).getError());
        fill("127.0.0.1", "", PASSWORD);
        assertEquals(form.getString(R.string.error_invalid_port), field(R.id.server_port).getError());
        fill("127.0.0.1", "28015", "");
        assertEquals(form.getString(R.string.error_invalid_rcon), field(R.id.server_rcon).getError());
        ((Spinner) form.findViewById(R.id.server_dav_chat_regex)).setSelection(2);
        waitUntil("custom regex field enabled", () -> field(R.id.server_adv_chat_regex_custom).isEnabled());
        field(R.id.server_adv_chat_regex_custom).setText("");
        fill("127.0.0.1", "28015", PASSWORD);
        assertEquals(form.getString(R.string.error_invalid_chatregex), field(R.id.server_adv_chat_regex_custom).getError());
        // None of the rejected submissions stored a row.
        assertEquals(0, count(ServerContract.Server.CONTENT_URI));
    }

    @Test
    public void goodEntryConnectsIsStoredAndClosesTheForm() {
        form = Robolectric.buildActivity(ServerAddEditActivity.class).setup().get();
        // The real port of the game server is used, so submitting connects before storing.
        fill("127.0.0.1", String.valueOf(gameServer.getPort()), PASSWORD);
        waitUntil("form closed", () -> form.isFinishing());
        // Id 1 is the first row of a table that was empty before this test.
        Server stored = readServer(1);
        connected(stored);
        // Name, map, players and status come from the server's status reply, not from the form.
        assertEquals("Stand-in Rust Server", stored.getName());
        assertEquals("Procedural Map", stored.getMap());
        assertEquals(3, stored.getConnectedPlayers());
        assertEquals(50, stored.getMaxPlayers());
        assertEquals(SERVER_ONLINE, stored.getStatus());
    }

    @Test
    public void wrongPasswordShowsAnErrorAndStoresNothing() {
        form = Robolectric.buildActivity(ServerAddEditActivity.class).setup().get();
        fill("127.0.0.1", String.valueOf(gameServer.getPort()), "wrong");
        waitUntil("error", () -> ShadowToast.getLatestToast() != null);
        // The form stays open and stores nothing when the game server rejects the password.
        assertEquals(form.getString(R.string.error_edit_server), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        assertEquals(0, count(ServerContract.Server.CONTENT_URI));
    }

    @Test
    public void editSavesToTheSameRow() {
        Server server = storeServer();
        form = Robolectric.buildActivity(ServerAddEditActivity.class,
                ServerAddEditActivity.createIntent(RuntimeEnvironment.getApplication(), server)).setup().get();
        // The edit intent fills the form from the stored server, including its port.
        assertEquals(String.valueOf(gameServer.getPort()), field(R.id.server_port).getText().toString());
        ((Spinner) form.findViewById(R.id.server_dav_chat_regex)).setSelection(2);
        waitUntil("custom regex field enabled", () -> field(R.id.server_adv_chat_regex_custom).isEnabled());
        field(R.id.server_adv_chat_regex_custom).setText("^(.*): (.*)$");
        form.findViewById(R.id.submit).performClick();
        waitUntil("form closed", () -> form.isFinishing());
        // Saving an edit updates the existing row rather than adding one, so there is still one
        // row and it holds the new regex.
        assertEquals(1, count(ServerContract.Server.CONTENT_URI));
        assertEquals("^(.*): (.*)$", readServer(server.getId()).getChatRegex());

        // an edit whose status check is cancelled keeps the stored row
        form = Robolectric.buildActivity(ServerAddEditActivity.class,
                ServerAddEditActivity.createIntent(RuntimeEnvironment.getApplication(), readServer(server.getId()))).setup().get();
        form.findViewById(R.id.submit).performClick();
        // Cancelling the dialog that submit shows stops the save, and the row count stays at one.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(ServerContract.Server.CONTENT_URI));
    }

    @Test
    public void deleteAfterConfirmationRemovesTheRowAndItsData() {
        Server server = storeServer();
        // storeServer leads to three player rows for the server, which the delete must remove.
        waitUntil("players stored", () -> count(PlayerContract.Player.CONTENT_URI) == 3);
        // One console row and one chat row are inserted for the server with raw column names. The
        // same values are reused: serverid, timestamp and type stay, payload is swapped for
        // message and sender.
        ContentValues line = new ContentValues();
        line.put("serverid", server.getId());
        line.put("timestamp", 1);
        line.put("type", 0);
        line.put("payload", "console line");
        resolver().insert(ConsoleContract.Console.CONTENT_URI, line);
        line.remove("payload");
        line.put("message", "hello");
        line.put("sender", "Alice");
        resolver().insert(ChatContract.Chat.CONTENT_URI, line);
        // A where clause that does not match the server keeps the server and its data.
        assertEquals(0, resolver().delete(ServerContract.Server.UriBuilder.buildDeleteUri(server.getId()), "name=?", new String[]{"Other"}));
        assertEquals(3, count(PlayerContract.Player.CONTENT_URI));
        assertEquals(1, count(ConsoleContract.Console.CONTENT_URI));
        assertEquals(1, count(ChatContract.Chat.CONTENT_URI));

        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs. The layout pass is repeated until the adapter
        // has bound the first row.
        waitUntil("row", () -> {
            recycler.measure(0, 0);
            recycler.layout(0, 0, 480, 1600);
            return recycler.getChildAt(0) != null;
        });
        recycler.getChildAt(0).findViewById(R.id.menu_delete).performClick();
        // The confirmation is a DialogFragment added under the canonical name of the
        // DialogFragment class.
        waitUntil("confirmation", () -> list.getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName()) != null);
        DialogFragment confirmation = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getCanonicalName());
        ((AlertDialog) confirmation.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil("row gone", () -> count(ServerContract.Server.CONTENT_URI) == 0);
        assertNull(readServerOrNull(server.getId()));
        // After the delete, the server's players, console lines and chat lines are gone as well.
        assertEquals(0, count(PlayerContract.Player.CONTENT_URI));
        assertEquals(0, count(ConsoleContract.Console.CONTENT_URI));
        assertEquals(0, count(ChatContract.Chat.CONTENT_URI));
    }

    private static Server readServerOrNull(long id) {
        // Checks for the row first and returns null when the id's query finds none, otherwise
        // reads the server.
        return count(ServerContract.Server.UriBuilder.buildServerQuery(id)) == 0 ? null : readServer(id);
    }
}
