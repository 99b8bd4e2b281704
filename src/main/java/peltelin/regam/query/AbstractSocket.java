package peltelin.regam.query;

import peltelin.regam.LibException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the socket transports: text is written as its UTF-8 bytes.
 */
public abstract class AbstractSocket implements GameSocket
{
    @Override
    public void write(String data)
    {
        try
        {
            write(data.getBytes(StandardCharsets.UTF_8));
        } catch (LibException | IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
