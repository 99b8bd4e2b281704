/*
 * Polling transport contract: connect, ask how many bytes are readable, read one packet buffer,
 * write text or raw bytes, and disconnect.
 */
package peltelin.regam.query;

import peltelin.regam.LibException;

import java.io.IOException;
import java.nio.ByteBuffer;

interface GameSocket
{
    int availableRead() throws IOException;

    void connect() throws IOException;

    void disconnect();

    ByteBuffer read() throws IOException;

    void write(String data);

    void write(byte data[]) throws LibException, IOException;

}
