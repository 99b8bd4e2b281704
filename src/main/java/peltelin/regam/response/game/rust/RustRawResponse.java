/*
 * Keeps up to 4069 characters: a 5000-character reply keeps characters 0 to 4068.
 */
package peltelin.regam.response.game.rust;

public class RustRawResponse extends RustAbstractResponse {
	public RustRawResponse(String in) {
		super(in);
		rawIn = in;
	}

	@Override
	public RustRawResponse parse() {
		int length = (rawIn.length() < 4069 ? rawIn.length() : 4069);
		response = rawIn.substring(0, length);
		return this;
	}
}
