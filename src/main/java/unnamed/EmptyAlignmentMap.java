/* The empty, read-only map, one instance. */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * AbstractMap derives get, size and iteration from entrySet, so every lookup misses, and put
 * throws UnsupportedOperationException, its default.
 */
public final class EmptyAlignmentMap extends AbstractMap<Object, Object> {
    public static final EmptyAlignmentMap INSTANCE = new EmptyAlignmentMap();

    private EmptyAlignmentMap() {
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
