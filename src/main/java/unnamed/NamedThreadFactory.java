/*
 * Makes the stream client's daemon threads, named after their kind: 3 the scheduler, 4 the LAN
 * writer, 5 the LAN connect and reader threads.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger(0);

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name = kind == 3 ? "beldaza-scheduler"
                : kind == 4 ? "beldaza-io" : "beldaza-socket-" + count.incrementAndGet();
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
