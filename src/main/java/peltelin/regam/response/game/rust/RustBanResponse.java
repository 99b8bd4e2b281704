/*
 * Adds no behaviour and keeps the inherited 64-character parse.
 */
package peltelin.regam.response.game.rust;

public class RustBanResponse extends RustAbstractResponse {
	public RustBanResponse(String in) {
		super(in);
	}
}
