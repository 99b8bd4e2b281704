/*
 * TCP transport that frames packets with a little-endian 4-byte size prefix. connect opens the
 * socket with one timeout for both connecting and reading, and caches its streams. read pulls one
 * packet per call into a new buffer holding the size field followed by that many body bytes, and
 * write sends raw bytes. disconnect closes the socket and drops the streams; until the next
 * connect, availableRead reports 0, read returns null and write throws.
 */
package peltelin.regam.query;

import peltelin.regam.LibException;
import peltelin.regam.Rcon;
import peltelin.regam.entity.callback.EventCallbackType;
import peltelin.regam.service.callback.handler.EventHandler;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;

import javax.annotation.Nullable;

public class ServerSocket extends AbstractSocket
{
    @Nullable
    private InputStream inputStream;
    @Nullable
    private OutputStream outputStream;

    private Socket socket;
    private String ip;
    private int port;
    private final int connectionTimeout;
    @Nullable
    private EventHandler eventHandler;

    public ServerSocket(int connectionTimeout, String ip, int port, EventHandler eventHandler)
    {
        this.ip = ip;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.eventHandler = eventHandler;
    }

    private void log(Level level, String message)
    {
        Rcon.logger.log(level, String.format("[%s][%s:%s] %s", "Source", ip, port, message));
    }

    @Override
    public int availableRead() throws IOException
    {
        // Reports 0 while unconnected, so polling loops simply stop.
        return inputStream == null ? 0 : inputStream.available();
    }

    @Override
    public void connect() throws IOException
    {
        // An open socket is reused, so repeated connect calls are no-ops.
        if (socket != null && socket.isConnected() && !socket.isClosed())
        {
            return;
        }

        log(Level.INFO, "Opening connection...");

        if (this.eventHandler != null)
        {
            this.eventHandler.onEvent(EventCallbackType.EVENT_CONNECT_OPENED);
        }
        // A new Socket is created each time because a closed Java socket cannot reconnect.
        socket = new Socket();
        // With this set, a blocking read that waits longer than the timeout throws
        // SocketTimeoutException, an IOException that the caller must handle.
        socket.setSoTimeout(connectionTimeout);
        socket.connect(new InetSocketAddress(ip, port), connectionTimeout);

        log(Level.INFO, "Connected");

        if (this.eventHandler != null)
        {
            this.eventHandler.onEvent(EventCallbackType.EVENT_CONNECT_SUCCESS);
        }

        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
    }

    @Override
    public void disconnect()
    {
        if (socket == null)
        {
            return;
        }
        try
        {
            socket.close();
            // The streams are cleared only if close succeeds; if close throws, they stay set.
            inputStream = null;
            outputStream = null;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public ByteBuffer read() throws IOException
    {
        if (inputStream == null)
        {
            return null;
        }

        byte lenPlusFluffBuffer[] = new byte[4];

        // Returns -1 at end of stream, or may deliver fewer than 4 bytes.
        int headerBytes = inputStream.read(lenPlusFluffBuffer);
        // Zero or -1 header bytes means no packet, and the method returns null.
        if (headerBytes > 0)
        {
            // The stream can deliver the size field in parts; the rest of it is waited for.
            new DataInputStream(inputStream).readFully(lenPlusFluffBuffer, headerBytes, 4 - headerBytes);
            ByteBuffer packetData;

            // Fixed capacity: after the 4 size bytes, 31996 remain, so any declared length above
            // 31996 is rejected below. A length of 10 fills 14 bytes.
            packetData = ByteBuffer.allocate(32000);
            packetData.order(ByteOrder.LITTLE_ENDIAN);
            packetData.put(lenPlusFluffBuffer);

            // Absolute read, so the buffer's position stays after the size field and the body is
            // appended behind it.
            int responseLength = packetData.getInt(0);
            if (responseLength < 0 || responseLength > packetData.remaining())
            {
                Rcon.logger.log(Level.SEVERE, "Invalid packet length: " + responseLength);
                return null;
            }
            try
            {
                // Reads one byte at a time; each read may block for up to the socket timeout.
                for (int readBytes = 0; readBytes < responseLength; readBytes++)
                {
                    int value = inputStream.read();
                    if (value < 0)
                    {
                        throw new EOFException("Connection closed while reading packet");
                    }
                    packetData.put((byte) value);
                }
            } catch (BufferOverflowException e)
            {
                Rcon.logger.log(Level.SEVERE, "Exception: " + e.getMessage());
                return null;
            }
            // Not flipped: the position sits at 4 plus the length, so consumers must use absolute
            // reads or flip the buffer first.
            return packetData;
        }
        return null;
    }

    @Override
    public void write(byte[] packetData) throws LibException, IOException
    {
        // Writing before the socket has been connected, or after it was closed, throws LibException.
        if (outputStream == null)
        {
            throw new LibException("try to connect first!");
        }
        outputStream.write(packetData);
    }
}
