/*
 * Shows each line of the bundled items.csv asset as one entry of a list and returns the picked
 * entry, with an amount, to the caller. onCreate wires a ListView to an ArrayAdapter that is
 * backed directly by mItems. initAdapter then reads the asset on a background thread and moves the
 * lines into that same list on the UI thread. Tapping a row opens a dialog that asks for an
 * amount. A parsable amount ends the activity with RESULT_OK and puts the item and count in
 * EXTRA_ITEM and EXTRA_ITEM_COUNT.
 */
package de.dalnevex.rustdroid.activity.server.commands;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RustItemsActivity extends BaseActivity {

    private static final String TAG = RustItemsActivity.class.getSimpleName();

    /**
     * Result extra keys; ServerMapActivity reads EXTRA_ITEM back from the returned intent.
     */
    public static final String EXTRA_ITEM_COUNT = "item_count";
    public static final String EXTRA_ITEM = "item";

    /**
     * The adapter's backing list; it is only cleared and refilled in place, so the adapter keeps
     * seeing the current entries.
     */
    private List<String> mItems = new ArrayList<>();

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        mListView = (ListView) findViewById(android.R.id.list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mItems directly, because the adapter shows that list in
                // order.
                String item = mItems.get(position);
                View content = getLayoutInflater().inflate(R.layout.dialog_items_picker, null);

                final EditText amount = (EditText) content.findViewById(R.id.amount);

                AlertDialog.Builder builder = new AlertDialog.Builder(RustItemsActivity.this);

                builder.setView(content);
                builder.setMessage(getString(R.string.choose_item_alert, item))
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                int count;
                                try {
                                    // parseInt also accepts signed input, so a count of zero or
                                    // below is passed on unchanged.
                                    count = Integer.parseInt(amount.getText().toString());
                                } catch (NumberFormatException e) {
                                    // An empty or non-numeric amount closes the dialog with no choice.
                                    return;
                                }
                                dialog.dismiss();
                                finishWithResult(item, count);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        initAdapter();
    }

    /**
     * Packs the choice into a result intent, which finish() hands back to whichever activity
     * started this one for a result.
     */
    private void finishWithResult(String item, int count) {
        Bundle conData = new Bundle();
        conData.putString(EXTRA_ITEM, item);
        conData.putInt(EXTRA_ITEM_COUNT, count);

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initAdapter() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Each raw line becomes one entry with no splitting on commas, so a blank line
                // becomes an empty entry.
                List<String> cache = new ArrayList<>();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(getAssets().open("items.csv"), "UTF-8"));

                    // If reading fails part way, the loop stops and the lines read so far are
                    // still returned, because the IOException is swallowed below.
                    String mLine = reader.readLine();
                    while (mLine != null) {
                        cache.add(mLine);

                        mLine = reader.readLine();
                    }

                } catch (IOException e) {
                    // Nothing to do
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Could not close stream", e);
                        }
                    }
                }
                return cache;
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                // Runs on the UI thread, so the adapter's list can be changed and notified here.
                // Clearing first keeps a second load from doubling the entries.
                mItems.clear();
                mItems.addAll(strings);
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(strings);
            }
        }.execute();
    }
}
