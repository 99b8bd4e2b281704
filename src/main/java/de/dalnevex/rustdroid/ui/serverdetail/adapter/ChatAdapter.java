/*
 * Backs the chat list. swapCursor turns each cursor row into a ChatEntry, sorts the entries by
 * timestamp and refreshes the list. getView inflates one row layout for sent messages and another
 * for all other messages, and the two view types make ListView recycle a row only into a row of
 * the same layout.
 */
package de.dalnevex.rustdroid.ui.serverdetail.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.ui.serverdetail.model.ChatEntry;
import de.dalnevex.rustdroid.utils.ChatMessageFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class ChatAdapter extends ArrayAdapter<ChatEntry> {

    private Context mContext;
    /**
     * This is the same list object handed to ArrayAdapter, so clearing and refilling it here also
     * changes what the superclass reports from getCount and getItem.
     */
    private ArrayList<ChatEntry> mEntries;

    public ChatAdapter(final Context context, final ArrayList<ChatEntry> data) {
        super(context, R.layout.list_chat_item, data);
        mContext = context;
        mEntries = data;
    }

    /**
     * Rebuilds the list by reading the cursor from its first row to its end, then sorts with
     * ChatEntry.TimestampComparator. A null cursor leaves the list empty. The cursor is not closed
     * here, so the caller still owns it.
     */
    public final void swapCursor(final Cursor cursor) {
        mEntries.clear();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatEntry entry = new ChatEntry(cursor);
                mEntries.add(entry);
                cursor.moveToNext();
            }
        }
        Collections.sort(mEntries, new ChatEntry.TimestampComparator());
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Sent entries get type 1 and all others type 0, matching the layout that getView picks. A
        // recycled convertView of a given type therefore already has the right layout.
        return mEntries.get(position).getType() == ChatEntry.TYPE_SENT ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ChatEntry entry = mEntries.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(entry.getType() == ChatEntry.TYPE_SENT  ? R.layout.list_chat_item_send : R.layout.list_chat_item, null);
            holder = new ViewHolder();
            holder.payload = (TextView) convertView.findViewById(R.id.payload);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.payload.setText(new ChatMessageFormatter(entry).getText());
        holder.timestamp.setText(new ChatMessageFormatter(entry).getFormattedDate());

        return convertView;
    }

    class ViewHolder {
        TextView payload;
        TextView timestamp;
    }
}
