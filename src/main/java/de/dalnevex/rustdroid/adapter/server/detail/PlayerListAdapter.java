/*
 * Shows players in a list by keeping two lists: every connected player, and the filtered subset
 * the rows are drawn from, which is the same list object handed to ArrayAdapter. The Filter
 * matches name prefixes without regard to case against a locked copy of the connected list, then
 * updates the displayed list in place. add and remove change both lists and apply the last filter
 * text. Every notifyDataSetChanged sorts the displayed list by name first. getView fills recycled
 * rows and highlights selected positions; when the steam_sync preference is on, it fetches the
 * Steam profile and then shows its avatar through the shared image loader.
 */
package de.dalnevex.rustdroid.adapter.server.detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.network.players.PlayerData;
import de.dalnevex.rustdroid.network.steam.SteamProfile;
import de.dalnevex.rustdroid.network.steam.SteamProfileRequest;
import de.dalnevex.rustdroid.utils.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link ArrayAdapter} that displays a list of {@link de.dalnevex.rustdroid.network.players.PlayerData}.
 */
public class PlayerListAdapter extends ArrayAdapter<PlayerData> {
    private static final String TAG = PlayerListAdapter.class.getSimpleName();

    private static final long LOADING_DELAY = 500;

    /**
     * The list passed to the constructor and to super, so getItem and getCount read it; the filter
     * and add/remove change it in place rather than replacing it.
     */
    private List<PlayerData> mDisplayedPlayers;
    /**
     * Every player known to the adapter, whatever the filter; guarded by its own monitor because
     * performFiltering reads it off the UI thread.
     */
    private List<PlayerData> mConnectedPlayers;
    private Activity context;

    private SharedPreferences mSharedPreferences;

    // Image loading
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Last filter text, written by performFiltering and read by add so that new players obey the
     * current filter; empty means no filter.
     */
    private String mAppliedFilterString = "";

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            mAppliedFilterString = (constraint != null) ? constraint.toString() : "";
            FilterResults filterResults = new FilterResults();
            List<PlayerData> tempList = new ArrayList<>();
            // Runs on a worker thread, so it reads a copy taken under the lock add and remove hold.
            List<PlayerData> connectedPlayers;
            synchronized (mConnectedPlayers) {
                connectedPlayers = new ArrayList<>(mConnectedPlayers);
            }

