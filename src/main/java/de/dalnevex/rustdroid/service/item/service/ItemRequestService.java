/*
 * Keeps a local content-provider copy of item categories and items, filled by asynchronous
 * requests made through a shared request facade. loadItemData starts the chain. When a non-empty
 * category list arrives, its callback deletes all stored items and categories, inserts the new
 * categories and then requests the items. The items callback inserts only those items whose id
 * query returns no rows. One instance per process is shared through getInstance and holds the
 * content resolver of the first context passed in.
 */
package de.dalnevex.rustdroid.service.item.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.item.ItemRequestFacade;
import de.dalnevex.rustdroid.service.item.provider.ItemContract;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.ui.items.model.ItemCategory;

import java.util.List;

public class ItemRequestService {
    private static final String TAG = ItemRequestService.class.getCanonicalName();
    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ItemRequestService sInstance;

    private ContentResolver mContentResolver;
    private ItemRequestFacade mRequestFacade;

    /**
     * Constructs a new ItemRequestService for the given Context
     *
     * @param context the context to use
     */
    private ItemRequestService(Context context) {
        // The resolver comes from the context given on the first getInstance call; contexts passed
        // to later calls are ignored.
        this.mContentResolver = context.getContentResolver();
        this.mRequestFacade = ItemRequestFacade.getInstance();
    }

    /**
     * ItemRequestService singleton
     *
     * @param context the context to use
     * @return the ItemRequestService instance
     */
    public static ItemRequestService getInstance(Context context) {
        // The unlocked test skips locking once the instance exists. The second test, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (ItemRequestService.class) {
                if (sInstance == null) {
                    sInstance = new ItemRequestService(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Retrieve categories; the items are queried once the categories have arrived
     */
    private void queryItemCategories() {
        try {
            // The facade call only starts the request, and results arrive through the callback. An
            // exception thrown while starting is logged and swallowed, so the caller gets no
            // failure signal.
            this.mRequestFacade.queryCategories(new ItemCategoryAsyncCallback());
        } catch (Exception ex) {
            Log.w(TAG, "Could not query categories", ex);
        }
    }

    /**
     * Starts with the categories because their callback clears both tables before triggering
     * queryItems. Calling queryItems directly only adds missing items and clears nothing.
     */
    public final void loadItemData() {
        this.queryItemCategories();
    }

    /**
     * Retrieve items
     */
    public void queryItems() {
        try {
            // As with categories, a failure to start the request is only logged; inserting happens
            // later in ItemAsyncCallback.
            this.mRequestFacade.queryItems(new ItemAsyncCallback());
        } catch (Exception ex) {
            Log.w(TAG, "Could not query items", ex);
        }
    }

    /**
     * Handles the items response. A null list is ignored, and each item is inserted only if no row
     * with its id exists yet.
     */
    class ItemAsyncCallback implements AsyncCallback<Void, Void, List<Item>> {
        @Override
        public void onPostExecute(List<Item> items) {
            if (items != null) {
                StringBuilder logLine = new StringBuilder();
                logLine.append("Received items: ").append(items.size());
                int count = 0;

                for (Item item : items) {
                    // Runs one query per item to check whether it exists. A null cursor counts as
                    // zero rows, so that item gets inserted. For example, with 10 items received
                    // and 3 already stored, 7 are inserted and count ends at 7.
                    Cursor cursor = mContentResolver.query(ItemContract.Item.UriBuilder.buildItemQuery(item.getId()),
                            ItemContract.Item.Projection.SELECT_ALL, null, null, null);
                    int cnt = cursor != null ? cursor.getCount() : 0;
                    if (cursor != null) {
                        // The cursor is closed before the insert so it is not left open once its
                        // row count has been read.
                        cursor.close();
                    }
                    if (cnt <= 0) {
                        count++;
                        ContentValues contentValues = item.getContentValues();
                        mContentResolver.insert(ItemContract.Item.CONTENT_URI, contentValues);
                    }
                }

                String.format("Added %d new items", count);
            }
        }
    }

    /**
     * Handles the categories response. A non-empty list fully replaces the stored categories and
     * starts a fresh items load.
     */
    class ItemCategoryAsyncCallback implements AsyncCallback<Void, Void, List<ItemCategory>> {
        @Override
        public void onPostExecute(List<ItemCategory> itemCategories) {
            if (itemCategories != null) {
                StringBuilder logLine = new StringBuilder();
                logLine.append("Received new categories: ").append(itemCategories.size());
                // An empty list changes nothing: stored items and categories stay, and no items
                // request is made.
                if (itemCategories != null && !itemCategories.isEmpty()) {
                    // remove existing items and categories before adding new ones
                    mContentResolver.delete(ItemContract.Item.CONTENT_URI, null, null);
                    mContentResolver.delete(ItemContract.Category.CONTENT_URI, null, null);

                    for (ItemCategory category : itemCategories) {
                        ContentValues contentValues = category.getContentValues();
                        mContentResolver.insert(ItemContract.Category.CONTENT_URI, contentValues);
                    }

                    // Items are requested only after the categories are stored. Because the item
                    // table was just emptied, each received item is inserted unless its id already
                    // appeared earlier in the same list.
                    queryItems();
                }
            }
        }
    }
}
