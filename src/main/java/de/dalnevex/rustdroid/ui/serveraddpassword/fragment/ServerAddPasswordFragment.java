/*
 * Final step of adding a server: collects an RCON password and, once it is non-empty, stores it on
 * the Server taken from the "server" argument (or a new one). It then drops any RCON service
 * callback held for that server and registers the server with the request facade, ignoring the
 * completion result. Next it inserts the server through the content provider and records the new
 * row id, then opens the server list with CLEAR_TOP and finishes the host activity.
 */
package de.dalnevex.rustdroid.ui.serveraddpassword.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerRequestFacade;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.service.server.service.RustRconService;
import de.dalnevex.rustdroid.ui.BaseFragment;
import de.dalnevex.rustdroid.ui.serverlist.activity.ServerListActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class ServerAddPasswordFragment extends BaseFragment {

    private static final String TAG = "ServerAddPasswordFragment";
    private static final Handler HANDLER = new Handler();

    public static final String EXTRA_SERVER = "server";

    EditText mRconView;
    Button mSubmitButton;
    private Server mServer;

    // ============================================================================================
    // Private API
    // ============================================================================================

    private void finishPasswordConfigure(View v) {
        // Taken exactly as typed; the submit handler only lets non-empty text through.
        mServer.setRconPassword(mRconView.getText().toString());

        // Removes any callback the RCON service holds for this server before the server is added.
        RustRconService.getInstance().removeCallbackForServer(mServer);
        // The completion callback does nothing, so the flow continues straight to the insert
        // without waiting for or using the lookup result.
        ServerRequestFacade.getInstance().addServer(mServer, new ServerRequestFacade.OnServerAddCompletedCallback() {
            @Override public void onServerAddCompleted(ServerData data) {}
        });

        // Insert server into persistent storage
        Uri newServerUri = getActivity().getContentResolver().insert(ServerContract.Server.CONTENT_URI,
            mServer.getContentValues());
        // The id is the numeric last segment of the returned URI, e.g. ".../7" gives 7.
        mServer.setId(ContentUris.parseId(newServerUri));

        // Navigation happens only while the fragment is still attached to an activity.
        if (isAdded() && getActivity() != null) {
            Intent i = ServerListActivity.createIntent(getContext());
            // With CLEAR_TOP, if a server list activity is already in the task, the activities
            // above it are finished and it comes to the front instead of a second copy starting.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
            getActivity().finish();
        }
    }

    // ============================================================================================
    // Overrides / Inherited
    // ============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle passedData = getArguments();
        Parcelable passedServer = null;

        if (passedData != null)
            passedServer = passedData.getParcelable(EXTRA_SERVER);

        // Missing or non-Server arguments fall back to a new Server, so mServer is never null
        // afterwards.
        mServer = (passedServer != null && passedServer instanceof Server)
            ? (Server) passedServer
            : new Server();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_server_add_password, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops all pending work on the shared static handler when the fragment pauses.
        HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        RustDroidApplication.getDefaultTracker().setScreenName(TAG);
        RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSubmitButton = (Button) view.findViewById(R.id.submit);
        mRconView = (EditText) view.findViewById(R.id.server_rcon);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {

                // Only emptiness is checked, so a password made only of spaces is accepted.
                if (TextUtils.isEmpty(mRconView.getText())) {
                    mRconView.setError(getString(R.string.error_invalid_rcon));
                    mRconView.requestFocus();
                } else {
                    finishPasswordConfigure(v);
                }
            }
        });
    }
}
