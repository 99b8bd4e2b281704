/*
 * Contract for a command: its query text, a sent flag, and a response that is set, filled from raw
 * reply text and read back.
 */
package peltelin.regam.entity.command;

import peltelin.regam.response.AbstractResponse;

public interface CommandInterface {

    boolean getHasSent();

    String getQuery();

    AbstractResponse getResponse();

    void parseResponse(String raw);

    void setHasSent(boolean state);

    void setResponse(AbstractResponse response);

}
