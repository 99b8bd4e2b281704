/*
 * Adds nothing and uses the inherited 64-character parse.
 */
package peltelin.regam.response.game.rust;

public class RustConsoleTailResponse extends RustAbstractResponse {
	public RustConsoleTailResponse(String in) {
		super(in);
	}
}
