/*
 * Response type that keeps the base behaviour unchanged.
 */
package eu.alrazo.rustrcon.response;

public class RustAirdropResponse extends RustAbstractResponse {

  public RustAirdropResponse(String rawIn) {
    super(rawIn);
  }

}
