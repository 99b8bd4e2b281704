/*
 * Binds a list of Server objects to rows, using one layout for online servers and another for
 * offline ones, and tracks which row positions are selected. getView reuses a recycled row only
 * when its ViewHolder was built for the same layout. Online rows show players, location and an
 * airdrop countdown that reposts itself once a second on the shared static HANDLER. Offline rows
 * get a reload icon whose touch spins the icon and asks the ReloadListener to reload that server.
 * add, remove and replace edit the shared servers list and refresh the view, and onPause removes
 * every pending countdown callback.
 */
package de.dalnevex.rustdroid.adapter.server;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter extends ArrayAdapter<Server> {
    /**
     * A single handler shared by all adapters, so onPause on any one adapter clears callbacks
     * posted by every adapter. The no-argument constructor binds to the Looper of the thread that
     * first loads this class.
     */
    public static final Handler HANDLER = new Handler();
    private Activity context;
    private List<Server> servers;
    private Map<Server, View> mAnimationCache = new HashMap<>();
    /**
     * Selection is keyed by row position rather than by server, so it follows whatever server sits
     * at that position.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private ReloadListener callback;

    public ServerListAdapter(ReloadListener callback, Activity context, int textViewResourceId, List<Server> servers) {
        super(context, textViewResourceId, servers);
        this.mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.servers = servers;
        this.callback = callback;
    }

    /**
     * Swaps in the new object at the position of the server whose getId equals the given one's. If
     * no server matches, the list is left unchanged.
     */
    public void replace(Server server) {
        stopAnimation(server);
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getId().equals(server.getId())) {
                servers.remove(i);
                servers.add(i, server);
                notifyDataSetChanged();
                break;
            }
        }
    }

    private void stopAnimation(Server server) {
        View view = mAnimationCache.get(server);
        if (view != null) {
            view.clearAnimation();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Server server = getItem(position);
        boolean online = server.status == Server.Status.ONLINE;
        int id = online ? R.layout.list_server_item_online : R.layout.list_server_item_offline;

        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row inflated for the other status cannot be reused, so it is dropped and
            // a fresh one is inflated below.
            if (holder.layoutId != id) { // If we need the views mixed up again...
                convertView = null;
            }
        }

        if (convertView == null || holder == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(id, null);
            holder = new ViewHolder();
            holder.layoutId = id;
            holder.serverName = (TextView) convertView
                    .findViewById(R.id.server_name);
            holder.serverStatus = (ImageView) convertView
                    .findViewById(R.id.server_status);
            holder.airdropImageView = (ImageView) convertView.findViewById(R.id.airdropImageView);
            holder.reloadLargeImageView = (ImageView) convertView.findViewById(R.id.reloadImageViewLarge);

            holder.serverGeo = (TextView) convertView.findViewById(R.id.server_geo);
            holder.minutesTextView = (TextView) convertView.findViewById(R.id.airdrop_minutes);

            holder.serverPlayers = (TextView) convertView.findViewById(R.id.server_players);
            holder.secondsTextView = (TextView) convertView.findViewById(R.id.airdrop_seconds);
            convertView.setTag(holder);
        }

        holder.server = server;
        holder.serverName.setText(!TextUtils.isEmpty(server.name) ? server.name
                : getContext().getString(R.string.unknown_host));

        if (online) {
            holder.serverPlayers.setText(Utils.formatServerPlayers(server.connectedPlayers, server.maxPlayers));
            holder.serverGeo.setText(server.geoIP != null ? server.geoIP.toString() : "");
            doCountdown(holder, server);
            // Only online rows get the selection highlight.
            convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                    : Color.TRANSPARENT);
        } else {
            // A new listener is set on every bind, so a touch reloads the server currently bound
            // to this row.
            holder.reloadLargeImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rotateReloadImage((ImageView) v, server);
                    return false;
                }
            });
        }

        return convertView;
    }

    private void doCountdown(final ViewHolder holder, final Server server) {
        // The next drop time is the last drop plus the delay, in milliseconds on the
        // currentTimeMillis clock. For example, a lastAirdrop of 1,000,000 and a delay of 600,000
        // give 1,600,000.
        long nextAirdrop = server.airdropDelayTime + server.lastAirdrop;
        long currentTimeMillis = System.currentTimeMillis();
        // A rebound row drops the chain it ran for its previous binding.
        HANDLER.removeCallbacks(holder.countdown);
        // Once the drop time has passed, or the server is not online, the row shows fixed text and
        // no further tick is posted, which ends the chain.
        if (nextAirdrop <= currentTimeMillis || server.status != Server.Status.ONLINE) {
            holder.minutesTextView.setText(R.string.airdrop);
            holder.secondsTextView.setText(R.string.possible);
        } else {
            // Remaining milliseconds; for example, 1,600,000 minus a current time of 1,475,000
            // gives 125,000, which Utils turns into the minute and second texts.
            long diff = nextAirdrop - System.currentTimeMillis();
            holder.minutesTextView.setText(Utils.getMinutes(diff) + " " + context.getString(R.string.minutes));
            holder.secondsTextView.setText(Utils.getSeconds(diff, true) + " " + context.getString(R.string.seconds));

            // Reruns once per second until the drop time passes. Each row holder runs one chain on
            // the shared HANDLER; a new bind replaces it, and onPause removes them all.
            holder.countdown = new Runnable() {
                @Override
                public void run() {
                    doCountdown(holder, server);
                }
            };
            HANDLER.postDelayed(holder.countdown, 1000L);
        }
    }

    public void onPause() {
        HANDLER.removeCallbacksAndMessages(null);
    }

    private void rotateReloadImage(final ImageView reloadView, final Server server) {
        // Four full turns about the view's centre over five seconds; the view stays disabled while
        // it spins.
        RotateAnimation mAnimation = new RotateAnimation(0, 360 * 4, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        reloadView.setDrawingCacheEnabled(true);
        mAnimation.setDuration(5000L);

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                reloadView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reloadView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mAnimation.setInterpolator(new AccelerateInterpolator(0.5f));
        reloadView.startAnimation(mAnimation);
        // The reload is requested right away and does not wait for the animation to finish.
        callback.triggerReload(server);
    }

    @Override
    public void add(Server server) {
        // Writes to the same list the superclass was built on, so the adapter's count and items
        // change before the refresh.
        servers.add(server);
        stopAnimation(server);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Server server) {
        stopAnimation(server);
        servers.remove(server);
        notifyDataSetChanged();
    }

    public List<Server> getServers() {
        return servers;
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent position, so an unselected row
        // becomes selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Deselecting deletes the key rather than storing false, so getSelectedCount counts only
        // selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Per-row state: the layout the row was inflated for, the server last bound to it, and the
     * countdown Runnable currently posted for it.
     */
    private class ViewHolder {
        Server server;
        Runnable countdown;
        TextView serverName;
        TextView serverPlayers;
        TextView serverGeo;
        TextView minutesTextView;
        TextView secondsTextView;
        ImageView serverStatus;
        ImageView airdropImageView;
        ImageView reloadLargeImageView;

        int layoutId;
    }

    /**
     * Implemented by the owner to reload one server when the reload icon on its offline row is
     * touched.
     */
    public static interface ReloadListener {
        public void triggerReload(Server server);
    }
}
