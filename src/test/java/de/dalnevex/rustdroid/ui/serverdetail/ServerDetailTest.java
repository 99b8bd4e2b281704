/*
 * Robolectric tests that drive the server detail activity through its four pager tabs: overview
 * (0), players (1), console (2) and chat (3). The activity talks to the game server from the base
 * class. openDetail runs before each test: it stores a server and opens the activity for that
 * server's id. The helpers switch tabs, lay out list rows at a fixed 480x1600 size so row views
 * exist, open context menus or action modes by long press, and confirm dialogs. Tests check
 * toasts, adapter counts, the clipboard, started intents and the commands the game server
 * recorded, and poll with waitUntil wherever a reply arrives asynchronously.
 */
package de.dalnevex.rustdroid.ui.serverdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.items.activity.RustItemsActivity;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.ui.serverdetail.activity.ServerDetailActivity;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailChatFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailConsoleFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailHomeFragment;
import de.dalnevex.rustdroid.ui.serverdetail.fragment.ServerDetailPlayerListFragment;
import de.dalnevex.rustdroid.ui.serverdetail.model.ChatEntry;
import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 overview, J9 players, J10 console and J11 chat of the server detail screen. */
public class ServerDetailTest extends ServerTestBase {

    /**
     * Steam64 ids the tests expect for the first two listed players, used in the teleport command,
     * the second row's steamid, the ban list and the profile URL.
     */
    private static final long ALICE = 76561198000000001L, BOB = 76561198000000002L;

    /**
     * Set by openDetail; the restore test replaces detail twice, so every helper that reads detail
     * uses the newest activity.
     */
    private Server server;
    private ServerDetailActivity detail;

    @Before
    public void openDetail() {
        // commit() writes synchronously, so the preference is already stored when the activity
        // below is created and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Utils.PREF_STEAM_ENABLED, false).commit();
        server = storeServer();
        // The extra carries the stored row's id as a primitive long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class)
                .putExtra(ServerDetailActivity.EXTRA_SERVER, server.getId().longValue());
        // setup() takes the activity through create, start, resume and visible, so its views and
        // pager fragments can be found straight away.
        detail = Robolectric.buildActivity(ServerDetailActivity.class, intent).setup().get();
    }

