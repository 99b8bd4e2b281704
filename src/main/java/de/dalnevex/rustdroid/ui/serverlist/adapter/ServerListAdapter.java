/*
 * Backs the server RecyclerView with a list of Server models that changeCursor rebuilds from a
 * content-provider cursor. Each bound row takes one of three looks by status. Online rows show
 * players, the map banner and a click into the detail screen. In-progress rows (yellow icon) and
 * failed rows (red icon) show the offline box, where touching the large reload icon spins it and
 * asks the ReloadListener to reload that server. The edit, delete and hide-reminder actions on
 * every row open ServerAddEditActivity, confirm and then delete through the content resolver, or
 * update the server through it.
 */
package de.dalnevex.rustdroid.ui.serverlist.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.factory.ServerFactory;
import de.dalnevex.rustdroid.service.server.provider.ServerContract;
import de.dalnevex.rustdroid.ui.serverdetail.activity.ServerDetailActivity;
import de.dalnevex.rustdroid.ui.serveredit.activity.ServerAddEditActivity;
import de.dalnevex.rustdroid.ui.serverlist.Helper;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;
import de.dalnevex.rustdroid.utils.MapUtils;
import de.dalnevex.rustdroid.utils.ReloadListener;
import de.dalnevex.rustdroid.utils.Utils;
import de.dalnevex.rustdroid.view.dialog.ConfirmationDialogFragment;
import de.dalnevex.rustdroid.view.dialog.YesNoCallback;

import peltelin.regam.entity.ConnectionType;

