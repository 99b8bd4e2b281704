/*
 * Runs a local ItemsApi server loaded from a JSON file, points the items URL preference at it and
 * runs the application's onCreate again, so the app fetches categories and items into
 * ItemContract's provider. One test checks the request order, the category count and one parsed
 * item. The other opens RustItemsActivity for legacy and current items and checks grouping, search
 * filtering across resumes, validation in the amount dialog and the result the picker returns.
 * Setup waits until six items are stored, so each test starts with the data in place.
 */
package de.dalnevex.rustdroid.ui.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import de.dalnevex.rustdroid.ServerTestBase;
import de.dalnevex.rustdroid.service.item.provider.ItemContract;
import de.dalnevex.rustdroid.ui.items.activity.RustItemsActivity;
import de.dalnevex.rustdroid.ui.items.adapter.ItemAdapter;
import de.dalnevex.rustdroid.ui.items.model.Item;
import de.dalnevex.rustdroid.utils.Utils;
import stubs.ItemsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 item data from the items web API, J12 the item picker. */
public class ItemsTest extends ServerTestBase {

    private final ItemsApi itemsApi = new ItemsApi();

    /** Points the app at the stand-in and starts the app as on a device where that is set. */
    @Before
    public void startAppWithItemsApi() throws Exception {
        itemsApi.load(Path.of("stubs/servers/data/items.json")).start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Utils.PREF_ITEMS_URL, itemsApi.baseUrl()).commit();
        // The application was created before the preference was written, so onCreate is run again
        // to start the load with the new URL.
        app.onCreate();
        // Waits for six stored items, the count the loaded data gives.
        waitUntil("items stored", () -> count(ItemContract.Item.CONTENT_URI) == 6);
    }

    @After
    public void stopItemsApi() {
        itemsApi.stop();
    }

    private static int count(android.net.Uri uri) {
        // try-with-resources closes the cursor, and an empty table counts as 0.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void appStartLoadsCategoriesThenItemsIntoTheProvider() {
        // Categories must be requested before items, and nothing else is requested.
        assertEquals(List.of("GET /api/v1/categories", "GET /api/v1/items"), itemsApi.requests());
        assertEquals(4, count(ItemContract.Category.CONTENT_URI));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ItemContract.Item.UriBuilder.buildItemQuery(3L), null, null, null, null)) {
            c.moveToFirst();
            Item hatchet = new Item(c);
            assertEquals("stonehatchet", hatchet.getShortName());
            assertEquals("3,1", hatchet.getCategoryIds());
            assertFalse(hatchet.isLegacy());
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ItemAdapter.DataHolder row = (ItemAdapter.DataHolder) list.getItemAtPosition(i);
            // A row without an item is a category header, shown in brackets so that header order
            // is checked along with the items.
            rows.add(row.mItem == null ? "[" + row.mItemCategory.getName() + "]" : row.mItem.getName());
        }
        return rows;
    }

    private static ActivityController<RustItemsActivity> openPicker(boolean legacy) {
        // EXTRA_LEGACY chooses between legacy and current items, and setup carries the activity
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RustItemsActivity.class)
                .putExtra(RustItemsActivity.EXTRA_LEGACY, legacy);
        return Robolectric.buildActivity(RustItemsActivity.class, intent).setup();
    }

    @Test
    public void pickerGroupsSearchesAndReturnsItemWithAmount() {
        // The legacy picker shows only the legacy items under their categories.
        assertEquals(List.of("[Medical]", "Small Medkit", "[Weapons]", "M4"),
                rows((ListView) openPicker(true).get().findViewById(android.R.id.list)));

        ActivityController<RustItemsActivity> shown = openPicker(false);
        RustItemsActivity picker = shown.get();
        ListView list = picker.findViewById(android.R.id.list);
        // Stone Hatchet is listed under both Tools and Weapons, once for each category it is shown
        // in.
        List<String> all = List.of("[Medical]", "Bandage", "[Resources]", "Wood", "[Tools]", "Stone Hatchet",
                "[Weapons]", "Assault Rifle", "Stone Hatchet");
        assertEquals(all, rows(list));

        // The search ignores case. HATCH matches both Stone Hatchet rows, and the headers drop out
        // of filtered results.
        picker.onQueryTextChange("HATCH");
        waitUntil("filtered", () -> list.getCount() == 2);
        assertEquals(List.of("Stone Hatchet", "Stone Hatchet"), rows(list));
        // a resume reads the rows again: once each after a cleared search, filtered during one
        picker.onQueryTextChange("");
        waitUntil("filter cleared", () -> list.getCount() == all.size());
        // Pause and resume read the rows again, and with the search cleared all nine rows must
        // come back.
        shown.pause().resume();
        assertEquals(all, rows(list));
        picker.onQueryTextChange("HATCH");
        waitUntil("filtered", () -> list.getCount() == 2);
        shown.pause().resume();
        // A resume during a search must keep the filter, so the count stays at two.
        waitUntil("still filtered", () -> list.getCount() == 2);
        assertEquals(List.of("Stone Hatchet", "Stone Hatchet"), rows(list));

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(de.dalnevex.rustdroid.R.id.amount);
        // Zero, negative and empty amounts are each refused. Clearing the error first makes each
        // click set it anew, and the dialog stays open.
        for (String bad : new String[]{"0", "-3", ""}) {
            amount.setText(bad);
            amount.setError(null);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertNotNull(amount.getError());
            assertTrue(dialog.isShowing());
        }
        amount.setText("5");
        // A positive amount closes the dialog and ends the picker with a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("stonehatchet", result.<Item>getParcelableExtra(RustItemsActivity.EXTRA_ITEM).getShortName());
        assertEquals(5, result.getIntExtra(RustItemsActivity.EXTRA_ITEM_COUNT, 0));
        // The result carries the item, the amount 5 and the use-short-name flag set to true.
        assertTrue(result.getBooleanExtra(RustItemsActivity.EXTRA_ITEM_USE_SHORTNAME, false));
    }
}
