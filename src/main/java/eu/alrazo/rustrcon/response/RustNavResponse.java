/*
 * Recognises two NavMesh error texts. The whole input must match one of them.
 */
package eu.alrazo.rustrcon.response;

public class RustNavResponse extends RustAbstractResponse {

  public RustNavResponse(String rawIn) {
    super(rawIn);
  }

  @Override
  public RustNavResponse parse() {

    boolean error1 = doesMatch("\".*\" can only be called on an active agent that has been placed on a NavMesh.");
    boolean error2 = doesMatch("Failed to create agent because it is not close enough to the NavMesh");

    if (error1 || error2) {
      parseSuccess = true;
    } else {
      // The guesser checks only getParseSuccess, which stays false on this path.
      return null;
    }

    return this;
  }
}
