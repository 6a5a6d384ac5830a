/* Failures of property accessors. */
package unnamed;

public final class PropertyErrors {
    /**
     * Always throws; the index arrives as text and is put in the message.
     */
    public static void unknownIndex(String index) {
        throw new IllegalArgumentException("Unknown property index: " + index);
    }
}
