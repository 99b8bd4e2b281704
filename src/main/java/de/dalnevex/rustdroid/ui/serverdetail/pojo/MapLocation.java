/*
 * Holds a mutable x, y, z point and sends it through Android Parcels by packing the three
 * coordinates into one float array.
 */
package de.dalnevex.rustdroid.ui.serverdetail.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class MapLocation implements Parcelable {

    public static final Creator CREATOR = new Creator() {
        @Override
        public MapLocation createFromParcel(Parcel source) {
            return new MapLocation(source);
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }

    };
    public float x;
    public float y;
    public float z;

    public MapLocation() {
    }

    /**
     * readFloatArray needs an array of the written length, three here, as writeToParcel produces.
     * Values come back in x, y, z order.
     */
    public MapLocation(Parcel in) {
        float[] coords = new float[3];
        in.readFloatArray(coords);
        x = coords[0];
        y = coords[1];
        z = coords[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MapLocation{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the length-prefixed array that the Parcel constructor reads back.
        dest.writeFloatArray(new float[]{x, y, z});
    }
}
