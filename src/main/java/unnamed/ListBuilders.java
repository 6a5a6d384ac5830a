/* Read-only lists. */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListBuilders {
    /**
     * Calls Kotlin's listOf on the array; an empty array yields an empty list.
     */
    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
