/*
 * Response whose response field holds the full text from construction, without parse.
 */
package eu.alrazo.rustrcon.response;

public class RustTimeoutResponse extends RustAbstractResponse {

  public RustTimeoutResponse(String response) {
    super(response);
    this.response = response;
    rawIn = response;

  }
}
