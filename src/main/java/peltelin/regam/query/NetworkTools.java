package peltelin.regam.query;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class NetworkTools
{
    public static final int AUTH_PAKET_WRONG_PASS_ID= -1;
    public static final int AUTH_PAKET_ID = 1200;
    /**
     * EXECUTE_COMMAND_PACKET and AUTHORIZATION_RESPONSE share 0x02, so a type value alone does not
     * say which is meant.
     */
    public static final int EXECUTE_COMMAND_PACKET = 0x02;
    public static final int AUTHORIZATION_RESPONSE = 0x02;
    public static final int EXECUTE_COMMAND_RESPONSE = 0x04;
    public static final int AUTHORIZATION_PACKET = 0x03;
    public static final int AUTHORIZATION_FIRST_PAKET_TYPE = 0x00;

    /**
     * Always uses the fixed id AUTH_PAKET_ID and type AUTHORIZATION_PACKET, with the password as
     * the body.
     */
    public static byte[] createAuthorizationPacket(String password)
    {
        return createPacket(AUTH_PAKET_ID, AUTHORIZATION_PACKET, password);
    }

    /**
     * The size field counts id, type, UTF-8 body and two trailing zero bytes (4 + 4 + n + 2), and
     * the buffer adds 4 bytes for the size field itself. Example: "status" gives size 16 and 20
     * bytes in total.
     */
    public static byte[] createPacket(int id, int type, String content)
    {
        int length = utf8Length(content) + 10;
        ByteBuffer buf = ByteBuffer.allocate(length + 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Only one zero byte is put; the last byte stays zero because a newly allocated buffer
        // starts zeroed. All integers are little-endian.
        buf.putInt(length).putInt(id).putInt(type).put(content.getBytes(StandardCharsets.UTF_8)).put((byte) 0x00);
        return buf.array();
    }

    /**
     * Returns the number of bytes required to encode the given character sequence in UTF-8. No memory is
     * allocated during evaluation
     *
     * @param seq
     *      a character sequence that will be encoded in UTF-8
     *
     * @return the number of bytes required to store {@code seq} as an UTF-8 encoded byte sequence
     */
    public static int utf8Length(CharSequence seq)
    {
        int count = 0;
        // Example counts: 'A' is 1 byte, 'é' is 2 and '€' is 3. A high surrogate counts 4 for the
        // whole pair, so i also skips the low surrogate.
        for (int i = 0, len = seq.length(); i < len; i++)
        {
            char c = seq.charAt(i);
            if (c <= 0x7F)
            {
                count++;
            } else if (c <= 0x07FF)
            {
                count += 2;
            } else if (Character.isHighSurrogate(c))
            {
                count += 4;
                ++i;
            } else
            {
                count += 3;
            }
        }
        return count;
    }

}
