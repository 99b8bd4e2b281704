package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustRawResponse;

/**
 * A wrapper to send any command to the server.
 * The response is kept raw instead of being parsed.
 */
public class RustRawCommand extends RustAbstractCommand
{
    /**
     * Sent exactly as given, with no prefix or escaping; the reply is kept unparsed.
     */
    public RustRawCommand(String command)
    {
        query = command;
    }

    @Override
    public void parseResponse(String cResp)
    {
        response = new RustRawResponse(cResp);
        super.parseResponse(cResp);
    }
}
