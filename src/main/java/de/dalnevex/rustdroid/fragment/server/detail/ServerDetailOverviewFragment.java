/*
 * Overview tab showing the server name and a map image, with ServerGraphsFragment as a child for
 * graphs. Each data update refreshes the name and map and passes the latency to the child graphs.
 * ServerTimeRequestService runs from onResume to onPause, and its ServerTimeUpdateEvent messages
 * set the daytime on the graphs.
 */
package de.dalnevex.rustdroid.fragment.server.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.bus.ServerTimeUpdateEvent;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerData;
import de.dalnevex.rustdroid.service.ServerTimeRequestService;

public class ServerDetailOverviewFragment extends ServerDetailFragment {

    private static final String TAG = ServerDetailOverviewFragment.class.getSimpleName();

    private TextView mServerNameTextView;

    private TextView mMapTextView;
    private ImageView mMapImageView;

    /**
     * Starts empty so the first recognised map sets the image, and afterwards the same map is not
     * set again.
     */
    private String mCurrentMap = "";

    private ServerGraphsFragment mServerGraphsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_server_overview, container, false);

        mMapImageView = (ImageView) view.findViewById(R.id.map);

        mServerNameTextView = (TextView) view.findViewById(R.id.server_name);
        mMapTextView = (TextView) view.findViewById(R.id.server_map);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGraphs();
        mServerNameTextView.setText(mServer.name);
    }

    private void setupGraphs() {
        mServerGraphsFragment = new ServerGraphsFragment();
        // A new graphs fragment replaces whatever sits in R.id.fragment1 of the child fragment
        // manager each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment1, mServerGraphsFragment).commit();
    }

    @Override
    public void updateData(Server server, ServerData data) {
        // super runs first so mServer already holds the new server when the name and graphs are
        // updated.
        super.updateData(server, data);

        setMapImage(data);
        mServerNameTextView.setText(mServer.name);
        // Graphs are fed only while this fragment is added and the child exists.
        if (isAdded() && mServerGraphsFragment != null) {
            mServerGraphsFragment.updateData(mServer, data.latency);
        }
    }

    private void setMapImage(ServerData data) {
        final String map = data.map;
        // Only one map is recognised: the image and label change when the name equals that string
        // resource and differs from mCurrentMap; any other name leaves them as they are.
        if (!TextUtils.isEmpty(map) && map.equals(getString(R.string.map_rust_island_2013)) && !mCurrentMap.equals(map)) {
            mMapImageView.setImageResource(R.drawable.map_rust_island_2013);
            mCurrentMap = map;
            mMapTextView.setText(R.string.map_rust_island_2013_name);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    @Override
    public void onResume() {
        super.onResume();
        startServerRequestService();
    }

    @Override
    public void onPause() {
        stopServerRequestService();
        super.onPause();
    }

    /**
     * Uses the mServer resolved in onViewCreated, which runs before onResume.
     */
    private void startServerRequestService() {
        ServerTimeRequestService.getInstance().start(getActivity(), mServer);
    }

    private void stopServerRequestService() {
        ServerTimeRequestService.getInstance().stop(getActivity());
    }


    public void onEvent(ServerTimeUpdateEvent event) {
        // Daytime is passed on only for this server and only while the graphs fragment is added.
        if (mServer != null && mServer.equals(event.server) && mServerGraphsFragment.isAdded()) {
            mServerGraphsFragment.setDaytime(event.ingameTime);
        }
    }
}
