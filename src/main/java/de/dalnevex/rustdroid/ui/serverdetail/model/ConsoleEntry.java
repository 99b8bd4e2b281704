/*
 * Carries one console output row (id, payload, timestamp, server id, type) between a content
 * provider Cursor, setters and Android Parcels. Cursor reads go by column name. The Parcel
 * constructor and writeToParcel share one field order. TimestampComparator sorts entries by
 * ascending timestamp.
 */
package de.dalnevex.rustdroid.ui.serverdetail.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.service.console.provider.ConsoleContract;

import java.util.Comparator;

public class ConsoleEntry implements Parcelable, ConsoleContract.Console {

    public static final Creator CREATOR = new Creator() {
        @Override
        public ConsoleEntry createFromParcel(Parcel source) {
            return new ConsoleEntry(source);
        }

        @Override
        public ConsoleEntry[] newArray(int size) {
            return new ConsoleEntry[size];
        }

    };
    private long mId;
    private String mPlayload;
    private Integer mTimestamp;
    private Long mServerId;
    private Integer mType;

    public ConsoleEntry() {}

    /**
     * Reads the row the cursor currently points to. A column missing from the projection makes
     * getColumnIndex return -1.
     */
    public ConsoleEntry(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mPlayload = cursor.getString(cursor.getColumnIndex("payload"));
        mTimestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        mServerId = cursor.getLong(cursor.getColumnIndex("serverid"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
    }

    /**
     * Must mirror writeToParcel's order: id, server id, payload, timestamp, type. A mismatch
     * silently misassigns the later fields.
     */
    public ConsoleEntry(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mPlayload = in.readString();
        this.mTimestamp = in.readInt();
        this.mType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Long getId() {
        return mId;
    }

    public String getPlayload() {
        return mPlayload;
    }

    public Long getServerId() {
        return mServerId;
    }

    public Integer getTimestamp() {
        return mTimestamp;
    }

    public Integer getType() {return mType;}

    public void setId(long id) {
        this.mId = id;
    }

    public void setPlayload(String playload) {
        mPlayload = playload;
    }

    public void setServerId(Long serverId) {
        this.mServerId = serverId;
    }

    public void setTimestamp(Integer timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setType(Integer type) {
        mType = type;
    }

    /**
     * The boxed mServerId, mTimestamp and mType are unboxed by writeLong and writeInt. An entry
     * from the empty constructor needs them set, or writing throws a NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mServerId);
        dest.writeString(this.mPlayload);
        dest.writeInt(this.mTimestamp);
        dest.writeInt(this.mType);
    }

    public static class TimestampComparator implements Comparator<ConsoleEntry> {

        /**
         * Returns a negative value when entry1 is older, e.g. 20 against 30, so sorting puts it
         * first. Null timestamps throw.
         */
        public int compare(ConsoleEntry entry1, ConsoleEntry entry2) {
            return entry1.mTimestamp.compareTo(entry2.mTimestamp);
        }
    }
}
