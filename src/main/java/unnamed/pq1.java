/*
 * Argument checks.
 */
package unnamed;

public final class pq1 {
    private pq1() {}

    // Returns arg, or throws NullPointerException with the message when it is null.
    public static Object j(String message, Object arg) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }
}
