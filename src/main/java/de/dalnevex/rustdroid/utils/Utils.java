/*
 * Static helpers shared across screens: address checks, player-count text, ids from API urls,
 * network and screen-size checks, and preference reads with defaults for steam and both base urls.
 */
package de.dalnevex.rustdroid.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.regex.Pattern;

public class Utils {

    public static final String PREF_STEAM_ENABLED = "steam_enabled";
    /** Base addresses of the web APIs, not shown in the settings screen; runs and tests set them. */
    public static final String PREF_ITEMS_URL = "items_url";
    public static final String PREF_STEAM_URL = "steam_url";

    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

    public static boolean IsValidIPv4(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static String formatServerPlayers(int connectedPlayers, int maxPlayers) {
        // For example 3 of 50 players gives "3/50".
        return String.format("%d/%d", connectedPlayers, maxPlayers);
    }

    /**
     * The id is the last path segment of an API url, e.g. ".../categories/5/" gives 5.
     */
    public static Long getIdFromUrl(String url) {
        // A last segment that is not a number, or a url without a path, makes this throw rather
        // than return null.
        return Long.valueOf(Uri.parse(url).getLastPathSegment());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network this answers false rather than
        // throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSteamEnabled(Context context) {
        // Steam stays enabled until the user turns the switch off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_STEAM_ENABLED, true);
    }

    public static String getItemsUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ITEMS_URL, "https://www.rust-items.com");
    }

    public static String getSteamUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STEAM_URL, "https://api.steampowered.com");
    }

    public static boolean isTablet(Context context) {
        // Compares the size bits of the layout, so large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
