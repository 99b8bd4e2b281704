/*
 * Sets response to the full text at construction, with no length cut.
 */
package peltelin.regam.response.game.rust;

public class RustErrorResponse extends RustAbstractResponse {
	public RustErrorResponse(String rawIn) {
		super(rawIn);
		this.response = rawIn;
		this.rawIn = rawIn;
	}
}