    /**
     * Jumps to the page without smooth scrolling, then waits until a fragment of the wanted class
     * is attached. The pager can hold neighbouring pages too, so the result is picked by type, not
     * by position.
     */
    private <T extends Fragment> T tab(int position, Class<T> type) {
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(position, false);
        waitUntil("tab " + position, () -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(detail.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private ServerDetailPlayerListFragment players() {
        // The waitUntil below requires all three players the game server reports (shown as 3/50 on
        // the overview) before any row is used.
        ServerDetailPlayerListFragment players = tab(1, ServerDetailPlayerListFragment.class);
        waitUntil("players listed", () -> count(players) == 3);
        return players;
    }

    /** Types the text into the tab's field and taps its send button. */
    private static void send(Fragment tab, int field, String text, int button) {
        ((EditText) tab.getView().findViewById(field)).setText(text);
        // Clicking the send button makes the tab read the field set just above.
        tab.getView().findViewById(button).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void waitForToast(int stringId, Object... args) {
        // Formats the resource with the same arguments the app passes, so a toast such as the
        // teleport error compares with both player names filled in.
        String expected = detail.getString(stringId, args);
        // Only the most recent toast is compared, so an earlier toast with other text does not
        // satisfy the wait.
        waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean received(String command) {
        // Checks membership only, so neither the order of commands nor repeats matter.
        return gameServer.commands().contains(command);
    }

    private static int count(ListFragment list) {
        // Counts through the adapter, so an active search filter is reflected in the result.
        return list.getListAdapter().getCount();
    }

    /** The row view at the position, laid out as on the screen. */
    private static View row(ListFragment fragment, int position) {
        // A ListView creates child views only after a measure and layout pass. This forces one
        // with exact specs so rows exist off a real screen.
        ListView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Children are indexed from the first visible position. With first visible 0 and position
        // 2 this is child 2. A position outside the laid-out rows gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses the row and chooses the item of the context menu that shows. */
    private void contextMenu(ListFragment fragment, int position, int itemId) {
        row(fragment, position).performLongClick();
        // The cast relies on the long-press context menu appearing as the latest dialog, an
        // AlertDialog whose list adapter holds MenuItems.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                // The item is found by id rather than by index, so the test keeps working if the
                // menu order changes.
                shadowOf(menu).clickOnItem(i);
                // Idling the main looper runs the work the menu click posted, for example showing
                // a confirmation dialog.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the long-pressed row's menu has no item with that id.
        throw new AssertionError("no menu item " + itemId);
    }

    private static void confirm() {
        // The first idle lets a confirmation that was posted but not yet shown appear, so
        // getLatestDialog finds it. The second idle runs what the positive click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the action mode that the long-press of a row started. */
    private void actionModeItem(ListFragment fragment, int position, int itemId) {
        row(fragment, position).performLongClick();
        // The support delegate keeps the action mode started by the long press in its private
        // field mActionMode. It is read by reflection because the test has no other handle on it.
        ActionMode mode = ReflectionHelpers.getField(detail.getDelegate(), "mActionMode");
        // Runs the menu item as if tapped, with no flags.
        mode.getMenu().performIdentifierAction(itemId, 0);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip, and throws if nothing has been
        // copied yet.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void overviewStaysCurrentAndSendsAirdropAndHelicopter() {
        View home = tab(0, ServerDetailHomeFragment.class).getView();
        // 3/50 is the connected/max player count from the first status reply.
        waitUntil("server shown", () -> text(home, R.id.currentPlayers).equals("3/50"));
        assertEquals("Stand-in Rust Server", text(home, R.id.server_name));
        assertEquals("Procedural map", text(home, R.id.server_map));

        // Renames the game server and adds a fourth player. The screen shows the change only after
        // the explicit refresh below, so the wait checks that a refresh reaches the overview
        // views.
        gameServer.hostname("Renamed").addPlayer(76561198000000004L, "Dave", 20, 0, "10.0.0.14");
        RustRconService.getInstance().refresh(server);
        waitUntil("new data shown", () -> text(home, R.id.currentPlayers).equals("4/50") && text(home, R.id.server_name).equals("Renamed"));

        // Each button sends its spawn command and shows its own toast. The toast wait comes first,
        // so the command is already recorded when it is checked.
        home.findViewById(R.id.command_airdrop).performClick();
        waitForToast(R.string.server_airdropping);
        assertTrue(received("entity.spawn cargo_plane"));
        home.findViewById(R.id.command_helicopter).performClick();
        waitForToast(R.string.server_helicopter_incomming);
        assertTrue(received("entity.spawn patrolhelicopter"));
    }

    @Test
    public void airdropShowsTheErrorWhenTheServerDoesNotAnswer() {
        View home = tab(0, ServerDetailHomeFragment.class).getView();
        // The status commands of the login (the last one a second after it) are answered first:
        // the lib drops commands still queued when the connection fails.
        int[] seen = {-1};
        // seen starts at -1, so the first poll always counts as a change and starts the quiet
        // timer. The wait ends once the command count has stayed the same for over 1500 ms. For
        // example, if the count changes at 0 and again at 1000 ms, the wait ends at about 2500 ms.
        // One-element arrays are used because the lambda can only capture effectively final
        // locals.
        long[] quietSince = {0};
        waitUntil("login commands answered", () -> {
            if (gameServer.commands().size() != seen[0]) {
                seen[0] = gameServer.commands().size();
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1500;
        });
        // With the game server stopped, the airdrop command gets no answer, and the screen must
        // show the airdrop error toast instead of the success one.
        gameServer.stop();
        home.findViewById(R.id.command_airdrop).performClick();
        waitForToast(R.string.error_airdrop);
    }

    @Test
    public void playersAreListedFilteredAndKickedOrBannedAfterConfirmation() {
        ServerDetailPlayerListFragment players = players();
        assertEquals("Alice", text(row(players, 0), R.id.name));
        // Row 0 is read for the name and row 1 for the steamid field, which checks that the rows
        // come in the order the server listed them.
        assertEquals(String.valueOf(BOB), text(row(players, 1), R.id.steamid));

        // The query "car" keeps only Carol, so matching ignores case and finds the text inside the
        // name.
        players.onQueryTextChange("car");
        waitUntil("filtered", () -> count(players) == 1 && ((Player) players.getListAdapter().getItem(0)).getName().equals("Carol"));
        // An empty query shows all three players again.
        players.onQueryTextChange("");
        waitUntil("filter cleared", () -> count(players) == 3);

        contextMenu(players, 0, R.id.menu_player_kick);
        confirm();
        waitForToast(R.string.player_kicked);
        // The kick is sent by name in quotes, and the player leaves the local list at once, so Bob
        // moves to row 0.
        assertTrue(received("kick \"Alice\""));
        assertEquals("Bob", text(row(players, 0), R.id.name));
        contextMenu(players, 0, R.id.menu_player_ban);
        confirm();
        waitForToast(R.string.player_banned);
        // The ban is recorded by Steam id on the game server, and the banned player also leaves
        // the list, leaving one row.
        assertTrue(gameServer.bans().contains(BOB));
        assertEquals(1, count(players));

        // A reload from the server must not bring back the kicked or banned players, and only
        // Carol remains.
        players.onRefresh();
        waitUntil("kicked and banned players gone", () -> count(players) == 1);
        assertEquals("Carol", ((Player) players.getListAdapter().getItem(0)).getName());
    }

    @Test
    public void kickConfirmationIsSavedWithTheScreenAndShownAgainWithoutActing() {
        // A second activity is built for the same intent, and detail now points at it, so
        // players() and contextMenu work on the screen that is about to be saved.
        ActivityController<ServerDetailActivity> shown = Robolectric.buildActivity(ServerDetailActivity.class, detail.getIntent()).setup();
        detail = shown.get();
        contextMenu(players(), 0, R.id.menu_player_kick);
        // Lets the kick confirmation dialog actually show before the state is saved.
        shadowOf(Looper.getMainLooper()).idle();
        // the app goes to the background: its state is saved and handed on as a parcel
        Bundle state = new Bundle();
        // pause, saveInstanceState and stop follow the order in which Android saves state when an
        // app goes to the background.
        shown.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel throws if the saved state holds a value that cannot be
        // parcelled. The parcel itself is not needed afterwards and is recycled.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        shown.destroy();

        // setup(state) recreates the activity from the saved bundle, which must bring back the
        // confirmation with the player's name.
        detail = Robolectric.buildActivity(ServerDetailActivity.class, detail.getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kick Alice?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The restored dialog closes on confirm but sends no kick command.
        assertFalse(received("kick \"Alice\""));
    }

    @Test
    public void teleportRefusesTheSamePlayerAndSendsForAnother() {
        ServerDetailPlayerListFragment players = players();
        // The teleport menu item puts the list into a pick mode, in which the next row tap chooses
        // the target player.
        contextMenu(players, 0, R.id.menu_player_teleport_to_player);
        ListView list = players.getListView();

        list.performItemClick(row(players, 0), 0, 0);
        // Picking the same player shows an error toast naming the player twice and sends nothing.
        // The second pick then sends "teleport <id> <id>" with both Steam ids.
        waitForToast(R.string.error_teleport_same, "Alice", "Alice");
        list.performItemClick(row(players, 1), 1, 0);
        waitForToast(R.string.teleport_p2p_success, "Alice", "Bob");
        assertTrue(received("teleport " + ALICE + " " + BOB));
    }

    @Test
    public void givesAnItemOpensTheSteamProfileAndCopiesTheSteamId() {
        ServerDetailPlayerListFragment players = players();

        contextMenu(players, 0, R.id.menu_player_give_item);
        // Giving an item starts the item picker activity and waits for its result.
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(RustItemsActivity.class.getName(), picker.getComponent().getClassName());
        Item wood = new Item();
        wood.setName("Wood");
        wood.setShortName("wood");
        // receiveResult delivers the picker's result to the activity. With the short-name flag
        // set, the command uses "wood" rather than "Wood", and every argument is quoted.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(RustItemsActivity.EXTRA_ITEM, wood)
                .putExtra(RustItemsActivity.EXTRA_ITEM_COUNT, 100)
                .putExtra(RustItemsActivity.EXTRA_ITEM_USE_SHORTNAME, true));
        waitForToast(R.string.player_give_item_success);
        assertTrue(received("inventory.giveto \"Alice\" \"wood\" \"100\""));

        // A plain tap on a row asks for confirmation and then opens the player's Steam community
        // profile with the Steam64 id.
        players.getListView().performItemClick(row(players, 1), 1, 0);
        confirm();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("http://steamcommunity.com/profiles/" + BOB, profile.getDataString());

        contextMenu(players, 2, R.id.menu_copy_steam64);
        // The third row's Steam64 id, copied as plain digits.
        assertEquals("76561198000000003", clipboard());
    }

    @Test
    public void consoleSendsACommandShowsServerOutputFiltersAndCopies() {
        ServerDetailConsoleFragment console = tab(2, ServerDetailConsoleFragment.class);
        send(console, R.id.console_command, "entity.spawn cargo_plane", R.id.console_send);
        // The sent command and the server's reply each become one console entry: type 1 for the
        // command and type 0 for the reply.
        waitUntil("command and reply listed", () -> count(console) == 2);
        assertTrue(received("entity.spawn cargo_plane"));
        assertLine("entity.spawn cargo_plane", 1, (ConsoleEntry) console.getListAdapter().getItem(0));
        assertLine("spawned cargo_plane (entity #1)", 0, (ConsoleEntry) console.getListAdapter().getItem(1));

        // A line pushed by the server without a request adds a third entry.
        gameServer.console("Saved 42 entities");
        waitUntil("server output listed", () -> count(console) == 3);
        // Row 0 holds the sent command and is end-aligned, unlike server lines.
        assertEquals(Gravity.END, alignment(row(console, 0)));
        console.onQueryTextChange("saved");
        // The filter "saved" matches "Saved 42 entities", so it ignores case. Pushed lines keep
        // their trailing newline in the stored payload and when copied.
        waitUntil("filtered", () -> count(console) == 1);
        assertLine("Saved 42 entities\n", 0, (ConsoleEntry) console.getListAdapter().getItem(0));
        // the row that showed the sent command takes the server line's layout
        assertEquals(Gravity.START, alignment(row(console, 0)));
        // Copying goes through the action mode that the row's long press starts.
        actionModeItem(console, 0, R.id.server_detail_console_item_context_copy_text);
        assertEquals("Saved 42 entities\n", clipboard());
    }

    /** Whether the row's lines stand at the start or the end, as the two row layouts set it. */
    private static int alignment(View row) {
        // Masks with RELATIVE_HORIZONTAL_GRAVITY_MASK to drop the vertical bits but keep the
        // relative-direction flag, so the result equals Gravity.START or Gravity.END exactly when
        // the layout set one of them.
        return ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static void assertLine(String payload, int type, ConsoleEntry line) {
        // getPlayload is the model's accessor for the payload text.
        assertEquals(payload, line.getPlayload());
        assertEquals(type, line.getType().intValue());
    }

    @Test
    public void chatSendsAMessageAndShowsThePlayersLinesWithSender() {
        ServerDetailChatFragment chat = tab(3, ServerDetailChatFragment.class);
        send(chat, R.id.chat_message, "hello all", R.id.chat_send);
        // The say command and the server's echo of it make two entries. The first entry is the
        // local one with type 1 and only the message text.
        waitUntil("message and its echo listed", () -> count(chat) == 2);
        assertTrue(received("say hello all"));
        ChatEntry sent = (ChatEntry) chat.getListAdapter().getItem(0);
        assertEquals("hello all", sent.getMessage());
        assertEquals(1, sent.getType().intValue());

        gameServer.chat("Alice", "hi admin");
        waitUntil("player's line listed", () -> count(chat) == 3);
        // A player's line is shown as the sender in brackets followed by the message, but copying
        // it yields only the message.
        assertEquals("[Alice] hi admin", text(row(chat, 2), R.id.payload));
        actionModeItem(chat, 2, R.id.server_detail_chat_item_context_copy_message);
        assertEquals("hi admin", clipboard());
    }
}
