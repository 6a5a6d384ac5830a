/*
 * Read-only maps from key-value pairs, for Java and Kotlin callers.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class MapFactory {
    private MapFactory() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> create(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