            //constraint is the text to filter against
            if (constraint != null && constraint.length() > 0) {
                int length = connectedPlayers.size();
                for (int i = 0; i < length; i++) {
                    PlayerData item = connectedPlayers.get(i);
                    // Check if name starts with constraint
                    if (item.name.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        tempList.add(item);
                    }
                }

                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // No filter: show all connected players
                filterResults.values = connectedPlayers;
                filterResults.count = connectedPlayers.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // An empty result, from no match or from no players, just clears the displayed list.
            if(results.count > 0) {
                    /*
                Update the displayed list in place, so that the adapter keeps its reference to it:
                first remove the players that are not in the results, then add the missing ones.
            */

                ArrayList<PlayerData> result = (ArrayList<PlayerData>)results.values;

                PlayerData playerData;
                for (Iterator<PlayerData> iterator = mDisplayedPlayers.iterator(); iterator.hasNext();) {
                    playerData = iterator.next();
                    if(!result.contains(playerData)) {
                        // Removal goes through the iterator so the list can shrink while it is
                        // being walked.
                        iterator.remove();
                    }
                }

                //Add results which are not displayed yet
                for(PlayerData playerDataFiltered : result) {
                    if(!mDisplayedPlayers.contains(playerDataFiltered))
                        mDisplayedPlayers.add(playerDataFiltered);
                }
            } else {
                mDisplayedPlayers.clear();
            }

            // This class's override sorts before refreshing, so players appended above end up in
            // name order.
            notifyDataSetChanged();
        }
    };;

    private class ViewHolder {
        PlayerData player;
        TextView name;
        TextView steamid;
        ImageView avatar;
    }

    /**
     * The caller's list becomes the displayed list itself, while the connected list starts as a
     * separate copy, so filtering never drops players from the connected list.
     */
    public PlayerListAdapter(Activity context, int resource, List<PlayerData> players) {
        super(context, resource, players);
        this.context = context;
        this.mDisplayedPlayers = players;
        this.mConnectedPlayers = new ArrayList<>();
        for (PlayerData playerData : players) {
            mConnectedPlayers.add(playerData);
        }

        // Preferences for Avatar loading settings
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Every load stage shows ic_player as a placeholder, and images are cached in memory and
        // on disc so that rows scrolled back into view reuse them.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_player)
                .showImageForEmptyUri(R.drawable.ic_player)
                .showImageOnFail(R.drawable.ic_player)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public int getCount() {
        return (mDisplayedPlayers != null) ? mDisplayedPlayers.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates the row and looks up its child views only for new rows; recycled rows carry
        // their ViewHolder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_player_item, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.steamid = (TextView) convertView.findViewById(R.id.steamid);
            holder.avatar = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Highlight selected rows, also on recycled views
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

        PlayerData playerData = getItem(position);
        // Records which player the row now shows, so that a late profile reply can tell whether
        // the row was reused.
        holder.player = playerData;
        holder.name.setText(playerData.name);
        // Clears the avatar left by the player this recycled row showed before, until the new load
        // sets one.
        holder.avatar.setImageResource(0);
        holder.steamid.setText(String.valueOf(playerData.steamID));

        triggerLoad(playerData, holder);

        return convertView;
    }

    private void triggerLoad(PlayerData playerData, final ViewHolder holder) {
        // The steam_sync preference defaults to on; when it is off, rows show the placeholder and
        // no request is sent.
        boolean showAvatars = mSharedPreferences.getBoolean("steam_sync", true);
        if (showAvatars) {
            if (playerData.steamProfile == null) {
                fillWithSteamProfile(playerData, holder);
            } else {
                loadAvatar(holder, playerData);
            }
        } else {
            holder.avatar.setImageResource(R.drawable.ic_player);
        }
    }

    /**
     * Returns null when the player has no Steam profile loaded yet.
     */
    public SteamProfile getProfileForPlayer(int playerIndex) {
        PlayerData item = getItem(playerIndex);
        if (item != null) {
            return item.steamProfile;
        }

        return null;
    }

    private void fillWithSteamProfile(final PlayerData player, final ViewHolder viewHolder) {
        SteamProfileRequest request = new SteamProfileRequest();
        // Each call sends a new request, so a row shown again before the first reply arrives
        // starts another one.
        request.querySteamProfile(player.steamID, new AsyncCallback<Void, Void, SteamProfile>() {
            @Override
            public void onPostExecute(SteamProfile steamProfile) {
                // On a null profile the placeholder stays and steamProfile stays null, so the next
                // getView asks again. A row recycled for another player meanwhile keeps its avatar.
                if (steamProfile != null) {
                    player.steamProfile = steamProfile;

                    if (viewHolder.player == player) {
                        loadAvatar(viewHolder, player);
                    }
                }
            }
        });
    }

    private void loadAvatar(final ViewHolder viewHolder, final PlayerData playerData) {
        final SteamProfile profile = playerData.steamProfile;
        // profile.avatar is the image address; the options built in the constructor supply the
        // placeholder while loading, for an empty address or on failure.
        ImageLoader.getInstance().displayImage(profile.avatar, viewHolder.avatar, mDisplayImageOptions);

    }

    /**
     * Sorts the displayed list client-side by name once
     * {@link #notifyDataSetChanged()} is being called.
     */
    private void sortAscending() {
        Collections.sort(mDisplayedPlayers, PlayerData.NAME_ORDER);
    }

    @Override
    public void notifyDataSetChanged() {
        // Make sure that it's always sorted on update,
        // regardless of where the update comes from
        sortAscending();
        super.notifyDataSetChanged();
    }

    /**
     * Unlike ArrayAdapter.add, this does not refresh the view; call notifyDataSetChanged
     * afterwards, which also sorts.
     */
    @Override
    public void add(PlayerData player) {
        synchronized (mConnectedPlayers) {
            mConnectedPlayers.add(player);
        }
        if (TextUtils.isEmpty(mAppliedFilterString) || player.name.toLowerCase().startsWith(mAppliedFilterString.toLowerCase())) {
            // Only display the player if the name starts with the filter string
            mDisplayedPlayers.add(player);
        }
    }

    /**
     * Removes the player from both lists without notifying, like add.
     */
    @Override
    public void remove(PlayerData player) {
        synchronized (mConnectedPlayers) {
            mConnectedPlayers.remove(player);
        }
        mDisplayedPlayers.remove(player);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PlayerData> getDisplayedPlayers() {
        return mDisplayedPlayers;
    }

    /**
     * Returns the live list, read here without taking its lock.
     */
    public List<PlayerData> getConnectedPlayers() {
        return mConnectedPlayers;
    }

    /**
     * Selected row positions; only true values are stored, so the array's size is the selection
     * count.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public void toggleSelection(int position) {
        // get returns false for a position not yet stored, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Remove selection after unchecked
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Item checked on selection
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }

        notifyDataSetChanged();
    }

    /**
     * Get number of selected items
     *
     * @return Int number of checked items
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Get checked items ids
     * @return SparseBooleanArray
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
