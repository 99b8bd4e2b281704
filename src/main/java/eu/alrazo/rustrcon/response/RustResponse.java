/*
 * Contract for response parsers: parse, text form, and whether parsing matched.
 */
package eu.alrazo.rustrcon.response;

public interface RustResponse {
  RustAbstractResponse parse();

  String toString();

  boolean getParseSuccess();
}
