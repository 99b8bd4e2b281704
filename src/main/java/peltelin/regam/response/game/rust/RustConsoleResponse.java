/*
 * Keeps up to 4096 characters of the reply as the response instead of 64.
 */
package peltelin.regam.response.game.rust;

public class RustConsoleResponse extends RustAbstractResponse {
	public RustConsoleResponse(String in) {
		super(in);
	}

	@Override
	public RustConsoleResponse parse() {
		response = rawIn.substring(0, Math.min(rawIn.length(), 4096));
		return this;
	}
}
