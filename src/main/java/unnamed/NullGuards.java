/* Null-safe checks, as the Kotlin runtime does them. */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class NullGuards {
    public static boolean valuesEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Throws UninitializedPropertyAccessException for the property name. */
    public static void throwUninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