import java.util.ArrayList;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder>{

    private final static String TAG = "ServerListAdapter";
    /**
     * Static, so one Handler is shared by every adapter instance; onPause clears everything queued
     * on it.
     */
    private final static Handler HANDLER = new Handler();

    private final Activity mContext;
    /**
     * The caller's list is stored, not copied: changeCursor clears and refills this same object,
     * so the caller sees those changes.
     */
    private final ArrayList<Server> mServers;
    private final ReloadListener mCallback;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView imageView;
        TextView mapTextView;
        TextView serverName;
        TextView serverPlayers;
        ImageView serverStatus;
        ImageView serverConnectionType;
        TextView serverConnectionTypeName;
        ImageView reloadLargeImageView;
        View onlineWrapper;
        View offlineWrapper;

        TextView removeTextView;
        TextView editTextView;

        /**
         * Overwritten on every bind, because a recycled holder moves to a different position and
         * server.
         */
        Server server;
        LinearLayout outdatedProtocolReminder;
        LinearLayout serverStatusLine;
        ImageButton hideProtocolReminder;

        TextView serverStatusLineText;

        /**
         * Looks up each child view once per inflated row, so binding reuses these references
         * instead of searching the view tree again; an id missing from list_server_item leaves its
         * field null.
         */
        public ViewHolder(View root, Server server) {
            super(root);
            this.root = root;
            this.server = server;

            serverName = (TextView) this.root.findViewById(R.id.server_name);
            serverPlayers = (TextView) this.root.findViewById(R.id.server_players);
            serverStatus = (ImageView) this.root.findViewById(R.id.server_status);
            serverConnectionType = (ImageView) this.root.findViewById(R.id.server_connection_type);
            serverConnectionTypeName = (TextView) this.root.findViewById(R.id.server_connection_type_name);
            reloadLargeImageView = (ImageView) this.root.findViewById(R.id.reloadImageViewLarge);
            onlineWrapper = this.root.findViewById(R.id.content_box);
            offlineWrapper = this.root.findViewById(R.id.content_box_offline);
            editTextView = (TextView) this.root.findViewById(R.id.menu_edit);
            removeTextView = (TextView) this.root.findViewById(R.id.menu_delete);
            imageView = (ImageView) this.root.findViewById(R.id.image);
            mapTextView = (TextView) this.root.findViewById(R.id.server_map);
            outdatedProtocolReminder = (LinearLayout) this.root.findViewById(R.id.hintbox_protocoloutdated);
            hideProtocolReminder = (ImageButton) this.root.findViewById(R.id.hintbox_button);
        }
    }

    public ServerListAdapter(Activity activity, ReloadListener reloadListener, ArrayList<Server> servers) {
        this.mCallback = reloadListener;
        this.mContext = activity;
        this.mServers = servers;
    }

    /**
     * A null or closed cursor leaves the current list untouched but still triggers a redraw from
     * the old data. Otherwise the list is rebuilt in cursor order, with one Server per row built
     * by ServerFactory. The cursor is moved but not closed here.
     */
    public void changeCursor(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            mServers.clear();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Server server = ServerFactory.getServerByCursor(cursor);
                mServers.add(server);
                cursor.moveToNext();
            }
        }
        // Full refresh: every visible row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Server server = mServers.get(viewType);

        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed so the layout params from the item layout are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_server_item, parent, false);

        return new ViewHolder(view, server);
    }

    /**
     * Each connection type sets an icon and label as a pair: the websocket type gets the websocket
     * drawable and string, and every other type falls back to the RCON pair.
     */
    private void applyConnectionType(ViewHolder viewHolder, Server server) {
        if(server.getConnectionType() == ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET) {
            viewHolder.serverConnectionType.setImageResource(R.drawable.ic_websocket);
            viewHolder.serverConnectionTypeName.setText(R.string.server_type_websocket);
        } else {
            viewHolder.serverConnectionType.setImageResource(R.drawable.ic_rcon);
            viewHolder.serverConnectionTypeName.setText(R.string.server_type_rcon);
        }
    }

    // status 7: online
    private boolean isOnline(Server server) {
        return server.getStatus() == ServerContract.Server.STATUS_SERVERINFO_AVAILABLE;
    }

    // anything but online (7), authentication failed (1) or connection failed (5)
    private boolean isConnectionInProgress(Server server) {
        return server.getStatus() != ServerContract.Server.STATUS_SERVERINFO_AVAILABLE
                && server.getStatus() != ServerContract.Server.STATUS_AUTH_FAILED
                && server.getStatus() != ServerContract.Server.STATUS_CONNECT_FAILED;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final Server server = mServers.get(i);
        // Both flags stay false in the failure branch, which makes the title expression below
        // choose unknown_host.
        boolean isOnline = false;
        boolean connectionInProgress = false;

        viewHolder.server = server;

        // Both boxes are hidden first because holders are recycled; each branch then makes exactly
        // one visible, so a row that was previously online doesn't keep its old box.
        viewHolder.onlineWrapper.setVisibility(View.GONE);
        viewHolder.offlineWrapper.setVisibility(View.GONE);

        if(isOnline(server)) {
            isOnline = true;
            applyConnectionType(viewHolder, server);

            // The outdated-protocol hint appears only for non-websocket servers that haven't
            // dismissed it; setting it to GONE explicitly in the other cases clears the state a
            // recycled holder may carry.
            if(server.getConnectionType() != ConnectionType.CONNECTION_TYPE_RCON_WEBSOCKET) {
                if(!server.getOutdatedProtocolReminded()) {
                    viewHolder.outdatedProtocolReminder.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.outdatedProtocolReminder.setVisibility(View.GONE);
                }
            } else {
                viewHolder.outdatedProtocolReminder.setVisibility(View.GONE);
            }

            viewHolder.serverStatus.setImageResource(R.drawable.ic_sync_green_700_48dp);
            viewHolder.serverPlayers.setText(Utils.formatServerPlayers(server.getConnectedPlayers(), server.getMaxPlayers()));
            viewHolder.onlineWrapper.setVisibility(View.VISIBLE);
            viewHolder.mapTextView.setText(MapUtils.mapIdToString(mContext, server.getMap()));
            // Only online rows open the detail screen; the map image view is passed along for the
            // transition.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ServerDetailActivity.createIntent(mContext, server);
                    ServerDetailActivity.startWithTransition(mContext, viewHolder.imageView, intent);
                }
            });
            viewHolder.imageView.setImageResource(MapUtils.getMapBanner(mContext, server.getMap()));
        } else if(isConnectionInProgress(server)) {
            connectionInProgress = true;
            applyConnectionType(viewHolder, server);
            viewHolder.serverStatus.setImageResource(R.drawable.ic_graphic_eq_yellow_700_48dp);
            // Returning false leaves the touch unconsumed, so the view's normal touch handling
            // still runs after the spin and reload start.
            viewHolder.reloadLargeImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    rotateReloadImage((ImageView) view, server);
                    return false;
                }
            });
            viewHolder.offlineWrapper.setVisibility(View.VISIBLE);
            // Clears a detail-screen click listener left over from when this holder showed an
            // online server.
            viewHolder.root.setOnClickListener(null);
        } else {
            // Failed rows blank the connection-type icon and label instead of showing the
            // configured type.
            viewHolder.serverConnectionType.setImageResource(0);
            viewHolder.serverConnectionTypeName.setText("");
            viewHolder.serverStatus.setImageResource(R.drawable.ic_report_red_700_48dp);
            viewHolder.reloadLargeImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    rotateReloadImage((ImageView) view, server);
                    return false;
                }
            });
            viewHolder.offlineWrapper.setVisibility(View.VISIBLE);
            viewHolder.root.setOnClickListener(null);
        }

        viewHolder.serverName.setText((isOnline ?
                server.getName() :
                connectionInProgress ? mContext.getString(R.string.server_name_connecting) :
                        mContext.getString(R.string.unknown_host)));

        // These three listeners are set for every status and capture this bind's server, replacing
        // the ones from the holder's previous position.
        viewHolder.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(ServerAddEditActivity.createIntent(mContext, server));
            }
        });
        viewHolder.removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(server);
            }
        });
        viewHolder.hideProtocolReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideProtocolReminder(server);
            }
        });

        // The final title text comes from Helper: the server name when online, otherwise a status
        // phrase such as "Connection failed"; an unknown status throws here during binding.
        Helper helper = new Helper(server);
        viewHolder.serverName.setText(helper.get());

        new StringBuilder("Using color: ").append(helper.getColor());
    }

    /**
     * Spins the icon four full turns (0 to 1440 degrees) around its own centre over 5000 ms,
     * starting slowly because of the accelerate interpolator. The reload request is sent right
     * after the animation starts, not when it ends, so the spin has a fixed length however long
     * the reload takes.
     */
    private void rotateReloadImage(final ImageView reloadImageView, final Server server) {
        RotateAnimation rotate = new RotateAnimation(0, 360 * 4, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        reloadImageView.setDrawingCacheEnabled(true);
        rotate.setDuration(5000);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // While the view is disabled Android doesn't deliver touches to its
                // OnTouchListener, so touches during the five-second spin start neither another
                // spin nor another reload.
                reloadImageView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reloadImageView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotate.setInterpolator(new AccelerateInterpolator(0.5f));
        reloadImageView.startAnimation(rotate);
        mCallback.triggerReload(server);
    }

    @Override
    public int getItemCount() {
        return mServers.size();
    }

    /**
     * The server is removed only on a positive answer, through a delete URI built from that
     * server. The adapter's own list isn't changed here; it changes on the next changeCursor call.
     * The cast requires the host activity to be an AppCompatActivity, or a ClassCastException is
     * thrown.
     */
    private void showDeleteDialog(final Server server) {
        ConfirmationDialogFragment.create(new YesNoCallback() {
            @Override
            public void onConfirmation(DialogInterface dialog, boolean positiveInput) {
                if(positiveInput) {
                    mContext.getContentResolver().delete(ServerContract.Server.UriBuilder.buildDeleteUri(server), null, null);
                }
            }
        }, mContext.getString(R.string.confirm_server_removal), mContext.getString(R.string.confirm_server_removal))
                .show(((AppCompatActivity)mContext).getSupportFragmentManager(),
                        DialogFragment.class.getCanonicalName());
    }

    /**
     * Marks the reminder as dismissed on the in-memory Server, then writes all of the server's
     * content values through an update URI keyed by its id. The adapter isn't notified here, so
     * the hint stays visible until the row is bound again.
     */
    private void hideProtocolReminder(Server server) {
        server.setIsOutdatedProtocolReminded(true);
        mContext.getContentResolver().update(ServerContract.Server.UriBuilder.buildUpdateUri(server.getId()), server.getContentValues(), null, null);
    }

    /**
     * Because HANDLER is static, this removes every callback and message queued on it, including
     * those from any other adapter instance.
     */
    public void onPause() {
        HANDLER.removeCallbacksAndMessages(null);
    }
}
