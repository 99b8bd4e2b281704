package eu.alrazo.rustrcon.response;

/**
 *
 * Ban a player from the server
 */
public class RustBanResponse extends RustAbstractResponse {

  public RustBanResponse(String rawIn) {
    super(rawIn);
  }

}
