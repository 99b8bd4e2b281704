/*
 * Fetches the list of item categories from the items server as a JSON array and hands parsed
 * ItemCategory objects to a callback. execute builds a Volley JsonArrayRequest for the configured
 * items address plus ENDPOINT and queues it. On success, parseCategories turns each array element
 * into a category through parse; on a request error, the callback gets null instead of a list.
 * execute returns at once and the callback fires later.
 */
package de.dalnevex.rustdroid.network.item;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.ui.items.model.ItemCategory;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategoryTask {

    private static final String TAG = ItemCategoryTask.class.getSimpleName();

    /** Path under the items address of the setting Utils.PREF_ITEMS_URL. */
    public static final String ENDPOINT = "/api/v1/categories";

    /**
     * Each field is set only when its key exists, so a missing url or name leaves that field at
     * the ItemCategory default. A category is still returned when reading a value throws.
     */
    private ItemCategory parse(JSONObject jsonObject) {
        ItemCategory category = new ItemCategory();

        try {
            if (jsonObject.has("url")) {
                category.setId(Utils.getIdFromUrl(jsonObject.getString("url")));
            }

            if (jsonObject.has("name")) {
                category.setName(jsonObject.getString("name"));
            }

        } catch (JSONException e) {
            Log.e(TAG, "Could not parse json response", e);
        }

        return category;
    }

    private List<ItemCategory> parseCategories(JSONArray jsonArray) {
        List<ItemCategory> categories = new ArrayList<>();

        int categoryCount = jsonArray.length();
        ItemCategory category;

        // An element that is not a JSON object is logged and skipped, so the result can be shorter
        // than the array.
        for (int i = 0; i < categoryCount; ++i) {
            try {
                category = parse(jsonArray.getJSONObject(i));

                categories.add(category);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse json response", e);
            }
        }

        return categories;
    }

    public void execute(final AsyncCallback<Void, Void, List<ItemCategory>> callback) {
        JsonArrayRequest itemReq = new JsonArrayRequest(Utils.getItemsUrl(RustDroidApplication.getContext()) + ENDPOINT,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<ItemCategory> categories = parseCategories(response);

                        callback.onPostExecute(categories);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Could not query categories", error);
                callback.onPostExecute(null);
            }
        });
        RequestManager.getRequestQueue().add(itemReq);
    }

}
