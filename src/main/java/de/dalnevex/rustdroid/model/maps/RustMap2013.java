/*
 * Sets the world bounds for the 2013 island map. X spans 8150 units from -6850 to 1300, and Z
 * spans 4700 units from 3035 to 7735.
 */
package de.dalnevex.rustdroid.model.maps;

public class RustMap2013 extends Map
{
	// World coordinates
	private static final float MIN_X = -6850.0f;
	private static final float MAX_X = 1300.0f;
	private static final float MIN_Z = 3035.0f;
	private static final float MAX_Z = 7735.0f;
	
	public RustMap2013()
	{
		super(MIN_X, MAX_X, MIN_Z, MAX_Z);
	}
}
