/*
 * Null-safe comparisons.
 */
package unnamed;

public final class NullChecks {
    private NullChecks() {}

    // Two nulls are equal; a null never equals a non-null.
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
