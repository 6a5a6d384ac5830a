/*
 * Argument checks.
 */
package unnamed;

public final class ArgumentChecks {
    private ArgumentChecks() {}

    // Returns arg, or throws NullPointerException with the message when it is null.
    public static Object checkNotNull(String message, Object arg) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }
}
