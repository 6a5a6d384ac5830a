/*
 * A read-only map holding one key-value pair.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class SingletonMapFactory {
    private SingletonMapFactory() {
    }

    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V> pair) {
        return MapsKt.mapOf(pair);
    }
}
