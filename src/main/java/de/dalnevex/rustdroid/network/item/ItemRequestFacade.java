/*
 * Single entry point for item data: the eagerly created instance forwards each query to a fresh
 * task object, which sends the request and later reports through the given callback.
 */
package de.dalnevex.rustdroid.network.item;

import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.ui.items.model.ItemCategory;

import java.util.List;

public class ItemRequestFacade {

    private static final String TAG = ItemRequestFacade.class.getSimpleName();

    private static final ItemRequestFacade instance = new ItemRequestFacade();

    private ItemRequestFacade() {
    }

    public static ItemRequestFacade getInstance() {
        return instance;
    }

    /**
     * Returns immediately; the callback later receives the list, or null if the request failed.
     */
    public void queryCategories(final AsyncCallback<Void, Void, List<ItemCategory>> callback) {
        ItemCategoryTask task = new ItemCategoryTask();
        task.execute(callback);
    }

    public void queryItems(final AsyncCallback<Void, Void, List<Item>> callback) {
        ItemTask task = new ItemTask();
        task.execute(callback);
    }
}
