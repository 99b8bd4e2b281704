/*
 * Bans a player by id: the query is banid, a space and the decimal id, and the reply becomes a ban
 * response.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustBanResponse;

public class RustBanCommand extends RustAbstractCommand
{
    public RustBanCommand(long steamId)
    {
        query = "banid";
        query+=" "+String.valueOf(steamId);
    }



    @Override
    public void parseResponse(String cResp)
    {
        response = new RustBanResponse(cResp);
        super.parseResponse(cResp);
    }
}
