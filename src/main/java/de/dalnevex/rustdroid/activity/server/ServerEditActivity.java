/*
 * One form both adds and edits a Server. When a Server extra is present, the form switches to edit
 * mode, fills in the fields and remembers the original ip:port. Otherwise it starts from a new
 * Server. Submit checks the IP, port and rcon fields and rejects an address that is already
 * stored. It then queries the server asynchronously, with this activity as the callback.
 * onPostExecute saves the server and returns it only when the server reports ONLINE; any other
 * status keeps the form open. The airdrop delay is edited in a dialog chosen by SDK version and is
 * stored in milliseconds.
 */
package de.dalnevex.rustdroid.activity.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.BaseActivity;
import de.dalnevex.rustdroid.fragment.server.edit.AirdropChangeCallback;
import de.dalnevex.rustdroid.fragment.server.edit.AirdropSettingsDialogFragment;
import de.dalnevex.rustdroid.fragment.server.edit.LegacyAirdropSettingsDialogFragment;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.utils.AsyncCallback;
import de.dalnevex.rustdroid.utils.Utils;

public class ServerEditActivity extends BaseActivity implements AsyncCallback<Server, Void, ServerData> {

    private static final String TAG = ServerEditActivity.class.getSimpleName();
    /**
     * A single static Handler is shared by all instances. It only defers the status query to a
     * later turn of the message loop.
     */
    private static final Handler HANDLER = new Handler();

    public static final String EXTRA_SERVER = "server";

    EditText mIPAddressView;
    EditText mPortView;
    EditText mRconView;
    TextView mAirdropTimeTextView;
    Button mServerAirdropChange;
    Button mSubmitButton;

    private Server mServer;

    /**
     * True when a Server came in through the extras. It controls whether the fields are prefilled
     * and which label the submit button shows.
     */
    private boolean mEditMode = false;

    /**
     * Address (ip:port) of the edited server as passed in; empty when adding.
     */
    private String mOriginalAddress = "";

