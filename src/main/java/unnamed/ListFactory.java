/*
 * A read-only list holding one element.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    private ListFactory() {
    }

    public static <T> List<T> of(T element) {
        return CollectionsKt.listOf(element);
    }
}
