/* Small helpers shared by several classes. */
package unnamed;

public final class SharedHelpers {
    /** Hash step for an int field: add it to the running result, then multiply. */
    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }
}
