/*
 * Shows one server's name, map label, map banner and player count, and sends airdrop and
 * helicopter commands to it through the RCON service. onCreate takes the server id from the
 * arguments or the saved state and reads that server row once into mServer, which the commands
 * use. The views are refreshed by a cursor loader that is started in onResume and destroyed in
 * onPause, under an id offset by this fragment's hashCode(). Each command shows a progress dialog,
 * and its callback dismisses it and shows a toast on the UI thread, but only while the fragment is
 * still attached.
 */
package de.dalnevex.rustdroid.ui.serverdetail.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseFragment;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.MapUtils;

import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;

import java.util.Locale;

public class ServerDetailHomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ServerDetailFragment {

    private static final String TAG = ServerDetailHomeFragment.class.getCanonicalName();

    /**
     * Added to hashCode() to form the loader id, and subtracted again in the loader callbacks;
     * with a hashCode of 1000 the id is 1010, and 1010 - 1000 gives back 10.
     */
    private static final int LOADER_SERVER_RELOAD = 10;

    private TextView mMapTextView;
    private TextView mNameView;
    private Button mAirdropButton;
    private Button mHelicopterButton;
    private TextView mCurrentPlayersView;
    private ImageView mMapImageView;

    /**
     * Read once in onCreate and passed to the RCON service; loader deliveries update the views
     * from a separate Server and leave this field as it was.
     */
    private Server mServer;
    /**
     * Read under EXTRA_SERVER and written back in onSaveInstanceState, so it survives the fragment
     * being recreated.
     */
    private long mServerId;

    /**
     * Needs the views bound in onViewCreated; the map id is turned into both a text label and a
     * banner drawable.
     */
    private void fillMeta(Server server) {
        this.mNameView.setText(server.getName());
        this.mMapTextView.setText(MapUtils.mapIdToString(getActivity(), server.getMap()));
        this.mMapImageView.setImageResource(MapUtils.getMapBanner(getActivity(), server.getMap()));
    }

    private void fillStats(Server server) {
        // A fixed locale keeps the digits ASCII; 12 connected of 50 gives "12/50".
        mCurrentPlayersView.setText(String.format(Locale.ENGLISH, "%d/%d", server.getConnectedPlayers(), server.getMaxPlayers()));
    }

    /**
     * Runs a synchronous query on the calling thread, which is the main thread when called from
     * onCreate.
     */
    private void loadServer() {
        Cursor cursor = getActivity().getContentResolver().query(
                ServerContract.Server.UriBuilder.buildServerQuery(mServerId),
                ServerContract.Server.Projection.SELECT_ALL, null, null, null);

        // The cursor starts before the first row, so it must be moved before ServerFactory reads
        // columns; it is closed once the Server is built.
        cursor.moveToFirst();
        mServer = ServerFactory.getServerByCursor(cursor);
        cursor.close();
    }

