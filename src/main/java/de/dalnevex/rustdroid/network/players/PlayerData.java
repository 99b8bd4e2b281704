/*
 * Holds one player's data for the server screens and passes it between components as a Parcelable.
 * Instances are filled field by field through the no-argument constructor, built from a Player
 * model, or read back from a Parcel, and fillPlayer copies data into a Player model. Identity
 * rests on steamID alone, since equals and hashCode look only at that id. KickRequest and
 * BanRequest declare the actions that can be run on a player.
 */
package de.dalnevex.rustdroid.network.players;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.steam.SteamProfile;
import de.dalnevex.rustdroid.ui.serverdetail.model.Player;
import de.dalnevex.rustdroid.ui.serverlist.model.Server;

import java.util.Comparator;

public class PlayerData implements Parcelable {

    public static final Comparator<PlayerData> NAME_ORDER
            = new Comparator<PlayerData>() {
        // Case is ignored by upper-casing both names, so "bob" sorts together with "Bob"; both
        // names must be non-null.
        public final int compare(PlayerData a, PlayerData b) {
            return a.name.toUpperCase().compareTo(b.name.toUpperCase());
        }
    };

    public Long steamID;
    public String name;
    public long connectTime;
    public String ip;
    public int ping;
    public int expLevel;

    public long lenderSteamID;
    public SteamProfile steamProfile;

    public PlayerData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two strings come from a
     * single array of length two.
     */
    public PlayerData(Parcel in) {
        steamID = in.readLong();
        String[] strings = new String[2];
        in.readStringArray(strings);
        name = strings[0];
        ip = strings[1];
        ping = in.readInt();
        connectTime = in.readLong();
        lenderSteamID = in.readLong();
        steamProfile = in.readParcelable(SteamProfile.class.getClassLoader());
        expLevel = in.readInt();
    }

    /**
     * Takes only the id, name and lender id; every other field keeps its default value.
     */
    public PlayerData(Player player) {
        this.steamID = player.getSteamId();
        this.name = player.getName();
        this.lenderSteamID = player.getLenderSteamId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || PlayerData.class != o.getClass())
            return false;

        PlayerData that = (PlayerData) o;

        return steamID.equals(that.steamID);
    }

    public void fillPlayer(Player player) {
        player.setSteamId(steamID);
        player.setName(name);
        player.setExpLevel(expLevel);
        player.setLenderSteamId(lenderSteamID);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, id
        // 4294967297 (high 1, low 1) gives 0.
        return (int) (steamID ^ (steamID >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(steamID);
        dest.writeStringArray(new String[]{ name, ip });
        dest.writeInt(ping);
        dest.writeLong(connectTime);
        dest.writeLong(lenderSteamID);
        dest.writeParcelable(steamProfile, flags);
        dest.writeInt(expLevel);
    }

    public interface KickRequest {

        void kickPlayer(Context context, Server server, PlayerData player, AsyncCallback<PlayerData, Void, Boolean> callback);
    }

    public interface BanRequest {

        void banPlayer(Context context, Server server, PlayerData player, AsyncCallback<PlayerData, Void, Boolean> callback);
    }
}
