/*
 * Bounds the length of number text before it is parsed, so huge inputs are refused early.
 */
package unnamed;

public final class NumberStringLimits {
    public static final int MAX_LENGTH = 10000;

    private NumberStringLimits() {}

    public static void checkLength(String value) {
        if (value.length() > MAX_LENGTH) {
            throw new NumberFormatException("Number string too large: " + value.substring(0, 30) + "...");
        }
    }
}
