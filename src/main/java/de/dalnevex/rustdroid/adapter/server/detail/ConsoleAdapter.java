/*
 * Plain ArrayAdapter that shows console lines as strings in the given row layout, with no added
 * behaviour.
 */
package de.dalnevex.rustdroid.adapter.server.detail;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

public class ConsoleAdapter extends ArrayAdapter<String> {
    public ConsoleAdapter(Activity context, int resId, List<String> strings) {
        super(context, resId, strings);
    }
}
