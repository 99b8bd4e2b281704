/*
 * Maps a map name to its Map object by comparing it with a string resource. Null and unknown names
 * give null.
 */
package de.dalnevex.rustdroid.model.maps;

import android.content.Context;

import de.dalnevex.rustdroid.R;

public class MapFactory
{
	public static Map create(Context context, String mapName)
	{
		Map map = null;
		if (mapName != null && mapName.equals(context.getString(R.string.map_rust_island_2013))) {
			map = new RustMap2013();
		}
		return map;
	}
}
