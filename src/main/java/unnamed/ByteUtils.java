/*
 * Big-endian reads and writes on packet bytes.
 */
package unnamed;

public final class ByteUtils {
    private ByteUtils() {
    }

    // Unsigned 16-bit value, or -1 when the two bytes are not all inside the array.
    public static int readInt(int offset, byte[] bytes) {
        if (offset < 0 || offset + 2 > bytes.length) return -1;
        return (bytes[offset] & 0xFF) << 8 | bytes[offset + 1] & 0xFF;
    }

    public static float readFloat(int offset, byte[] bytes) {
        return Float.intBitsToFloat((bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8 | bytes[offset + 3] & 0xFF);
    }

    public static void writeInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    public static void writeLong(int offset, long value, byte[] bytes) {
        for (int i = 0; i < 8; i++) {
            bytes[offset + i] = (byte) (value >>> (56 - 8 * i));
        }
    }
}
