/*
 * Draws two pie charts for a server: connected players against its slot count, and the in-game
 * hour against a 24-hour day, each with a text label. Both start as a single grey placeholder
 * slice. updateData and setDaytime redraw only while the fragment is added, and each redraw first
 * removes the old slices.
 */
package de.dalnevex.rustdroid.fragment.server.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.google.analytics.tracking.android.MapBuilder;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.fragment.BaseFragment;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

public class ServerGraphsFragment extends BaseFragment
{

    private static final String TAG = ServerGraphsFragment.class.getSimpleName();

    private TextView mPlayersTextView, mTimeTextView;
    private PieGraph mPlayersGraph, mTimeGraph;

    /**
     * Whole in-game hour, truncated from the Float passed to setDaytime.
     */
    private long mTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_server_graphs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mPlayersTextView = (TextView) getView().findViewById(R.id.players_text);
        mPlayersGraph = (PieGraph) getView().findViewById(R.id.players_graph);

        mTimeTextView = (TextView) getView().findViewById(R.id.time_text);
        mTimeGraph = (PieGraph) getView().findViewById(R.id.time_graph);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A single grey slice with value 1 fills the whole circle until real data arrives. This is
        // the same placeholder the redraws fall back to.
        PieSlice slice = new PieSlice();
        slice.setColor(getResources().getColor(R.color.rust_grey));
        slice.setValue(1);
        mPlayersGraph.addSlice(slice);

        slice = new PieSlice();
        slice.setColor(getResources().getColor(R.color.rust_grey));
        slice.setValue(1);
        mTimeGraph.addSlice(slice);

        mTimeTextView.setText(String.valueOf(0));
    }

    public void updateData(Server server, int ping)
    {
        // Updates that arrive while the fragment is not added are dropped, because the graph views
        // belong to its view.
        if(isAdded())
        {
            setupPlayersGraph(server);
        }
    }

    private void setupPlayersGraph(Server server)
    {
        int max = server.maxPlayers, curr = server.connectedPlayers;
        mPlayersGraph.removeSlices();
        mPlayersGraph.setOnTouchListener(null);
        // Example: with 10 of 50 players, the red slice is 10 and the grey slice is 40, so red
        // covers a fifth. A max of zero or less draws one grey slice and leaves the text as it
        // was.
        if(max > 0)
        {
            PieSlice slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_red));
            slice.setValue(curr);
            mPlayersGraph.addSlice(slice);

            slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_grey));
            slice.setValue(max-curr);
            mPlayersGraph.addSlice(slice);
            mPlayersTextView.setText(Utils.formatServerPlayers(curr, max));
        }
        else
        {
            PieSlice slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_grey));
            slice.setValue(1);
            mPlayersGraph.addSlice(slice);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mTracker.send(MapBuilder.createAppView().set("&cd", TAG).build());
    }

    public void setDaytime(Float time)
    {
        // The hour is stored even when the fragment is not added. intValue truncates, so 13.7
        // becomes 13.
        mTime = time.intValue();
        if(isAdded())
        {
            setupTimeGraph();
        }
    }

    private void setupTimeGraph()
    {
        mTimeGraph.removeSlices();
        // Only hours 1 to 23 are drawn. For example, hour 6 gives a red slice of 6 and a grey
        // slice of 18. Hour 0 and values outside the range show one grey slice and the text 0.
        if(mTime > 0 && mTime < 24)
        {
            PieSlice slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_red));
            slice.setValue(mTime);
            mTimeGraph.addSlice(slice);

            slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_grey));
            slice.setValue(24 - mTime);
            mTimeGraph.addSlice(slice);
            mTimeTextView.setText(String.valueOf(mTime));
        }
        else
        {
            PieSlice slice = new PieSlice();
            slice.setColor(getResources().getColor(R.color.rust_grey));
            slice.setValue(1);
            mTimeGraph.addSlice(slice);
            mTimeTextView.setText(String.valueOf(0));
        }
    }
}
