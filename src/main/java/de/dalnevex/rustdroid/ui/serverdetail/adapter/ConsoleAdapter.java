/*
 * Backs the console log list and lets it be filtered. swapCursor refills both the displayed list
 * and the unfiltered list from a cursor, then sorts the displayed list by timestamp. The Filter
 * matches entries from the unfiltered list against a query, and publishResults swaps in the
 * matches as the new displayed list. getCount, getItem and getView all read the displayed list,
 * not the list held by ArrayAdapter, and entries of type 1 use the sent-row layout.
 */
package de.dalnevex.rustdroid.ui.serverdetail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serverdetail.model.ConsoleEntry;
import de.dalnevex.rustdroid.utils.ConsoleMessageFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class ConsoleAdapter extends ArrayAdapter<ConsoleEntry> implements Filterable {

    public static final String TAG = ConsoleAdapter.class.getCanonicalName();
    /**
     * Starts as an empty, non-null list, so the lazy copy in performFiltering does not run, and
     * the filter sees only entries added by swapCursor. Entries given to the constructor go only
     * into the displayed list.
     */
    private List<ConsoleEntry> mUnFilteredConsoleEntries = new ArrayList<>();
    /**
     * What the list shows. publishResults replaces it as a whole, and swapCursor clears and
     * refills it.
     */
    private List<ConsoleEntry> mDisplayedEntries = new ArrayList<>();
    private Context mContext;

    public ConsoleAdapter(final Context context, final List<ConsoleEntry> data) {
        super(context, R.layout.list_console_item, data);
        mContext = context;
        // The constructor copies the data, so later changes to the caller's list do not reach the
        // displayed entries.
        mDisplayedEntries = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        return mDisplayedEntries.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                final FilterResults filterResults = new FilterResults();
                final ArrayList<ConsoleEntry> tempList = new ArrayList<>();
                // This runs on a worker thread, so it reads a copy taken while swapCursor, which
                // refills the list on the UI thread, cannot run.
                final List<ConsoleEntry> entries;
                synchronized (ConsoleAdapter.this) {
                    if (mUnFilteredConsoleEntries == null) {
                        mUnFilteredConsoleEntries = new ArrayList<>(mDisplayedEntries);
                    }
                    entries = new ArrayList<>(mUnFilteredConsoleEntries);
                }
                // A null or empty query keeps every entry. Otherwise an entry matches when its
                // payload contains the query, ignoring case, or when its formatted date contains
                // the query exactly as typed. For example, "kick" matches the payload "Kicked
                // player".
                if (!TextUtils.isEmpty(charSequence)) {
                    if (entries.size() > 0) {
                        for (ConsoleEntry tempConsoleEntry : entries) {
                            if (tempConsoleEntry.getPlayload().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || new ConsoleMessageFormatter(tempConsoleEntry).getFormattedDate().contains(charSequence.toString())) {
                                tempList.add(tempConsoleEntry);
                            }
                        }
                    }
                    filterResults.values = tempList;
                } else {
                    filterResults.values = entries;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // Runs on the UI thread. The result is copied into a new list, so the list the
                // filter built is not the one that swapCursor later clears.
                mDisplayedEntries = new ArrayList<>((ArrayList<ConsoleEntry>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    @Nullable
    @Override
    public ConsoleEntry getItem(final int i) {
        return mDisplayedEntries.get(i);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Entries of type 1 get view type 1 and the sent layout in getView. Every other type
        // shares view type 0.
        return mDisplayedEntries.get(position).getType() == 1 ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ConsoleEntry entry = mDisplayedEntries.get(position);
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(entry.getType() == 1 ? R.layout.list_console_item_send : R.layout.list_console_item, null);
            holder = new ViewHolder();
            holder.payload = (TextView) convertView.findViewById(R.id.payload);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.payload.setText(entry.getPlayload());
        holder.timestamp.setText(new ConsoleMessageFormatter(entry).getFormattedDate());

        return convertView;
    }

    /**
     * Synchronized on the adapter, like the copy in performFiltering, so a filter never copies a
     * half-filled list. Any filter in force is dropped: the displayed list gets every row, and the
     * query is not applied again. Only the displayed list is sorted, while the unfiltered list
     * keeps the cursor's order. A null cursor leaves both lists empty.
     */
    public final synchronized void swapCursor(final Cursor cursor) {
        mDisplayedEntries.clear();
        if (mUnFilteredConsoleEntries != null) {
            mUnFilteredConsoleEntries.clear();
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final ConsoleEntry entry = new ConsoleEntry(cursor);
                mDisplayedEntries.add(entry);
                if (mUnFilteredConsoleEntries != null) {
                    mUnFilteredConsoleEntries.add(entry);
                }
                cursor.moveToNext();
            }
        }
        Collections.sort(mDisplayedEntries, new ConsoleEntry.TimestampComparator());
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView payload;
        TextView timestamp;
    }
}
