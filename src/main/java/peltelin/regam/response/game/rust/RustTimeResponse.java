/*
 * Reads the float after Current Time:, so 13.50 gives 13.5. A value with no decimal point, or no
 * such line, leaves -1.
 */
package peltelin.regam.response.game.rust;

public class RustTimeResponse extends RustAbstractResponse {
	protected float currentTime;

	public RustTimeResponse(String in) {
		super(in);
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public RustTimeResponse parse() {
		currentTime = parseFloat("Current Time: ([0-9]+\\.[0-9]+)");
		return this;
	}
}
