/*
 * Checked exception that only passes its message to Exception.
 */
package peltelin.regam;

public class LibException extends Exception {
	public LibException(final String message) {
		super(message);
	}
}
