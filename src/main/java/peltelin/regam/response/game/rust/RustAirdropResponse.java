/*
 * Adds nothing; the inherited parse keeps the first 64 characters.
 */
package peltelin.regam.response.game.rust;

public class RustAirdropResponse extends RustAbstractResponse {
	public RustAirdropResponse(String in) {
		super(in);
	}
}
