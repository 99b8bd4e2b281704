/*
 * Carries one chat message row (id, text, sender, timestamp, server id, type) between a content
 * provider Cursor, plain setters and Android Parcels. The Cursor constructor reads columns by
 * name. The Parcel constructor and writeToParcel must agree on one fixed field order.
 * TimestampComparator sorts entries by ascending timestamp.
 */
package de.dalnevex.rustdroid.ui.serverdetail.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.service.chat.provider.ChatContract;

import java.util.Comparator;

public class ChatEntry implements Parcelable, ChatContract.Chat {

    public static final Creator CREATOR = new Creator() {
        @Override
        public ChatEntry createFromParcel(Parcel source) {
            return new ChatEntry(source);
        }

        @Override
        public ChatEntry[] newArray(int size) {
            return new ChatEntry[size];
        }

    };
    private long mId;
    private String mMessage;
    private String mSender;
    private Integer mTimestamp;
    private Long mServerId;
    private Integer mType;

    public ChatEntry() {
    }

    /**
     * Reads the row the cursor currently points to, so the caller must move the cursor to a valid
     * position first. Each named column must be in the projection, or getColumnIndex returns -1.
     */
    public ChatEntry(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mMessage = cursor.getString(cursor.getColumnIndex("message"));
        mSender = cursor.getString(cursor.getColumnIndex("sender"));
        mTimestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        mServerId = cursor.getLong(cursor.getColumnIndex("serverid"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, server id, message, sender,
     * timestamp, type. Reordering one side without the other shifts every later field.
     */
    public ChatEntry(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mMessage = in.readString();
        this.mSender = in.readString();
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

    public String getMessage() {
        return mMessage;
    }

    public String getSender() {
        return mSender;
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

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setSender(String sender) {
        this.mSender = sender;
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
     * mServerId, mTimestamp and mType are boxed but written as primitives. An entry built with the
     * empty constructor therefore needs all three set first, or unboxing throws a
     * NullPointerException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mServerId);
        dest.writeString(this.mMessage);
        dest.writeString(this.mSender);
        dest.writeInt(this.mTimestamp);
        dest.writeInt(this.mType);
    }

    public static class TimestampComparator implements Comparator<ChatEntry> {

        /**
         * Ascending by timestamp: timestamps 50 and 100 give a negative result, so 50 sorts first.
         * A null timestamp on either side throws.
         */
        public int compare(ChatEntry entry1, ChatEntry entry2) {
            return entry1.mTimestamp.compareTo(entry2.mTimestamp);
        }
    }
}
