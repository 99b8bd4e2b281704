/*
 * Maps a server's map identifier to display text and to a banner drawable. It does this by
 * comparing the identifier with three identifier strings kept in app resources. Both methods check
 * the same three identifiers in the same order, so every identifier that gets a friendly name also
 * gets its matching banner.
 */
package de.dalnevex.rustdroid.utils;

import android.content.Context;

import de.dalnevex.rustdroid.R;

public class MapUtils {

    /**
     * An identifier that matches none of the three, null included, is returned unchanged, so the
     * raw identifier is shown.
     */
    public static String mapIdToString(Context context, String mapId) {
        if(context.getString(R.string.map_rust_island_2013).equals(mapId)) {
            mapId = context.getString(R.string.map_rust_island_2013_name);
        } else if(context.getString(R.string.map_barren).equals(mapId)) {
            mapId = context.getString(R.string.map_barren_name);
        } else if(context.getString(R.string.map_procedural).equals(mapId)) {
            mapId = context.getString(R.string.map_procedural_name);
        }
        return mapId;
    }
    /**
     * An identifier that matches none of the three, null included, falls back to the unknown-map
     * banner.
     */
    public static int getMapBanner(Context context, String mapId) {
        if (context.getString(R.string.map_rust_island_2013).equals(mapId)) {
            return R.drawable.map_rust_island_2013;
        } else if (context.getString(R.string.map_barren).equals(mapId)) {
            return R.drawable.map_barren;
        } else if (context.getString(R.string.map_procedural).equals(mapId)) {
            return R.drawable.map_procedural_map;
        }
        return R.drawable.map_unknown;
    }
}
