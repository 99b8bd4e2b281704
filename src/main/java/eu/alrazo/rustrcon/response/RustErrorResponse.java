/*
 * Response whose response field holds the full text from construction, without parse.
 */
package eu.alrazo.rustrcon.response;

public class RustErrorResponse extends RustAbstractResponse {

  public RustErrorResponse(String response) {
    super(response);
    this.response = response;
    rawIn = response;

  }
}
