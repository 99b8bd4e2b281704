/*
 * Fetches all items from the items server and delivers them as Item objects to a callback. execute
 * queues a Volley JsonArrayRequest to the configured items address plus ENDPOINT. The response
 * array goes through parseItems, which calls parse for each element, while a failed request passes
 * null to the callback. Item ids and category ids are taken from resource URLs through
 * Utils.getIdFromUrl.
 */
package de.dalnevex.rustdroid.network.item;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.dalnevex.rustdroid.RustDroidApplication;
import de.dalnevex.rustdroid.network.AsyncCallback;
import de.dalnevex.rustdroid.network.RequestManager;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTask {

    private static final String TAG = ItemTask.class.getSimpleName();

    /** Path under the items address of the setting Utils.PREF_ITEMS_URL. */
    public static final String ENDPOINT = "/api/v1/items";

    /**
     * url, name, shortName and legacy are read without a has() check. A missing one throws, the
     * exception is caught below, and the item is still returned with only the fields set before
     * that key. image and categories are optional.
     */
    private Item parse(JSONObject jsonObject) {
        Item item = new Item();

        try {
            item.setId(Utils.getIdFromUrl(jsonObject.getString("url")));
            item.setName(jsonObject.getString("name"));
            item.setShortName(jsonObject.getString("shortName"));
            item.setLegacy(jsonObject.getBoolean("legacy"));

            if (jsonObject.has("image")) {
                item.setImage(jsonObject.getString("image"));
            }

            // The category URLs become a comma-separated id string; for example, two URLs with ids
            // 3 and 7 give "3,7". The comma goes before every id except the first.
            if (jsonObject.has("categories")) {
                JSONArray categories = jsonObject.getJSONArray("categories");
                StringBuilder categoryIds = new StringBuilder();

                for (int i = 0; i < categories.length(); ++i) {
                    Long catId = Utils.getIdFromUrl(categories.getString(i));

                    if (!TextUtils.isEmpty(categoryIds)) {
                        categoryIds.append(",");
                    }

                    categoryIds.append(catId);
                }

                item.setCategoryIds(categoryIds.toString());
            }

        } catch (JSONException e) {
            Log.e(TAG, "Could not parse json response", e);
        }

        return item;
    }

    private List<Item> parseItems(JSONArray jsonArray) {
        List<Item> items = new ArrayList<>();

        int itemCount = jsonArray.length();
        Item item;

        // Elements that are not JSON objects are logged and left out, while partly parsed items
        // are kept.
        for (int i = 0; i < itemCount; ++i) {
            try {
                item = parse(jsonArray.getJSONObject(i));

                items.add(item);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse json response", e);
            }
        }

        return items;
    }

    public void execute(final AsyncCallback<Void, Void, List<Item>> callback) {
        JsonArrayRequest itemReq = new JsonArrayRequest(Utils.getItemsUrl(RustDroidApplication.getContext()) + ENDPOINT,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Item> items = parseItems(response);

                        callback.onPostExecute(items);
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
