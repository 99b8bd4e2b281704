/*
 * Shows item rows grouped under category headers and returns the item the user picks, with a
 * quantity, to the activity that started it. onResume loads categories and items from the content
 * provider into ItemAdapter, and the search view filters those rows by name through the ListView's
 * text filter. Tapping an item opens a quantity dialog. Only a positive whole number ends the
 * activity, through finishWithResult, which sends the item, the count and a shortname flag back to
 * the caller.
 */
package de.dalnevex.rustdroid.ui.items.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.service.item.provider.ItemContract;
import de.dalnevex.rustdroid.ui.BaseActivity;
import de.dalnevex.rustdroid.ui.items.adapter.ItemAdapter;
import de.dalnevex.rustdroid.ui.items.model.Item;

import java.util.ArrayList;

public class RustItemsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = "RustItemsActivity";

    public static final String EXTRA_LEGACY = "legacy";
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_ITEM_COUNT = "item_count";
    /**
     * Returned as the inverse of mLegacy: a non-legacy list answers true, a legacy list false.
     */
    public static final String EXTRA_ITEM_USE_SHORTNAME = "item_use_shortname";

    private ItemAdapter mAdapter;

    private ListView mListView;

    /**
     * Read once in onCreate and true when the starting intent lacks EXTRA_LEGACY; it picks which
     * items onResume queries and sets the returned shortname flag.
     */
    private boolean mLegacy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_list);

	Intent intent = getIntent();
	mLegacy = intent.getBooleanExtra(EXTRA_LEGACY, true);

	mListView = (ListView) findViewById(android.R.id.list);
	mAdapter = new ItemAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<ItemAdapter.DataHolder>());
	mListView.setAdapter(mAdapter);
	// With the text filter enabled, setFilterText in onQueryTextChange goes through the adapter's
	// getFilter.
	mListView.setTextFilterEnabled(true);

	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Item item = ((ItemAdapter.DataHolder) mListView.getItemAtPosition(position)).mItem;

		// Category header rows carry no Item, so tapping a header opens no dialog.
		if (item == null) {
		    return;
		}

		View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_items_picker, null);
		final EditText amount = (EditText) dialogLayout.findViewById(R.id.amount);
		AlertDialog.Builder adb = new AlertDialog.Builder(RustItemsActivity.this);
		adb.setView(dialogLayout);
		adb.setTitle(R.string.confirm);
		adb.setMessage(getString(R.string.choose_item_alert, item.getName()))
				.setPositiveButton(R.string.submit, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog d = adb.create();
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			// The positive button exists only once the dialog is shown. Its View listener here
			// replaces the dialog's own click handling, which would otherwise dismiss the dialog
			// even on invalid input.
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				// Puts the cursor after any text the amount field already holds.
				amount.setSelection(amount.getText().length());
				((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Stays -1 when parsing fails (empty text, non-digits, or a value
								// beyond int range), so those cases join zero and negatives in the
								// error branch: "0" or "-2" shows the error, "5" returns 5.
								int itemCount = -1;
								try {
									itemCount = Integer.parseInt(amount.getText().toString());
								} catch (NumberFormatException ignored) {
								}
								if (itemCount > 0) {
									dialogInterface.dismiss();
									finishWithResult(item, itemCount, !mLegacy);
								} else {
									amount.setError(getString(R.string.player_give_item_amount_validation_fail));
								}
							}
						});
			}
		});
		Window window = d.getWindow();
		if (window != null) {
			// Opens the soft keyboard together with the dialog so the amount can be typed at once.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		d.show();
	    }
	});
    }

	/**
	 * Only the submit path calls this, so RESULT_OK always carries an item, a count above zero and
	 * the shortname flag.
	 */
	private void finishWithResult(Item item, int count, boolean useShortname) {
		Bundle conData = new Bundle();
		conData.putParcelable(RustItemsActivity.EXTRA_ITEM, item);
		conData.putInt(RustItemsActivity.EXTRA_ITEM_COUNT, count);
		conData.putBoolean(RustItemsActivity.EXTRA_ITEM_USE_SHORTNAME, useShortname);

		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rust_items, menu);
	SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_search));
	if (searchView != null) {
	    searchView.setOnQueryTextListener(this);
	}
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
	// Returning false leaves the submit to the SearchView's default handling; filtering already
	// happens on each text change.
	return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
	// An empty query clears the filter, which brings back every row, including the category
	// headers.
	if (TextUtils.isEmpty(newText)) {
	    mListView.clearTextFilter();
	} else {
	    mListView.setFilterText(newText);
	}
	return true;
    }

    @Override
    public void onResume() {
	super.onResume();
	// Both queries run on every resume, so the list follows provider changes. Items are limited to
	// the legacy flag and ordered by category ids, then name.
	Cursor categories = getContentResolver().query(ItemContract.Category.CONTENT_URI, ItemContract.Category.Projection.SELECT_ALL, null, null, "name ASC");
	Cursor itemCursor = getContentResolver().query(ItemContract.Item.CONTENT_URI, ItemContract.Item.Projection.SELECT_ALL, ItemContract.Item.QueryBuilder.findByLegacy(mLegacy), null, "category_ids ASC, name ASC");

	mAdapter.swapCursor(categories, itemCursor);
	// Closing here is possible because swapCursor copies every row into Item and ItemCategory
	// objects before it returns.
	categories.close();
	itemCursor.close();
	// The rebuilt lists show every row, so a search still active in the list is applied again.
	if (mListView.hasTextFilter()) {
	    mAdapter.getFilter().filter(mListView.getTextFilter());
	}
    }
}
