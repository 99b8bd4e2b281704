package peltelin.regam.response.game.rust;

/**
 * The server's log line for a command received over RCON, e.g. "[RCON][127.0.0.1:5000] status".
 */
public class RustRconResponse extends RustAbstractResponse {
    public RustRconResponse(String in) {
        super(in);
    }

    @Override
    public RustRconResponse parse() {
        if (doesMatch("(?s)\\[RCON\\]\\[[0-9.:]+\\] .*")) {
            parseSuccess = true;
            return this;
        }

        return null;
    }
}