    private void sendAirdrop() {
        // Kept in a field so that the callbacks and onDestroyView can dismiss it; a later command
        // replaces the reference.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getString(R.string.server_airdropping));
        mProgressDialog.show();

        CommandCallback callback = new CommandCallback() {
            @Override
            public void onFinish(AbstractCommand command) {
                // The reply can arrive after the fragment is detached, and then it is dropped. The
                // activity is read once, as the fragment may detach meanwhile and getActivity()
                // then return null.
                final Activity activity = ServerDetailHomeFragment.this.getActivity();
                if(activity == null || !ServerDetailHomeFragment.this.isAdded()){
                    return;
                }
                // The dismiss and the toast go through runOnUiThread, so they run on the UI thread
                // whichever thread delivers the reply.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // On success the toast shows the same text as the progress message.
                        Toast.makeText(activity, R.string.server_airdropping, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailed(AbstractCommand command) {
                // Same attachment check as onFinish, for the same reason.
                final Activity activity = ServerDetailHomeFragment.this.getActivity();
                if(activity == null || !ServerDetailHomeFragment.this.isAdded()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(activity, R.string.error_airdrop, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        // Sends the command for the server read in onCreate; the outcome arrives only through the
        // callback.
        RustRconService.getInstance().airdrop(mServer, callback);
    }

    /**
     * Works like sendAirdrop and differs only in its strings and the service method it calls.
     */
    private void sendHelicopter() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getString(R.string.server_helicopter_incomming));
        mProgressDialog.show();

        CommandCallback callback = new CommandCallback() {
            @Override
            public void onFinish(AbstractCommand command) {
                final Activity activity = ServerDetailHomeFragment.this.getActivity();
                if(activity == null || !ServerDetailHomeFragment.this.isAdded()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(activity, R.string.server_helicopter_incomming, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailed(AbstractCommand command) {
                final Activity activity = ServerDetailHomeFragment.this.getActivity();
                if(activity == null || !ServerDetailHomeFragment.this.isAdded()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(activity, R.string.error_helicopter, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        RustRconService.getInstance().helicopter(mServer, callback);
    }

    private void updateView(Cursor cursor){
        // A null cursor, passed from onLoaderReset, leaves the views showing their last values;
        // otherwise the caller has already positioned the cursor on a row.
        if(cursor != null) {
            Server server = ServerFactory.getServerByCursor(cursor);
            fillMeta(server);
            fillStats(server);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view do nothing; only the two command buttons are given this
        // listener, in onViewCreated.
        switch (v.getId()) {
            case R.id.command_airdrop:
                sendAirdrop();
                break;
            case R.id.command_helicopter:
                sendHelicopter();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is used when present, since it holds the id written in onSaveInstanceState;
        // on first creation the arguments supply it, and Bundle.getLong yields 0 if the key is
        // absent.
        mServerId = (savedInstanceState == null ? getArguments() : savedInstanceState).getLong(EXTRA_SERVER);
        // Loaded before the view exists, so mServer is ready by the time a button can be clicked.
        loadServer();
    }

    // Loader ids are offset by hashCode() so that each fragment instance gets its own loader in the activity's manager
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With a hashCode of 1000, an id of 1010 maps to 10 and is served; any other id throws.
        switch (id - this.hashCode()) {
            case LOADER_SERVER_RELOAD: {
                String[] projection = ServerContract.Server.Projection.SELECT_ALL;
                Uri uri = ServerContract.Server.UriBuilder.buildServerQuery(mServerId);
                // CursorLoader runs the query off the main thread and delivers a fresh cursor when
                // the content at this URI changes.
                return new CursorLoader(getActivity(), uri, projection, null, null, null);
            }
            default:
                throw new IllegalArgumentException("Loader with id: " + id + " is unknown");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent and not attached; the fragment manager adds it to
        // the container.
        return inflater.inflate(R.layout.fragment_server_detail_home, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A command still waiting for its reply must not leave its dialog behind with the view.
        mProgressDialog.dismiss();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId() - this.hashCode()) {
            case LOADER_SERVER_RELOAD: {
                // An empty cursor, meaning no matching row, leaves the views unchanged.
                if (data.moveToFirst()) {
                    updateView(data);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId() - this.hashCode()) {
            case LOADER_SERVER_RELOAD: {
                // Passing null makes updateView keep the values already on screen.
                updateView(null);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Destroying the loader stops updates while the fragment is paused; onResume then builds a
        // new loader, so its first delivery after resuming reloads the row.
        getActivity().getSupportLoaderManager().destroyLoader(this.hashCode() + LOADER_SERVER_RELOAD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same offset id as onPause; the arguments are passed along, but onCreateLoader
        // builds its query from mServerId.
        getActivity().getSupportLoaderManager().initLoader(this.hashCode() + LOADER_SERVER_RELOAD, getArguments(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putLong(EXTRA_SERVER, mServerId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything is bound here, before onResume starts the loader whose deliveries write into
        // these views.
        super.onViewCreated(view, savedInstanceState);
        mMapTextView = (TextView) view.findViewById(R.id.server_map);
        mNameView = (TextView) view.findViewById(R.id.server_name);
        mAirdropButton = (Button) view.findViewById(R.id.command_airdrop);
        mHelicopterButton = (Button) view.findViewById(R.id.command_helicopter);
        mCurrentPlayersView = (TextView) view.findViewById(R.id.currentPlayers);

        mAirdropButton.setOnClickListener(this);
        mHelicopterButton.setOnClickListener(this);
        mMapImageView = (ImageView) view.findViewById(R.id.image);
    }
}
