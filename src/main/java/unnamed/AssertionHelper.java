/* Failures for states the code should never reach. */
package unnamed;

public final class AssertionHelper {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void assertionFailed(String message) {
        throw new AssertionError(message);
    }
}
