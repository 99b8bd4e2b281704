/*
 * Kicks a player: the query is kick, a space and the decimal id, and the reply becomes a kick
 * response.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustKickResponse;

public class RustKickCommand extends RustAbstractCommand
{
    public RustKickCommand(long steamId)
    {
        query = "kick";
        query+=" "+String.valueOf(steamId);
    }

    @Override
    public void parseResponse(String cResp)
    {
        response = new RustKickResponse(cResp);
        super.parseResponse(cResp);
    }

}
