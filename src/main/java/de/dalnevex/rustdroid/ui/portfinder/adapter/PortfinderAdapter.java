/*
 * Adapter for the port finder list, with one row per probed address. Each row shows "ip:port", a
 * status label and one of three states: a filling ring while unknown, a green check with a chevron
 * when connected, or a red error icon otherwise. Only connected rows are enabled. The adapter
 * doubles as the click listener, turning a tapped entry into a Server and opening
 * ServerAddPasswordActivity. Rows are read from the same list handed to the ArrayAdapter
 * superclass, so positions and the row count agree.
 */
package de.dalnevex.rustdroid.ui.portfinder.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.network.portfinder.ServerEntry;
import de.dalnevex.rustdroid.ui.portfinder.helper.PortfinderStatusHelper;
import de.dalnevex.rustdroid.ui.portfinder.viewmodel.PortfinderDataViewModel;
import de.dalnevex.rustdroid.ui.serveraddpassword.activity.ServerAddPasswordActivity;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.view.circleprogressbar.CircleProgressBar;
import de.dalnevex.rustdroid.view.circleprogressbar.CircleProgressBarAnim;

import peltelin.scanley.Scanley;

import java.util.List;

public class PortfinderAdapter extends ArrayAdapter<ServerEntry> implements AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * The list given to the constructor, also held by the superclass; getView, isEnabled and
     * onItemClick all index into it by position.
     */
    private List<ServerEntry> serverEntries;

    public PortfinderAdapter(@NonNull Context context, List<ServerEntry> entries) {
        super(context, 0, entries);

        this.mContext = context;
        this.serverEntries = entries;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Inflates a row only when the ListView offers no recycled view; otherwise the old row is
        // rebound, so every widget below must be set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_portfinder_item, parent, false);
        }

        ServerEntry entry = serverEntries.get(position);

        ((TextView) convertView.findViewById(R.id.list_portfinder_item_address)).setText(String.format("%s:%d", entry.getIp(), entry.getPort()));
        ((TextView) convertView.findViewById(R.id.list_portfinder_item_status)).setText(new PortfinderStatusHelper(entry.getStatus()).get());

        CircleProgressBar progressBar = convertView.findViewById(R.id.list_portfinder_item_progress);
        ImageView resutImage = convertView.findViewById(R.id.list_portfinder_item_resultimage);
        ImageView chevron = convertView.findViewById(R.id.list_portfinder_item_chavron);

        // Rows still marked "UNKNOWN" get a ring that fills over the probe timeout, truncated to
        // whole seconds. 3000 ms stays 3000, while 3500 would give 3000. Each branch sets the ring,
        // the result image and the chevron, since a recycled row still shows its last state.
        if (entry.getStatus().equals(ServerEntry.STATUS_UNKNOWN)) {
            progressBar.setVisibility(View.VISIBLE);
            resutImage.setVisibility(View.GONE);
            chevron.setVisibility(View.GONE);
            CircleProgressBarAnim animation = new CircleProgressBarAnim(progressBar);
            animation.setDuration((Scanley.timeoutMs / 1000) * 1000);
            progressBar.startAnimation(animation);
        } else if (entry.getStatus().equals(PortfinderDataViewModel.PORT_STATUS_CONNECTED)) {
            progressBar.setVisibility(View.GONE);
            resutImage.setVisibility(View.VISIBLE);
            resutImage.setImageResource(R.drawable.ic_check_green_700_48dp);
            chevron.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            resutImage.setVisibility(View.VISIBLE);
            resutImage.setImageResource(R.drawable.ic_error_outline_red_700_48dp);
            chevron.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A ListView does not deliver clicks for disabled positions, so onItemClick only runs for
        // rows whose status is CONNECTED.
        return serverEntries.get(position).getStatus().equals(PortfinderDataViewModel.PORT_STATUS_CONNECTED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ServerEntry entry = serverEntries.get(position);

        // The new Server carries only the entry's ip and port; its other fields keep their
        // defaults.
        Server s = new Server();
        s.setIp(entry.getIp());
        s.setPort(entry.getPort());

        getContext().startActivity(ServerAddPasswordActivity.createIntent(getContext(), s));
    }
}
