/*
 * Deque of queued video packets or codec buffer indices.
 */
package unnamed;

import java.util.ArrayDeque;

public final class PacketQueue extends ArrayDeque<Object> {
    public PacketQueue(int capacity) {
        super(capacity);
    }
}
