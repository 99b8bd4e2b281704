/*
 * Picks a response type for unlabelled reply text by trying candidates in a fixed order: status,
 * time, nav, RustRconResponse, then player list. The first one whose parse sets the success flag
 * wins.
 */
package peltelin.regam.response.game.rust;

public class RustResponseGuesser {
    protected String in;

    public RustResponseGuesser(String in) {
        this.in = in;
    }

    public RustAbstractResponse getGuessedResponse() {
        RustAbstractResponse response;

        // Order matters because RustStatusResponse succeeds when any one of its patterns matches,
        // such as a hostname line. Each trial parses a fresh object, and the winner is built and
        // parsed again. Null means no candidate succeeded.
        if (solve(new RustStatusResponse(in)) != null) {
            response = new RustStatusResponse(in);
        } else if (solve(new RustTimeResponse(in)) != null) {
            response = new RustTimeResponse(in);
        } else if (solve(new RustNavResponse(in)) != null) {
            response = new RustNavResponse(in);
        } else if (solve(new RustRconResponse(in)) != null) {
            response = new RustRconResponse(in);
        } else if (solve(new RustPlayerlistResponse(in)) != null) {
            response = new RustPlayerlistResponse(in);
        } else return null;

        return solve(response);
    }

    protected RustAbstractResponse solve(RustAbstractResponse response) {
        // Only the flag is read, so a parse that returns null, as RustNavResponse's does, is
        // handled.
        response.parse();

        if (response.getParseSuccess()) {
            return response;
        }

        return null;
    }
}
