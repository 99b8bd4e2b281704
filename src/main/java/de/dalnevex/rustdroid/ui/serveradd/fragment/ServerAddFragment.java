/*
 * Collects an IPv4 address and port for a game server, checks both, and then either shows a toast
 * that the pair is already known or opens the port-finder screen for the server. The Server model
 * comes from the "server" argument or starts empty. When a lookup completes, the returned data is
 * copied into the model and persisted through the content provider: it is inserted when the id is
 * not positive and updated otherwise. The host activity then finishes with RESULT_OK and the
 * server in the result intent. Completion work is posted to the UI thread and guarded by isAdded
 * both before and after posting.
 */
package de.dalnevex.rustdroid.ui.serveradd.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerRequestFacade;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.BaseFragment;
import de.dalnevex.rustdroid.ui.portfinder.activity.PortfinderActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

public class ServerAddFragment extends BaseFragment implements DialogInterface.OnCancelListener,
        ServerRequestFacade.OnServerAddCompletedCallback {

    private static final String TAG = "ServerAddFragment";
    /**
     * Static, so every instance shares one handler; onPause clears all of its pending callbacks
     * and messages.
     */
    private static final Handler HANDLER = new Handler();

    public static final String EXTRA_SERVER = "server";

    EditText mIPAddressView;
    EditText mPortView;
    Button mSubmitButton;
    private Server mServer;

    private int originalPort = -1;

    // ============================================================================================
    // Private API
    // ============================================================================================

    private void findServer() {
        // Hands over mServer with the ip and port just set by the submit click; no result is
        // requested, so nothing comes back to this fragment through this call.
        startActivity(PortfinderActivity.createIntent(getContext(), mServer));
    }

    private void finishWithResult() {
        // The server travels under EXTRA_SERVER, so a caller that used
        // startWithTransitionForResult reads it back from the returned intent's extras.
        Bundle conData = new Bundle();
        conData.putParcelable(EXTRA_SERVER, mServer);
        Intent result = new Intent();
        result.putExtras(conData);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private void saveNewServer() {
        Uri newServerUri = getActivity().getContentResolver().insert(ServerContract.Server.CONTENT_URI,
                mServer.getContentValues());
        // parseId takes the trailing numeric segment of the returned URI, e.g. ".../42" gives id
        // 42; storing it means a later store() updates this row instead of inserting again.
        mServer.setId(ContentUris.parseId(newServerUri));
        finishWithResult();
    }

    private void store() {

        // A positive id marks a row that was saved before; a new Server, or one whose id is still
        // zero or below, takes the insert path.
        if (mServer.getId() > 0L)
            updateExistingServer();
        else
            saveNewServer();
    }

    private void updateExistingServer() {
        // The target row is picked by the URI built from the server itself, so no selection or
        // selection arguments are passed.
        getActivity().getContentResolver().update(ServerContract.Server.UriBuilder.buildUpdateUri(mServer),
                mServer.getContentValues(), null, null);
        finishWithResult();
    }

    // ============================================================================================
    // Overrides / Inherited
    // ============================================================================================

    @Override
    public void onCancel(final DialogInterface dialog) {
        ProgressDialog progress = (ProgressDialog)dialog;
        if (progress != null) {
            // Detaches this fragment as the cancel listener, so further cancel events from that
            // dialog are not delivered here.
            progress.setOnCancelListener(null);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle passedData = getArguments();
        Parcelable passedServer = null;

        if (passedData != null)
            passedServer = passedData.getParcelable(EXTRA_SERVER);

        // A missing argument or one that is not a Server falls back to a new Server, so later code
        // can rely on mServer being non-null.
        mServer = (passedServer != null && passedServer instanceof Server)
                ? (Server) passedServer
                : new Server();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_server_add, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void onServerAddCompleted(final ServerData data) {
        // If the activity is already gone the result is dropped and nothing is stored.
        if (getActivity() == null)
            return;

        if (isAdded()) {
            // Dialog and view work must run on the main thread; isAdded is checked again inside
            // because the fragment can detach between posting and running.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mProgressDialog.dismiss();
                        // The lookup data is written into mServer before store(), so the persisted
                        // row and the result intent include it.
                        data.fillIntoServer(mServer);
                        store();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start reports a screen view under the name TAG.
        RustDroidApplication.getDefaultTracker().setScreenName(TAG);
        RustDroidApplication.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSubmitButton = (Button) view.findViewById(R.id.submit);
        mIPAddressView = (EditText) view.findViewById(R.id.server_ip);
        mPortView = (EditText) view.findViewById(R.id.server_port);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.chat_regex, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Editable ip = mIPAddressView.getText();
                // On an invalid address the error is shown on the field, focus moves there, and
                // neither the model nor storage is touched.
                if (!Utils.IsValidIPv4(ip.toString())) {

                    mIPAddressView.setError(getString(R.string.error_invalid_ip));
                    mIPAddressView.requestFocus();

                    return;
                }

                String ipString = ip.toString();

                Editable port = mPortView.getText();
                // An empty port is rejected here, before any parsing.
                if (TextUtils.isEmpty(port)) {
                    mPortView.setError(getString(R.string.error_invalid_port));
                    mPortView.requestFocus();

                    return;
                }

                String portString = port.toString();
                // Ensure port in valid scope [0-65535]
                try {

                    // Parsing and the range check share one catch: "abc" fails to parse, "70000"
                    // exceeds 0xFFFF (65535) and "-1" fails p < 0, and all three show the same
                    // invalid-port error.
                    int p = Integer.parseInt(portString);
                    if (p < 0 || p > 0xFFFF)
                        throw new NumberFormatException("Invalid port");
                } catch (NumberFormatException e) {
                    mPortView.setError(getString(R.string.error_invalid_port));
                    mPortView.requestFocus();

                    return;
                }

                mServer.setIp(ipString);
                // portString already passed the range check above, so this second parse cannot
                // fail.
                mServer.setPort(Integer.valueOf(portString));

                // Only look the server up if it is not stored yet
                if (ServerRequestFacade.getInstance().doesServerExists(ipString, portString)) {
                    Toast.makeText(getActivity(), R.string.error_server_already_added, Toast.LENGTH_SHORT).show();
                } else {
                    findServer();
                }
            }
        });
    }
}
