/*
 * Counts the failed LAN attempts of one connect call.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectCounter {
    public int total;
    public final AtomicInteger failed = new AtomicInteger(0);
}
