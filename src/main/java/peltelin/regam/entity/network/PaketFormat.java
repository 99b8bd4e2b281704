/*
 * Byte offsets at which the size, id and type fields start, spaced 4 bytes apart.
 */
package peltelin.regam.entity.network;

public interface PaketFormat {

    int BYTESTART_SIZE = 0;
    int BYTESTART_ID = 4;
    int BYTESTART_TYPE = 8;

}
