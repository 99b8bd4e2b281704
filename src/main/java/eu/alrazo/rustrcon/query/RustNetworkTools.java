/*
 * Builds RCON packets as little-endian byte arrays. The layout is a size field, then id, type,
 * UTF-8 command bytes and zero bytes. utf8Length supplies the byte count of the command without
 * encoding it first.
 */
package eu.alrazo.rustrcon.query;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class RustNetworkTools {

  public static byte[] createPacket(int id, int type, String command) {
    // The buffer holds 4 bytes for the size field plus the size value. One more byte than is
    // written stays at the zero that allocate fills in. Example: "status" has 6 bytes, so the size
    // is 16 and the array is 20 bytes.
    ByteBuffer buffer = ByteBuffer.allocate(10 + 4 + RustNetworkTools.utf8Length(command));
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(10 + RustNetworkTools.utf8Length(command))
            .putInt(id)
            .putInt(type)
            .put(command.getBytes(StandardCharsets.UTF_8))
            .put((byte) 0); // write trailing 0x00
    return buffer.array();
  }

  /**
   * Each character is counted by its UTF-8 width. For example, "é" counts 2 and "€" counts 3. A
   * high surrogate counts 4 for the whole pair and skips its low half.
   */
  public static int utf8Length(CharSequence sequence) {
    int count = 0;
    for (int i = 0, len = sequence.length(); i < len; i++) {
      char ch = sequence.charAt(i);
      if (ch <= 0x7F) {
        count++;
      } else if (ch <= 0x7FF) {
        count += 2;
      } else if (Character.isHighSurrogate(ch)) {
        count += 4;
        ++i;
      } else {
        count += 3;
      }
    }
    return count;
  }

  public static byte[] createAuthorizationPacket(String rconPassword) {
    return RustNetworkTools.createPacket(1200, AUTHORIZATION_PACKET, rconPassword);
  }


  /**
   * Authorization reply and execute-command request share the value 2. A received 2 is read as the
   * auth reply.
   */
  static final int AUTHORIZATION_RESPONSE = 2;
  static final int AUTHORIZATION_PACKET = 3;
  static final int EXECUTE_COMMAND_PACKET = 2;
  static final int EXECUTE_COMMAND_RESPONSE = 4;
}
