/*
 * Sends a chat message: the query is say, a space and the message text unchanged, and the reply
 * becomes a say response.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustSayResponse;

public class RustSayCommand extends RustAbstractCommand
{
    public RustSayCommand(String message)
    {
        this.query = "say";
        this.query+=" "+message;
    }

    @Override
    public void parseResponse(String cResp) {
        response = new RustSayResponse(cResp);
        super.parseResponse(cResp);
    }
}
