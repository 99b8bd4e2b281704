/*
 * Sends the env.time query and parses the reply into a time response.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustTimeResponse;

public class RustTimeCommand extends RustAbstractCommand
{
    public RustTimeCommand()
    {
        query = "env.time";
    }

    @Override
    public void parseResponse(String cResp)
    {
        response = new RustTimeResponse(cResp);
        super.parseResponse(cResp);
    }
}
