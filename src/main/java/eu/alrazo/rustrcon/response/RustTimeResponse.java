/*
 * Reads the decimal after "Current Time: " into currentTime. An integer without a dot does not
 * match and leaves -1.
 */
package eu.alrazo.rustrcon.response;

public class RustTimeResponse extends RustAbstractResponse {

  protected float currentTime;

  public RustTimeResponse(String rawIn) {
    super(rawIn);
  }

  public RustTimeResponse parse() {
    currentTime = parseFloat("Current Time: ([0-9]+\\.[0-9]+)");
    return this;
  }

  public float getCurrentTime() {
    return currentTime;
  }
}