    private void renderAirdropTime() {
        // airdropDelayTime is in milliseconds, as airdropTimeChanged stores it, and the Utils
        // helpers split it into the minutes and seconds shown here.
        mAirdropTimeTextView.setText(Utils.getMinutes(mServer.airdropDelayTime) + " " + getString(R.string.minutes) + " " + Utils.getSeconds(mServer.airdropDelayTime, true) + " " + getString(R.string.seconds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();

        Parcelable parcelable = null;
        if (extras != null) { parcelable = extras.getParcelable(EXTRA_SERVER); }
        // Missing extras, or a parcelable that is not a Server, put the form in add mode with a
        // fresh Server.
        if (parcelable == null || !(parcelable instanceof Server)) {
            mServer = new Server();
            mEditMode = false;
        } else {
            mServer = (Server) parcelable;
            mEditMode = true;
            mOriginalAddress = mServer.ip + ":" + mServer.port;
        }

        mSubmitButton = (Button) findViewById(R.id.submit);
        mIPAddressView = (EditText) findViewById(R.id.server_ip);
        mPortView = (EditText) findViewById(R.id.server_port);
        mRconView = (EditText) findViewById(R.id.server_rcon);
        mAirdropTimeTextView = (TextView) findViewById(R.id.server_airdrop_time);
        mServerAirdropChange = (Button) findViewById(R.id.server_airdrop_change);

        if (mEditMode) {
            mIPAddressView.setText(mServer.ip);
            mPortView.setText(String.valueOf(mServer.port));
            mRconView.setText(mServer.rconPassword);

            mSubmitButton.setText(R.string.submit);
        }

        renderAirdropTime();

        mServerAirdropChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirdropChangeCallback callback = new AirdropChangeCallback() {
                    @Override
                    public void airdropTimeChanged(int minutes, int seconds) {
                        // Converts the dialog's minutes and seconds to milliseconds. For example,
                        // 2 min 30 s gives (2*60+30)*1000 = 150000, which is stored on mServer and
                        // shown again.
                        long delay = (minutes * 60 + seconds) * 1000;
                        mServer.airdropDelayTime = delay;

                        renderAirdropTime();
                    }
                };

                DialogFragment fragment;
                // Builds AirdropSettingsDialogFragment on API 11 (Honeycomb) and above, and the
                // legacy fragment below that. Both get the current delay and the same callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    fragment = new AirdropSettingsDialogFragment(callback, mServer.airdropDelayTime);
                } else {
                    fragment = new LegacyAirdropSettingsDialogFragment(callback, mServer.airdropDelayTime);
                }

                // Both variants are shown under the same fragment tag.
                fragment.show(getSupportFragmentManager(), AirdropSettingsDialogFragment.class.getSimpleName());
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip;
                String port;
                String rcon;

                Editable editable = mIPAddressView.getText();
                // The fields are checked in the order IP, port, rcon. The first invalid field gets
                // an error and the focus, and submission stops there.
                if (!Utils.IsValidIPv4(editable.toString())) {
                    mIPAddressView.setError(getString(R.string.error_invalid_ip));
                    mIPAddressView.requestFocus();

                    return;
                } else {
                    ip = editable.toString();
                }

                editable = mPortView.getText();
                if (TextUtils.isEmpty(editable)) {
                    mPortView.setError(getString(R.string.error_invalid_port));
                    mPortView.requestFocus();

                    return;
                } else {
                    port = editable.toString();
                }

                editable = mRconView.getText();
                if (TextUtils.isEmpty(editable)) {
                    mRconView.setError(getString(R.string.error_invalid_rcon));
                    mRconView.requestFocus();

                    return;
                } else {
                    rcon = editable.toString();
                }

                // The values are written into mServer before the duplicate check and the status
                // query. After a failed attempt, mServer therefore holds the last values entered,
                // not the original ones.
                mServer.ip = ip;
                // Only emptiness is checked above; port text that is not an int is refused here.
                try {
                    mServer.port = Integer.valueOf(port);
                } catch (NumberFormatException e) {
                    mPortView.setError(getString(R.string.error_invalid_port));
                    mPortView.requestFocus();

                    return;
                }
                mServer.rconPassword = rcon;

                // The duplicate check runs when adding and when an edit changes the address, so an
                // edited server is never compared against its own stored entry.
                if (!(mServer.ip + ":" + mServer.port).equals(mOriginalAddress) &&
                    Server.alreadyContains(mServer.ip, mServer.port)) {

                    // A duplicate shows a toast and leaves the form open without querying the
                    // server.
                    Toast.makeText(ServerEditActivity.this, R.string.error_server_already_added, Toast.LENGTH_SHORT).show();
                } else {
                    checkServerStatus();
                }
            }
        });
    }

    /**
     * A null server yields RESULT_CANCELED. In this class it is called only with mServer after a
     * successful save. The extras are attached after setResult, which works because the same
     * Intent object is sent when the activity finishes.
     */
    private void finishWithResults(Server server) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (server != null) {
            bundle.putParcelable(EXTRA_SERVER, server);
            setResult (Activity.RESULT_OK, intent);
        } else {
            setResult (Activity.RESULT_CANCELED, intent);
        }

        intent.putExtras(bundle);
        finish();
    }

    private void checkServerStatus() {
        // The shared progress dialog stays up until onPostExecute dismisses it.
        mProgressDialog.setMessage(getString(R.string.requesting_server));
        mProgressDialog.show();

        final ServerDataRequester serverDataRequester = ServerDataRequester.getInstance();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Passes this activity as the AsyncCallback, so the result comes back through
                // onPostExecute.
                serverDataRequester.queryPublic(mServer, ServerEditActivity.this);
            }
        };

        // Posting the query, rather than calling it directly, lets the click handler and the
        // dialog's show() return first.
        HANDLER.post(runnable);
    }

    @Override
    public void onPostExecute(ServerData serverData) {
        // The dialog is dismissed for every status, so the form can be used again after a failure.
        mProgressDialog.dismiss();

        Log.d(TAG, "Serverairdrop: " + mServer.airdropDelayTime);

        ServerData.Status status = serverData.status;
        if (status == ServerData.Status.ONLINE) {
            // Copies the queried data into mServer and persists it before the server is returned
            // to the caller.
            serverData.fillIntoServer(mServer);
            mServer.save();

            finishWithResults(mServer);
        } else if (status == ServerData.Status.WRONG_RCON) {
            Toast.makeText(this, R.string.error_invalid_rcon, Toast.LENGTH_SHORT).show();
            mRconView.requestFocus();
        } else {
            Toast.makeText(this, R.string.unknown_host, Toast.LENGTH_LONG).show();
            mIPAddressView.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }
}
