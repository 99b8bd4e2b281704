/*
 * Shows the players of one server as a searchable, pull-to-refresh list fed by a cursor loader on
 * the player content provider, and lets the user act on a player through a long-press context
 * menu: teleport to another player, give an item, kick, ban, open the Steam profile or copy the
 * Steam id. The server row is read synchronously in onCreate from its id, and every RCON action
 * goes through RustRconService with a CommandCallback that hops back to the UI thread, dismisses
 * the shared progress dialog and shows a toast. mSelectedPlayer is the shared state that links the
 * menu, the confirmation dialogs and the asynchronous callbacks. Teleporting takes two steps: the
 * menu action starts an action mode that turns on mTeleportingMode, the next list tap picks the
 * target, and ending the action mode turns the mode off.
 */
package de.dalnevex.rustdroid.ui.serverdetail.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.player.provider.PlayerContract;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.PullToRefreshListFragment;
import de.dalnevex.rustdroid.ui.items.activity.RustItemsActivity;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.ui.serverdetail.adapter.PlayerListAdapter;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.view.dialog.ConfirmationDialogFragment;
import de.dalnevex.rustdroid.view.dialog.YesNoCallback;

import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;

import java.util.ArrayList;
import java.util.List;

public class ServerDetailPlayerListFragment extends PullToRefreshListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, ServerDetailFragment {
    private static final String TAG = ServerDetailPlayerListFragment.class.getCanonicalName();

    /**
     * Loader IDs
     */
    private static final int LOADER_PLAYER = 3;

    /**
     * Global handler
     */
    private static final Handler HANDLER = new Handler();

    /**
     * Row id of the server whose players are listed; read in onCreate from the arguments or the
     * saved state and written back in onSaveInstanceState.
     */
    private long mServerId;

    /**
     * Built in onCreate around mPlayers and attached in onViewCreated; the loader later swaps
     * cursors into it, and the kick and ban callbacks remove rows from it.
     */
    private PlayerListAdapter mAdapter;

    /**
     * Player the current context-menu action targets, and the source player while teleporting; the
     * asynchronous command callbacks read it when they run, and most of them reset it to null
     * afterwards.
     */
    private Player mSelectedPlayer;

    /**
     * List handed to the adapter at construction; no code in this class adds to it directly.
     */
    private List<Player> mPlayers;

    /**
     * True while the teleport action mode is open; it turns list taps into target picks and stops
     * new context menus from opening.
     */
    private boolean mTeleportingMode = false;

    /**
     * Built in onCreate by loadServer and passed to every RCON call; its legacy flag is also
     * forwarded to the item picker.
     */
    private Server mServer;

    /**
     * Set when teleport mode starts and reset to null in onDestroyActionMode; finishing it after a
     * teleport command closes the mode.
     */
    private ActionMode mActionMode;

    /**
     * Request code for the item picker, matched in onActivityResult.
     */
    private static final int RESULT_ITEM = 19;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A recreated fragment reads the id from the state it saved itself, not from the original
        // arguments.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        mServerId = args.getLong(EXTRA_SERVER);

