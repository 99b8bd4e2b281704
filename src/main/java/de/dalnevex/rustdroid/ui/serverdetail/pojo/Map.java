package de.dalnevex.rustdroid.ui.serverdetail.pojo;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Abstract Map for concrete map classes providing fields to describe boundaries of a map;
 */
public abstract class Map implements Serializable {

    /**
     * Maximum x coordinate
     */
    private float maxCordX;

    /**
     * Maximum z coordinate
     */
    private float maxCordZ;

    /**
     * Minimum x coordinate
     */
    private float minCordX;

    /**
     * Minimum z coordinate
     */
    private float minCordZ;

    /**
     * Creates new map with given coordinates describing edges of the map
     */
    protected Map(float minCordX, float maxCordX, float minCordZ, float maxCordZ) {
        this.minCordX = minCordX;
        this.maxCordX = maxCordX;
        this.minCordZ = minCordZ;
        this.maxCordZ = maxCordZ;
    }

    /**
     * Convert a pixel coordinate on the map to an ingame coordinate
     *
     * @param mapW    Width of the map in pixel
     * @param mapH    Height of the map in pixel
     * @param mapCord Location on the map in pixel
     * @return PointF object with x and y being swapped since rust uses x and z for it's horizontal plane.
     */
    public final PointF getIngameCoordinate(float mapW, float mapH, PointF mapCord) {

        // For the 2013 bounds rangeX is 1300 - (-6850) = 8150 and rangeZ is 7735 - 3035 = 4700.
        final float rangeX = maxCordX - minCordX;
        final float rangeZ = maxCordZ - minCordZ;

        // Pixel x scales to ingame X, pixel y to ingame Z. On a 1000x1000 map pixel (500, 500)
        // gives X -2775 and Z 5385. A zero width or height gives infinite or NaN values rather
        // than an exception.
        final float ingameX = minCordX + ((rangeX / mapW) * mapCord.x);
        final float ingameZ = minCordZ + ((rangeZ / mapH) * mapCord.y);

        PointF ingamePoint = new PointF();
        // Result x holds ingame Z and y holds ingame X, so (5385, -2775) in the example above.
        ingamePoint.set(ingameZ, ingameX);

        return ingamePoint;
    }

    public float getMaxCordX() {
        return maxCordX;
    }

    public float getMaxCordZ() {
        return maxCordZ;
    }

    public float getMinCordX() {
        return minCordX;
    }

    public float getMinCordZ() {
        return minCordZ;
    }
}
