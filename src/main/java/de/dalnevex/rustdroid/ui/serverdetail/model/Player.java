/*
 * Represents a player on a server and moves between a Cursor row, ContentValues for database
 * writes and Android Parcels, using the same column names for Cursor and ContentValues. Identity
 * in equals and hashCode rests only on the server id and Steam id pair, so the same Steam account
 * on two servers counts as two players. The VAC status and lender Steam id start with defaults
 * that a Cursor read overwrites. The Parcel constructor and writeToParcel share one fixed field
 * order.
 */
package de.dalnevex.rustdroid.ui.serverdetail.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.service.player.provider.PlayerContract;

public class Player implements Parcelable, PlayerContract.Player {

    public static final Creator CREATOR = new Creator() {
        @Override
        public Player createFromParcel(Parcel source) {
            return new Player(source);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }

    };

    private long mId;
    private String mName;
    private long mServerId;
    private Long mSteamId;
    private String mAvatarUrl;
    /**
     * Starts as the contract's unchecked constant, so a player built with the empty constructor
     * still has a non-null status. The Cursor constructor replaces it with the stored column.
     */
    private String mVacStatus = VAC_STATUS_UNCHECKED;
    private int mExpLevel;
    /**
     * Defaults to -1 for a player built without a Cursor. Keeping it non-null matters because
     * writeToParcel unboxes it.
     */
    private Long mLenderSteamId = -1L;

    public Player() {
    }

    /**
     * Reads the current row, filling the lender Steam id from family_shared_steamid. The column
     * names match the keys getContentValues writes, so a stored player reads back the same fields.
     */
    public Player(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mSteamId = cursor.getLong(cursor.getColumnIndex("steamid"));
        mServerId = cursor.getLong(cursor.getColumnIndex("serverid"));
        mAvatarUrl = cursor.getString(cursor.getColumnIndex("avatarurl"));
        mVacStatus = cursor.getString(cursor.getColumnIndex("vac_status"));
        mExpLevel = cursor.getInt(cursor.getColumnIndex("exp_level"));
        mLenderSteamId = cursor.getLong(cursor.getColumnIndex("family_shared_steamid"));
    }

    /**
     * Order must match writeToParcel: id, server id, name, Steam id, avatar URL, VAC status, exp
     * level, lender Steam id.
     */
    public Player(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mName = in.readString();
        this.mSteamId = in.readLong();
        this.mAvatarUrl = in.readString();
        this.mVacStatus = in.readString();
        this.mExpLevel = in.readInt();
        this.mLenderSteamId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Player player = (Player) o;

        // The server id is a primitive and is compared first. The Steam id check calls equals on
        // this player's boxed value, so a null mSteamId here throws.
        if (mServerId != player.mServerId) return false;
        return mSteamId.equals(player.mSteamId);

    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Returns contentvalues of Player entity.
     * To be used to insert values into db.
     *
     * @return ContentValues of Player entity.
     */
    public ContentValues getContentValues() {
        // Includes _id alongside the data columns, using exactly the keys the Cursor constructor
        // reads.
        ContentValues values = new ContentValues();
        values.put("_id", mId);
        values.put("name", mName);
        values.put("steamid", mSteamId);
        values.put("serverid", mServerId);
        values.put("avatarurl", mAvatarUrl);
        values.put("vac_status", mVacStatus);
        values.put("exp_level", mExpLevel);
        values.put("family_shared_steamid", mLenderSteamId);
        return values;
    }

    public int getExpLevel() {
        return mExpLevel;
    }

    @Override
    public Long getId() {
        return mId;
    }

    public Long getLenderSteamId() {
        return mLenderSteamId;
    }

    public String getName() {
        return mName;
    }

    public long getServerId() {
        return mServerId;
    }

    public Long getSteamId() {
        return mSteamId;
    }

    /**
     * @return Vac status of this player.
     */
    public String getVacStatus() {
        return mVacStatus;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit server id into 32 bits, then mixes in the Steam id. For example, server
        // id 5 and Steam id 7 give 31 * 5 + 7 = 162. It uses the same two fields as equals, so
        // equal players hash alike.
        int result = (int) (mServerId ^ (mServerId >>> 32));
        result = 31 * result + mSteamId.hashCode();
        return result;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setExpLevel(int expLevel) {
        mExpLevel = expLevel;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLenderSteamId(Long lenderSteamId) {
        this.mLenderSteamId = lenderSteamId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setServerId(long serverId) {
        this.mServerId = serverId;
    }

    public void setSteamId(Long steamId) {
        this.mSteamId = steamId;
    }

    /**
     * Sets the vac status of this player.
     *
     * @param status The new vac status.
     */
    public void setVacStatus(String status) {
        mVacStatus = status;
    }

    @Override
    public String toString() {
        return "Player{" +
                "mName='" + mName + '\'' +
                ", mSteamId=" + mSteamId +
                '}';
    }

    /**
     * mSteamId and mLenderSteamId are written with writeLong, so both must be non-null. The write
     * order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mServerId);
        dest.writeString(this.mName);
        dest.writeLong(this.mSteamId);
        dest.writeString(this.mAvatarUrl);
        dest.writeString(this.mVacStatus);
        dest.writeInt(this.mExpLevel);
        dest.writeLong(this.mLenderSteamId);
    }
}
