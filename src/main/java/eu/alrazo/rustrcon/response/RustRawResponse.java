package eu.alrazo.rustrcon.response;

/**
 *
 * Just print whatever you get in... lol
 */
public class RustRawResponse extends RustAbstractResponse {

  public RustRawResponse(String rawIn) {
    super(rawIn);
    this.rawIn = rawIn;
  }

  public RustRawResponse parse() {

    int strl = rawIn.length() < 4069 ? rawIn.length() : 4069;

    response = rawIn.substring(0, strl); // do not send too much back to the user
    return this;
  }
}
