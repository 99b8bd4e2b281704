/*
 * Treats either of two navigation-mesh error messages as a successful parse and returns null for
 * anything else.
 */
package peltelin.regam.response.game.rust;

public class RustNavResponse extends RustAbstractResponse {
    public RustNavResponse(String in) {
        super(in);
    }

    @Override
    public RustNavResponse parse() {
        // matches needs the whole text to fit the pattern, so surrounding text or a trailing
        // newline makes both tests false.
        boolean inactiveAgent = doesMatch("\".*\" can only be called on an active agent that has been placed on a NavMesh."),
                agentTooFar = doesMatch("Failed to create agent because it is not close enough to the NavMesh");

        if (inactiveAgent || agentTooFar) {
            parseSuccess = true;
            return this;
        }

        // Callers of parse must check for null here.
        return null;
    }
}
