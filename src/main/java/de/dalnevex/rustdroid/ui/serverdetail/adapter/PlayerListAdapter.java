/*
 * Backs the player list with name filtering, multi-selection and avatar images. swapCursor loads
 * Player rows into the displayed list, and the Filter narrows the unfiltered copy by name and
 * publishes the result as a new displayed list. Selection is a set of row positions:
 * toggleSelection and selectView change it, and getView paints it as a background colour. getView
 * fills each row from the displayed list. For the avatar it uses a bitmap cached for that Player,
 * or else starts an asynchronous load whose result goes into the cache.
 */
package de.dalnevex.rustdroid.ui.serverdetail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerListAdapter extends ArrayAdapter<Player> implements Filterable {

    /**
     * Avatars already loaded, keyed by the Player object and filled when a load completes. As a
     * HashMap it finds entries through Player's equals and hashCode.
     */
    private final Map<Player, Bitmap> mImageCache = new HashMap<>();
    private Context mContext;
    /**
     * Keys are row positions in the displayed list, not player ids.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * The image library's shared singleton loader.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mDisplayImageOptions;
    private List<Player> mDisplayedPlayers;
    /**
     * Once set, swapCursor and remove change it together with the displayed list.
     */
    private List<Player> mUnfilteredPlayers;

    public PlayerListAdapter(final Context context, final List<Player> playerList) {
        // getView inflates and fills rows itself, so ArrayAdapter's own binding to R.id.name is
        // not used. The image options show the player icon while loading, for an empty URI and
        // when a load fails.
        super(context, R.layout.list_player_item, R.id.name, playerList);
        mDisplayedPlayers = new ArrayList<>(playerList);
        mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();
        mDisplayImageOptions = RustDroidApplication.getSharedDisplayImageOptionsBuilder()
                .showImageOnLoading(R.drawable.ic_player)
                .showImageForEmptyUri(R.drawable.ic_player)
                .showImageOnFail(R.drawable.ic_player)
                .build();
    }

    @Override
    public int getCount() {
        return mDisplayedPlayers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                final FilterResults filterResults = new FilterResults();
                final ArrayList<Player> tempList = new ArrayList<>();
                // The snapshot is taken lazily on the first filter. Until then, swapCursor fills
                // only the displayed list. This runs on a worker thread, so it reads a copy taken
                // while swapCursor and remove, which change the lists on the UI thread, cannot run.
                final List<Player> players;
                synchronized (PlayerListAdapter.this) {
                    if (mUnfilteredPlayers == null) {
                        mUnfilteredPlayers = new ArrayList<>(mDisplayedPlayers);
                    }
                    players = new ArrayList<>(mUnfilteredPlayers);
                }
                if (!TextUtils.isEmpty(charSequence)) {
                    if (players.size() > 0) {
                        for (Player tempPlayer : players) {
                            // Case-insensitive substring match on the name only. For example,
                            // "bob" matches both "Bobby" and "xBOBx".
                            if (tempPlayer.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                tempList.add(tempPlayer);
                            }
                        }
                    }
                    filterResults.values = tempList;
                } else {
                    filterResults.values = players;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // Runs on the UI thread and copies the result, so the new displayed list is
                // separate from the filter's working lists.
                mDisplayedPlayers = new ArrayList<>((ArrayList<Player>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Player getItem(final int i) {
        return mDisplayedPlayers.get(i);
    }

    public int getSelectedCount() {
        // Counts the stored positions. selectView stores only true values, so this is the number
        // of selected rows.
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_player_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.steamId = (TextView) convertView.findViewById(R.id.steamid);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.image);
            holder.vacBanImage = (ImageView) convertView.findViewById(R.id.player_vac_banned);
            holder.familyShareImage = (ImageView) convertView.findViewById(R.id.player_family_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Selected positions get a highlight colour and the rest a transparent background. The
        // background is set on every bind because the row view may be a recycled one.
        convertView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

        final Player player = mDisplayedPlayers.get(position);
        holder.nameText.setText(player.getName());
        holder.steamId.setText(String.valueOf(player.getSteamId()));

        // A cached bitmap that has been recycled can no longer be drawn, so the avatar is loaded
        // again instead. With an empty URL, no load starts.
        final Bitmap bmp = mImageCache.get(player);
        if (bmp != null && !bmp.isRecycled()) {
            holder.avatarView.setImageBitmap(bmp);
        } else {
            if (!TextUtils.isEmpty(player.getAvatarUrl())) {
                mImageLoader.displayImage(player.getAvatarUrl(), holder.avatarView, mDisplayImageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                        final ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(loadedImage);
                        mImageCache.put(player, loadedImage);
                    }
                });
            }
        }

        // A lender Steam id above zero shows the family share icon, and zero or less hides it.
        if (player.getLenderSteamId() > 0) {
            holder.familyShareImage.setVisibility(View.VISIBLE);
        } else {
            holder.familyShareImage.setVisibility(View.GONE);
        }

        // getVacStatus must not return null here, because equals is called on its result.
        if (player.getVacStatus().equals(Player.VAC_STATUS_BANNED)) {
            holder.vacBanImage.setVisibility(View.VISIBLE);
        } else {
            holder.vacBanImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public synchronized void remove(final Player player) {
        mDisplayedPlayers.remove(player);
        if (mUnfilteredPlayers != null) {
            mUnfilteredPlayers.remove(player);
        }
    }

    public void removeSelection() {
        // Replaces the selection with a new empty array. A SparseBooleanArray obtained earlier
        // from getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(final int position, final boolean value) {
        if (value) {
            // Deselecting deletes the key rather than storing false, which keeps getSelectedCount
            // equal to the number of selected rows.
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Synchronized for the same reason as remove. The rows keep the cursor's order. The selection
     * and the avatar cache are left as they are, and a null cursor leaves the lists empty.
     */
    public synchronized void swapCursor(final Cursor cursor) {
        mDisplayedPlayers.clear();
        if (mUnfilteredPlayers != null) {
            mUnfilteredPlayers.clear();
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Player player = new Player(cursor);
                mDisplayedPlayers.add(player);
                if (mUnfilteredPlayers != null) {
                    mUnfilteredPlayers.add(player);
                }
                cursor.moveToNext();
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(final int position) {
        // An unset position reads as false, so the first toggle selects it and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    static class ViewHolder {

        TextView nameText;
        TextView steamId;
        ImageView avatarView;
        ImageView vacBanImage;
        ImageView familyShareImage;
    }
}
