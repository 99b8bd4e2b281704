/*
 * Item model that converts between three forms: a database row, a Parcel and plain field access.
 * The Cursor constructor and getContentValues use the same six column names, so a row written by
 * one reads back through the other. The Parcel constructor reads in the exact order writeToParcel
 * writes, and CREATOR uses it to rebuild items passed between components. Category ids are kept as
 * one comma-separated string and are parsed into a sorted number array only when asked for.
 */
package de.dalnevex.rustdroid.ui.items.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.service.item.provider.ItemContract;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.Arrays;

public class Item implements Parcelable, ItemContract.Item {

    private Long mId;
    private String mName;
    private String mShortName;
    private String mImage;
    /**
     * Comma-separated numeric ids, for example "12,3,7"; stored and parceled as the raw string.
     */
    private String mCategoryIds;
    private boolean mLegacy;

    /**
     * Reads id, name, short name, image, category ids and then the legacy byte, the same order
     * writeToParcel uses. Changing the order on one side without the other shifts every later
     * field.
     */
    public Item(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mShortName = in.readString();
        mImage = in.readString();
        mCategoryIds = in.readString();
        mLegacy = in.readByte() != 0;
    }

    public Item() {

    }

    /**
     * Every one of the six columns must be present in the cursor's projection; getColumnIndex
     * returns -1 for a column it cannot find. legacy is an integer column, and any nonzero value
     * means true.
     */
    public Item(Cursor c) {
        mId = c.getLong(c.getColumnIndex("_id"));
        mName = c.getString(c.getColumnIndex("name"));
        mShortName = c.getString(c.getColumnIndex("short_name"));
        mImage = c.getString(c.getColumnIndex("image"));
        mCategoryIds = c.getString(c.getColumnIndex("category_ids"));
        mLegacy = c.getInt(c.getColumnIndex("legacy")) != 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    /**
     * Splits on commas, parses each part and sorts the ids numerically: "12,3,7" gives [3, 7, 12].
     * An empty string splits to one empty part, and parseLong throws NumberFormatException on it,
     * as it does on spaces such as "3, 7". A null string throws NullPointerException.
     */
    public Long[] getCategoryIdsArray() {
        String[] categoryIdsStringArray = mCategoryIds.split(",");
        Long[] categoryIdsLongArray = new Long[categoryIdsStringArray.length];
        for (int i=0;i<categoryIdsStringArray.length;i++) {
            categoryIdsLongArray[i] = Long.parseLong(categoryIdsStringArray[i]);
        }
        Arrays.sort(categoryIdsLongArray);
        return categoryIdsLongArray;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Keys match the names the Cursor constructor reads, and legacy is stored as 1 or 0 so
        // that its nonzero test restores the boolean.
        values.put("_id", mId);
        values.put("name", mName);
        values.put("short_name", mShortName);
        values.put("image", mImage);
        values.put("legacy", mLegacy ? 1 : 0);
        values.put("category_ids", mCategoryIds);

        return values;
    }

    /**
     * Any image value containing "http" is used as a full URL. Anything else is treated as a file
     * name and appended to the media path under the items address (setting Utils.PREF_ITEMS_URL).
     */
    public String getFullImagePath() {
        if (mImage.contains("http")) {
            return mImage;
        }
        return Utils.getItemsUrl(RustDroidApplication.getContext()) + "/media/" + getImage();
    }

    @Override
    public Long getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    public boolean isLegacy() {
        return mLegacy;
    }

    public void setCategoryIds(String mCategoryIds) {
        this.mCategoryIds = mCategoryIds;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public void setLegacy(boolean mLegacy) {
        this.mLegacy = mLegacy;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeLong unboxes mId, so the id must be set before parceling: an item from the
        // no-argument constructor with no setId throws NullPointerException here.
        parcel.writeLong(mId);
        parcel.writeString(mName);
        parcel.writeString(mShortName);
        parcel.writeString(mImage);
        parcel.writeString(mCategoryIds);
        // The boolean travels as one byte, which the Parcel constructor reads back as nonzero
        // equals true.
        parcel.writeByte((byte) (mLegacy ? 1 : 0));

    }
}
