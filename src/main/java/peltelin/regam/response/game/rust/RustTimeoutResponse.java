package peltelin.regam.response.game.rust;

/**
 * Sets response to the whole text at construction, with no cut.
 */
public class RustTimeoutResponse extends RustAbstractResponse {
    public RustTimeoutResponse(String rawIn) {
        super(rawIn);
		this.response = rawIn;
		this.rawIn = rawIn;
    }
}
