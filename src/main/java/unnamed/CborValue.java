/*
 * Base of CBOR values: each has a major type (the top 3 bits of its initial byte) and a nesting
 * depth, and values are ordered against each other.
 */
package unnamed;

public abstract class CborValue implements Comparable {
    public abstract int getMajorType();

    public abstract int getDepth();

    // 0x80 (an array's initial byte) gives 4.
    public static int majorType(byte initialByte) {
        return (initialByte & 0xFF) >> 5;
    }
}
