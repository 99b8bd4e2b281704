/*
 * Plain holder for a location lookup result tied to a server; every field is a string filled by
 * the lookup task, and toString builds a display label.
 */
package de.dalnevex.rustdroid.network.server;

import android.text.TextUtils;

import de.dalnevex.rustdroid.ui.serverlist.model.Server;

public class GeoIP {
    public Server server;

    public String country_code;
    public String country_name;
    public String region_code;
    public String region_name;
    public String city;
    public String zipcode;
    public String latitude;
    public String longitude;
    public String metro_code;
    public String area_code;

    public GeoIP() {
    }

    @Override
    public String toString() {
        // An empty or null city gives just the country name, e.g. "Germany"; otherwise the label
        // is "Germany, Berlin".
        if(TextUtils.isEmpty(city)) {
            return country_name;
        } else {
            return country_name +  ", " + city;
        }
    }
}
