/*
 * Shows a server's connected players in a pull-to-refresh list that the search box filters, and
 * lets the user run admin actions on one player. updateData brings the adapter in line with each
 * server answer. A long press opens a context menu that stores the chosen player in
 * mCurrentFocussedPlayer. Each action then goes through its own asynchronous step before the
 * request is sent: kick and ban use a confirmation dialog, teleport-to-location and give-item use
 * an activity result, and teleport-to-player uses an action mode plus a list tap. The target is
 * cleared once the request's callback runs, or when a kick or ban is declined. Outside teleport
 * mode, tapping a row opens the player's Steam profile URL.
 */
package de.dalnevex.rustdroid.fragment.server.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.server.commands.RustItemsActivity;
import de.dalnevex.rustdroid.activity.server.commands.ServerMapActivity;
import de.dalnevex.rustdroid.adapter.server.detail.PlayerListAdapter;
import de.dalnevex.rustdroid.fragment.ConfirmationDialogFragment;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.model.maps.Map;
import de.dalnevex.rustdroid.model.maps.MapFactory;
import de.dalnevex.rustdroid.model.maps.MapLocation;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.network.players.PlayerRequester;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.network.steam.SteamProfile;
import de.dalnevex.rustdroid.utils.AsyncCallback;
import de.dalnevex.rustdroid.utils.YesNoCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ServerDetailPlayersFragment extends ServerDetailFragment implements AdapterView.OnItemClickListener
{
    /**
     * Used as the log tag and also sent as the screen name to analytics in onStart.
     */
    private static final String TAG = ServerDetailPlayersFragment.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell a map-coordinate result from an item
     * result.
     */
    private static final int RESULT_COORDINATES_REQUEST = 1;
    private static final int RESULT_ITEM_REQUEST = 2;
    /**
     * Shared by all instances. The no-argument constructor binds it to the looper of the thread
     * that first initialises this class, and every admin request is posted through it.
     */
    private static final Handler HANDLER = new Handler();

    /**
     * A new adapter is created in setupList for each view. The search watcher filters it, and
     * updateData changes its connected players.
     */
    private PlayerListAdapter mAdapter;

    private ListView mListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private EditText mSearchEditText;

    /**
     * Non-null only while the teleport-to-player action mode is open; onDestroyActionMode sets it
     * back to null.
     */
    private ActionMode mActionMode;

    /**
     * True from onCreateActionMode until onDestroyActionMode. While it is true, a list tap picks
     * the teleport destination instead of opening a Steam profile.
     */
    boolean teleportingMode = false;

    /**
     * The player a context-menu action was started for. The confirmation dialogs, activity
     * results, target pick and request callbacks all read it later, so it must stay set until the
     * request's callback clears it.
     */
    private PlayerData mCurrentFocussedPlayer;

    /**
     * Map name from the last updateData, handed to MapFactory when a teleport location is chosen;
     * it stays empty until the first update.
     */
    private String mCurrentMap = "";

    /**
     * Created once per fragment, so each onCreateView registers the same listener for
     * pull-to-refresh.
     */
    private OnRefreshListener myOnRefreshListener = new MyOnRefreshListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_server_players, container, false);
        mSearchEditText = (EditText) view.findViewById(R.id.search);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        // Only the list child can start a pull. A pull calls MyOnRefreshListener, which triggers a
        // reload, and updateData ends the refresh indicator when the answer arrives.
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(new int[]{android.R.id.list})
                .listener(myOnRefreshListener)
                .setup(mPullToRefreshLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // setupList needs getView(), so it runs here rather than in onCreateView. It must run
        // before the watcher is added, because the watcher uses mAdapter.
        setupList();
        mSearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Every change refilters with the whole current text. For example, typing "ab"
                // filters first by "a" and then by "ab".
                mAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    /**
     * The list view is looked up and registered for the context menu once per view, so a
     * recreated view gets its own. The adapter is replaced by an empty one on every call.
     */
    private void setupList()
    {
        if (mListView == null || mListView != getView().findViewById(android.R.id.list))
        {
            mListView = (ListView) getView().findViewById(android.R.id.list);
            registerForContextMenu(mListView);
        }
        mAdapter = new PlayerListAdapter(getActivity(), R.layout.list_player_item, new ArrayList<PlayerData>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Brings the adapter in line with the server's player list. Adapter players missing from the
     * new list are removed, and new players are appended. Both checks rely on PlayerData.equals.
     * An empty new list removes every player. A null list (no answer) keeps the previous players.
     */
    @Override
    public void updateData(Server server, ServerData serverData)
    {
        super.updateData(server, serverData);
        // This is read before the null check on players, so the map name is updated even when no
        // player list came back.
        mCurrentMap = serverData.map;
        List<PlayerData> players = serverData.players;
        if (players != null)
        {
            // The removal pass runs once, before the incoming players, so it also runs for an
            // empty list.
            List<PlayerData> mAdapterPlayers = mAdapter.getConnectedPlayers();
            // Players to remove are collected first and removed afterwards, so the adapter is not
            // changed while its list is being iterated.
            List<PlayerData> remove = new ArrayList<>();
            // Collect the adapter's players that are no longer connected
            for(Iterator<PlayerData> iterator = mAdapterPlayers.iterator(); iterator.hasNext(); )
            {
                PlayerData next = iterator.next();
                if(!players.contains(next))
                {
                    remove.add(next);
                }
            }
            // Remove all players that are not connected from the adapter list
            for (Iterator<PlayerData> iter = remove.iterator(); iter.hasNext(); )
            {
                PlayerData removePlayerData = iter.next();
                mAdapter.remove(removePlayerData);
            }
            remove.clear();
            // Example: the adapter holds A, B, C and the server reports B, C, D. A is removed, D
            // is appended, and the list ends up as B, C, D in that order.
            for (final PlayerData playerData : players)
            {
                // If the adapter does not contain the current given player data, add it to the adapter
                if (!mAdapterPlayers.contains(playerData))
                {
                    mAdapter.add(playerData);
                }
            }
            // The adapter is changed on the calling thread, and only the change notification is
            // posted to the UI thread. The notification is skipped if the fragment has been
            // detached by the time it runs.
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isAdded())
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // This runs for a null list too, so the refresh indicator stops whenever an answer is
        // handled.
        mPullToRefreshLayout.setRefreshComplete();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the player list is registered for this menu (see setupList). Other views get no
        // items.
        if (v.getId() == android.R.id.list)
        {
            super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The header name is read from the displayed, filtered list at the long-pressed
            // position, so it matches the row the user pressed.
            menu.setHeaderTitle(getString(R.string.menu_players_manage) + " " + mAdapter.getDisplayedPlayers().get(info.position).name);
            getActivity().getMenuInflater().inflate(R.menu.player_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The target is stored before the branches, because every action finishes later (in a
        // dialog, activity result or action mode) and reads this field then.
        mCurrentFocussedPlayer = mAdapter.getItem(info.position);
        // The title is set for all actions here; each branch sets its own message once the request
        // starts.
        mProgressDialog.setTitle(mCurrentFocussedPlayer.name);
        if(item.getItemId() == R.id.menu_player_kick)
        {
            String msg = getString(R.string.confirm_player_kick, mCurrentFocussedPlayer.name);
            ConfirmationDialogFragment dialog = new ConfirmationDialogFragment(new YesNoCallback()
            {
                @Override
                public void onConfirmation(DialogInterface dialogInterface, boolean yes)
                {
                    if(yes)
                    {
                        String kickMsg = getString(R.string.progress_player_kick) + ": " + mCurrentFocussedPlayer.name;
                        mProgressDialog.setMessage(kickMsg);
                        mProgressDialog.show();
                        PlayerRequester playerRequester = PlayerRequester.getInstance();
                        // When the request completes, mKickCallback closes the progress dialog and
                        // removes the player from the list.
                        playerRequester.kickPlayer(mServer, mCurrentFocussedPlayer, mKickCallback);
                    }
                    else
                    {
                        // A declined confirmation sends nothing and drops the target.
                        mCurrentFocussedPlayer = null;
                    }
                }
            }, msg);
            dialog.show(getFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
        }
        else if(item.getItemId() == R.id.menu_player_ban)
        {
            String msg = getString(R.string.confirm_player_ban, mCurrentFocussedPlayer.name);
            ConfirmationDialogFragment dialog = new ConfirmationDialogFragment(new YesNoCallback()
            {
                @Override
                public void onConfirmation(DialogInterface dialogInterface, boolean yes)
                {
                    if(yes)
                    {
                        String banMsg = getString(R.string.progress_player_ban) + " " + mCurrentFocussedPlayer.name;
                        mProgressDialog.setMessage(banMsg);
                        mProgressDialog.show();
                        PlayerRequester playerRequester = PlayerRequester.getInstance();
                        // When the request completes, mBanCallback closes the progress dialog and
                        // removes the player from the list.
                        playerRequester.banPlayer(mServer, mCurrentFocussedPlayer, mBanCallback);
                    }
                    else
                    {
                        mCurrentFocussedPlayer = null;
                    }
                }
            }, msg);
            dialog.show(getFragmentManager(), ConfirmationDialogFragment.class.getSimpleName());
        }
        else if (item.getItemId() == R.id.menu_player_teleport_to_location)
        {
            // If MapFactory returns null, the map screen starts without a "map" extra. The chosen
            // point comes back to onActivityResult under RESULT_COORDINATES_REQUEST.
            Map map = MapFactory.create(getActivity(), mCurrentMap);
            Bundle extras = new Bundle();
            if (map != null)
            {
                extras.putSerializable("map", map);
            }
            Intent intent = new Intent(getActivity(), ServerMapActivity.class);
            intent.putExtras(extras);
            startActivityForResult(intent, RESULT_COORDINATES_REQUEST);
        }
        else if (item.getItemId() == R.id.menu_player_teleport_to_player)
        {
            // onCreateActionMode sets teleportingMode, so the next list tap in onItemClick chooses
            // the destination player.
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            mActionMode.setTitle(R.string.actionmode_teleport_select_player);
        }
        else if (item.getItemId() == R.id.menu_player_give_item)
        {
            // The chosen item name and count come back to onActivityResult under
            // RESULT_ITEM_REQUEST, while the target stays in mCurrentFocussedPlayer.
            Intent intent = new Intent(getActivity(), RustItemsActivity.class);
            startActivityForResult(intent, RESULT_ITEM_REQUEST);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code fall through to super at the end of this method.
        if (requestCode == RESULT_COORDINATES_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Parcelable parcelable = data.getExtras().getParcelable("coordinates");
                // Only a MapLocation under "coordinates" starts a teleport. Any other extra is
                // ignored, and the target stays set.
                if (parcelable != null && parcelable instanceof MapLocation)
                {
                    final MapLocation mapLocation = (MapLocation) parcelable;
                    Log.d(TAG, "Teleporting player to " + mapLocation);
                    // The request is posted to HANDLER, so it starts after this result callback
                    // has returned. Its completion closes the dialog, clears the target and shows
                    // a success toast.
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mProgressDialog.setMessage(getString(R.string.progress_player_teleport));
                            mProgressDialog.show();
                            ServerDataRequester requester = ServerDataRequester.getInstance();
                            requester.sendTeleportRequest(mServer, mCurrentFocussedPlayer.name, mapLocation, new AsyncCallback<MapLocation, Void, Boolean>()
                            {
                                @Override
                                public void onPostExecute(Boolean aBoolean)
                                {
                                    mProgressDialog.dismiss();
                                    mCurrentFocussedPlayer = null;
                                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    };
                    HANDLER.post(runnable);
                }
            }
        }
        else if (requestCode == RESULT_ITEM_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                final String item = data.getExtras().getString("item");
                // The count defaults to 1 when the items screen sends no "item_count".
                final int count = data.getExtras().getInt("item_count", 1);
                if (item != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The confirmation shows the player, the item and the count. Only the positive
                    // button sends the request; cancel just closes the dialog and leaves the
                    // target set.
                    builder.setMessage(getString(R.string.confirm_player_give_item, mCurrentFocussedPlayer.name, item, count))
                            // Add action
                            .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    Log.d(TAG, "Giving " + item + " to player " + mCurrentFocussedPlayer.name);
                                    Runnable runnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mProgressDialog.setMessage(getString(R.string.progress_player_give_item));
                                            mProgressDialog.show();
                                            ServerDataRequester requester = ServerDataRequester.getInstance();
                                            // The callback closes the progress dialog, clears the
                                            // target and shows a success toast; it does not read
                                            // the Boolean result.
                                            requester.sendGiveItemRequest(mServer, mCurrentFocussedPlayer.name, item, count, new AsyncCallback<MapLocation, Void, Boolean>()
                                            {
                                                @Override
                                                public void onPostExecute(Boolean aBoolean)
                                                {
                                                    mProgressDialog.dismiss();
                                                    mCurrentFocussedPlayer = null;
                                                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    };
                                    HANDLER.post(runnable);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if (teleportingMode)
        {
            // The position indexes the displayed (filtered) list, so the player picked is the one
            // whose row was tapped.
            final PlayerData playerData = mAdapter.getDisplayedPlayers().get(position);
            // Picking the same player as the source shows an error toast and leaves the action
            // mode open, so another destination can be chosen.
            if (playerData.equals(mCurrentFocussedPlayer))
            {
                Toast.makeText(getActivity(), getString(R.string.error_teleport_same, mCurrentFocussedPlayer.name, playerData.name), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Log.d(TAG, "Teleporting " + mCurrentFocussedPlayer.name + " to " + playerData.name);
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mProgressDialog.setMessage(getString(R.string.progress_player_teleport));
                        mProgressDialog.show();
                        ServerDataRequester requester = ServerDataRequester.getInstance();
                        requester.sendTeleportRequest(mServer, mCurrentFocussedPlayer.name, playerData.name, new AsyncCallback<MapLocation, Void, Boolean>()
                        {
                            @Override
                            public void onPostExecute(Boolean aBoolean)
                            {
                                mProgressDialog.dismiss();
                                mCurrentFocussedPlayer = null;
                            }
                        });
                    }
                };
                HANDLER.post(runnable);
                // Finishing the action mode runs onDestroyActionMode, which clears the selection
                // and teleportingMode. The posted request runs after this and still reads
                // mCurrentFocussedPlayer, which only its callback clears.
                mActionMode.finish();
            }
        }
        else
        {
            // Outside teleport mode, a tap opens the profile URL with whatever app handles
            // ACTION_VIEW. Nothing happens when there is no profile or the URL is empty.
            SteamProfile profile = mAdapter.getProfileForPlayer(position);
            if(profile != null && !TextUtils.isEmpty(profile.profileurl))
            {
                String url = profile.profileurl;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sends a screen view whose "&cd" screen-name parameter is TAG.
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    @Override
    public void onDestroy()
    {
        mAdapter.clear();
        super.onDestroy();
    }

    private class MyOnRefreshListener implements OnRefreshListener
    {
        @Override
        public void onRefreshStarted(View view)
        {
            // triggerReload comes from the superclass. Its answer returns through updateData,
            // which ends the refresh indicator.
            triggerReload(mServer);
        }
    }

    private class ActionModeCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            mode.getMenuInflater().inflate(R.menu.player_menu_teleporting, menu);
            teleportingMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            boolean handled;
            switch (item.getItemId())
            {
                case R.id.menu_delete:
                    handled = true;
                    break;

                default:
                    handled = false;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Leaving the action mode, whether after a pick or by closing it, ends teleport mode
            // and clears any list selection.
            mAdapter.removeSelection();
            teleportingMode = false;
            mActionMode = null;
        }
    }

    /**
     * The player is removed from the list and the target cleared whatever the result; only the
     * toast text depends on kicked.
     */
    private AsyncCallback<PlayerData, Void, Boolean> mKickCallback = new AsyncCallback<PlayerData, Void, Boolean>()
    {
        @Override
        public void onPostExecute(Boolean kicked)
        {
            mProgressDialog.dismiss();
            mAdapter.remove(mCurrentFocussedPlayer);
            mAdapter.notifyDataSetChanged();
            mCurrentFocussedPlayer = null;
            Toast.makeText(getActivity(), kicked ? R.string.player_kicked : R.string.error_player_kicked, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Like mKickCallback, the player is removed and the target cleared regardless of the result;
     * the toast shows whether the ban succeeded.
     */
    private AsyncCallback<PlayerData, Void, Boolean> mBanCallback = new AsyncCallback<PlayerData, Void, Boolean>()
    {
        @Override
        public void onPostExecute(Boolean banned)
        {
            mProgressDialog.dismiss();
            mAdapter.remove(mCurrentFocussedPlayer);
            mAdapter.notifyDataSetChanged();
            mCurrentFocussedPlayer = null;
            Toast.makeText(getActivity(), banned ? R.string.player_banned : R.string.error_player_banned, Toast.LENGTH_SHORT).show();
        }
    };
}
