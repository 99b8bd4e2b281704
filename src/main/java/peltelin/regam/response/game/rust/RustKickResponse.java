/*
 * Relies entirely on the inherited parse and regex helpers.
 */
package peltelin.regam.response.game.rust;

public class RustKickResponse extends RustAbstractResponse {
	public RustKickResponse(String in) {
		super(in);
	}
}
