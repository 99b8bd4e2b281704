/*
 * Adds no members; the default parse keeps the first 64 characters.
 */
package peltelin.regam.response.game.rust;

public class RustHelicopterResponse extends RustAbstractResponse {
	public RustHelicopterResponse(String in) {
		super(in);
	}
}
