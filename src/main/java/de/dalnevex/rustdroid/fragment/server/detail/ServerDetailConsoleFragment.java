/*
 * Console tab of the server detail screen. A command typed and sent from the keyboard is shown at
 * the top of the list and sent raw to the server through ServerDataRequester. Server output
 * arrives as ConsoleUpdateEvent while ServerConsoleService runs: the service is started in
 * onStart, paused in onPause and stopped in onDestroy. Rows are kept newest first and trimmed to
 * BACKLOG_LINES whenever output arrives.
 */
package de.dalnevex.rustdroid.fragment.server.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.adapter.server.detail.ConsoleAdapter;
import de.dalnevex.rustdroid.bus.ConsoleUpdateEvent;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;
import de.dalnevex.rustdroid.service.ServerConsoleService;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class ServerDetailConsoleFragment extends ServerDetailFragment implements TextView.OnEditorActionListener {

    private static final String TAG = ServerDetailConsoleFragment.class.getSimpleName();
    public static Handler consoleHandler = null;

    /**
     * The limit is applied only in onEvent, so rows added by sending commands stay until the next
     * console update trims the list.
     */
    private static final int BACKLOG_LINES = 10;

    private ListView mListView;

    private EditText mCommandText;

    private ConsoleAdapter mAdapter;
    /**
     * Index 0 is the newest row; the list is given to the adapter and changed in place.
     */
    private List<String> mRows = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_server_console, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mCommandText = (EditText) view.findViewById(android.R.id.text1);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requesting the send action makes the keyboard show a send key whose action id matches
        // the check in onEditorAction.
        mCommandText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mCommandText.setOnEditorActionListener(this);
        mAdapter = new ConsoleAdapter(getActivity(), R.layout.list_console_item, mRows);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean result = false;
        // Only the send action is handled and consumed with true; other actions return false and
        // get the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            final ServerDataRequester requester = ServerDataRequester.getInstance();
            final String command = mCommandText.getText().toString();
            // The command is echoed into the list before the request goes out, and the field is
            // cleared afterwards for the next command.
            mRows.add(0, command);
            mAdapter.notifyDataSetChanged();
            mCommandText.setText(null);
            // The reply passed to this callback is not used here.
            requester.queryRawInput(mServer, command, new AsyncCallback<Server, Void, String>() {
                @Override
                public void onPostExecute(final String result) {
                }
            });
            result = true;

        }
        return result;
    }

    @Override
    public void onPause() {
        // The registration checks are needed because ServerDetailFragment also registers in
        // onResume; the guards keep the fragment from registering twice.
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }

        final ServerConsoleService consoleService = ServerConsoleService.getInstance();
        consoleService.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        final ServerConsoleService consoleService = ServerConsoleService.getInstance();
        consoleService.stop(getActivity());
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
        final ServerConsoleService consoleService = ServerConsoleService.getInstance();
        consoleService.start(getActivity(), mServer);
    }

    /**
     * Ignores events for other servers and skips any line that contains "END". Each line is
     * inserted at index 0, so lines a then b end up as b, a above older rows. The oldest rows are
     * then dropped from the end until at most BACKLOG_LINES remain.
     */
    public void onEvent(ConsoleUpdateEvent event) {
        if (mServer.equals(event.server)) {

            for (final String line : event.consoleLines) {
                if (!line.contains("END")) {
                    mRows.add(0, line);
                }
            }
            while (mRows.size() > BACKLOG_LINES) {
                mRows.remove(mRows.size() - 1);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
