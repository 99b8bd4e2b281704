/*
 * Base for response parsers built on one raw text. The helpers run a regex with find, take group 1
 * of the first match and set parseSuccess. parseSuccess is never reset, so one matching helper
 * marks the whole response as parsed.
 */
package eu.alrazo.rustrcon.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RustAbstractResponse implements RustResponse {

  protected String response;
  protected String rawIn;
  protected boolean parseSuccess;

  public RustAbstractResponse(String rawIn) {
    this.rawIn = rawIn;
  }

  /**
   * Returns an empty string when nothing matches.
   */
  String parseString(String pattern) {
    String result = "";

    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(rawIn);
    while (m.find()) {

      if (m.groupCount() > 0) {
        result = m.group(1);
        parseSuccess = true;
        break;
      }
    }
    return result;
  }

  public RustAbstractResponse parse() {

    // Keeps at most the first 64 characters and leaves parseSuccess unchanged.
    int strl = rawIn.length() > 64 ? 64 : rawIn.length();
    response = rawIn.substring(0, strl);
    return this;
  }

  /**
   * String.matches needs the whole text to match, unlike the find-based helpers.
   */
  boolean doesMatch(String pattern) {
    return rawIn.matches(pattern);
  }

  /**
   * Returns -1 when nothing matches. A matched group that Float.valueOf rejects throws
   * NumberFormatException.
   */
  float parseFloat(String floatPattern) {
    float result = -1;
    Pattern p = Pattern.compile(floatPattern);
    Matcher m = p.matcher(rawIn);
    while (m.find()) {

      if (m.groupCount() > 0) {
        result = Float.valueOf(m.group(1));
        parseSuccess = true;
        break;
      }
    }
    return result;
  }

  /**
   * Returns -1 when nothing matches. A matched number beyond int range makes Integer.valueOf throw
   * NumberFormatException.
   */
  int parseInt(String intPattern) {
    int result = -1;
    Pattern p = Pattern.compile(intPattern);
    Matcher m = p.matcher(rawIn);
    while (m.find()) {
      if (m.groupCount() > 0) {
        result = Integer.valueOf(m.group(1));

        parseSuccess = true;
        break;
      }
    }
    return result;
  }

  public String toString() {
    return rawIn;
  }

  public String getResponse() {
    return response;
  }

  /**
   * @return the rawIn
   */
  public String getRawIn() {
    return rawIn;
  }

  public boolean getParseSuccess() {
    return parseSuccess;
  }
}
