/*
 * Base command that holds the query text, the response, the id it was sent under, and sent and
 * done flags that the connection reads and writes. Subclasses set query in their constructor and
 * override parseResponse to build their own response first, then call this version, which parses
 * it and marks the command done.
 */
package eu.alrazo.rustrcon.command;

import eu.alrazo.rustrcon.response.RustResponse;

public class RustAbstractCommand implements RustCommand
{

    /**
     * Values for setVersion; a subclass may switch its query for the experimental value.
     */
    public static final int VERSION_EXPERIMENTAL = 0;
    public static final int VERSION_LEGACY = 1;

    protected String query;
    protected int version;
    protected RustResponse response;
    protected int sentId;
    protected boolean done;
    protected boolean hasSent;


    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void parseResponse(String cResp) {
        // response must already be set by a subclass or by setResponse, otherwise this throws a
        // NullPointerException.
        response.parse();
        this.setDone(true);
    }

    @Override
    public RustResponse getResponse() {
        return this.response;
    }

    @Override
    public int getSentId() {
        return sentId;
    }

    @Override
    public void setSentId(int sentId)
    {
        this.sentId = sentId;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }


    @Override
    public void setResponse(RustResponse response) {
        this.response = response;
    }

    @Override
    public boolean getHasSent()
    {
        return this.hasSent;
    }

    @Override
    public void setHasSent(boolean state)
    {
        hasSent = state;
    }

    public int getVersion()
    {
        return this.version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }
}
