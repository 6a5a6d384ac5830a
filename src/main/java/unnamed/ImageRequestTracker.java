/*
 * Tracks image requests: requests holds the live ones (weakly), pendingRequests those waiting
 * while paused is set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageRequestTracker {
    public final Set requests = Collections.newSetFromMap(new WeakHashMap());
    public final HashSet pendingRequests = new HashSet();
    public boolean paused;
}
