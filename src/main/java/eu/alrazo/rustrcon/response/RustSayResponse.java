package eu.alrazo.rustrcon.response;

/**
 *
 * Talk to stuff lol
 */
public class RustSayResponse extends RustAbstractResponse {

  public RustSayResponse(String rawIn) {
    super(rawIn);
  }

}
