/*
 * Checked exception that carries only a text message.
 */
package eu.alrazo.rustrcon.model;

public class RustRconTimeoutException extends Exception {

  public RustRconTimeoutException(String text) {

    super(text);
  }
}
