/*
 * Has no own behaviour; parse is inherited with its 64-character cut.
 */
package peltelin.regam.response.game.rust;

public class RustGivemItemResponse extends RustAbstractResponse {
	public RustGivemItemResponse(String in) {
		super(in);
	}
}