        mPlayers = new ArrayList<>();
        // The adapter is created before any view exists so onViewCreated can attach it.
        mAdapter = new PlayerListAdapter(getActivity(), mPlayers);
        loadServer();
    }

    /**
     * Queries the server row for mServerId on the calling thread and builds mServer from the first
     * row. The cursor is closed right after the factory has read it, so mServer has to hold values
     * taken from the cursor before close.
     */
    private void loadServer() {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor c = resolver.query(ServerContract.Server.UriBuilder.buildServerQuery(mServerId), ServerContract.Server.Projection.SELECT_ALL, null, null, null);
        c.moveToFirst();
        mServer = ServerFactory.getServerByCursor(c);
        c.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // While teleport mode is active no context menu is built, so a long press cannot replace
        // mSelectedPlayer, which is the teleport source.
        if(!mTeleportingMode) {
            if (v.getId() == getListView().getId()) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The position in the context-menu info indexes the adapter, giving the
                // long-pressed row's player.
                Player player = mAdapter.getItem(info.position);
                getActivity().getMenuInflater().inflate(R.menu.player_menu, menu);
                if (player != null) {
                    mSelectedPlayer = player;
                    menu.setHeaderTitle(mSelectedPlayer.getName());
                }
            } else {
                super.onCreateContextMenu(menu, v, menuInfo);
            }
        }

    }

    /**
     * Asks for confirmation first; only a yes answer builds the Steam community profile URL from
     * the player's Steam id and opens it through an ACTION_VIEW intent. The dialog goes through
     * the child fragment manager.
     */
    private void openSteamProfile(final Player player) {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.create(new YesNoCallback() {
            @Override
            public void onConfirmation(DialogInterface dialogInterface, boolean answer) {
                if(answer) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://steamcommunity.com/profiles/" + player.getSteamId()));
                    startActivity(intent);
                }
            }
        }, getString(R.string.menu_steam_profile),getString(R.string.confirm_player_steam_profile, player.getName()) );
        dialog.show(getChildFragmentManager(), ConfirmationDialogFragment.class.getCanonicalName());
    }

    /**
     * Copies the steam id of the player to the clipboard
     * @param player the player whose steam id is copied
     */
    @SuppressWarnings("deprecation")
    private void copySteamId(Player player) {
        // Both the clipboard service and the toast need the hosting activity, so nothing happens
        // once the fragment is detached.
        if(isAdded()) {
            String steamId = player.getSteamId().toString();
            // Before Honeycomb only the text clipboard exists; ClipData and the content clipboard
            // need API 11 or higher.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                copySteamIdLowApi(steamId);
            } else {
                copySteamIdHoneyComb(steamId);
            }
            Context context = getActivity();
            Toast.makeText(context, context.getString(R.string.player_steam64_copied, steamId), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pre-Honeycomb path that stores the id as plain text in the legacy clipboard.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void copySteamIdLowApi(String steamId) {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(steamId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copySteamIdHoneyComb(String steamId) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("Steam64 ID", steamId);
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader;
        // Ids arrive offset by hashCode() (see onResume); subtracting it gives back LOADER_PLAYER,
        // and any other id throws.
        switch (id - hashCode()) {
            case LOADER_PLAYER:
                String[] projection = PlayerContract.Player.Projection.SELECT_ALL;
                Uri uri = PlayerContract.Player.CONTENT_URI;
                // The selection limits rows to players of mServerId; no selection arguments are
                // passed, so the built string carries the value itself.
                String selection = PlayerContract.Player.QueryBuilder.buildServerQuery(mServerId);
                // Rows come back ordered by the name column, A to Z.
                String sortOrder = "name ASC";
                loader = new CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Loader with id: " + id + " is unknown");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // New player data stops the refresh spinner before the 10 s timeout set in onRefresh; ids
        // this fragment does not own are ignored here instead of throwing.
        switch(loader.getId() - hashCode()) {
            case LOADER_PLAYER:
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.swapCursor(cursor);
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId() - hashCode()) {
            case LOADER_PLAYER:
                mSwipeRefreshLayout.setRefreshing(false);
                // Swapping in null lets the adapter drop the cursor the loader is about to
                // release.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.server_detail_players, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        // The search widget is an action view, fetched through MenuItemCompat for the support
        // menu; the null check covers a menu whose search item has no action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if(searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(mAdapter);
        // With text filtering on, the setFilterText calls in onQueryTextChange narrow the list
        // through the adapter's Filter, which needs the adapter to be Filterable.
        getListView().setTextFilterEnabled(true);
        // Registering the list makes a long press call onCreateContextMenu with the row's
        // position.
        registerForContextMenu(getListView());
        getListView().setOnItemClickListener(new MyOnItemClickListener());
    }

    /**
     * Outside teleport mode a tap opens the Steam profile flow; inside it, the tapped player is
     * the destination and mSelectedPlayer, picked earlier from the context menu, is the player
     * being moved.
     */
    class MyOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final Player player = mAdapter.getItem(i);
            if(mTeleportingMode) {
                // Picking the source as its own target shows an error and leaves the action mode
                // open, so another player can still be chosen.
                if(player.equals(mSelectedPlayer)) {
                    Context context = getActivity();
                    String msg = getString(R.string.error_teleport_same, mSelectedPlayer.getName(), player.getName());
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.setMessage("Sending command...");
                    mProgressDialog.setTitle("Teleporting...");
                    mProgressDialog.show();
                    // The command's callbacks are posted to the UI thread and do nothing once the
                    // fragment is detached; both outcomes build the toast from mSelectedPlayer
                    // before resetting it to null.
                    CommandCallback commandCallback = new CommandCallback() {
                        @Override
                        public void onFailed(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.teleport_p2p_failed, mSelectedPlayer.getName(), player.getName()), Toast.LENGTH_SHORT).show();
                                        mProgressDialog.dismiss();
                                        mSelectedPlayer = null;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFinish(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.teleport_p2p_success, mSelectedPlayer.getName(), player.getName()), Toast.LENGTH_SHORT).show();
                                        mProgressDialog.dismiss();
                                        mSelectedPlayer = null;
                                    }
                                });
                            }
                        }
                    };

                    // Moves the player with the first Steam id to the one with the second.
                    // Finishing the action mode right after clears teleport mode and the adapter
                    // selection, while mSelectedPlayer stays set until a callback clears it.
                    RustRconService.getInstance().teleportPlayerToPlayer(mServer, mSelectedPlayer.getSteamId(), player.getSteamId(), commandCallback);
                    mActionMode.finish();
                }
            } else {
                openSteamProfile(player);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // An empty query drops the filter so the full list shows again; returning true marks the
        // change as handled.
        if(TextUtils.isEmpty(newText)) {
            getListView().clearTextFilter();
        } else {
            getListView().setFilterText(newText);
        }


        return true;
    }

    /**
     * Being static, this handler is shared by every instance of the fragment, and onPause removes
     * all of its pending messages and callbacks.
     */
    private static Handler sHandler = new Handler();

    /**
     * Asks the RCON service to refresh the server and posts a timeout 10000 ms later that stops
     * the spinner if onLoadFinished has not already done so. onResume also calls this, so each
     * resume starts a refresh.
     */
    @Override
    public void onRefresh() {
        RustRconService.getInstance().refresh(mServer);

        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    // The runnable runs on the static handler's thread; posting through the
                    // activity keeps the swipe layout on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }, 10000);
    }

    /**
     * Handles the actions of the player context menu
     * @param item the selected menu item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The selection is read again from the menu item's own position info, so the action
        // targets the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mSelectedPlayer = mAdapter.getItem(info.position);
        switch(item.getItemId()) {
            case R.id.menu_player_teleport_to_player:
                callTeleportToPlayer();
                return true;
            case R.id.menu_player_give_item:
                callItemIntend();
                return true;
            case R.id.menu_player_kick:
                callPlayerKick();
                return true;
            case R.id.menu_player_ban:
                callPlayerBan();
                return true;
            case R.id.menu_steam_profile:
                openSteamProfile(mSelectedPlayer);
                return true;
            case R.id.menu_copy_steam64:
                copySteamId(mSelectedPlayer);
                return true;
        }
        // Ids not handled above go to the superclass, which may pass them to other fragments.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader starts on every resume and is destroyed on every pause (see onPause), so the
        // cursor is given up while paused and reloaded afterwards; the bundle is not read by
        // onCreateLoader.
        getActivity().getSupportLoaderManager().initLoader(LOADER_PLAYER + hashCode(), getArguments(), this);
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pending spinner timeout so it does not fire after the fragment is paused.
        sHandler.removeCallbacksAndMessages(null);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_PLAYER + hashCode());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads when savedInstanceState is present.
        outState.putLong(EXTRA_SERVER, mServerId);
    }

    /**
     * Starts the teleport action mode; its onCreateActionMode sets mTeleportingMode, and the next
     * list tap sends the command. The cast needs the host to be an AppCompatActivity.
     */
    private void callTeleportToPlayer() {
        ActionModeCallback actionModeCallback = new ActionModeCallback();
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        mActionMode.setTitle(R.string.actionmode_teleport_select_player);
    }

    /**
     * Opens the item catalogue as a standalone screen for picking, telling it whether the server
     * is legacy; the choice comes back to onActivityResult under RESULT_ITEM.
     */
    private void callItemIntend() {
        Intent intent = new Intent(getActivity(), RustItemsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BaseActivity.EXTRA_STANDALONE, true);
        bundle.putBoolean(RustItemsActivity.EXTRA_LEGACY, mServer.isLegacy());
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_ITEM);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for the item request sends a command and returns; a cancelled item
        // request falls through to default and goes to the superclass like any unknown request
        // code.
        switch(requestCode) {
            case RESULT_ITEM:
                if(resultCode == Activity.RESULT_OK) {
                    mProgressDialog.setMessage(getString(R.string.progress_player_give_item));
                    mProgressDialog.show();
                    Item item = intent.getParcelableExtra(RustItemsActivity.EXTRA_ITEM);
                    // The quantity defaults to 1 if the extra is missing, and the full item name
                    // is used unless the picker asked for the short name.
                    int quantity = intent.getIntExtra(RustItemsActivity.EXTRA_ITEM_COUNT, 1);
                    boolean useShortName = intent.getBooleanExtra(RustItemsActivity.EXTRA_ITEM_USE_SHORTNAME, false);
                    String itemId = item.getName();
                    if(useShortName) {
                        itemId = item.getShortName();
                    }
                    CommandCallback giveItemCallback = new CommandCallback() {
                        @Override
                        public void onFailed(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.player_give_item_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFinish(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.player_give_item_success, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };
                    // The item goes to the player chosen in the context menu, addressed by name
                    // rather than Steam id; the callbacks only dismiss the dialog and toast,
                    // leaving mSelectedPlayer set.
                    RustRconService.getInstance().giveItem(mServer, mSelectedPlayer.getName(), itemId, quantity, giveItemCallback);
                    return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onGiveItemComplete(final Boolean aBoolean) {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    private AsyncCallback<PlayerData, Void, Boolean> mBanCallback = new AsyncCallback<PlayerData, Void, Boolean>() {

        @Override
        public void onPostExecute(Boolean value) {
            mProgressDialog.dismiss();
            Toast.makeText(getActivity(), value ? R.string.player_banned : R.string.error_player_banned, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows a yes/no dialog before kicking. The callback travels to ConfirmationDialogFragment as
     * a Serializable in its arguments bundle, so YesNoCallback must be Serializable, and the
     * dialog uses the parent fragment manager.
     */
    private void callPlayerKick() {
        final YesNoCallback callback = new YesNoCallback() {
            @Override
            public void onConfirmation(DialogInterface dialogInterface, boolean value) {
                // Yes sends a kick by player name; no just clears the selection.
                if(value) {
                    String msg = getString(R.string.progress_player_kick) + ": " + mSelectedPlayer.getName();
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();

                    //kick the player
                    CommandCallback callback = new CommandCallback() {
                        @Override
                        public void onFailed(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        // Both the failure and the success path remove the row
                                        // from the adapter and redraw the list; the removal runs
                                        // before mSelectedPlayer is reset, because it needs that
                                        // reference.
                                        mAdapter.remove(mSelectedPlayer);
                                        mAdapter.notifyDataSetChanged();
                                        mSelectedPlayer = null;
                                        Toast.makeText(getActivity(), R.string.error_player_kicked, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFinish(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        mAdapter.remove(mSelectedPlayer);
                                        mAdapter.notifyDataSetChanged();
                                        mSelectedPlayer = null;
                                        Toast.makeText(getActivity(), R.string.player_kicked, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    };

                    RustRconService.getInstance().kickPlayer(mServer, mSelectedPlayer.getName(), callback);
                } else {
                    mSelectedPlayer = null;
                }
            }
        };

        // mSelectedPlayer has to be set here; onContextItemSelected sets it before calling this
        // method.
        String msg = getString(R.string.confirm_player_kick, mSelectedPlayer.getName());
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle values = new Bundle();
        values.putSerializable(ConfirmationDialogFragment.EXTRA_CALLBACK, callback);
        values.putString(ConfirmationDialogFragment.EXTRA_MESSAGE, msg);
        dialog.setArguments(values);
        dialog.show(getFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
    }

    /**
     * Same confirm-then-send flow as callPlayerKick, using the ban strings and the ban command by
     * player name.
     */
    private void callPlayerBan() {
        final YesNoCallback callback = new YesNoCallback() {
            @Override
            public void onConfirmation(DialogInterface dialogInterface, boolean value) {
                if(value) {
                    String msg = getString(R.string.progress_player_ban) + " " + mSelectedPlayer.getName();
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();

                    //ban the player callback
                    CommandCallback commandCallback = new CommandCallback() {
                        @Override
                        public void onFailed(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        // As with kicking, both outcomes drop the row from the
                                        // adapter before mSelectedPlayer is reset, and only the
                                        // toast text differs.
                                        mAdapter.remove(mSelectedPlayer);
                                        mAdapter.notifyDataSetChanged();
                                        mSelectedPlayer = null;
                                        Toast.makeText(getActivity(), R.string.error_player_banned, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFinish(AbstractCommand abstractCommand) {
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        mAdapter.remove(mSelectedPlayer);
                                        mAdapter.notifyDataSetChanged();
                                        mSelectedPlayer = null;
                                        Toast.makeText(getActivity(), R.string.player_banned, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    };
                    RustRconService.getInstance().banPlayer(mServer, mSelectedPlayer.getName(), commandCallback);

                } else {
                    mSelectedPlayer = null;
                }

            }
        };
        String msg = getString(R.string.confirm_player_ban, mSelectedPlayer.getName());
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle values = new Bundle();
        values.putSerializable(ConfirmationDialogFragment.EXTRA_CALLBACK, callback);
        values.putString(ConfirmationDialogFragment.EXTRA_MESSAGE, msg);
        dialog.setArguments(values);
        dialog.show(getFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
    }

    /**
     * Drives the teleport pick: creating the mode shows the teleport menu and turns teleport mode
     * on; destroying it, by the user or through mActionMode.finish() after a command, turns it off
     * again.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.player_menu_teleporting, menu);
            mTeleportingMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the action mode that its menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag and the reference returns taps to opening profiles and lets long
            // presses build context menus again.
            mAdapter.removeSelection();
            mTeleportingMode = false;
            mActionMode = null;
        }
    }
}
