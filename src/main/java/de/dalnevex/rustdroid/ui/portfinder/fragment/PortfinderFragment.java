/*
 * List fragment that shows probing results for a server address and nearby ports. It requires a
 * Server in its arguments under EXTRA_SERVER and throws in onCreate without one. onCreate seeds
 * the activity-scoped PortfinderDataViewModel with that address, starts probing and observes the
 * model's list, rebuilding the adapter on each update. Because the model comes from getActivity(),
 * it is shared within the activity and outlives the fragment's own recreation. onViewCreated fills
 * the headline from the same Server.
 */
package de.dalnevex.rustdroid.ui.portfinder.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.network.portfinder.ServerEntry;
import de.dalnevex.rustdroid.ui.BaseListFragment;
import de.dalnevex.rustdroid.ui.portfinder.adapter.PortfinderAdapter;
import de.dalnevex.rustdroid.ui.portfinder.viewmodel.PortfinderDataViewModel;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import java.util.ArrayList;
import java.util.List;

public class PortfinderFragment extends BaseListFragment {

    public static final String EXTRA_SERVER = "server";
    private static final String TAG = "PortfinderFragment";
    private TextView mPortScannerLabel;
    private Server mServer;

    private ListAdapter getAdapter(List<ServerEntry> serverEntries) {
        List<String> serverList = new ArrayList<>();
        for (ServerEntry entry : serverEntries) {
            String.format("   %s", entry.toString());
            serverList.add(entry.toString());
        }
        // Each call returns a new adapter over the given entries.
        return new PortfinderAdapter(getContext(), serverEntries);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Parcelable parcel = null;
        if (args != null) {
            parcel = args.getParcelable(EXTRA_SERVER);
        }

        // A missing or wrongly typed argument ends in the RuntimeException below. mServer must be
        // set here, because onViewCreated reads it.
        if (parcel != null && parcel instanceof Server) {
            mServer = (Server) parcel;

            // setServer has to come first: it publishes the list with setValue, which takes effect
            // at once. refreshServerStatus then iterates servers.getValue(), which would still be
            // null before any value is set.
            ViewModelProviders.of(getActivity()).get(PortfinderDataViewModel.class)
                    .setServer(new ServerEntry(mServer.getIp(), mServer.getPort()))
                    .refreshServerStatus();
        } else {
            throw new RuntimeException(TAG + " requires server as extras");
        }

        PortfinderDataViewModel model = ViewModelProviders.of(getActivity()).get(PortfinderDataViewModel.class);

        // The observer is tied to this fragment's lifecycle. Each status change from the model
        // delivers a new list and replaces the whole adapter.
        model.getServers().observe(this, new Observer<List<ServerEntry>>() {
            @Override
            public void onChanged(@Nullable List<ServerEntry> serverEntries) {
                // Updates can arrive while the fragment is not attached; getListView needs the
                // fragment's view, so those updates are skipped.
                if(isAdded()) {
                    if (serverEntries != null) {
                        // The click listener is a second adapter instance over the same list, so a
                        // clicked position still maps to the entry shown in that row.
                        PortfinderAdapter adapter = (PortfinderAdapter) getAdapter(serverEntries);
                        getListView().setAdapter(getAdapter(serverEntries));
                        getListView().setOnItemClickListener(adapter);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_port_scanner, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPortScannerLabel = view.findViewById(R.id.port_scanner_label);
        // The headline format receives the ip and port of the Server taken from the arguments in
        // onCreate, which runs before onViewCreated.
        mPortScannerLabel.setText(String.format(getString(R.string.portfinder_headline), mServer.getIp(), mServer.getPort()));
    }
}
