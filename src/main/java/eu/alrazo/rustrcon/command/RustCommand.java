/*
 * Contract between caller and connection: the query to send, a sent id and flag for tracking, and
 * parsing that yields a response and completion.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustResponse;

public interface RustCommand
{
    public String getQuery();
    public void parseResponse(String cResp);
    public RustResponse getResponse();
    public int getSentId();
    public void setSentId(int sentId);
    public boolean isDone();
    public void setResponse(RustResponse response);
    boolean getHasSent();

    void setHasSent(boolean state);
}
