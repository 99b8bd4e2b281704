/*
 * Sends the status query and parses the reply into a status response.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustStatusResponse;

public class RustStatusCommand extends RustAbstractCommand
{
    public RustStatusCommand()
    {
        this.query = "status";
    }

    @Override
    public void parseResponse(String cResp) {
        response = new RustStatusResponse(cResp);
        super.parseResponse(cResp);
    }
}
