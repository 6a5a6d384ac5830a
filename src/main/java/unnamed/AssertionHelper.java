/*
 * Failures for states the code should never reach (an exhaustive branch that matched nothing, a broken invariant).
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class AssertionHelper {
    private AssertionHelper() {
    }

    public static void fail() {
        throw new NoWhenBranchMatchedException();
    }

    public static void unreachable() {
        throw new NoWhenBranchMatchedException();
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void assertionFailed(String message) {
        throw new AssertionError(message);
    }
}
