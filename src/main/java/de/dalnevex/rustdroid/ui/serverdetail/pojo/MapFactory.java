package de.dalnevex.rustdroid.ui.serverdetail.pojo;

import android.content.Context;

import de.dalnevex.rustdroid.R;

public class MapFactory {

    /**
     * Creates a new map object for a server with given mapName.
     *
     * @param context Used to look up res values
     * @param mapName Name of the server's map
     * @return Map object containing map locations based on the name of the map, or null if unknown
     */
    public static Map create(Context context, String mapName) {

        // The name must equal the resource string exactly; any other name, including one differing
        // only in case, yields null.
        if (mapName == null) {
            return null;
        } else if (mapName.equals(context.getString(R.string.map_rust_island_2013))) {
            return new RustMap2013();
        } else {
            return null;
        }

    }
}
