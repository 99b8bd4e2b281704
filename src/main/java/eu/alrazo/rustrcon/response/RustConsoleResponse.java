/*
 * Response whose parse keeps up to 4096 characters of the raw text instead of 64. parseSuccess
 * stays false.
 */
package eu.alrazo.rustrcon.response;

/**
 *
 * Carry text/posts/... provided by the admins
 */
public class RustConsoleResponse extends RustAbstractResponse {

  public RustConsoleResponse(String rawIn) {
    super(rawIn);
  }

  public RustConsoleResponse parse() {
    int strl = rawIn.length() < 4096 ? rawIn.length() : 4096;
    response = rawIn.substring(0, strl);

    return this;
  }


}
