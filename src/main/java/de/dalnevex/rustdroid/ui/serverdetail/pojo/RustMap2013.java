package de.dalnevex.rustdroid.ui.serverdetail.pojo;

/**
 * Boundaries of the 2013 rust island map in ingame coordinates.
 */
public class RustMap2013 extends Map {

    private static final float MAX_Z = 7735f;
    private static final float MAX_X = 1300f;
    private static final float MIN_Z = 3035f;
    private static final float MIN_X = -6850f;

    public RustMap2013() {
        // The super constructor takes the X bounds before the Z bounds.
        super(MIN_X, MAX_X, MIN_Z, MAX_Z);
    }
}
