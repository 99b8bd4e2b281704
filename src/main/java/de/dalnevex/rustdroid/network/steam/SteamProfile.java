/*
 * Holds one Steam player summary. The JSON constructor copies each known key into a public field.
 * The Parcel constructor and writeToParcel move the same fields, plus the Player the profile was
 * queried for, between Android components. Hashing and equality rest only on the Steam id and the
 * three avatar urls, so two profiles that differ only in name or state compare equal. fillPlayer
 * passes the medium avatar url back to a Player.
 */
package de.dalnevex.rustdroid.network.steam;

import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.ui.serverdetail.model.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class SteamProfile implements Parcelable {

    /**
     * Lets Android rebuild profiles from a Parcel. createFromParcel delegates to the Parcel
     * constructor, which must read the fields in exactly the order writeToParcel wrote them.
     */
    public static final Creator<SteamProfile> CREATOR = new Creator<SteamProfile>() {
        @Override
        public SteamProfile createFromParcel(Parcel source) {
            return new SteamProfile(source);
        }

        @Override
        public SteamProfile[] newArray(int size) {
            return new SteamProfile[size];
        }
    };

    /**
     * The player this steam object has been queried for.
     */
    public Player queryPlayer;
    public String steamid;
    public int communityvisibilitystate;
    public int profilestate;
    public String personaname;
    public long lastlogoff;
    public String profileurl;
    public String avatar;
    public String avatarmedium;
    public String avatarfull;
    public int personastate;
    public String realname;
    public String primaryclanid;
    public long timecreated;
    public int personastateflags;
    public String loccountrycode;
    public String locstatecode;
    public long loccityid;

    /**
     * Fills the fields from one entry of a player summary response. Keys the object lacks leave
     * their field at its default, null for strings and 0 for numbers. A value of the wrong type
     * throws JSONException out of the constructor.
     */
    public SteamProfile(JSONObject object) throws JSONException {
        parseJSonObject(object);
    }

    /*
        Parcelable
     */

    public SteamProfile(Parcel source) {
        // The queried Player comes first in the parcel because writeToParcel writes it first.
        // Every later read has to follow the same sequence, since a Parcel carries no field names.
        queryPlayer = (Player) Player.CREATOR.createFromParcel(source);
        steamid = source.readString();
        communityvisibilitystate = source.readInt();
        profilestate = source.readInt();
        personaname = source.readString();
        lastlogoff = source.readLong();
        profileurl = source.readString();
        avatar = source.readString();
        avatarmedium = source.readString();
        avatarfull = source.readString();
        personastate = source.readInt();
        realname = source.readString();
        primaryclanid = source.readString();
        timecreated = source.readLong();
        personastateflags = source.readInt();
        loccountrycode = source.readString();
        locstatecode = source.readString();
        loccityid = source.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // queryPlayer is written unconditionally, so it has to be set before the profile is
        // parcelled; SteamProfileRequest sets it right after parsing.
        queryPlayer.writeToParcel(dest, flags);
        dest.writeString(steamid);
        dest.writeInt(communityvisibilitystate);
        dest.writeInt(profilestate);
        dest.writeString(personaname);
        dest.writeLong(lastlogoff);
        dest.writeString(profileurl);
        dest.writeString(avatar);
        dest.writeString(avatarmedium);
        dest.writeString(avatarfull);
        dest.writeInt(personastate);
        dest.writeString(realname);
        dest.writeString(primaryclanid);
        dest.writeLong(timecreated);
        dest.writeInt(personastateflags);
        dest.writeString(loccountrycode);
        dest.writeString(locstatecode);
        dest.writeLong(loccityid);
    }

    /*
        Java internal
     */

    @Override
    public int hashCode() {
        // Mixes the four identity strings with the factor 31. With hashes s, a, m and f the result
        // is ((31*s + a)*31 + m)*31 + f, covering the same fields that equals compares.
        int result = 31 * steamid.hashCode() + avatar.hashCode();
        result = 31 * result + avatarmedium.hashCode();
        result = 31 * result + avatarfull.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SteamProfile.class != o.getClass()) {
            return false;
        }
        SteamProfile that = (SteamProfile) o;
        // Compares only the four fields that hashCode uses, so equal profiles always have equal
        // hash codes.
        if (!avatar.equals(that.avatar)) { return false; }
        if (!avatarfull.equals(that.avatarfull)) { return false; }
        if (!avatarmedium.equals(that.avatarmedium)) { return false; }
        if (!steamid.equals(that.steamid)) { return false; }
        return true;
    }

    /*
        Parsing
     */

    private void parseJSonObject(JSONObject object) throws JSONException {
        // Each key is read only when it is present, so a partial response object still yields a
        // profile. lastlogoff and timecreated are read as longs.
        if (object.has("steamid")) {
            steamid = object.getString("steamid");
        }
        if (object.has("communityvisibilitystate")) {
            communityvisibilitystate = object.getInt("communityvisibilitystate");
        }
        if (object.has("profilestate")) {
            profilestate = object.getInt("profilestate");
        }
        if (object.has("personaname")) {
            personaname = object.getString("personaname");
        }
        if (object.has("lastlogoff")) {
            lastlogoff = object.getLong("lastlogoff");
        }
        if (object.has("profileurl")) {
            profileurl = object.getString("profileurl");
        }
        if (object.has("avatar")) {
            avatar = object.getString("avatar");
        }
        if (object.has("avatarmedium")) {
            avatarmedium = object.getString("avatarmedium");
        }
        if (object.has("avatarfull")) {
            avatarfull = object.getString("avatarfull");
        }
        if (object.has("personastate")) {
            personastate = object.getInt("personastate");
        }
        if (object.has("realname")) {
            realname = object.getString("realname");
        }
        if (object.has("primaryclanid")) {
            primaryclanid = object.getString("primaryclanid");
        }
        if (object.has("timecreated")) {
            timecreated = object.getLong("timecreated");
        }
        if (object.has("personastateflags")) {
            personastateflags = object.getInt("personastateflags");
        }
        if (object.has("loccountrycode")) {
            loccountrycode = object.getString("loccountrycode");
        }
        if (object.has("locstatecode")) {
            locstatecode = object.getString("locstatecode");
        }
        if (object.has("loccityid")) {
            loccityid = object.getInt("loccityid");
        }
    }

    /**
     * Copies only the medium-size avatar url onto the given Player; no other field is transferred.
     */
    public void fillPlayer(Player player) {
        player.setAvatarUrl(avatarmedium);
    }
}
