/*
 * Response type that keeps the base behaviour unchanged.
 */
package eu.alrazo.rustrcon.response;

public class RustKickResponse extends RustAbstractResponse {

  public RustKickResponse(String rawIn) {
    super(rawIn);
  }

}
