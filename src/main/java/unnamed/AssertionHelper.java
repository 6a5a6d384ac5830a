/*
 * The failure of an exhaustive branch that matched nothing.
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
}
