/*
 * Airdrop request whose query changes when the experimental version is selected.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustAirdropResponse;

public class RustAirdropCommand extends RustAbstractCommand
{

    public RustAirdropCommand()
    {
        this.query = "airdrop.drop";
    }

    @Override
    public void setVersion(int version)
    {
        super.setVersion(version);

        // Only the experimental value changes the query; setting the legacy version afterwards
        // leaves it as event.run.
        if(version == RustAbstractCommand.VERSION_EXPERIMENTAL)
        {
            query = "event.run";
        }
    }

    @Override
    public void parseResponse(String cResp)
    {
        response = new RustAirdropResponse(cResp);
        super.parseResponse(cResp);
    }
}
