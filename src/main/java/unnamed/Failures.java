/*
 * Reports failures that cannot happen on a correct path.
 */
package unnamed;

public final class Failures {
    private Failures() {}

    public static void raise(Throwable cause) {
        throw new AssertionError(cause);
    }
}
