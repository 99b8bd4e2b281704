package peltelin.regam.response.game.rust;

/**
 * Inherits the default parse, so response keeps at most 64 characters.
 */
public class RustSayResponse extends RustAbstractResponse {
	public RustSayResponse(String in) {
		super(in);
	}
}
