/*
 * Category model that moves between the item table and code: built empty or from a cursor row, and
 * written back as ContentValues keyed by column name.
 */
package de.dalnevex.rustdroid.ui.items.model;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalnevex.rustdroid.service.item.provider.ItemContract;

public class ItemCategory implements ItemContract.Category {

    private Long mId;
    private String mName;

    public ItemCategory() {

    }

    /**
     * Reads the row the cursor is on; the caller must have moved it there first.
     */
    public ItemCategory(Cursor c) {
        mId = c.getLong(c.getColumnIndex("_id"));
        mName = c.getString(c.getColumnIndex("name"));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The id is put explicitly because the table does not generate it.
        values.put("_id", mId);
        values.put("name", mName);
        return values;
    }

    @Override
    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemCategory that = (ItemCategory) o;
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mName != null ? mName.equals(that.mName) : that.mName == null);
    }

    /**
     * Uses the same two fields as equals, so equal categories hash alike; id 5 with a null name
     * gives 31 * 5 + 0 = 155.
     */
    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }
}
