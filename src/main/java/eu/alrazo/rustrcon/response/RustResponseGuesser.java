/*
 * Runs response parsers over one text in a fixed order. It returns the first one that reports
 * success, or null when none does.
 */
package eu.alrazo.rustrcon.response;

public class RustResponseGuesser {

  protected String in;

  public RustResponseGuesser(String in) {
    this.in = in;
  }

  public RustResponse getGuessedResponse() {
    // the first response type that parses wins; RconResponse is the last fallback
    return solve(new RustStatusResponse(in)) != null ? solve(new RustStatusResponse(in))
            : solve(new RustTimeResponse(in)) != null ? solve(new RustTimeResponse(in))
            : solve(new RustNavResponse(in)) != null ? solve(new RustNavResponse(in))
            : solve(new RustRconResponse(in)) != null ? solve(new RustRconResponse(in)) : null;
  }

  /**
   * parse runs for its side effects and its return value is ignored. Each winning type is built
   * and parsed twice, once to test it and once to return it.
   */
  protected RustResponse solve(RustResponse response) {

    response.parse();
    return response.getParseSuccess() ? response : null;
  }


}
