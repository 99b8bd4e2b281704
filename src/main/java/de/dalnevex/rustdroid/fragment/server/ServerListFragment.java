/*
 * Shows the stored servers in a list and routes taps on them: a plain tap opens the detail screen
 * for an online server, and a long press starts a multi-select action mode for deleting or
 * editing. The add, edit and detail screens are started for a result, and onActivityResult either
 * merges the returned server into the adapter or reloads the whole list from storage. While the
 * fragment is resumed, ServerUpdateEvent messages from the event bus reach updateData. updateData
 * replaces or appends the server in mServers, the same list handed to the adapter, so each change
 * ends with notifyDataSetChanged.
 */
package de.dalnevex.rustdroid.fragment.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.server.ServerDetailActivity;
import de.dalnevex.rustdroid.activity.server.ServerEditActivity;
import de.dalnevex.rustdroid.adapter.server.ServerListAdapter;
import de.dalnevex.rustdroid.bus.ServerUpdateEvent;
import de.dalnevex.rustdroid.bus.TriggerServerRequestEvent;
import de.dalnevex.rustdroid.fragment.BaseFragment;
import de.dalnevex.rustdroid.fragment.server.detail.ServerDetailFragment;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.GeoIP;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ServerListAdapter.ReloadListener {

    /**
     * Request codes for the three screens started for a result; onActivityResult tells the
     * returned results apart by these values.
     */
    public static final int SERVER_ADD_REQUEST = 1;
    public static final int SERVER_EDIT_REQUEST = 2;
    public static final int SERVER_DETAIL_REQUEST = 3;

    private static final String TAG = ServerListFragment.class.getSimpleName();
    /**
     * Shared by every instance; updateData uses it to defer GeoIP lookups to a later pass of the
     * message loop instead of running them inside the update itself.
     */
    private static final Handler HANDLER = new Handler();

    ListView mListView;

    /**
     * Passed to the adapter as its data; setServersList and updateData change it in place and then
     * call notifyDataSetChanged.
     */
    ArrayList<Server> mServers = new ArrayList<Server>();

    ServerListAdapter mAdapter;

    /**
     * Non-null only while the selection action mode is shown; onItemClick uses this to choose
     * between opening details and toggling selection.
     */
    private ActionMode mActionMode;

    private View empty;

    private AsyncCallback<Server, Void, ServerData> callback = new AsyncCallback<Server, Void, ServerData>() {
        @Override
        public void onPostExecute(final ServerData data) {
            ServerListFragment.this.updateData(data.queryServer, data);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        empty = view.findViewById(android.R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field outlives the view, so it is emptied before a new adapter is built, leaving no
        // rows from an earlier view.
        mServers.clear();
        mAdapter = new ServerListAdapter(this, getActivity(), R.layout.list_server_item_offline, mServers);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(empty);
        mListView.setOnItemClickListener(this);
        // A long press always toggles selection and returns true to consume the event, so no
        // ordinary click follows it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });
        setServersList();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // While the action mode is active, a tap extends or shrinks the selection instead of
        // opening the server.
        if (mActionMode == null) {
            final Server server = mServers.get(position);
            callDetailIntend(server);
        } else {
            onListItemSelect(position);
        }
    }

    /**
     * Keeps the action mode in step with the selection count: the first selected row starts it,
     * and deselecting the last row finishes it (onDestroyActionMode then clears the field); with
     * two rows selected the title reads "2 selected".
     */
    private void onListItemSelect(final int position) {
        mAdapter.toggleSelection(position);
        final boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }
        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedCount()) + " selected");
        }
    }

    /**
     * Rebuilds mServers from storage: every server returned by Server.find is sorted with
     * Server.ID_ORDER, copied in, and the adapter is then refreshed.
     */
    private void setServersList() {
        mServers.clear();
        final List<Server> servers = Server.find(Server.class, null);
        Collections.sort(servers, Server.ID_ORDER);
        for (final Server server : servers) {
            mServers.add(server);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.server_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the edit screen without EXTRA_SERVER; its result comes back under
        // SERVER_ADD_REQUEST. The event still goes on to the superclass.
        if (item.getItemId() == R.id.menu_add) {
            callAddIntend();
        }

        return super.onOptionsItemSelected(item);
    }

    private void callAddIntend() {
        final Intent intent = new Intent(getActivity(), ServerEditActivity.class);
        startActivityForResult(intent, SERVER_ADD_REQUEST);
    }

    /**
     * Only a server whose status equals ONLINE opens the detail screen; any other status only
     * shows a toast. The server travels under EXTRA_SERVER, the key ServerDetailFragment reads
     * back.
     */
    private void callDetailIntend(final Server server) {
        if (server.status.equals(Server.Status.ONLINE)) {
            final Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
            final Bundle extras = new Bundle();
            extras.putParcelable(ServerDetailFragment.EXTRA_SERVER, server);
            intent.putExtras(extras);
            startActivityForResult(intent, SERVER_DETAIL_REQUEST);
        } else {
            Toast.makeText(getActivity(), R.string.server_offline, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same EXTRA_SERVER key as the detail screen, so the edit screen gets the selected
     * server; the result arrives as SERVER_EDIT_REQUEST.
     */
    private void callEditIntend(final Server server) {
        final Intent intent = new Intent(getActivity(), ServerEditActivity.class);
        final Bundle extras = new Bundle();
        extras.putParcelable(ServerDetailFragment.EXTRA_SERVER, server);
        intent.putExtras(extras);
        startActivityForResult(intent, SERVER_EDIT_REQUEST);
    }

    /**
     * Add appends the returned server, while edit and detail replace the matching entry through
     * the adapter. RESULT_DELETED from the detail screen reloads the list from storage, and any
     * other request code rebuilds the whole list. Extras are read only on RESULT_OK, and a
     * parcelable that is not a Server is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == SERVER_ADD_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                final Parcelable parcelable = data.getExtras().getParcelable(ServerDetailFragment.EXTRA_SERVER);
                if (parcelable != null && parcelable instanceof Server) {
                    final Server server = (Server) parcelable;
                    mAdapter.add(server);
                }
            }
        } else if (requestCode == SERVER_EDIT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                final Parcelable parcelable = data.getExtras().getParcelable(ServerDetailFragment.EXTRA_SERVER);
                if (parcelable != null && parcelable instanceof Server) {
                    final Server server = (Server) parcelable;
                    mAdapter.replace(server);
                }
            }
        } else if (requestCode == SERVER_DETAIL_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                final Parcelable parcelable = data.getExtras().getParcelable(ServerDetailFragment.EXTRA_SERVER);
                if (parcelable != null && parcelable instanceof Server) {
                    final Server server = (Server) parcelable;
                    mAdapter.replace(server);
                }
            } else if (resultCode == ServerDetailActivity.RESULT_DELETED) {
                setServersList();
            }

        } else {
            mServers.clear();
            setServersList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapter callback: rather than querying itself, it posts a TriggerServerRequestEvent carrying
     * the server on the bus.
     */
    @Override
    public void triggerReload(final Server server) {
        final TriggerServerRequestEvent event = new TriggerServerRequestEvent();
        event.server = server;
        mEventBus.post(event);
    }

    /**
     * Contextual menu for the selected rows; its actions read the adapter's selected positions.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.server_list_actionmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            // Returns false because the menu never changes after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem) {
            boolean result = false;
            switch (menuItem.getItemId()) {
                case R.id.menu_delete:
                    final SparseBooleanArray selected = mAdapter.getSelectedIds();

                    // Walks the selected positions from highest to lowest, so each removal leaves
                    // the lower positions valid; with 1 and 3 selected, 3 goes first, whereas a
                    // forward walk would shift the old row 3 to 2. Each removed server is also
                    // deleted from storage.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            final Server selectedItem = mAdapter.getItem(selected.keyAt(i));
                            mAdapter.remove(selectedItem);
                            selectedItem.delete();
                        }
                    }
                    actionMode.finish();
                    result = true;
                    break;
                case R.id.menu_edit:
                    final SparseBooleanArray selectedArray = mAdapter.getSelectedIds();
                    // Editing needs exactly one selected entry. With more than one, a toast
                    // appears and the action mode stays open; with none, nothing happens.
                    if (selectedArray.size() == 1) {
                        final Server selectedItem = mAdapter.getItem(selectedArray.keyAt(0));
                        callEditIntend(selectedItem);
                        actionMode.finish();
                    } else if (selectedArray.size() > 1) {
                        Toast.makeText(getActivity(), R.string.error_edit_server, Toast.LENGTH_SHORT).show();
                    }
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(final ActionMode actionMode) {
            // Clearing the selection and the field returns taps to opening details.
            mAdapter.removeSelection();
            mActionMode = null;
        }
    }

    @Override
    public void onResume() {
        // Registered only between onResume and onPause, so bus events reach the list only while it
        // is in the foreground.
        mEventBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The adapter is paused before the fragment unregisters from the bus.
        mAdapter.onPause();
        mEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to analytics, with TAG as the screen name under the "&cd" field.
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    public void onEvent(final ServerUpdateEvent event) {
        updateData(event.server, event.serverData);
    }

    /**
     * If the server has no geoIP yet, a runnable is posted to HANDLER that queries it, stores the
     * result on that same server object and refreshes the list. The server then takes the place of
     * its equal entry, or is appended if none exists. An update equal to the entry at index 2 is
     * removed and reinserted at 2, so the row keeps its position but shows the new object.
     */
    private void updateData(final Server server, final ServerData serverData) {
        if (server.geoIP == null) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();
                    serverDataRequester.queryGeoIP(server, new AsyncCallback<Server, Void, GeoIP>() {
                        @Override
                        public void onPostExecute(GeoIP result) {
                            server.geoIP = result;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            HANDLER.post(runnable);
        }
        // contains, indexOf and remove all rely on Server.equals, and remove drops the first equal
        // element, which is the one at index.
        if (mServers.contains(server)) {
            final int index = mServers.indexOf(server);
            mServers.remove(server);
            mServers.add(index, server);
        } else {
            mServers.add(server);
        }
        mAdapter.notifyDataSetChanged();
    }
}
